package com.selverel.makeup.vmpro;

import android.graphics.Bitmap;

import com.selverel.makeup.base.AppHost;
import com.selverel.makeup.base.VirtualMakeoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import hoststubs.ShadowVirtualMakeoverGLView;

/**
 * The start command: opens the app in its host, waits for the logo to go and the database to load, writes the
 * screen to target/screen.png and prints what is on it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		VirtualMakeoverActivity activity = AppHost.start();
		Bitmap screen = AppHost.screen(activity);
		// Relative path, so the file lands under the working directory the tests run from.
		File png = new File("target/screen.png");
		AppHost.writePng(screen, png);

		ShadowVirtualMakeoverGLView renderer = AppHost.renderer(activity);
		System.out.println("Virtual Makeover is running: " + activity.getClass().getName());
		System.out.println("Screen: " + screen.getWidth() + "x" + screen.getHeight() + ", written to " + png.getAbsolutePath());
		// With no photo this prints "none" instead of failing, so the summary still appears.
		System.out.println("Photo in the GL view: " + (renderer.image == null ? "none"
				: renderer.contentWidth + "x" + renderer.contentHeight + " px, " + renderer.facePoints.size() + " face points"));
		// Lists every visible text under the decor view, dialogs and menus included.
		System.out.println("On screen: " + String.join(" | ", AppHost.visibleTexts(activity.getWindow().getDecorView())));
	}
}
