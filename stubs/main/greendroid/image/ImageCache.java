/* Stand-in for GreenDroid's ImageCache (GreenDroid is not served): the bitmaps AsyncImageView loaded, by URL. */
package greendroid.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCache {
    /**
     * Bitmaps are held strongly here; GreenDroid's cache keeps soft references the VM may clear.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

    public synchronized Bitmap get(String url) {
        return mBitmaps.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        mBitmaps.put(url, bitmap);
    }

    public synchronized Bitmap remove(String url) {
        return mBitmaps.remove(url);
    }

    public synchronized void flush() {
        mBitmaps.clear();
    }
}
