/*
 * Draws a horizontal progress bar: a background fill over the bounds, then a foreground rect from
 * the left edge. A level change sets the target level and restarts the timer. Each draw moves the
 * shown level toward the target by a step scaled by the timer value, clamps it so it does not
 * overshoot, and invalidates itself until the two match, which animates the bar.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.selverel.utils.DeviceInfo;
import com.selverel.utils.Timer;

public class SimpleProgressDrawable extends Drawable {
	/**
	 * Levels use the 0–10000 Drawable level scale.
	 */
	int MAX_LEVEL = 10000;
	double MAX_LEVELD = (double)MAX_LEVEL;
	/**
	 * drawLevel is the animated value on screen; curLevel is the target set by onLevelChange.
	 */
	double drawLevel;
	double curLevel;
	double speed;
	
	int alpha;
	Paint paint = new Paint();
	RectF barRect = new RectF();
	Timer timer;
	
	int bgColor = 0xFFFFFFFF;
	int fgColor = 0xFF00FF00;

	String text = null;

	public SimpleProgressDrawable() {
		curLevel = drawLevel = 0.0;
		speed = 30.0;
		timer = new Timer();
		speed = DeviceInfo.dpToPixels(30);
		paint.setAntiAlias(true);
	}

	public void setText(String text)
	{
	}
	
	public void textUpdate()
	{
	}
	
	public void setBackgroundColor(int color)
	{
		bgColor = color;
		invalidateSelf();
	}

	public void setFgColor(int color)
	{
		fgColor = color;
		invalidateSelf();
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// dt is read from the timer, which onLevelChange restarts.
		double dt = timer.seconds();
		Rect r = getBounds();
		double dir;
		
		if (drawLevel > curLevel)
			dir = -1.0f;
		else
			dir = 1.0f;
		
		// speed equals the width, so the step reduces to dir*dt*10000; for example, a dt of 0.25
		// moves the bar 2500 level units. A zero width snaps the bar straight to the target.
		speed = r.width();
		if (r.width() > 0)
			drawLevel += speed*dir*dt*MAX_LEVELD/r.width();
		else
			drawLevel = curLevel;

		// Clamp so the step stops at the target instead of passing it.
		if (dir > 0)
		{
			if (drawLevel > curLevel)
				drawLevel = curLevel;
		}
		else
		{
			if (drawLevel < curLevel)
				drawLevel = curLevel;
		}
	
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		canvas.drawRect(getBounds(), paint);

		// Example: width 200 and drawLevel 2500 give a bar 50 pixels wide.
		int progWidth = (int)Math.round(r.width() * drawLevel/MAX_LEVEL);
		barRect.set(r);
		barRect.right = progWidth + barRect.left;
		paint.setColor(fgColor);
		canvas.drawRect(barRect, paint);

		// Keep animating until the bar reaches the current level
		if (drawLevel != curLevel)
			invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
	
	@Override
	public int getIntrinsicHeight()
	{
		return DeviceInfo.dpToPixels(2);
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		curLevel = level;
		// Level 0 empties the bar at once instead of animating it down.
		if (level == 0)
			drawLevel = 0;
		invalidateSelf();
		timer.start();
		return true;
	}
}
