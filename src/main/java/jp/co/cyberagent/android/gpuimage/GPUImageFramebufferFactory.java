/*
 * A process-wide pool that recycles framebuffers by size and EGL context. fetchFramebufferForSize
 * moves a matching cached framebuffer, or a newly created one, into the active list.
 * returnFramebufferToCache moves it back once its users are done, and detach drops the cached
 * entries belonging to one context. The mutating methods are synchronized on the single instance.
 */
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class GPUImageFramebufferFactory {

	private static GPUImageFramebufferFactory mSelf = null;

	final static String TAG = GPUImageFramebufferFactory.class.getSimpleName();
	
	List<GPUImageFramebuffer> mCachedFramebuffers = new ArrayList<GPUImageFramebuffer>();
	List<GPUImageFramebuffer> mActiveFramebuffers = new ArrayList<GPUImageFramebuffer>();

	/**
	 * Counts the framebuffers ever created here. Nothing shown decrements it, so it is the Total
	 * in the log, not the live count.
	 */
	private long mNumFBOs = 0;
	
	private GPUImageFramebufferFactory() {}
	
	public static GPUImageFramebufferFactory getInstance() {
		if (mSelf == null) {
			mSelf = new GPUImageFramebufferFactory();
		}
		return mSelf;
	}
	
	public synchronized GPUImageFramebuffer fetchFramebufferForSize(int width, int height) {
		EGLContext currentEGLContext = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
		GPUImageFramebuffer framebuffer = null;
		for (GPUImageFramebuffer fb : mCachedFramebuffers) {
			// The context must match as well as the size, since a framebuffer's GL names belong to
			// the context that created it.
			if (fb.isSize(width, height) && fb.isEGLContext(currentEGLContext)) {
				framebuffer = fb;
				// The removal inside the for-each is followed at once by break, so the iterator
				// never advances after the list changes.
				mCachedFramebuffers.remove(fb);
				break;
			}
		}
		if (framebuffer == null) {
			framebuffer = new GPUImageFramebuffer(width, height);
			++mNumFBOs;
			printDetails();
		}
		mActiveFramebuffers.add(framebuffer);

		return framebuffer;
	}

	public synchronized void returnFramebufferToCache(GPUImageFramebuffer fbo) {
		boolean contains = mActiveFramebuffers.contains(fbo);
		// Rejects a framebuffer that fetchFramebufferForSize did not hand out or that has already
		// been returned.
		if (!contains) {
			throw new RuntimeException("Could not find the returned frame buffer in the list of active textures");
		}
		
		contains = mCachedFramebuffers.contains(fbo);
		if (contains) {
			throw new RuntimeException("Found returned frame buffer in the list of cached textures");
		}
		
		mActiveFramebuffers.remove(fbo);
		mCachedFramebuffers.add(fbo);
	}
	
	public synchronized void detachAll() {
		printDetails("Before detach all:");
		// Both lists are only cleared; destroy is not called on any framebuffer here.
		mActiveFramebuffers.clear();
		mCachedFramebuffers.clear();
		printDetails("After detach all:");
	}
	
	public synchronized void detach(EGLContext eglContext) {
		printDetails("Before detach:");
		for (int i = 0; i < mCachedFramebuffers.size(); ++i) {
			GPUImageFramebuffer fb = mCachedFramebuffers.get(i);
			if (fb.isEGLContext(eglContext)) {
				mCachedFramebuffers.remove(i);
				// Steps back because remove shifted the next element into index i.
				--i;
			}
		}
		printDetails("After detach:");
	}
	
	public void printDetails() {
		printDetails("");
	}
	
	public void printDetails(String postfix) {
		Log.d(TAG, String.format("%s Active = %d, Cached = %d, Total = %d", 
				postfix, mActiveFramebuffers.size(), mCachedFramebuffers.size(), mNumFBOs));
	}
	
}
