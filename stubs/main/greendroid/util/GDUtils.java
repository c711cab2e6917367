/* Stand-in for GreenDroid's GDUtils (GreenDroid is not served): the one image cache of the app. */
package greendroid.util;

import android.content.Context;

import greendroid.image.ImageCache;

public class GDUtils {
    private static ImageCache sImageCache;

    public static synchronized ImageCache getImageCache(Context context) {
        if (sImageCache == null) {
            sImageCache = new ImageCache();
        }
        return sImageCache;
    }
}
