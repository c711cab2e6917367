/*
 * Holds a float width and height; the no-argument constructor sets both to -1.
 */
package com.selverel.math;

/** Container for a size */
public class MFSize
{
	public float w;
	public float h;
	
	public MFSize(int w, int h)
	{
		this.w = (float)w;
		this.h = (float)h;
	}
	
	public MFSize(float w, float h)
	{
		this.w = w;
		this.h = h;
	}
	
    public MFSize()
    {
        this.w = -1;
        this.h = -1;
    }

}
