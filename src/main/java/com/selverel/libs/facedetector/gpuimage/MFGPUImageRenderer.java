/*
 * Extends GPUImageRenderer so that each camera preview frame first goes to an optional listener,
 * along with the preview size read from the camera parameters, and then to the parent's normal
 * handling. It also exposes the parent's runOnDrawEnd publicly through specialRunOnDrawEnd.
 */
package com.selverel.libs.facedetector.gpuimage;

import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

public class MFGPUImageRenderer extends GPUImageRenderer {
	OnPreviewFrameListener mPreviewListener;
    
	public MFGPUImageRenderer(GPUImageFilter filter) {
		super(filter);
		init();
	}
	
	private void init() {	}
	
	public void setOnPreviewFrameListener(OnPreviewFrameListener l) {
		mPreviewListener = l;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
    	// The listener sees the raw frame before super handles it, and with no listener the camera
    	// parameters are never queried.
    	if (mPreviewListener != null) {
    		Camera.Size previewSize = camera.getParameters().getPreviewSize();
    		mPreviewListener.onPreviewFrame(this, data, previewSize.width, previewSize.height);
    	}
    	super.onPreviewFrame(data, camera);
    }
	
	public interface OnPreviewFrameListener {
		public void onPreviewFrame(MFGPUImageRenderer renderer, byte[] data, int width, int height);
	} // end interface

	/**
	 * Queues a runnable through the parent's runOnDrawEnd.
	 * such as: ((MFGPUImageRenderer) mGPUImage.getRenderer()).specialRunOnDrawEnd(runnable);
	 * @param runnable
	 */
	public void specialRunOnDrawEnd(Runnable runnable) {
		super.runOnDrawEnd(runnable);
	}
} // end class
