package com.selverel.libs.facedetector.widgets.camera;

import android.hardware.Camera;
import android.view.View;

public interface PreviewInterface {



	/**
	 ** starts capture. this method is idempotent.
	 **/
	public void startPreview();

	/** stops capture */
	public void stopPreview();
	
	/**
	 * Applies the parameters to the open camera. Preview drops its cached parameters so later
	 * reads see the new ones.
	 */
	public void setCameraParameters(Camera.Parameters params);

	/**
	 * returns the optimal size of the camera. may return null if this was not
	 * yet computed.
	 */
	public Camera.Size optimalSize();

	public void setCameraPurpose(CameraPurpose purpose);

	public void setFrameCaptureCallback(FrameCapture callBack);

	public View outputView();

	public Camera.Parameters cameraParameters();

}
