/*
 * Runs a list of weighted Runnables in order, either on a background thread or on the calling
 * thread, and reports start, progress and finish to listeners on the thread of a given Looper, the
 * main looper by default. Before a run, each operation's weight is divided by the total so that
 * finished operations add up to a progress value; weights 1 and 3 give steps of 0.25 and 0.75.
 * QueueRunner drains the list, while CompletedChangedRunner and FinishedRunner move progress and
 * finish callbacks onto the looper thread through its Handler. Operations are added before a run
 * starts; adding during a run throws unless it happens while the start listeners are being called.
 */
package com.selverel.libs.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A queue of actions is performed within a background
 * thread and it has some callbacks to notify a user
 * In particular this allows to show a Progress bar
 * when performing those actions.
 * Operations added to queue can be weighted so that
 * the progress callback returns an accurate Progress
 * value.
 */
public class OperationQueue {
	
	public static interface OperationStatus {
		void onStartedRunning(OperationQueue queue);
		void onFinishedRunning(OperationQueue queue, boolean canceled);
		void onProgressChanged(OperationQueue queue, double progress);
	}
	
	static class Operation {
		public Operation(Runnable run, double weight) {
			runnable = run;
			this.weight = weight;
		}
		
		Runnable	runnable;
		double		weight;
		/**
		 * Set by calcWeights; this is the progress added when the operation completes without a
		 * cancel.
		 */
		double		normalWeight;	// weight / total weight
		/**
		 * When true, the operation still runs after a cancel, though it then adds no progress.
		 */
		boolean		mustRun = false;
		boolean		hasRun = false;
		
		public void run() {
			runnable.run();
			hasRun = true;
		}
		
		public void reset() {
			runnable = null;
			weight = 0;
			normalWeight = 0;
			mustRun = false;
			hasRun = false;
		}
		
	}
	
	LinkedList<Operation> operations = new LinkedList<Operation>();
	double totalWeight = 0;
	
	double progress = 0;
	
	/**
	 * True only while start listeners are being called, so they may add operations to a queue that
	 * already counts as running.
	 */
	boolean allowAddOverride = false; 

	// thread where these callbacks are delivered
	Thread   mainThread    = null;
	Handler     mainHandler   = null; 
	
	ArrayList<OperationStatus>  listeners             = new ArrayList<OperationQueue.OperationStatus>();
	
	QueueRunner					queueRunner				= new QueueRunner(this);
	CompletedChangedRunner		completedChangedRunner	= new CompletedChangedRunner(this);
	FinishedRunner				finishedRunner			= new FinishedRunner(this);
	
	public OperationQueue(Looper looper) {
		super();
		mainThread = looper.getThread();
		mainHandler = new Handler(looper);
	}
	
	public OperationQueue() {
		this(Looper.getMainLooper());
	}
	
    public void addStatusListener(OperationStatus status) {
    synchronized(listeners) {
        // A listener registered twice is kept once.
        if (!listeners.contains(status))
        	listeners.add(status);
	}
    }
    
    public void removeStatusListener(OperationStatus status) {
    synchronized(listeners) {
        listeners.remove(status);
	}	
    }
	
	public void addOperation(Runnable run, double weight) {
		addOperation(run, weight, false);
	}
	
	synchronized boolean getAllowAddOverride() {
		return allowAddOverride;
	}
	synchronized void setAllowAddOverride(boolean yes) {
		allowAddOverride = yes;
	}
	/**
	 * Throws unless the queue is idle or its start listeners are being called; a weight of zero is
	 * accepted, a negative one is not.
	 */
	public void addOperation(Runnable run, double weight, boolean mustRun) {
		if (isRunning() && !getAllowAddOverride())
			throw new RuntimeException ("Cannot add operation while queue is running");
		
		if (weight < 0)
			throw new IllegalArgumentException("weight must be >= 0 but given " + weight);
		
		Operation op = new Operation(run, weight);
		op.mustRun = mustRun;
		synchronized(operations) {
			operations.add(op);
		}
	}
	
	public boolean isRunning() {
		// Checks the runner's thread state and also the flag doInThread sets, so a run started
		// with runNow on the current thread counts as well.
		return queueRunner.isRunning() || queueRunner.isRunning;
	}
	
	public int size() {
	synchronized (operations) {
		return operations.size();
	}
	}
	
	/**
	 * Sums all weights, then stores each operation's share of that sum, so with a positive sum the
	 * shares add to 1 and progress reaches 1 once every operation has run.
	 */
	void calcWeights() {
		double weight = 0;
	synchronized(operations) {
		for (Operation op : operations) {
			weight += op.weight;
		}
		totalWeight = weight;

		for (Operation op : operations) {
			op.normalWeight = op.weight / totalWeight;
		}
	}
	}
	
	public boolean isMainThread() {
		return mainThread.equals(Thread.currentThread());
	}
	
	/**
	 * runs current queue in another thread
	 */
	public void runInBackground() {
		if (isRunning()) {
			throw new RuntimeException("OperationQueue already running");
		}
		queueRunner.start();
	}
	
	/**
	 * Run queue in current thread
	 */
	public void runNow() {
		if (isRunning()) {
			throw new RuntimeException("OperationQueue already running");
		}
		// Clears any earlier cancel before doInThread is called directly on the caller's thread.
		queueRunner.mCanceled = false;
		queueRunner.doInThread();
	}
	
	public void cancel() {
		queueRunner.cancel();
	}
	
	public void clear() {
	synchronized(operations) {
		// The check sits inside the operations lock, so no poll by the runner can interleave with
		// the clear.
		if (isRunning())
			throw new RuntimeException("Cannot clear queue while running");
		
		operations.clear();
	}
	}
	
	void completedChanged() {
		completedChangedRunner.fire();
	}
	
	/**
	 * Called on background thread to set progress
	 */
	void setProgress(double newProgress) {
	synchronized(completedChangedRunner) {
		progress = newProgress;
	}
	}

	/**
	 * Called on background thread to increment progress
	 */
	void incProgress(double amount) {
	synchronized(completedChangedRunner) {
		progress += amount;
	}
	}
	
	/**
	 * This method is accessible from any thread
	 * returns current progress value from 0 to 1
	 */
	public double getProgress() {
	synchronized(completedChangedRunner) {
		return progress;
	}
	}
	
	/**
	 * Does nothing when no listener is registered. Off the looper thread, the call goes to
	 * FinishedRunner, which re-enters this method on the looper thread and blocks the worker until
	 * listeners are told; on the looper thread, each listener is notified directly.
	 */
	void finishedRunning(boolean canceled) {
	synchronized(listeners) {
		if (listeners.isEmpty())
			return;
	}

	if (!mainThread.equals(Thread.currentThread())) {	
		finishedRunner.canceled = canceled;
		finishedRunner.start();
	}
	else {
	synchronized (listeners) {
		for (OperationStatus status : listeners) {
			status.onFinishedRunning(this, canceled);
		}
	}
	}
	}
	
	///////////////////////////////////////////////////////////////
	// inner classes
	///////////////////////////////////////////////////////////////

	static class FinishedRunner implements Runnable {
		boolean 			canceled = false;
		ReentrantLock		finishedLock = new ReentrantLock();
		Condition			finishedCond = null;
		OperationQueue		queue;

		FinishedRunner(OperationQueue queue) {
			this.queue   = queue;
			finishedCond = finishedLock.newCondition();
		}
		
		public void start() {
			// The lock is taken before posting, so run cannot signal until awaitUninterruptibly
			// has released it, and the wake-up is not lost.
			finishedLock.lock();
			queue.mainHandler.post(this);
			finishedCond.awaitUninterruptibly();
			finishedLock.unlock();
		}
		
		@Override
		public void run() {
			finishedLock.lock();
			queue.finishedRunning(canceled);
			finishedCond.signal();
			finishedLock.unlock();
		}
	}
	
	static class CompletedChangedRunner implements Runnable {
		/**
		 * Coalesces notifications: while a post is pending, later fire calls do nothing, so three
		 * progress steps before the looper runs yield one onProgressChanged carrying the latest
		 * value.
		 */
		boolean 		willRun = false;
		OperationQueue  queue;
		
		CompletedChangedRunner(OperationQueue queue) {
			this.queue = queue;
		}
		
		public void fire() {
		synchronized(this) {
			if (!willRun) {
				if (!queue.isMainThread()) {
					willRun = true;				
					queue.mainHandler.post(this);
				}
				else {
					willRun = true;
					// On the looper thread the listeners are called at once; the nested lock on
					// this is reentrant.
					run();
				}
			}
		}
		}
		
		@Override
		public void run() {
		synchronized (this) {
			if (willRun) {
			synchronized(queue.listeners) {
				for (OperationStatus status : queue.listeners) {
					status.onProgressChanged(queue, queue.getProgress());
				}
			}
			willRun=false;
			}
		}
		}
	}
	
	static class QueueRunner extends RestartableThread {		
		OperationQueue						queue;
		ReentrantLock						startLock = new ReentrantLock();
		Condition							startCond = null;
		boolean								isRunning = false;
		
		Runnable callStarted = new Runnable() {
			@Override
			public void run() {
				startLock.lock();
				synchronized(queue.listeners) {
					for (OperationStatus status : queue.listeners) {
						status.onStartedRunning(queue);
					}
				}
				startCond.signal();
				startLock.unlock();
			}
		};
		
		QueueRunner(OperationQueue queue) {
			this.queue = queue;	
			startCond  = startLock.newCondition();
		}
		
		public void runStartListeners() { 
			// Lets start listeners add operations even though the runner already reports running.
			queue.setAllowAddOverride(true);
			if (queue.isMainThread())
				callStarted.run();
			else { // wait till on main thread
				boolean hasSome = false;
				synchronized(queue.listeners) {
					if (!queue.listeners.isEmpty())
						hasSome = true;
				}
				if (hasSome) {
					startLock.lock();
					queue.mainHandler.post(callStarted);
					// Blocks the worker until callStarted has notified every listener on the
					// looper thread.
					startCond.awaitUninterruptibly();
					startLock.unlock();
				}
			}
			queue.setAllowAddOverride(false);
		}
		
		@Override
		public void doInThread() {
			isRunning = true;
			queue.calcWeights();
			runStartListeners();
			// Recomputed because start listeners may have added operations after the first pass.
			queue.calcWeights();
			
			queue.setProgress(0);
			queue.completedChanged();
			Operation op = null;
			while (true) {
				synchronized(queue.operations) {
					// Polling removes each operation, so the list is empty after a run, including
					// operations skipped by a cancel.
					op = queue.operations.poll();
				}
				if (op == null) {
					break;
				}
				// After a cancel only mustRun operations execute, and none of them add progress.
				if (!isCanceled() || op.mustRun) {
					op.run();
					if (!isCanceled()) {
						queue.incProgress(op.normalWeight);
						queue.completedChanged();
					}
				}
			}
			
			queue.finishedRunning(isCanceled());
			quit();
			// Cleared only after finish listeners have returned, so the queue counts as running
			// until then.
			isRunning = false; 
		}
	}
	
	
}
