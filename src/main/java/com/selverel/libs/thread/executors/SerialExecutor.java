package com.selverel.libs.thread.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Executors that run their tasks one after another on one thread. */
public class SerialExecutor {
	static Executor mainThread;

	/** runs each task, in order, on the main looper */
	public static synchronized Executor mainThread() {
		if (mainThread == null) {
			final Handler handler = new Handler(Looper.getMainLooper());
			mainThread = new Executor() {
				@Override
				public void execute(Runnable command) {
					handler.post(command);
				}
			};
		}
		return mainThread;
	}
}
