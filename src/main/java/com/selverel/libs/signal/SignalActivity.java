/*
 * Rebroadcasts each activity lifecycle callback as a named signal through its own SignalManager,
 * so listeners can react without subclassing. Signal names are registered in the constructor, so
 * registering and signaling work from then on. The "-pre" signals fire before the superclass call
 * and the plain ones after it. Resumed and window-focus flags are tracked together, and
 * onResumeFully is emitted when both become true. Back presses let listeners claim the event, and
 * input dispatch is dropped once the activity is finishing.
 */
package com.selverel.libs.signal;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.selverel.utils.DeviceInfo;

public class SignalActivity extends FragmentActivity
{
	/**
	 * Created with this activity as signaler, so every listener receives the activity as the first
	 * onSignal argument.
	 */
	private SignalManager signals = new SignalManager(this);
	private boolean mResumed = false;
	private boolean mWindowFocused = false;
	private boolean mResumeFully = false;

	
	Integer[] backHandled = new Integer[1];

	
	/**
	 * init signal names
	 */
	public SignalActivity()
	{
		// Must run before any register or signal call, because SignalManager throws for names it
		// does not know.
		ActivitySignals.registerNames(signals);
	}

	public SignalManager getSignals()
	{
		return signals;
	}
	
	/**
	 * Sends the back signal with a one-element array initialised to 0.
	 * A listener that handles the event sets it to a non-zero value;
	 * the default back handling only runs if it is still 0.
	 */
	@Override
	public void onBackPressed()
	{
		backHandled[0] = 0;
		signals.signal(ActivitySignals.onBackPressed, backHandled);
		if(backHandled[0]==0)
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		signals.signal(ActivitySignals.onCreate, null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		signals.signal(ActivitySignals.onResume, null);
		mResumed = true;
		updateResumeFully();
		
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mWindowFocused = hasFocus;
    	Boolean[] params = { hasFocus };
    	signals.signal(ActivitySignals.onWindowFocusChanged, params);
        updateResumeFully();
    }
    
    private void updateResumeFully(){
        // Fires only on the transition into both resumed and focused; for example, a resume while
        // unfocused stays quiet until focus arrives, and then the focus change sends
        // onResumeFully.
        boolean newResumeFully = mWindowFocused&&mResumed;
        if(newResumeFully != mResumeFully){
        	mResumeFully = newResumeFully;
        	// Losing either flag only resets the state; no signal is sent on leaving it.
        	if(mResumeFully){
        		signals.signal(ActivitySignals.onResumeFully, null);
        	}
        }
    }

	@Override
	protected void onPause()
	{
		// Cleared first so the later updateResumeFully resets mResumeFully, letting the next
		// resume fire onResumeFully again.
		mResumed = false;
		signals.signal(ActivitySignals.onPausePre, null);
		super.onPause();
		signals.signal(ActivitySignals.onPause, null);
        updateResumeFully();
	}

	@Override
	protected void onDestroy()
	{
		signals.signal(ActivitySignals.onDestroyPre, null);
		super.onDestroy();
		signals.signal(ActivitySignals.onDestroy, null);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		signals.signal(ActivitySignals.onStop, null);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		signals.signal(ActivitySignals.onStart, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Object[] params = { requestCode, resultCode, data };
		signals.signal(ActivitySignals.onActivityResult, params);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Object[] params = { outState };
		signals.signal(ActivitySignals.onSaveInstanceState, params);
	}
	
	/**
	 * Forces the activity into portrait mode, using the most flexible portrait mode the API level supports.
	 */
	public void forcePortrait()
	{
		if(DeviceInfo.getAPILevel()>=18)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}
		else if (DeviceInfo.getAPILevel()>=9)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent)
	{
		// Returning false while finishing discards the event instead of delivering it to views.
		return isFinishing() ? false : super.dispatchTouchEvent(pEvent);
	}
	
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
		return isFinishing() ? false : super.dispatchTrackballEvent(ev);
    }
    
	@TargetApi(12)
    @Override
    public  boolean dispatchGenericMotionEvent(MotionEvent ev) {
    	return isFinishing() ? false : super.dispatchGenericMotionEvent(ev);
    }
}
