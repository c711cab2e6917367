/*
 * Robolectric tests for choosing the photo to make up: the source dialog, gallery, camera,
 * Facebook, bundled models, the user's saved photos, clearing, and an undecodable file.
 * pickFromGallery and takePhoto install a fake handler app, tap the photo button, choose the
 * source, grant permissions and hand back a result. The tests then wait for the adjust view and
 * check the face points' bounding box from pointsBox or the renderer's content size.
 * ShadowHostFaceDetector.tellFace, called before picking, decides which faces are detected.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.AppHost.allowPermissions;
import static com.selverel.makeup.base.AppHost.answer;
import static com.selverel.makeup.base.AppHost.choose;
import static com.selverel.makeup.base.AppHost.dialog;
import static com.selverel.makeup.base.AppHost.dialogItems;
import static com.selverel.makeup.base.AppHost.press;
import static com.selverel.makeup.base.AppHost.runUntil;
import static com.selverel.makeup.base.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.GraphRequest;
import com.selverel.libs.widget.HorizontalSnapScrollView;
import com.selverel.makeup.base.activity.FacebookPhotoPickerActivity;
import com.selverel.makeup.base.data.Effects;
import com.selverel.makeup.base.widgets.wheelmenu.WheelMenu;
import com.selverel.makeup.base.widgets.wheelmenu.Wheels;
import com.selverel.makeup.base.activity.PhotoPickerActivity;
import com.selverel.math.Vector2D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import hoststubs.ShadowHostFaceDetector;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Test
	public void photoButtonOffersTheSources() {
		VirtualMakeoverActivity app = AppHost.start();
		tap(app, R.id.vm_btn_photo);
		assertEquals(Arrays.asList("Model", "Gallery", "Camera", "Facebook", "Clear Photo", "Cancel"), dialogItems());
		choose("Cancel");
		// With no camera info registered, "Camera" drops out of the list.
		org.robolectric.shadows.ShadowCamera.clearCameraInfo(); // a device without a camera
		tap(app, R.id.vm_btn_photo);
		assertEquals(Arrays.asList("Model", "Gallery", "Facebook", "Clear Photo", "Cancel"), dialogItems());
	}

	/** picks a photo in the gallery app and waits for the "save as a new model?" question */
	static void pickFromGallery(VirtualMakeoverActivity app, File photo) {
		AppHost.installApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		tap(app, R.id.vm_btn_photo);
		choose("Gallery");
		allowPermissions(app);
		Intent pick = answer(app, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The flush is needed so the renderer's content size and points reflect the new photo.
		runUntil("the save question", () -> app.mAdjustView.getVisibility() == View.VISIBLE);
		AppHost.flushRenderer(app);
	}

	static RectF pointsBox(VirtualMakeoverActivity app) {
		Vector2D[] pts = app.mImageProcessor.mFacePoints.getAllFacePoints();
		// Starts as a zero-size box at the first point and grows to cover the rest. For example,
		// points (1,2) and (5,0) give (1,0,5,2). An empty point array would throw.
		RectF box = new RectF(pts[0].x, pts[0].y, pts[0].x, pts[0].y);
		for (Vector2D p : pts)
			box.union(p.x, p.y);
		return box;
	}

	@Test
	public void galleryPhotoWithoutAFaceGetsPointsInTheMiddle() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		pickFromGallery(app, AppHost.photo("gallery.jpg", 300, 400, Color.LTGRAY));
		assertEquals(app.getString(R.string.dialog_savephoto_title), shadowOf(dialog()).getTitle().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		RectF box = pointsBox(app);
		// With no face, the points must fall in the middle third: on 300×400 that is x 100–200 and
		// y 133–267.
		assertTrue(box.toString(), new RectF(100, 133, 200, 267).contains(box));
		assertEquals(300, AppHost.renderer(app).contentWidth);

		// the steps to the outer lip, then a closed mouth ends the adjustment; nothing is saved
		for (int step = 0; step < 4; step++)
			tap(app, R.id.adjust_btn_next);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(View.GONE, app.mAdjustView.getVisibility());
		runUntil("the points to reach the renderer", () -> !AppHost.renderer(app).mouthOpen
				&& AppHost.renderer(app).facePoints.get(0)[0] == app.mImageProcessor.mFacePoints.getAllFacePoints()[0].x);
		assertFalse(new File(FilePathsHost.userPhotos(), "model_1.png").exists());
	}

	@Test
	public void adjustedPointsAreSavedAsMyPhotoThatLoadsAndDeletes() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		pickFromGallery(app, AppHost.photo("gallery.jpg", 300, 400, Color.LTGRAY));
		// Yes to the save question keeps the adjusted points as a new model.
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.settle();

		// one finger drags the left eye's corner 20 screen pixels to the right
		com.selverel.libs.widget.dotview.DotView dots = (com.selverel.libs.widget.dotview.DotView) app.findViewById(R.id.adjust_dv_dots);
		// A copy, because later the processor's point 0 is set to 0 and the original position is
		// still needed.
		Vector2D corner = new Vector2D(app.mImageProcessor.mFacePoints.getAllFacePoints()[0]);
		Matrix m = new Matrix();
		// Maps the photo point into view coordinates through the dot view's inner matrix, so the
		// touch lands on the eye's corner.
		dots.getInnerTransformMatrix(m);
		float[] at = { corner.x, corner.y };
		m.mapPoints(at);
		dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		dots.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at[0] + 10, at[1], 0));
		dots.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, at[0] + 20, at[1], 0));
		ViewGroup adjust = (ViewGroup) app.findViewById(R.id.vm_av_adjust);
		// The last child of the adjust view is taken as the magnifier. It is drawn into a bitmap:
		// some pixels must be non-transparent, and fewer than half of those may be pure white.
		View magnifier = adjust.getChildAt(adjust.getChildCount() - 1);
		Bitmap lens = Bitmap.createBitmap(magnifier.getWidth(), magnifier.getHeight(), Bitmap.Config.ARGB_8888);
		magnifier.draw(new Canvas(lens));
		int drawn = 0, white = 0;
		for (int y = 0; y < lens.getHeight(); y++)
			for (int x = 0; x < lens.getWidth(); x++) {
				drawn += Color.alpha(lens.getPixel(x, y)) > 0 ? 1 : 0;
				white += lens.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		assertTrue(drawn > 0 && white < drawn / 2); // the lens rims the magnified photo
		dots.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, at[0] + 20, at[1], 0));
		// Converts the 20-pixel view drag into photo units by dividing by mapRadius(1), the
		// matrix's scale. For example, a scale of 2 gives 10 photo pixels.
		float movedX = corner.x + 20 / m.mapRadius(1);

		// every step: left eye, right eye, iris, outer lip, an open mouth, inner lip
		for (int step = 0; step < 4; step++)
			tap(app, R.id.adjust_btn_next);
		// Yes (open mouth) adds the inner-lip step, and one more next ends the adjustment.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.adjust_inner_mouth), ((android.widget.TextView) app.findViewById(R.id.adjust_tv_label)).getText());
		tap(app, R.id.adjust_btn_next);
		runUntil("the points to reach the renderer", () -> AppHost.renderer(app).mouthOpen);
		assertEquals(movedX, AppHost.renderer(app).facePoints.get(0)[0], 0.5f);
		File png = new File(FilePathsHost.userPhotos(), "model_1.png");
		File dat = new File(FilePathsHost.userPhotos(), "model_1.dat");
		// Both the image and its points file must be written to the user-photos folder.
		assertTrue(png.exists() && dat.exists());

		// My Photo lists it and loads it with its points
		tap(app, R.id.vm_btn_photo);
		choose("My Photo");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		// The picker is built from the intent the activity started, and its result is fed back by
		// hand with receiveResult.
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
		HorizontalSnapScrollView pages = (HorizontalSnapScrollView) picker.findViewById(R.id.mpa_hssv_scroll);
		assertEquals(1, pages.getNumberOfPages());
		// Zeroing point 0 makes a nonzero value in the renderer proof that the saved points were
		// loaded.
		app.mImageProcessor.mFacePoints.getAllFacePoints()[0].x = 0;
		tap(picker.findViewById(R.id.mpa_btn_select));
		shadowOf(app).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		runUntil("the saved points", () -> AppHost.renderer(app).facePoints.get(0)[0] != 0);
		AppHost.waitForIdle(app);
		assertEquals(movedX, app.mImageProcessor.mFacePoints.getAllFacePoints()[0].x, 0.5f);

		// its Delete removes both files
		tap(app, R.id.vm_btn_photo);
		choose("My Photo");
		started = shadowOf(app).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
		pages = (HorizontalSnapScrollView) picker.findViewById(R.id.mpa_hssv_scroll);
		View page = pages.getCurrentPage();
		// Child 1 of the current page is the delete control; it removes both files and finishes
		// the picker.
		tap(((android.view.ViewGroup) page).getChildAt(1));
		assertFalse(png.exists() || dat.exists());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void galleryPhotoWithOneFaceGetsPointsInItsBox() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		// Eyes' midpoint at (0.5, 0.4) and eye distance 0.3 of the side. On 400×400 that is
		// (200,160) and 120. The box is 192 wide (104–296) and 256 high, starting 84 above the
		// eyes (76–332).
		ShadowHostFaceDetector.tellFace(0.5f, 0.4f, 0.3f);
		pickFromGallery(app, AppHost.photo("gallery.jpg", 400, 400, Color.LTGRAY));
		press(DialogInterface.BUTTON_NEGATIVE);
		// the detector's box: 1.6 eye distances wide from the eyes' midpoint, 4/3 as high, from 0.7 above the eyes
		RectF face = new RectF(104, 76, 296, 332);
		assertTrue(pointsBox(app).toString(), face.contains(pointsBox(app)));
	}

	@Test
	public void galleryPhotoWithSeveralFacesLetsTheUserTapOne() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		ShadowHostFaceDetector.tellFace(0.25f, 0.4f, 0.15f);
		ShadowHostFaceDetector.tellFace(0.75f, 0.4f, 0.15f);
		// pickFromGallery is not used here because it waits for the adjust view, which only shows
		// after a face is tapped.
		AppHost.installApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		tap(app, R.id.vm_btn_photo);
		choose("Gallery");
		allowPermissions(app);
		answer(app, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(AppHost.photo("two.jpg", 400, 400, Color.GRAY))));
		runUntil("the faces to choose from", () -> app.mFaceDetectView.isShown());

		// tap the right face, where the photo shows it
		View photo = app.findViewById(R.id.vm_bv_facedetect_photo);
		Matrix m = new Matrix();
		((com.selverel.libs.widget.BitmapView) photo).getInnerTransformMatrix(m);
		// The photo point (300,180) lies near the right face, whose eyes sit at (300,160); the
		// points must land in the right half, x 200–400.
		float[] at = { 300, 180 };
		m.mapPoints(at);
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0], at[1], 0));
		runUntil("the save question", () -> app.mAdjustView.getVisibility() == View.VISIBLE);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(pointsBox(app).toString(), new RectF(200, 0, 400, 400).contains(pointsBox(app)));
	}

	@Test
	public void modelPickerLoadsTheChosenModelWithItsPoints() {
		VirtualMakeoverActivity app = AppHost.start();
		tap(app, R.id.vm_btn_photo);
		choose("Model");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
		HorizontalSnapScrollView pages = (HorizontalSnapScrollView) picker.findViewById(R.id.mpa_hssv_scroll);
		// Swipes need a laid-out width, so the test waits for it first.
		runUntil("the picker's pages", () -> pages.getWidth() > 0);
		assertEquals(2, pages.getNumberOfPages());
		assertEquals("asset://Models/model1.jpg", pages.getCurrentPage().getTag());
		// Swiping left moves from model1 to the page tagged model3; swiping right returns to
		// model1 before it is selected.
		swipeLeft(pages);
		assertEquals("asset://Models/model3.jpg", pages.getCurrentPage().getTag());
		swipeRight(pages);
		tap(picker.findViewById(R.id.mpa_btn_select));
		assertTrue(picker.isFinishing());
		shadowOf(app).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Waits until the renderer's first x no longer equals 136.8 scaled by contentWidth/480. It
		// then expects 145.4 scaled the same way, so a contentWidth of 480 gives 145.4.
		runUntil("model 1's points", () -> AppHost.renderer(app).facePoints.get(0)[0] != 136.8f * AppHost.renderer(app).contentWidth / 480);
		// model 1's left eye corner, scaled to the loaded photo
		assertEquals(145.4f * AppHost.renderer(app).contentWidth / 480, AppHost.renderer(app).facePoints.get(0)[0], 0.5f);

		// Close leaves the photo as it is
		tap(app, R.id.vm_btn_photo);
		choose("Model");
		started = shadowOf(app).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
		// Close finishes the picker with RESULT_CANCELED.
		tap(picker.findViewById(R.id.mpa_btn_close));
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	static void swipeLeft(View view) {
		// 80% to 10% of the width is a leftward swipe.
		swipe(view, view.getWidth() * 0.8f, view.getWidth() * 0.1f);
	}

	static void swipeRight(View view) {
		swipe(view, view.getWidth() * 0.1f, view.getWidth() * 0.8f);
	}

	static void swipe(View view, float fromX, float toX) {
		float y = view.getHeight() / 2f;
		// All events share the down time t. Four moves at even steps, 20 ms apart: for width 500,
		// from 400 to 50, they land at 312.5, 225, 137.5 and 50. The last 500 ms lets the scroll
		// view snap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 4; i++) {
			AppHost.runFor(20);
			view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 4, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
		AppHost.runFor(500);
	}

	/** the camera app a phone has: it writes its photo to the EXTRA_OUTPUT it was given */
	static void takePhoto(VirtualMakeoverActivity app, File photo) throws Exception {
		// Installs a capture handler and a back camera at id 0, so "Camera" is offered.
		AppHost.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
		tap(app, R.id.vm_btn_photo);
		choose("Camera");
		allowPermissions(app);
		ShadowActivity.IntentForResult capture = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A null photo writes nothing to EXTRA_OUTPUT, yet the result is still RESULT_OK with no
		// data.
		if (photo != null) {
			try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
				java.nio.file.Files.copy(photo.toPath(), out);
			}
		}
		shadowOf(app).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void cameraPhotoIsReadBackTurnedByItsExif() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		File photo = AppHost.photo("camera.jpg", 300, 400, Color.LTGRAY);
		ExifInterface exif = new ExifInterface(photo.getPath());
		// Rotate 90 on a 300×400 image should give 400×300 content: 4×300 equals 3×400.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		takePhoto(app, photo);
		runUntil("the save question", () -> app.mAdjustView.getVisibility() == View.VISIBLE);
		AppHost.flushRenderer(app);
		assertEquals(4 * AppHost.renderer(app).contentHeight, 3 * AppHost.renderer(app).contentWidth);
	}

	@Test
	public void aFailedCaptureSaysSo() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		// No file written, so the camera-fail dialog is expected.
		takePhoto(app, null);
		assertEquals(app.getString(R.string.dialogok_camera_fail_title), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void facebookPhotoIsDownloadedAndGoesOnAsAGalleryPhoto() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		File album = AppHost.photo("facebook/first.jpg", 200, 200, Color.GRAY).getParentFile();
		AppHost.photo("facebook/second.jpg", 240, 320, Color.DKGRAY);
		// GraphRequest reads photos from the folder named by this property; it holds first.jpg
		// (200 wide) and second.jpg (240 wide).
		System.setProperty(GraphRequest.PHOTOS_DIR_PROPERTY, album.getPath());
		tap(app, R.id.vm_btn_photo);
		choose("Facebook");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		FacebookPhotoPickerActivity picker = Robolectric.buildActivity(FacebookPhotoPickerActivity.class, started.intent).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridView1);
		runUntil("the photos", () -> grid.getAdapter() != null && grid.getChildCount() == 2);
		// Item 1 is expected to be the 240-wide photo, which the renderer then shows.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		runUntil("the download", () -> picker.isFinishing());
		shadowOf(app).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		runUntil("the save question", () -> app.mAdjustView.getVisibility() == View.VISIBLE);
		AppHost.flushRenderer(app);
		assertEquals(240, AppHost.renderer(app).contentWidth);
	}

	@Test
	public void facebookWithoutInternetSaysSo() {
		VirtualMakeoverActivity app = AppHost.start();
		// With no active network, choosing Facebook shows a dialog and starts no activity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(app, R.id.vm_btn_photo);
		choose("Facebook");
		assertEquals(app.getString(R.string.dialogok_nointernet_title), shadowOf(dialog()).getTitle().toString());
		assertEquals(null, shadowOf(app).getNextStartedActivityForResult());
	}

	@Test
	public void clearPhotoAsksAndRemovesTheMakeup() {
		VirtualMakeoverActivity app = AppHost.start();
		Wheels.tap((WheelMenu) app.findViewById(R.id.wheel_main_menu), 2); // Lips
		Wheels.tap((WheelMenu) app.findViewById(R.id.wheel_lips_menu), 0); // Lipstick
		Wheels.tap((WheelMenu) app.findViewById(R.id.wheel_color_lipstick), 1); // the first lipstick
		AppHost.waitForIdle(app);
		// Lip colour intensity above 0 proves the lipstick was applied before clearing.
		assertTrue(AppHost.renderer(app).makeup.get(Effects.MakeupTool.LIP_COLOR).intensity > 0);

		tap(app, R.id.vm_btn_photo);
		choose("Clear Photo");
		press(DialogInterface.BUTTON_POSITIVE);
		AppHost.waitForIdle(app);
		assertEquals(0f, AppHost.renderer(app).makeup.get(Effects.MakeupTool.LIP_COLOR).intensity, 0f);
	}

	@Test
	public void aPhotoThatCannotBeDecodedKeepsTheCurrentOne() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		File broken = new File(app.getExternalCacheDir(), "broken.jpg");
		// Three bytes that are no image. The renderer's content width must stay at the model's
		// width after the bad-photo dialog.
		java.nio.file.Files.write(broken.toPath(), new byte[] { 1, 2, 3 });
		int modelWidth = AppHost.renderer(app).contentWidth;
		AppHost.installApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
		tap(app, R.id.vm_btn_photo);
		choose("Gallery");
		allowPermissions(app);
		answer(app, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
		runUntil("the bad photo dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& app.getString(R.string.dialogok_bad_photo_title).equals(shadowOf(dialog()).getTitle().toString()));
		AppHost.flushRenderer(app);
		assertEquals(modelWidth, AppHost.renderer(app).contentWidth);
	}
}
