package com.selverel.makeup.base.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A crayon: drawn lower in its bounds, and raised when touched or selected. */
public class PenDrawable extends Drawable {
	/** how far down an idle crayon sits, as a fraction of its height */
	static final float IDLE_DROP = 0.2f;

	public boolean mIsTouchOver;
	public boolean mIsSelected;
	/** stretch the crayon to the bounds instead of keeping its size */
	public boolean mDoFitXY;

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();

	public PenDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		if (mDoFitXY)
			mDst.set(b);
		else
			mDst.set(b.left, b.top, b.left + mBitmap.getWidth(), b.top + mBitmap.getHeight());
		if (!mIsTouchOver && !mIsSelected)
			mDst.offset(0, (int) (mDst.height() * IDLE_DROP));
		canvas.save();
		canvas.clipRect(b);
		canvas.drawBitmap(mBitmap, null, mDst, mPaint);
		canvas.restore();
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
