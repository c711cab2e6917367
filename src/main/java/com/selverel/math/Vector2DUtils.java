package com.selverel.math;

import com.selverel.libs.utils.AssertUtils;

public class Vector2DUtils {
	/** 
	 * get nearest vect to point in inArray
	 * @param point
	 * @param inArray
	 * @return
	 */
	public static int closestTo(Vector2D point, Vector2D[] inArray) {
		// Squared distances keep the same order as distances, so no square root is needed. An
		// empty array returns -1, strict < keeps the first of equal distances, and NaN distances
		// never win.
		float distance = Float.MAX_VALUE;
		int best_i = -1;
		for(int i=0; i<inArray.length; i++) {
			float d = inArray[i].dis2(point);
			if(d < distance) {
				distance = d;
				best_i = i;
			}
		}
		return best_i;
	}

	/** 
	 * get nearest vect to point in inArray
	 * @param point
	 * @param inArray
	 * @return
	 */
	public static int closestTo(Vectord2D point, Vectord2D[] inArray) {
		double distance = Double.MAX_VALUE;
		int best_i = -1;
		for(int i=0; i<inArray.length; i++) {
			double d = inArray[i].dis2(point);
			if(d < distance) {
				distance = d;
				best_i = i;
			}
		}
		return best_i;
	}
	
	/** 
	 * get nearest vect to point in inArray
	 * @param point
	 * @param inArray
	 * @return
	 */
	public static int closestTo(Vector2D point, Vectord2D[] inArray) {
		double distance = Double.MAX_VALUE;
		int best_i = -1;
		for(int i=0; i<inArray.length; i++) {
			double d = inArray[i].dis2(point);
			if(d < distance) {
				distance = d;
				best_i = i;
			}
		}
		return best_i;
	}	
	
	public static void scale(Vector2D[] points, float scale) {
		for(Vector2D v : points)
			v.scale(scale);
	}
	/**
	 * scale array of vectors
	 * @param points
	 * @param scale
	 */
	public static void scale(Vectord2D[] points, double scale) {
		for(Vectord2D v : points)
			v.scale(scale);
	}

	/**
	 * make sure that vect array objects are allocated
	 * @param points
	 */
	public static void allocate(Vector2D[] points) {
		// Replaces every slot, including existing objects, with a new zero vector.
		for(int i=0; i<points.length; i++)
			points[i] = new Vector2D();
	}
	public static void allocate(Vectord2D[] points) {
		for(int i=0; i<points.length; i++)
			points[i] = new Vectord2D();
	}

	/**
	 * check if all vectors in array are zero
	 * @param points
	 * @return true if all zeros, false otherwise
	 */
	public static boolean isZero(Vector2D[] points) {
		boolean isZero = true;
		for(Vector2D point : points) {
			// Uses exact comparison, and an empty array counts as zero.
			if(point.x!=0 || point.y!=0) {
				isZero = false;
				break;
			}
		}
		return isZero;
	}
	public static boolean isZero(Vectord2D[] points) {
		boolean isZero = true;
		for(Vectord2D point : points) {
			if(point.x!=0 || point.y!=0) {
				isZero = false;
				break;
			}
		}
		return isZero;
	}

	/**
	 * get the square radius of some points from their mean center
	 * @param points array of points
	 * @return average distance squared
	 */
	public static float averageRadius2(Vector2D[] points) {
		// points must be non-empty, because both the center and the result divide by
		// points.length. Example: (0,0) and (2,0) give center (1,0), each squared distance is 1,
		// and the result is 1.
		Vector2D center = new Vector2D();
		center.set(0,0);
		for(int i=0; i<points.length; i++)
			center.add(points[i]);
		center.divide(points.length);
		float rad = 0f;
		for(int i=0; i<points.length; i++)
			rad += center.dis2(points[i]);
		return rad / points.length;
	}
	public static double averageRadius2(Vectord2D[] points) {
		Vectord2D center = new Vectord2D();
		center.set(0,0);
		for(int i=0; i<points.length; i++)
			center.add(points[i]);
		center.divide(points.length);
		double rad = 0f;
		for(int i=0; i<points.length; i++)
			rad += center.dis2(points[i]);
		return rad / points.length;
	}

	/**
	 * calculate sum of squares error distance between two point sets of same size
	 * @param a
	 * @param b
	 * @return
	 */
	public static double getSquareDistance(Vector2D[] a, Vector2D[] b) {
		double e = 0;
		// Pairs points by index and sums squared distances: a = {(0,0)} and b = {(3,4)} give 25.
		AssertUtils.assertOn(a.length == b.length, "a & b must be same length");
		for(int i=0; i<a.length; i++) {
			e += a[i].dis2(b[i]);
		}
		return e;
	}
	public static double getSquareDistance(Vectord2D[] a, Vectord2D[] b) {
		double e = 0;
		AssertUtils.assertOn(a.length == b.length, "a & b must be same length");
		for(int i=0; i<a.length; i++) {
			e += a[i].dis2(b[i]);
		}
		return e;
	}
	public static double getSquareDistance(Vector2D[] a, Vectord2D[] b) {
		double e = 0;
		AssertUtils.assertOn(a.length == b.length, "a & b must be same length");
		for(int i=0; i<a.length; i++) {
			// Vectord2D has dis2(Vector2D), so the double element makes the call. Squared distance
			// is symmetric, which also lets the reversed overload below just swap its arguments.
			e += b[i].dis2(a[i]);
		}
		return e;
	}
	public static double getSquareDistance(Vectord2D[] a, Vector2D[] b) {
		return getSquareDistance(b,a);
	}

	/**
	 * set the values of one vector array to another one
	 * @param src
	 * @param dst
	 */
	public static void set(Vector2D[] src, Vector2D[] dst) {
		// dst elements must already be allocated, because values are copied into them rather than
		// references.
		if(src.length != dst.length)
			throw new RuntimeException("Length of array does not match. " + src.length + " vs " + dst.length);
		final int N = src.length;
		for(int i=0; i<N; i++)
			dst[i].set(src[i]);
	}
	public static void set(Vectord2D[] src, Vectord2D[] dst) {
		if(src.length != dst.length)
			throw new RuntimeException("Length of array does not match. " + src.length + " vs " + dst.length);
		final int N = src.length;
		for(int i=0; i<N; i++)
			dst[i].set(src[i]);
	}

	public static Vector2D[] getDeepCopy(Vector2D[] src) {
		final int size = src.length;
		Vector2D[] copy = new Vector2D[size];
		for(int i=0; i<size; i++)
			copy[i] = src[i].newCopy();
		return copy;
	}
	public static Vectord2D[] getDeepCopy(Vectord2D[] src) {
		final int size = src.length;
		Vectord2D[] copy = new Vectord2D[size];
		for(int i=0; i<size; i++)
			copy[i] = src[i].newCopy();
		return copy;
	}

	/**
	 * get the angle of x and y as an angle (in radians).
	 * offset such that the left is 0 degrees
	 * @param x
	 * @param y
	 * @return angle in radians
	 */
	public static double getAngle(double x, double y) {
		// Angles grow clockwise in y-up terms, starting from the left: (-1,0) gives 0, (0,1) gives
		// PI/2, (1,0) gives PI and (0,-1) gives 3PI/2, so the result lies in [0, 2PI). A zero
		// vector makes d and d1 NaN, no branch matches, and 0 is returned.
		double angle = 0;
		double mag = Math.sqrt(x*x+y*y);
		double d = x / mag;
		double d1 = y / mag;
		if (d >= 0 && d1 >= 0) {
			angle = Math.PI - Math.acos(d);	// top right
		}	else if (d <= 0 && d1 >= 0) {
			angle = Math.asin(d1);					// top left
		}	else if (d <= 0 && d1 <= 0) {
			angle = 2.0*Math.PI - Math.asin( -d1 ); // bottom left
		}	else if (d >= 0 && d1 <= 0) {
			angle = Math.PI + Math.asin( -d1 );		// bottom right
		}
		return angle;
	}


	/**
	 * get the angle of x and y as an angle (in radians).
	 * offset such that the left is 0 degrees & between PI and -PI
	 * @param x
	 * @param y
	 * @return angle in radians
	 */
	public static double getSmallAngle(double x, double y) {
		double angle = getAngle(x,y);
		// Maps (PI, 2PI) onto (-PI, 0), so the result is in (-PI, PI]; (1,0) stays at PI and
		// (0,-1) becomes -PI/2.
		if(angle > Math.PI) angle -= Math.PI * 2;
		return angle;
	}
	/**
	 * @see #getAngle(double x, double y)
	 * @return
	 */
	public static double getAngle(Vector2D a) {
		return getAngle(a.x, a.y);
	}

	/**
	 * get the angle of a vector relative to the left
	 * @param a
	 * @return smallest angle in (-pi,pi]
	 */
	public static double getSmallAngle(Vector2D a) {
		return getSmallAngle(a.x,a.y);
	}	
	public static double getSmallAngle(Vectord2D a) {
		return getSmallAngle(a.x,a.y);
	}

	/**
	 * get angles relative to angles[0], which becomes 0.
	 * the other angles end up non-negative.
	 * @param angles vals will be modified
	 */
	public static void anglesRelative(double[] angles) {
		// Rewrites each later angle as its clockwise offset from angles[0], wrapped into [0, 2PI).
		// With ref 0.5, theta 0.2 becomes 0.2 - 0.5 + 2PI, about 5.98. The array must have at
		// least one element, because angles[0] is always read.
		double ref = angles[0];
		for(int i=1; i<angles.length; i++) {
			double theta = angles[i];
			if (ref > 0) {
				if (theta < 0)
					theta += 2.0 * Math.PI;
				theta -= ref;
			}else {
				if (theta < ref)
					theta += 2.0 * Math.PI;
				theta -= ref;
			}
			if(theta < 0)
				theta += 2 * Math.PI;
			angles[i] = theta;
		}
		angles[0] = 0;
	}

	public enum CenterMethod {
		AVERAGE,	// average of all points
		RECTANGLE	// center of bounding box
	}

	/**
	 * sort a list of points around their center, starting from the left going clockwise.
	 * @param array
	 */
	public static void arrangeCircular(Vector2D[] array) {
		arrangeCircular(array, 0, array.length, CenterMethod.RECTANGLE);
	}	
	public static void arrangeCircular(Vectord2D[] array) {
		arrangeCircular(array, 0, array.length, CenterMethod.RECTANGLE);
	}

	public static void arrangeCircular(Vector2D[] array, int start, int length) {
		arrangeCircular(array, start, length, CenterMethod.RECTANGLE);
	}

	public static void arrangeCircular(Vectord2D[] array, int start, int length) {
		arrangeCircular(array, start, length, CenterMethod.RECTANGLE);
	}

	public static void arrangeCircular(Vector2D[] array, int start, int length, CenterMethod cm) {
		// get sum to find center
		Vector2D center = new Vector2D();
		center.zero();
		final int end = start + length;

		float left = array[start].x;
		float right = array[start].x;
		float top = array[start].y;
		float bottom = array[start].y;
		for(int i=start; i<end; i++) {
			if(array[i].x < left)
				left = array[i].x;
			if(array[i].x > right)
				right = array[i].x;
			if(array[i].y < bottom)
				bottom = array[i].y;
			if(array[i].y > top)
				top = array[i].y;
			center.add(array[i]);
		}
		// The average is always computed, and RECTANGLE then overwrites it with the bounding-box
		// midpoint. length must be at least 1, since array[start] is read before the loop and the
		// average divides by length.
		center.divide(length);
		if(cm == CenterMethod.RECTANGLE) {
			center.x = (left + right);
			center.y = (top + bottom);
			center.divide(2);
		}
		// now find nearest vector to the left

		double[] angles = new double[length];
		// now sort in order relative to center
		Vector2D diff = new Vector2D();
		for(int i=0; i<length; i++) {
			diff.diff(array[start + i], center);
			// Negating y makes the order clockwise for y-down coordinates such as screen
			// positions, giving the left-then-clockwise order described above.
			diff.y = -diff.y;
			angles[i] = getSmallAngle(diff);
		}
		// Picks the point whose direction is nearest the left (smallest absolute angle); ties keep
		// the earlier index.
		int zero_min = start;
		for(int i=start; i<end; i++) {
			if(Math.abs(angles[i-start]) < Math.abs( angles[zero_min-start]) )
				zero_min = i;
		}
		// angles is indexed by offset from start, so every swap in array is mirrored in angles to
		// keep the two aligned.
		if(zero_min != start ) {
			// ie. if lowest angle is not first
			Vector2D tmpV = array[start];
			array[start] = array[zero_min];
			array[zero_min] = tmpV;
			double tmp = angles[0];
			angles[0] = angles[zero_min-start];
			angles[zero_min-start] = tmp;
		}
		// After this the first point has angle 0 and the rest lie in [0, 2PI), so an ascending
		// sort walks clockwise from it.
		anglesRelative(angles);
		// Selection sort by relative angle, O(length^2). Only the range [start, start+length) is
		// reordered.
		for(int i=start; i<end; i++) {
			int min = i;
			for(int j=i; j<end; j++) {
				if(angles[j-start] < angles[min-start]) {
					min = j;
				}
			}
			// swap
			if(i != min) {
				Vector2D tmp = array[i];
				array[i] = array[min];
				array[min] = tmp;
				double tmpAngle = angles[i-start];
				angles[i-start] = angles[min-start];
				angles[min-start] = tmpAngle;
			}
		}
	}


	/**
	 * Same steps as the Vector2D overload, in double precision.
	 */
	public static void arrangeCircular(Vectord2D[] array, int start, int length, CenterMethod cm) {
		// get sum to find center
		Vectord2D center = new Vectord2D();
		center.zero();
		final int end = start + length;

		double left = array[start].x;
		double right = array[start].x;
		double top = array[start].y;
		double bottom = array[start].y;
		for(int i=start; i<end; i++) {
			if(array[i].x < left)
				left = array[i].x;
			if(array[i].x > right)
				right = array[i].x;
			if(array[i].y < bottom)
				bottom = array[i].y;
			if(array[i].y > top)
				top = array[i].y;
			center.add(array[i]);
		}
		center.divide(length);
		if(cm == CenterMethod.RECTANGLE) {
			center.x = (left + right);
			center.y = (top + bottom);
			center.divide(2);
		}
		// now find nearest vector to the left

		double[] angles = new double[length];
		// now sort in order relative to center
		Vectord2D diff = new Vectord2D();
		for(int i=0; i<length; i++) {
			diff.diff(array[start + i], center);
			diff.y = -diff.y;
			angles[i] = getSmallAngle(diff);
		}
		int zero_min = start;
		for(int i=start; i<end; i++) {
			if(Math.abs(angles[i-start]) < Math.abs( angles[zero_min-start]) )
				zero_min = i;
		}
		if(zero_min != start ) {
			// ie. if lowest angle is not first
			Vectord2D tmpV = array[start];
			array[start] = array[zero_min];
			array[zero_min] = tmpV;
			double tmp = angles[0];
			angles[0] = angles[zero_min-start];
			angles[zero_min-start] = tmp;
		}
		anglesRelative(angles);
		for(int i=start; i<end; i++) {
			int min = i;
			for(int j=i; j<end; j++) {
				if(angles[j-start] < angles[min-start]) {
					min = j;
				}
			}
			// swap
			if(i != min) {
				Vectord2D tmp = array[i];
				array[i] = array[min];
				array[min] = tmp;
				double tmpAngle = angles[i-start];
				angles[i-start] = angles[min-start];
				angles[min-start] = tmpAngle;
			}
		}
	}

	public static double hypotenuse(double w, double h) {
		return Math.sqrt( w*w + h*h );
	}
}
