package com.selverel.makeup.base.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws nothing: it clips the canvas to a rounded rectangle of its bounds and leaves the clip on, so that the
 * layers drawn after it in a LayerDrawable get rounded corners.
 */
public class RoundedCanvasDrawable extends Drawable {
	private final float mCornerFraction;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	/** @param cornerFraction corner radius as a fraction of the smaller side */
	public RoundedCanvasDrawable(float cornerFraction) {
		mCornerFraction = cornerFraction;
	}

	@Override
	public void draw(Canvas canvas) {
		mRect.set(getBounds());
		float radius = mCornerFraction * Math.min(mRect.width(), mRect.height());
		mPath.rewind();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		canvas.clipPath(mPath);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}
}
