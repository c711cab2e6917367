/*
 * Animates a ScrollZoomView from one visible content rectangle to another. zoomTo records the
 * source and target, restarts the elapsed-time timer and starts a java.util.Timer firing every 20
 * ms. Each firing posts onTick to the Handler's thread. onTick turns elapsed time into a fraction,
 * eases it, interpolates the rectangle and hands it to the view's showRect, and ticking stops once
 * the fraction reaches 1.
 */
package com.selverel.libs.helper;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;

import com.selverel.libs.widget.ScrollZoomView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollZoomAnimator
{
	static final String TAG = ScrollZoomAnimator.class.getSimpleName();
	
	Timer mTickTimer;
	Handler mTickHandler;
	long mTickPeriod;
	com.selverel.utils.Timer mMainTimer;
	long mDuration;
	Interpolate mInterpolateMode;
	
	/**
	 * Held weakly so the animator does not keep the view alive; once the view is collected, ticks
	 * do nothing.
	 */
	WeakReference<ScrollZoomView> mClientView;
	RectF mDstRect;
	RectF mSrcRect;
	RectF mTrnRect;
	
	public enum Interpolate { LINEAR, ACCELERATE, DECCELERATE }
	
	public ScrollZoomAnimator(ScrollZoomView clientView)
	{
		mTickTimer = new Timer(false);
		// Bound to the constructing thread's Looper, so onTick and the view updates run on that
		// thread, not on the timer thread.
		mTickHandler = new Handler();
		mTickPeriod = 20;
		
		mMainTimer = new com.selverel.utils.Timer();
		mDuration = -1;
		
		mInterpolateMode = Interpolate.LINEAR;
		
		mClientView = new WeakReference<ScrollZoomView>(clientView);
		mDstRect = new RectF();
		mSrcRect = new RectF();
		mTrnRect = new RectF();
	}
	
	public void 	setInterpolateMode(Interpolate mode)
	{
		mInterpolateMode = mode;
	}
	
	public void 	zoomTo(RectF dstRect, int duration)
	{
		// Starts from what the view shows now; if the view is gone this is null and the call does
		// nothing.
		RectF srcRect = getCurrentContentRect();
		zoomTo(srcRect, dstRect, duration);
	}
	
	public void 	zoomTo(RectF srcRect, RectF dstRect, int duration)
	{
		if (srcRect != null)
		{
			mDuration = duration;
			mSrcRect.set(srcRect);
			mDstRect.set(dstRect);
			mMainTimer.start();
			startTick();
		}
	}

	private ScrollZoomView 	getClient()
	{
		ScrollZoomView client = null;
		if (mClientView != null)
		{
			client = mClientView.get();
		}
		return client;
	}
	
	private void 	onTick()
	{
		ScrollZoomView client = getClient();
		if (client != null)
		{
			// For example, 250 elapsed over a duration of 1000 gives 0.25.
			double percentTransition = (double)mMainTimer.wentBy() / mDuration;
			
			if (percentTransition < 0)
			{
				mTickTimer.cancel();
			}
			else
			{
				if (percentTransition >= 1)
				{
					percentTransition = 1.0;
					// The tick that crosses the end still draws with the fraction clamped to 1, so
					// the view lands exactly on the target.
					mTickTimer.cancel();
				}
				
				updateTransitionRect(percentTransition);
				client.showRect(mTrnRect, true, 0);
			}
		}
	}
	
	private void 	startTick()
	{
		TimerTask timerTask = new TimerTask() 
		{
			@Override
			public void run() 
			{
				mTickHandler.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						onTick();
					}
				});
			}
		};
		
		// cancel any existing timers and start a brand new timer
		mTickTimer.cancel();
		// A cancelled java.util.Timer cannot schedule again, so a fresh one is built for each
		// animation.
		mTickTimer = new Timer(false);
		mTickTimer.schedule(timerTask, 0, mTickPeriod);
	}
	
	private RectF 	getCurrentContentRect()
	{
		RectF contentRect = null;
		
		ScrollZoomView client = getClient();
		if (client == null)
		{
			// nothing
		}
		else
		{
			contentRect = new RectF();
			
			contentRect.right = client.getWidth();
			contentRect.bottom = client.getHeight();
			
			Matrix mat = new Matrix();
			client.getInnerTransformMatrix(mat);
			Matrix inv = new Matrix();
			mat.invert(inv);
			
			// Mapping the view's bounds through the inverse of its inner transform gives the
			// content area currently on screen.
			inv.mapRect(contentRect);
		}
		
		return contentRect;
	}
	
	private void 	updateTransitionRect(double percentTransition)
	{
		if (percentTransition < 0.0)
		{
			percentTransition = 0.0;
		}
		if (percentTransition > 1.0)
		{
			percentTransition = 1.0;
		}

		
		double percentCurrent = percentTransition;
		// At a fraction of 0.25, LINEAR gives 0.25, ACCELERATE 0.0625 and DECCELERATE 0.5.
		switch(mInterpolateMode)
		{
		case ACCELERATE:
			percentCurrent = percentTransition * percentTransition;
			break;
		case DECCELERATE:
			percentCurrent = Math.sqrt(percentTransition);
			break;
		case LINEAR:
			percentCurrent = percentTransition;
			break;
		}

		// Each edge moves on its own; with a source left of 0, a target left of 100 and an eased
		// value of 0.25, the left edge is at 25.
		mTrnRect.left = (float) (mSrcRect.left + (mDstRect.left - mSrcRect.left) * percentCurrent);
		mTrnRect.top = (float) (mSrcRect.top + (mDstRect.top - mSrcRect.top) * percentCurrent);
		mTrnRect.right = (float) (mSrcRect.right + (mDstRect.right - mSrcRect.right) * percentCurrent);
		mTrnRect.bottom = (float) (mSrcRect.bottom + (mDstRect.bottom - mSrcRect.bottom) * percentCurrent);
	}
}
