/*
 * Extends the three-input blend filter with a fourth input texture sampled on texture unit 5. That
 * texture comes from a bitmap uploaded through setBitmap3, or, when no bitmap texture exists, from
 * input slot 3 of the framebuffer handler that the filter chain fills. onInit looks up the extra
 * attribute and sampler and re-uploads a bitmap it still holds. onDrawArraysPre binds the chosen
 * texture and its coordinate buffer just before each draw, and setRotation3 rebuilds that
 * coordinate buffer.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.utils.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.utils.TextureRotationUtil;

public class GPUImageFourInputFilter extends GPUImageThreeInputFilter {

	/**
	 * Passes the xy of each of the four coordinate attributes through unchanged as its own
	 * varying.
	 */
	private static final String VERTEX_SHADER = "" +
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			"attribute vec4 inputTextureCoordinate2;\n" +
			"attribute vec4 inputTextureCoordinate3;\n" +
			"attribute vec4 inputTextureCoordinate4;\n" +
			"varying vec2 textureCoordinate;\n" +
			"varying vec2 textureCoordinate2;\n" +
			"varying vec2 textureCoordinate3;\n" +
			"varying vec2 textureCoordinate4;\n" +
			"void main()\n" +
			"{\n" +
			"    gl_Position = position;\n" +
			"    textureCoordinate = inputTextureCoordinate.xy;\n" +
			"    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
			"    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
			"    textureCoordinate4 = inputTextureCoordinate4.xy;\n" + 
			"}";
	
	protected int mFilterFourthTextureCoordinateAttribute;
	protected int mFilterInputTextureUniform4;
	/**
	 * -1 means no bitmap texture is loaded, and onDrawArraysPre then falls back to the chained
	 * input.
	 */
	protected int mFilterSourceTexture4 = -1;
	protected Bitmap mBitmap3;

	protected ByteBuffer mTexture4CoordinatesBuffer;
	protected final int FOURTH_TEXTURE_UNIT = 5;
	
	public GPUImageFourInputFilter(String fragmentShader) {
		this(VERTEX_SHADER, fragmentShader);
	}

	public GPUImageFourInputFilter(String vertexShader,String fragmentShader) {
		super(vertexShader, fragmentShader);
		// Four slots let the chain deliver a framebuffer at index 3 for the fourth input.
		mFBOHandler.allocateInputFramebuffers(4);
		// Builds the coordinate buffer up front, so onDrawArraysPre always has one to point the
		// attribute at.
		setRotation3(Rotation.NORMAL, false, false);
	}
	
	@Override
	public void onInit() {
		super.onInit();
		mFilterFourthTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate4");
		mFilterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4"); // This does assume a name of "inputImageTexture4" for the fourth input texture in the fragment shader
		GLES20.glEnableVertexAttribArray(mFilterFourthTextureCoordinateAttribute);
		// Re-uploads a bitmap that is still held, for example after onDestroy deleted the texture
		// but kept mBitmap3.
		if (mBitmap3 != null && !mBitmap3.isRecycled()) {
			setBitmap3(mBitmap3);
		}
	}
	
	public void setBitmap3(final Bitmap bitmap) {
		// A recycled bitmap is ignored outright. Null is accepted, and once the queued task runs
		// it leaves no bitmap texture, so the chain input is used instead.
		if (bitmap != null && bitmap.isRecycled()) {
			return;
		}
		// The GL work is deferred through runOnDraw rather than done at the time of the call.
		runOnDraw(new Runnable() {

			@Override
			public void run() {
				// Release the previous one
				if (mFilterSourceTexture4 != -1) {
					// The old texture is deleted before a new one is created, so repeated calls
					// keep at most one bitmap texture.
					GLES20.glDeleteTextures(1, new int[] {mFilterSourceTexture4}, 0);
					mFilterSourceTexture4 = -1;
					mBitmap3 = null;
				}

				mBitmap3 = bitmap; // Hold the reference
				
				if (mBitmap3 == null || mBitmap3.isRecycled()) {
					mBitmap3 = null;
					return;
				}
				
				if (mFilterSourceTexture4 == -1) {
					// Makes unit 5 active so that the binding done by loadTexture lands on the
					// fourth input's unit.
					GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
					mFilterSourceTexture4 = OpenGlUtils.loadTexture(mBitmap3, -1, false);
				}
			}
		});
	}
	
	public Bitmap getBitmap3() {
		return mBitmap3;
	}

	public void recycleBitmap3() {
		if (mBitmap3 != null && !mBitmap3.isRecycled()) {
			mBitmap3.recycle();
			mBitmap3 = null;
		}
	}
	
	/**
	 * Called when this filter is being abandoned
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		GLES20.glDeleteTextures(1, new int[]{ mFilterSourceTexture4 }, 0);
		mFilterSourceTexture4 = -1;
	}

	@Override
	protected void onDrawArraysPre() {
		super.onDrawArraysPre();
		
		int textureID = mFilterSourceTexture4;
		// The bitmap texture wins over the chain input. When both exist, only the bitmap is
		// sampled and the debug log notes it.
		if (textureID == -1) {
			// If you do not use bitmap texture, then use the texture passed from the filter chain
			textureID = mFBOHandler.getInputTextureId(3);
		} else {
			if (mFBOHandler.getInputTextureId(3) != -1) {
				Log.d(TAG, "There are two texture ids. One from bitmap and another from the chain.");
			}
		}
		GLES20.glEnableVertexAttribArray(mFilterFourthTextureCoordinateAttribute);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);
		// The sampler value 5 must match the GL_TEXTURE5 unit activated just above.
		GLES20.glUniform1i(mFilterInputTextureUniform4, 5);
		((Buffer) mTexture4CoordinatesBuffer).position(0);
		GLES20.glVertexAttribPointer(mFilterFourthTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
		mTexture4CoordinatesBuffer);
	}
	
	public void setRotation3(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
		float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        
		// 32 bytes hold 8 floats, the u,v pairs that TextureRotationUtil returns; a longer array
		// would overflow the buffer.
		ByteBuffer tex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
		FloatBuffer texBuffer = tex.asFloatBuffer();
		texBuffer.put(textureCords);
		((Buffer) texBuffer).flip();

		// The ByteBuffer itself is stored rather than the float view. glVertexAttribPointer reads
		// it as floats from position 0, which onDrawArraysPre resets before each draw.
		mTexture4CoordinatesBuffer = tex;
	}
	
}
