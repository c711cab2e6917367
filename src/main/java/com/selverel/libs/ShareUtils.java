/*
 * Launches Android share intents for image files, bitmaps, email bodies and text, either through
 * the system chooser or aimed at one installed activity chosen by a class-name prefix. Image MIME
 * types come from the file extension, with jpg and jpeg both mapped to image/jpeg. The deprecated
 * bitmap overloads first compress to a temp JPEG held in the static tempFile1, which onResume
 * later schedules for deletion. Availability checks and targeted shares both ask the package
 * manager for ACTION_SEND handlers and match each resolved activity's class name against the
 * prefix.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils
{
	private static final String TAG = null;

	/**
	 * Latest JPEG written by the bitmap overloads of shareImage and shareEmail; each such call
	 * overwrites the reference.
	 */
	static File tempFile1 = null;

	/**
	 * Schedules the last temp file for deletion at VM exit, not immediately, then drops the
	 * reference.
	 */
	public static void onResume()
	{
		if (tempFile1 != null)
		{
			tempFile1.deleteOnExit();
		}
		tempFile1 = null;
	}

	/**
	 * Writes the bitmap as a quality-80 JPEG into a new temp file in the app's external files
	 * directory and offers it through a chooser. An I/O error is logged and an out-of-memory error
	 * shows a toast; either way nothing is shared. If that directory comes back null,
	 * File.createTempFile falls back to the default temporary directory.
	 */
	@Deprecated
	public static void shareImage(Activity activity, Bitmap bitmap)
	{
		Context context = AppKeys.getContext();

		try
		{

			File pictsDir = context.getExternalFilesDir(null);


			tempFile1 = File.createTempFile("share", ".jpg", pictsDir);
			FileOutputStream stream = new FileOutputStream(tempFile1);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
		}
		catch (IOException ioEx)
		{
			Log.d(TAG, ioEx.getMessage());
			return;
		}
		catch (OutOfMemoryError e)
		{
			Toast.makeText(activity, "Not enough memory", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile1));

		// The model is only logged; the chooser below starts regardless of it.
		String model = DeviceInfo.getDeviceModel().toLowerCase();
		Log.d(TAG, "device model = [" + model + "]");
		{

			Intent chooserIntent = Intent.createChooser(intent, "Share");
			activity.startActivity(chooserIntent);
		}

	}

	public static void shareImage(Activity activity, File imageFile)
	{
		shareImage(activity, imageFile, null);
	}
	
	/**
	 * Sets the type from the extension, so photo.JPG gives image/jpeg and any other extension
	 * gives image/ followed by it. A type already on a caller-supplied intent is overwritten.
	 */
	public static void shareImage(Activity activity, File imageFile, Intent intent)
	{
		if (intent == null)
		{
			intent = new Intent(android.content.Intent.ACTION_SEND);
		}

		String ext = FilePaths.getExtension(imageFile.toString());
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
		{
			intent.setType("image/jpeg");
		}
		else
		{
			intent.setType("image/" + ext);
		}
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

		// An intent already aimed at a package is launched directly; otherwise the user picks a
		// target from a chooser titled "Share".
		if (intent.getPackage() == null)
		{
			intent = Intent.createChooser(intent, "Share");
		}

		activity.startActivity(intent);
	}
	
	/**
	 * Applies only the extension-to-type rule; no stream extra is added.
	 */
	public static void setImage(Intent intent, File imageFile)
	{
		String ext = FilePaths.getExtension(imageFile.toString());
		if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
		{
			intent.setType("image/jpeg");
		}
		else
		{
			intent.setType("image/" + ext);
		}
	}

	/**
	 * Unlike the overload above, this keeps a type the caller already set and adds extras from
	 * options.
	 */
	public static void shareImage(Activity activity, File imageFile, Intent intent, CharSequence... options)
	{
		if (intent == null)
		{
			intent = new Intent(android.content.Intent.ACTION_SEND);
		}

		if (intent.getType() == null)
		{
			String ext = FilePaths.getExtension(imageFile.toString());
			if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
			{
				intent.setType("image/jpeg");
			}
			else
			{
				intent.setType("image/" + ext);
			}
		}

		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
		// Options are key/value pairs
		for (int i = 0; options != null && i < options.length; i += 2)
		{
			// Keys must be real Strings or the cast throws, and an odd-length options array throws
			// ArrayIndexOutOfBoundsException at its last key. Example: ("title", "Hi") adds the
			// extra title=Hi.
			intent.putExtra((String)options[i], options[i + 1]);
		}

		if (intent.getPackage() == null)
		{
			intent = Intent.createChooser(intent, "Share");
		}

		activity.startActivity(intent);
	}

	/**
	 * Same temp-JPEG step as the deprecated shareImage, but in the activity's external files
	 * directory, then hands the file to the single-file email overload.
	 */
	@Deprecated
	public static void shareEmail(Activity activity, Bitmap bitmap, String subject, String message)
	{
		try
		{
			File pictsDir = activity.getExternalFilesDir(null);


			tempFile1 = File.createTempFile("share", ".jpg", pictsDir);
			FileOutputStream stream = new FileOutputStream(tempFile1);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			stream.close();
		}
		catch (IOException ioEx)
		{
			Log.d(TAG, ioEx.getMessage());
			return;
		}
		catch (OutOfMemoryError e)
		{
			Toast.makeText(activity, "Not enough memory", Toast.LENGTH_SHORT).show();
			return;
		}

		shareEmail(activity, tempFile1, subject, message);
	}

	public static void shareEmail(Activity activity, File image, String subject, String message)
	{
		ArrayList<File> images = new ArrayList<File>();
		images.add(image);
		shareEmail(activity, images, subject, message);
	}

	/**
	 * Sends every file in one ACTION_SEND_MULTIPLE intent, with the message parsed from HTML into
	 * styled text; the intent is started without a chooser, and an empty list sends an empty Uri
	 * list.
	 */
	public static void shareEmail(Activity activity, ArrayList<File> images, String subject, String message)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("plain/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

		ArrayList<Uri> uris = new ArrayList<Uri>(images.size());
		for (File image : images)
		{
			uris.add(FilePaths.getUri(image));
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		activity.startActivity(emailIntent);
	}

	/**
	 * Text-only variant: a single ACTION_SEND with subject and HTML-parsed body, started directly.
	 */
	public static void shareEmail(Activity activity, String subject, String message)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
		activity.startActivity(emailIntent);
	}

	/**
	 * Probes with a dummy JPEG send intent and returns true at the first default-capable activity
	 * whose class name, not package name, starts with the prefix.
	 */
	public static boolean supportShareWithApplication(String appKeyword)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, "abc");
		intent.setType("image/jpeg");

		List<ResolveInfo> filterActivity = AppKeys.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : filterActivity)
		{
			if (info.activityInfo.name.startsWith(appKeyword))
			{
				return true;
			}
		}
		return false;
	}

	public static void shareSMS(Activity activity, File image, CharSequence... text)
	{


		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("vnd.android-dir/mms-sms");
		sendIntent.putExtra("sms_body", "hello");
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));


	}

	/**
	 * Each support wrapper checks one fixed class-name prefix through supportShareWithApplication.
	 */
	public static boolean supportTwitter()
	{
		return supportShareWithApplication("com.twitter");
	}

	public static boolean supportFacebook()
	{
		return supportShareWithApplication("com.facebook");
	}
	
	public static boolean supportInstagram()
	{
		return supportShareWithApplication("com.instagram");
	}
	
	public static boolean supportPinterest()
	{
		return supportShareWithApplication("com.pinterest");
	}

	public static boolean supportLine()
	{
		return supportShareWithApplication("jp.naver.line");
	}

	public static boolean supportWeChat()
	{
		return supportShareWithApplication("com.tencent");
	}
	
	public static boolean supportWeibo()
	{
		return supportShareWithApplication("com.sina.weibo");
	}

	public static boolean supportKakaoTalk()
	{
		return supportShareWithApplication("com.kakao.talk");
	}

	public static boolean supportKakaoStory()
	{
		return supportShareWithApplication("com.kakao.story");
	}

	public static boolean supportWhatsApp()
	{
		return supportShareWithApplication("com.whatsapp");
	}

	public static boolean supportMessage()
	{
		return supportShareWithApplication("com.android.mms");
	}

	/**
	 * Text rules: one element becomes EXTRA_TEXT, an even count is read as key/value pairs, and
	 * any other count above one throws. Later steps override the type: text sets text/html, a
	 * keyword containing the checked substring sets text/plain, and an existing image file sets
	 * the type from its extension. So with both text and an image, the image type wins.
	 */
	public static boolean shareWithApplication(Activity activity, String appKeyword, File image, CharSequence... text)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		if ((text != null) && (text.length > 0))
		{
			if (text.length == 1)
			{
				intent.putExtra(Intent.EXTRA_TEXT, text[0]);
			}
			else if (text.length % 2 == 0)
			{
				for (int i = 0; i < text.length; i += 2)
				{
					intent.putExtra((String)text[i], text[i + 1]);
				}
			}
			else
			{
				throw new RuntimeException("CharSequence array size must be multiple of 2");
			}

			intent.setType("text/html");
		}
		if (appKeyword.contains("twitter"))
		{
			intent.setType("text/plain");
		}

		if ((image != null) && image.isFile())
		{
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));

			String ext = FilePaths.getExtension(image.toString());
			if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg"))
			{
				intent.setType("image/jpeg");
			}
			else
			{
				intent.setType("image/" + ext);
			}
		}

		boolean shared = false;
		if (TextUtils.isEmpty(appKeyword))
		{
			shared = true;
		}
		else
		{
			// The query uses the final type, so it lists only activities accepting it. Every match
			// calls setClassName, so the last matching activity in the list is the one started. An
			// empty keyword skips the query and starts the intent with no explicit target.
			List<ResolveInfo> filterActivity = AppKeys.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : filterActivity)
			{
				if (info.activityInfo.name.startsWith(appKeyword))
				{
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					shared = true;
				}
			}
		}

		// When nothing matched, nothing is started and false is returned.
		if (shared)
		{
			activity.startActivity(intent);
		}
		else
		{
			Log.e(TAG, "Could not find share-able application with keyword " + appKeyword);
		}

		return shared;
	}

	/**
	 * These wrappers pass a fixed prefix to shareWithApplication and drop its result.
	 */
	public static void shareMessage(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.android.mms", image, text);
	}

	public static void shareWhatsApp(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.whatsapp", image, text);
	}

	public static void shareKakaoTalk(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.kakao.talk", image, text);
	}


	public static void shareKakaoStory(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.kakao.story", image, text);
	}

	public static void shareWeibo(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.sina.weibo", image, text);
	}

	public static void shareWeChat(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.tencent", image, text);
	}

	public static void shareLine(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "jp.naver.line", image, text);
	}

	public static void shareTwitter(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.twitter", image, text);
	}

	/**
	 * Tries the longer, more specific prefix first and retries with the shorter one only when
	 * nothing matched, so at most one activity is started.
	 */
	public static void shareFacebook(Activity activity, File image, CharSequence... text)
	{
		boolean success = shareWithApplication(activity, "com.facebook.katana", image, text);
		if (!success)
		{
			shareWithApplication(activity, "com.facebook", image, text);
		}
	}

	public static void shareInstagram(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.instagram", image, text);
	}

	public static void sharePinterest(Activity activity, File image, CharSequence... text)
	{
		shareWithApplication(activity, "com.pinterest", image, text);
	}
}
