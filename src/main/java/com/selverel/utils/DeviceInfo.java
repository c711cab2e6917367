/*
 * Answers questions about the device through static helpers. Display size and density come from
 * the DisplayMetrics of the context held by AppKeys, and memory from ActivityManager and the
 * runtime. Network state comes from ConnectivityManager, e-mail support from intent resolution,
 * cameras from the Camera API and free space from StatFs. Nothing is cached; each call reads
 * current values, so width and height swap with rotation while getSmallestWidth and
 * getLargestWidth do not.
 */
package com.selverel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;

public class DeviceInfo {
	static final double CM_PER_INCH = 2.54;

	/**
	 * Display helpers read from the context AppKeys holds; dpi alone takes a context argument.
	 */
	static DisplayMetrics metrics() {
		return AppKeys.getContext().getResources().getDisplayMetrics();
	}

	public static int getAPILevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int getSmallestWidth() {
		return Math.min(getScreenWidth(), getScreenHeight());
	}

	public static int getLargestWidth() {
		return Math.max(getScreenWidth(), getScreenHeight());
	}

	public static double dpi(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Averages the physical horizontal and vertical densities, which can differ slightly; for
		// example, 400 and 402 give 401.
		return (dm.xdpi + dm.ydpi) / 2.0;
	}

	/** pixels per centimetre */
	public static double ppc() {
		// For example, 254 dpi gives 100 pixels per centimetre.
		return dpi(AppKeys.getContext()) / CM_PER_INCH;
	}

	public static int dpToPixels(double dp) {
		// Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5, which Math.round turns into
		// 5 px.
		return (int) Math.round(dp * metrics().density);
	}

	/** screen diagonal in centimetres */
	public static double screenSize() {
		DisplayMetrics dm = metrics();
		// Width and height are converted to inches as pixel counts over the physical densities.
		// The Pythagorean diagonal is then turned into centimetres, so 3 by 4 inches gives 5
		// inches, or 12.7 cm.
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(w * w + h * h) * CM_PER_INCH;
	}

	/** memory class of the app in MB */
	public static int getMemoryClass() {
		ActivityManager am = (ActivityManager) AppKeys.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();
	}

	/** largest heap the VM allows, in MB */
	public static int getMaxMemory() {
		// maxMemory is in bytes, and the integer division truncates, so 100.9 MB reports 100.
		return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	public static String formatSize(long bytes) {
		// Thresholds are binary. 1023 stays in bytes, 1536 gives 1.5 KB, and anything from 1 MB up
		// is shown in MB, so gigabyte sizes appear as large MB figures. String.format uses the
		// default locale, so the decimal separator may be a comma.
		if (bytes < 1024)
			return bytes + " B";
		if (bytes < 1024 * 1024)
			return String.format("%.1f KB", bytes / 1024.0);
		return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
	}

	public static boolean isInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppKeys.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null check on the manager makes a missing service read as not connected instead of
		// throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** number of activities that can handle the intent */
	public static int count(Intent intent) {
		// Flags 0 list all matching activities, not only those in the default category.
		return AppKeys.getContext().getPackageManager().queryIntentActivities(intent, 0).size();
	}

	public static boolean supportsSimpleEmail() {
		// A SENDTO intent with a mailto: address resolves only to apps that handle mail addresses.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		return count(intent) > 0;
	}

	public static boolean supportsEmailWithMultipleAttachments() {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>());
		return count(intent) > 0;
	}

	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	public static boolean supportsCamera() {
		return getCameraCount() > 0;
	}

	public static boolean hasFrontFacingCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// getCameraInfo refills the one reused info object. The loop returns at the first
		// front-facing camera and gives false when there is no camera.
		for (int i = 0; i < getCameraCount(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				return true;
		}
		return false;
	}

	/** free bytes on the external storage */
	public static long getAvailableExternalMemorySize() {
		File dir = Environment.getExternalStorageDirectory();
		// A missing external storage directory gives 0 free bytes instead of a StatFs query on a
		// missing path.
		if (dir == null || !dir.exists())
			return 0;
		StatFs stat = new StatFs(dir.getPath());
		// The long getters keep the block count times block size from overflowing int on large
		// volumes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
