/*
 * Builds motion events for tests: one makes a single-pointer event, and two makes a two-finger
 * event with pointer ids 0 and 1. Each event has the same fixed down time and an event time 10 ms
 * later.
 */
package com.selverel.libs.widget;

import android.view.MotionEvent;

/** Builds the touch events a finger or two make on a view. */
public class Touches {
	static long downTime = 1000;

	public static MotionEvent one(int action, float x, float y) {
		return MotionEvent.obtain(downTime, downTime + 10, action, x, y, 0);
	}

	public static MotionEvent two(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		return MotionEvent.obtain(downTime, downTime + 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** the second finger going down or up */
	public static int second(int action) {
		// Puts pointer index 1 into the index bits above the action code; the action passed in
		// must carry no index already.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}
}
