package com.selverel.libs.facedetector.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PointsDrawable extends Drawable {
	static final String TAG = PointsDrawable.class.getSimpleName();

	int mContentWidth;
	int mContentHeight;

	Paint paint = new Paint();
	List<Points> mPoints; // sets of points, each drawn in its own color

	public PointsDrawable() {
		paint.setAntiAlias(true);
		paint.setColor(Color.GREEN);
		paint.setStyle(Style.STROKE);
		// With a round cap, drawPoint draws a dot whose diameter is the stroke width, here 10
		// pixels.
		paint.setStrokeWidth(10);
		paint.setStrokeCap(Paint.Cap.ROUND);
		mPoints = new ArrayList<Points>();
	}

	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
	}

	public void clearPoints() {
		mPoints.clear();
	}

	public void addPoints(Points pts) {
		mPoints.add(pts);
	}

	/**
	 * This appends a new set and does not replace the existing ones. pts must have an even length,
	 * because draw reads xys[k + 1] for every pair.
	 */
	public void setPoints(float[] pts) { // pts = {x1, y1, x2, y2, x3, y3, ...}
		Points points = new Points();
		points.setData(pts);
		addPoints(points);
	}

	/**
	 * The caller's list itself is stored, not a copy, so later changes to that list show up in the
	 * next draw.
	 */
	public void setPoints(List<Points> pts) {
		mPoints = pts;
	}

	@Override
	public int getIntrinsicWidth() {
		// This is 0 until setContentSize is called.
		return mContentWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mContentHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		Log.d(TAG, "DRAW bounds " + getBounds().left + " " + getBounds().top
				+ " " + getBounds().right + " " + getBounds().bottom);

		if (mPoints != null) {
			for (int i = 0; i < mPoints.size(); ++i) {
				Points pts = mPoints.get(i);
				// Null or zero-length data is skipped, so draw never indexes a missing array.
				if (pts.isEmpty())
					continue;
				// Every set writes its color into the shared paint, so the last drawn set's color
				// remains on the paint after draw.
				paint.setColor(pts.getColor());
				float[] xys = pts.getData();
				for (int k = 0; k < xys.length; k += 2) {
					canvas.drawPoint(xys[k], xys[k + 1], paint);
				}
			}
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * This class is used to contain one set of points. Sometimes users may want
	 * to use different colors to draw points on the same drawable. So, say,
	 * Points1 is drawn in green, and Points2 is drawn in blue, then you should
	 * create 2 Points objects, set their corresponding points data and set
	 * their colors. Then use addPoints(pt) to draw them into the drawable.
	 */
	public static class Points {
		private int color = Color.GREEN; // default color
		private float[] data = null; // points data

		public void setColor(int c) {
			color = c;
		}

		public int getColor() {
			return color;
		}

		public boolean isEmpty() {
			return data == null || data.length == 0;
		}

		public void setData(float[] d) {
			data = d;
		}

		public float[] getData() {
			return data;
		}
	}
}
