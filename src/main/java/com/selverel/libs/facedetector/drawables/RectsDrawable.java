/*
 * Drawable that strokes a flat list of rectangles, four floats each, with one shared paint that
 * defaults to cyan. Its intrinsic size comes only from setContentSize, not from the rectangles.
 */
package com.selverel.libs.facedetector.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class RectsDrawable extends Drawable {
	static final String TAG = PointsDrawable.class.getSimpleName();

	int mContentWidth;
	int mContentHeight;

	Paint paint = new Paint();
	float[] mRects; // one rectangle: {x1, y1, x2, y2}. x1,y1 => left, top; x2,
					// y2 => right, bottom

	public RectsDrawable() {
		paint.setAntiAlias(true);
		paint.setColor(Color.CYAN);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
	}

	/**
	 * A clone is stored, so later changes to the caller's array do not affect drawing, and null
	 * removes all rectangles.
	 */
	public void setRects(float[] rs) {
		// clear the rects if null
		if (rs == null) {
			mRects = null;
			return;
		}

		// assign rects to the internal array
		mRects = rs.clone();
	}

	/**
	 * Every rectangle shares this one paint, so this changes the color of all of them together.
	 */
	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public int getIntrinsicWidth() {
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
		if (mRects != null) {
			// Floats that do not fill a whole rectangle are ignored: a length-10 array gives
			// numRects 2 and end 8, so indices 8 and 9 are never drawn.
			int numRects = mRects.length / 4;
			int end = numRects * 4;
			for (int i = 0; i < end; i += 4) {
				canvas.drawRect(mRects[i], mRects[i + 1], mRects[i + 2],
						mRects[i + 3], paint);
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
}
