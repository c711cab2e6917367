/* Stand-in for the Facebook share dialog (a service, not rebuilt): it logs what it would post. */
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    private static final String TAG = "ShareDialog";

    public ShareDialog(Activity activity) {
    }

    public void show(SharePhotoContent content) {
        for (SharePhoto photo : content.getPhotos()) {
            Bitmap bmp = photo.getBitmap();
            Log.i(TAG, "would post a photo to Facebook: " + (bmp == null ? "none" : bmp.getWidth() + "x" + bmp.getHeight()));
        }
    }
}
