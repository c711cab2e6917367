/*
 * Lets a thread take the lock, hand work to another thread and then block until that thread
 * signals; waiting releases the lock, so the signal cannot arrive before the wait begins.
 */
package com.selverel.libs.thread;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadWaiter {
	ReentrantLock lock = new ReentrantLock();
	Condition cond = lock.newCondition();
	
	public void lock() {
		lock.lock();
	}
	
	public void signal() {
		lock.lock();
		cond.signal();
		lock.unlock();
	}

	public void signalAll() {
		lock.lock();
		cond.signalAll();
		lock.unlock();
	}
	
	public void unlockOnSignal() {
		cond.awaitUninterruptibly();
		lock.unlock();
	}
	
	public boolean unlockOnSignal(double waitSeconds) {
		// For example, 1.5 seconds gives 1,500,000,000 ns; the result is true only if the signal
		// comes with time left, and false on timeout or interrupt.
		long nanos = Math.round(waitSeconds * 1000 * 1000 * 1000);
		boolean ret = false;
		try {
		if (cond.awaitNanos(nanos) > 0)
			ret = true;
		}
		catch(InterruptedException e) {
			
		}
		lock.unlock();
		return ret;
	}
}
