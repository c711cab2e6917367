/*
 * Drives the app through its extras bar as a user would. It opens and closes panes, paints
 * blemishes with undo, whitens teeth after opening the mouth, and places and drags sunglasses and
 * jewelry up to the add-on limit. It also burns crayon strokes and add-ons into the final image.
 * After each tap that starts work the tests wait for idle and flush the renderer before checking.
 * Content positions become screen touches through each view's inner transform matrix.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.AppHost.dialog;
import static com.selverel.makeup.base.AppHost.press;
import static com.selverel.makeup.base.AppHost.runUntil;
import static com.selverel.makeup.base.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.widget.AddonView;
import com.selverel.libs.widget.BitmapPaintView;
import com.selverel.libs.widget.Touches;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.layout.ClosableLayout;
import com.selverel.makeup.base.widgets.blemish.BlemishBitmapView;
import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * Starts the app until it is ready and opens the extras bar, failing if the bar is not on
	 * screen.
	 */
	static VirtualMakeoverActivity startWithExtras() {
		VirtualMakeoverActivity app = AppHost.start();
		tap(app, R.id.vm_btn_extras);
		assertTrue(app.findViewById(R.id.vm_menu_extra).isShown());
		return app;
	}

	/** taps an extra and lets what it starts settle */
	static void extra(VirtualMakeoverActivity app, int id) {
		tap(app, id);
		// Waits for loading to end before flushing the renderer, so work posted to the render
		// thread while loading is also done.
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
	}

	/**
	 * Sends a down, four moves at quarter steps and an up, the up at 50 ms. A drag from (0, 0) to
	 * (40, 0) moves through x 10, 20, 30 and 40, and dispatchTouchEvent lets the view's own touch
	 * handling run.
	 */
	static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Maps a content point to view coordinates; at scale 2 and no offset, content (10, 5) comes
	 * out at (20, 10).
	 */
	static float[] onScreen(com.selverel.libs.widget.ScrollZoomView view, float x, float y) {
		Matrix m = new Matrix();
		view.getInnerTransformMatrix(m);
		float[] pt = { x, y };
		m.mapPoints(pt);
		return pt;
	}

	@Test
	public void theExtrasBarAndItsPanesOpenAndClose() {
		VirtualMakeoverActivity app = startWithExtras();
		extra(app, R.id.vm_btn_sunglasses);
		ClosableLayout pane = (ClosableLayout) app.findViewById(R.id.vm_menu_sunglasses);
		assertTrue(pane.isShown());
		View back = pane.findViewById(R.id.closable_btn_back);
		int[] at = new int[2];
		back.getLocationInWindow(at);
		// The screen is composited from the window and the renderer, so a back button centre that
		// differs from the pixel just right of it shows the button is drawn over the pane.
		Bitmap screen = AppHost.screen(app);
		assertNotEquals(screen.getPixel(at[0] + back.getWidth() + 2, at[1] + 2), // the pane beside it
				screen.getPixel(at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2));
		// Back returns to the extras bar, while close on the jewelry pane hides the bar and shows
		// the wheel menu.
		tap(back);
		assertTrue(app.findViewById(R.id.vm_menu_extra).isShown());
		extra(app, R.id.vm_btn_jewelry);
		pane = (ClosableLayout) app.findViewById(R.id.vm_menu_jewelry);
		tap(pane.findViewById(R.id.closable_btn_close));
		assertEquals(View.GONE, app.findViewById(R.id.vm_menu_extra).getVisibility());
		assertTrue(app.findViewById(R.id.vm_menu_wheel).isShown());
		// Two taps on the extras button open the bar and then close it.
		tap(app, R.id.vm_btn_extras);
		tap(app, R.id.vm_btn_extras);
		assertEquals(View.GONE, app.findViewById(R.id.vm_menu_extra).getVisibility());
	}

	@Test
	public void blemishesArePaintedErasedAndSavedWithAnUndoStep() {
		VirtualMakeoverActivity app = startWithExtras();
		extra(app, R.id.vm_btn_blemish);
		BlemishBitmapView face = (BlemishBitmapView) app.findViewById(R.id.blemish_bv_face);
		// The crop view has a size only after layout, so the loop waits for a width before its
		// matrix is used.
		runUntil("the face crop", () -> face.isShown() && face.getWidth() > 0);
		AppHost.runFor(100);
		RectF box = new RectF(app.mImageProcessor.mFaceLift.getFacebox());
		// The detected face box must lie within the picture the renderer shows.
		assertTrue(new RectF(0, 0, AppHost.renderer(app).contentWidth, AppHost.renderer(app).contentHeight).contains(box));
		// the crop is the photo's face, shown zoomed to the view
		Bitmap lifted = app.mImageProcessor.mFaceLift.getFaceliftedFace();
		// Crop pixel (5, 5) equals the original at the box corner plus 5, so the crop starts at
		// the box's top left.
		assertEquals(app.mImageProcessor.mImageData.getOriginalImage().getPixel((int) box.left + 5, (int) box.top + 5),
				lifted.getPixel(5, 5));
		// One box width in content spans more than that many screen pixels, so the crop is shown
		// zoomed in.
		assertTrue(onScreen(face, box.width(), 0)[0] - onScreen(face, 0, 0)[0] > box.width());

		// one finger smooths where it goes, in the crop's coordinates
		float[] at = onScreen(face, box.width() / 2, box.height() / 2);
		// A 1-pixel drag at the crop's centre paints the mask at (cx, cy), because the mask is in
		// crop coordinates, and leaves (1, 1) clear.
		drag(face, at[0], at[1], at[0] + 1, at[1]);
		int cx = (int) (box.width() / 2), cy = (int) (box.height() / 2);
		assertTrue(Color.alpha(face.getBlemishMask().getPixel(cx, cy)) > 0);
		assertEquals(0, Color.alpha(face.getBlemishMask().getPixel(1, 1)));

		// two fingers pan and zoom instead
		Matrix m0 = new Matrix();
		face.getInnerTransformMatrix(m0);
		// Both fingers move by (20, 30) with the spacing kept at 50, so the gesture pans without
		// zooming, changes the matrix and paints nothing.
		face.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_DOWN, 10, 10));
		face.dispatchTouchEvent(Touches.two(Touches.second(MotionEvent.ACTION_POINTER_DOWN), 10, 10, 60, 10));
		face.dispatchTouchEvent(Touches.two(MotionEvent.ACTION_MOVE, 30, 40, 80, 40));
		face.dispatchTouchEvent(Touches.two(Touches.second(MotionEvent.ACTION_POINTER_UP), 30, 40, 80, 40));
		face.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_UP, 30, 40));
		Matrix m1 = new Matrix();
		face.getInnerTransformMatrix(m1);
		assertNotEquals(m0, m1);
		assertEquals(0, Color.alpha(face.getBlemishMask().getPixel(1, 1)));

		// Erase, then Reset
		at = onScreen(face, box.width() / 2, box.height() / 2);
		// Each tool is the second child of one of the bottom bar's first three groups; the checks
		// below show tools[0] paints, tools[1] erases and tools[2] resets.
		ViewGroup buttons = (ViewGroup) app.findViewById(R.id.blemish_container_bottom);
		View[] tools = { ((ViewGroup) buttons.getChildAt(0)).getChildAt(1), ((ViewGroup) buttons.getChildAt(1)).getChildAt(1),
				((ViewGroup) buttons.getChildAt(2)).getChildAt(1) };
		tap(tools[1]);
		drag(face, at[0], at[1], at[0] + 1, at[1]);
		assertTrue(Color.alpha(face.getBlemishMask().getPixel(cx, cy)) < 8); // the eraser is feathered
		tap(tools[0]);
		drag(face, at[0], at[1], at[0] + 1, at[1]);
		// After painting again, Reset clears the mask to alpha 0 at the centre.
		tap(tools[2]);
		assertEquals(0, Color.alpha(face.getBlemishMask().getPixel(cx, cy)));

		// Cancel brings back the mask as it was; Save keeps it, with an undo step
		tap(tools[0]);
		drag(face, at[0], at[1], at[0] + 1, at[1]);
		// Cancel drops the stroke painted since the pane opened, leaving the centre clear, and
		// returns to the extras bar.
		tap(app, R.id.blemish_btn_cancel);
		assertEquals(0, Color.alpha(face.getBlemishMask().getPixel(cx, cy)));
		assertTrue(app.findViewById(R.id.vm_menu_extra).isShown());
		extra(app, R.id.vm_btn_blemish);
		// The same view object is reused, so only its visibility is waited for before the touch
		// point is recomputed from its matrix.
		runUntil("the face crop", () -> face.isShown());
		at = onScreen(face, box.width() / 2, box.height() / 2);
		drag(face, at[0], at[1], at[0] + 1, at[1]);
		tap(app, R.id.blemish_btn_save);
		AppHost.waitForIdle(app);
		// Save passes the mask to the main blemish view, and undo then clears the crop view's mask
		// at the centre.
		assertTrue(Color.alpha(app.mBlemishView.getAlphaMask().getPixel(cx, cy)) > 0);
		tap(app, R.id.vm_btn_undo);
		AppHost.waitForIdle(app);
		assertEquals(0, Color.alpha(face.getBlemishMask().getPixel(cx, cy)));
	}

	/** the user adjusts the face: the mouth is open, and its inner lip's bottom point goes down */
	static void openMouth(VirtualMakeoverActivity app) {
		// Steps through four adjust screens, confirms the dialog and lets animations settle before
		// dragging.
		tap(app, R.id.vm_btn_adjust);
		for (int step = 0; step < 4; step++)
			tap(app, R.id.adjust_btn_next);
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();
		com.selverel.libs.widget.dotview.DotView dots = (com.selverel.libs.widget.dotview.DotView) app.findViewById(R.id.adjust_dv_dots);
		// Face point 24 is dragged 30 screen pixels down on the dot view, and next commits the
		// change.
		Vector2D bottom = app.mImageProcessor.mFacePoints.getAllFacePoints()[24];
		float[] at = onScreen(dots, bottom.x, bottom.y);
		drag(dots, at[0], at[1], at[0], at[1] + 30);
		tap(app, R.id.adjust_btn_next);
		AppHost.waitForIdle(app);
	}

	@Test
	public void teethAreWhitenedOnlyWithAnOpenMouth() {
		VirtualMakeoverActivity app = startWithExtras();
		extra(app, R.id.vm_btn_teeth_whiten);
		// With the mouth closed, whitening shows a dialog with the teeth title instead of the
		// pane; OK dismisses it.
		assertEquals(app.getString(R.string.dialogok_teeth_title), shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_POSITIVE);

		openMouth(app);
		tap(app, R.id.vm_btn_extras);
		extra(app, R.id.vm_btn_teeth_whiten);
		ClosableLayout pane = (ClosableLayout) app.findViewById(R.id.vm_menu_teeth_whiten);
		assertTrue(pane.isShown());
		// The slider row is the pane's third child: its first group holds the seek bar at index 1,
		// and its second group the percent label.
		ViewGroup slider = (ViewGroup) pane.getChildAt(2);
		SeekBar bar = (SeekBar) ((ViewGroup) slider.getChildAt(0)).getChildAt(1);
		runUntil("the slider", () -> bar.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		// Drags from 10% to 60% of the bar's width; the label follows while the finger is still
		// down, so the text is checked before the up event.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.1f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f, y, 0));
		android.widget.TextView percent = (android.widget.TextView) ((ViewGroup) slider.getChildAt(1)).getChildAt(0);
		assertEquals(bar.getProgress() + "%", percent.getText().toString());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, y, 0));
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		// After the release, the renderer's third slow enhancement holds the progress as a
		// fraction (50% becomes 0.5), and a teeth mask and a non-empty teeth region are set.
		assertEquals(bar.getProgress() / 100f, AppHost.renderer(app).slowEnhancements.get(2), 1e-3);
		assertTrue(AppHost.renderer(app).teethMask != null);
		assertTrue(AppHost.renderer(app).teethRegion.width() > 0);

		// Undo sets that enhancement back to 0.
		tap(app, R.id.vm_btn_undo);
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		assertEquals(0f, AppHost.renderer(app).slowEnhancements.get(2), 1e-3);
	}

	static ItemDisplay addons(VirtualMakeoverActivity app) {
		return ((AddonView) app.findViewById(R.id.vm_av_addon)).getItemDisplay();
	}

	@Test
	public void oneSunglassesSitOverTheEyesAndMove() {
		VirtualMakeoverActivity app = startWithExtras();
		extra(app, R.id.vm_btn_sunglasses);
		// The choices strip is the first child of the pane's third child, and each choice's first
		// child is the image that is tapped.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) app.findViewById(R.id.vm_menu_sunglasses)).getChildAt(2)).getChildAt(0);
		tap(((ViewGroup) strip.getChildAt(0)).getChildAt(0));
		ItemDisplay items = addons(app);
		assertEquals(1, items.getItemCount());
		RectF eyes = new RectF();
		app.mImageProcessor.mFacePoints.getEyeRegion(eyes);
		// The new sunglasses are centred on the eye region horizontally, within 1 content pixel.
		Vector2D center = items.getItemCenter(0);
		assertEquals(eyes.centerX(), center.x, 1f);

		AddonView view = (AddonView) app.findViewById(R.id.vm_av_addon);
		float[] at = onScreen(view, center.x, center.y);
		// A screen drag of (20, 10) moves the item by 20 / scale in content x, where scale is the
		// screen width of one content pixel; at scale 2 that is 10.
		drag(view, at[0], at[1], at[0] + 20, at[1] + 10);
		float scale = onScreen(view, 1, 0)[0] - onScreen(view, 0, 0)[0];
		assertEquals(center.x + 20 / scale, items.getItemCenter(0).x, 0.5f);

		// Choosing other sunglasses replaces the pair instead of adding one, so the count stays 1.
		tap(((ViewGroup) strip.getChildAt(1)).getChildAt(0));
		assertEquals(1, items.getItemCount());
	}

	@Test
	public void jewelryIsAddedUpToTheLimitAndClosed() {
		VirtualMakeoverActivity app = startWithExtras();
		extra(app, R.id.vm_btn_jewelry);
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) app.findViewById(R.id.vm_menu_jewelry)).getChildAt(2)).getChildAt(0);
		// Alternates the first two jewels until the add-on limit is reached; one more tap shows
		// the limit toast and adds nothing.
		for (int i = 0; i < MemoryManager.numAddons; i++)
			tap(((ViewGroup) strip.getChildAt(i % 2)).getChildAt(0));
		ItemDisplay items = addons(app);
		assertEquals(MemoryManager.numAddons, items.getItemCount());
		tap(((ViewGroup) strip.getChildAt(0)).getChildAt(0));
		AppHost.runFor(10);
		assertEquals(app.getString(R.string.toast_addon_limit_message), ShadowToast.getTextOfLatestToast());
		assertEquals(MemoryManager.numAddons, items.getItemCount());

		// the close control at an item's top right corner takes it away
		ItemDisplay.Item item = items.getItem(items.getItemCount() - 1);
		AddonView view = (AddonView) app.findViewById(R.id.vm_av_addon);
		Vector2D c = items.getItemCenter(items.getItemCount() - 1);
		// The close control is at centre x plus half the width and centre y minus half the height,
		// mapped to screen; a down and an up there remove the last item.
		float[] close = onScreen(view, c.x + item.getWidth() / 2, c.y - item.getHeight() / 2);
		view.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_DOWN, close[0], close[1]));
		view.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_UP, close[0], close[1]));
		assertEquals(MemoryManager.numAddons - 1, items.getItemCount());
	}

	@Test
	public void crayonStrokesAndAddOnsAreBurntIntoTheFinalImage() {
		VirtualMakeoverActivity app = startWithExtras();
		extra(app, R.id.vm_btn_jewelry);
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) app.findViewById(R.id.vm_menu_jewelry)).getChildAt(2)).getChildAt(0);
		tap(((ViewGroup) strip.getChildAt(0)).getChildAt(0));
		Vector2D jewel = addons(app).getItemCenter(0);
		// Back leaves the jewel placed and returns to the extras bar before the crayons open.
		tap(app.findViewById(R.id.vm_menu_jewelry).findViewById(R.id.closable_btn_back));

		extra(app, R.id.vm_btn_crayons);
		ClosableLayout pane = (ClosableLayout) app.findViewById(R.id.vm_menu_crayons);
		assertTrue(pane.isShown());
		ViewGroup tool = (ViewGroup) pane.getChildAt(2);
		ViewGroup pens = (ViewGroup) tool.getChildAt(1);
		// The sixteen pens share the strip's width equally, so x at 3.5 sixteenths is the middle
		// of the fourth pen, which a down and an up select.
		assertEquals(16, pens.getChildCount());
		runUntil("the pens", () -> pens.getWidth() > 0);
		// the fourth pen
		float x = pens.getWidth() * 3.5f / 16, y = pens.getHeight() / 2f;
		pens.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_DOWN, x, y));
		pens.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_UP, x, y));
		tap(tool.findViewById(R.id.drawing_tool_size_large));

		BitmapPaintView crayon = (BitmapPaintView) app.findViewById(R.id.vm_bpv_crayon);
		// Draws from content (20, 300) to (120, 300), so the layer pixel at (70, 300), midway
		// along, must be painted.
		float[] from = onScreen(crayon, 20, 300), to = onScreen(crayon, 120, 300);
		drag(crayon, from[0], from[1], to[0], to[1]);
		Bitmap layer = Bitmap.createBitmap(crayon.getContentWidth(), crayon.getContentHeight(), Bitmap.Config.ARGB_8888);
		crayon.drawBitmap(new android.graphics.Canvas(layer));
		int stroke = layer.getPixel(70, 300);
		assertTrue(Color.alpha(stroke) > 0);

		// Finalizing must burn the crayon layer into the filtered image, so its pixel at (70, 300)
		// must equal the stroke pixel exactly.
		tap(app, R.id.vm_btn_finalize);
		AppHost.waitForIdle(app);
		Bitmap finalImage = app.mImageProcessor.mImageData.getFilteredImage();
		assertEquals(stroke, finalImage.getPixel(70, 300));
		boolean earring = false; // its colour, above the word at its centre
		// Searches up to 40 pixels up from the jewel's centre, forcing alpha to opaque before
		// comparing the colour.
		for (int dy = 0; dy < 40 && !earring; dy++)
			earring = (finalImage.getPixel((int) jewel.x, (int) jewel.y - dy) | 0xff000000) == Color.rgb(0xe0, 0xc0, 0x60);
		assertTrue(earring);
	}
}
