/*
 * Paints a red stroke with one finger on a 100 by 100 paint view shown at twice its size and
 * checks the painted pixels in content coordinates. It then erases across the stroke's middle and
 * checks that only that part goes.
 */
package com.selverel.libs.widget;

import static com.selverel.libs.widget.Touches.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapPaintViewTest {

	@Test
	public void aStrokeIsPaintedWhereTheFingerWentOnTheContent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BitmapPaintView view = new BitmapPaintView(activity);
		view.allocate(100, 100);
		view.layout(0, 0, 200, 200); // content shown at twice its size
		view.enableTouchEvent(true);
		view.stealSingleTouch = true;
		view.setBrushColor(Color.RED);
		view.setBrushSize(8);

		// The screen stroke from (40, 100) to (160, 100) maps at scale 2 to content (20, 50) to
		// (80, 50). So (50, 50) and (25, 50) lie on it, (10, 50) lies before its start, and (50,
		// 20) is far above its 8-wide line.
		view.onTouchEvent(one(MotionEvent.ACTION_DOWN, 40, 100));
		view.onTouchEvent(one(MotionEvent.ACTION_MOVE, 160, 100));
		view.onTouchEvent(one(MotionEvent.ACTION_UP, 160, 100));

		Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.drawBitmap(new Canvas(out));
		assertEquals(Color.RED, out.getPixel(50, 50));
		assertEquals(Color.RED, out.getPixel(25, 50));
		assertEquals(0, out.getPixel(50, 20));
		assertEquals(0, out.getPixel(10, 50));

		view.setErase(true);
		// The eraser goes from screen (100, 90) to (100, 110), content (50, 45) to (50, 55),
		// cutting the stroke at x 50 but leaving x 30 red.
		view.onTouchEvent(one(MotionEvent.ACTION_DOWN, 100, 90));
		view.onTouchEvent(one(MotionEvent.ACTION_UP, 100, 110));
		// Clears the output first, so pixels from the earlier draw cannot hide the erase.
		out.eraseColor(0);
		view.drawBitmap(new Canvas(out));
		assertNotEquals(Color.RED, out.getPixel(50, 50));
		assertEquals(Color.RED, out.getPixel(30, 50));
	}
}
