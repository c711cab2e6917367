package com.selverel.makeup.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hoststubs.ShadowVirtualMakeoverGLView;

/** Runs the app in the host as a device would: its launcher activity, its main loop and its screen. */
public class AppHost {
	/**
	 * real time, not the main looper's clock, which moves only when the looper is run
	 */
	static final long TIMEOUT_MS = 30000;

	/** starts the launcher activity and runs until the logo is gone, the database loaded and nothing is loading */
	public static VirtualMakeoverActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		// the activity is the one the package manager launches, so the test starts where a device
		// would; a launcher that is no VirtualMakeoverActivity fails the asSubclass cast
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final VirtualMakeoverActivity activity;
		try {
			activity = (VirtualMakeoverActivity) Robolectric
					.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(VirtualMakeoverActivity.class), launch)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		runUntil("the app is ready", () -> isReady(activity));
		return activity;
	}

	/** runs until the renderer has done all the work posted to it so far */
	public static void flushRenderer(VirtualMakeoverActivity activity) {
		// a one-element array lets the runnable set a flag that the waiting condition reads
		final boolean[] done = { false };
		activity.mGLView.postOnRenderThread(new Runnable() {
			@Override
			public void run() {
				done[0] = true;
			}
		});
		runUntil("the renderer", () -> done[0]);
	}

	/** runs until nothing is loading */
	public static void waitForIdle(VirtualMakeoverActivity activity) {
		runUntil("the app to be idle", () -> isReady(activity));
	}

	static boolean isReady(VirtualMakeoverActivity activity) {
		// ready needs all of these: both flags, the loader neither loading nor shown, and the logo
		// taken out of the view tree
		return activity.mActivityReady && activity.mDatabaseReady && !activity.mLoadingView.isLoading()
				&& activity.mLoadingView.getVisibility() != View.VISIBLE && activity.mLogoView.getParent() == null;
	}

	/** runs the main loop, as the time goes by, until the condition holds */
	public static void runUntil(String what, BooleanSupplier condition) {
		// the check comes first, so a condition that already holds returns without running the
		// loop
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out waiting for " + what);
			// moves the main looper's clock 10 ms ahead and runs what falls due
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				// work on other threads needs real time, which the looper's clock does not give
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** runs the main loop while the time goes by */
	public static void runFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** runs the main loop while the display draws the window each frame, as the host itself never draws it */
	public static void display(VirtualMakeoverActivity activity, long ms) {
		// one frame per 16 ms, so 100 ms draws 7 frames
		for (long t = 0; t < ms; t += 16) {
			runFor(16);
			screen(activity);
		}
	}

	/** lets animations finish: their ticks come from a timer thread, their progress from the clock */
	public static void settle() {
		// a second of looper time runs what the clock alone drives; the 150 ms of real time after
		// it lets ticks from the timer thread arrive while the clock still moves
		runFor(1000);
		long end = System.currentTimeMillis() + 150;
		while (System.currentTimeMillis() < end) {
			runFor(10);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** a finger tapping a view on screen */
	public static void tap(View view) {
		// performClick alone also works on hidden views; a tap is only allowed on what the user
		// could see
		if (!view.isShown())
			throw new AssertionError(view + " is not on screen");
		view.performClick();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** the dialog on screen */
	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// the latest dialog may already be dismissed, which counts as none showing
		if (dialog == null || !dialog.isShowing())
			throw new AssertionError("no dialog is showing");
		return dialog;
	}

	/** the items of the dialog on screen */
	public static List<String> dialogItems() {
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(dialog()).getItems())
			items.add(item.toString());
		return items;
	}

	/** taps an item of the dialog on screen */
	public static void choose(String item) {
		// items are matched by exact text; with duplicates the first is tapped
		int index = dialogItems().indexOf(item);
		if (index < 0)
			throw new AssertionError(item + " is not offered: " + dialogItems());
		shadowOf(dialog()).clickOnItem(index);
	}

	/** taps a button (DialogInterface.BUTTON_*) of the dialog on screen */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		// runs what the click posted to the main loop
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the user allows what the app last asked for */
	public static void allowPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		// a new int array is all PERMISSION_GRANTED, so every requested permission is answered as
		// allowed
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[request.requestedPermissions.length]);
	}

	/** the activity the app started for a result answers it */
	public static Intent answer(Activity activity, int resultCode, Intent data) {
		// each call takes the next started activity, so two calls answer two starts in order
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started == null)
			throw new AssertionError("no activity was started for a result");
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	/** the device has an app that handles the intent */
	public static void installApp(Intent intent) {
		// any package and class will do: the intent only has to resolve
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.app";
		info.activityInfo.name = "com.example.app.Main";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).addResolveInfoForIntent(intent, info);
	}

	/** a photo file of one colour, as a camera or gallery holds */
	public static File photo(String name, int width, int height, int color) throws IOException {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90, so the decoded colour can differ a little from the one given
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** the renderer stand-in behind the GL view */
	public static ShadowVirtualMakeoverGLView renderer(VirtualMakeoverActivity activity) {
		return Shadow.extract(activity.mGLView);
	}

	/** the screen as a compositor shows it: the window over what the renderer shows in the GL view's place */
	public static Bitmap screen(VirtualMakeoverActivity activity) {
		View root = activity.getWindow().getDecorView();
		// the screen has the window's size; everything not drawn over stays black
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		ShadowVirtualMakeoverGLView renderer = renderer(activity);
		if (renderer.displayedImage != null) {
			int[] at = new int[2];
			activity.mGLView.getLocationInWindow(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			// the clip keeps a zoomed image inside the GL view's place
			canvas.clipRect(0, 0, activity.mGLView.getWidth(), activity.mGLView.getHeight());
			canvas.drawColor(renderer.backgroundColor);
			// the view's matrix maps content to the view, and the pre-scale maps the shown image
			// to the content first: a 240-wide image for 480-wide content is stretched by 2
			Matrix m = activity.mGLView.getCurrentMatrix();
			m.preScale(renderer.contentWidth / (float) renderer.displayedImage.getWidth(),
					renderer.contentHeight / (float) renderer.displayedImage.getHeight());
			canvas.drawBitmap(renderer.displayedImage, m, null);
			canvas.restore();
		}
		// the window's background is cleared where the surface shows, so only its views are drawn over it
		ViewGroup window = (ViewGroup) root;
		// drawing the decor view itself would paint its background over the renderer's image
		for (int i = 0; i < window.getChildCount(); i++) {
			View child = window.getChildAt(i);
			canvas.save();
			canvas.translate(child.getLeft(), child.getTop());
			child.draw(canvas);
			canvas.restore();
		}
		return screen;
	}

	public static void writePng(Bitmap bmp, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** the texts the user sees on screen */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	static void collectTexts(View view, List<String> texts) {
		// isShown also checks every ancestor, so a hidden group skips its whole subtree
		if (!view.isShown())
			return;
		// empty texts are left out
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collectTexts(group.getChildAt(i), texts);
		}
	}
}
