/*
 * Checks the face point model three ways: the defaults built from a face box, a save and load
 * round trip that scales every value, and loading a bundled model by its number. The helper fills
 * in the defaults in an order: eye, brow and iris for each side, then the outer lip from the box
 * and the inner lip last.
 */
package com.selverel.libs.facedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.RectF;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FacePointsTest {

	/**
	 * Sets each side's eye from the box before its brow and iris, and the outer lip from the box
	 * before the inner lip; the brow, iris and inner lip setters take no box.
	 */
	static FacePoints defaultsFor(MFRect box) {
		FacePoints fps = new FacePoints();
		for (boolean left : new boolean[] { true, false }) {
			fps.setDefaultEye(box, left);
			fps.setDefaultBrow(left);
			fps.setDefaultIris(left);
		}
		fps.setDefaultOuterLip(box);
		fps.setDefaultInnerLip();
		return fps;
	}

	@Test
	public void defaultsFromABoxLandInsideItInFacialOrder() {
		MFRect box = new MFRect(100, 50, 200, 260);
		FacePoints fps = defaultsFor(box);
		for (Vector2D p : fps.getAllFacePoints())
			assertTrue(p.x + "," + p.y, box.contains(p));

		RectF left = new RectF(), right = new RectF(), brow = new RectF(), lip = new RectF();
		fps.getEyeBox(left, true);
		fps.getEyeBox(right, false);
		fps.getBrowBox(brow, true);
		fps.getOuterLipBox(lip);
		// Image coordinates grow right and down, so the left eye box must lie wholly left of the
		// right one, the brow above the eye and the lip below it.
		assertTrue(left.right < right.left);
		assertTrue(brow.bottom < left.top);
		assertTrue(lip.top > left.bottom);
		assertTrue(left.contains(fps.getIrisCenter(true).x, fps.getIrisCenter(true).y));
		assertTrue(fps.getIrisRadius(true) > 0);
		// the default inner lip is a closed mouth
		assertEquals(0, FacePoints.calculateSeparation(fps.getInnerLip(), 0, 4), 1e-6);
	}

	@Test
	public void savedPointsLoadBackScaledWithIrisesAndMouth() throws Exception {
		FacePoints fps = defaultsFor(new MFRect(10, 20, 100, 130));
		fps.setIrisCenter(31, 58, true);
		fps.setIrisRadius(5, true);
		fps.setIsMouthOpen(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Saves with a scale of 2, so every value should load back doubled: the left iris at x 31
		// loads at 62 and its radius of 5 loads as 10.
		fps.save(new DataOutputStream(bytes), 2f);

		FacePoints loaded = new FacePoints();
		loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Every one of the NUMBER_OF_POINTS points must come back at twice its saved x and y.
		for (int i = 0; i < FacePoints.NUMBER_OF_POINTS; i++) {
			assertEquals(fps.getAllFacePoints()[i].x * 2, loaded.getAllFacePoints()[i].x, 1e-4);
			assertEquals(fps.getAllFacePoints()[i].y * 2, loaded.getAllFacePoints()[i].y, 1e-4);
		}
		assertEquals(62f, loaded.getIrisCenter(true).x, 1e-4);
		assertEquals(10, loaded.getIrisRadius(true));
		// The right iris keeps its default radius, which is doubled like the one that was set.
		assertEquals(fps.getIrisRadius(false) * 2, loaded.getIrisRadius(false));
		assertTrue(loaded.getIsMouthOpen());
	}

	@Test
	public void aBundledModelLoadsItsOwnPoints() {
		FacePoints fps = new FacePoints();
		// Loads model 3 from the bundled coordinates file; its face box must fit a 480 by 640
		// picture and its mouth is closed.
		fps.load("asset://Models/ModelCoordinates.plist", 3);
		RectF face = new RectF();
		fps.getFaceBox(face);
		assertTrue(new RectF(0, 0, 480, 640).contains(face));
		assertFalse(fps.getIsMouthOpen());
		float leftX = fps.getAllFacePoints()[0].x;
		// Loading another model into the same object replaces the points, so the first point's x
		// must change.
		fps.load("asset://Models/ModelCoordinates.plist", 1);
		assertTrue(leftX != fps.getAllFacePoints()[0].x);
		// Model 7 has no coordinates in the file, so loading it must throw a RuntimeException.
		try {
			fps.load("asset://Models/ModelCoordinates.plist", 7);
			fail("a model without coordinates loads");
		} catch (RuntimeException expected) {
		}
	}
}
