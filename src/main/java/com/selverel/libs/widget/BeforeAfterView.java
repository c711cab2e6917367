package com.selverel.libs.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.selverel.libs.drawable.BasicDrawableCallback;

/**
 * BeforeAfterView is a bitmap view that shows either a "before" or an "after" image.
 * <p>
 * The images are stored as BitmapDrawables.
 * <p>
 * setDrawable, getDrawable and getBitmap are unusable, and you should instead use
 * setBefore(Bitmap) and setAfter(Bitmap).
 *
 * @see com.selverel.libs.widget.BitmapView
 */
public class BeforeAfterView extends BitmapView {

    /**
     * The only drawable this view ever hands to BitmapView.
     */
    BeforeAfterDrawable bfDrawable = new BeforeAfterDrawable();

    public BeforeAfterView(Context context) {
        this(context, null);
    }

    public BeforeAfterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to super because this class's own setDrawable throws.
        super.setDrawable(bfDrawable);
    }

    /**
     * Unusable - use setBefore or setAfter
     *
     * @deprecated throws an exception since it should never be used.
     */
    @Deprecated
    @Override
    public void setDrawable(Drawable drawable) {
        throw new RuntimeException("should not use this method");
    }

    /**
     * sets the "after" with the given image.
     *
     * @param bmp the "after" bitmap, or null to remove it.
     */
    public void setAfter(Bitmap bmp) {
        // Does not refit. Only setBefore calls fitContents, and the intrinsic size prefers the
        // before image.
        bfDrawable.setAfter(getResources(), bmp);
    }

    /**
     * sets the "before" image with the given image.
     * Recalcs the fit.
     *
     * @param bmp the "before" bitmap, or null to remove it.
     */
    public void setBefore(Bitmap bmp) {
        bfDrawable.setBefore(getResources(), bmp);
        // Refits after the swap so the fit uses the new image's size.
        fitContents();
    }

    /**
     * clears before/after images
     */
    public void clearImages() {
        // Both removals together end in SHOWING_NONE, and setBefore then refits.
        setAfter(null);
        setBefore(null);
    }

    /**
     * chooses which image is shown
     * @param showafter, true to show "after" image, or false to show "before" image.
     */
    public void showAfter(boolean showafter) {
        // The request can be overridden: with no after image it shows before, and with no before
        // image it shows after.
        bfDrawable.showAfter(showafter);
    }

    /**
     * @return the "before" bitmap, or null if there is none.
     */
    public Bitmap getBeforeBitmap() {
        return getBitmapFromDrawable(bfDrawable.before);
    }

    /**
     * @return the "after" bitmap, or null if there is none.
     */
    public Bitmap getAfterBitmap() {
        return getBitmapFromDrawable(bfDrawable.after);
    }

    @Deprecated
    @Override
    public Drawable getDrawable() {
        throw new RuntimeException("should not use this method");
    }

    @Deprecated
    @Override
    public Bitmap getBitmap() {
        throw new RuntimeException("should not use this method");
    }

    /**
     * @return true when we are in showingAfter mode
     */
    public boolean isShowingAfter() {
        return bfDrawable.isShowingAfter();
    }

    /**
     * @return true when we are in showingBefore mode
     */
    public boolean isShowingBefore() {
        return bfDrawable.isShowingBefore();
    }

    /**
     * toggles between before/after modes.
     *
     * @return the new mode - true if showing AFTER.
     */
    public boolean toggle() {
        // From SHOWING_NONE this asks for before, which showAfter turns into after when only an
        // after image exists.
        if (isShowingBefore())
            showAfter(true);
        else
            showAfter(false);

        return isShowingAfter();
    }

    /**
     * holds the before/after drawables and draws the one that is being shown.
     */
    static class BeforeAfterDrawable extends Drawable {

        /**
         * possible states.
         */
        public static final int SHOWING_NONE = 0;
        public static final int SHOWING_BEFORE = 1;
        public static final int SHOWING_AFTER = 2;

        @SuppressWarnings("unused")
        private static final String TAG = "BeforeAfterDrawable";

        // the before/after drawables.
        Drawable before;
        Drawable after;

        int showingState = SHOWING_NONE;

        /**
         * Set on each child drawable while it is held, and cleared when that drawable is replaced.
         */
        BasicDrawableCallback callback = new BasicDrawableCallback(this);

        /**
         * Both checks run checkRecycled first, so a recycled bitmap is dropped before drawing.
         * Only one image is drawn, since the state holds a single value.
         */
        @Override
        public void draw(Canvas canvas) {
            // fall back to "before" when there is no "after".
            if (after == null && showingState == SHOWING_AFTER) {
                showingState = SHOWING_BEFORE;
            }
            if (isShowingAfter())
                after.draw(canvas);
            if (isShowingBefore())
                before.draw(canvas);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        /**
         * Both children take the full bounds so either one fills the same area.
         */
        @Override
        public void onBoundsChange(Rect bounds) {
            if (before != null)
                before.setBounds(bounds);
            if (after != null)
                after.setBounds(bounds);

            invalidateSelf();
        }

        /**
         * Largest of the before drawable's intrinsic width, the before bitmap's pixel width and
         * the after drawable's width, or -1 with neither. BitmapDrawable scales its intrinsic size
         * by density, so it can be smaller than the pixels.
         */
        @Override
        public int getIntrinsicWidth() {
            int width = -1;
            if (before != null) {
                width = before.getIntrinsicWidth();
                Bitmap bmp = getBitmapFromDrawable(before);
                if (bmp != null) {
                    if (bmp.getWidth() > width)
                        width = bmp.getWidth();
                }
            }
            if (after != null) {
                int afterwidth = after.getIntrinsicWidth();
                if (afterwidth > width)
                    width = afterwidth;
            }
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            int height = -1;
            if (before != null) {
                height = before.getIntrinsicHeight();
                Bitmap bmp = getBitmapFromDrawable(before);
                if (bmp != null) {
                    if (bmp.getHeight() > height)
                        height = bmp.getHeight();
                }
            }
            if (after != null) {
                int afterheight = after.getIntrinsicHeight();
                if (afterheight > height)
                    height = afterheight;
            }
            return height;
        }

        /**
         * Drawing a recycled bitmap throws, so such images are removed and the state moves off any
         * image that is gone.
         */
        public void checkRecycled() {
            if (after != null) {
                Bitmap bmp = BitmapView.getBitmapFromDrawable(after);
                if (bmp != null && bmp.isRecycled()) {
                    setAfter(null, null);
                }
            }
            if (before != null) {
                Bitmap bmp = BitmapView.getBitmapFromDrawable(before);
                if (bmp != null && bmp.isRecycled()) {
                    setBefore(null, null);
                }
            }

            if (after == null && showingState == SHOWING_AFTER)
                showAfter(false);
            if (before == null && showingState == SHOWING_BEFORE)
                showAfter(false);
        }

        /**
         * @return true when we are in showingBefore mode
         */
        public boolean isShowingBefore() {
            checkRecycled();
            return showingState == SHOWING_BEFORE;
        }

        /**
         * @return true when we are in showingAfter mode
         */
        public boolean isShowingAfter() {
            checkRecycled();
            return showingState == SHOWING_AFTER;
        }

        /**
         * sets the "before" image
         * @param res resources for the drawable
         * @param bmp bitmap, or null to remove the image.
         */
        public void setBefore(Resources res, Bitmap bmp) {
            // isShowingBefore runs checkRecycled first, which moves the state off the removed
            // image and invalidates through showAfter.
            boolean invalidate = false; // do we need to invalidate?
            if (before != null) {
                // remove the existing image.
                before.setCallback(null);
                before = null;
                invalidate = true;
            }

            // a null bmp only removes the image.
            if (bmp == null) {
                if (invalidate && isShowingBefore())
                    invalidateSelf();
            } else {
                // Bounds are copied from this drawable so the new image covers the same area
                // before the next onBoundsChange.
                BitmapDrawable drawable = new BitmapDrawable(res, bmp);
                before = drawable;
                before.setBounds(getBounds());
                before.setCallback(callback);

                // With no after image, the new before becomes the shown one.
                if (after == null)
                    showAfter(false);

                invalidateSelf();
            }
        }

        /**
         * sets the "after" image
         * @param res resources for the drawable
         * @param bmp bitmap, or null to remove the image.
         */
        public void setAfter(Resources res, Bitmap bmp) {
            // Adding an after image does not switch to it. The state changes only through
            // showAfter or checkRecycled.
            if (after != null) {
                // remove the existing image.
                after.setCallback(null);
                after = null;
            }

            if (bmp == null) {
                // Falls back to before, or to SHOWING_NONE when there is no before image.
                showAfter(false);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(res, bmp);
                after = drawable;
                after.setBounds(getBounds());
                after.setCallback(callback);
                invalidateSelf();
            }

        }

        /**
         * Resolves the request against the images that exist and invalidates only when the state
         * actually changes.
         */
        public void showAfter(boolean showafter) {
            int newstate = SHOWING_BEFORE;

            // not possible to show after.
            if (after == null)
                showafter = false;
            // nothing to show before.
            else if (before == null)
                showafter = true;

            if (showafter)
                newstate = SHOWING_AFTER;

            // no images.
            if (before == null && after == null)
                newstate = SHOWING_NONE;

            // only change if we're changing anything.
            if (newstate != showingState) {
                showingState = newstate;
                invalidateSelf();
            }
        }

    }
}
