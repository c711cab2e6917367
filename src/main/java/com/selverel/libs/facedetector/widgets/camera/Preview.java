/*
 * A camera preview surface that opens a hardware camera on a helper looper thread, picks preview
 * and picture sizes for a target width and height, and starts the preview only once its surface
 * has been both created and sized. The constructor opens the camera and registers this view as an
 * observer of a ReadyParts object. surfaceCreated and surfaceChanged each set one ready flag, and
 * when both are set the observer is notified on the main thread and startPreview runs.
 * startPreview applies the chosen parameters and then either hands the camera to a GPU callback or
 * starts a buffered preview whose frames go to a FrameCapture. stopPreview releases the camera and
 * quits the looper thread, so openCamera must run again before the next start.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.facedetector.widgets.camera.strategy.DefaultSizeStrategy;
import com.selverel.libs.facedetector.widgets.camera.strategy.SizeStrategy;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimerTask;

/**
 * Camera parameters are cached in mCamParamsGetter, and the cache is set to null whenever the
 * camera, its orientation or its parameters change.
 */
class Preview extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PreviewCallback, PreviewInterface, HasAspect, Observer {
	/**
	 * Told through onSizeSelected once computeSize finds a preview size, and asked to capture by
	 * takepickrunnable.
	 */
	public Capture delegate = null;
	/**
	 * When set, startPreview hands the camera to this callback instead of starting the preview
	 * itself.
	 */
	public GPUCameraCallback mGPUCallback;
	private SizeStrategy mSizeStrategy;
	private int mTargetWidth;
	private int mTargetHeight;

	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * Stored in display orientation: its dimensions are swapped whenever shouldSwapDimensions is
	 * true, and setupParameters swaps them back.
	 */
	private Size mOptimalSize = null;
	private Size mImageOptimalSize = null;

	private int numberOfBuffers = 1;
	/**
	 * Set only when a preview size has been found, so openCamera and surfaceChanged skip
	 * computeSize afterwards.
	 */
	private boolean sizeComputed = false;

	/**
	 * A negative value lets openCamera choose the camera.
	 */
	public int cam_to_use = -1;

	private Bitmap thepic;
	Preview(Context context, int camNum, int width, int height) {
		this(context, camNum, width, height, new DefaultSizeStrategy());
	}

	/**
	 * The looper thread must be running before openCamera, because the camera is opened on that
	 * thread.
	 */
	Preview(Context context, int camNum, int width, int height,
			SizeStrategy sizeStrategy) {
		super(context);
		mLooperThread = new LooperThread();
		mLooperThread.start();
		mTargetWidth = width;
		mTargetHeight = height;
		cam_to_use = camNum;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSizeStrategy = sizeStrategy;
		mReadyParts.addObserver(this);
		openCamera();
	}

	/**
	 * Returns the bitmap only once: the field is cleared, so a second call gives null.
	 */
	public Bitmap getPic() {
		Bitmap r = thepic;
		thepic = null;
		return r;
	}

	public void capture() {
		mCamera.takePicture(null, null, null, new PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
			}
		});

	}

	private static final String TAG = "CameraPreview";
	private AspectInfo mAspectInfo;
	private Bitmap cameraBits;
	private CameraPurpose mPurpose;

	// must be threadsafe
	public synchronized void openCamera() {
		// With two or more cameras the CAMERA_FACING_FRONT constant is used as the camera id.
		// Otherwise id 0 is used.
		if (mCamera == null) {
			int cams = DeviceInfo.getCameraCount();
			if (cams == 0) {
				throw new RuntimeException("there are no cameras");
			}
			if (cam_to_use < 0) {
				if (cams >= 2) {
					cam_to_use = CameraInfo.CAMERA_FACING_FRONT;
				} else {
					cam_to_use = 0;
				}
			}
			// stopPreview quits and nulls the thread, so it is rebuilt here to allow the camera to
			// be reopened.
			if (mLooperThread == null) {
				mLooperThread = new LooperThread();
				mLooperThread.start();
			}
			// Blocks until Camera.open has run on the looper thread, so mCamera can be checked
			// straight after.
			mLooperThread.executeSync(new Runnable() {
				@Override
				public void run() {
					mCamera = Camera.open(cam_to_use);
				}
			});
			if(mCamera == null){
				throw new RuntimeException("could not initialize camera");
			}
			setupOrientation();
		}
		if (!sizeComputed) {
			computeSize();
		}
	}
	
	/**
	 * Sets the display rotation from the sensor mounting angle and the screen rotation.
	 */
	public void setupOrientation() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		CameraInfo info = new CameraInfo();

		Camera.getCameraInfo(cam_to_use, info);
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// Mirrors the front camera view horizontally.
			this.setScaleX(-1);
		}
		int degress = 0;
		int rotation = windowManager.getDefaultDisplay().getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			degress = 0;
			break;
		case Surface.ROTATION_90:
			degress = 90;
			break;
		case Surface.ROTATION_180:
			degress = 180;
			break;
		case Surface.ROTATION_270:
			degress = 270;
			break;
		}

		int result;
		// For example, a front camera at 270 on a display rotated 90 gives (270+90)%360=0, then
		// (360-0)%360=0. A back camera at 90 with no rotation gives 90.
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degress) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degress + 360) % 360;
		}

		mCamera.setDisplayOrientation(result);
		mCamParamsGetter = null;
	}

	/**
	 * On failure the camera is released and nulled, so later calls see no camera.
	 */
	public void surfaceCreated(SurfaceHolder holder) {

		try {
			openCamera();
			mCamera.setPreviewDisplay(holder);
			mReadyParts.surfaceCreated = true;
			mCamParamsGetter = null;
		} catch (Exception exception) {
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
			Log.d(TAG, Log.getStackTraceString(exception));
			DialogUtils.makeToast("???");
		}
	}

	public void cameraEnd() {
		this.stopPreview();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraEnd();
	}

	/**
	 * Falls back to the default strategy if none was given.
	 */
	private Size getOptimalPreviewSize(List<Size> sizes, int w, int h) {

		Log.i("Camera Preview", "starting getOptimalPreviewSize");
		if (null == mSizeStrategy) {
			mSizeStrategy = new DefaultSizeStrategy();
		}
		Size optSize = mSizeStrategy.pickSize(sizes, w, h);
		
		return optSize;
	}

	/**
	 * Picture sizes always use the default strategy, whatever mSizeStrategy is.
	 */
	private Size getOptimalImageSize(List<Size> sizes, int w, int h) {
		SizeStrategy defaultStrategy = new DefaultSizeStrategy();
		return defaultStrategy.pickSize(sizes, w, h);
	}
	
	/**
	 * Returns a Surface.ROTATION_ constant from 0 to 3, not degrees.
	 */
	public int getDeviceDefaultRotation(){
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int rot = windowManager.getDefaultDisplay().getRotation();
		return rot;
	}

	/**
	 * Reports the natural orientation: landscape at rotation 0 or 180 means a landscape device.
	 */
	public int getDeviceDefaultOrientation() {

		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		Configuration config = getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}
	
	/**
	 * For example, -90 becomes 270 and 450 becomes 90.
	 */
	public static int normalizeAngle(int rot){
		while(rot<0){
			rot+=360;
		}
		rot%=360;
		return rot;
	}
	
	public int cameraRotation(){
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cam_to_use, info);

		int cameraRotation = info.orientation;
		cameraRotation = normalizeAngle(cameraRotation);
		return cameraRotation;
	}
	
	public int cameraTotalRotation(){
		cameraParameters();
		return mCamParamsGetter.cameraTotalRotation();
	}
	
	/**
	 * deviceRot*90 turns the rotation constant into degrees. A sensor at 90 with ROTATION_0 gives
	 * 90, so dimensions swap. With ROTATION_90 it gives 180, so they don't.
	 */
	public boolean shouldSwapDimensions(){
		
		int cameraRot = cameraRotation();
		int deviceRot = getDeviceDefaultRotation();
		
		int rot = normalizeAngle(cameraRot+deviceRot*90);
		
		if(rot == 0 || rot == 180){
			return false;
		}
		return true;
	}
	
	/**
	 * Changes the Size objects in place.
	 */
	public static void swapDimensions(Size s){
		int tmp = s.width;
		s.width = s.height;
		s.height = tmp;
	}
	
	public static void swapDimensions(List<Size> sizes){
		for (Size size : sizes) {
			swapDimensions(size);
		}
	}
	
	/**
	 * The supported lists are swapped before picking, so the strategy compares them with the
	 * target size in display orientation.
	 */
	public boolean computeSize() {
		boolean result = false;
		if (mCamera != null) {
			Parameters params = mCamera.getParameters();
			List<Size> sizes = params.getSupportedPreviewSizes();
			if(shouldSwapDimensions()){
				swapDimensions(sizes);
			}
			mOptimalSize = getOptimalPreviewSize(sizes, mTargetWidth,
					mTargetHeight);

			List<Size> imageSizes = params.getSupportedPictureSizes();
			if(shouldSwapDimensions()){
				swapDimensions(imageSizes);
			}
			mImageOptimalSize = getOptimalImageSize(imageSizes, mTargetWidth,
					mTargetHeight);

			// Only the preview size is checked for null.
			if (mOptimalSize == null) {
				DialogUtils.makeToast("Could not get optimal size for camera");
			} else {
				Log.i(TAG,
						"optimal size: " + mOptimalSize.width + ", "
								+ mOptimalSize.height);
				Log.i(TAG,
						"optimal image size: " + mImageOptimalSize.width + ", "
								+ mImageOptimalSize.height);

				sizeComputed = true;
				result = true;
				if (delegate != null) {
					delegate.onSizeSelected();
				}
			}
		}
		return result;
	}

	/**
	 * Swaps the stored sizes back to sensor orientation. A sensor size of 1280x720, picked as
	 * 720x1280 in portrait, is set as 1280x720.
	 */
	private void setupParameters() {
		Parameters parameters = mCamera.getParameters();
		
		if(shouldSwapDimensions()){
			parameters.setPreviewSize(mOptimalSize.height, mOptimalSize.width);
			parameters.setPictureSize(mImageOptimalSize.height,
					mImageOptimalSize.width);
		}else{
			parameters.setPreviewSize(mOptimalSize.width, mOptimalSize.height);
			parameters.setPictureSize(mImageOptimalSize.width,
					mImageOptimalSize.height);
		}
		parameters.setJpegQuality(100);

		

		String[] preferredFocuses = { Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
				Parameters.FOCUS_MODE_EDOF, Parameters.FOCUS_MODE_INFINITY };

		// Photo use takes only auto focus. Any other purpose tries continuous video, then EDOF,
		// then infinity.
		if (mPurpose == CameraPurpose.PHOTO) {
			preferredFocuses = new String[] { Parameters.FOCUS_MODE_AUTO };
		}

		// use the first preferred focus mode the camera supports
		final List<String> supportedFocus = parameters
				.getSupportedFocusModes();
		// A null or empty list leaves the focus mode unchanged.
		if (supportedFocus != null && !supportedFocus.isEmpty()) {
			for (String s : preferredFocuses) {
				if (supportedFocus.contains(s)) {
					Log.d(TAG, "focus mode = " + s);
					parameters.setFocusMode(s);
					break;
				}
			}
		}

		if (mPurpose == CameraPurpose.VIDEO) {
			parameters.setRecordingHint(true);
		}


		mCamera.setParameters(parameters);
	}

	/**
	 * The given width and height are not used. Only the ready flag and the size computation depend
	 * on this call.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		mReadyParts.surfaceReady = true;
		if (mCamera != null) {
			if (sizeComputed || computeSize()) {
				if (started) {
				}
				beginIfReady();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ReadyParts) {
			beginIfReady();
		}
	}

	/**
	 * waits on a background thread until the surface is both created and
	 * sized, then notifies the observers on the main thread.
	 */
	class ReadyParts extends Observable {
		/**
		 * Volatile because the surface callbacks write these flags while a background task polls
		 * them.
		 */
		public volatile boolean surfaceReady = false;
		public volatile boolean surfaceCreated = false;
		public boolean isReady(){
			return surfaceReady && surfaceCreated;
		}
		@Override
		public void addObserver(Observer o){
			super.addObserver(o);
			startChecking();
		}
		
		private void startChecking(){
			ThreadUtils.async(mReadyCheckingRunnable);
		}
		
		Runnable mReadyCheckingRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Spins until both flags are set.
				while(!isReady()){
				}
				setChanged();
				// Observers are notified on the main thread and then removed, so each registration
				// fires once.
				ThreadUtils.getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						notifyObservers();
						deleteObservers();
					}
				});
			}
		};
	}
	private ReadyParts mReadyParts = new ReadyParts();

	public synchronized void beginIfReady() {
		startPreview();
	}

	/**
	 * The buffer is width*height*2 bytes, so 640x480 gives 614400 bytes. The format's bits per
	 * pixel are only logged.
	 */
	public byte[] newCallbackBuffer() {
		if (mCamera == null) {
			return null;
		}
		Parameters p = cameraParameters();
		Size s = p.getPreviewSize();

		int format = p.getPreviewFormat();
		int bitsperpixel = ImageFormat.getBitsPerPixel(format);
		int buffersize = s.width * s.height * 2;
		Log.i(TAG, "new buffer created bits = " + bitsperpixel + " for format "
				+ format);
		byte[] buff = new byte[buffersize];
		return buff;
	}

	private boolean started = false;
	public FrameCapture mFrameCapture = null;

	private LooperThread mLooperThread;

	@Override
	public synchronized void startPreview() {
		// Repeated calls do nothing until stopPreview clears the flag.
		if (started) {
			return;
		}
		// If the surface is not ready yet, registering again makes update call back here later.
		if(!mReadyParts.isReady()){
			mReadyParts.addObserver(this);
		}else{
			if (mCamera != null) {
				setupParameters();
				mCamParamsGetter = null;
				started = true;

				Log.d(TAG, "Camera started");

				if(mGPUCallback != null){
					mGPUCallback.onCameraReady(mCamera, new CameraHelper.CameraParamsGetter(getContext(), mCamera, cam_to_use));
				}else{
					if (mFrameCapture != null) {
						// Any earlier callback is cleared, then this view is set as the buffered
						// callback with one queued buffer, which onPreviewFrame hands back after
						// each frame.
						mCamera.setPreviewCallbackWithBuffer(null);
						mCamera.setPreviewCallbackWithBuffer(this);
						mCamera.addCallbackBuffer(newCallbackBuffer());
					}

					mCamera.startPreview();
				}
			}
		}
	}

	@Override
	public synchronized void stopPreview() {
		if (mCamera != null) {
			Log.d(TAG, "camera stopped");
			mReadyParts.deleteObservers();
			started = false;
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);

			mCamera.release();
			mCamera = null;
			mCamParamsGetter = null;
			mLooperThread.quit();
			mLooperThread = null;
		}
	}

	/**
	 * Lazily built parameter cache shared by cameraParameters, cameraTotalRotation and the GPU
	 * callback path.
	 */
	CameraHelper.CameraParamsGetter mCamParamsGetter;

	@Override
	public void setCameraParameters(Parameters params) {
		mCamera.setParameters(params);
		if (mCamParamsGetter != null) {
			mCamParamsGetter.invalidate();
		}
	}

	@Override
	public Parameters cameraParameters() {
		if (mCamParamsGetter == null) {
			mCamParamsGetter = new CameraHelper.CameraParamsGetter(getContext(), mCamera, cam_to_use);
		}
		return mCamParamsGetter.get();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mCamera == null) {
			return;
		}
		if (mFrameCapture != null) {
			Parameters p = cameraParameters();
			Size s = p.getPreviewSize();
			mFrameCapture.onFrameCapture(data, s.width, s.height);
		}
		mCamera.addCallbackBuffer(data);
	}

	public Camera camera() {
		return mCamera;
	}

	public Size optimalSize() {
		return mOptimalSize;
	}

	public void setCameraPurpose(CameraPurpose purpose) {
		mPurpose = purpose;
	}

	public interface Capture {
		public void capture();

		public void onSizeChanged();

		public void onSizeSelected();

		public void onStarted();
	}



	@Override
	public void setFrameCaptureCallback(FrameCapture callBack) {
		mFrameCapture = callBack;
	}

	

	@Override
	public View outputView() {
		return this;
	}

	@Override
	public AspectInfo aspectInfo() {
		if (mAspectInfo == null) {
			mAspectInfo = new AspectInfo();
		}
		if (optimalSize() == null) {
			mAspectInfo.unset();
		} else {
			mAspectInfo.width = optimalSize().width;
			mAspectInfo.height = optimalSize().height;
		}
		return mAspectInfo;
	}

	public interface GPUCameraCallback {
		public void onCameraReady(Camera camera,
				CameraHelper.CameraParamsGetter paramsGetter);
	}

	/**
	 * Runs the outer preview's Capture delegate, if one is set.
	 */
	public class takepickrunnable implements Runnable {
		Preview delegate = null;

		@Override
		public void run() {
			if (delegate.delegate != null) {
				delegate.delegate.capture();
			}
		}
	}

	/**
	 * Assumes the preview's context is an Activity, so it can post the capture to the UI thread.
	 */
	public class takepicktask extends TimerTask {
		public Preview delegate = null;

		@Override
		public void run() {
			takepickrunnable run = new takepickrunnable();
			run.delegate = delegate;
			Activity act = (Activity) delegate.getContext();
			act.runOnUiThread(run);
		}
	}




}
