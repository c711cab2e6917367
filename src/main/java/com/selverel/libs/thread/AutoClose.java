/*
 * Keeps a per-thread stack of scopes that each collect Closeables, and closes a scope's objects
 * quietly when the scope is popped. push returns a depth marker, add registers an object in the
 * innermost scope, and pop(marker) closes every scope opened since that marker. run and Pool wrap
 * this push/pop pairing, and Pool also enforces use on a single thread.
 */
package com.selverel.libs.thread;

import java.io.Closeable;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;

public class AutoClose
{
	static class ThreadList implements Closeable
	{
		LinkedList<CloseStack> mStacks = new LinkedList<CloseStack>();
		
		/**
		 * Creates a scope on demand, so add works even if push was never called.
		 */
		CloseStack topStack()
		{
			if(mStacks.size() == 0) push();
			return mStacks.get(mStacks.size()-1);
		}
		
		public void add(Closeable obj)
		{
			topStack().add(obj);
		}
		
		/**
		 * The returned index is the depth before the push; passing it to pop closes this scope and
		 * any opened after it.
		 */
		public int push()
		{
			int top = mStacks.size();
			mStacks.add(new CloseStack());
			return top;
		}
		
		/**
		 * Closes newest scopes first. If pushes returned 0 then 1, pop(1) closes only the second
		 * scope and pop(0) closes both.
		 */
		public void pop(int top)
		{
			while(mStacks.size() > top)
			{
				CloseStack stack = mStacks.remove(mStacks.size() - 1);
				IOUtils.closeQuietly(stack);
			}
		}
		
		@Override public void close()
		{
			pop(0);
		}
	}
	
	static class CloseStack implements Closeable
	{
		LinkedList<Closeable> mStack = new LinkedList<Closeable>();
		
		public void add(Closeable obj)
		{
			mStack.add(obj);
		}
		
		/**
		 * Objects are closed in reverse order of add, and closeQuietly swallows their
		 * IOExceptions.
		 */
		@Override public void close()
		{
			while(!mStack.isEmpty())
			{
				Closeable closeable = mStack.removeLast();
				IOUtils.closeQuietly(closeable);
			}
		}
	}
	
	/**
	 * Each thread has its own list, so a marker from push is meaningful only to pop on that same
	 * thread.
	 */
	static ThreadLocal<ThreadList> mLists = new ThreadLocal<ThreadList>();
	
	private static ThreadList getList()
	{
		ThreadList list = mLists.get();
		if(list == null)
		{
			mLists.set(new ThreadList());
			list = mLists.get();
		}
		return list;
	}
	
	public static int push()
	{
		ThreadList list = getList();
		return list.push();
	}
	
	public static void pop(int top)
	{
		ThreadList list = getList();
		list.pop(top);
	}
	
	public static void add(Closeable obj)
	{
		getList().add(obj);
	}
	
	/**
	 * The finally block pops the scope even if the runnable throws, so every object added during
	 * it is closed.
	 */
	public static void run(Runnable runnable)
	{
		int top = AutoClose.push();
		try 
		{
			runnable.run();
		} finally {
			AutoClose.pop(top);
		}
	}
	
	public static Runnable wrapRunnable(final Runnable runnable)
	{
		return new Runnable()
		{
			public void run()
			{
				AutoClose.run(runnable);
			}
		};
	}
	
	public static Pool newPool()
	{
		return new Pool();
	}
	
	public static class Pool implements Closeable, Runnable
	{
		boolean active = true;
		int top;
		Thread curThread;
		Throwable startException;
		
		public Pool()
		{
			// The exception is created only to record where the pool was made, and it becomes the
			// cause of later misuse errors.
			try
			{
				throw new RuntimeException("AutoClose pool created");
			} catch(RuntimeException e) {
				startException = e;
			}
			top = AutoClose.push();
			curThread = Thread.currentThread();
		}
		
		@Override public void close()
		{
			if(active)
			{
				// A pool may be closed only on the thread that created it. After the first close,
				// active is false and further calls do nothing.
				if(!curThread.equals(Thread.currentThread())) throw new RuntimeException("Pool should not be used on other threads", startException);
				
				AutoClose.pop(top);
				active = false;
			}
		}
		
		/**
		 * A pool collected while still active throws, with its creation trace as cause.
		 */
		@Override public void finalize() throws Throwable
		{
			if(active)
			{
				throw new RuntimeException("You forgot to close an autorelease pool", startException);
			}
			close();
			super.finalize();
		}

		@Override
		public void run()
		{
			close();
		}
	}
}
