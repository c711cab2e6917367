/*
 * Wraps another drawable and keeps its intrinsic width-to-height ratio. Whenever the bounds
 * change, it computes a centred rectangle of that ratio, either fitting inside the bounds or, with
 * fill on, covering them, and gives that rectangle to the inner drawable. Drawing, alpha, colour
 * filter, opacity and intrinsic size are passed straight through to the inner drawable.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.libs.drawable.BasicDrawableCallback;

public class AspectRetainDrawable extends Drawable {
    private Drawable mDrawable;
    private Rect mRect = new Rect();
    private double mAspect;
    private boolean mFill = false;
    
    Drawable.Callback mCallback;
    
    public AspectRetainDrawable(Drawable forDrawable) {
        mDrawable = forDrawable;
        // The ratio is fixed here; later changes to the inner drawable's intrinsic size are not
        // picked up.
        mAspect = ((double)mDrawable.getIntrinsicWidth()) / ((double)mDrawable.getIntrinsicHeight());

        mCallback = new BasicDrawableCallback(this);
        mDrawable.setCallback(mCallback);
    }
    
    public void fillBounds(boolean fill) {
		if (mFill != fill) {
			mFill = fill;
			// Recomputes the inner bounds immediately with the current bounds.
			onBoundsChange(getBounds());
		}
	}
    
    @Override
    public void onBoundsChange(Rect bounds) {
        int childWidth = bounds.width();
        // Example: for 300x300 bounds and a ratio of 2, the result fits at 300x150 with top 75;
        // with fill, 150 is less than 300, so it becomes 600x300 with left -150.
        int childHeight = (int)Math.round((double)childWidth / mAspect);
        boolean wasHeight = false;
		if (mFill) {
			if (childHeight < bounds.height()) {
				wasHeight = true;
			}
		} else {
			if (childHeight > bounds.height()) {
				wasHeight = true;
			}
		}

        if (wasHeight) {
            childHeight = bounds.height();
            childWidth = (int)Math.round((double)childHeight * mAspect);
        }
        int pLeft = bounds.left;
        int pTop = bounds.top;
        int pRight = bounds.right;
        int pBottom = bounds.bottom;
        int left = (pLeft + pRight - childWidth) / 2;
        int top = (pTop + pBottom - childHeight) / 2;
        int right = left + childWidth;
        int bottom = top + childHeight;
        mRect.set(left, top, right, bottom);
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
        return mDrawable.getIntrinsicWidth();
    }
    
    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }
    

}
