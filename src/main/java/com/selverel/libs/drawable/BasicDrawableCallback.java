package com.selverel.libs.drawable;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Runs scheduled drawable frames on the main thread and forwards invalidation to a view, a
 * drawable, or both.
 */
public class BasicDrawableCallback implements Drawable.Callback {
    Handler handler = new Handler(Looper.getMainLooper());
    View view;
    Drawable drawable;

    /**
     * handles invalidation propagation
     * 
     * @param dr
     *            : drawable to propagate to only
     */
    public BasicDrawableCallback(Drawable dr) {
        this.drawable = dr;
    }

    /**
     * handles invalidation propagation
     * 
     * @param v
     *            : view to invalidate only
     */
    public BasicDrawableCallback(View v) {
        this.view = v;
    }

    /**
     * handles invalidation propagation
     * 
     * @param v
     *            : view to invalidate : may be null
     * @param dr
     *            : drawable to propagate : may be null
     */
    public BasicDrawableCallback(View v, Drawable dr) {
        this.view = v;
        this.drawable = dr;
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        handler.removeCallbacks(what, who);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // who is the token, so unscheduleDrawable removes only runnables posted for that drawable.
        // when is in uptime milliseconds.
        handler.postAtTime(what, who, when);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Either target may be null; with both null the invalidation goes nowhere.
        if (view != null)
            view.invalidate();
        if (drawable != null)
            drawable.invalidateSelf();
    }

}
