/*
 * Draws its drawable over the content rectangle under the pan and zoom matrix kept by the base
 * view, and passes intrinsic sizes on as the content size. setBitmap wraps a bitmap in a
 * BitmapDrawable, and getBitmap unwraps it again, returning null for any other drawable type.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.selverel.libs.drawable.BasicDrawableCallback;

/** Shows a drawable of the content's size under the pan/zoom matrix. */
public class BitmapView extends ScrollZoomView {

	protected Drawable drawable;

	private final Matrix mDrawMatrix = new Matrix();
	private final Drawable.Callback mDrawableCallback = new BasicDrawableCallback(this);

	public BitmapView(Context context) {
		super(context);
	}

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** sets the drawable; a drawable with an intrinsic size gives the content its size */
	public void setDrawable(Drawable dr) {
		// The old drawable is unhooked so its invalidation requests no longer reach this view.
		if (drawable != null)
			drawable.setCallback(null);
		drawable = dr;
		if (dr != null) {
			dr.setCallback(mDrawableCallback);
			// Drawables without an intrinsic size, such as colours, keep the current content size.
			if (dr.getIntrinsicWidth() > 0 && dr.getIntrinsicHeight() > 0)
				setContentSize(dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		}
		invalidate();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setBitmap(Bitmap bmp) {
		setDrawable(bmp == null ? null : new BitmapDrawable(getResources(), bmp));
	}

	public Bitmap getBitmap() {
		return getBitmapFromDrawable(drawable);
	}

	public static Bitmap getBitmapFromDrawable(Drawable dr) {
		if (dr instanceof BitmapDrawable)
			return ((BitmapDrawable) dr).getBitmap();
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawable == null)
			return;
		// The saved count restores the canvas after the concat, so anything drawn after this
		// method is untransformed.
		int save = canvas.save();
		getInnerTransformMatrix(mDrawMatrix);
		canvas.concat(mDrawMatrix);
		// Bounds are set on every draw because the content size can change without a new drawable.
		drawable.setBounds(0, 0, getContentWidth(), getContentHeight());
		drawable.draw(canvas);
		canvas.restoreToCount(save);
	}
}
