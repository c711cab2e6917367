package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.signal.SignalManager;
import com.selverel.utils.DialogUtils;

/**
 * A live camera preview. It starts the camera when it is shown and stops it when hidden or paused, and hands each
 * preview frame to its delegate when asked to. With the one pixel trick the preview surface is one pixel: the
 * frames are shown by whoever takes them.
 */
public class CameraView extends android.widget.RelativeLayout implements Preview.Capture, Preview.FrameCapture,
		SignalManager.SignalListener {
	static final String TAG = CameraView.class.getSimpleName();

	public interface Delegate {
		void onPreviewFrame(CameraView camView, byte[] data, int width, int height);

		void onCloseButtonSelected(CameraView camView);

		void willCapture(CameraView camView);

		void imageCaptured(CameraView camView, Bitmap bm);

		void previewFailed(CameraView camView);

		void cancelCapture(CameraView camView);
	}

	Delegate delegate;
	boolean mRequestPreviewFrame;
	boolean b1Pixel;
	boolean mAllowSwitch;
	boolean mIsShown;
	int mCamNum;
	Preview mPreview;

	public CameraView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		mAllowSwitch = Camera.getNumberOfCameras() >= 2;
		mCamNum = defaultCamera();

		LayoutInflater.from(context).inflate(R.layout.mf_widget_camera, this);
		findViewById(R.id.flash_but).setVisibility(View.GONE);
		ImageButton close = (ImageButton) findViewById(R.id.close_cam);
		close.setBackgroundDrawable(new ButtonDrawable());
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null)
					delegate.onCloseButtonSelected(CameraView.this);
			}
		});
		ImageButton switchButton = (ImageButton) findViewById(R.id.switch_cam);
		switchButton.setBackgroundDrawable(new ButtonDrawable());
		switchButton.setVisibility(mAllowSwitch ? View.VISIBLE : View.GONE);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextCamera();
			}
		});
	}

	public void setDelegate(Delegate del, boolean requestPreviewFrame) {
		delegate = del;
		mRequestPreviewFrame = requestPreviewFrame;
	}

	/** the frames are shown by whoever takes them, with its own buttons: this view shows nothing */
	public void setEnableOnePixelTrick() {
		b1Pixel = true;
		setBackground(null);
		removeAllViews();
	}

	public boolean canSwitch() {
		return mAllowSwitch;
	}

	public int getCameraNumber() {
		return mCamNum;
	}

	/** the front camera when there are two, else the only one */
	int defaultCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return i;
		}
		return 0;
	}

	/** moves on to the next camera; returns its number, or -1 if it could not start */
	public int nextCamera() {
		if (!mAllowSwitch)
			return mCamNum;
		try {
			stop();
			mCamNum = (mCamNum + 1) % Camera.getNumberOfCameras();
			start();
			return mCamNum;
		} catch (RuntimeException e) {
			Log.d(TAG, Log.getStackTraceString(e));
			DialogUtils.makeToast(getContext().getString(R.string.take_picture_fail));
			return -1;
		}
	}

	/** the camera runs while the view is shown */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (isShown() != mIsShown) {
			mIsShown = isShown();
			if (mIsShown)
				startOrFail();
			else
				stop();
		}
	}

	void startOrFail() {
		try {
			start();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera preview failed", e);
			stop();
			if (delegate != null)
				delegate.previewFailed(this);
		}
	}

	public void start() {
		if (mPreview != null)
			return;
		mPreview = new Preview(getContext(), mCamNum);
		mPreview.delegate = this;
		if (mRequestPreviewFrame)
			mPreview.mFrameCapture = this;
		LayoutParams params = b1Pixel ? new LayoutParams(1, 1) : new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(mPreview, 0, params);
	}

	public void stop() {
		if (mPreview != null) {
			mPreview.stopPreview();
			removeView(mPreview);
			mPreview = null;
		}
	}

	@Override
	public void onFrameCapture(byte[] data, int previewWidth, int previewHeight) {
		if (delegate != null)
			delegate.onPreviewFrame(this, data, previewWidth, previewHeight);
	}

	@Override
	public void capture() {
		Log.d(TAG, "CameraView capture() is not implemented...");
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onSizeChanged() {
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if (signalName.equals("onPause"))
			stop();
		else if (signalName.equals("onResume") && isShown())
			startOrFail();
	}
}
