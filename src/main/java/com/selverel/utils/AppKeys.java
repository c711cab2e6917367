/*
 * Holds app-wide configuration: a lazily created shared instance that carries ad and analytics ids
 * and the chosen app store, plus static helpers that need an application Context. Most helpers
 * call getContext(), which throws until setContext or setApplication has run, so they can only be
 * used after startup sets one of those. An Amazon installer, or else the appStore field, decides
 * which store URI or web link is built. Debug-signed builds send the configured ids to a stats
 * server on a background thread.
 */
package com.selverel.utils;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.selverel.libs.utils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class AppKeys {

	private static final String TAG = "AppKeys";
	/**
	 * getShared() creates this lazily and setShared() swaps it; the static store helpers read its
	 * appStore field directly.
	 */
	static AppKeys mAppKeys = null;
	static boolean isInEditMode = false;
	public String[] admobBannerIds;
	public String[] admobInterstitialIds;
	public String flurryId;
	public String chartboostId;
	public String chartboostSignature;
	public String amazonAppId;
	public String facebookAppId;
	/**
	 * Stays null until the app sets it or autoDetectInstallStore() succeeds; null falls through to
	 * the Google Play branches of gotoAppStore and getAppDetailsWebsite.
	 */
	public AppStore appStore = null;

	public enum AppStore {GooglePlay, Amazon, Samsung, SlideME, GetJar}

	/**
	 * Only Amazon is detected; any other installer, including a null one, returns false and leaves
	 * appStore unchanged.
	 */
	public boolean autoDetectInstallStore() {
		boolean success = false;
		if (AppKeys.isInstalledByAmazon()) {
			appStore = AppStore.Amazon;
			success = true;
		}

		return success;
	}

	/**
	 * Lets the app tell the lib whether it is in edit mode.
	 *
	 * @param isEditting true when in edit mode
	 */
	public static void setEditMode(boolean isEditting) {
		isInEditMode = isEditting;
	}

	public static boolean isInEditMode() {
		return isInEditMode;
	}

	public AppKeys() {
	}

	public static AppKeys getShared() {
		if (mAppKeys == null) {
			mAppKeys = new AppKeys();
		}
		return mAppKeys;
	}

	/**
	 * Replaces the shared instance returned by getShared().
	 *
	 * @param pkg the new shared instance
	 */
	public static void setShared(AppKeys pkg) {
		mAppKeys = pkg;
	}

	public static Context appContext;
	public static Application application;

	/**
	 * Throws rather than returning null, so missing setup shows up at the first call.
	 */
	public static Context getContext() {
		if (appContext == null)
			throw new RuntimeException("AppKeys setContext not set");
		return appContext;
	}

	public static AssetManager getAssetManager() {
		return getContext().getAssets();
	}

	public static void setContext(Context ctx) {
		// Stores the application context instead of ctx itself, so passing an Activity does not
		// keep that Activity in a static field.
		appContext = ctx.getApplicationContext();
	}

	public static String getPackageName() {
		Context ctx = AppKeys.getContext();
		return ctx.getPackageName();
	}

	public static String getAppName() {
		PackageManager lPackageManager = AppKeys.getContext().getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try {
			lApplicationInfo = lPackageManager.getApplicationInfo(
					AppKeys.getContext().getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		// Falls back to "Unknown" when the package lookup fails.
		final String applicationName = (String) (lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
		return applicationName;
	}

	public static void gotoAppStore(Context context, String pname) {

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String str = "";
		// Makes sure mAppKeys is non-null before its appStore field is read below.
		AppKeys.getShared();
		if (AppKeys.isInstalledByAmazon() || mAppKeys.appStore == AppStore.Amazon) {
			str = "amzn://apps/android?p=";
			str += pname;
		} else if (mAppKeys.appStore == AppStore.Samsung) {
			str = "samsungapps://ProductDetail/";
			str += pname;
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Added only when DeviceInfo.getAPILevel() is above 11.
			if (DeviceInfo.getAPILevel() > 11)
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			str = "market://details?id=";
			str += pname;
		}

		intent.setData(Uri.parse(str));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

			// If nothing handles the store-specific URI, this retries with the Google Play market
			// URI; if that also fails, a toast is shown and nothing is thrown.
			Intent intentMarket = new Intent(Intent.ACTION_VIEW);
			intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String str2 = "market://details?id=";
			str2 += pname;
			try {
				intentMarket.setData(Uri.parse(str2));
				context.startActivity(intentMarket);
			} catch (ActivityNotFoundException e2) {
				DialogUtils.makeToast("No app store found.");
			}
		}
	}

	public static void gotoAppStore(Context context) {
		gotoAppStore(context, getPackageName());
	}

	public static String getAppDetailsWebsite() {
		return getAppDetailsWebsite(AppKeys.getPackageName());
	}

	public static String getAppDetailsWebsite(String packageName) {
		String webStr = "";
		AppKeys.getShared();

		// For example, appStore SlideME and package com.a.b give the SlideME app page path
		// followed by com.a.b; Google Play, GetJar and null all use the Play link.
		if (mAppKeys.appStore == AppStore.Samsung) {
			webStr = "http://www.samsungapps.com/appquery/appDetail.as?appId=";
		} else if (mAppKeys.appStore == AppStore.Amazon) {
			webStr = "http://www.amazon.com/gp/mas/dl/android?p=";
		} else if (mAppKeys.appStore == AppStore.SlideME) {
			webStr = "http://slideme.org/app/";
		} else  // GooglePlay, GetJar or unset
		{
			webStr = "http://play.google.com/store/apps/details?id=";
		}
		return webStr + packageName;
	}

	public static boolean isPackageInstalled(String packagename) {

		Context context = AppKeys.getContext();
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			// The GET_ACTIVITIES flag only adds detail; whether the package counts as installed
			// depends only on whether this throws NameNotFoundException.
			info = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info == null ? false : true;
	}

	public static void startPackage(String packageName) {
		Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
		// A package that is not installed or has no launchable activity gives null, and the method
		// then does nothing.
		if (launchIntent == null)
			return;
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		getContext().startActivity(launchIntent);
	}

	public static String getInstallerPackageName() {
		PackageManager pm = AppKeys.getContext().getPackageManager();
		// Can be null when the installer is not known, which isInstalledByAmazon checks for.
		String installationSource = pm.getInstallerPackageName(getPackageName());
		return installationSource;
	}

	public static boolean isInstalledByAmazon() {
		String installer = getInstallerPackageName();
		// Matches any installer name that contains "amazon" in any case, lowercased with a fixed
		// US locale so device locale rules cannot change the comparison.
		return installer != null && installer.toLowerCase(Locale.US).contains("amazon");
	}

	public static int getVersionCode() {
		// Stays -1 when the package lookup fails.
		int ver = -1;
		try {
			ver = getContext().getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ver;
	}

	public static void setApplication(Application app) {
		application = app;
		ThreadUtils.asyncTaskFix();
		// The context is set only if none was stored before, so an earlier setContext call is
		// kept.
		if (appContext == null)
			setContext(app);
	}

	public static Application getApplication() {
		if (application == null) {
			throw new RuntimeException("must call setApplication first");
		}
		return application;
	}

	// The debug Certificate Authority key appears to have the word 'debug'
	public static boolean isDebugKey() {
		// Lookup or certificate errors are treated as "not a debug key".
		try {
			return isDebugKeyTh();
		} catch (PackageManager.NameNotFoundException | CertificateException ex) {
			return false;
		}
	}

	public static boolean isDebugKeyTh() throws PackageManager.NameNotFoundException,
			CertificateException {
		PackageManager pm = AppKeys.getContext().getPackageManager();
		// Only the first signing certificate is checked.
		Signature sig = pm.getPackageInfo(AppKeys.getPackageName(),
				PackageManager.GET_SIGNATURES).signatures[0];
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(sig.toByteArray()));
		// The issuer name of the signing certificate is searched for "debug" in any case.
		String dn = cert.getIssuerDN().getName();
		Log.d(TAG, "debug = :) " + dn);
		return dn.toLowerCase(Locale.US).contains("debug");
	}

	// Send app name, package name and ad/analytics ids to server (debug builds only)
	public static void sendAppIdsToServer() {
		// The whole report is skipped unless the app is signed with a key that isDebugKey()
		// accepts.
		if (AppKeys.isDebugKey()) {
			final String appName = AppKeys.getAppName();
			final String[] admobBannerIds = AppKeys.getShared().admobBannerIds;
			final String[] admobInterstitialIds = AppKeys.getShared().admobInterstitialIds;
			final String flurryId = AppKeys.getShared().flurryId;
			final String chartboostId = AppKeys.getShared().chartboostId;
			final String packageName = AppKeys.getPackageName();

			// Use a URI Builder to properly encode app name
			Uri.Builder uriBuilder = new Uri.Builder();
			uriBuilder.scheme("http");
			uriBuilder.authority("stats.example");
			uriBuilder.appendEncodedPath("tools/stats/admob/php/recordapp.php");

			if (!TextUtils.isEmpty(appName))
				uriBuilder.appendQueryParameter("appname", appName);

			// Banner ids come first, then interstitial ids, each followed by a comma; for example,
			// banners {a,b} and interstitial {c} give "a,b,c,".
			String admobIdArray = "";

			if (admobBannerIds != null) {
				for (String id : admobBannerIds) {
					admobIdArray += id + ",";
				}
			}

			if (admobInterstitialIds != null) {
				for (String id : admobInterstitialIds) {
					admobIdArray += id + ",";
				}
			}

			// Each parameter is added only when non-empty, so missing ids are left out of the
			// query. The Uri builder encodes the values.
			if (!TextUtils.isEmpty(admobIdArray)) {
				uriBuilder.appendQueryParameter("admobid", admobIdArray);
			}

			if (!TextUtils.isEmpty(flurryId))
				uriBuilder.appendQueryParameter("flurrykey", flurryId);

			if (!TextUtils.isEmpty(chartboostId))
				uriBuilder.appendQueryParameter("chartboostkey", chartboostId);

			if (!TextUtils.isEmpty(packageName))
				uriBuilder.appendQueryParameter("packagename", packageName);


			uriBuilder.appendQueryParameter("os", "andorid");
			final String urlString = uriBuilder.build().toString();

			// The request runs on a new thread so the caller is not blocked, since Android does
			// not allow network I/O on the main thread.
			Thread serverThread = new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream isr = null;
					try {

						final URL url = new URL(urlString);
						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
						// Sets a 10 second connect timeout; no read timeout is set.
						urlConnection.setConnectTimeout(10 * 1000);
						// Reading the response code makes the request go out; the response body is
						// never read.
						urlConnection.getResponseCode();

						Log.d(TAG, "SENT: " + urlString);
					} catch (MalformedURLException e) {
						// Failures are only printed; nothing is retried or passed back to the
						// caller.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						IOUtils.closeQuietly(isr);
					}
				}
			});
			serverThread.start();
		}
	}


	public static boolean hasPermission(String permission) {
		// checkCallingOrSelfPermission also counts this app's own grants, so outside an IPC call
		// this shows whether the app itself holds the permission.
		int res = AppKeys.getContext().checkCallingOrSelfPermission(permission);
		return (res == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean hasWritePermission() {
		return hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
	}

}
