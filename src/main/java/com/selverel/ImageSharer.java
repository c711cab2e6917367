/*
 * Shares one image, or several for email, that a Delegate supplies, to social apps, email, a share
 * intent or the device's picture folder. Each public target method checks connectivity where
 * needed, stores its extra text in shareParams, sets goal and calls saveNow. saveNow either
 * reports that a usable file already exists, so ShareUtils is called at once, or it writes the
 * bitmap. For cache writes it then calls onSaveComplete, which stores the file and reruns the same
 * do-method, so the second pass finds the file and shares it. Written files stay in saved,
 * shareSaved and emailSaved and are reused until they vanish from disk or resetSaves is called.
 */
package com.selverel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selverel.libs.ShareUtils;
import com.selverel.libs.data.FileCache;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class ImageSharer implements SaveImageTask.OnSaveCompleteListener {
    final String TAG = ImageSharer.class.getSimpleName();

    /**
     * facebook goes through the Facebook SDK dialog with the bitmap itself. facebook_alt and the
     * other app goals share a cached JPEG file, and email, save and share each have their own file
     * handling in saveNow.
     */
    public enum Goal {
        instagram,
        pinterest,
        twitter,
        facebook,
        facebook_alt,
        email,
        share,
        save,
        line,
        wechat,
        weibo,
        kakaotalk,
        kakaostory,
        whatsapp,
        message
    }

    /**
     * getShareBitmaps is asked for only by email when multiple attachments are allowed. Every
     * other path calls getShareBitmap, and a null result there stops the share with a log entry.
     */
    public interface Delegate {
        public Bitmap getShareBitmap(ImageSharer sender);

        public ArrayList<Bitmap> getShareBitmaps(ImageSharer sender);
    }

    FileCache mFileCache;
    /**
     * Picture written by the save goal; while it exists, later save calls only show "Already
     * saved".
     */
    File saved;
    /**
     * One cached JPEG that every app and share-intent goal uses, so switching from one app to
     * another reuses the same file.
     */
    File shareSaved;
    /**
     * Cached JPEGs for email; if any one of them is gone from disk, the whole list is dropped and
     * written again.
     */
    ArrayList<File> emailSaved;
    Intent shareIntent;
    /**
     * Extra share text from the public target methods. It is set just before a do-method runs and
     * set back to null after, so it lasts for one call, including the nested pass made from
     * onSaveComplete.
     */
    CharSequence[] shareParams;
    boolean allowMultipleAttachments;

    Goal goal;

    String prefix;

    Activity activity;

    Delegate delegate;

    /**
     * subject and body carry the email text from the first email call into the nested one that
     * saveNow makes once the attachments are written.
     */
    String subject;
    String body;

    private String mFolderName;

    public ImageSharer(final String filenamePrefix, Activity act, Delegate del) {
        mFileCache = new FileCache("ImageSharer");
        activity = act;
        prefix = filenamePrefix;
        delegate = del;
        mFolderName = "SelveRel";
        emailSaved = new ArrayList<>();
        setAllowMultipleAttachments(false);
    }

    private boolean checkHasEmail() {
        boolean success = true;
        if (!DeviceInfo.supportsSimpleEmail()) {
            DialogUtils.showOk(activity, "No Email", "Please set up email on your device.");
            success = false;
        }

        return success;
    }

    public boolean checkInternetConnection() {
        boolean success = true;
        if (!DeviceInfo.isInternetConnected()) {
            DialogUtils.showOk(activity, "No Internet", "Please connect to the internet.");
            success = false;
        }

        return success;
    }

    /**
     * Suffix counter that keeps names apart when two writes land in the same millisecond, e.g.
     * share5000_1.jpg then share5000_2.jpg.
     */
    int mCacheCount;

    /**
     * Writes the bitmap as a JPEG at quality 95 into the cache and returns the file. If the file
     * cannot be opened or compression fails, it deletes the partial file, shows an error toast and
     * returns null.
     */
    File saveBitmapToCache(Bitmap bmp) {
        String filename = "share" + SystemClock.elapsedRealtime() + "_" + ++mCacheCount + ".jpg";
        File file = mFileCache.getCacheFile(filename);

        boolean success = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            success = bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (FileNotFoundException e) {
        }
        IOUtils.closeQuietly(out);

        if (!success) {
            file.delete();
            file = null;
            DialogUtils.makeToast("Error sharing");
        }

        return file;
    }

    /**
     * Prepares the file needed for the current goal. Returns false when a saved
     * file already exists and can be used, true when saving was started or failed.
     */
    boolean saveNow() {
        // Files that no longer exist, for example after the day-old cache cleanup, are forgotten
        // so they get written again instead of being shared as missing paths.
        if (null != saved && !saved.exists())
            saved = null;
        if (null != shareSaved && !shareSaved.exists())
            shareSaved = null;
        if (emailSaved.size() > 0) {
            for (File f : emailSaved) {
                if (!f.exists()) {
                    emailSaved.clear();
                    break;
                }
            }
        }

        // A file already on hand for the current goal means the caller can share right away, so
        // this returns false and nothing is written.
        if (null != saved && goal == Goal.save ||
                null != shareSaved && (goal == Goal.instagram || goal == Goal.pinterest || goal == Goal.twitter || goal == Goal.facebook_alt || goal == Goal.share || goal == Goal.wechat || goal == Goal.weibo || goal == Goal.kakaotalk || goal == Goal.kakaostory || goal == Goal.whatsapp || goal == Goal.message || goal == Goal.line) ||
                emailSaved.size() > 0 && goal == Goal.email)
            return false;

        if (goal == Goal.email) {
            ArrayList<Bitmap> shareBitmaps;
            if (allowMultipleAttachments) {
                shareBitmaps = delegate.getShareBitmaps(this);
            } else {
                Bitmap bmp = delegate.getShareBitmap(this);
                shareBitmaps = new ArrayList<>();
                if (null != bmp)
                    shareBitmaps.add(bmp);
            }

            // With no bitmaps nothing is sent; returning true keeps the caller from sharing.
            if (shareBitmaps == null || shareBitmaps.isEmpty()) {
                Log.e(TAG, "Failed to save multiple images for e-mail");
                return true;
            }

            for (Bitmap bmp : shareBitmaps) {
                File f = saveBitmapToCache(bmp);

                if (f == null) {
                    Log.e(TAG, "Failed to save multiple images for e-mail");
                    // One failed write discards the files already written for this email, so a
                    // later attempt starts from an empty list.
                    emailSaved.clear();
                    return true;
                }

                emailSaved.add(f);
            }

            // Second pass: emailSaved is now filled, so the saveNow inside email returns false and
            // the message is sent. The outer email call then gets true and does nothing more.
            email(subject, body);
        } else {
            Bitmap bmp = delegate.getShareBitmap(this);

            if (null == bmp) {
                Log.e(TAG, "Failed to save image");
                return true;
            } else if (goal == Goal.save) {
                // The save goal hands the bitmap to BitmapUtils with this as the listener, so
                // saved is set only when onSaveComplete is called for it.
                BitmapUtils.saveToPictures(activity, bmp, prefix, this, mFolderName);
            } else {
                File f = saveBitmapToCache(bmp);

                // Calling onSaveComplete directly stores shareSaved and reruns the goal's
                // do-method, which now finds the file and shares it. After a failed write nothing
                // is shared.
                if (f != null)
                    onSaveComplete(f);
            }
        }

        return true;
    }

    public Goal getGoal() {
        return goal;
    }

    /**
     * Optional intent used by the next share call only.
     */
    public void setShareIntent(Intent intent) {
        shareIntent = intent;
    }

    private void doShare() {
        goal = Goal.share;
        // The intent is cleared only after an actual share. While saveNow is still writing the
        // file, the intent stays set for the nested pass from onSaveComplete.
        if (!saveNow()) {
            ShareUtils.shareImage(activity, shareSaved, shareIntent, shareParams);
            // reset for next share
            shareIntent = null;
        }
    }

    private void doFacebook() {
        goal = Goal.facebook_alt;
        if (!saveNow())
            ShareUtils.shareFacebook(activity, shareSaved, shareParams);
    }

    private void doTwitter() {
        goal = Goal.twitter;
        if (!saveNow())
            ShareUtils.shareTwitter(activity, shareSaved, shareParams);
    }

    private void doInstagram() {
        goal = Goal.instagram;
        if (!saveNow())
            ShareUtils.shareInstagram(activity, shareSaved, shareParams);
    }

    private void doWeChat() {
        goal = Goal.wechat;
        if (!saveNow())
            ShareUtils.shareWeChat(activity, shareSaved, shareParams);
    }

    private void doWeibo() {
        goal = Goal.weibo;
        if (!saveNow())
            ShareUtils.shareWeibo(activity, shareSaved, shareParams);
    }

    private void doKakaoTalk() {
        goal = Goal.kakaotalk;
        if (!saveNow())
            ShareUtils.shareKakaoTalk(activity, shareSaved, shareParams);
    }

    private void doKakaoStory() {
        goal = Goal.kakaostory;
        if (!saveNow())
            ShareUtils.shareKakaoStory(activity, shareSaved, shareParams);
    }

    private void doPinterest() {
        goal = Goal.pinterest;
        if (!saveNow())
            ShareUtils.sharePinterest(activity, shareSaved, shareParams);
    }

    private void doLine() {
        goal = Goal.line;
        if (!saveNow())
            ShareUtils.shareLine(activity, shareSaved, shareParams);
    }

    private void doWhatsApp() {
        goal = Goal.whatsapp;
        if (!saveNow())
            ShareUtils.shareWhatsApp(activity, shareSaved, shareParams);
    }

    private void doMessage() {
        goal = Goal.message;
        if (!saveNow())
            ShareUtils.shareMessage(activity, shareSaved, shareParams);
    }

    public void save() {
        goal = Goal.save;
        boolean b = saveNow();

        // false here means saved still points to an existing file, so the picture is not written
        // twice.
        if (!b)
            DialogUtils.makeToast("Already saved");
    }

    /**
     * Uses the Facebook SDK with the bitmap itself, not a cached file, and never goes through
     * saveNow.
     */
    public void facebook() {
        if (checkInternetConnection()) {
            goal = Goal.facebook;
            Bitmap bmp = delegate.getShareBitmap(this);

            try {
                // The package lookup throws NameNotFoundException when the app is missing, which
                // skips straight to the toast.
                activity.getPackageManager().
                        getApplicationInfo("com.facebook.katana", 0);
                FacebookSdk.sdkInitialize(activity.getApplicationContext());

                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(bmp)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();

                ShareDialog shareDialog = new ShareDialog(activity);
                shareDialog.show(content);
            } catch (PackageManager.NameNotFoundException e) {
                DialogUtils.makeToast("Facebook not installed");
            }
        }
    }

    /**
     * On the first call the attachments are written inside saveNow, which calls this method again
     * to send them. subject and body are cleared only after an actual send.
     */
    public void email(String subject, String body) {
        if (checkInternetConnection() && checkHasEmail()) {
            goal = Goal.email;
            this.subject = subject;
            this.body = body;
            if (!saveNow()) {
                ShareUtils.shareEmail(activity, emailSaved, subject, body);
                this.subject = null;
                this.body = null;
            }
        }
    }

    /**
     * Unlike the other targets, the system share path does not check the internet connection
     * first.
     */
    public void share(CharSequence... params) {
        shareParams = params;
        doShare();
        shareParams = null;
    }

    /**
     * Each target method below follows the same pattern: check connectivity, set shareParams, run
     * the do-method, then clear shareParams.
     */
    public void twitter(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doTwitter();
            shareParams = null;
        }
    }

    public void instagram(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doInstagram();
            shareParams = null;
        }
    }

    public void pinterest(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doPinterest();
            shareParams = null;
        }
    }

    public void facebookAlternative(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doFacebook();
            shareParams = null;
        }
    }

    public void line(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doLine();
            shareParams = null;
        }
    }

    public void wechat(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doWeChat();
            shareParams = null;
        }
    }

    public void weibo(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doWeibo();
            shareParams = null;
        }
    }

    public void kakaotalk(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doKakaoTalk();
            shareParams = null;
        }
    }

    public void kakaostory(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doKakaoStory();
            shareParams = null;
        }
    }

    public void whatsapp(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doWhatsApp();
            shareParams = null;
        }
    }

    public void message(CharSequence... params) {
        if (checkInternetConnection()) {
            shareParams = params;
            doMessage();
            shareParams = null;
        }
    }

    public void setAllowMultipleAttachments(boolean allowMultipleAttachments) {
        // A request for multiple attachments becomes false on devices that do not support them.
        allowMultipleAttachments = (allowMultipleAttachments) ? DeviceInfo.supportsEmailWithMultipleAttachments() : false;
        this.allowMultipleAttachments = allowMultipleAttachments;
    }

    /**
     * Call when the image changes; otherwise later shares and saves reuse the files written for
     * the earlier image.
     */
    public void resetSaves() {
        saved = null;
        shareSaved = null;
        emailSaved.clear();
    }

    public void setFolderName(String name) {
        mFolderName = name;
    }

    /**
     * Called from saveNow for cache writes and by BitmapUtils for the save goal. It stores the
     * file in the slot that matches the goal.
     */
    @Override
    public void onSaveComplete(File file) {
        if (goal == Goal.save)
            saved = file;
        else if (goal == Goal.instagram || goal == Goal.pinterest || goal == Goal.twitter || goal == Goal.facebook_alt || goal == Goal.share || goal == Goal.wechat || goal == Goal.weibo || goal == Goal.kakaotalk || goal == Goal.kakaostory || goal == Goal.whatsapp || goal == Goal.message || goal == Goal.line)
            shareSaved = file;

        // For every goal but save, the matching do-method runs again; with the file now set, its
        // saveNow returns false and the share happens. Email never reaches this path, because
        // saveNow handles its files itself.
        if (goal != null && goal != Goal.save) {
            if (goal == Goal.instagram)
                doInstagram();
            if (goal == Goal.pinterest)
                doPinterest();
            if (goal == Goal.twitter)
                doTwitter();
            if (goal == Goal.facebook_alt)
                doFacebook();
            if (goal == Goal.share)
                doShare();
            if (goal == Goal.line)
                doLine();
            if (goal == Goal.wechat)
                doWeChat();
            if (goal == Goal.weibo)
                doWeibo();
            if (goal == Goal.kakaotalk)
                doKakaoTalk();
            if (goal == Goal.kakaostory)
                doKakaoStory();
            if (goal == Goal.whatsapp)
                doWhatsApp();
            if (goal == Goal.message)
                doMessage();

            // cleanup old cache time limit = 1 day
            mFileCache.cleanOlder(1000 * 60 * 60 * 24);
        }
    }
}
