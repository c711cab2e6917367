/*
 * A FrameLayout that stacks a camera preview view under a full-size overlay ImageView and passes
 * each preview frame it receives through didGetFrame to an MFLocalFaceTrack2 instance. setup()
 * must be called with a SignalActivity before frames are processed; until then, starting the
 * camera and handling frames only log an error. Visibility changes start and stop the frame
 * listener and the camera's built-in face detection, whose results are handed to the tracker. If
 * no detection callback has arrived by the first calibration, the view switches to having the
 * tracker call findFace on each frame. calibrate() and capture() only set flags that the next
 * frame consumes, and captures are copied and delivered on a separate worker thread.
 */
package com.selverel.libs.facedetector.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.libs.facedetector.CameraUtils;
import com.selverel.libs.facedetector.MFLocalFaceTrack2;
import com.selverel.libs.facedetector.WorkerThread;
import com.selverel.libs.facedetector.drawables.PointsDrawable;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.facedetector.widgets.camera.CameraPurpose;
import com.selverel.libs.facedetector.widgets.camera.CameraView;
import com.selverel.libs.facedetector.widgets.camera.FrameListener;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.Timer;

import jp.co.cyberagent.android.gpuimage.GPUImageFramebufferFactory;

public class FaceTrackingView2 extends FrameLayout implements SignalManager.SignalListener, Camera.FaceDetectionListener, FrameListener {
	static final String TAG = FaceTrackingView2.class.getSimpleName();

	// can't really do much here until activity's onCreate is complete so have a setup() method
	//
	MFLocalFaceTrack2 mFaceTracking;

	private ImageView mPointsOverlayView;
	private PointsDrawable mPointsDrawable;

	/**
	 * Last value of isShown() seen by onVisibilityChanged; setCameraOrientation reads it to decide
	 * whether to restart detection.
	 */
	private boolean mIsShown;

    /**
     * Starts true and is set false at the first calibration that finds no camera callback; nothing
     * here sets it back, and while it is false every frame runs findFace.
     */
    private boolean mCameraFaceTrackingEnabled;
    /**
     * Cleared whenever camera face detection is started and set by onFaceDetection; it is checked
     * only when a calibration frame arrives.
     */
    private boolean mCameraFaceTrackingReceived;

    /**
     * One-shot request: the next frame runs calibrate() in place of the tracking steps and then
     * clears it.
     */
    private boolean mCalibrate;

    /**
     * Stays set until a frame finds the worker's handler ready, so a capture can be delivered
     * several frames after capture() is called.
     */
    private boolean mCapture;
    OnCaptureListener mCaptureListener;

    WorkerThread mCaptureThread;

    /**
     * Runs on the capture worker thread, not the UI thread, and receives a copy of the frame
     * rather than the frame itself.
     */
    public static interface OnCaptureListener {
        public void onCaptured(FaceTrackingView2 v, final Bitmap b);
    }

    CameraView mCameraView;

	public FaceTrackingView2(Context context) {
		super(context);
		init(context, null);
	}

	public FaceTrackingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The preview is added before the overlay so the points overlay draws above it; the points
	 * drawable is attached later, in didGetFrame, once the display size is known.
	 */
	private void init(Context context, AttributeSet attrs) {
		mCameraView = new CameraView(context, CameraPurpose.VIDEO);
		addView(mCameraView);
		mCameraView.setFrameListener(this);

		mPointsOverlayView = new ImageView(getContext());
		mPointsOverlayView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPointsOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mPointsOverlayView);
		mPointsDrawable = new PointsDrawable();

		mCameraFaceTrackingEnabled = true;
		mCameraFaceTrackingReceived = false;
		mCalibrate = false;
        mCapture = false;
        mCaptureThread = new WorkerThread();
	}

    public CameraView cameraView() {
        return mCameraView;
    }

	// call this where you want the face tracking to be setup
	//
	public void setup(final SignalActivity activity) {
		mFaceTracking = new MFLocalFaceTrack2(activity);
		// Registering for the activity's signals is what lets onSignal see onDestroy.
		activity.getSignals().registerAll(this);
        activity.getSignals().registerAll(mCaptureThread);
	}

	public void setOnCalibrateListener(MFLocalFaceTrack2.OnCalibrateListener l) {
		if (mFaceTracking != null) {
			mFaceTracking.setOnCalibrateListener(l);
		} else {
			Log.e(TAG, "Must call setup() function first");
		}
	}

    public void setOnCaptureListener(OnCaptureListener l) {
        mCaptureListener = l;
    }
	
	public void setOnPointsUpdateListener(MFLocalFaceTrack2.OnPointsUpdateListener l) {
		if (mFaceTracking != null) {
			mFaceTracking.setOnPointsUpdateListener(l);
		} else {
			Log.e(TAG, "Must call setup() function first");
		}
	}
	
	public void setOnFrameResetListener(MFLocalFaceTrack2.OnFrameResetListener l) {
		if (mFaceTracking != null) {
			mFaceTracking.setOnFrameResetListener(l);
		} else {
			Log.e(TAG, "Must call setup() function first");
		}
	}

	public void setDebugDelegate(MFLocalFaceTrack2.DebugDelegate d) {
		mFaceTracking.setDebugDelegate(d);
	}

    /**
     * Stops detection and restarts it only if the view is currently shown.
     */
    public void setCameraOrientation(CameraUtils.CameraOrientation orientation) {
        stopCamera();
        if (mIsShown) {
            startCamera();
        }
    }

	/**
	 * Must run on the UI thread, which the assertion enforces.
	 */
	public void startCamera() {
		ThreadUtils.assertOnUIThread();
		if (mFaceTracking == null) {
			Log.e(TAG, "setup() function hasn't been called yet");
		} else {
			Log.d(TAG, "Starting camera");
			mCameraView.setFrameListener(this);
			startCameraFaceDetection();
		}
	}

	public void stopCamera() {
        mCameraView.setFrameListener(null);
        stopCameraFaceDetection();
	}

    private void startCameraFaceDetection() {
        if (mCameraView.camera() != null) {
            // Use native face detection if possible
            Camera.Parameters params = mCameraView.camera().getParameters();
            // A maximum of zero means the camera has no built-in detection; only values from 1 to
            // 128 start it.
            if (params.getMaxNumDetectedFaces() > 0 && params.getMaxNumDetectedFaces() <= 128) {
                try {
                    mCameraView.camera().startFaceDetection();
                    mCameraView.camera().setFaceDetectionListener(this);
                    // Reset each time detection starts, so that a calibration can tell whether any
                    // callback came in since then.
                    mCameraFaceTrackingReceived = false;
                    Log.d(TAG, "Android camera face tracking is enabled");
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	private void stopCameraFaceDetection() {
        Camera camera = mCameraView.camera();
		if (camera != null) {
			// Exceptions are printed and swallowed, so stopping when detection is not running
			// leaves the view usable.
			try {
				camera.stopFaceDetection();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void calibrate() {
		mCalibrate = true;
	}

    public void capture() {
        mCapture = true;
    }

	public void reset() {
		if (mFaceTracking != null) {
			mFaceTracking.forceFullReset();
			// Bumps the tracker's partialReset counter after the full reset.
			mFaceTracking.partialReset++;
		}
	}

    public int getCameraPreviewWidth() {
        return mFaceTracking.getCameraPreviewWidth();
    }

    public int getCameraPreviewHeight() {
        return mFaceTracking.getCameraPreviewHeight();
    }

    public int getDisplayWidth() {
        return mFaceTracking.getDisplayWidth();
    }

    public int getDisplayHeight() {
        return mFaceTracking.getDisplayHeight();
    }

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// isShown() also depends on ancestors; comparing it with the cached value keeps repeated
		// callbacks from restarting the camera.
		if (isShown() != mIsShown) {
			mIsShown = isShown();
			if (mIsShown) {
				startCamera();
			} else {
				stopCamera();
			}
		}
	}

    @Override
    public void didGetFrame(final Bitmap frame) {
        if (mFaceTracking == null) {
            Log.e(TAG, "setup() function hasn't been called yet");
        } else {
            Timer t = new Timer();

            // Attaches the overlay drawable once, on the first frame for which the tracker reports
            // a positive display size.
            if (mPointsOverlayView.getDrawable() == null && getDisplayWidth() > 0 && getDisplayHeight() > 0) {
                mPointsDrawable.setContentSize(getDisplayWidth(), getDisplayHeight());
                mPointsOverlayView.setImageDrawable(mPointsDrawable);
            }
            t.printTime("onPreviewFrame init");
            t.start();

            if (mCalibrate) {
                // Camera detection is on but has produced no callback since it started, so it is
                // stopped and the tracker's own face search takes over.
                if (mCameraFaceTrackingEnabled && !mCameraFaceTrackingReceived) {
                    stopCameraFaceDetection();
                    mCameraFaceTrackingEnabled = false;
                    Log.d(TAG, "Android camera face detection seems to be not working. Switching to OpenCV");
                }
                mFaceTracking.calibrate(frame);
                mCalibrate = false;
                t.printTime("onPreviewFrame calibrate");
                t.start();
            } else {
                // When camera detection is active, the face position arrives through
                // onFaceDetection instead; the error check and optical flow run on every
                // non-calibration frame in this order.
                if (!mCameraFaceTrackingEnabled) {
                    mFaceTracking.findFace(frame);
                }
                t.printTime("onPreviewFrame find face");
                t.start();

                mFaceTracking.findError(frame);
                t.printTime("onPreviewFrame find error");
                t.start();

                mFaceTracking.findNextPointsWithOpticalFlow(frame);
                t.printTime("onPreviewFrame optical flow");
                t.start();
            }

            if (mCapture) {
                // A thread can be started only once, so start() is called only while the worker is
                // still in the NEW state.
                if (mCaptureThread.getState() == Thread.State.NEW) {
                    mCaptureThread.start();
                }
                if (mCaptureThread.isHandlerReady()) {
                    mCaptureThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCaptureListener != null) {
                                // The copy is made on the worker thread, after didGetFrame has
                                // returned.
                                Bitmap captured = JNIWrapper.copy(frame, null);
                                mCaptureListener.onCaptured(FaceTrackingView2.this, captured);
                            }
                        }
                    });
                    // Cleared only once the task is posted; if the handler is not ready yet, the
                    // next frame tries again.
                    mCapture = false;
                }
            }

        }

    }

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		// Only the first reported face is passed to the tracker.
		if (faces != null && faces.length > 0) {
			mFaceTracking.setCameraFaceCoordinates(faces[0]);
		}

		// Set even for an empty array, so a callback with no faces still counts as camera
		// detection working.
		mCameraFaceTrackingReceived = true;
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if (signalName.equals("onDestroy")) {
			// On activity destruction, detaches every framebuffer held by the GPUImage framebuffer
			// factory.
			GPUImageFramebufferFactory.getInstance().detachAll();
		}
	}

}
