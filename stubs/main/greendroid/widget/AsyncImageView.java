/*
 * Stand-in for GreenDroid's AsyncImageView (GreenDroid is not served): an ImageView that loads the image at
 * its URL on a background thread and shows it, with the default bitmap until then.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import greendroid.image.ImageCache;
import greendroid.util.GDUtils;

public class AsyncImageView extends ImageView {
    private static final String TAG = "AsyncImageView";
    /** the one thread that loads images, one after another */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "AsyncImageView loader");
        t.setDaemon(true);
        return t;
    });

    private String mUrl;
    private boolean mPaused;
    private Bitmap mDefaultBitmap;
    private Bitmap mBitmap;
    private int mRequest;
    private boolean mLoading;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
        mDefaultBitmap = bitmap;
        if (mBitmap == null) {
            setImageBitmap(bitmap);
        }
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
        if (!paused) {
            load();
        }
    }

    public void setUrl(String url) {
        stopLoading();
        mUrl = url;
        mBitmap = null;
        setImageBitmap(mDefaultBitmap);
        load();
    }

    public void stopLoading() {
        mRequest++;
        mLoading = false;
    }

    public void recycleBitmap() {
        stopLoading();
        Bitmap bitmap = mBitmap;
        mBitmap = null;
        setImageBitmap(null);
        if (bitmap != null) {
            cache().remove(mUrl);
            bitmap.recycle();
        }
    }

    private ImageCache cache() {
        return GDUtils.getImageCache(getContext());
    }

    private void load() {
        if (mPaused || mLoading || mBitmap != null || mUrl == null || mUrl.length() == 0) {
            return;
        }
        Bitmap cached = cache().get(mUrl);
        if (cached != null && !cached.isRecycled()) {
            show(cached);
            return;
        }
        mLoading = true;
        final int request = mRequest;
        final String url = mUrl;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(url);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (request != mRequest) {
                            return;
                        }
                        mLoading = false;
                        if (bitmap != null) {
                            cache().put(url, bitmap);
                            show(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void show(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    private static Bitmap decode(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w(TAG, "could not load " + url + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
