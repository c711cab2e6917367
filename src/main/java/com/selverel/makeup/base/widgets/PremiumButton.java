/*
 * Wraps an inflated image button and a lock badge: child 0 is an ImageButton and child 1 a
 * GridImageView, and every method reaches them by those positions. setImage layers a highlight
 * over the image and then shows or hides the badge. When shown, the badge sits in one cell of a
 * 3x3 grid chosen by gravity. Clicks on the inner button go to this class's own listener, along
 * with the index and locked flag last set.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.widget.GridImageView;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.MemoryManager;

public class PremiumButton extends FrameLayout {
	public static final String DEFAULT_LOCK_PATH = "asset://Layout/storestar.png";

	/**
	 * true and -1 until setImage and setIndex change them.
	 */
	boolean mLocked;
	int mIndex;
	PremiumButton.OnClickListener listener;
	
	public PremiumButton(Context context) {
		super(context);
		init();
	}
	
	public PremiumButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.button_premium, this);
		
		mLocked = true;
		mIndex = -1;
		
		ImageButton button = (ImageButton)getChildAt(0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(PremiumButton.this, v, mIndex, mLocked);
				}
			}
		});
	}
	
	
	public void setImage(String imagePath, String lockPath, boolean locked, int lockGravity) {
		ImageButton button = (ImageButton)getChildAt(0);
		button.setBackgroundColor(Color.TRANSPARENT);
		ReloadableBitmapDrawable mainDr = new ReloadableBitmapDrawable(imagePath);
		mainDr.maxPixelCount = MemoryManager.getPixelCountForLargeIcon();
		
		ButtonDrawable overlayDr = new ButtonDrawable();
		overlayDr.toColor = getResources().getColor(R.color.highlight_white);
		button.setImageDrawable(ButtonDrawable.layer(mainDr,  overlayDr));
		
		setLockView(lockPath, locked, lockGravity);
	}
	
	public void setImage(Drawable imageDrawable, String lockPath, boolean locked, int lockGravity) {
		ImageButton button = (ImageButton)getChildAt(0);
		button.setBackgroundColor(Color.TRANSPARENT);
		
		ButtonDrawable overlayDr = new ButtonDrawable();
		overlayDr.toColor = getResources().getColor(R.color.highlight_white);
		button.setImageDrawable(ButtonDrawable.layer(imageDrawable, overlayDr));
		
		setLockView(lockPath, locked, lockGravity);
	}

	/**
	 * A null or empty path falls back to DEFAULT_LOCK_PATH. When locked, the badge background is
	 * reset to highlight white, which overwrites any earlier setOverlayColor.
	 */
	private void setLockView(String lockPath, boolean locked, int lockGravity) {
		if (lockPath == null || lockPath.length() == 0) {
			lockPath = DEFAULT_LOCK_PATH;
		}
		mLocked = locked;
		
		int lockRow = 1;
		int lockCol = 1;
		
		GridImageView lockView  = (GridImageView)getChildAt(1);
		
		if (mLocked) {
			lockView.setVisibility(View.VISIBLE);
			
			ReloadableBitmapDrawable rDr = new ReloadableBitmapDrawable(lockPath);
			rDr.maxPixelCount = MemoryManager.getPixelCountForSmallIcon();
			lockView.setDrawable(rDr);
			
			lockView.setBackgroundColor(getResources().getColor(R.color.highlight_white));

			int row = 3;
			int col = 3;
			
			
			lockView.formatGrid(row, col); // Draw the whole grid as invisible
			
			// Vertical gravity bits choose the row and horizontal bits the column, with the centre
			// as fallback. Example: TOP | RIGHT gives row 0, column 2, and 0 gives row 1, column
			// 1. START contains the LEFT bits, so it gives column 0.
			if ( (lockGravity & Gravity.TOP) == Gravity.TOP) {
				lockRow = 0;
			} else if ( (lockGravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
				lockRow = row - 1;
			} else {// center vertical
				lockRow = row / 2;
			}
			
			if ( (lockGravity & Gravity.LEFT) == Gravity.LEFT) {
				lockCol = 0;
			} else if ( (lockGravity & Gravity.RIGHT) == Gravity.RIGHT) {
				 lockCol = col - 1;
			} else { // center horizontal
				lockCol = col / 2;
			}
			lockView.setDisplayIndices(lockRow, lockCol);
			
		} else {
			lockView.setVisibility(View.GONE);
		}
	}
	
	public void setScaleType (ImageView.ScaleType scaleType) {
		ImageButton button = (ImageButton)getChildAt(0);
		button.setScaleType(scaleType);
	}
	

	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	/**
	 * Colours the same badge view that setLockView uses, so call this after setImage to keep the
	 * colour.
	 */
	public void setOverlayColor(int color) {
		View lockContainer = getChildAt(1);
		lockContainer.setBackgroundColor(color);
	}
	
	/**
	 * OnClickListener here is the nested interface, so this overloads View.setOnClickListener
	 * rather than replacing it. It receives clicks only from the inner ImageButton.
	 */
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}
	
	public interface OnClickListener {
		void onClick(PremiumButton premiumButton, View innerView, int index, boolean locked);
	}

}
