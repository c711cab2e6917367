/*
 * Runs a Runnable repeatedly, every mDt seconds, while polling is on. begin, or an Observable
 * notification through update, turns polling on and posts an immediate poll if none is pending.
 * Each poll clears the pending flag, runs the task and posts the next one. stop only clears the
 * polling flag, so the poll already posted ends the chain.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.os.Handler;

import java.util.Observable;
import java.util.Observer;

public class Poller implements Observer {
	Runnable mRunnable;
	double mDt;
	Scheduler mScheduler;

	public Poller(Runnable run) {
		mRunnable = run;
		// Default interval of one second; schedule converts seconds to milliseconds.
		mDt = 1;
		mScheduler = new AndroidHandlerScheduler();
	}

	public Poller(Runnable run, double dt) {
		mRunnable = run;
		mDt = dt;
		mScheduler = new AndroidHandlerScheduler();
	}
	
	boolean mIsPolling = false;
	/**
	 * True while a poll is posted but has not run yet; begin and scheduleNext check it so only one
	 * poll is queued.
	 */
	boolean mIsScheduled = false;
	@Override
	public void update(Observable observable, Object data) {
		begin();
	}

	public synchronized void begin() {
		mIsPolling = true;
		if (!mIsScheduled) {
			mIsScheduled = true;
			mScheduler.schedule(new Runnable() {

				@Override
				public void run() {
					poll();
				}
			}, 0);
		}
		// Does nothing right after begin posted a poll, because mIsScheduled is already true.
		scheduleNext();
	}

	/**
	 * to be called after every poll
	 */
	public synchronized void scheduleNext() {
		if(!mIsScheduled){
			mIsScheduled = true;
			mScheduler.schedule(new Runnable() {
				@Override
				public void run() {
					poll();
				}
			}, mDt);
		}
	}

	private synchronized void poll() {
		mIsScheduled = false;
		if (mIsPolling) {
			mRunnable.run();
			scheduleNext();
		}
		
	}

	public synchronized void stop() {
		mIsPolling = false;
	}
	
	@Override
	public void finalize() throws Throwable{
		stop();
		super.finalize();
	}
	
	public interface Scheduler{
		public void schedule(Runnable run, double in);
	}
	
	static class AndroidHandlerScheduler implements Scheduler{
		/**
		 * Built on the thread that constructs the Poller, so that thread needs a Looper and polls
		 * run on it.
		 */
		Handler mHandler = new Handler();

		@Override
		public void schedule(Runnable run, double in) {
			// Seconds to milliseconds, e.g. 0.25 becomes 250; negatives clamp to 0 and more than
			// 86,400,000 ms throws.
			long millis = Math.round(in*1000);
			if(millis < 0){
				millis = 0;
			}
			long day = 1000*60*60*24;
			if(millis > day){
				throw new RuntimeException("you are delaying more than a day");
			}
			mHandler.postDelayed(run, millis);
		}
		
	}
	
}
