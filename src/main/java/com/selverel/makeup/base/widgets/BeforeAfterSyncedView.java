package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.widget.SyncedBitmapView;
import com.selverel.makeup.base.R;
import com.selverel.utils.DeviceInfo;

/**
 * A widget that shows before and after synced images.
 * 
 * This view contains a SyncedBitmapView for before and after images,
 * which can be scrolled and zoomed together.
 * 
 */
public class BeforeAfterSyncedView extends RelativeLayout {
	SyncedBitmapView beforeView;
	SyncedBitmapView afterView;

	/**
	 * Create the view and set up the before and after images.
	 * 
	 * @param context not null
	 * @param attrs not null
	 */
	public BeforeAfterSyncedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Set up the layout and get handles to various child widgets.
	 */
	private void init() {
		LayoutInflater inf = LayoutInflater.from(getContext());
		// The inflated layout must have the before view, the spacer and the after view as children
		// 0, 1 and 2, in that order.
		inf.inflate(R.layout.layout_before_after_synced, this);

		int width = DeviceInfo.getScreenWidth();
		int widthSpace = DeviceInfo.dpToPixels(5);
	
		// compute appropriate widths for the before, after and middle (spacer)
		View bf = this.getChildAt(0);
		// Uses the screen width, not this view's width. The after view takes the remainder so
		// integer rounding loses no pixel; for example, 1080 px with a 15 px spacer gives 532 and
		// 533.
		bf.getLayoutParams().width = (width - widthSpace)/2;
		View mid = this.getChildAt(1);
		mid.getLayoutParams().width = widthSpace;
		View af = this.getChildAt(2);
		af.getLayoutParams().width = width - widthSpace - bf.getLayoutParams().width;

		// get references to the SyncedBitmapView widgets, sync them with each other.
		beforeView = (SyncedBitmapView) findViewById(R.id.sbv_before);
		beforeView.autoFitMethod = 3;
		
		afterView = (SyncedBitmapView) findViewById(R.id.sbv_after);
		afterView.autoFitMethod = 3;

		// Sync is set in both directions so that scrolling or zooming either view reaches the
		// other.
		beforeView.setSync(afterView);
		afterView.setSync(beforeView);

	}

	/**
	 * Set typeface used for before/after labels
	 * 
	 * @param tf not null
	 */
	public void setTypeface(Typeface tf) {
		TextView mBefore = (TextView) findViewById(R.id.tv_before);
		TextView mAfter = (TextView) findViewById(R.id.tv_after);
		mBefore.setTypeface(tf);
		mAfter.setTypeface(tf);
	}
	
	/**
	 * Set text size for before/after labels
	 * 
	 * @param unit
	 * @param size
	 */
	public void setTextSize(int unit, float size) {
		TextView mBefore = (TextView) findViewById(R.id.tv_before);
		TextView mAfter= (TextView) findViewById(R.id.tv_after);
		mBefore.setTextSize( unit, size );
		mAfter.setTextSize( unit, size );
	}
	
	/**
	 * Set the before and after images.
	 * 
	 * @param before can be null
	 * @param after can be null
	 */
	public void setImageBitmaps(Bitmap before, Bitmap after) {
		beforeView.setBitmap( before );
		afterView.setBitmap( after );

		// Fitting is applied only to beforeView and only when both bitmaps are present.
		if( before != null && after != null ) {
			beforeView.fitContents();
		}
	}

	/**
	 * Set the before and after images.
	 * 
	 * @param before can be null
	 * @param after can be null 
	 */	
	public void setImageDrawables(Drawable before, Drawable after) {
		// Unlike setImageBitmaps, this path never calls fitContents.
		beforeView.setDrawable( before );
		afterView.setDrawable( after );
	}

	/**
	 * Zoom range for the before/after images.
	 * 
	 * @param max
	 */
	public void setMaxZoom(float max) {
		beforeView.setMaxZoom(max);
		afterView.setMaxZoom(max);
	}
	
	/**
	 * Zoom range for the before/after images.
	 * 
	 * @param min
	 */
	public void setMinZoom(float min) {
		beforeView.setMinZoom(min);
		afterView.setMinZoom(min);		
	}
	
}
