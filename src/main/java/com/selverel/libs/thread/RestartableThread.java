/*
 * Keeps one worker thread that runs doInThread, then parks until start asks for another pass or
 * quit ends it. All state is guarded by mLock. The Conditions are created on the first start and
 * let other threads wait for the worker to begin, to go idle and to finish. Cancel sets a flag
 * that is checked before each pass and interrupts the thread, and a restart clears that flag.
 */
package com.selverel.libs.thread;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class RestartableThread implements Runnable {
	/**
	 * Lets checkCurrentThread detect calls made from the worker itself, where waiting for idle or
	 * finish would never return.
	 */
	static ThreadLocal<RestartableThread> curThread = new ThreadLocal<RestartableThread>();
	
	Thread              thread       = null;
	ReentrantLock		mLock        = new ReentrantLock();
	boolean             isRunning    = false; 
	boolean 			isIdle       = true;
	Condition	    	waiting      = null;
	Condition			finished	 = null;
	Condition			idleCondition = null;
	Condition			restartCondition		   = null;
	boolean             restart      = false;
    boolean	            mCanceled    = false;
	boolean             quitThread   = false;
	
	public void lock() {
		mLock.lock();
	}
	public void unlock() {
		mLock.unlock();
	}
	
	public static RestartableThread getCurrent() {
		return curThread.get();
	}
	
	@Override
	public void run() {
		lock();
		isRunning = true;
		curThread.set(this);
		// Wakes start, which waits on this condition after creating the thread.
		waiting.signal();
		
		while (true) {
			restart = false;
			if (isIdle) {
				isIdle = false;
				idleCondition.signalAll();
			}
			waiting.signal();
			// Clears any interrupt left by cancel so that it does not carry into the next pass.
			Thread.interrupted();
			unlock();
			
			if (!isCanceled()) {
				doInThread();
			}
			onComplete();
			
			lock();
			Thread.interrupted();
			// Parks with the thread marked idle until start sets restart or quit sets quitThread.
			while (!restart && !quitThread) {
				if (!isIdle) {
					isIdle = true;
					idleCondition.signalAll();
				}
				restartCondition.awaitUninterruptibly();
			}
			
			if (quitThread) {
				if (!isIdle) {
					isIdle = true;
					idleCondition.signalAll();
				}
				
				isRunning = false;
				curThread.set(null);
				finished.signalAll();
				unlock();
				break;
			}
			
			mCanceled = false;			
		}
	}
	
	public boolean isCanceled() {
		lock(); 
		boolean canceled = mCanceled;
		unlock();
		return canceled;
	}
	
	public void onCanceled() {
		
	}
	
	// OVERRIDE: this function runs in the thread. 
	// Must be careful about locks to not deadlock
	public void doInThread() {
		
	}
	
	public void onComplete() {
		
	}
	
	public void cancel() {		
		lock();
		restart = false;
		mCanceled = true;
		if (thread != null) {
			thread.interrupt();
		}
		
		onCanceled();
		unlock();
	}
	
	public void checkCurrentThread() {
		RestartableThread thread = getCurrent();
		if (thread != null && thread.equals(this))
			throw new RuntimeException("should not happen on same thread");
	}
	
	public void waitTillFinished() {
		lock();
		checkCurrentThread();
		while (isRunning) {
            // Waiting is allowed only after quit; otherwise the thread would park forever and this
            // call would never return.
            if (!quitThread)
                throw new RuntimeException("thread is not quiting");
			else
				finished.awaitUninterruptibly();
		}
		unlock();
	}
	
	public boolean isRunning() {
		lock();
		boolean ret = isRunning;
		unlock();
		return ret;		
	}
	
	public boolean isIdle() {
		lock();
		boolean ret = isIdle;
		unlock();
		return ret;				
	}
	
	public boolean willRestart() {
		lock();
		boolean ret = restart;
		unlock();
		return ret;				
	}
	
	public void start() {
		lock();
		
		if (waiting == null) {
			waiting	     = mLock.newCondition();
			idleCondition = mLock.newCondition();
			restartCondition      = mLock.newCondition();
			finished      = mLock.newCondition();
		}
		
		quitThread = false;
		if (isRunning) {
			// A running thread is canceled and woken for a new pass; restart is set after cancel
			// because cancel clears it.
			cancel();
			restart = true;
			restartCondition.signalAll();
		}
		else {
			mCanceled = false;
			thread = new Thread(this);
			thread.start();
			waiting.awaitUninterruptibly();
		}
		unlock();
	}
	
	public void waitForIdle() {
		checkCurrentThread();
		lock();
		while (!isIdle) {
			idleCondition.awaitUninterruptibly();
		}
		unlock();
	}
	
	public void quit() {
		lock();
		quitThread = true;
		restart = false;
		if (restartCondition != null)
			restartCondition.signal();
		unlock();
	}
	
}
