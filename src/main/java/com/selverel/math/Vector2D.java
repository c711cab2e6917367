/*
 * Provides a mutable two-component float vector for 2D geometry and touch positions. Most
 * operations change the receiver in place instead of returning a new vector. A caller that must
 * keep an old value copies it first with newCopy or the copy constructor. Static helpers convert
 * between vector arrays and flat x,y number arrays, and fromString parses the text that toString
 * produces.
 */
package com.selverel.math;

import android.graphics.Point;
import android.view.MotionEvent;

import java.io.Serializable;

public class Vector2D implements Serializable 
{
	private static final long serialVersionUID = 1L; // for serialization
	public float y;
	public float x;

	/**
	 * Public and not final, so assigning it changes the zero-length test in normalize for every
	 * caller.
	 */
	public static float EPSILON = 0.0000001f;
	
	public Vector2D()
	{
		x = 0.0f;
		y = 0.0f;
	}
	
	public Vector2D(Vector2D r)
	{
		this.x = r.x;
		this.y = r.y;
	}
	
	/**
	 * Each component is narrowed by a cast to float.
	 */
	public Vector2D(Vectord2D r)
	{
		this.x = (float) r.x;
		this.y = (float) r.y;
	}
	
	public Vector2D(float px, float py)
	{
		this.x = px;
		this.y = py;
	}
	
	public Vector2D(float[] xy)
	{
		// Only the first two elements are read, so a longer array is accepted and the rest is
		// ignored.
		this(xy[0], xy[1]);
	}
	
	public Vector2D(Point p)
	{
		this(p.x, p.y);
	}
	
	public boolean equals(Vector2D vect)
	{
		// Exact float comparison; the overload that takes epsilon allows a tolerance.
		return vect.x == x && vect.y == y;
	}
	
	@Override
	public boolean equals(Object rv)
	{
		if (!(rv instanceof Vector2D))
			return false;
		
		Vector2D vect = (Vector2D) rv;
		
		return equals(vect);
	}
	
	public void clamp(float xMin, float yMin, float xMax, float yMax)
	{
		// The limits go to NumberUtils.clamp as value, max, min, which reverses this method's
		// min-then-max parameter order.
		x = NumberUtils.clamp(x, xMax, xMin);
		y = NumberUtils.clamp(y, yMax, yMin);
	}
	
	public static boolean isFinite(float v)
	{
		return !Float.isInfinite(v) && !Float.isNaN(v);
	}
	
	public boolean isFinite()
	{
		return isFinite(x) && isFinite(y);
	}
	
	public boolean equals(Vector2D vect, float epsilon)
	{
		float dx = x - vect.x;
		float dy = y - vect.y;
		
		// The squared distance is compared with epsilon, so epsilon is in squared units: 0.01
		// accepts points up to 0.1 apart.
		return dx * dx + dy * dy <= epsilon;
	}
	
	public void set(float x_, float y_)
	{
		this.x = x_;
		this.y = y_;
	}
	
	public void set(Vector2D r)
	{
		set(r.x, r.y);
	}
	
	public void set(Vectord2D r)
	{
		set((float)r.x, (float)r.y);
	}

	public void zero()
	{
		x = y = 0;
	}
	
	public void normalize()
	{
		float l = length();
		// A vector shorter than EPSILON is left as it is, which avoids dividing by zero, so the
		// result is not unit length in that case.
		if (l >= EPSILON)
		{
			x /= l;
			y /= l;
		}
	}
	
	// math 
	public float dot(Vector2D r)
	{
		return (r.x * x + r.y * y);
	}
	
	public float cross(Vector2D r)
	{
		// Returns the z-component of the 3D cross product. With x to the right and y up, it is
		// positive when r lies counter-clockwise from this vector.
		return (x * r.y - y * r.x);
	}
	
	public static void memcpy(Vector2D[] dest, Vector2D[] src, int start, int len)
	{
		// Copies src[start] through src[start + len - 1] into dest[0] through dest[len - 1]
		// component by component. Those dest elements must already exist, and no references are
		// shared.
		for (int i = start, end = len + start; i < end; ++i)
		{
			dest[i - start].set(src[i]);
		}
	}
	
	public void diff(Vector2D a, Vector2D b)
	{
		x = a.x - b.x;
		y = a.y - b.y;
	}

	// subtraction
	public void sub(Vector2D a)
	{
		// Safe to run in place, because diff reads this.x and this.y before it overwrites them.
		diff(this, a);
	}
	
	public float dis2()
	{
		return x * x + y * y;
	}
	
	public void event(MotionEvent e)
	{
		x = e.getX();
		y = e.getY();
	}
	
	public float dis2(Vector2D v)
	{
		float dx = v.x - x;
		float dy = v.y - y;
		
		return dx * dx + dy * dy;
	}
	
	public float length()
	{
		return (float) Math.sqrt(dis2());
	}
	
	public float dis(Vector2D v)
	{
		return (float) Math.sqrt(dis2(v));
	}
	
	/**
	 * Replaces this vector with the one pointing from this point to v, that is v minus this.
	 */
	public void to(Vector2D v)
	{
		set(v.x - x, v.y - y);
	}
	
	// move adds a vector to this one (similar to +=)
	public void move(Vector2D v)
	{
		add(v);
	}

	public void move(float a, float b)
	{
		x += a;
		y += b;
	}
	
	// Move by vector v but scale the vector by scaleFactor
	// NOTE: This differs from: move(v) then scale(1.0f / scaleFactor)
	// the ratio of movement using this method remains the same after scale
	public void move(Vector2D v, float scaleFactor)
	{
		set(x + v.x / scaleFactor, 
			y + v.y / scaleFactor);
	}
		
	public void add(Vector2D v)
	{
		set(v.x + x, v.y + y);
	}
	
		// scale
	public void scale(float v)
	{
		x *= v;
		y *= v;
	}
	
	public void divide(float v)
	{
		x /= v;
		y /= v;
	}
	
	public static void scale(Vector2D[] vecs, float v)
	{
		for (int i = 0; i < vecs.length; ++i)
		{
			vecs[i].x *= v;
			vecs[i].y *= v;
		}
	}
		
	public float[] toFloatArray()
	{
		float[] result = { x, y };
		return result;
	}
	
	public static float[] toFloats(Vector2D[] a)
	{
		return toFloats(a, 0, a.length - 1);
	}
	
	public static float[] toFloats(Vector2D[] array, int start, int end)
	{
		// end is inclusive, so count is end - start + 1. For an empty array the one-argument
		// overload passes end = -1 and gets an empty result.
		final int count = end - start + 1;
		float[] flist = new float[count * 2];
		
		for (int i = start; i <= end; ++i)
		{
			flist[(i - start) * 2] = array[i].x;
			flist[(i - start) * 2 + 1] = array[i].y;
		}

		return flist;
	}
	
	public static Vector2D[] toVector2Ds(float[] flist)
	{
		// Expects an even length. Element i/2 is built from the pair at i and i + 1.
		Vector2D[] array = new Vector2D[flist.length / 2];
		
		for (int i = 0; i < flist.length; i += 2)
		{
			Vector2D temp = new Vector2D();
			temp.x = flist[i];
			temp.y = flist[i+1];
			array[i/2] = temp;
		}
		
		return array;
	}
	
	public static Vector2D[] toVector2Ds(double[] flist)
	{
		Vector2D[] array = new Vector2D[flist.length / 2];
		
		for (int i = 0; i < flist.length; i += 2)
		{
			Vector2D temp = new Vector2D();
			temp.x = (float) flist[i];
			temp.y = (float) flist[i + 1];
			array[i/2] = temp;
		}
		
		return array;
	}
	
	public static Vector2D[] toVector2Ds(Vectord2D[] list)
	{
		Vector2D[] array = new Vector2D[list.length];
		
		for (int i = 0; i < list.length; ++i)
			array[i] = new Vector2D(list[i]);
		
		return array;
	}

	@Override
	public String toString() 
	{
		return "Vector(" + x + ", " + y + ")";
	}
	
	public Vector2D newCopy()
	{
		return new Vector2D(this);
	}
	
	public void fromString(String str)
	{
		String orig = str;
		
		// first replace anything that's not a number, decimal point, or negative
		// then because of that replace double spaces with just a single space
		str = str.replaceAll("[^0-9\\.-]+"," ");
		// Example: "Vector(1.5, -2.0)" from toString becomes "1.5 -2.0" after these steps, which
		// splits into two parts.
		str = str.replaceAll("  "," ").trim();
				
		String[] parts = str.split(" ");
		// Throws unless exactly two tokens remain. parseFloat can still throw afterwards on a
		// token such as a lone minus sign, and if that happens on the second token, x has already
		// been changed.
		if (parts.length != 2)
			throw new RuntimeException("Couldn't convert string to Vector2D '" + orig + "'. Number of parts: " + parts.length);
			
		x = Float.parseFloat(parts[0]);
		y = Float.parseFloat(parts[1]);
	}
}
