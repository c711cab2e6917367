/*
 * Runs the front camera preview through a GPUImage renderer on a GLSurfaceView and drives face
 * tracking from each preview frame, drawing the tracked points on an image overlay above it.
 * setup() must run first: it creates the tracker and subscribes this view and the capture thread
 * to the activity's signals. The camera opens and closes as the view's shown state changes and on
 * the onResume and onPause-pre signals. Each frame from the renderer either calibrates the tracker
 * or advances it, and may hand a capture to the worker thread.
 */
package com.selverel.libs.facedetector.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selverel.libs.facedetector.CameraUtils;
import com.selverel.libs.facedetector.MFLocalFaceTrack;
import com.selverel.libs.facedetector.WorkerThread;
import com.selverel.libs.facedetector.drawables.PointsDrawable;
import com.selverel.libs.facedetector.gpuimage.CameraHelper;
import com.selverel.libs.facedetector.gpuimage.MFGPUImageRenderer;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.Timer;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFramebufferFactory;

/**
 * 
 * <p>
 * This is a view that handles camera preview and face tracking together.</p>
 * <p>
 * Related classes:
 * {@link #setup(SignalActivity)},
 * {@link CameraUtils#getOptimalPreviewSize(android.hardware.Camera.Parameters, CameraUtils.CameraOrientation)},
 * {@link MFGPUImageRenderer},
 * {@link PointsDrawable} and {@link MFLocalFaceTrack}.
 * </p>
 *
 */
public class FaceTrackingView extends FrameLayout implements
		SignalManager.SignalListener,
		MFGPUImageRenderer.OnPreviewFrameListener,
		Camera.FaceDetectionListener {

	static final String TAG = FaceTrackingView.class.getSimpleName();
	
	private Camera mCamera;
	private CameraHelper mCameraHelper;
	private CameraUtils.CameraOrientation mCameraOrientation;
	/**
	 * Last isShown() value seen in onVisibilityChanged; it decides whether the camera should run
	 * after an orientation change or a resume.
	 */
	private boolean mIsShown;
	MFLocalFaceTrack mFaceTracking;
	/**
	 * Set by calibrate() and cleared once the next preview frame has been used for calibration.
	 */
	private boolean mCalibrate;
	/**
	 * True while the camera's own face detection feeds the tracker; once false, the tracker finds
	 * faces itself on every frame, and this flag never turns true again.
	 */
	private boolean mCameraFaceTrackingEnabled;
	/**
	 * Set when any camera face callback arrives, even an empty one, and cleared when camera face
	 * detection starts.
	 */
	private boolean mCameraFaceTrackingReceived;
	private GLSurfaceView mGLSurfaceView;
	private MFGPUImageRenderer mRenderer;
	private GPUImage mGPUImage;
	private ImageView mPointsOverlayView;
	private PointsDrawable mPointsDrawable;
	private boolean mCapture;
	WorkerThread mCaptureThread;
	OnCaptureListener mCaptureListener;
	
	public interface OnCaptureListener {
		void onCaptured(FaceTrackingView view, Bitmap bmp);
	}	
	
	/**
	 * Create a FaceTrackingView in program.
	 */
	public FaceTrackingView(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * Create a FaceTrackingView from a layout file.
	 */
	public FaceTrackingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * Initiate a variety of views.<br/>
	 * Add a GLSurfaceView for camera preview.<br/>
	 * Add a ImageView to draw points of the face.<br/>
	 * Get an instance of CameraHelper.<br/>
	 */
	private void init(Context context, AttributeSet attrs) {
		// The GL surface is added first and the points overlay second, so the overlay draws on top
		// of the preview.
		mGLSurfaceView = new GLSurfaceView(context, attrs);
		addView(mGLSurfaceView);
		
		GPUImageFilter filter = new GPUImageFilter();
		mRenderer = new MFGPUImageRenderer(filter);
		mRenderer.setOnPreviewFrameListener(this);
		
		mGPUImage = new GPUImage(getContext(), mRenderer, filter);
		mGPUImage.setGLSurfaceView(mGLSurfaceView);
		
		mPointsOverlayView = new ImageView(getContext());
		mPointsOverlayView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mPointsOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mPointsOverlayView);
		
		mPointsDrawable = new PointsDrawable();

		mCameraHelper = new CameraHelper(getContext());
		mCameraOrientation = CameraUtils.CameraOrientation.ROTATE270_FLIP;
		mCameraFaceTrackingEnabled = true;
		mCameraFaceTrackingReceived = false;
		mCalibrate = false;
		mCapture = false;
		mCaptureThread = new WorkerThread();
	}
	
	/**
	 * Set up the FaceTrackingView.<br/>
	 * Instance MFLocalFaceTrack.<br/>
	 * Register signal listeners to SignalManagers.<br/>
	 */
	public void setup(SignalActivity activity) {
		// Must run before startCamera and the listener setters, which otherwise log an error and
		// do nothing.
		mFaceTracking = new MFLocalFaceTrack(activity);
		activity.getSignals().registerAll(this);
		/************Capture*******************/
		activity.getSignals().registerAll(mCaptureThread);
	}
	
	public void setOnCalibrateListener(MFLocalFaceTrack.OnCalibrateListener l) {
		if (mFaceTracking != null) {
			mFaceTracking.setOnCalibrateListener(l);
		} else {
			Log.e(TAG, "Must call setup() function first");
		}
	}
	
	public void setOnCaptureListener(OnCaptureListener l) {
		mCaptureListener = l;
	}
	
	public void setOnPointsUpdateListener(MFLocalFaceTrack.OnPointsUpdateListener l) {
		if (mFaceTracking != null) {
			mFaceTracking.setOnPointsUpdateListener(l);
		} else {
			Log.e(TAG, "Must call setup() function first");
		}
	}
	
	public void setOnFrameResetListener(MFLocalFaceTrack.OnFrameResetListener l) {
		if (mFaceTracking != null) {
			mFaceTracking.setOnFrameResetListener(l);
		} else {
			Log.e(TAG, "Must call setup() function first");
		}
	}

	/**
	 * Unlike the other setters, this one does not check for setup(), so calling it earlier throws
	 * a NullPointerException.
	 */
	public void setDebugDelegate(MFLocalFaceTrack.DebugDelegate d) {
		mFaceTracking.setDebugDelegate(d);
	}
	
	/**
	 * Choose a camera orientation which is very important for drawing purpose.<br/>
	 * Available options {@link CameraUtils.CameraOrientation}.<br/>
	 * Suggested value {@link CameraUtils.CameraOrientation#ROTATE270_FLIP}.
	 * 
	 * @param orientation
	 */
	public void setCameraOrientation(CameraUtils.CameraOrientation orientation) {
		// The camera is always closed and is reopened only if the view is shown, because the
		// orientation is applied while opening.
		stopCamera();
		mCameraOrientation = orientation;
		// Start camera if this view is still shown
		if (mIsShown) {
			startCamera();
		}
	}
	
	/**
	 * Start the camera here 
	 *  
	 */
	public void startCamera() {
		ThreadUtils.assertOnUIThread();
		
		// Returns without action if setup() has not run or a camera is already open, so repeated
		// calls open only one camera.
		if (mFaceTracking == null) {
			Log.e(TAG, "setup() function hasn't been called yet");
			return;
		}
		
		if (mCamera != null) {
			Log.e(TAG, "Camera has been set already.");
			return;
		}
		
		Log.d(TAG, "Starting camera");

		mFaceTracking.setCameraOrientation(mCameraOrientation);
		try {
		    mCamera = mCameraHelper.openFrontCamera();
		} catch (Exception e) {
			Log.e(TAG, "Could not open front facing camera", e);
			mCamera = null;
			return;
		}
		
		if (mCamera == null) {
			return;
		}
		
		Camera.Parameters parameters = mCamera.getParameters();
		
		Camera.Size size = CameraUtils.getOptimalPreviewSize(parameters,
				mCameraOrientation);
		parameters.setPreviewSize(size.width, size.height);
		mFaceTracking.setCameraPreviewSize(size.width, size.height);
		
		// For orientations whose swapSize() is true, the display size is the preview size
		// transposed: a 640x480 preview gives a 480x640 display.
		if (mCameraOrientation.swapSize()) {
			mFaceTracking.setDisplaySize(size.height, size.width);
		} else {
			mFaceTracking.setDisplaySize(size.width, size.height);
		}
		
		List<String> supportedFocusModes = parameters.getSupportedFocusModes();
		if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		
		mCamera.setParameters(parameters);
		
		// Each orientation maps to a rotation in degrees and a horizontal flip flag for GPUImage;
		// vertical flipping is never requested. Any other value falls back to GPUImage's default
		// camera setup.
		switch (mCameraOrientation) {
		case ROTATE0_FLIP:
			mGPUImage.setUpCamera(mCamera, 0, true, false);
			break;
		case ROTATE0_NOFLIP:
			mGPUImage.setUpCamera(mCamera, 0, false, false);
			break;
		case ROTATE90_FLIP:
			mGPUImage.setUpCamera(mCamera, 90, true, false);
			break;
		case ROTATE90_NOFLIP:
			mGPUImage.setUpCamera(mCamera, 90, false, false);
			break;
		case ROTATE180_FLIP:
			mGPUImage.setUpCamera(mCamera, 180, true, false);
			break;
		case ROTATE180_NOFLIP:
			mGPUImage.setUpCamera(mCamera, 180, false, false);
			break;
		case ROTATE270_FLIP:
			mGPUImage.setUpCamera(mCamera, 270, true, false);
			break;
		case ROTATE270_NOFLIP:
			mGPUImage.setUpCamera(mCamera, 270, false, false);
			break;
		default:
			mGPUImage.setUpCamera(mCamera);
			break;
		}

		startCameraFaceDetection();
	}
	
	public void stopCamera() {
		if (mCamera == null) {
			// noop
		} else {
			stopCameraFaceDetection();
			// On-demand rendering stops the GL view from redrawing continuously once frames stop.
			mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			// Camera release runs on the UI thread. Off it, the work is posted with a local copy
			// because mCamera is cleared just below, so a restart may begin before the old camera
			// is released.
			if (ThreadUtils.isUIThread()) {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(null);
				mCamera.release();
			} else {
				final Camera camera = mCamera;
				post(new Runnable() {
					@Override
					public void run() {
						camera.stopPreview();
						camera.setPreviewCallback(null);
						camera.release();			
					}
				});
			}
			mCamera = null;
			Log.d(TAG, "Stopped camera");
		}
	}
	
	private void startCameraFaceDetection() {
		// start camera face detection
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();
			// Camera face detection is used only when the device reports between 1 and 128
			// detectable faces. Start failures are printed and ignored; if no callback ever
			// arrives, calibration then switches to the tracker's own face finding.
			if(params.getMaxNumDetectedFaces() > 0 && params.getMaxNumDetectedFaces() <= 128){
			    try {
			    	mCamera.startFaceDetection();
			    	mCamera.setFaceDetectionListener(this);
			    	
			    	mCameraFaceTrackingReceived = false;
			    	
			    	Log.d(TAG, "Android camera face tracking is enabled");
			    } catch (IllegalArgumentException e){
			        e.printStackTrace();
			    } catch (RuntimeException e) {
			        e.printStackTrace();
			    }
			}
		}
	}
	
	private void stopCameraFaceDetection() {
		if (mCamera != null) {
			try {
				mCamera.stopFaceDetection();
			} catch (IllegalArgumentException e){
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
	
	/**
	 * Forces a full tracker reset, then also increments the tracker's partialReset counter; does
	 * nothing before setup().
	 */
	public void reset() {
		if (mFaceTracking != null) {
			mFaceTracking.forceFullReset();
			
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
	
	public int getGPUSurfaceWidth() {
		return mRenderer.getFrameWidth();
	}
	
	public int getGPUSurfaceHeight() {
		return mRenderer.getFrameHeight();
	}
	
	public GPUImage getGPUImage() {
		return mGPUImage;
	}
	
	public void postOnDrawEnd(Runnable runnable) {
		mRenderer.specialRunOnDrawEnd(runnable);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Acts only when isShown() actually changes, so repeated visibility events for the same
		// state do not reopen or close the camera.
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
	public void onPreviewFrame(MFGPUImageRenderer caller,
			final byte[] data, final int width, final int height) {
		
		if (mFaceTracking == null) {
			Log.e(TAG, "setup() function hasn't been called yet");
			return;
		}
		Timer t = new Timer();		
		// The points drawable is attached once, on the first frame after the display size is
		// known, so its content size matches the display size set in startCamera.
		if (mPointsOverlayView.getDrawable() == null
				&& getDisplayWidth() > 0 && getDisplayHeight() > 0) {
			mPointsDrawable.setContentSize(getDisplayWidth(), getDisplayHeight());
			mPointsOverlayView.setImageDrawable(mPointsDrawable);
		}
		t.printTime("onPreviewFrame init");t.start();
		if (mCalibrate) {
			// If no camera face callback has arrived by the first calibration, camera detection is
			// stopped for good and the tracker finds faces itself on every later frame.
			if (mCameraFaceTrackingEnabled && !mCameraFaceTrackingReceived) {
				stopCameraFaceDetection();
				mCameraFaceTrackingEnabled = false;
				Log.d(TAG, "Android camera face detection seems to be not working. Switching to OpenCV");
			}
			mFaceTracking.calibrate(data, width, height);
			mCalibrate = false;
			t.printTime("onPreviewFrame calibrate");t.start();
		} else {
			// Tracking steps run in this order on each frame: face finding only when camera
			// detection is off, then error estimation, then optical flow to the next points.
			if (!mCameraFaceTrackingEnabled) {
				mFaceTracking.findFace(data, width, height);
			}
			t.printTime("onPreviewFrame find face");t.start();
			mFaceTracking.findError(data, width, height);
			t.printTime("onPreviewFrame find error");t.start();
			mFaceTracking.findNextPointsWithOpticalFlow(data, width, height);
			t.printTime("onPreviewFrame optical flow");t.start();
		
		}
		
		/*********Capture***************/
		if(mCapture){
			// The worker thread is started on the first capture; if its handler is not ready yet,
			// mCapture stays set and the capture is retried on the next frame.
			if(mCaptureThread.getState() == Thread.State.NEW) {
				mCaptureThread.start();
			}
			if(mCaptureThread.isHandlerReady()) {
				mCaptureThread.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is built on the worker thread from this frame's data array,
						// and only when a listener is set; with no listener the request is
						// consumed without conversion.
						if(mCaptureListener!=null) {
							Bitmap bmp = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height, mCameraOrientation, false);
							mCaptureListener.onCaptured(FaceTrackingView.this, bmp);
						}
					}
				});
				mCapture = false;
			}
		}
	}
	
	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		// Only the first reported face is passed to the tracker; the received flag is set even for
		// an empty array, which keeps calibration from switching away from camera detection.
		if (faces != null && faces.length > 0) {
			mFaceTracking.setCameraFaceCoordinates(faces[0]);
		}
		mCameraFaceTrackingReceived = true;
	}
	
	// Signal handlers at the bottom ......................................................
	
	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {
		if (signalName.equals("onResume")) {
			// On resume the camera restarts only if the view is still shown; onPause-pre releases
			// it, and onDestroy detaches all GPUImage framebuffers.
			if (mCameraOrientation != null && mIsShown) {
				startCamera();
			}
		} else if (signalName.equals("onPause-pre")) {
			stopCamera();
		} else if (signalName.equals("onDestroy")) {
			GPUImageFramebufferFactory.getInstance().detachAll();
		}
	}


}
