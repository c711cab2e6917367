/*
 * A GPUImageView that renders the camera through GPUImage while a 1x1 Preview child owns the
 * Camera itself. The constructor builds that Preview on the UI thread with a highest-resolution
 * strategy and applies the fastest supported frame-rate range. When the Preview reports the camera
 * ready through onCameraReady, the camera goes to GPUImage with the rotation and flip from the
 * params getter, and the delegate is told the preview succeeded. Parameter, start, stop, size and
 * purpose calls are forwarded to the inner Preview and do nothing while it is null.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.facedetector.widgets.camera.strategy.HighestResStrategy;
import com.selverel.libs.utils.ThreadUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@SuppressWarnings("deprecation")
public class GPUPreview extends GPUImageView implements PreviewInterface, Preview.GPUCameraCallback, HasAspect {
	public static final String TAG = GPUPreview.class.getSimpleName();
	private Delegate delegate;
	Preview mPreview;
	AspectInfo mAspectInfo = new AspectInfo();
	public GPUPreview(Context context, int camToUse, int targetWidth,int targetHeight) {
		super(context);
		start(camToUse, targetWidth, targetHeight);
	}

    @Override
    public void onCameraReady(Camera camera, CameraHelper.CameraParamsGetter paramsGetter) {
		getGPUImage().setUpCamera(camera, paramsGetter.cameraTotalRotation(), paramsGetter.shouldFlip(), false);
		if (delegate != null) {
			delegate.onPreviewSuccess();
		}
    }
    public void setDelegate(Delegate del) {
		delegate = del;
	}
	/**
	 * Copies the optimal preview size when known; otherwise the previous or default values are
	 * returned unchanged.
	 */
	@Override
	public AspectInfo aspectInfo() {
		if(optimalSize()!=null){
			mAspectInfo.width =optimalSize().width;
			mAspectInfo.height=optimalSize().height;
		}
		return mAspectInfo;
	}
	@Override
	public Camera.Parameters cameraParameters() {
		return mPreview==null?null:mPreview.cameraParameters();
	}

	@Override
	public void setCameraParameters(Camera.Parameters parameters) {
		if (mPreview != null)
			mPreview.setCameraParameters(parameters);
	}

	@Override
	public void setFrameCaptureCallback(FrameCapture callBack) {
	}


	@Override
	public View outputView() {
		return this;
	}

	@Override
	public void stopPreview() {
		if (mPreview != null)
			mPreview.stopPreview();
	}

	@Override
	public void startPreview() {
		if (mPreview != null)
			mPreview.startPreview();
	}

	@Override
	public Camera.Size optimalSize() {
		return mPreview==null?null:mPreview.optimalSize();
	}



	@Override
	public void setCameraPurpose(CameraPurpose purpose) {
		if (mPreview != null)
			mPreview.setCameraPurpose(purpose);

	}

	public Camera camera() {
		return mPreview != null ? mPreview.camera() : null;
	}

	/**
	 * Must run on the UI thread because it creates and adds a child view.
	 */
	private void start(int camToUse, int targetWidth,int targetHeight) {
		ThreadUtils.assertOnUIThread();
		mPreview = new Preview(getContext(),camToUse, targetWidth,targetHeight, new HighestResStrategy());
		// Registers this view so the Preview calls onCameraReady once its camera is open.
		mPreview.mGPUCallback = this;
	    addView(mPreview);
	    // The Preview is kept in the hierarchy at 1x1 while GPUImage draws the visible image.
	    mPreview.getLayoutParams().width = 1;
	    mPreview.getLayoutParams().height = 1;

		setFastestFrameRate();
	}
	/**
	 * Chooses the range with the highest maximum, breaking ties by the lowest minimum; among
	 * [15000,30000], [30000,30000] and [7000,30000] it keeps the first, skips the second and ends
	 * on [7000,30000].
	 */
	void setFastestFrameRate() {
		Camera.Parameters params = mPreview.cameraParameters();
		List<int[]> frames = params.getSupportedPreviewFpsRange();
		// With no reported ranges the parameters are left untouched.
		if (frames == null || frames.size() == 0) return;
		int[] best = frames.get(0);
		for (int[] rate : frames) {
			if (rate[1] > best[1]) best = rate;
			if (rate[1] == best[1]) {
				if (rate[0] < best[0]) best = rate;
			}
		}

		params.setPreviewFpsRange(best[0], best[1]); Log.d(TAG, "frame rate = " + best[0] + " to " + best[1]);

        mPreview.setCameraParameters(params);
	}

	public interface Delegate {
		void onPreviewSuccess();
	}
}
