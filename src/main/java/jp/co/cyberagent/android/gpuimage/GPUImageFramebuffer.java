package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

import jp.co.cyberagent.android.gpuimage.utils.OpenGlUtils;

/**
 * This represents a managed frame buffer object.
 * Feature:
 * - The user should not know when it's being reused
 * - The system should reuse them in good cases
 * - It should tell the factory that the current frame buffer is being released (reference counter is used)
 * - We don't want to double free it
 */
public class GPUImageFramebuffer {
	final static String TAG = GPUImageFramebuffer.class.getSimpleName();
	
	private int mFramebufferId;
	private int mTextureId;
	private int mWidth;
	private int mHeight;
	private int mReferenceCounter;
	private boolean mReusable;
	
	/**
	 * Records the creating context, so the factory only hands this framebuffer out again under the
	 * same context.
	 */
	EGLContext mEGLContext;
	
	public GPUImageFramebuffer(int width, int height) {
		this(width, height, true);
	}
	
	public GPUImageFramebuffer(int width, int height, boolean reusable) {
		// Create the framebuffer
		mFramebufferId = OpenGlUtils.createFramebuffer();
		// Create the texture as the framebuffer color attachment
		mTextureId = OpenGlUtils.createTexture(width, height);
		// Bind the color attachment texture to the frame buffer object.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferId);
		// The texture is color attachment 0. Drawing into this framebuffer writes into mTextureId,
		// which downstream filters sample.
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextureId, 0);
		// Unbind the framebuffer
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
		mWidth = width;
		mHeight = height;
		// Starts at 0. Each holder increments it when taking the framebuffer as output or input.
		mReferenceCounter = 0;
		mReusable = reusable;
		
		mEGLContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
	}
	
	public void activateFramebuffer() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebufferId);
		OpenGlUtils.assertOnGLException();
		// Only sets the clear color. Nothing is cleared here.
		GLES20.glClearColor(0, 0, 0, 0);
	}
	
	public int getTextureId() {
		return mTextureId;
	}
	
	public boolean isSize(int width, int height) {
		return mWidth == width && mHeight == height;
	}
	
	public boolean isEGLContext(EGLContext eglContext) {
		return mEGLContext.equals(eglContext);
	}
	
	/**
	 * Increment the reference number.
	 * @return Return the reference number.
	 */
	public int incrementReferenceCounter() {
		++mReferenceCounter;
		return mReferenceCounter;
	}
	
	/**
	 * Decrement the reference number.
	 * @return Return the reference number.
	 */
	public int decrementReferenceCounter() {
		--mReferenceCounter;
		// A negative count means more releases than acquisitions.
		if (mReferenceCounter < 0)
			throw new IllegalStateException("Unbalanced call to removeReference");
		return mReferenceCounter;
	}
	
	public boolean canReuse() {
		return mReusable;
	}
	
	public void destroy() {
		// Ids are set to -1 after deletion, so a second destroy() deletes nothing.
		if (mTextureId > 0) {
			GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
			mTextureId = -1;
		}
		if (mFramebufferId > 0) {
			GLES20.glDeleteFramebuffers(1, new int[] {mFramebufferId}, 0);
			mFramebufferId = -1;
		}
	}
	
	public void printDetails() {
		printDetails("");
	}
	
	public void printDetails(String postfix) {
		Log.d(TAG, String.format("%s FramebufferID:%d TextureID:%d", postfix, mFramebufferId, mTextureId));
	}
}
