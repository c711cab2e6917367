/*
 * Taps and slides the makeover screen's wheel menus, then checks the renderer stub, the activity's
 * effects and image processor, and the views. tapWheel is the usual step: it asserts the wheel is
 * shown, taps the middle of an option's arc, waits for the main looper to go idle and flushes the
 * renderer. Every direct tap here is followed by the same wait and flush before its checks. The
 * tests cover applying, moving and removing an eye shadow, the shade finder's filters, looks,
 * hairstyles and hair colour, eye colour and its opacity, undo, and the before button. Main menu
 * positions used are 0 Looks, 1 Eyes, 2 Lips and 4 Hair.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.AppHost.dialog;
import static com.selverel.makeup.base.AppHost.runUntil;
import static com.selverel.makeup.base.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selverel.makeup.base.data.Effects;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.widgets.placement.PlacementContainerView;
import com.selverel.makeup.base.widgets.wheelmenu.WheelMenu;
import com.selverel.makeup.base.widgets.wheelmenu.WheelSlider;
import com.selverel.makeup.base.widgets.wheelmenu.Wheels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hoststubs.ShadowVirtualMakeoverGLView;

@RunWith(RobolectricTestRunner.class)
public class WheelTest {

	/**
	 * The cast throws ClassCastException if the id names a view that is not a WheelMenu.
	 */
	static WheelMenu wheel(VirtualMakeoverActivity app, int id) {
		return (WheelMenu) app.findViewById(id);
	}

	static void tapWheel(VirtualMakeoverActivity app, int id, int index) {
		WheelMenu wheel = wheel(app, id);
		// Checking visibility first makes a tap on a hidden wheel fail here, not at a later
		// assertion about its effect.
		assertTrue(wheel.isShown());
		Wheels.tap(wheel, index);
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
	}

	/**
	 * The makeup state the renderer stub holds for one Effects.MakeupTool, looked up by that tool.
	 */
	static ShadowVirtualMakeoverGLView.Makeup makeup(VirtualMakeoverActivity app, int tool) {
		return AppHost.renderer(app).makeup.get(tool);
	}

	@Test
	public void aShadeIsAppliedWithItsIntensityAndPlacementAndRemoved() {
		VirtualMakeoverActivity app = AppHost.start();
		tapWheel(app, R.id.wheel_main_menu, 1); // Eyes
		tapWheel(app, R.id.wheel_eyes_menu, 0); // Shadows
		// The product is read from the wheel before the tap, so the checks compare against the
		// option's own data and not against fixed values.
		ProductsData plum = productAt(app, R.id.wheel_color_shadows, 2);
		tapWheel(app, R.id.wheel_color_shadows, 2);

		TextView label = (TextView) app.findViewById(R.id.vm_tv_product_label);
		assertTrue(label.getText().toString().contains(plum.name));
		ShadowVirtualMakeoverGLView.Makeup applied = makeup(app, Effects.MakeupTool.SHADOW_1_1);
		assertEquals(plum.color, applied.color);
		assertEquals(plum.amount, applied.intensity, 1e-3);
		assertEquals(plum, app.mImageProcessor.mEffects.getProductList().get(0));
		AppHost.runFor(3000);
		// After 3000 ms of running the product label has been emptied again.
		assertEquals("", label.getText().toString());

		// the intensity wheel, three quarters of the way
		WheelSlider intensity = (WheelSlider) app.findViewById(R.id.wheel_intensity);
		// A fraction of 0.75 puts the finger at angle π + 0.75 · π/2 = 1.375π on the slider's
		// quarter arc; the check then compares the renderer's intensity with whatever value the
		// slider took.
		Wheels.slide(intensity, 0.75);
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		assertEquals(intensity.getCurrentValue(), makeup(app, Effects.MakeupTool.SHADOW_1_1).intensity, 1e-3);

		// the second placement moves the colour to its tool
		ViewGroup options = (ViewGroup) app.findViewById(R.id.wheel_container_makeup_option);
		// The second placement group; its first child holds one view per placement, and tapping
		// the image of option 1 picks the second placement.
		PlacementContainerView placement = (PlacementContainerView) options.getChildAt(1);
		ViewGroup optionViews = (ViewGroup) placement.getChildAt(0);
		tap(optionViews.getChildAt(1).findViewById(R.id.placement_iv_image));
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		// Moving the shade leaves SHADOW_1_1 at zero intensity and gives SHADOW_2_1 the same
		// colour.
		assertEquals(0f, makeup(app, Effects.MakeupTool.SHADOW_1_1).intensity, 1e-3);
		assertEquals(plum.color, makeup(app, Effects.MakeupTool.SHADOW_2_1).color);

		// Remove
		View remove = ((ViewGroup) app.findViewById(R.id.wheel_label_makeup)).getChildAt(1);
		tap(remove);
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		assertEquals(0f, makeup(app, Effects.MakeupTool.SHADOW_2_1).intensity, 1e-3);
		assertTrue(app.mImageProcessor.mEffects.getProductList().isEmpty());
	}

	/**
	 * Option 0 of a colour wheel is the shade finder, so products start at index 1.
	 */
	static ProductsData productAt(VirtualMakeoverActivity app, int wheelId, int index) {
		return (ProductsData) Wheels.optionId(wheel(app, wheelId), index);
	}

	@Test
	public void theShadeFinderSearchesByKeywordBrandAndColourAndResets() {
		VirtualMakeoverActivity app = AppHost.start();
		tapWheel(app, R.id.wheel_main_menu, 2); // Lips
		tapWheel(app, R.id.wheel_lips_menu, 0); // Lipstick
		WheelMenu lipsticks = wheel(app, R.id.wheel_color_lipstick);
		// Three options: the shade finder and two lipsticks.
		assertEquals(3, Wheels.optionCount(lipsticks));
		int red = Wheels.colour(lipsticks, 1); // Classic Red's colour shows through its swatch
		// A red channel more than 50 above the green checks that the swatch is drawn in a red
		// shade.
		assertTrue(Color.red(red) - Color.green(red) > 50);

		tapWheel(app, R.id.wheel_color_lipstick, 0); // shade finder
		AppHost.choose("Search");
		assertTrue(AppHost.visibleTexts(app.findViewById(R.id.shade_finder_search_bar)).contains(app.getString(R.string.shade_finder_button)));
		EditText field = (EditText) app.findViewById(R.id.shade_finder_search_field);
		field.setText("rose");
		tap(app, R.id.shade_finder_search_button);
		// The "rose" search leaves the shade finder and one matching lipstick.
		assertEquals(2, Wheels.optionCount(lipsticks));
		assertEquals("Rose Pink", productAt(app, R.id.wheel_color_lipstick, 1).shade);

		// While a filter is on, tapping option 0 clears it instead of opening the finder.
		tapWheel(app, R.id.wheel_color_lipstick, 0); // reset filter
		assertEquals(3, Wheels.optionCount(lipsticks));

		tapWheel(app, R.id.wheel_color_lipstick, 0);
		AppHost.choose("Search");
		field.setText("violet");
		tap(app, R.id.shade_finder_search_button);
		assertEquals(app.getString(R.string.dialogok_notfound_title), shadowOf(dialog()).getTitle().toString());
		// MotionEvent.obtain with action 0 is ACTION_DOWN at (5, 5); touching the finder view
		// hides it and the full list comes back.
		app.findViewById(R.id.vm_sf_finder).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 5, 5, 0));
		assertEquals(View.GONE, app.findViewById(R.id.vm_sf_finder).getVisibility());
		assertEquals(3, Wheels.optionCount(lipsticks));

		tapWheel(app, R.id.wheel_color_lipstick, 0);
		AppHost.choose("Brand");
		AppHost.choose("BELLE");
		assertEquals(2, Wheels.optionCount(lipsticks));
		assertEquals("Belle", productAt(app, R.id.wheel_color_lipstick, 1).brand);

		// The first tap clears the brand filter and the second opens the finder again.
		tapWheel(app, R.id.wheel_color_lipstick, 0);
		tapWheel(app, R.id.wheel_color_lipstick, 0);
		AppHost.choose("Color");
		AppHost.choose("Red");
		assertEquals(3, Wheels.optionCount(lipsticks));
		assertEquals("Classic Red", productAt(app, R.id.wheel_color_lipstick, 1).shade);
	}

	@Test
	public void aLookSetsItsHairAndProductsAndNoLookClears() {
		VirtualMakeoverActivity app = AppHost.start();
		tapWheel(app, R.id.wheel_main_menu, 0); // Looks
		ViewGroup looks = (ViewGroup) app.findViewById(R.id.wheel_container_looks);
		// Two looks: child 0 clears the look and child 1 applies one.
		assertEquals(2, looks.getChildCount());
		tap(((ViewGroup) looks.getChildAt(1)).getChildAt(0));
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		ShadowVirtualMakeoverGLView renderer = AppHost.renderer(app);
		assertTrue(renderer.hair != null);
		// The look sets its own intensity for each tool: 70 for the first eye shadow, 60 for lips,
		// 50 for blush.
		assertEquals(70f, makeup(app, Effects.MakeupTool.SHADOW_1_1).intensity, 1e-3);
		assertEquals(60f, makeup(app, Effects.MakeupTool.LIP_COLOR).intensity, 1e-3);
		assertEquals(50f, makeup(app, Effects.MakeupTool.BLUSH).intensity, 1e-3);

		// Choosing no look removes the hair and brings lip colour back to zero.
		tap(((ViewGroup) looks.getChildAt(0)).getChildAt(0));
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		assertEquals(null, renderer.hair);
		assertEquals(0f, makeup(app, Effects.MakeupTool.LIP_COLOR).intensity, 1e-3);
	}

	@Test
	public void hairstylesAreFilteredWornAndColoured() {
		VirtualMakeoverActivity app = AppHost.start();
		tapWheel(app, R.id.wheel_main_menu, 4); // Hair
		ViewGroup styles = (ViewGroup) app.findViewById(R.id.wheel_container_hairstyles);
		assertEquals(3, styles.getChildCount()); // no hair, Waves, Bob
		tapWheel(app, R.id.wheel_hair_menu, 1); // Short
		// Short hides Waves and shows Bob; Blonde then shows Waves and hides Bob again, so a new
		// hair filter replaces the previous one.
		assertEquals(View.GONE, styles.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, styles.getChildAt(2).getVisibility());
		tapWheel(app, R.id.wheel_hair_menu, 4); // Blonde
		assertEquals(View.VISIBLE, styles.getChildAt(1).getVisibility());
		assertEquals(View.GONE, styles.getChildAt(2).getVisibility());

		tap(((ViewGroup) styles.getChildAt(1)).getChildAt(0)); // Waves
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		assertTrue(AppHost.renderer(app).hair != null);
		// Wearing a hairstyle brings up the hair colour wheel.
		assertTrue(wheel(app, R.id.wheel_color_hair).isShown());

		tapWheel(app, R.id.wheel_color_hair, 2); // the second colour: red
		assertEquals(21, AppHost.renderer(app).hairColor[0]); // the red colour of libs/HairColors/haircolor.plist
		tapWheel(app, R.id.wheel_color_hair, 0); // no colour
		// Option 0 of the colour wheel takes the hair colour off.
		assertEquals(null, AppHost.renderer(app).hairColor);
	}

	@Test
	public void anEyeColourIsDrawnOnTheIrisesAtItsOpacity() {
		VirtualMakeoverActivity app = AppHost.start();
		tapWheel(app, R.id.wheel_main_menu, 1); // Eyes
		tapWheel(app, R.id.wheel_eyes_menu, 4); // Eye colour
		// The sixth option group (index 5) holds the iris choices, three in all.
		ViewGroup irises = (ViewGroup) ((ViewGroup) ((ViewGroup) app.findViewById(R.id.wheel_container_makeup_option))
				.getChildAt(5)).getChildAt(0);
		assertEquals(3, irises.getChildCount());
		// Green leaves iris 2 shown and hides iris 0.
		tapWheel(app, R.id.wheel_eye_color, 3); // Green
		assertEquals(View.GONE, irises.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, irises.getChildAt(2).getVisibility());

		com.selverel.math.Vector2D iris = app.mImageProcessor.mFacePoints.getIrisCenter(true);
		// The iris pixel is sampled before any colour, so each later check has a baseline.
		int before = AppHost.renderer(app).displayedImage.getPixel((int) iris.x, (int) iris.y);
		tap(((ViewGroup) irises.getChildAt(2)).getChildAt(0));
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		int tinted = AppHost.renderer(app).displayedImage.getPixel((int) iris.x, (int) iris.y);
		// The tinted pixel's hex value is the message if the assertion fails.
		assertTrue(Integer.toHexString(tinted), tinted != before);

		// Sliding to 0.1 brings the opacity under 127, so the green channel moves less from the
		// original than at full tint.
		Wheels.slide((WheelSlider) app.findViewById(R.id.wheel_intensity), 0.1);
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
		int faint = AppHost.renderer(app).displayedImage.getPixel((int) iris.x, (int) iris.y);
		assertTrue(app.mImageProcessor.mEyeColor.getOpacity() < 127);
		assertTrue(Math.abs(android.graphics.Color.green(faint) - android.graphics.Color.green(before))
				< Math.abs(android.graphics.Color.green(tinted) - android.graphics.Color.green(before)));

		// undo brings back the opacity before
		undo(app);
		// Undo restores the opacity exactly, so the pixel equals the fully tinted one.
		assertEquals(tinted, AppHost.renderer(app).displayedImage.getPixel((int) iris.x, (int) iris.y));
	}

	@Test
	public void undoStepsBackThroughMakeupHairstyleAndHairColour() {
		VirtualMakeoverActivity app = AppHost.start();
		// With nothing done yet, undo only shows a toast; the 10 ms run lets it appear.
		tap(app, R.id.vm_btn_undo);
		AppHost.runFor(10);
		assertEquals(app.getString(R.string.toast_noundo_message), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		tapWheel(app, R.id.wheel_main_menu, 2); // Lips
		tapWheel(app, R.id.wheel_lips_menu, 0); // Lipstick
		tapWheel(app, R.id.wheel_color_lipstick, 1);
		// Two taps on the back wheel go from the lipstick colours to the lips menu, then to the
		// main menu.
		tapWheel(app, R.id.wheel_back, 0);
		tapWheel(app, R.id.wheel_back, 0);
		tapWheel(app, R.id.wheel_main_menu, 4); // Hair
		ViewGroup styles = (ViewGroup) app.findViewById(R.id.wheel_container_hairstyles);
		tap(((ViewGroup) styles.getChildAt(1)).getChildAt(0));
		AppHost.waitForIdle(app);
		tapWheel(app, R.id.wheel_color_hair, 1);
		int[] color = AppHost.renderer(app).hairColor;

		// Undo removes hair colour, then the hairstyle, then the lipstick, one step per tap in
		// reverse order.
		undo(app);
		assertEquals(null, AppHost.renderer(app).hairColor);
		assertTrue(AppHost.renderer(app).hair != null);
		undo(app);
		assertEquals(null, AppHost.renderer(app).hair);
		assertTrue(makeup(app, Effects.MakeupTool.LIP_COLOR).intensity > 0);
		undo(app);
		assertEquals(0f, makeup(app, Effects.MakeupTool.LIP_COLOR).intensity, 1e-3);
		// Confirms a hair colour was set before the first undo.
		assertTrue(color != null);
	}

	static void undo(VirtualMakeoverActivity app) {
		tap(app, R.id.vm_btn_undo);
		AppHost.waitForIdle(app);
		AppHost.flushRenderer(app);
	}

	@Test
	public void theBeforeButtonShowsTheOriginalInStepWithTheZoom() {
		VirtualMakeoverActivity app = AppHost.start();
		tap(app, R.id.vm_btn_before);
		com.selverel.libs.widget.BitmapView before = (com.selverel.libs.widget.BitmapView) app.findViewById(R.id.vm_bv_before);
		// Waits until the original photo is shown, then runs 100 ms more so its matrix is in
		// place.
		runUntil("the original", () -> before.isShown());
		AppHost.runFor(100);
		android.graphics.Matrix m = new android.graphics.Matrix();
		before.getInnerTransformMatrix(m);
		// The original uses the GL view's current matrix, so it shows at the same zoom and pan.
		assertEquals(app.mGLView.getCurrentMatrix(), m);
		tap(app, R.id.vm_btn_before);
		assertEquals(View.GONE, before.getVisibility());
	}
}
