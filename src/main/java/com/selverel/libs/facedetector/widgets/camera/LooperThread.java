package com.selverel.libs.facedetector.widgets.camera;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 *
 * A thread with a Looper for posting messages to. Requires quit() to be called before
 * killing the object or else the thread will live forever. Raises a {@link java.lang.RuntimeException}
 * if the looper thread can't be started.
 *
 */
public class LooperThread implements Executor, Closeable {
	/**
	 * Completes only after beginLooper has created the handler, so get() in start waits for it.
	 */
	private FutureTask<Boolean> mReadyTask;
	private Handler mHandler;
	private Looper mLooper;
	private Thread mThread;
	private boolean mDestroyed = false;

	/**
	 * Start the looper thread and blocks until it is set up.
	 *
	 * @return The success or failure of the startup.
	 */
	public boolean start() {
		mReadyTask = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return true;
			}
		});

		// Start the actual thread and start the looper.
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				beginLooper();
			}
		}, "LooperThread");
		mThread.start();

		// Wait for the thread to finish starting.
		boolean success = false;
		while(true) {
			try {
				// The task's callable always returns true once it runs.
				success = mReadyTask.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				continue;
			} catch (ExecutionException e) {
			}
			break;
		}

		if (!success) {
			throw new RuntimeException("Could not start looper thread");
		}

		return success;
	}

	private void beginLooper() {
		Looper.prepare();
		mLooper = Looper.myLooper();
		mHandler = new Handler(mLooper);
		// Must run after mHandler is assigned and before loop(), which blocks this thread.
		mReadyTask.run();
		Looper.loop();
	}

	/**
	 * End the looper thread
	 */
	public void quit() {
		// Repeat calls do nothing. It needs a completed start(), since mLooper is null until then.
		if (!mDestroyed) {
			mLooper.quit();
			mDestroyed = true;
		}
	}

	/**
	 *	execute work on the looper thread
	 */
	@Override
	public void execute(Runnable command) {
		// Requires start(), because mHandler is null before it.
		mHandler.post(command);
	}

	public boolean isMyThread() {
		if (mThread == null) {
			return false;
		}
		return Thread.currentThread().equals(mThread);
	}

	public void executeSync(final Runnable run) {
		// On the looper thread itself the runnable runs inline, since posting it and then waiting
		// would block that thread forever.
		if (!isMyThread()) {
			FutureTask<Void> task = new FutureTask(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					run.run();
					return null;
				}
			});

			execute(task);
			while (true) {
				try {
					task.get();
					break;
				} catch (InterruptedException e) {
					// Set interrupt status and keep trying.
					e.printStackTrace();
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					// An exception thrown by the runnable reaches the caller wrapped in a
					// RuntimeException.
					throw new RuntimeException(e);
				}
			}
		} else {
			run.run();
		}
	}

	@Override
	public void finalize() throws Throwable {
		quit();
		super.finalize();
	}

	@Override
	public void close() {
		quit();
	}
}
