/*
 * Runs the face detection demo with a stub detector primed to report one face. It checks that the
 * picture the demo shows, 480 pixels wide, gains a red face box and a blue lip oval once detection
 * has run on the main loop.
 */
package com.selverel.libs.facedetector.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.selverel.libs.facedetector.R;
import com.selverel.makeup.base.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hoststubs.ShadowHostFaceDetector;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionActivityTest {

	/** whether the picture has a pixel mostly of that colour (the lines are antialiased) */
	static boolean has(Bitmap bitmap, int color) {
		// Scans every pixel and stops at the first match. A pixel matches when its red and blue
		// differences from the colour add up to less than 120 and its green is under 120, so a
		// blended line still counts. For example, a pixel (200, 30, 40) matches red: 55 + 40 = 95
		// < 120.
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.blue(pixel) - Color.blue(color)) < 120
						&& Color.green(pixel) < 120)
					return true;
			}
		return false;
	}

	@Test
	public void theDemoDrawsTheFaceBoxAndTheLipOvalOnThePicture() {
		// Primes the stub before the activity is built, so the face is there when the activity
		// first detects.
		ShadowHostFaceDetector.tellFace(0.5f, 0.4f, 0.3f);
		FaceDetectionActivity activity = Robolectric.buildActivity(FaceDetectionActivity.class).setup().get();
		ImageView image = (ImageView) activity.findViewById(R.id.face_detection_imageview);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth());
		// The box is drawn only after detection, so the main loop runs until red appears, failing
		// after the host's timeout.
		AppHost.runUntil("the detected face", () -> has(shown, Color.RED));
		assertTrue("the face box", has(shown, Color.RED));
		assertTrue("the lip oval", has(shown, Color.BLUE));
	}
}
