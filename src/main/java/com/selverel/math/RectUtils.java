/*
 * Grows or shrinks Android Rect and RectF bounds in place by padding scale factors, with matching
 * overloads for int and float rectangles. Each short overload forwards to a fuller one. When no
 * bounds are given, it fills in the widest representable ones, so the final clamp step never
 * limits that axis. The symmetric form splits the extra size evenly between two opposite sides,
 * while the per-side form applies each side's whole padding to that side alone. Small helpers zero
 * a rectangle, read its four edges into a new array, and copy float edges into an int Rect by
 * truncation or by rounding.
 */
package com.selverel.math;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectUtils
{

	///////////////////////////////////////
	// expanding
	///////////////////////////////////////
	
	// single value scaling
	// this is done so that for certain axes we won't check max/min
	public static void expandRect(Rect r, float scale)
	{
		// Integer.MIN_VALUE and Integer.MAX_VALUE serve as no-op bounds, because every int edge
		// already lies between them.
		expandRect(r, scale, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public static void expandRect(Rect r, float paddingScale, int minX, int minY, int maxX, int maxY)
	{
		// The same factor is used for both axes.
		expandRect(r, paddingScale, paddingScale, minX, minY, maxX, maxY);
	}
	
	// two value scaling
	public static void expandRect(Rect r, float widthPaddingScale, float heightPaddingScale)
	{
		expandRect(r, widthPaddingScale, heightPaddingScale, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public static void expandRect(Rect r, float widthPaddingScale, float heightPaddingScale, int minX, int minY, int maxX, int maxY)
	{
		// The extra size is shared by two sides, so each edge moves by half of it. Example: width
		// 100 and scale 1.2 give (0.2 * 100) / 2 = 10, so left 0 becomes -10 and right 100 becomes
		// 110, a width of 120. A scale below 1 gives negative padding and shrinks the rectangle; a
		// scale of 1 leaves it unchanged.
		float widthPadding = (widthPaddingScale - 1) * r.width() / 2;
		float heightPadding = (heightPaddingScale - 1) * r.height() / 2;
		
		// Compound assignment of a float into an int field narrows the result by truncation toward
		// zero, so an edge at 0 with padding 2.7 becomes -2 rather than -3.
		r.left -= widthPadding;
		r.top -= heightPadding;
		r.right += widthPadding;
		r.bottom += heightPadding;

		// restrict it to the max/min bounds
		r.left = NumberUtils.clamp(r.left, maxX, minX);
		// The bounds go to NumberUtils.clamp as value, then max, then min; keep that order when
		// editing these lines.
		r.top = NumberUtils.clamp(r.top, maxY, minY);
		r.right = NumberUtils.clamp(r.right, maxX, minX);
		r.bottom = NumberUtils.clamp(r.bottom, maxY, minY);
	}
	
	// four value scaling
	public static void expandRect(Rect r, 
								  float leftPaddingScale, float topPaddingScale, 
								  float rightPaddingScale, float bottomPaddingScale)
	{
		expandRect(r, leftPaddingScale, topPaddingScale, rightPaddingScale, bottomPaddingScale, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	
	public static void expandRect(Rect r, 
								  float leftPaddingScale, float topPaddingScale, 
								  float rightPaddingScale, float bottomPaddingScale, 
								  int minX, int minY, int maxX, int maxY)
	{
		// Unlike the symmetric form, padding is not halved here. A left scale of 1.1 on width 100
		// moves left out by 10, and left and right scales of 1.1 together widen the rectangle by
		// 20.
		float leftPadding = (leftPaddingScale - 1) * r.width();
		float topPadding = (topPaddingScale - 1) * r.height();
		float rightPadding = (rightPaddingScale - 1) * r.width();
		float bottomPadding = (bottomPaddingScale - 1) * r.height();
		
		r.left -= leftPadding;
		r.top -= topPadding;
		r.right += rightPadding;
		r.bottom += bottomPadding;

		// restrict it to the max/min bounds
		r.left = NumberUtils.clamp(r.left, maxX, minX);
		r.top = NumberUtils.clamp(r.top, maxY, minY);
		r.right = NumberUtils.clamp(r.right, maxX, minX);
		r.bottom = NumberUtils.clamp(r.bottom, maxY, minY);
	}
	
	// single value scaling
		// this is done so that for certain axes we won't check max/min
		public static void expandRect(RectF r, float scale)
		{
			// -Float.MAX_VALUE is the lowest finite float. Float.MIN_VALUE is the smallest
			// positive float, so it would act as a lower bound near zero instead of an open one.
			expandRect(r, scale, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		}
		
		public static void expandRect(RectF r, float paddingScale, float minX, float minY, float maxX, float maxY)
		{
			expandRect(r, paddingScale, paddingScale, minX, minY, maxX, maxY);
		}
		
		// two value scaling
		public static void expandRect(RectF r, float widthPaddingScale, float heightPaddingScale)
		{
			expandRect(r, widthPaddingScale, heightPaddingScale, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		}
		
		public static void expandRect(RectF r, float widthPaddingScale, float heightPaddingScale, float minX, float minY, float maxX, float maxY)
		{
			// Same halved padding as the Rect version, but the edges keep their fractions because
			// RectF fields are floats.
			float widthPadding = (widthPaddingScale - 1) * r.width() / 2;
			float heightPadding = (heightPaddingScale - 1) * r.height() / 2;
			
			r.left -= widthPadding;
			r.top -= heightPadding;
			r.right += widthPadding;
			r.bottom += heightPadding;

			// restrict it to the max/min bounds
			r.left = NumberUtils.clamp(r.left, maxX, minX);
			r.top = NumberUtils.clamp(r.top, maxY, minY);
			r.right = NumberUtils.clamp(r.right, maxX, minX);
			r.bottom = NumberUtils.clamp(r.bottom, maxY, minY);
		}
		
		// four value scaling
		public static void expandRect(RectF r, 
									  float leftPaddingScale, float topPaddingScale, 
									  float rightPaddingScale, float bottomPaddingScale)
		{
			expandRect(r, leftPaddingScale, topPaddingScale, rightPaddingScale, bottomPaddingScale, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		}
		
		public static void expandRect(RectF r, 
									  float leftPaddingScale, float topPaddingScale, 
									  float rightPaddingScale, float bottomPaddingScale, 
									  float minX, float minY, float maxX, float maxY)
		{
			// Full per-side padding as in the Rect version, with no truncation of the moved edges.
			float leftPadding = (leftPaddingScale - 1) * r.width();
			float topPadding = (topPaddingScale - 1) * r.height();
			float rightPadding = (rightPaddingScale - 1) * r.width();
			float bottomPadding = (bottomPaddingScale - 1) * r.height();
			
			r.left -= leftPadding;
			r.top -= topPadding;
			r.right += rightPadding;
			r.bottom += bottomPadding;

			// restrict it to the max/min bounds
			r.left = NumberUtils.clamp(r.left, maxX, minX);
			r.top = NumberUtils.clamp(r.top, maxY, minY);
			r.right = NumberUtils.clamp(r.right, maxX, minX);
			r.bottom = NumberUtils.clamp(r.bottom, maxY, minY);
		}
	
	///////////////////////////////////////
	// misc utils
	///////////////////////////////////////
	public static void emptyRect(Rect r)
	{
		// Every edge becomes 0, which gives a zero-size rectangle at the origin.
		r.left = 0;
		r.top = 0;
		r.right = 0;
		r.bottom = 0;
	}
	
	public static void emptyRect(RectF r)
	{
		r.left = 0;
		r.top = 0;
		r.right = 0;
		r.bottom = 0;
	}
	
	///////////////////////////////////////
	// get / set values
	///////////////////////////////////////
	public static int[] getRectCoords(Rect r)
	{
		// All four getters use the order left, top, right, bottom, and each call allocates a new
		// array.
		return new int[] { r.left, r.top, r.right, r.bottom };
	}
	
	public static int[] getRectCoords(RectF r)
	{
		// The cast truncates toward zero, so -1.7 becomes -1 and 1.7 becomes 1.
		return new int[] { (int)r.left, (int)r.top, (int)r.right, (int)r.bottom };
	}
	
	public static float[] getRectCoordsAsFloat(Rect r)
	{
		return new float[] { r.left, r.top, r.right, r.bottom };
	}
	
	public static float[] getRectCoordsAsFloat(RectF r)
	{
		return new float[] { r.left, r.top, r.right, r.bottom };
	}
	
	///////////////////////////////////////
	// Copy
	///////////////////////////////////////
	public static void setRect(RectF r, Rect r2)
	{
		// Writes into the second argument and only reads the first. Each edge is truncated toward
		// zero, so 3.9 becomes 3.
		r2.left = (int) r.left;
		r2.top = (int) r.top;
		r2.right = (int) r.right;
		r2.bottom = (int) r.bottom;
	}
	
	public static void setRectWithRound(RectF r, Rect r2)
	{
		// Math.round(float) rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2. Each edge
		// can therefore differ by one from what setRect produces.
		r2.left = Math.round(r.left);
		r2.top = Math.round(r.top);
		r2.right = Math.round(r.right);
		r2.bottom = Math.round(r.bottom);
	}
}
