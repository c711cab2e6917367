package com.selverel.math;

/** Container for a 2-dimensional point */
public class MFPoint
{
	public float x;
	public float y;
	
	/**
	 * Ints are stored as float, so values beyond 2^24 can lose precision.
	 */
	public MFPoint(int x, int y)
	{
		this.x = (float)x;
		this.y = (float)y;
	}
	
	public MFPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	/** Constructor to set to null point default*/
    public MFPoint()
    {
        this.x = -1;
        this.y = -1;
    }

}
