package com.selverel.libs.social.beta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.selverel.libs.ShareUtils;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.libs.facebook.R;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;
import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.io.IOUtils;

/**
 * Shares images supplied by a Delegate, either by saving them to pictures or
 * by writing them to the cache for e-mail and share intents. Goals are kept
 * on a stack so a share can continue once an asynchronous save completes.
 */
public class ImageSharer implements SaveImageTask.OnSaveCompleteListener {
	/**
	 * Used as the log tag for save failures.
	 */
	final String TAG = ImageSharer.class.getSimpleName();

	public enum Goal {
		facebook, email, share, save
	}

	/** Supplies the images for each goal */
	public interface Delegate {
		/** Used for saving to pictures or sharing via email / facebook */
		List<Bitmap> getShareBitmaps(ImageSharer sender);

		/**
		 * Returning false skips the share but still pops the goal and clears the share intent.
		 */
		boolean shouldDoGoal(ImageSharer sender, List<File> shareFiles);
	}

	Delegate delegate;
	String prefix;
	Activity activity;
	File saved;
	ArrayList<File> emailSaved;
	String subject;
	String body;
	CharSequence[] shareParams;
	Intent shareIntent;
	public ImageSharer(String prefix, Activity act, Delegate del) {
		this.activity = act;
		this.prefix = prefix;
		this.delegate = del;
		emailSaved = new ArrayList<File>();
	}
	private boolean checkHasEmail() {
		if (!DeviceInfo.supportsSimpleEmail()) {
			DialogUtils.showOk(activity, R.string.dialogok_noemail_title, R.string.dialogok_noemail_message);
			return false;
		}
		return true;
	}

	private boolean checkInternetConnection() {
		if (!DeviceInfo.isInternetConnected()) {
			DialogUtils.showOk(activity, R.string.dialogok_nointernet_title, R.string.dialogok_nointernet_message);
			return false;
		}
		return true;
	}

	File saveBitmapToCache(Bitmap bmp) {
		File cacheDir = FilePaths.getCacheDir();
		File file = new File(cacheDir, "share" + SystemClock.elapsedRealtime() + ".jpg");
		FileOutputStream fos = null;
		boolean success = false;
		try {
			fos = new FileOutputStream(file);
			success = bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
		} catch (FileNotFoundException e) {
		}
		IOUtils.closeQuietly(fos);
		if (!success) {
			file.delete();
			file = null;
			DialogUtils.makeToast("Error sharing");
		}

		return file;
	}

	/** Save any images that haven't been saved for current goal */
	boolean saveNow() {
		// check if files have been deleted
		if (saved != null && !saved.exists()) {
			saved = null;
		}
		if (emailSaved.size() > 0) {
			for (File f : emailSaved) {
				if (!f.exists()) {
					// One missing file drops the whole set, so the next goal renders every bitmap
					// again rather than sharing a partial set.
					emailSaved.clear();
					break;
				}
			}
		}
		// can reuse previous save?
		if (saved != null && getGoal() == Goal.save)
			return false;
		// Share and email both reuse the cached files; only the save goal reuses the picture file.
		if (emailSaved.size() > 0
				&& (getGoal() == Goal.share || getGoal() == Goal.email)) {
			return false;
		}
		// get new save
		List<Bitmap> bmpArray = delegate.getShareBitmaps(this);
		if (bmpArray == null) {
			Log.e(TAG, "Failed to save multiple images for e-mail");
			return true;
		}
		// Only the first bitmap is written to pictures.
		if (getGoal() == Goal.save) {
			// this asynchronously saves the image, then calls onSaveComplete(),
			// which then does the actual sharing, if necessary
			BitmapUtils.saveToPictures(activity, bmpArray.get(0), prefix, this);
			// The save goal stays on the stack until onSaveComplete pops it.
			return true;
		} else {
			for (Bitmap bmp : bmpArray) {
				File f = saveBitmapToCache(bmp);
				if (f == null) {
					Log.e(TAG, "Failed to save multiple images for e-mail");
					emailSaved.clear();
					return true;
				} else {
					emailSaved.add(f);
				}
			}
		}
		// False means the files in emailSaved are ready; true means the caller must stop, either
		// because a save is pending or because saving failed.
		return false;
	}

	public Goal getGoal() {
		return goalStack.size() == 0 ? null : goalStack.peek();
	}

	public void setShareIntent(Intent intent) {
		shareIntent = intent;
	}

	/** Make the extras for sharing to email.
	 * @param intent
	 */
	public void setupIntent(Intent intent) {
		// Requires at least one file in emailSaved; get(0) throws on an empty list.
		if (emailSaved.size() > 1) {
			ArrayList<Uri> uris = new ArrayList<Uri>(emailSaved.size());
			for (File f : emailSaved) {
				uris.add(Uri.fromFile(f));
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			File f = emailSaved.get(0);
			if (intent.getType() == null) {
				// only set mime type if we don't already know it
				String extension = FilePaths.getExtension(f.toString());
				// "share123.jpg" gives "image/jpeg" and "x.png" gives "image/png".
				if (extension.equalsIgnoreCase("jpg")
						|| extension.equalsIgnoreCase("jpeg"))
					extension = "image/jpeg";
				else
					extension = "image/"
							+ extension;
				intent.setType(extension);
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		}
	}
	/**
	 * The top entry is the goal in progress. Each entry point pushes its goal and pops it once
	 * finished, unless saveNow leaves it for onSaveComplete.
	 */
	Stack<Goal> goalStack = new Stack<Goal>();
	private void doShare() {
		goalStack.push(Goal.share);
		if (!saveNow()) {
			// we have it
			if(delegate.shouldDoGoal(this, emailSaved)) {
				ShareUtils.shareImage(activity, emailSaved.get(0), shareIntent, shareParams);
			}
			// The share intent is used for one share only.
			shareIntent = null;
			goalStack.pop();
		}
	}

	public void save() {
		goalStack.push(Goal.save);
		boolean isNewSave = saveNow();
		// An existing picture file was reused, so no new save was started.
		if (!isNewSave) {
			// already did exact save, reuse that file
			goalStack.pop();
			DialogUtils.makeToast(R.string.toast_already_saved);
		}
	}

	public void facebook(final String shareText) {
		if (!checkInternetConnection())
			return;
		// The goal is pushed only after the checks pass, so an early return leaves the stack
		// unchanged.
		ImageSharer.this.goalStack.push(Goal.facebook);
		List<Bitmap> bmpArray = delegate.getShareBitmaps(this);
		
		Bitmap bmp = bmpArray.get(0);
		FacebookHelper.uploadPhoto(activity, bmp);
		goalStack.pop();
	}

	public void email(final String subject, final String body) {
		// Both checks show their own dialog when they fail.
		if (!checkInternetConnection() || !checkHasEmail())
			return;
		ImageSharer.this.goalStack.push(Goal.email);
		this.subject = subject;
		this.body = body;
		if (!saveNow()) {
			// we have it
			ShareUtils.shareEmail(activity, emailSaved, subject, body);
			// Subject and body are cleared once the mail intent has been handed off.
			this.subject = null;
			this.body = null;
			goalStack.pop();
		}
	}

	public void share(CharSequence... params) {
		shareParams = params;
		doShare();
		shareParams = null;
	}

	/**
	 * Call this after modifying the image so that the next goal saves it
	 * again instead of reusing the previous files.
	 */
	public void resetSaves() {
		saved = null;
		emailSaved.clear();
	}

	@Override
	public void onSaveComplete(File saved) {
		// A save goal keeps the picture file, and a share goal uses it as its only file.
		if (getGoal() == Goal.save)
			this.saved = saved;
		else if (getGoal() == Goal.share) {
			this.emailSaved.clear();
			this.emailSaved.add(saved);
		}
		if (getGoal() == null || getGoal() == Goal.save)
			goalStack.pop();
		// Once the save goal is popped, a share goal underneath is resumed by sharing again.
		if (getGoal() == Goal.share) {
			// not done with goal; this happens because of chaining
			doShare();
		}
	}
}
