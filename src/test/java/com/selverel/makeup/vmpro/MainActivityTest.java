/*
 * Starts the app through AppHost and checks its first screen. The default model photo and its face
 * points must reach the renderer stub, the eye-shadow wheel must hold its options, and the main
 * menu must be shown with the loading view hidden.
 */
package com.selverel.makeup.vmpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selverel.makeup.base.AppHost;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.VirtualMakeoverActivity;
import com.selverel.makeup.base.widgets.wheelmenu.WheelMenu;
import com.selverel.makeup.base.widgets.wheelmenu.Wheels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hoststubs.ShadowVirtualMakeoverGLView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnTheDefaultModelWithTheWheelAndMenu() {
		VirtualMakeoverActivity activity = AppHost.start();

		ShadowVirtualMakeoverGLView renderer = AppHost.renderer(activity);
		assertNotNull("the model photo reached the renderer", renderer.image);
		// 640 × width equals 480 × height when the photo is in portrait at 3:4, for example 480
		// wide by 640 high.
		assertEquals(640 * renderer.image.getWidth(), 480 * renderer.image.getHeight());
		// The renderer gets 25 face points from the model's coordinates.
		assertEquals(25, renderer.facePoints.size());
		// the model's left eye corner from Models/ModelCoordinates.plist, scaled to the loaded photo
		assertEquals(136.8f * renderer.image.getWidth() / 480, renderer.facePoints.get(0)[0], 0.5f);

		WheelMenu shadows = (WheelMenu) activity.findViewById(R.id.wheel_color_shadows);
		assertEquals("shade finder and the two eye shadows", 3, Wheels.optionCount(shadows));
		assertTrue(activity.findViewById(R.id.vm_menu_main).isShown());
		assertTrue(activity.findViewById(R.id.wheel_main_menu).isShown());
		// Either GONE or INVISIBLE passes, so loading only has to be off screen.
		assertTrue(activity.findViewById(R.id.vm_lv_loading).getVisibility() != View.VISIBLE);
	}
}
