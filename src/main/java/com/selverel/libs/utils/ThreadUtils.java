/*
 * Checks the current thread and moves work onto the main (UI) thread or a background thread.
 * Delayed posts go through one lazily created Handler on the main looper, asyncMain hands work to
 * SerialExecutor.mainThread(), and syncMain blocks the caller until that work completes. Two
 * static flags track whether a no-op AsyncTask has been started from, and has completed on, the UI
 * thread.
 */
package com.selverel.libs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import android.os.AsyncTask;

public class ThreadUtils {
	static boolean asyncFixed;
	static boolean asyncTaskFixing;
	
	public static boolean isUIThread() {
		// Compares the current thread with the main looper's thread, so the result is true only on
		// the UI thread.
		boolean yes = Looper.getMainLooper().getThread().equals(Thread.currentThread());
		return yes;
	}
	
	public static void assertOnUIThread() {
		if ( isUIThread() == false ) 
			throw new RuntimeException("not on ui thread");
	}
	
	static Handler uiHandler = null;
	
	static void init() {
	}
	
	/**
	 * Created on first use and reused for every delayed post in this class.
	 */
	public static Handler getMainHandler() {
		if ( uiHandler == null ) {
			uiHandler = new Handler(Looper.getMainLooper());	
		}
		return uiHandler;
	}
	
	/**
	 * The method is looked up by name only when the post runs, and FunctionRunner silently ignores
	 * any failure.
	 */
	public static void callOnMain(Object obj, String method, int delayMillis) {
		getMainHandler().postDelayed(new FunctionRunner(obj,method), delayMillis );
	}
	public static void callOnMain(Runnable run, int delayMillis, boolean removeCallbacks) {
		// removeCallbacks drops pending posts of this same Runnable instance, so repeated calls
		// reschedule it instead of stacking copies.
		if ( removeCallbacks )
			getMainHandler().removeCallbacks(run);
		getMainHandler().postDelayed(run,delayMillis);
	}
	
	public static Thread beginThread(Object obj, String method) {
		Runnable run = new FunctionRunner(obj, method);
		Thread t = new Thread(run);
		t.start();
		return t;
	}
	
	/**
	 * Throws unless called on the UI thread, then calls asyncTaskFix.
	 */
	public static void throwNotUIThread() {
		if ( isUIThread() == false )
			throw new RuntimeException("not UI thread" );
		asyncTaskFix();
	}
	
	/**
	 * On the UI thread it runs r inline, since waiting on its own thread would never finish.
	 * Elsewhere it wraps r in a FutureTask, queues it and blocks on get(), so an exception thrown
	 * by r reaches the caller wrapped in ExecutionException.
	 */
	public static void syncMain(Runnable r) throws InterruptedException, ExecutionException {
			if ( ThreadUtils.isUIThread() ) {
				r.run();
			} else {
				FutureTask<Boolean> task = new FutureTask<Boolean>(r, null);
				ThreadUtils.asyncMain(task);
				task.get();
			}
	}
	
	public static void asyncMain(Runnable r) {
		com.selverel.libs.thread.executors.SerialExecutor.mainThread().execute(r);
	}
	
	public static void asyncMain(Runnable r, double after_seconds) {
		// For example, 1.5 seconds becomes 1500 ms, and anything under 0.0005 seconds rounds to no
		// delay.
		final long delay = Math.round(1000.0 * after_seconds );
		getMainHandler().postDelayed(r, delay);
	}
	
	public static void syncMainNoExcept(Runnable r) {
		try {
			syncMain(r);
		}
		catch( InterruptedException e ) {
			throw new RuntimeException(e);
		}
		catch( ExecutionException e ) {
			throw new RuntimeException(e);
		}
	}
	
	public static void async(Runnable func) {
		 AsyncTask.execute(func);
	}
	
	public static void sleep(long msecs) {
		try {
			Thread.sleep(msecs);
		}
		catch( InterruptedException e ) {
			// Restores the interrupt flag so callers can still see the interruption; the sleep may
			// end early.
			Thread.currentThread().interrupt();
		}
	}
	
	
	// Runs one AsyncTask started from the UI thread; its post step must run on the UI thread.
	private static class TaskFix extends android.os.AsyncTask<Integer,Integer,Integer> {
		@Override
		protected Integer doInBackground(Integer... arg0) {
			return null;
		}
		@Override
		public void onPostExecute(Integer l) {
			if ( isUIThread() == false )
				throw new RuntimeException("You have bad bug, call asyncTaskFix in the very begining to fix" );
			// asyncTaskFixing is cleared only here, so no second task starts while one is pending.
			asyncFixed = true;
			asyncTaskFixing = false;
		}
	}

	
	public static void asyncTaskFix() {
		if( !asyncFixed && !asyncTaskFixing ) {
			// The flag must be set before throwNotUIThread, because that method calls back into
			// asyncTaskFix and the set flag makes the nested call return at once instead of
			// recursing.
			asyncTaskFixing = true;
			ThreadUtils.throwNotUIThread();
			new TaskFix().execute(1);
		}
	}
	
	
	static {
		asyncFixed = false;
		asyncTaskFixing = false;

		init();
	}
}
