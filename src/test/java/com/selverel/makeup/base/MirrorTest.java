/*
 * Robolectric tests for the mirror, which shows camera frames in the renderer stub. The first test
 * registers a back camera at id 1, opens the mirror, and expects id 0 first and id 1 after
 * switchCamera. It then checks that closing the mirror, by button or by back, hides the camera,
 * stops the frames and restores the screen. The second test clears all camera info and expects a
 * toast instead.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.AppHost.allowPermissions;
import static com.selverel.makeup.base.AppHost.runUntil;
import static com.selverel.makeup.base.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import hoststubs.ShadowVirtualMakeoverGLView;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

	@Test
	public void mirrorShowsTheCameraLiveInTheRendererUntilClosed() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(1, back);
		VirtualMakeoverActivity app = ExtrasTest.startWithExtras();
		ShadowVirtualMakeoverGLView renderer = AppHost.renderer(app);
		tap(app, R.id.vm_btn_mirror);
		allowPermissions(app);
		assertTrue(app.mLoadingView.isLoading());
		// Waits for at least three frames, then for the loading overlay to clear, before anything
		// is asserted.
		runUntil("camera frames in the renderer", () -> renderer.cameraFrames >= 3);
		runUntil("the loading overlay to go", () -> !app.mLoadingView.isLoading());
		assertTrue(renderer.cameraShown);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId()); // the front camera
		// Captured so the screen after closing can be compared with it.
		Bitmap mirror = AppHost.screen(app); // what the renderer shows, no view over it

		app.mGLView.switchCamera(); // the renderer's switch button
		runUntil("the other camera", () -> ShadowCamera.getLastOpenedCameraId() == 1);
		// At least three more frames must arrive from the switched camera.
		int frames = renderer.cameraFrames;
		runUntil("its frames", () -> renderer.cameraFrames > frames + 2);

		tap(app, R.id.vm_btn_mirror); // closes it
		AppHost.flushRenderer(app);
		assertFalse(renderer.cameraShown);
		assertEquals(View.GONE, app.findViewById(R.id.vm_container_camera).getVisibility());
		assertTrue(mirror.sameAs(AppHost.screen(app)));
		// The frame count must not grow during 300 ms once the mirror is closed.
		int closed = renderer.cameraFrames;
		AppHost.runFor(300);
		assertEquals(closed, renderer.cameraFrames);

		tap(app, R.id.vm_btn_mirror);
		runUntil("camera frames again", () -> renderer.cameraFrames > closed);
		// Back closes a reopened mirror and leaves the extras menu showing.
		app.onBackPressed();
		AppHost.flushRenderer(app);
		assertFalse(renderer.cameraShown);
		assertTrue(app.findViewById(R.id.vm_menu_extra).isShown());
	}

	@Test
	public void withoutAFrontCameraTheMirrorSaysSo() {
		ShadowCamera.clearCameraInfo();
		VirtualMakeoverActivity app = ExtrasTest.startWithExtras();
		tap(app, R.id.vm_btn_mirror);
		AppHost.runFor(10);
		assertEquals(app.getString(R.string.toast_nomirror_message), ShadowToast.getTextOfLatestToast());
		assertFalse(app.findViewById(R.id.vm_container_camera).isShown());
	}
}
