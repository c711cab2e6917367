package com.selverel.libs.data;

/**
 * Lazily computes a value and keeps it in a Reference; the value is
 * recomputed once the reference has been cleared.
 */

public class CachedComputable<T> {
	public static interface Computable<T> {
		public T compute();
	}
	
  private Reference<T> mRef=new Reference<T>();
  private Computable<T> mCompute;

	public CachedComputable(Computable<T> compute, Reference.RefType rt)
	{
		mCompute=compute;
		mRef.setRefType(rt);
	}
	public CachedComputable(Computable<T> compute)
	{
		this(compute, Reference.RefType.soft);
	}
  
  public void setRefType(Reference.RefType rt)
  {
    mRef.setRefType(rt);
  }
  
  public void clear()
  {
    mRef.clear();
  }

	private void set(T obj)
	{
		mRef.set(obj);
	}

	/**
	 * A null from the Computable throws NullPointerException, so null is never cached or returned.
	 * A cleared reference makes the next call compute again.
	 */
	public T get()
	{
		T out= mRef.get();
		if(out == null)
		{
			out= mCompute.compute();
			if(out == null)
				throw new NullPointerException("computale returned null");
			set(out);
		}
		return out;
	}
}
