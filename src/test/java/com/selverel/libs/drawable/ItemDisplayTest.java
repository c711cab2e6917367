/*
 * Checks the item display of a view that shows its content at twice its size. An item takes a
 * touch only once movement is allowed, and a drag then moves it by the drag divided by that scale.
 * A touch beside every item is declined, so it can reach the view underneath.
 */
package com.selverel.libs.drawable;

import static com.selverel.libs.widget.Touches.one;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.selverel.libs.widget.AddonView;
import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemDisplayTest {

	@Test
	public void aDragMovesTheItemByTheDragInContentCoordinates() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AddonView view = new AddonView(activity);
		view.setContentSize(200, 200);
		// A 200 by 200 content in a 400 by 400 view gives a scale of 2, so screen distances halve
		// when mapped back to content.
		view.layout(0, 0, 400, 400); // content shown at twice its size
		ItemDisplay display = view.getItemDisplay();
		// The item is 20 by 20 content pixels centred at (50, 50), which is (100, 100) on screen
		// at scale 2, where the touches below land.
		display.addItem(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), new Vector2D(50, 50));

		// movement not allowed: the touch goes to the view underneath
		assertFalse(display.onTouch(view, one(MotionEvent.ACTION_DOWN, 100, 100)));

		view.setAllowMovement(true);
		assertTrue(display.onTouch(view, one(MotionEvent.ACTION_DOWN, 100, 100)));
		display.onTouch(view, one(MotionEvent.ACTION_MOVE, 160, 140));
		display.onTouch(view, one(MotionEvent.ACTION_UP, 160, 140));
		// The drag of (60, 40) screen pixels becomes (30, 20) content pixels at scale 2, taking
		// the centre from (50, 50) to (80, 70).
		Vector2D center = display.getItemCenter(0);
		assertEquals(80f, center.x, 1e-3);
		assertEquals(70f, center.y, 1e-3);

		// a touch beside every item is not taken
		assertFalse(display.onTouch(view, one(MotionEvent.ACTION_DOWN, 390, 390)));
	}
}
