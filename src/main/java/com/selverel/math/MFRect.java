package com.selverel.math;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * Rectangle held as top-left plus size; right and bottom are derived, never stored.
 */
public class MFRect implements Serializable
{
	private static final long serialVersionUID = 1L;

    /** Coordinates of the top left-point of the rectangle */
    public
    float
    x,
    y;
    
    /** Size of the rectangle */
    public
    float
    height,
    width;

    //==========================================================
    //    CONSTRUCTORS
    //==========================================================
    public MFRect ()
    {
    	x = 0;
    	y = 0;
    	height = 0;
    	width = 0;
    }
    
    /** Constructor that takes a top-left point and a size */
    public MFRect ( float x, float y, float w, float h )
    {
    	this.x = x;
    	this.y = y;
		this.width = w;
		this.height = h;
    }
    
    /** Constructor that builds the rectangle to contain an array of points */
    public MFRect (Vector2D[] points)
    {
    	set ( points );
    }
    
    /** Constructor that builds the rectangle to contain an array of points */
    public MFRect (Vectord2D[] points)
    {
        set ( points );
    }
    
    /** Constructor that builds the rectangle to convert an Android RectF to an MFRect */
    public MFRect ( RectF rect )
    {
    	set ( rect );
    }

    /** Constructor that builds the rectangle to be a copy of an existing MFRect */
    public MFRect ( MFRect rect )
    {
    	set ( rect );
    }
    
    /** gets center x */
    public float centerx()
    {
    	return x + width / 2;
    }
    
    /** gets center y */
    public float centery()
    {
    	return y + height / 2;
    }
    
    /** checks if a given point is contained within the rectangle */
    public boolean contains ( Vector2D point )
    {
    	// All four edges are inclusive.
    	return ( point.x >= x && point.x <= right() && point.y >= y && point.y <= bottom() );
    }
    
    /** sets the MFRect to an Android RectF */
    public void set ( RectF rect )
    {
    	x = rect.left;
    	y = rect.top;
		width = rect.width();
		height = rect.height();
    }
    
    /** sets the MFRect to another MFRect */
    public void set ( MFRect rect )
    {
    	x = rect.x;
    	y = rect.y;
		width = rect.width;
		height = rect.height;
    }
    
    /** sets the MFRect to contain an array of points */
    public void set ( Vector2D[] points )
    {
    	// Needs at least one point: an empty array throws. The result is the tight bounding box of
    	// the points.
    	x = points[0].x;
    	y = points[0].y;
    	
    	float farx = points[0].x;
    	float fary = points[0].y;
    	
    	for ( int i=0; i < points.length; ++i )
    	{
    		if ( points[i].x < x ) x = points[i].x;
    		if ( points[i].y < y ) y = points[i].y;
    		if ( points[i].x > farx ) farx = points[i].x;
    		if ( points[i].y > fary ) fary = points[i].y;
    	}
    	
    	width = farx - x;
    	height = fary - y;
    }
    
    /** sets the MFRect to contain an array of points */
    public void set ( Vectord2D[] points )
    {
        // Double coordinates are narrowed to float.
        x = (float) points[0].x;
        y = (float) points[0].y;
        
        float farx = (float) points[0].x;
        float fary = (float) points[0].y;
        
        for ( int i=0; i < points.length; ++i )
        {
            if ( points[i].x < x ) x = (float) points[i].x;
            if ( points[i].y < y ) y = (float) points[i].y;
            if ( points[i].x > farx ) farx = (float) points[i].x;
            if ( points[i].y > fary ) fary = (float) points[i].y;
        }
        
        width = farx - x;
        height = fary - y;
    }
    
    /** updates the MFRect to contain a new array of points */
    public void add ( Vector2D[] points )
    {
    	// Only grows the current bounds, and the existing rectangle is always kept. A default
    	// (0,0,0,0) after adding (5,5) and (10,10) becomes (0,0,10,10).
    	float farx = x + width;
    	float fary = y + height;
    	
    	for ( int i=0; i < points.length; ++i )
    	{
    		if ( points[i].x < x ) x = points[i].x;
    		if ( points[i].y < y ) y = points[i].y;
    		if ( points[i].x > farx ) farx = points[i].x;
    		if ( points[i].y > fary ) fary = points[i].y;
    	}

    	width = farx - x;
    	height = fary - y;
    }
    
    /** returns the position of the rect in a Vector2D */
    public Vector2D offset ( )
    {
    	Vector2D off = new Vector2D();
    	off.x = x;
    	off.y = y;
        return off;
    }
    
    /** converts the rectangle data members to a float array of length 4 in order of x, y, width, height */
    public float[] toFloatArray ()
    {
    	float[] values = { x, y, width, height };
    	return values;
    }
   
    /** returns the y of the bottom */
    public float bottom()
    {
		return y + height;
    }

    /** returns the x of the right */
    public float right()
    {
		return x + width;
    }
    
    /** sets the x, y, width and height values to a rounded value */
    public void roundValues()
    {
    	// Math.round on a float rounds halves up.
    	x = Math.round( x );
    	y = Math.round( y );
    	width = Math.round( width );
    	height = Math.round( height );
    }
    
    /**
     * The int casts truncate toward zero rather than round.
     */
    public void convertTo(Rect dst)
    {
    	dst.left = (int)x;
    	dst.top = (int)y;
    	dst.right = (int)right();
    	dst.bottom = (int)bottom();
    }

    public void convertTo(RectF dst)
    {
        dst.left = x;
        dst.top = y;
        dst.right = right();
        dst.bottom = bottom();
    }
    
    /**
     * Percentages are fractions of the current size. x and y are floored at 0, yet width still
     * grows by the full left share. maxW and maxH cap the size, not right() or bottom(). For x 10,
     * width 100, left 0.1, right 0.2, the result is x 0, width 130.
     */
    public void stretchBy( float percent_left, float percent_top, float percent_right, float percent_bottom, float maxW, float maxH )
    {
    	float left = x;
    	float top = y;
    	float right = right();
    	float bottom = bottom();
    	
    	x -= ( right - left ) * percent_left;
    	if( x < 0 ) x = 0;
    	y -= ( bottom - top ) * percent_top;
    	if( y < 0 ) y = 0;
    	
    	width *= 1.0f + percent_left + percent_right;
    	if ( width > maxW ) width = maxW;
    	height *= 1.0f + percent_top + percent_bottom;
    	if ( height > maxH ) height = maxH;
    }
}
