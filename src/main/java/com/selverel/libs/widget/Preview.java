/*
 * Camera preview surface built on the android.hardware.Camera API. The constructor opens a camera,
 * sets its display orientation and sizes the view from the chosen preview size. After that the
 * surface callbacks drive the rest: surfaceCreated attaches the camera to the surface,
 * surfaceChanged applies preview size, flash and focus parameters and starts the preview, and
 * surfaceDestroyed stops it and releases the camera. Phone and tablet handling branch on
 * DeviceInfo.screenSize() being above 21.0. When mFrameCapture is set before startPreview, each
 * frame reaches it through one reused callback buffer, and a timer task can invoke the Capture
 * delegate on the UI thread.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.List;
import java.util.TimerTask;

class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback 
{
	private static final String TAG = "CameraPreview";

    /**
     * True while a preview started by surfaceChanged is running; stopPreview clears it.
     */
    public boolean started = false;
    
    /**
     * Null until openCamera succeeds, and null again after stopPreview or a failed surfaceCreated
     * releases it.
     */
    public Camera mCamera;  
    
    public boolean needstop = false;
    SurfaceHolder mHolder; 
    
    int previewW = 0;
    int previewH = 0;
    
    public Bitmap cameraBits;
    /**
     * Handed out at most once by getPic.
     */
    public Bitmap thepic;  
    /**
     * View size last worked out by computeSize from the preview size and the screen width.
     */
    int computedWidth;
    int computedHeight; 
    public boolean sizeKnown = false;
    
    /**
     * Cached by computeSize; since sizeComputed is never reset here, a camera reopened later keeps
     * the first result.
     */
    Camera.Size optimalSize = null;
    boolean sizeComputed = false;
   
	int numberOfBuffers = 1;
	
    public FrameCapture mFrameCapture = null;
    
	/**
	 * Receives each raw preview frame with the preview width and height; the array is queued for
	 * the next frame as soon as the call returns.
	 */
	public static interface FrameCapture
	{
		public void onFrameCapture(byte[] data, int previewWidth, int previewHeight);
	}
    
    /**
     * Only capture is invoked here, by takepickrunnable on the UI thread.
     */
    public static interface Capture
    {
    	public void capture();
    	public void onStarted();
    	public void onSizeChanged();
    }
    
    public Capture delegate = null;
    
    /**
     * -1 lets openCamera choose a camera; any other value is passed to Camera.open as the camera
     * index.
     */
    public int cam_to_use = -1;
        
    Preview(Context context, int camNum) 
    {
        super(context);
        
        cam_to_use = camNum;
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                
        // Opening here means surfaceCreated finds the camera already open; after surfaceDestroyed
        // releases it, surfaceCreated opens it again.
        openCamera();
    }
    
    public Bitmap getPic()
    {
    	Bitmap r = thepic;
    	// Clearing the field means each picture is returned only once, and a second call gives
    	// null.
    	thepic = null;
        return r;
    }
    
    public void capture()
    {
    	mCamera.takePicture(null, null, null,
    	        new Camera.PictureCallback() {

					@Override
					public void onPictureTaken(byte[] data, Camera camera)
					{
					}
					
    	        });
    	
    }
    
    
	public class takepickrunnable implements Runnable
	{
        Preview delegate;

        public void run()
        {
        	// Skips silently when the outer Preview has no Capture delegate.
        	if(delegate.delegate != null)
        	{
        		delegate.delegate.capture();
        	}
        }
	};

    public class takepicktask extends TimerTask {
    	
    	public Preview delegate;
    	
		/**
		 * Runs on the timer thread and posts the capture to the UI thread; delegate must be set
		 * beforehand, and its context must be an Activity or the cast throws.
		 */
		@Override
		public void run()
		{
			takepickrunnable run = new takepickrunnable();
			run.delegate = delegate;
			
			Activity act = (Activity) delegate.getContext();
			act.runOnUiThread(run);
		}
    }
    
    public void openCamera()
    {
        if(mCamera == null) 
        {
        	// Example: with two or more cameras and cam_to_use -1, camera 1 is opened; with one
        	// camera, camera 0; with none, an exception is thrown.
        	int cams = DeviceInfo.getCameraCount();
        	
        	if(cams == 0)
        	{
        		throw new RuntimeException("there are no cameras");
        	}
        	
        	if(cam_to_use < 0)
        	{
	        	if(cams >= 2)
	        	{
	        		cam_to_use = 1;
	        	}
	        	else
	        	{
	        		cam_to_use = 0;
	        	}
        	}
            mCamera = Camera.open(cam_to_use);
    
            // Orientation is set only right after opening, and computeSize runs only until a size
            // has been cached.
            setupOrientation();
        }
        
        if(!sizeComputed)
        {
        	computeSize();
        }
    }
    
    /**
     * True only on phones turned to 90 or 270 degrees, where computeSize exchanges width and
     * height; tablets always get false.
     */
    boolean swapWidthHeight()
    {
    	 Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	 
    	 if(!(DeviceInfo.screenSize() > 21.0))//if on phone:
    	 {    	
			if(display.getRotation() == Surface.ROTATION_0)
			{
				return false;
			}
			if(display.getRotation() == Surface.ROTATION_90)
			{
				return true;
			}
			if(display.getRotation() == Surface.ROTATION_180)
			{
				return false;
			}
			if(display.getRotation() == Surface.ROTATION_270)
			{
				return true;
			}
    	 }

		return false;
    }
    
    /**
     * Tablets get 90 degrees only at ROTATION_270. Phones get 90 at ROTATION_0 and 180 at
     * ROTATION_270, and other rotations keep the camera's default.
     */
    public void setupOrientation()
    {
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		Log.d(TAG, "screen orientation = " + display.getOrientation());
		
	    if(DeviceInfo.screenSize() > 21.0)//if on tablet:
	    {
		    if(display.getRotation() == Surface.ROTATION_270)
		    {
		        mCamera.setDisplayOrientation(90);
		    }
	    }
	    else //if on phone:
	    {
			if(display.getRotation() == Surface.ROTATION_0)
			{
				mCamera.setDisplayOrientation(90);
			}
			if(display.getRotation() == Surface.ROTATION_90)
			{
			}
			if(display.getRotation() == Surface.ROTATION_180)
			{
			}
			if(display.getRotation() == Surface.ROTATION_270)
			{
				mCamera.setDisplayOrientation(180);
			}
	    }
    }
    
    public void surfaceCreated(SurfaceHolder holder) 
    {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        try 
        {
        	openCamera();
            mCamera.setPreviewDisplay(holder);
        }
        catch (Exception exception) 
        {
        	// Releasing and clearing the camera on any failure makes surfaceChanged and
        	// startPreview return early.
        	if (mCamera != null) 
        	{
        		mCamera.release();
        	}
            mCamera = null;
            Log.d(TAG, Log.getStackTraceString(exception));
            DialogUtils.makeToast("???");
        }
    }

    public void cameraEnd()
    {
    	// stopPreview also releases the camera, so surfaceCreated must reopen it.
    	stopPreview();
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	cameraEnd();
    }
    
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
    {
        double targetRatio;

        Log.i("Camera Preview", "starting getOptimalPreviewSize");
        for(Camera.Size size: sizes)
        {
        	Log.i("Camera Preview", "sizes dump:" + size.width + ", " + size.height);
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;
        
        if(w > 0 && h > 0)
        {
        	targetRatio = (double)w / h;
        }
        else
        {
        	targetRatio = -1;
        }

        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        
        if(true)
        if(optimalSize == null)
        {
	        minDiff = Double.MAX_VALUE;
	        for (Camera.Size size : sizes) {
	            if (Math.abs((double)size.height / size.width - targetRatio) < minDiff) {
	                minDiff = Math.abs((double)size.height / size.width - targetRatio);
	            }
	        }
        }
        
        if(true)
        {
	        // pick the size with the largest height / width ratio
	        if(optimalSize == null)
	        {
	        	// Only this loop assigns optimalSize: it keeps the first size with the largest
	        	// height/width ratio, and since Double.MIN_VALUE is the smallest positive double,
	        	// any size beats it. Example: among 640x480 (0.75), 1280x720 (0.5625) and 352x288
	        	// (0.818), 352x288 wins; an empty list returns null.
	        	minDiff = Double.MIN_VALUE;
	        	for(Camera.Size size : sizes)
	        	{
	        		double ratio = (double)size.height / size.width;
	        		if(ratio > minDiff)
	        		{
	        			optimalSize = size;
	        			minDiff = ratio;
	        		}
	        	}
	        }
        }

        return optimalSize;
    }
    
    public boolean computeSize() 
    {       		
    	if(this.mCamera == null)
		{
    		return false;
		}
    	
        Camera.Parameters parameters = mCamera.getParameters();

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();

        int tw = 0;
        int th = 0;
        
        // Zero targets make targetRatio -1, so the choice rests only on the height/width ratio.
        optimalSize = getOptimalPreviewSize(sizes, tw, th);
		if(optimalSize == null)
        {
        	DialogUtils.makeToast("Could not get optimal size for camera");
			return false;
        }
        
		Log.i(TAG, "optimal size: " + optimalSize.width + ", " + optimalSize.height);
		
		int targetWidth = DeviceInfo.getScreenWidth();
		
		// Scales the preview so its height fills the screen width. For a 640x480 preview on a
		// 1080-wide screen, scaleFactor = 480/1080 = 0.444, so w = 1080 and h = 640 / 0.444 =
		// 1440; on a sideways phone this is swapped to 1440x1080.
		float scaleFactor = (float)optimalSize.height / (float)targetWidth; 
		
		ViewGroup.LayoutParams op = getLayoutParams();
		
		int w = Math.round((float)optimalSize.height / (float)scaleFactor); 
		int h = Math.round((float)optimalSize.width / (float)scaleFactor);
		
		if(swapWidthHeight())
		{
			int temp = h;
			h = w;
			w = temp;
		}
		
		computedWidth = w;
		computedHeight = h;
		
		sizeComputed = true;
		
		// Layout params are left alone when absent or when either dimension already matches;
		// otherwise both are replaced and the parent is asked to lay out again.
		if(op == null || w == op.width || h == op.height)
		{
			sizeComputed = true;
		}
		else
		{
			sizeComputed = true;
			
			op.width = w;
			op.height = h;
	
			getParent().requestLayout();
			((View)getParent()).forceLayout(); 
		}
		
		Log.d(TAG, "Computed size = " + computedWidth + ", " + computedHeight);
		
    	return true;
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
    	// Does nothing without an open camera or when no preview size can be found.
    	if(mCamera == null || (!sizeComputed && !computeSize()))
    	{
    		return;
    	}
    	
    	// The running preview is stopped before the parameters, including the preview size, are
    	// changed.
    	if(started == true)
    	{
    		mCamera.stopPreview();
    		started = false;
    	}
    	
        // Now that the size is known, set up the camera parameters and begin
        // the preview.
        Camera.Parameters parameters = mCamera.getParameters();

        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        parameters.setJpegQuality(100);

        List<String> supportedFlashes = parameters.getSupportedFlashModes();
        
        // FLASH_MODE_ON is tried before FLASH_MODE_AUTO and the first supported mode wins; a null
        // list leaves the flash setting untouched.
        String[] prefferedFlashes = new String[]{Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO};
        
        if(supportedFlashes != null)
	        for(String mode : prefferedFlashes)
	        {
	        	if(supportedFlashes.contains(mode))
	        	{
	        		Log.d(TAG, "flash mode = " + mode);
	        		parameters.setFlashMode(mode);
	        		break;
	        	}
	        }
        
        // Same first-match rule for focus: continuous video first, then extended depth of field,
        // then infinity.
        String[] prefferedFocuses = new String[] 
        {
         Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
         Camera.Parameters.FOCUS_MODE_EDOF, 
         Camera.Parameters.FOCUS_MODE_INFINITY
        };
        
        List<String> supprtedFocusModes = parameters.getSupportedFocusModes();
        if(supprtedFocusModes != null)
	        for(String mode: prefferedFocuses)
	        {
	        	if(supprtedFocusModes.contains(mode))
	        	{
	        		 Log.d("CV", "focus mode = " + mode);
	        		 parameters.setFocusMode(mode);
	        		 break;
	        	}
	        }
        
        //init camera...
        mCamera.setParameters(parameters);
       
        if(started == false) 
        {
        	startPreview();
	        started = true;
        }
    }
    
    public byte[] newCallbackBuffer()
    {
    	if(mCamera == null)
    		return null;
    	
    	Camera.Parameters params = mCamera.getParameters();
    	Camera.Size size = params.getPreviewSize();
    	
    	int format = params.getPreviewFormat();
		int bits = ImageFormat.getBitsPerPixel(format);
		
		// Sized at two bytes per preview pixel, so a 640x480 preview gives 614,400 bytes; the
		// format's bit count is only logged.
		int b = size.width * size.height * 2;
		
		Log.i(TAG, "new buffer created bits = " + bits + " for format " + format);
		
    	return new byte[b];
    	
    }
    
    public void startPreview()
    {
    	if(mCamera == null)
    	{
    		return;
    	}
    	
    	// Buffered callbacks are installed only when a frame listener exists; one buffer is
    	// queued, and onPreviewFrame hands it back after each frame.
    	if(mFrameCapture != null)
    	{
    		mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.setPreviewCallbackWithBuffer(this);
			mCamera.addCallbackBuffer(newCallbackBuffer());
    	}
    	
    	mCamera.startPreview();
    	needstop = true;
    }
    
    /**
     * Stops the camera and fully releases it and its callbacks, so openCamera must run again
     * before another preview.
     */
    public void stopPreview()
    {
    	if (mCamera != null) 
    	{
    		started = false;
    		
    		mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
    		mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
           }
    }
    
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{
		if(mFrameCapture != null)
		{
			// The preview size is read from the camera parameters on every frame.
			Camera.Parameters params = camera.getParameters();
			Camera.Size size = params.getPreviewSize();
			
			mFrameCapture.onFrameCapture(data, size.width, size.height);
		}

		// Handing the buffer back lets the camera fill it with the next frame; with only one
		// buffer, frames stop arriving if it is not returned.
		mCamera.addCallbackBuffer(data);
	}
}
