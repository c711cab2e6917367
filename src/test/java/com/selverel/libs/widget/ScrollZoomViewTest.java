/*
 * Checks the pan and zoom view. A 200 by 200 content in a 400 by 400 view is fitted at scale 2,
 * one finger pans by its drag, and two fingers zoom about their midpoint within the set limits.
 * Requiring two touches stops one-finger panning, setting an equal matrix does not notify, and
 * with touch off events are declined. The shared setup counts matrix change notifications in a
 * field.
 */
package com.selverel.libs.widget;

import static com.selverel.libs.widget.Touches.one;
import static com.selverel.libs.widget.Touches.second;
import static com.selverel.libs.widget.Touches.two;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollZoomViewTest {
	ScrollZoomView view;
	/**
	 * Counts onMatrixChanged calls since setUp.
	 */
	int notified;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new ScrollZoomView(activity);
		view.setContentSize(200, 200);
		view.layout(0, 0, 400, 400);
		view.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener() {
			@Override
			public void onMatrixChanged(ScrollZoomView who, Matrix matrix) {
				notified++;
			}
		});
	}

	/**
	 * Reads the view's content-to-screen matrix into its nine values, indexed by constants such as
	 * Matrix.MSCALE_X and MTRANS_X.
	 */
	static float[] values(ScrollZoomView view) {
		Matrix m = new Matrix();
		view.getInnerTransformMatrix(m);
		float[] v = new float[9];
		m.getValues(v);
		return v;
	}

	@Test
	public void contentIsFittedOnceTheViewHasASize() {
		// 400 / 200 gives the scale of 2, and with equal aspect the content fills the view with no
		// offset.
		float[] v = values(view);
		assertEquals(2f, v[Matrix.MSCALE_X], 1e-4);
		assertEquals(0f, v[Matrix.MTRANS_X], 1e-4);
	}

	@Test
	public void oneFingerPansByTheDrag() {
		// A drag of (30, -20) screen pixels moves the translation by exactly that and leaves the
		// scale at 2.
		assertTrue(view.onTouchEvent(one(MotionEvent.ACTION_DOWN, 100, 100)));
		view.onTouchEvent(one(MotionEvent.ACTION_MOVE, 130, 80));
		view.onTouchEvent(one(MotionEvent.ACTION_UP, 130, 80));
		float[] v = values(view);
		assertEquals(30f, v[Matrix.MTRANS_X], 1e-3);
		assertEquals(-20f, v[Matrix.MTRANS_Y], 1e-3);
		assertEquals(2f, v[Matrix.MSCALE_X], 1e-4);
	}

	@Test
	public void pinchZoomsAboutTheFingersAndStopsAtTheLimits() {
		view.setMaxZoom(3f);
		view.onTouchEvent(one(MotionEvent.ACTION_DOWN, 150, 200));
		// The second finger goes down 100 pixels from the first. Spreading them to 200 apart asks
		// for scale 2 × 2 = 4, which the maximum of 3 caps.
		view.onTouchEvent(two(second(MotionEvent.ACTION_POINTER_DOWN), 150, 200, 250, 200));
		view.onTouchEvent(two(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
		assertEquals(3f, values(view)[Matrix.MSCALE_X], 1e-3);
		// the content point between the fingers stays under them
		float[] v = values(view);
		// Screen x 200, the fingers' midpoint, was content x 200 / 2 = 100 before the pinch, and
		// (200 - tx) / scale must still give 100.
		assertEquals(100f, (200 - v[Matrix.MTRANS_X]) / v[Matrix.MSCALE_X], 1e-3);

		view.setMinZoom(1.5f);
		// Bringing the fingers to 20 apart asks for a much smaller scale, which the new minimum
		// holds at 1.5.
		view.onTouchEvent(two(MotionEvent.ACTION_MOVE, 190, 200, 210, 200));
		assertEquals(1.5f, values(view)[Matrix.MSCALE_X], 1e-3);
	}

	@Test
	public void withTwoFingersNeededOneFingerDoesNotPan() {
		// With two touches required, the one-finger drag leaves the translation at 0.
		view.setMinTouches(2);
		view.onTouchEvent(one(MotionEvent.ACTION_DOWN, 100, 100));
		view.onTouchEvent(one(MotionEvent.ACTION_MOVE, 160, 160));
		assertEquals(0f, values(view)[Matrix.MTRANS_X], 1e-4);
	}

	@Test
	public void anEqualMatrixIsNotPassedOnAndTouchOffLetsTouchesThrough() {
		Matrix m = new Matrix();
		view.getInnerTransformMatrix(m);
		// Setting back the matrix just read must not notify, while one moved by 5 pixels notifies
		// exactly once.
		view.setInnerTransformMatrix(m);
		assertEquals(0, notified);
		m.postTranslate(5, 0);
		view.setInnerTransformMatrix(m);
		assertEquals(1, notified);

		// With touch off, onTouchEvent returns false, so the event is left for other handlers.
		view.enableTouchEvent(false);
		assertEquals(false, view.onTouchEvent(one(MotionEvent.ACTION_DOWN, 100, 100)));
	}
}
