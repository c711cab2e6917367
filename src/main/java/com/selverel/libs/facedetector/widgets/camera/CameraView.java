/*
 * A black RelativeLayout that hosts a camera preview inside an AspectLayout, with an overlay plus
 * close, switch and flash controls inflated from a layout. Starting waits until the view has been
 * sized: onSizeChanged marks ReadyParts ready and calls start, and an earlier start registers this
 * view as an observer so update calls start again once ReadyParts notifies on the main thread.
 * start posts a runnable that builds a GPUPreview for the chosen camera and stacks it under the
 * overlay, then onSizeSelected sets its aspect layout params and starts the preview on the main
 * thread. detach stops the preview and clears cam; it runs when the view becomes hidden, on an
 * onPause signal and when switching cameras, and start only builds a preview while cam is null.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.facedetector.R;
import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.utils.ViewUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

@SuppressWarnings("deprecation")
public class CameraView extends RelativeLayout implements Preview.Capture, FrameCapture, SignalManager.SignalListener, Observer {
	static final String TAG = CameraView.class.getSimpleName();

	/**
	 * Active preview; null means none is running, and start and setUpPreview only build a new one
	 * while it is null.
	 */
	public PreviewInterface cam = null;
	int mCamNum = -1; // use default camera
	/**
	 * Remembered so setUpPreview can restore the close button state each time a new preview is
	 * built.
	 */
	boolean mShowClose = true, mShowSwitch = true;
	boolean b1Pixel = false;
	/**
	 * True only when switching was requested and the device reports API level 9 or higher with at
	 * least two cameras; it also decides defaultCamera's front or back choice.
	 */
	boolean mAllowSwitch = false;

	PreviewSuccessDelegate previewSuccessDelegate = null;

	private FrameListener mFrameListener;

	Delegate delegate = null;
	/**
	 * When true, setUpPreview registers this view as the preview's frame callback, so it only
	 * takes effect for the next preview built.
	 */
	boolean mRequestPreviewFrame = false;

	AspectLayout mAspectLayout;
	OverlayLayout mPreviewOverlay;
	ReadyParts mReadyParts = new ReadyParts();
	public Activity context;
	CameraPurpose mPurpose;
	Handler handler;
	/**
	 * Last isShown() value seen by onVisibilityChanged, so it reacts only when the real on-screen
	 * state flips.
	 */
	boolean mIsShown = false;

	/**
	 * Observable that, once an observer is added, waits on a background thread until sizeReady is
	 * true, then notifies and drops all observers on the main thread, so each registration fires
	 * at most once.
	 */
	public class ReadyParts extends Observable {
		public volatile boolean sizeReady = false;
		Runnable mReadyRunnable = new Runnable() {
			@Override
			public void run() {
				// Loops on the background thread until onSizeChanged sets sizeReady; the field is
				// volatile so the main thread's write becomes visible here.
				while (!isReady()) {
				}
				// Without setChanged, Observable.notifyObservers would not call any observer.
				setChanged();
				ThreadUtils.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						notifyObservers();
						// Clearing observers after notifying means a later start must register
						// again instead of being called twice.
						deleteObservers();
					}
				});
			}
		};

		// returns if aspect layout has been sized
		synchronized public boolean isReady() {
			return sizeReady;
		}

		@Override
		public void addObserver(Observer observer) {
			super.addObserver(observer);
			// Every addObserver call launches another checking task; a task that finishes after an
			// earlier one has cleared the observers notifies nobody.
			startChecking();
		}

		private void startChecking() {
			ThreadUtils.async(mReadyRunnable);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public CameraView(Context ctx, CameraPurpose purpose) {
		super(ctx);
		mPurpose = purpose;
		context = (Activity) ctx;
		mAspectLayout = new AspectLayout(ctx);
		addView(mAspectLayout);
		mAspectLayout.setBackgroundColor(Color.BLACK);

		ViewUtils.matchParent(mAspectLayout);
		handler = new Handler();
		if (context instanceof Activity) {
			Log.v(TAG, "same class");
		} else {
			Log.e(TAG, "Context is not an activity class");
		}
		setBackgroundColor(Color.BLACK);

		screenWidth = DeviceInfo.getScreenWidth();
		screenHeight = DeviceInfo.getScreenHeight();
		// Camera.getNumberOfCameras needs API 9, and switching needs at least two cameras; this
		// value also makes defaultCamera below pick the front camera.
		mAllowSwitch = DeviceInfo.getAPILevel() >= 9 && Camera.getNumberOfCameras() >= 2;

		// Find the first available camera to use
		mCamNum = defaultCamera();

		// Inflated after the aspect layout is added, so the buttons draw above the preview and
		// findViewById here and in the show/hide methods can find them.
		LayoutInflater.from(context)
				.inflate(R.layout.mf_widget_camera, this);

		ToggleButton flashTog = (ToggleButton) findViewById(R.id.flash_but);
		flashTog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the active preview's parameters, changes the flash mode and writes them
				// back, so cam must be non-null when the toggle changes.
				Camera.Parameters parameters = cam.cameraParameters();
				if (parameters.getFlashMode() != null) {
					List<String> supportedFlashes = parameters.getSupportedFlashModes();

					// Checked prefers FLASH_MODE_ON and falls back to FLASH_MODE_AUTO, unchecked
					// uses FLASH_MODE_OFF; if none is supported the mode is left as it was.
					for (String flashMode : isChecked ? new String[] { Camera.Parameters.FLASH_MODE_ON,
							Camera.Parameters.FLASH_MODE_AUTO } : new String[] { Camera.Parameters.FLASH_MODE_OFF }) {
						if (supportedFlashes.contains(flashMode)) {
							Log.d(TAG, "flash mode = " + flashMode);
							parameters.setFlashMode(flashMode);
							break;
						}
					}
					cam.setCameraParameters(parameters);
				}
			}
		});
		flashTog.setVisibility(View.GONE);
	}

	@Override
	public void capture() {
		Log.d(TAG, "CameraView capture() is not implemented...");
	}

	public void setDelegate(Delegate del, boolean requestPreviewFrame) {
		delegate = del;
		mRequestPreviewFrame = requestPreviewFrame;
	}

	public void setPreviewSuccessDelegate(PreviewSuccessDelegate del) {
		previewSuccessDelegate = del;
	}

	public void setEnableOnePixelTrick() {
		b1Pixel = true;
	}

	/**
	 * set whether camera switching is allowed.
	 *
	 * @param allow
	 *            true if allow camera switching.
	 * @return true if switching is allowed and supported by the device.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public boolean setAllowCameraSwitch(boolean allow) {
		mAllowSwitch = allow && DeviceInfo.getAPILevel() >= 9 && Camera.getNumberOfCameras() >= 2;
		ImageButton switchButton = (ImageButton) findViewById(R.id.switch_cam);
		if (switchButton == null) {
			return mAllowSwitch;
		}
		// With the switch hidden the button stays GONE even when switching is allowed, though
		// mAllowSwitch is still updated and returned.
		if (!mShowSwitch) {
			switchButton.setVisibility(View.GONE);
			return mAllowSwitch;
		} else {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT); // width then height
			if (mShowSwitch) {
				p.setMargins(20, 0, 20, 0); // left, top, right, bottom
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				p.setMargins(20, 0, 20, (int) (screenHeight * 0.35)); // left, top, right, bottom
				p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			switchButton.setBackgroundDrawable(new ButtonDrawable());
			switchButton.setLayoutParams(p);
			// The click listener is attached only when switching is possible; each click cycles
			// cameras through nextCamera.
			if (mAllowSwitch) {
				switchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						nextCamera();
					}
				});
				switchButton.setVisibility(View.VISIBLE);
			} else {
				switchButton.setVisibility(View.GONE);
			}
			return mAllowSwitch;
		}
	}

	/**
	 * Each call replaces the button background and listener; the click is only reported to the
	 * delegate and does not itself stop the camera.
	 */
	public void showCloseButton() {
		mShowClose = true;
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_cam);
		if (closeButton != null) {
			closeButton.setBackgroundDrawable(new ButtonDrawable());
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.onCloseButtonSelected(CameraView.this);
					}
				}
			});
			closeButton.setVisibility(View.VISIBLE);
			closeButton.invalidate();
		}
	}

	public void showSwitchButton() {
		mShowSwitch = true;
		ImageButton switchButton = (ImageButton) findViewById(R.id.switch_cam);
		if (switchButton != null) {
			// The button becomes visible only if switching is allowed; otherwise just the flag is
			// recorded.
			if (mAllowSwitch) {
				switchButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideCloseButton() {
		mShowClose = false;
		ImageButton closeButton = (ImageButton) findViewById(R.id.close_cam);
		if (closeButton != null) {
			closeButton.setVisibility(View.GONE);
		}
	}

	public void hideSwitchButton() {
		mShowSwitch = false;
		ImageButton switchButton = (ImageButton) findViewById(R.id.switch_cam);
		if (switchButton != null) {
			switchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * camera view is automatically started and stopped by this
	 */
	@Override
	public void onVisibilityChanged(@NonNull View which, int visibility) {
		// don't care about the supplied visibility
		if (isShown() != mIsShown) {
			// isShown() also reflects ancestors' visibility, which is why the supplied value is
			// ignored.
			mIsShown = isShown();
			if (mIsShown) {
				if (cam == null) {
					// detach before start cancels any queued start runnable and ready observers so
					// they do not pile up.
					detach();
					start();
				}
			} else {
				detach();
			}
		}
	}

	public synchronized void start() {
		if (!DeviceInfo.supportsCamera()) {
			throw new RuntimeException("There is no camera supported on this device");
		}

		// Before sizing, register for a single notification; update calls start again once
		// sizeReady becomes true.
		if (!mReadyParts.isReady()) {
			mReadyParts.addObserver(this);
			return;
		}
		AssertUtils.assertOn(mAspectLayout.getParent() != null, "apsectlayout not attached"); // if it's not attached, no
																								// size
		if (startRunnable == null) {
			startRunnable = new Runnable() {

				@Override
				public void run() {
					try {
						Log.d(TAG, "start setting preview");
						setUpPreview();
					} catch (RuntimeException e) {
						e.printStackTrace();
						if (delegate != null)
							delegate.previewFailed(CameraView.this);
					}
				}
			};
		}

		// Posts only when no preview exists; detach first removes an earlier post, so at most one
		// is queued.
		if (cam == null) {
			detach();
			handler.post(startRunnable);
		}

	}

	Runnable startRunnable;

	/**
	 * Called by ReadyParts on the main thread once the layout has been sized.
	 */
	public void update(Observable observable, Object data) {
		if (observable instanceof ReadyParts) {
			start();
		}
	}

	public int cameraNumber() {
		return mCamNum;
	}

	/**
	 * Creates the overlay on first call and adds it to the aspect layout; later calls return the
	 * same instance, which detach keeps across previews.
	 */
	public FrameLayout previewOverlay() {
		if (mPreviewOverlay == null) {
			mPreviewOverlay = new OverlayLayout(getContext(), cam);
			mAspectLayout.addView(mPreviewOverlay);
		}
		return mPreviewOverlay;
	}

	@Override
	public void onStarted() {

	}

	/**
	 * Runs on the UI thread from startRunnable and does nothing if a preview already exists.
	 */
	private synchronized void setUpPreview() {
		AssertUtils.assertOn(mAspectLayout.getParent() != null, "apsectlayout not attached"); // it should be attached
																								// by now
		ThreadUtils.assertOnUIThread();
		if (cam == null) {
			if (mCamNum < 0) {
				mCamNum = defaultCamera();
			}

			{
				// The preview is built with this view's current width and height, which is why
				// start waits for sizing first.
				cam = new GPUPreview(getContext(), mCamNum, getWidth(), getHeight());
				cam.setCameraPurpose(mPurpose);
				((GPUPreview) cam).setDelegate(new GPUPreview.Delegate() {

					@Override
					public void onPreviewSuccess() {
						if (previewSuccessDelegate != null) {
							previewSuccessDelegate.onPreviewSuccess(CameraView.this);
						}
					}
				});
				// Reapplies a listener set before the preview existed; setFrameListener forwards
				// it only to SoftwarePreview instances.
				setFrameListener(mFrameListener);
			}

			if (mRequestPreviewFrame) {
				cam.setFrameCaptureCallback(this);
			}

			previewOverlay(); // create it
			// The preview view is added after the overlay, so the overlay is re-parented if needed
			// and brought to front to stay above it.
			mAspectLayout.addView(cam.outputView());
			if (mPreviewOverlay.getParent() != mAspectLayout) {
				ViewUtils.removeFromSuperView(mPreviewOverlay);
				mAspectLayout.addView(mPreviewOverlay);
			}
			mPreviewOverlay.bringToFront();
			// The overlay reads optimalSize from this preview to report its aspect.
			mPreviewOverlay.mPreview = cam;

			onSizeSelected(); // sets the view size, which you then want the call startPreview, but that needs to happen
								// on main threads
			setAllowCameraSwitch(mAllowSwitch);

			// Restores the close button state the caller chose before this preview was built.
			if (!mShowClose) {
				hideCloseButton();
			} else {
				showCloseButton();
			}
		}
	}

	/**
	 * Advances to the next camera index and wraps to 0; with two cameras index 1 becomes 2, which
	 * wraps to 0. Returns the new index, 0 when switching is off, or -1 after showing a toast on
	 * failure.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int nextCamera() {
		if (!mAllowSwitch) {
			mCamNum = 0;
		} else {
			try {
				detach();
				mCamNum++;
				// wrap around to the first camera
				if (mCamNum >= Camera.getNumberOfCameras()) {
					mCamNum = 0;
				}
				// start may only post or defer the setup, so the index is returned before the new
				// preview is running.
				start();

				int camNumSafe = mCamNum;

				return camNumSafe;
			} catch (Exception e) {
				Log.d(TAG, Log.getStackTraceString(e));
				DialogUtils.makeToast(context.getString(R.string.take_picture_fail));
				return -1;
			}
		}
		return 0;
	}

	public boolean canSwitch() {
		return mAllowSwitch;
	}

	/**
	 * Cancels pending ready notifications and the queued start, then stops and drops the current
	 * preview.
	 */
	public synchronized void detach() {
		mReadyParts.deleteObservers();
		if (startRunnable != null) {
			handler.removeCallbacks(startRunnable);
		}
		if (cam != null) {
			cam.stopPreview();
			// removeAllViews also removes the overlay, so it is added back to survive for the next
			// preview.
			mAspectLayout.removeAllViews(); // remove preview
			if (mPreviewOverlay != null) {
				mAspectLayout.addView(mPreviewOverlay);
			}
			cam = null;
			if (mPreviewOverlay != null)
				mPreviewOverlay.mPreview = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int defaultCamera() {
		return mAllowSwitch ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	/**
	 * In this class onPreviewFrame comes from frame capture, onCloseButtonSelected from the close
	 * button and previewFailed from a failed setup.
	 */
	public static interface Delegate {
		void onPreviewFrame(CameraView camView, byte[] data, int width, int height);

		void onCloseButtonSelected(CameraView mCameraView);

		void willCapture(CameraView cameraView);

		void imageCaptured(CameraView cameraView, final Bitmap bm);

		void previewFailed(CameraView cameraView);

		void cancelCapture(CameraView cameraView);
	}

	public static interface PreviewSuccessDelegate {
		void onPreviewSuccess(CameraView camView);
	}

	/**
	 * Unwraps whichever preview type is active to reach its Camera; returns null with no preview
	 * or an unrecognised type.
	 */
	public Camera camera() {
		if (cam != null) {
			if (cam instanceof SoftwarePreview) {
				SoftwarePreview p = (SoftwarePreview) cam;
				return p.camera();
			} else if (cam instanceof Preview) {
				Preview p = (Preview) cam;
				return p.camera();
			} else if (cam instanceof GPUPreview) {
				GPUPreview p = (GPUPreview) cam;
				return p.camera();
			}
		}
		return null;
	}

	@Override
	public void onSizeChanged() {
	}

	int screenWidth, screenHeight;

	@Override
	public void onSizeSelected() {
		// Captures the current preview so the posted task can skip its work if detach or a switch
		// replaced it in the meantime.
		final PreviewInterface preview = cam;
		ThreadUtils.asyncMain(new Runnable() {

			@Override
			public void run() {
				if (preview == null || cam != preview)
					return;
				Camera.Size optimal = cam.optimalSize();
				AspectLayout.LayoutParams z = (AspectLayout.LayoutParams) cam.outputView().getLayoutParams();
				// With an optimal size, the output view takes that aspect and fills; for software
				// and GPU previews aspectWidth is then forced to -1.
				if (optimal != null) {
					z.aspectWidth = optimal.width;
					z.aspectHeight = optimal.height;
					z.fill = true;
				}
				if (cam instanceof SoftwarePreview || cam instanceof GPUPreview) {
					z.aspectWidth = -1;
				}
				cam.outputView().requestLayout();
				mAspectLayout.requestLayout();
				// The preview is started here on the main thread, after layout has been requested
				// for the new size.
				cam.startPreview();
			}
		});

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Marking the layout sized lets the ReadyParts loop finish; start is also called directly
		// in case no observer is waiting.
		mReadyParts.sizeReady = true;
		start();
	}

	@Override
	public void onFrameCapture(byte[] data, int width, int height) {
		if (delegate != null) {
			delegate.onPreviewFrame(this, data, width, height);
		}
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if (signalName.equals("onPause")) {
			detach();
		}
		if (signalName.equals("onResume")) {
			if (isShown()) {
				start();
			}
		}
	}

	/**
	 * Stored so a preview built later receives the listener too.
	 */
	public void setFrameListener(FrameListener listener) {
		mFrameListener = listener;
		if (cam != null && cam instanceof SoftwarePreview) {
			((SoftwarePreview) cam).setFrameListener(listener);
		}
	}

	/**
	 * Frame layout over the preview that reports the preview's optimal size as its aspect; with no
	 * preview or no size it returns its last values.
	 */
	static class OverlayLayout extends FrameLayout implements HasAspect {
		AspectInfo mAspectInfo = new AspectInfo();
		PreviewInterface mPreview;

		public OverlayLayout(Context context, PreviewInterface preview) {
			super(context);
			mPreview = preview;
		}

		@Override
		public AspectInfo aspectInfo() {
			if (mPreview == null)
				return mAspectInfo;
			Camera.Size s = mPreview.optimalSize();
			if (s == null) {
				return mAspectInfo;
			}

			mAspectInfo.width = s.width;
			mAspectInfo.height = s.height;
			return mAspectInfo;
		}
	}
}
