/*
 * Holds a mutable 2D vector of doubles and the in-place arithmetic used on it. Most mutators
 * overwrite x and y directly, and several return this so calls can be chained. Other methods
 * convert to and from Android Point and MotionEvent values, Vector2D, flat double arrays and the
 * text that toString produces. Multiplying or dividing by a scalar works, but multiplying or
 * dividing by another vector always throws.
 */
package com.selverel.math;

import android.graphics.Point;
import android.view.MotionEvent;

import com.selverel.libs.math.types.Integral;

import java.io.Serializable;

/**
 * a 2D vector of doubles.
 *
 */
public class Vectord2D implements Integral<Vectord2D>, Serializable {
	private static final long serialVersionUID = 1L;
	public Vectord2D() {
		x=0;
		y=0;
	}
	public Vectord2D(Vector2D a) {
		x = a.x;
		y = a.y;
	}
	public Vectord2D(Vectord2D a) {
		x = a.x;
		y = a.y;
	}
	public Vectord2D(double x, double y) {
		this.x = x;
		this.y = y;
	}
	public Vectord2D(double[] xy) {
		this(xy[0], xy[1]);
	}
	public Vectord2D(Point point) {
		this(point.x, point.y);
	}
	public boolean equals(Vectord2D vect) {
		return vect.x==x && vect.y==y;
	}
	public boolean equals(Vectord2D vect, double epsilon) {
		double dx = x - vect.x;
		double dy = y - vect.y;
		// epsilon is compared with the squared distance, so it is a squared tolerance: epsilon
		// 0.01 accepts points within 0.1 of each other.
		return dx*dx + dy*dy <= epsilon;
	}
	public void clamp(double minX, double minY, double maxX, double maxY) {
		x = NumberUtils.clamp(x, maxX, minX);
		y = NumberUtils.clamp(y, maxY, minY);
	}
	public double x;
	public double y;
	public Vectord2D set(double x, double y) {
		this.x=x;
		this.y=y;
		return this;
	}
	@Override
	public Vectord2D set(Vectord2D a) {
		set(a.x,a.y);
		return this;
	}
	public Vectord2D set(Vector2D a) {
		set(a.x,a.y);
		return this;
	}
	public void zero() {
		y=0;
		x=0;
	}
	public void normalize() {
		// A zero vector has length 0, so both components become NaN (0.0/0.0).
		final double m = this.length();
		x/=m;
		y/=m;
	}
	public double dot(Vectord2D other) {
		return other.x*x + other.y*y;
	}

	/**
	 * z component of cross product
	 * @param other
	 * @return
	 */
	public double cross(Vectord2D other) {
		// The result is positive when other lies counterclockwise from this in standard axes, for
		// example (1,0) cross (0,1) = 1.
		return x*other.y - y*other.x;
	}

	/**
	 * copy part of array pointed to by src[start] (length = len) 
	 * to array dest[0] (length > len)
	 * @param dest
	 * @param src
	 * @param start
	 * @param len
	 */
	public static void memcpy(Vectord2D[]dest, Vectord2D[] src, int start, int len) {
		// Values are copied with set, so dest[0..len-1] must already hold allocated vectors. For
		// example, start=2 and len=3 copies src[2..4] into dest[0..2].
		final int end = len + start;
		for(int i=start; i<end; i++)
			dest[i-start].set(src[i]);
	}
	/**
	 * set this vector to a-b
	 * @param a
	 * @param b
	 */
	public void diff(Vectord2D a, Vectord2D b) {
		x = a.x - b.x;
		y = a.y - b.y;
	}
	
	@Override
	public Vectord2D sub(Vectord2D a) {
		// Passing this as a gives x = this.x - a.x; each component is read before it is written,
		// so aliasing is harmless.
		diff(this,a);
		return this;
	}
	/**
	 * the square length of this vector (assuming a vector from 0,0)
	 * @return
	 */
	public double dis2() {
		return x*x + y*y;
	}
	public void event(MotionEvent e) {
		x = e.getX();
		y = e.getY();
	}
	public double dis2(Vectord2D v) {
		double dx = v.x-x;
		double dy = v.y-y;
		return dx*dx + dy*dy;
	}
	public double dis2(Vector2D v) {
		double dx = v.x-x;
		double dy = v.y-y;
		return dx*dx + dy*dy;
	}
	public double length() {
		return Math.sqrt(dis2());
	}
	public double dis(Vectord2D v) {
		return Math.sqrt(dis2(v));
	}	
	public float dis(Vector2D v) {
		return (float)Math.sqrt(dis2(v));
	}	
	/**
	 * This vector becomes the offset from its old position to v, that is v minus this.
	 */
	public void to(Vectord2D v) {
		set(v.x-x, v.y-y);
	}
	public void move(Vectord2D v) {
		add(v);
	}
	public void move(double a, double b) {
		x+=a;
		y+=b;
	}
	/**
	 * v is divided by scaleFactor before it is added, so a factor of 2 moves half of v; a factor
	 * of 0 gives infinities or NaN.
	 */
	public void move(Vectord2D v, double scaleFactor) {
		set(x+v.x/scaleFactor, y+v.y/scaleFactor);
	}
	@Override
	public Vectord2D add(Vectord2D v) {
		set(v.x+x, v.y+y);
		return this;
	}
	public Vectord2D add(Vector2D v) {
		set(v.x+x, v.y+y);
		return this;
	}
	public Vectord2D add(double a, double b) {
		set(x+a, y+b);
		return this;
	}
	public void scale(double v) {
		x*=v;
		y*=v;
	}
	public void divide(double v) {
		x/=v;
		y/=v;
	}
	public static void scale(Vectord2D[] vecs, double v) {
		for(int a=0; a<vecs.length; a++) {
			vecs[a].x*=v;
			vecs[a].y*=v;
		}
	}
	public double[] toArray() {
		double a[] = {x, y};
		return a;
	}

	public static double[] toArray(Vectord2D[] a) {
		// end is inclusive, so length-1 covers the whole array. An empty array gives end=-1, a
		// count of 0 and an empty result.
		return toArray(a,0,a.length-1); // no padding
	}

	public static double[] toArray(Vectord2D[] array, int start, int end) {
		// With an inclusive range, start=1 and end=3 give count 3 and a list of 6 interleaved x,y
		// values.
		final int count = (end - start + 1);
		final double flist[] = new double[count*2];
		for(int i=start; i<=end; i++) {
			flist[(i-start)*2] = array[i].x;
			flist[(i-start)*2 + 1] = array[i].y;
		}
		return flist;
	}

	public static Vectord2D[] toVectord2Ds(double[] flist) {
		// Input is read as x,y pairs, so it is expected to have an even length.
		final Vectord2D[] array = new Vectord2D[flist.length / 2];
		for(int x=0; x<flist.length; x+=2) {
			Vectord2D temp = new Vectord2D();
			temp.x = (double)flist[x];
			temp.y = (double)flist[x+1];
			array[x/2] = temp;
		}
		return array;
	}

	public static Vectord2D[] toVectord2Ds(Vector2D[] list) {
		Vectord2D[] array = new Vectord2D[list.length];
		for(int i=0; i<list.length; i++) {
			array[i] = new Vectord2D(list[i]);
		}
		return array;
	}
	
	/**
	 * check for overflow/ out of bounds
	 * @return
	 */
	public boolean isFinite() {
		return NumberUtils.isFinite(x, y); 
	}
	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}

	@Override
	public Vectord2D newCopy() {
		Vectord2D d;
		try {
			// If clone throws, the copy constructor is used instead; either path yields a new
			// object with the same x and y.
			d = (Vectord2D) super.clone();
		}catch (CloneNotSupportedException e) {
			d = new Vectord2D(this);
		}
		return d;
	}
	
	/**
	 * set this vector from the parsed string
	 * @param str
	 */
	public void fromString(String str) {
		String orig = str;
		// Every run of characters other than digits, '.' and '-' becomes one space. For example
		// "Vector(1.5, -2.0)" becomes "1.5 -2.0", which splits into exactly two parts.
		str = str.replaceAll("[^0-9\\.\\-]+", " ").trim();
		str = str.replaceAll("  ", " ");
		String[] parts = str.split(" ");
		if(parts.length != 2)
			throw new RuntimeException("couldn't convert string to Vector2D '"+ orig + "'");
		x = Double.parseDouble(parts[0]);
		y = Double.parseDouble(parts[1]);
	}
	@Override
	public Vectord2D mult(Vectord2D other) {
		// Only scalar multiplication and division are supported; mult(double) and div(double)
		// below change this vector in place and return it.
		throw new RuntimeException("mult unsupported");
	}
	@Override
	public Vectord2D div(Vectord2D other) {
		throw new RuntimeException("mult unsupported");
	}
	@Override
	public Vectord2D mult(double scale) {
		scale(scale);
		return this;
	}
	@Override
	public Vectord2D div(double scale) {
		divide(scale);
		return this;
	}
	

}
