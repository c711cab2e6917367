package com.selverel.libs.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selverel.libs.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import android.os.AsyncTask;

/**
 * A base class similar to AsyncTask: doInBackground runs inside mFuture on an executor or the
 * calling thread. Results and progress reach the UI thread through sHandler, and sub tasks share
 * cancellation with their parent.
 */
public abstract class BasicTask<Progress,Result>
{
	static final String LOG_TAG = "BasicTask";

	private static final int MESSAGE_POST_RESULT = 1;
	private static final int MESSAGE_POST_PROGRESS = 2;

	private static final InternalHandler sHandler = new InternalHandler();

	private static final String TAG = "BasicTask";

	private volatile Status mStatus = Status.PENDING;
	
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	private final AtomicBoolean mTaskInvoked = new AtomicBoolean();
	
	private BasicTask<?,?> mParent = null;
	private List<BasicTask<?,?>> mSubTasks = new ArrayList<BasicTask<?,?>>();
	
	private boolean mOwnsThread = true;
	private int mThreadPriority = 10;
	
	boolean mWillPreExecute = true;
	boolean mWillPostExecute = true;
	
	/**
	 * Calling this initializes the class and creates sHandler up front. The handler is bound to
	 * the main looper whichever thread calls.
	 */
	public static void init()
    {
        sHandler.getLooper();
    }
	
	public enum Status
	{
		PENDING, RUNNING, FINISHED,
	}
	
	public void setThreadPriority(int priority)
	{
		mThreadPriority = priority;
	}
	
	public int getThreadPriority()
	{
		return mThreadPriority;
	}
	
	protected void setWillPreExecute(boolean yes)
	{
		mWillPreExecute = yes;
	}
	
	protected void setWillPostExecute(boolean yes)
	{
		mWillPostExecute = yes;
	}
	
	/**
	 * The worker posts its own result, so this posts only when the worker never ran because the
	 * future was cancelled first.
	 */
	private void postResultIfNotInvoked(Result result)
	{
		final boolean wasTaskInvoked = mTaskInvoked.get();
		if (!wasTaskInvoked) {
			postResult(result);
		}
	}

	private Result postResult(Result result)
	{
		// Without post execute, finish runs here on the worker thread and only marks the task
		// FINISHED.
		if(!mWillPostExecute)
		{
			finish(result);
		}
		else
		{
			Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT,
					new AsyncTaskResult<Result>(this, result));
			message.sendToTarget();
		}
		return result;
	}
	/**
	 * Returns the current status of this basicTask.
	 * 
	 * @return The current status.
	 */
	public final Status getStatus()
	{
		return mStatus;
	}
	
	/**
	 * <p>Runs on the UI thread before {@link #doInBackground}.</p>
	 * 
	 * @see #onPostExecute
	 * @see #doInBackground
	 */
	protected void onPreExecute() 
	{
	}
	
	/**
	 * Override this method to perform a computation on a background thread.
	 * 
	 * This will normally run on a background thread. But to better
	 * support testing frameworks, it is recommended that this also tolerates
	 * direct execution on the foreground thread, as part of the {@link #execute} call.
	 *
	 * This method can call {@link #publishProgress} to publish updates
	 * on the UI thread.
	 * 
	 * @return A result, defined by the subclass of this task.
	 * 
	 * @see #onPreExecute()
	 * @see #onPostExecute
	 * @see #publishProgress
	 */
	protected abstract Result doInBackground();

	/**
	 * <p>Runs on the UI thread after {@link #doInBackground}. The
	 * specified result is the value returned by {@link #doInBackground}.</p>
	 * 
	 */
	protected void onPostExecute(Result result)
	{
		//do nothing here, the user will usually subclass this and do something here
	}
	
	/**
	 * Override this method to receive the progress updates published
	 * by the task, delivered on the UI thread
	 * 
	 * @param values
	 */
	protected void onProgressUpdate(Progress... values) 
	{
		
	}
	
	protected void onCancelled() 
	{
		
	}
	
	/**
	 * Returns true once this task has been cancelled.
	 */
	public final boolean isCancelled() 
	{
		return mCancelled.get();
	}

	protected void setCanceledFlag()
	{
		mCancelled.set(true);
		synchronized (mSubTasks)
		{
			for ( BasicTask<?, ?> subTask : mSubTasks )
			{
				subTask.setCanceledFlag();
			}
		}
	}

	protected boolean applyCancel(boolean mayInterruptIfRunning)
	{
		boolean r = mFuture.cancel(mayInterruptIfRunning);
		// Runs on the cancelling thread, and only when this call actually cancelled the future.
		if( r ) onCancelled();
		return r;
	}
	
	/**
	 * Attempts to stop this task and all of its sub tasks.
	 * 
	 * Sets the cancelled flag on this task and its sub tasks, then
	 * cancels their futures. onCancelled is called on each task whose
	 * future was actually cancelled; this has no effect if the task
	 * had already finished.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) 
	{
		synchronized( mSubTasks )
		{
			setCanceledFlag();
			// Flags are set on the whole tree before any future is cancelled, but only direct
			// children get applyCancel. The list is copied because cancelling a child runs its
			// done(), which removes it from mSubTasks on this thread.
			for ( BasicTask<?, ?> subTask : new ArrayList<BasicTask<?,?>>(mSubTasks) )
			{
				subTask.applyCancel(mayInterruptIfRunning);
			}
		}
		
		boolean r = applyCancel(mayInterruptIfRunning);
		
		return r;
	}

	public final Result get() throws InterruptedException, ExecutionException
	{
		return mFuture.get();
	}
	
	public Result getSubed()
	{
		// Since the future is done, get does not block. A cancelled task gives null, and a
		// doInBackground failure becomes a RuntimeException.
		if(!mFuture.isDone())
		{
			throw new RuntimeException("tasks future must be finished before doing getSubed");
		}
		
		while(true)
		{
			try 
			{
				return mFuture.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
				if(mFuture.isCancelled())
				{
					return null;
				}
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw new RuntimeException("should not happen", e);
			} catch (CancellationException e) {
				return null;
			}
		}
	}

	public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException
	{
		return mFuture.get(timeout, unit);
	}

	public final BasicTask<Progress,Result> execute()
	{
		return executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	/**
	 * Runs the task on the given executor, or directly on the calling
	 * thread if exec is null. A task can be executed only once.
	 */
	public final BasicTask<Progress,Result> executeOnExecutor(Executor exec)
	{
		if (mStatus != Status.PENDING) 
		{
			switch (mStatus) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task is already running.");
				case FINISHED:
					throw new IllegalStateException("Cannot execute task:"
							+ " the task has already been executed "
							+ "(a task can be executed only once)");
				default:
					break;
			}
		}

		mStatus = Status.RUNNING;
		// Off the UI thread, onPreExecute is posted to the main thread and this thread blocks
		// until it has run, retrying on interrupts unless cancelled. This thread must not be one
		// the main thread waits on. An onPreExecute failure is rethrown unless the task was
		// cancelled meanwhile.
		if(!ThreadUtils.isUIThread() && mWillPreExecute)
		{
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				
				@Override
				public Boolean call() throws Exception
				{
					BasicTask.this.onPreExecute();
					return null;
				}
			});
			ThreadUtils.getMainHandler().post(task);
			ExecutionException exception = null;
			while(true)
			{
				try 
				{
					task.get();
					break;
				} catch (InterruptedException e) {
					if(isCancelled()) break;
				} catch (ExecutionException e) {
					exception = e;
					break;
				}
			}
			if(isCancelled()) exception = null;
			if(exception != null)
			{
				throw new RuntimeException("exception thrown in onPreExecute", exception);
			}
		} else {
			if(mWillPreExecute) onPreExecute();
		}
		
		if(exec == null)
		{
			// Runs synchronously on the caller's thread, and that thread's priority is left
			// unchanged.
			mOwnsThread = false;
			mFuture.run();
		} else {
			exec.execute(mFuture);
		}

		return this;
	}
	
	public void executeAsSubTask(BasicTask<?,?> parent)
	{
		// Registered first so a later cancel of the parent reaches this task. If the parent is
		// already cancelled, this task is cancelled before running and then delivers null.
		parent.addChild(this);
		if(parent.isCancelled()) cancel(true);
		executeOnExecutor(null);
	}
	
	private void addChild(BasicTask<?,?> task)
	{
		synchronized(mSubTasks)
		{
			task.mParent = this;
			mSubTasks.add(task);
		}
	}
	
	private void removeChild(BasicTask<?,?> task)
	{
		synchronized(mSubTasks)
		{
			mSubTasks.remove(task);
		}
	}

	/**
	 * This method can be invoked from {@link #doInBackground} to
	 * publish updates on the UI thread.
	 * 
	 * @param values The progress values to update the UI with.
	 * 
	 * @see #onProgressUpdate
	 */
	protected final void publishProgress(Progress... values) 
	{
		// Progress published after cancellation is dropped.
		if (!isCancelled()) 
		{
			sHandler.obtainMessage(MESSAGE_POST_PROGRESS,
					new AsyncTaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	private void finish(Result result) 
	{
		if(mWillPostExecute) onPostExecute(result);
		mStatus = Status.FINISHED;
	}
	
	private static class InternalHandler extends Handler 
	{
		public InternalHandler() 
		{
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({"unchecked"})
		@Override public void handleMessage(Message msg) 
		{
			AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
			switch (msg.what) 
			{
			// A result message carries a single value, read as mData[0].
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.mTask.finish(result.mData[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				result.mTask.onProgressUpdate( result.mData );
				break;
			}
		}
	}
	
	private static class AsyncTaskResult<Data> 
	{
		final BasicTask mTask;
		final Data[] mData;

		AsyncTaskResult(BasicTask task, Data... data) 
		{
			mTask = task;
			mData = data;
		}
	}
	
	private abstract static class WorkerRunnable<Result> implements Callable<Result> 
	{
		
	}
	
	private final WorkerRunnable<Result> mWorker = new WorkerRunnable<Result>() 
	{
		public Result call() throws Exception 
		{
			// Set before anything else so done() does not post a second result.
			mTaskInvoked.set(true);
			if (mOwnsThread) android.os.Process.setThreadPriority(mThreadPriority);
			
			Log.d(LOG_TAG, "BasicTask worker started");
			// A task cancelled before this point skips doInBackground and posts null.
			return postResult(isCancelled() ? null : doInBackground());
		}
	};
	
	private final FutureTask<Result> mFuture = new FutureTask<Result>(mWorker) 
	{
		@Override protected void done() 
		{
			try 
			{
				postResultIfNotInvoked(get());
			} catch (InterruptedException e) {
				Log.w(TAG, e);
			} catch (ExecutionException e) {
				// Runs on whichever thread completed the future, so a doInBackground failure is
				// rethrown there.
				throw new RuntimeException("An error occured while executing doInBackground()",
						e.getCause());
			} catch (CancellationException e) {
				postResultIfNotInvoked(null);
			}
			
			if(mParent != null) mParent.removeChild(BasicTask.this);
		}
	};
}
