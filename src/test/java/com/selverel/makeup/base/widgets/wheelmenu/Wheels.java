package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

/** What a wheel offers, and a finger tapping one of its options. */
public class Wheels {

	public static int optionCount(WheelMenu menu) {
		return menu.wheel.items == null ? 0 : menu.wheel.items.length;
	}

	public static Object optionId(WheelMenu menu, int index) {
		return menu.optionIds == null ? null : menu.optionIds[index];
	}

	/** the middle of the option's arc */
	static float[] middle(WheelMenu menu, int index) {
		WheelDrawable w = menu.wheel;
		// Angles start at PI, pointing left, from the bottom-right corner. For example, index 0
		// with rotation 0 and arcAngle PI/6 gives PI + PI/12.
		double angle = Math.PI + w.rotation.getValue() + (index + 0.5) * w.arcAngle;
		// Midway between the inner and outer edges of the ring.
		double radius = (w.startLength + w.endLength) / 2;
		Rect b = w.getBounds();
		// Between PI and 3PI/2 the cosine and sine are both negative, so the point lies up and
		// left of the corner.
		return new float[] { (float) (b.right + radius * Math.cos(angle)), (float) (b.bottom + radius * Math.sin(angle)) };
	}

	/** the colour the menu shows in the middle of the option's arc */
	public static int colour(WheelMenu menu, int index) {
		// The colour comes from what is actually drawn, not from the option's data.
		Bitmap drawn = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
		menu.draw(new Canvas(drawn));
		float[] at = middle(menu, index);
		return drawn.getPixel((int) at[0], (int) at[1]);
	}

	/** taps the middle of the option's arc */
	public static void tap(WheelMenu menu, int index) {
		float[] at = middle(menu, index);
		float x = at[0], y = at[1];
		long now = SystemClock.uptimeMillis();
		// Both events share one down time, and the up comes 50 ms later, as a short tap.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** a finger putting the slider at a fraction of its arc, from its start */
	public static void slide(WheelSlider slider, double fraction) {
		// The slider spans a quarter turn from PI to 3PI/2 about its bottom-right corner. 0.75
		// gives PI + 3PI/8.
		double angle = Math.PI + fraction * Math.PI / 2;
		// Midway between the slider's inner radius and its width.
		double radius = (slider.startRadius + slider.getWidth()) / 2;
		float x = (float) (slider.getWidth() + radius * Math.cos(angle));
		float y = (float) (slider.getHeight() + radius * Math.sin(angle));
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
