/*
 * Animates a loading indicator. start schedules this drawable as a Runnable through its callback.
 * Each run moves the lit index one block forward, wrapping at the block count, then redraws and
 * reschedules while running. draw paints the block at that index in the on colour and the others
 * in the off colour, either as a row of squares or as a ring of dots.
 */
package com.selverel.makeup.base.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** A row or ring of blocks that light up one after another. */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

	public enum EShape {
		LINE, CIRCLE
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mOnColor = Color.WHITE;
	private int mOffColor = Color.GRAY;
	private EShape mShape = EShape.LINE;
	private int mBlocks = 5;
	private long mBlockTime = 200;
	private int mLit;
	private boolean mRunning;

	public void setColors(int on, int off) {
		mOnColor = on;
		mOffColor = off;
		invalidateSelf();
	}

	public void setShape(EShape shape) {
		mShape = shape;
		invalidateSelf();
	}

	public void setNumberOfBlocks(int blocks) {
		// Clamped to at least one so the modulo in run and the divisions in draw never see zero.
		// Nothing is invalidated here. A lit index beyond the new count leaves no block lit until
		// the next tick, whose modulo brings it back into range.
		mBlocks = Math.max(1, blocks);
	}

	public void setBlockTime(long ms) {
		// Read each time a tick is scheduled, so a change takes effect from the next tick; the
		// tick already pending keeps its old delay.
		mBlockTime = ms;
	}

	@Override
	public void start() {
		// Cancelling first keeps a restart from leaving two pending ticks, which would advance the
		// blocks twice per period.
		stop();
		mLit = 0;
		mRunning = true;
		scheduleSelf(this, SystemClock.uptimeMillis() + mBlockTime);
		invalidateSelf();
	}

	@Override
	public void stop() {
		mRunning = false;
		unscheduleSelf(this);
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void run() {
		mLit = (mLit + 1) % mBlocks;
		invalidateSelf();
		// Rescheduling only while running is what ends the chain after stop.
		if (mRunning)
			scheduleSelf(this, SystemClock.uptimeMillis() + mBlockTime);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		for (int i = 0; i < mBlocks; i++) {
			mPaint.setColor(i == mLit ? mOnColor : mOffColor);
			if (mShape == EShape.CIRCLE) {
				// Angle 0 is at the top and grows clockwise, because x uses sin and y subtracts
				// cos.
				double angle = 2 * Math.PI * i / mBlocks;
				float r = Math.min(b.width(), b.height()) / 2f;
				// The chord between neighbouring points on radius r is 2r·sin(π/n), so this radius
				// is 80% of half of it. For example, 5 blocks in 100 px bounds give r 50 and a dot
				// of about 23.5, with centres on radius about 26.5 so the dots stay inside the
				// bounds.
				float dot = r * (float) Math.sin(Math.PI / mBlocks) * 0.8f;
				canvas.drawCircle(b.exactCenterX() + (r - dot) * (float) Math.sin(angle),
						b.exactCenterY() - (r - dot) * (float) Math.cos(angle), dot, mPaint);
			} else {
				float w = b.width() / (float) mBlocks;
				// Each block gets an equal cell of the width and is a square of 80% of the cell's
				// smaller side, centred in it. For example, 200x30 bounds with 5 blocks give cells
				// 40 wide and squares 24 on a side, starting 8 px into each cell.
				float side = Math.min(w, b.height()) * 0.8f;
				float x = b.left + w * i + (w - side) / 2;
				float y = b.exactCenterY() - side / 2;
				canvas.drawRect(x, y, x + side, y + side, mPaint);
			}
		}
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
