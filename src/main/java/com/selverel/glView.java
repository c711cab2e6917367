/*
 * Hosts an OpenGL ES 2 surface whose drawing and input handling are done in native code through a
 * handle made at construction. Touches are turned into per-pointer begin, move and end calls with
 * the y axis flipped to GL coordinates, after which the UI thread waits briefly for the frame they
 * trigger. Each onDrawFrame records the render thread, runs queued operations once the native root
 * view exists, draws, asks for another frame when needed, wakes touch waiters and posts at most
 * one pending delegate onRender to the UI thread. Lifecycle signals are routed to pause, resume
 * and exit, and check() after native calls throws unless jniCheck returns 3.
 */
package com.selverel;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import com.selverel.libs.nativelink.JNIHelper;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.thread.OperationQueue;
import com.selverel.libs.thread.ThreadWaiter;
import com.selverel.utils.DeviceInfo;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.acra.ACRA;

public class glView extends GLSurfaceView implements GLSurfaceView.Renderer, AccelerometerManager.Listener, SignalManager.SignalListener 
{
	  /**
	   * Runs once at class initialisation, loading gnustl_shared before selverel so both are
	   * present before the constructor calls any native method.
	   */
	  static
	  {    
	  	JNIHelper.smartLoadLibrary("gnustl_shared");
	    JNIHelper.smartLoadLibrary("selverel");
	  }
	   
  public static interface Delegate
  {
  	void onRenderBegan(glView glview);
  	void onRender(glView glview);
  }
  /**
   * Set by the surface callbacks and cleared again by onPause.
   */
  public boolean surfaceCreated=false,surfaceChanged=false;
  public int surfaceWidth,surfaceHeight;
  private Handler handler=null;
  private static String TAG="glView";
  /**
   * Stays null until the first onDrawFrame, so isOnRenderThread is false on every thread before
   * the first frame.
   */
  Thread renderThread;
  /**
   * Operations added here are run on the render thread only after renderReady becomes true.
   */
  OperationQueue renderThreadQueue=new OperationQueue();
  
  /**
   * drawWaiter lets onTouchEvent block until onDrawFrame signals that a frame was drawn.
   */
  ThreadWaiter drawWaiter=new ThreadWaiter(),delegateWaiter=new ThreadWaiter();
  /**
   * Handle returned by newJNIState; onExit sets it to 0, so getNativeState returns 0 afterwards.
   */
  long nativeState;
  public boolean isOnRenderThread()
  {
  	return renderThread!=null&&renderThread.equals(Thread.currentThread());
  }

  public void assertOnGLThread()
  {
  	if(!isOnRenderThread())
  	{
  		RuntimeException e=new RuntimeException("Not on GL thread");
  		throw e;
  	}
  }
  
  public static native void registerNatives();
  
  native long newJNIState();
  
  /**
   * Last reported position per pointer id, with -1 meaning no active pointer; being indexed by id,
   * ids are expected to stay below 32.
   */
  float[] oldX=new float[32],oldY=new float[32];
  boolean isRendering=false;
  /**
   * The idle flag is synchronized because onDrawFrame reads and clears it on the GL thread while
   * run sets it on the UI thread.
   */
  class DelegateOnRender implements Runnable
  {
  	public synchronized boolean isIdle() 
  	{
			return idle;
		}
		public synchronized void setIdle(boolean i)
		{
			idle = i;
		}
		boolean idle=true;
	
		/**
		 * Runs on the UI thread through the handler; setting idle only after the delegate returns
		 * keeps further frames from queueing more copies.
		 */
		public void run()
		{
			if(delegate!=null)
			delegate.onRender(glView.this);
			setIdle(true);
		}	
  };
  DelegateOnRender delegateOnRender=new DelegateOnRender();
  
  Delegate delegate;
	public boolean renderReady=false;
	PauseRunnable pauseRunner=new PauseRunnable();
	
	public void setglViewDelegate(Delegate del)
	{
		delegate=del;
	}
	
	public glView(Context context) 
	{
		this(context,null);
	}
  
  public glView(Context context,AttributeSet attr) 
  {
  	super(context,attr);
  	init();
  }
  
  /**
   * registerNatives must come before newJNIState and the other native calls, and the GLES 2 test
   * comes before the EGL setup, so an unsupported device throws before a renderer is attached.
   */
  private void init()
	{
	  handler=new Handler();
    registerNatives();
    for (int i = 0; i < oldX.length; i++)
		{
			oldX[i] = -1; 
			oldY[i] = -1;
		}
		nativeState=newJNIState();
    if (!detectOpenGLES20()) 
    {
    	ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
    	ConfigurationInfo info = am.getDeviceConfigurationInfo();
    	RuntimeException e = new RuntimeException("Device does not suppoert OpenGL 2.x. It has "+info.reqGlEsVersion);
      throw e;
    }
    setEGLContextClientVersion(2);
    // false selects a config without a depth buffer; RENDERMODE_WHEN_DIRTY means frames are drawn
    // only after requestRender.
    setEGLConfigChooser(false);
    setRenderer(this);
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    jniSetPPC(DeviceInfo.ppc());
    check();
	}
  
  /**
   * Before the first frame renderThread is null, so no render is requested and the operation waits
   * for a frame requested elsewhere, such as the one from onSurfaceChanged.
   */
  public void postOnRenderThread(Runnable run)
  {
  	renderThreadQueue.addOperation(run,1.0,true);
  	if(renderThread!=null)
  	{
  		requestRender();
  	}
  }
  
  public long getNativeState()
  {
  	return nativeState;
  }
  
  private boolean detectOpenGLES20() 
  {
      ActivityManager am = (ActivityManager)getContext().getSystemService
          ( 
              Context.ACTIVITY_SERVICE
          );
      ConfigurationInfo info = am.getDeviceConfigurationInfo();
      int glesVersion=info.reqGlEsVersion;
      // An unknown version (0) is reported silently and still counted as supported; otherwise the
      // major version is in the upper 16 bits, so 0x30000 passes and 0x10001 fails.
      if (glesVersion==0)
      {
      	Throwable e=new Throwable("HANDLED EXCEPTION: This device has an unknown GL version.");
      	ACRA.getErrorReporter().handleSilentException(e);
      }
      return ( glesVersion >=  0x20000 )||(glesVersion==0);
  }
  
  // 0 = finger, 1 = pen, 2 = pen with button pressed
  @TargetApi(14)
	public int isPen(MotionEvent event) 
  {
  	boolean penActive = false;
  	boolean pb = false;
    // API 14 and above looks only at the tool type of pointer 0 and never reports the button; API
    // 10 to 13 uses meta-state bits; below API 10 the result is always 0.
    if(DeviceInfo.getAPILevel()>=14)
    {
    	if(event.getToolType(0)==MotionEvent.TOOL_TYPE_STYLUS)
    	{
    		penActive=true;
    	}
    }
    else if(DeviceInfo.getAPILevel()>=10)
    {
    	if((event.getMetaState() & 512) != 0)
    		penActive = true;
      if(penActive)
    	{
    		if((event.getMetaState() & 2048) != 0)
    		{
    			pb = true;
    		}
    	}
    }
    // The button case wins: pen active with button gives 2, pen alone 1, neither 0.
    return pb? 2:(penActive?1:0);
  }

	  @Override
	  public boolean onKeyDown(int keyCode,KeyEvent event)
	   {
	    Log.d(TAG,"got keyDown event " + event.getAction());
	    // Returning true marks every key press as handled here, so none reaches the default
	    // handling.
	    return true;
	  }
	  
	  @Override
	  public boolean onKeyPreIme(int keyCode,KeyEvent event)
	  {
	    Log.d(TAG,"got keyPreIme " + keyCode);
	    // Returning false lets the IME handle the key as usual.
	    return false;
	  }
	  
	  @Override
	  public boolean onGenericMotionEvent(MotionEvent event)
	  {
	  	Log.d(TAG,"got generic event " + event.getActionMasked());
	    return true;
	  }
  
  @Override
  public boolean onTouchEvent(final MotionEvent event) 
  {
  	check();
  	int penState=isPen(event);
    switch (event.getAction() & MotionEvent.ACTION_MASK) 
    {
    	case MotionEvent.ACTION_MOVE: 
    	  break;
    	case MotionEvent.ACTION_DOWN: 
    	case MotionEvent.ACTION_POINTER_DOWN:
    		Log.d(TAG,"action down");
        break;
      case MotionEvent.ACTION_UP: 
      case MotionEvent.ACTION_POINTER_UP:
      	Log.d(TAG,"action up");
      	break;
      case MotionEvent.ACTION_CANCEL:
      	// A cancel ends every pointer at once and returns without waiting for a frame.
      	for(int c=0;c<event.getPointerCount();c++)
      	{
      		int id=event.getPointerId(c);
      		jniTouchEnd(event.getX(c),getHeight()-event.getY(c)-1.0f,(penState>0)?event.getPressure():1.0,id,event.getEventTime()/1000.0);
      		oldX[id]=-1;
      		oldY[id]=-1;
      	}
      	check();
      	requestRender();
      	return false;
      default:
      	Log.d(TAG,"unknown event "+ (event.getAction() & MotionEvent.ACTION_MASK));
    }
	    if(penState>0)
	    {
	    	// Stops parent views from taking over pen gestures, such as for scrolling.
	    	getParent().requestDisallowInterceptTouchEvent(true);
	    	if(penState==2)Log.d(TAG,"button pressed detected");
	    	jniUsingPen(event.getPressure(),penState);
	    	check();
	    }
	     if(event.getPointerCount() == 0)Log.d(TAG,"WTF its 0");
	      
	      // Index of the pointer that went down or up; for ACTION_DOWN and ACTION_UP it is 0.
	      final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	      double pressure;
	      float eventx,eventy;
	      int pointerID;
	      final double ts=event.getEventTime();
				check();
	      // For MOVE every pointer is sent; for the four down and up actions i is set to the
	      // pointer count, so the loop runs once and sends only the changed pointer.
	      for(int i=0;i<event.getPointerCount();i++)
	      {
					eventx=event.getX(i);
					eventy=event.getY(i);
					pointerID=event.getPointerId(i);
					int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
					if(eventAction==MotionEvent.ACTION_POINTER_DOWN ||eventAction==MotionEvent.ACTION_POINTER_UP)
					{
						// only the pointer that changed is reported
							eventx=event.getX(pointerIndex);
							eventy=event.getY(pointerIndex);
		     			pointerID=event.getPointerId(pointerIndex);
		     			i=event.getPointerCount();
					}
					else if(eventAction==MotionEvent.ACTION_UP || eventAction==MotionEvent.ACTION_DOWN)
					{
						// getX() and getY() read pointer index 0, the only pointer for ACTION_DOWN
						// and ACTION_UP.
						eventx=event.getX();
						eventy=event.getY();
						i=event.getPointerCount();
						pointerID=event.getPointerId(pointerIndex); 
					}
					pressure=(penState>0)?event.getPressure():1.0;
					double eventTs = event.getEventTime()/1000.0;
					// With a view height of 800, a touch at y 0 becomes 799 and at y 799 becomes
					// 0.
					eventy = getHeight() - eventy - 1.0f; // OpenGL coordinates are inverted vertically from the Android coordinates.
					switch (eventAction)
					{
						case MotionEvent.ACTION_MOVE: 
							// Exact float comparison against the stored position, which holds -1
							// for a pointer not yet seen, so its first move is always sent.
							if (oldX[pointerID] != eventx || oldY[pointerID] != eventy)
							{
								// only send move events when coordinates have changed.
				        jniTouchMoved(eventx,eventy,pressure,pointerID,eventTs);
							}
							check();
							oldX[pointerID] = eventx;
							oldY[pointerID] = eventy;
							break;
						case MotionEvent.ACTION_DOWN: 
						case MotionEvent.ACTION_POINTER_DOWN: 
							jniTouchBegin(eventx,eventy,pressure,pointerID , eventTs);
							check();
							oldX[pointerID] = eventx;
							oldY[pointerID] = eventy;
							break;
						case MotionEvent.ACTION_UP: 
						case MotionEvent.ACTION_POINTER_UP: 
							jniTouchEnd(eventx,eventy,pressure,pointerID,eventTs);
							check();
							oldX[pointerID] = -1;
							oldY[pointerID] = -1;
							break;
						default: 
							Log.d(TAG,"unknown event" + (event.getAction() & MotionEvent.ACTION_MASK));
					  	break;
					}
	      }	
			check();
   
    // The lock is taken before the render request so the signalAll at the end of onDrawFrame is
    // waited for after the request; unlockOnSignal then blocks the UI thread until that signal or
    // the 1.0 limit.
    drawWaiter.lock();
	 	requestRender();
	 	drawWaiter.unlockOnSignal(1.0);
    return true;
  }
  
  public void check()
	{
  	int r=jniCheck();
  	// Any result other than 3 throws, stopping the caller right after the native call that
  	// disturbed it.
  	if(r != 3)
  	{
  		RuntimeException e = new RuntimeException("jni imbalance " + r);
  		throw e;
  	}
	}
  
  @Override
  public void onDrawFrame(GL10 glUnused) 
  {                                                      
  	int r;
  	isRendering=true;
  	// The thread is recorded on every frame, so the check after it cannot fail here.
  	renderThread=Thread.currentThread();
  	if(!isOnRenderThread())
  	{
  		throw new RuntimeException("Calling onDrawFrame outside of render thread");
  	}
  	// renderReady latches once the native root view exists; until then queued operations are held
  	// and a new frame is requested every time.
  	if(!renderReady&&jniRootViewCreated()==1)
    {
      renderReady=true;
    }
  	check();
  	if(renderReady)renderThreadQueue.runNow();
  	check();
    if(delegate!=null)delegate.onRenderBegan(this);
    r=drawFrame();
    // Redraw if either the frame result or the native flag is 1.
    r=Math.max(r,getNeedsRedraw());
    if(r==1 ||!renderReady)
    	requestRender();
    
   	drawWaiter.signalAll();
   // At most one delegate callback is pending at a time; a frame drawn while one is pending skips
   // posting.
   if(delegateOnRender.isIdle())
   {    
   	handler.removeCallbacks(delegateOnRender);
   	delegateOnRender.setIdle(false);
   	handler.post(delegateOnRender);
   }
    isRendering=false;
  }
  
  public void initGame()
  {
  }
  
  @Override
  public void onSurfaceChanged(GL10 glUnused, int width, int height)
  {
  	clearGC();
  	GLES20.glViewport(0, 0, width, height);
    surfaceChanged=true;
	  surfaceWidth=width;
	  surfaceHeight=height;
	  Log.d(TAG,"Surface size changed "+width+"x"+height);
	  initGame();
  	clearGC();
  	// The native side is told the size only after the Java fields are updated.
  	jniOnSurfaceChanged(surfaceWidth, surfaceHeight);
  	requestRender();
  }
  
  public native void jniOnSurfaceChanged(float width, float height);
  public native void jniOnSurfaceCreated();
  public native int jniCheck();

  @Override
  public void onSurfaceCreated(GL10 glUnused, EGLConfig config) 
  {
  	surfaceCreated=true;
  	Log.d(TAG,"Surface created");
    initGame();
    jniOnSurfaceCreated();
  }
  
  public native void jniOnPause();
  public native void jniOnResume();
  
  @Override
  public void onPause()
  {
  	Log.d(TAG,"Surface pausing");
  	surfaceCreated=false;
  	surfaceChanged=false;
  	// Native pause runs before super.onPause stops the GL thread.
  	jniOnPause();
  	super.onPause();
  }
  
  public native void jniDestroyViews();
  @Override
  public void onResume()
  {
  	Log.d(TAG,"Surface resuming");
  	// super.onResume restarts the GL thread before native code is resumed.
  	super.onResume();
  	jniOnResume();
  }
  
  public void onExit() 
  {
  	Log.d(TAG,"Surface destroying");
  	jniDestroyViews();
    nativeState = 0L;
  }
  
  private void checkGlError(String op) 
  {
    int error;
    // Throws on the first error found, so the loop body runs at most once.
    while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) 
    {
        Log.e(TAG, op + ": glError " + error);
        RuntimeException e= new RuntimeException(op + ": glError " + error);
        throw e;
    }
  }
  
  public void clearGC()
  {
		System.gc();
  } 
  public int largestSide()
  {
  	// For a 1080 by 1920 surface this returns 1920.
  	return surfaceWidth>surfaceHeight?surfaceWidth:surfaceHeight;
  }
  
  Runnable clickFeedBackRunnable=null;
  public void clickFeedback()
  {
  	// The runnable is made once and reused; it is posted because playSoundEffect is a View call
  	// for the UI thread.
  	if(clickFeedBackRunnable==null)
  	{
    	clickFeedBackRunnable=new Runnable()
    	{
    		@Override
				public void run() 
    		{
          playSoundEffect(SoundEffectConstants.CLICK);
      	}
    	};
  	}
	  handler.post(clickFeedBackRunnable);
  }
  
  @Override
  public void onAccelerationChanged(float x, float y, float z)
  {
  	jniAccelChanged(x,y,z);
  }
  
  public native void jniAccelChanged(float gx,float gy,float gz);
  
  @Override
  public void onShake(float force) 
  {
  }
  
  public native void jniSetPPC(double ppc);
  public native int drawFrame();
  public native int getNeedsRedraw();

	public native void jniUsingPen(float pressure,int penState);
	public native void jniTouchMoved(float x,float y,double pressure,int pointerIndex,double ts);
	public native void jniTouchBegin(float x,float y,double pressure,int pointerIndex,double ts);
	public native void jniTouchEnd(float x,float y,double pressure,int pointerIndex,double ts);
	public native int jniRootViewCreated();
	
	/**
	 * lock() must be called at least once before await or run, because it is where cond is
	 * created; await also needs the lock held, and run wakes one waiter.
	 */
	class PauseRunnable implements Runnable
  {
		Condition cond;
		ReentrantLock lock=new ReentrantLock();
		public void lock()
		{
			lock.lock();
			if(cond==null)cond=lock.newCondition();
		}
		public void unlock()
		{
			lock.unlock();
		}
		public void await()
		{
			cond.awaitUninterruptibly();
		}
		@Override
		public void run() 
		{
			lock.lock();
	  	cond.signal();
	  	lock.unlock();
			
		}
  }

  @Override
  public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) 
  {
  	// Only these three names are handled; any other signal is ignored.
  	if(signalName.equals("onPause-pre"))
  	{
  		onPause();
  	}
  	else if(signalName.equals("onResume"))
  	{
  		onResume();
  	}
  	else
  	if(signalName.equals("onDestroy-pre"))
  	{
  		onExit();
  	}
  }
  
}
