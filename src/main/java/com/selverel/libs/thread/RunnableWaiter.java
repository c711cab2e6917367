package com.selverel.libs.thread;

/**
 * Runnable that also contains a ThreadWaiter.
 * This allows waiting for a runnable completion on another thread
 */
public class RunnableWaiter implements Runnable {
	ThreadWaiter waiter = new ThreadWaiter();
	Runnable	 runner = null;
	
	public RunnableWaiter() {
		
	}
	
	public RunnableWaiter(Runnable run) {
		this.runner = run;
	}
	
	@Override
	public void run() {
		if (runner != null)
			runner.run();
		waiter.signalAll();
	}
	
	public void lock() {
		waiter.lock();
	}
	
	/**
	 * Call lock before posting this runnable, then this, so the signal in run cannot come before
	 * the wait.
	 */
	public void unlockOnSignal() {
		waiter.unlockOnSignal();
	}

}
