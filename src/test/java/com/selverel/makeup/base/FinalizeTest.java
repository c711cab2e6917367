/*
 * Robolectric tests for the screens after making up: finalize, summary, saving, email, sharing,
 * the rate prompt and the back-key chain. Every test starts a fresh activity with AppHost.start
 * and moves between screens by tapping buttons, so the static helpers must run in order:
 * applyLipstick before toSummary when a product should be listed, and finalize before the filter
 * or cover strips are touched. Assertions read the activity's image processor, the renderer stub,
 * and Robolectric shadows of started intents, dialogs, toasts, broadcasts and content-resolver
 * inserts.
 */
package com.selverel.makeup.base;

import static com.selverel.makeup.base.AppHost.allowPermissions;
import static com.selverel.makeup.base.AppHost.choose;
import static com.selverel.makeup.base.AppHost.dialog;
import static com.selverel.makeup.base.AppHost.press;
import static com.selverel.makeup.base.AppHost.runUntil;
import static com.selverel.makeup.base.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.widget.Touches;
import com.selverel.makeup.base.data.ProductsData;
import com.selverel.makeup.base.widgets.FinalizeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FinalizeTest {

	/**
	 * Taps three wheels by index: main menu 2, lips menu 0, colour 1. It then returns the first
	 * entry of the effects' product list, so callers expect the lipstick to be the first product
	 * applied.
	 */
	static ProductsData applyLipstick(VirtualMakeoverActivity app) {
		WheelTest.tapWheel(app, R.id.wheel_main_menu, 2); // Lips
		WheelTest.tapWheel(app, R.id.wheel_lips_menu, 0); // Lipstick
		WheelTest.tapWheel(app, R.id.wheel_color_lipstick, 1);
		return app.mImageProcessor.mEffects.getProductList().get(0);
	}

	/**
	 * The wait after the tap lets the finalize view come up before callers assert on it.
	 */
	static void finalize(VirtualMakeoverActivity app) {
		tap(app, R.id.vm_btn_finalize);
		AppHost.waitForIdle(app);
	}

	/**
	 * Reaching the summary needs both steps: finalize first, then next.
	 */
	static void toSummary(VirtualMakeoverActivity app) {
		finalize(app);
		tap(app, R.id.vm_btn_next);
		AppHost.waitForIdle(app);
	}

	/**
	 * The cast is unchecked, so the id must name a ViewGroup or a ClassCastException is thrown.
	 */
	static ViewGroup strip(VirtualMakeoverActivity app, int id) {
		return (ViewGroup) app.findViewById(id);
	}

	@Test
	public void finalizeShowsTheMadeUpPhotoWithFiltersAndCovers() {
		VirtualMakeoverActivity app = AppHost.start();
		finalize(app);
		FinalizeView view = (FinalizeView) app.findViewById(R.id.vm_fv_finalize);
		assertTrue(view.isShown());
		ItemDisplay items = view.getItemDisplay();
		assertEquals(1, items.getItemCount());
		Bitmap shown = app.mImageProcessor.mImageData.getFilteredImage();
		// Only the pixel at (10,10) is compared, not the whole bitmap.
		assertEquals(AppHost.renderer(app).displayedImage.getPixel(10, 10), shown.getPixel(10, 10));

		// Filters: the strip from libs/Filters
		tap(app, R.id.vm_btn_filters);
		// Each strip entry is a container whose first child takes the tap; the third entry must
		// set filter index 2 once the renderer is flushed.
		ViewGroup filters = strip(app, R.id.vm_container_filters);
		assertEquals(3, filters.getChildCount());
		tap(((ViewGroup) filters.getChildAt(2)).getChildAt(0));
		AppHost.flushRenderer(app);
		assertEquals(2, app.mImageProcessor.mEffects.getFilterIndex());

		// Covers: none, or a cover over the photo, which then moves under it
		tap(app, R.id.vm_btn_covers);
		ViewGroup covers = strip(app, R.id.vm_container_covers);
		assertEquals(2, covers.getChildCount());
		// The view's centre is taken in window coordinates because AppHost.screen is sampled
		// there. The centre pixel read before a cover is picked must be equal after it is picked.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int centerX = at[0] + view.getWidth() / 2, centerY = at[1] + view.getHeight() / 2;
		int photo = AppHost.screen(app).getPixel(centerX, centerY);
		tap(((ViewGroup) covers.getChildAt(1)).getChildAt(0));
		assertTrue(view.isOverlaySet());
		assertEquals(photo, AppHost.screen(app).getPixel(centerX, centerY));
		float x0 = items.getItemCenter(0).x;
		// The drag uses view coordinates: 30 pixels to the right of the centre, which must move
		// item 0's centre to the right.
		view.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f));
		view.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_MOVE, view.getWidth() / 2f + 30, view.getHeight() / 2f));
		view.dispatchTouchEvent(Touches.one(MotionEvent.ACTION_UP, view.getWidth() / 2f + 30, view.getHeight() / 2f));
		assertTrue(items.getItemCenter(0).x > x0);
		// Entry 0 of the cover strip is "none" and clears the overlay.
		tap(((ViewGroup) covers.getChildAt(0)).getChildAt(0));
		assertFalse(view.isOverlaySet());

		tap(app, R.id.vm_btn_back_1);
		AppHost.waitForIdle(app);
		assertTrue(app.findViewById(R.id.vm_menu_main).isShown());
	}

	@Test
	public void summaryComparesAndListsTheProductsUsed() {
		VirtualMakeoverActivity app = AppHost.start();
		toSummary(app);
		// With nothing applied, the summary shows the empty-list text.
		assertTrue(AppHost.visibleTexts(app.findViewById(R.id.vm_sv_summary)).contains("No products applied yet."));
		// Two backs, summary to finalize to main menu, come before the lipstick can be applied.
		tap(app, R.id.vm_btn_back_2);
		tap(app, R.id.vm_btn_back_1);
		AppHost.waitForIdle(app);
		ProductsData lipstick = applyLipstick(app);
		toSummary(app);
		assertTrue(app.findViewById(R.id.summary_slider_compare).isShown());
		// The toggle swaps the slider comparison for the synced one; only one is shown at a time.
		tap(app, R.id.summary_btn_toggle);
		assertTrue(app.findViewById(R.id.summary_synced_compare).isShown());
		assertFalse(app.findViewById(R.id.summary_slider_compare).isShown());

		ListView list = (ListView) app.findViewById(R.id.summary_lv_products);
		assertEquals(1, list.getAdapter().getCount());
		// The row is built straight from the adapter with a null convertView, so no scrolling is
		// needed to reach it.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(lipstick.name, ((TextView) row.findViewById(R.id.list_product_name)).getText().toString());
		// The info link must start an ACTION_VIEW for the product's vendor URL.
		row.findViewById(R.id.list_product_info).performClick();
		Intent vendor = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, vendor.getAction());
		assertEquals(lipstick.vendorUrl, vendor.getDataString());

		// with a cover, the single image
		tap(app, R.id.vm_btn_back_2);
		tap(app, R.id.vm_btn_covers);
		tap(((ViewGroup) strip(app, R.id.vm_container_covers).getChildAt(1)).getChildAt(0));
		tap(app, R.id.vm_btn_next);
		AppHost.waitForIdle(app);
		assertTrue(app.findViewById(R.id.summary_no_compare).isShown());
		assertFalse(app.findViewById(R.id.summary_container_compare).isShown());
	}

	@Test
	public void theRatePromptComesAfterEnoughLaunchesUntilNever() {
		// Seeds the "apprater" preferences with a launch count one below LAUNCHES_UNTIL_PROMPT
		// before the activity starts. The test then expects the rate dialog on the summary.
		// commit() writes synchronously, so the count is in place before AppHost.start.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putInt("launch_count", com.selverel.libs.utils.AppRater.LAUNCHES_UNTIL_PROMPT - 1).commit();
		VirtualMakeoverActivity app = AppHost.start();
		toSummary(app);
		assertEquals(app.getString(R.string.dialog_rate_title), shadowOf(dialog()).getTitle().toString());
		// The negative button is "never"; a second visit to the summary must leave the latest
		// dialog not showing.
		press(DialogInterface.BUTTON_NEGATIVE); // never
		tap(app, R.id.vm_btn_back_2);
		tap(app, R.id.vm_btn_next);
		AppHost.waitForIdle(app);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void saveWritesTheJpegOnceAndTellsTheMediaScanner() {
		VirtualMakeoverActivity app = AppHost.start();
		toSummary(app);
		tap(app, R.id.vm_btn_save);
		allowPermissions(app);
		// The test expects the JPEG in Pictures/SelveRel under external storage, named the app
		// name plus "1.jpg".
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/SelveRel");
		File saved = new File(dir, app.getAppName() + "1.jpg");
		// The save runs off the test thread, so the test waits for both the file and a toast.
		runUntil("the saved photo", () -> saved.exists() && ShadowToast.getTextOfLatestToast() != null);
		Bitmap bmp = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(app.mImageProcessor.mImageData.getFinalImage().getWidth(), bmp.getWidth());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getAppName() + "1"));
		// The file must also be announced twice over: through the first broadcast's data URI and
		// through the first content-resolver insert, whose "_data" column holds the absolute path.
		assertEquals(Uri.fromFile(saved), shadowOf(app.getApplication()).getBroadcastIntents().get(0).getData());
		assertEquals(saved.getAbsolutePath(), shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_data"));

		// A second save only shows "Already saved"; the directory still holds exactly one file.
		tap(app, R.id.vm_btn_save);
		AppHost.runFor(10);
		assertEquals("Already saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dir.list().length);
	}

	@Test
	public void emailSendsTheProductsAndTheBeforeAndAfterPhotos() throws Exception {
		// Registers a mailto handler and a message/rfc822 SEND_MULTIPLE handler, so the activity
		// finds an email app to send to.
		AppHost.installApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
		Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE);
		multiple.setType("message/rfc822");
		multiple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>());
		AppHost.installApp(multiple);
		VirtualMakeoverActivity app = AppHost.start();
		ProductsData lipstick = applyLipstick(app);
		toSummary(app);
		tap(app, R.id.vm_btn_email);
		Intent email = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
		assertEquals(app.getString(R.string.share_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		// EXTRA_TEXT is a Spanned, so it is turned back into HTML before the vendor URL and shade
		// are searched for.
		String body = android.text.Html.toHtml((android.text.Spanned) email.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertTrue(body, body.contains(lipstick.vendorUrl) && body.contains(lipstick.shade));
		assertTrue(app.getEmailBody(), app.getEmailBody().startsWith("Here is my new look, made with " + app.getAppName()
				+ ". <br /><br />The products I used:<br />"));
		ArrayList<Uri> photos = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Two distinct content URIs: the first must decode to the original image's width (before),
		// the second to the final image's width (after).
		assertEquals(2, photos.size());
		assertEquals("content", photos.get(0).getScheme());
		assertFalse(photos.get(0).equals(photos.get(1))); // two files, not one written twice
		assertEquals(app.mImageProcessor.mImageData.getOriginalImage().getWidth(), decode(app, photos.get(0)).getWidth());
		assertEquals(app.mImageProcessor.mImageData.getFinalImage().getWidth(), decode(app, photos.get(1)).getWidth());
	}

	static Bitmap decode(VirtualMakeoverActivity app, Uri uri) throws Exception {
		// Reads through the content resolver so content URIs work; try-with-resources closes the
		// stream. decodeStream returns null on data it cannot decode, and callers then fail on
		// getWidth.
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void emailWithoutInternetOrAnEmailAppSaysSo() {
		VirtualMakeoverActivity app = AppHost.start();
		toSummary(app);
		tap(app, R.id.vm_btn_email);
		// The first tap has a network but no email app installed. The second removes the active
		// network, and "No Internet" is shown even though no email app is installed either.
		// Neither tap starts an activity.
		assertEquals("No Email", shadowOf(dialog()).getTitle().toString());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(app, R.id.vm_btn_email);
		assertEquals("No Internet", shadowOf(dialog()).getTitle().toString());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void shareSendsTheAfterPhotoOrHandsItToFacebook() throws Exception {
		VirtualMakeoverActivity app = AppHost.start();
		toSummary(app);
		tap(app, R.id.vm_btn_share);
		// "Other..." wraps a SEND intent in a chooser. The stream must decode either to a bitmap
		// equal to an ARGB_8888 copy of the final image, or at least to one of the same width.
		choose("Other...");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(decode(app, photo).sameAs(app.mImageProcessor.mImageData.getFinalImage().copy(Bitmap.Config.ARGB_8888, false))
				|| decode(app, photo).getWidth() == app.mImageProcessor.mImageData.getFinalImage().getWidth());

		tap(app, R.id.vm_btn_share);
		choose("Facebook");
		AppHost.runFor(10);
		assertEquals("Facebook not installed", ShadowToast.getTextOfLatestToast());

		// Installing a package named com.facebook.katana makes the Facebook choice go through. The
		// toasts are reset first, so a null latest toast means none was shown.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.applicationInfo = new android.content.pm.ApplicationInfo();
		facebook.applicationInfo.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebook);
		ShadowToast.reset();
		tap(app, R.id.vm_btn_share);
		choose("Facebook");
		AppHost.runFor(10);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMenuKeyOpensTheDrawerAndBackWalksUpToExit() {
		VirtualMakeoverActivity app = AppHost.start();
		// A menu key down and up, then 500 ms of display time, opens the drawer.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		AppHost.display(app, 500);
		assertTrue(app.mModiPageDrawer.isDrawerOpen());
		ViewGroup entries = (ViewGroup) app.findViewById(R.id.mp_main_list_container);
		// Entry 1 (Rate) must open the market page for this package and set "dont_show_again", so
		// the prompt is not shown again.
		tap(entries.getChildAt(1)); // Rate
		assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(app).getNextStartedActivity().getData());
		assertTrue(app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dont_show_again", false));
		tap(entries.getChildAt(0)); // News
		// The news list fills in after some time. Its first item carries the no-news title.
		AppHost.runFor(1000);
		ListView news = (ListView) app.findViewById(R.id.mp_news_list);
		assertEquals(app.getString(R.string.modipage_no_news), ((com.selverel.libs.modipage.NewsItem) news.getAdapter().getItem(0)).getTitle());
		app.onBackPressed();
		AppHost.display(app, 500);
		assertFalse(app.mModiPageDrawer.isDrawerOpen());

		// The back chain: summary to filter menu, then to the main menu. Back closes the extras
		// menu and then the opened wheel. The last back asks to exit, and the positive button
		// finishes the activity.
		toSummary(app);
		app.onBackPressed();
		assertTrue(app.findViewById(R.id.vm_menu_filter).isShown());
		app.onBackPressed();
		AppHost.waitForIdle(app);
		assertTrue(app.findViewById(R.id.vm_menu_main).isShown());
		tap(app, R.id.vm_btn_extras);
		app.onBackPressed();
		assertEquals(View.GONE, app.findViewById(R.id.vm_menu_extra).getVisibility());
		WheelTest.tapWheel(app, R.id.wheel_main_menu, 1);
		app.onBackPressed();
		assertTrue(app.findViewById(R.id.wheel_main_menu).isShown());
		app.onBackPressed();
		assertEquals(app.getString(R.string.dialog_exit_app_message), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}
}
