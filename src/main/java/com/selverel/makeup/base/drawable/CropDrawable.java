/*
 * Draws the crop of a bitmap so that the crop's top-left corner lands at the canvas origin, with
 * the crop's size as the drawable's size. Draw first fills the crop's area with the background
 * colour, then draws only the part of the crop that lies inside the bitmap.
 */
package com.selverel.makeup.base.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Draws a rectangle of a bitmap at the origin, at its own size, over a background colour. */
public class CropDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final Rect mCrop;
	private final Rect mSrc = new Rect();
	private final Rect mDst = new Rect();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int mBackgroundColor = Color.TRANSPARENT;

	public CropDrawable(Bitmap bitmap) {
		this(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
	}

	public CropDrawable(Bitmap bitmap, Rect crop) {
		mBitmap = bitmap;
		// Copied, so later changes to the caller's Rect leave the crop unchanged.
		mCrop = new Rect(crop);
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return mCrop.width();
	}

	@Override
	public int getIntrinsicHeight() {
		return mCrop.height();
	}

	@Override
	public void draw(Canvas canvas) {
		if (Color.alpha(mBackgroundColor) != 0) {
			// setColor also replaces the paint's alpha, so the alpha from setAlpha is kept and
			// restored for the bitmap.
			int alpha = mPaint.getAlpha();
			mPaint.setColor(mBackgroundColor);
			canvas.drawRect(0, 0, mCrop.width(), mCrop.height(), mPaint);
			mPaint.setAlpha(alpha);
		}
		if (mBitmap.isRecycled())
			return;
		// the crop may reach past the bitmap: draw only the part inside it
		mSrc.set(mCrop);
		if (!mSrc.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()))
			return;
		mDst.set(mSrc);
		// Example: crop (10,20,110,120) on a 50x50 bitmap gives src (10,20,50,50) and dst
		// (0,0,40,30).
		mDst.offset(-mCrop.left, -mCrop.top);
		canvas.drawBitmap(mBitmap, mSrc, mDst, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
