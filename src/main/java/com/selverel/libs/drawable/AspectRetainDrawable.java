/*
 * Wraps another drawable and lays it out inside this drawable's bounds without changing its
 * width-to-height ratio. The result is centred, either wholly inside the bounds or covering them.
 * The ratio is read once from the wrapped drawable's intrinsic size in the constructor.
 * onBoundsChange turns each new bounds into a centred rectangle and hands it to the wrapped
 * drawable. Drawing, alpha, colour filter and opacity pass straight through, and the reported
 * intrinsic size comes from the wrapped drawable unless a forced size is set.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AspectRetainDrawable extends Drawable {

    private Drawable mDrawable;
    private Rect mRect = new Rect();
    private boolean mFill = false; // if true, image fills area. if false, image is all inside (default).
    private double mAspect;
    /**
     * Reports either the wrapped drawable's own intrinsic size or a size forced through
     * setIntrinsicSize or setIntrinsicSizeByScale.
     */
    Size mIntrinsicSize = new Size();
    /**
     * Kept in a field so the callback stays reachable, since a Drawable holds its callback only
     * through a weak reference.
     */
    Callback mCallback;

    static class Size {
        public Drawable drawable;
        public boolean forceSize = false;
        public int width = -1;
        public int height = -1;

        public void force(int w, int h) {
            this.width = w;
            this.height = h;
            this.forceSize = true;
        }

        /**
         * Reads the wrapped drawable live while no size is forced, so changes to its intrinsic
         * size show through.
         */
        public int width() {
            return forceSize ? width : drawable.getIntrinsicWidth();
        }

        public int height() {
            return forceSize ? height : drawable.getIntrinsicHeight();
        }
    }

    public AspectRetainDrawable(Drawable subDrawable) {
        mDrawable = subDrawable;
        // Fixed here: later changes to the wrapped drawable's intrinsic size do not change how it
        // is fitted.
        mAspect = ((double) mDrawable.getIntrinsicWidth()) / mDrawable.getIntrinsicHeight();
        mCallback = new BasicDrawableCallback(this);
        // Invalidations from the wrapped drawable reach this wrapper through invalidateSelf, so
        // hosts of the wrapper redraw too.
        mDrawable.setCallback(mCallback);
        mIntrinsicSize.drawable = subDrawable;
    }

    /**
     * if true, the image will be resized to fill the bounds entirely. default is false.
     * 
     * @param fill
     */
    public void fillBounds(boolean fill) {
        // Layout is redone against the current bounds only when the mode actually changes.
        if (mFill != fill) {
            mFill = fill;
            onBoundsChange(getBounds());
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        int w = bounds.width();
        // First try the full bounds width. For example, a 300x200 image (aspect 1.5) in 300x300
        // bounds gives h = 200.
        int h = (int) Math.round(w / mAspect);

        boolean shrink = false;
        // Fill mode must cover the bounds, so a height short of them is rescaled. In the example,
        // 200 < 300, so h becomes 300 and w becomes 450.
        if (mFill) {
            if (h < bounds.height()) {
                shrink = true;
            }
        } else {
            // Fit mode must stay inside, so a height that overflows is rescaled instead. In the
            // example, 200 fits and the rectangle stays 300x200.
            if (h > bounds.height()) {
                shrink = true;
            }
        }
        if (shrink) {
            h = bounds.height();
            w = (int) Math.round(h * mAspect);
        }

        // Centring can give negative offsets in fill mode. The example gives x = -75, so the
        // rectangle runs from -75 to 375 and overhangs the bounds on both sides.
        int x = (bounds.left + bounds.right - w) / 2;
        int y = (bounds.top + bounds.bottom - h) / 2;
        mRect.set(x, y, x + w, y + h);
        mDrawable.setBounds(mRect);
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicSize.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicSize.height();
    }

    public void setIntrinsicSize(int width, int height) {
        mIntrinsicSize.force(width, height);
    }

    public void setIntrinsicSizeByScale(float scale) {
        // The scale applies to the wrapped drawable's own size, not to any forced size. For
        // example, 100x50 at scale 1.5 gives 150x75.
        int width = (int) Math.round(mDrawable.getIntrinsicWidth() * scale);
        int height = (int) Math.round(mDrawable.getIntrinsicHeight() * scale);
        mIntrinsicSize.force(width, height);
    }

    public void useDrawableIntrinsicSize() {
        // The last forced width and height are kept but ignored until force is called again.
        mIntrinsicSize.forceSize = false;
    }

    /**
     * convenience -- creates AspectRetainDrawable from image file
     */
    static public AspectRetainDrawable decodeFile(String file) {
        // DrawableUtils.decode throws rather than returning null, so the constructor always gets a
        // drawable.
        Drawable drawable = DrawableUtils.decode(file);
        return new AspectRetainDrawable(drawable);
    }

}
