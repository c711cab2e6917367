/*
 * Decodes a bitmap from a ReopenableStream through a BitmapLoader on the first draw or getBitmap
 * call, keeps it until unload drops it, and decodes again on the next draw. Until a bitmap is
 * loaded, the intrinsic size is the loader's original size divided by the sample scale for
 * maxPixelCount, so layout can size a view without decoding. With setHasState on, onStateChange
 * picks one of four paints, and draw uses the current one. The static helpers walk a view tree on
 * each scroll and unload these drawables from views that are not visible.
 */
package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selverel.libs.helper.BitmapLoader;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ReopenableStream;

import java.io.IOException;

/**
 * A bitmap drawable that decodes its asset or file only when it is drawn, can drop the bitmap and load it again,
 * and draws with one paint per state (default, pressed, selected, disabled).
 */
public class ReloadableBitmapDrawable extends Drawable {
	static final String TAG = ReloadableBitmapDrawable.class.getSimpleName();

	/** pixel count the bitmap is decoded to, as BitmapUtils.decode takes it (0: full size) */
	public int maxPixelCount = 0;

	private final ReopenableStream mStream;
	private final BitmapLoader.ReopenableBitmapLoader mLoader;
	private Bitmap mBitmap;
	/**
	 * Set once a load yields null; getBitmap then stops retrying, and unload does not clear it.
	 */
	private boolean mFailed;
	private boolean mHasState;
	/**
	 * The paint draw uses, always one of the four below; only onStateChange swaps it.
	 */
	private Paint mPaint;
	private final Paint mDefaultPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mPressPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mSelectPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mDisablePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public ReloadableBitmapDrawable(String path) {
		this(ReopenableStream.createReopenable(path));
	}

	public ReloadableBitmapDrawable(ReopenableStream stream) {
		mStream = stream;
		mLoader = new BitmapLoader.ReopenableBitmapLoader(stream);
		mPaint = mDefaultPaint;
	}

	public void setHasState(boolean hasState) {
		mHasState = hasState;
	}

	public Paint getDefaultPaint() {
		return mDefaultPaint;
	}

	public Paint getPressPaint() {
		return mPressPaint;
	}

	public Paint getSelectPaint() {
		return mSelectPaint;
	}

	public Paint getDisablePaint() {
		return mDisablePaint;
	}

	/** the bitmap, decoded now if it is not loaded; null if it can't be */
	public Bitmap getBitmap() {
		// A thrown IOException is logged and leaves mBitmap null, so it also counts as a failure.
		if (mBitmap == null && !mFailed) {
			try {
				mBitmap = mLoader.load(maxPixelCount);
			} catch (IOException e) {
				Log.e(TAG, "could not load " + mStream.getFilePath() + ": " + e);
			}
			mFailed = mBitmap == null;
		}
		return mBitmap;
	}

	/** drops the bitmap; the next draw loads it again */
	public void unload() {
		mBitmap = null;
	}

	public boolean isLoaded() {
		return mBitmap != null;
	}

	private int sampledSize(int size) {
		// Once decoded, or for a size of zero or less, the size is used as it is; otherwise it is
		// divided by the sample scale, e.g. 4000 with a scale of 2 gives 2000.
		if (mBitmap != null || size <= 0)
			return size;
		int scale = BitmapUtils.getSampleScale(mStream, maxPixelCount);
		return scale > 0 ? size / scale : size;
	}

	@Override
	public int getIntrinsicWidth() {
		if (mBitmap != null)
			return mBitmap.getWidth();
		return sampledSize(mLoader.getOriginalWidth());
	}

	@Override
	public int getIntrinsicHeight() {
		if (mBitmap != null)
			return mBitmap.getHeight();
		return sampledSize(mLoader.getOriginalHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap bmp = getBitmap();
		if (bmp != null)
			canvas.drawBitmap(bmp, null, getBounds(), mPaint);
	}

	@Override
	public boolean isStateful() {
		return mHasState;
	}

	static final int[] PRESSED = { android.R.attr.state_pressed };
	static final int[] SELECTED = { android.R.attr.state_selected };
	static final int[] CHECKED = { android.R.attr.state_checked };
	static final int[] ENABLED = { android.R.attr.state_enabled };

	@Override
	protected boolean onStateChange(int[] state) {
		Paint paint = mDefaultPaint;
		if (mHasState) {
			// Pressed wins over selected or checked, which win over disabled; an empty state set
			// keeps the default paint rather than counting as disabled.
			if (StateSet.stateSetMatches(PRESSED, state))
				paint = mPressPaint;
			else if (StateSet.stateSetMatches(SELECTED, state) || StateSet.stateSetMatches(CHECKED, state))
				paint = mSelectPaint;
			else if (state.length > 0 && !StateSet.stateSetMatches(ENABLED, state))
				paint = mDisablePaint;
		}
		// Returning false for an unchanged paint tells the framework no redraw is needed.
		if (paint == mPaint)
			return false;
		mPaint = paint;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		mDefaultPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mDefaultPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Lets the reloadable drawables under a scrolling view drop their bitmaps while their views are scrolled out
	 * of sight; they load again when drawn.
	 */
	public static void makeScrollReloadable(final ViewGroup root, boolean reloadable) {
		if (!reloadable)
			return;
		// Any scroll in root's tree re-checks the whole tree, reusing one Rect across calls.
		root.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			final Rect visible = new Rect();

			@Override
			public void onScrollChanged() {
				unloadHidden(root, visible);
			}
		});
	}

	static void unloadHidden(View view, Rect visible) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are handled before the view itself, so every descendant is checked even
			// when the group is still visible.
			for (int i = 0; i < group.getChildCount(); i++)
				unloadHidden(group.getChildAt(i), visible);
		}
		// A view keeps its bitmaps only while it is shown and some part of it is on screen;
		// otherwise its background and, for an ImageView, its image are unloaded.
		if (view.isShown() && view.getLocalVisibleRect(visible))
			return;
		unload(view.getBackground());
		if (view instanceof ImageView)
			unload(((ImageView) view).getDrawable());
	}

	static void unload(Drawable dr) {
		if (dr instanceof ReloadableBitmapDrawable) {
			((ReloadableBitmapDrawable) dr).unload();
		} else if (dr instanceof LayerDrawable) {
			// Layers are searched one by one and recursively, so nested layer drawables are
			// reached too.
			LayerDrawable layers = (LayerDrawable) dr;
			for (int i = 0; i < layers.getNumberOfLayers(); i++)
				unload(layers.getDrawable(i));
		}
	}
}
