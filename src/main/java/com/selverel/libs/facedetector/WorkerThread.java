package com.selverel.libs.facedetector;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selverel.libs.signal.SignalManager;

import java.util.LinkedList;

/**
 * Runs queued Runnables one at a time on its own Looper thread. post adds a task to mRunnables and
 * posts a handler message, and each message polls and runs one task in FIFO order. mStatusLock
 * guards mIsRunning and mQueueLock guards the queue. post dereferences mHandler, so it needs the
 * thread started and isHandlerReady true first. A task that is already running finishes even after
 * clear or quit.
 */
public class WorkerThread extends Thread implements SignalManager.SignalListener {
    static final String TAG = WorkerThread.class.getSimpleName();
    LinkedList<Runnable> mRunnables = new LinkedList<Runnable>();
    final Object mQueueLock = new Object();
    final Object mStatusLock = new Object();
    boolean mIsRunning = false;
    private Handler mHandler;
    private Looper mLooper;
    
    public void run() {
    	try {
    		Looper.prepare();
    		mLooper = Looper.myLooper();
            mHandler = new Handler();
            Looper.loop();
    	}
    	catch (Throwable t) {
    		Log.e(TAG, "Thread halted due to an error", t);
    	}
    }
    public void post(Runnable task) {
    	synchronized (mQueueLock) {
        	mRunnables.add(task);
    	}
        mHandler.post(new Runnable() {
        	@Override
        	public void run() {
        		runTask();
        	}
        });
    }
    public void runTask() {
    	synchronized (mStatusLock) {
	    	mIsRunning = true;
    	}
    	Runnable r = null;
        synchronized (mQueueLock) {
        	r = mRunnables.poll();
        }
    	if (r != null) {
    		r.run();
    	}

    	synchronized (mStatusLock) {
    		mIsRunning = false;
    	}
    }
    public void clear() {
    	if (mHandler != null) {
    		// Drops pending handler messages as well as queued tasks, so no stale message can poll
    		// a later task.
    		mHandler.removeCallbacksAndMessages(null);
    	}
    	synchronized (mQueueLock) {
        	mRunnables.clear();
        }
    }
    public void quit() {
    	clear();
        if (mLooper != null) {
        	mLooper.quit();
        }
    }
    public int getNumberOfTasks() {
    	synchronized (mQueueLock) {
    		int num = mRunnables.size();
    		return num;
    	}
    }
    public boolean isRunning() {
    	synchronized (mStatusLock) {
    		return mIsRunning;
    	}
    }
    
    public boolean isIdle() {
    	synchronized (mStatusLock) {
	    	// Takes both locks in this fixed order to read a consistent state. runTask never holds
	    	// both locks at once.
	    	synchronized (mQueueLock) {
	    		return (mRunnables.size() == 0) && !mIsRunning;
	    	}
    	}
    }
    public boolean isHandlerReady() {
    	// handler is created once the thread has started its looper
    	return mHandler != null;
    }
	@Override
	public void onSignal(Object signaler, Comparable<?> name, Object[] contexts) {
		// Stops the looper when the "onDestroy-pre" signal arrives. Other signal names are
		// ignored.
		if (name.equals("onDestroy-pre")) {
			quit();
		}
	}
}
