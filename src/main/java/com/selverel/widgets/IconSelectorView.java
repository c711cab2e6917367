/*
 * Lays out an array of drawables in a grid, draws them, and turns taps on them into select or
 * delete callbacks on a delegate. setIcons attaches a shared Drawable.Callback, works out the
 * column count from the current width and positions every icon. onMeasure and onSizeChanged redo
 * the column count, height and positions when the width changes. Each cell is as large as the
 * widest and tallest icon, cached until setIcons resets it. A press selects the icon under the
 * finger, and a release that moved less than a squared threshold reports that icon as selected or
 * deleted, depending on deleting mode.
 */
package com.selverel.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

public class IconSelectorView extends View {
	public IconSelectorView(Context context) {
        super(context);
        init();
	}
	
	public IconSelectorView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}
	
	public IconSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
    /**
     * Receives the index of the released icon, with onDelete used instead of onSelect while
     * deleting mode is on; it must be set before any tap ends on an icon, since it is called
     * directly.
     */
    public interface Delegate {
        void onSelect(IconSelectorView self, int selectedIndex);
        void onDelete(IconSelectorView self, int selectedIndex);
    }
	
	int iconHorizontalSpacing = 5;
	int iconVerticalSpacing = 5;
	/**
	 * Zero makes onDraw and updateBounds do nothing.
	 */
	int iconsPerRow = 0;
	int selected_index;
    Drawable[] icons;
	Delegate delegate;
	boolean deleting = false;
	
	/**
	 * -1 marks the cached cell size as not yet computed from the current icons.
	 */
	int mIconWidth = -1;
	int mIconHeight = -1;
	
	Rect bounds = new Rect();
	Rect regionRect = new Rect();
	Rect clipBounds = new Rect();
	
	Bitmap closeBitmap;
	
	Vector2D startPoint = new Vector2D();
	Vector2D curPoint = new Vector2D();
	Vector2D diffPoints = new Vector2D();
	/**
	 * Squared distance in pixels, computed on the first touch from DeviceInfo.ppc(); a negative
	 * value means not yet computed.
	 */
	double thresHold = -1;
	
	public void init() {
		icons = null;
	}
	
	public void setDelegate(Delegate del) {
		delegate = del;
	}
	
	IconCallback iconCallback;
	
	public void setIcons(Drawable[] iconArray) {
		// Detaches the old icons so they no longer invalidate this view.
		if(icons != null) {
			for(Drawable d: icons) {
				d.setCallback(null);
			}
		}
		
		// An empty array is stored as null, so the sizing code that divides by or loops over icons
		// never sees zero icons.
		if((iconArray != null) && iconArray.length == 0) {
			iconArray = null;
		}
		icons = iconArray;
		
		mIconWidth = -1;
		mIconHeight = -1;
		
		if(icons == null) {
			invalidate();
		}
		else {
			if(iconCallback == null) {
				iconCallback = new IconCallback();
			}
			for(Drawable d: icons) {
				d.setCallback(iconCallback);
			}
			
			// Before the first layout getWidth() is 0, which still gives one column; onSizeChanged
			// corrects it later.
			iconsPerRow = getIconsPerRow(getWidth());
			updateBounds();
		}
		// The needed height depends on the icon count, so measuring must run again.
		requestLayout();
	}
	
	public void setDeleting(boolean del) {
		deleting = del;
		invalidate();
	}
	
	public boolean isDeleting() {
		return deleting;
	}
	
	/**
	 * Keeps the largest intrinsic width; requires icons to be non-null.
	 */
	int getIconWidth() {
		if(mIconWidth >= 0) {
			return mIconWidth;
		}
		else {
			for(Drawable d: icons) {
				if(mIconWidth < d.getIntrinsicWidth()) {
					mIconWidth = d.getIntrinsicWidth();
				}
			}
			return mIconWidth;
		}
	}
	
	int getIconHeight() {
		if(mIconHeight >= 0) {
			return mIconHeight;
		}
		else {
			for(Drawable d: icons) {
				if(mIconHeight < d.getIntrinsicHeight()) {
					mIconHeight = d.getIntrinsicHeight();
				}
			}
			return mIconHeight;
		}
	}
	
	/**
	 * Counts the whole cells that fit, then adds one if another icon fits because the last gap is
	 * not needed: width 124, 20px icons and spacing 5 give 124/25 = 4, then 95 < 99, so 5, which
	 * fits in 120.
	 */
	int getIconsPerRow(int width) {
		int iconWidthSpacing = getIconWidth() + iconHorizontalSpacing;
		int iconsPerRow = width / (iconWidthSpacing);
		
		if((getIconWidth() * iconsPerRow) + iconHorizontalSpacing * (iconsPerRow - 1) < (width - iconWidthSpacing)) {
			iconsPerRow++;
		}
		// At least one column, so row counts never divide by zero.
		return Math.max(iconsPerRow, 1);
	}
	
	int getRowsForWidth(int width) {
		int iconsPerRow = getIconsPerRow(width);
		// Rounds up: 7 icons at 3 per row give 2 full rows plus 1.
		int rows = icons.length / iconsPerRow;
		
		int finalRow = icons.length % iconsPerRow;
		if(finalRow > 0) {
			rows++;
		}
		
		return rows;
	}
	
	int getNeededHeight(int width) {
		int rows = getRowsForWidth(width);
		int iconHeight = getIconHeight();
		
		// No gap after the last row: 3 rows of 20 with spacing 5 need 70.
		return (rows * iconHeight) + (iconVerticalSpacing * (rows - 1));
	}
	
	int getIndexFromPoint(float xp, float yp) {
		int index = -1;
		
		// Adding the spacing before dividing matches the layout, where column k starts at 25k-5
		// for 20px icons and spacing 5: x = 19 gives 0 and x = 20 gives 1.
		int x = (int)((xp + iconHorizontalSpacing) / (getIconWidth() + iconHorizontalSpacing));
		int y = (int)((yp + iconVerticalSpacing) / (getIconHeight() + iconVerticalSpacing));
		
		if(x >= iconsPerRow) {
			return -1;
		}
		
		index = (y * iconsPerRow) + x;
		
		if(index >= icons.length) {
			index = -1;
		}
		return index;
	}
	
	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// With no icons the view keeps its default width and takes no height.
		if(icons == null) {
			setMeasuredDimension(getDefaultSize(0, widthSpec), 0);
			return;
		}
		int measuredWidth;
		int widthSize;
		
		int widthMode = MeasureSpec.getMode(widthSpec);
		
		widthSize = MeasureSpec.getSize(widthSpec);
		
		switch(widthMode) {
			default:
			// With no width limit it asks for room for four columns.
			case MeasureSpec.UNSPECIFIED:
				measuredWidth = (getIconWidth() + iconHorizontalSpacing) * 4;
				break;
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				measuredWidth = widthSize;
				break;
		}
		
		//now find the needed height
		int neededHeight = getNeededHeight(measuredWidth);	
		setMeasuredDimension(measuredWidth, neededHeight);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(icons == null) {
			iconsPerRow = 0;
		}
		else {
			iconsPerRow = getIconsPerRow(w);
			updateBounds();
		}
	}
	
	public void updateBounds() {
		int iconWidth = getIconWidth();
		int iconHeight = getIconHeight();
		Drawable curIcon;
		
		// Runs after the size lookups above, which need icons to be non-null.
		if((icons == null) || (iconsPerRow <=0)) {
			return;
		}
		
		int width, height;
		int index;
		int x, y;
		// No row limit; the loop ends once index reaches the icon count, then redraws.
		for(y = 0; true; y++) {
			for(x = 0; x < iconsPerRow; x++) {
				index = (y * iconsPerRow) + x;
				
				if(index >= icons.length) {
					invalidate();
					return;
				}
				
				curIcon = icons[index];
				
				synchronized(curIcon) {
					width = curIcon.getIntrinsicWidth();
					height = curIcon.getIntrinsicHeight();
					
					//now we're going to center the image in the center of the bounds
					bounds.left = (x * iconWidth) + ((x - 1) * iconHorizontalSpacing) + ((iconWidth - width) / 2);
					bounds.right = bounds.left + width;
					bounds.top = (y * iconHeight) + ((y - 1) * iconVerticalSpacing) + ((iconHeight - height) / 2);
					bounds.bottom = bounds.top + height;
					
					curIcon.setBounds(bounds);
				}
			}
		}
				
	}
	
	/**
	 * Fills a full cell rectangle by the same formula as updateBounds, without centering; onDraw
	 * uses it to place the delete badge.
	 */
	void getRectIndex(Rect bounds, int x, int y) {
		bounds.left = (getIconWidth() * x) + (iconHorizontalSpacing * (x - 1));
		bounds.top = (getIconHeight() * y) + (iconVerticalSpacing * (y - 1));
		bounds.right = bounds.left + getIconWidth();
		bounds.bottom = bounds.top + getIconHeight();
	}
	
	/**
	 * Moves the pressed state from the old icon back to enabled; -1 means no selection.
	 */
	void setSelectedIndex(int selected) {
		//now we need to update the 'selected state' on the drawables
		if(selected_index >= 0) {
			icons[selected_index].setState(ENABLED_STATE_SET);
		}
		
		selected_index = selected;
		
		if(selected_index >= 0) {
			icons[selected_index].setState(PRESSED_ENABLED_FOCUSED_STATE_SET);
		}
	}
	
	/**
	 * Decodes the platform delete icon once and draws it in the cell's top-right corner.
	 */
	public void drawDelete(Canvas canvas, Rect bounds) {
		//get the image
		if(closeBitmap == null) {
			closeBitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_delete);
		}
		
		int x, y;
		
		x = bounds.right - closeBitmap.getWidth();
		y = bounds.top;
		
		canvas.drawBitmap(closeBitmap, x, y, null);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(iconsPerRow <= 0) {
			return;
		}
		
		if(icons == null) {
			return;
		}
		int N = icons.length;
		
		int x, y;
		int rows, cols;
		Drawable curIcon;
		int i;
		
		// Icons whose bounds miss the clip are skipped.
		canvas.getClipBounds(clipBounds);
		
		cols = iconsPerRow;
		// One row beyond the full rows; the index check below ends the loops at the last icon.
		rows = icons.length / cols;
		rows++;
		
		for(y = 0; y < rows; y++) {
			for(x = 0; x < cols; x++) {
				i = (y * cols) + x;
				
				if(i >= N) {
					return;
				}
				
				curIcon = icons[i];
				
				if(curIcon == null) {
					continue;
				}
				
				getRectIndex(regionRect, x, y);
				
				synchronized(curIcon) {
					if(Rect.intersects(clipBounds, curIcon.getBounds())) {
						curIcon.draw(canvas);
					}
				}
				
				if(deleting) {
					drawDelete(canvas, regionRect);
				}
			}
		}	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		curPoint.set(event.getX(), event.getY());
		boolean eventReturn = false;
		
		if(thresHold < 0) {
			thresHold = 1.0d * DeviceInfo.ppc();
			thresHold *= thresHold;
		}
		
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				startPoint.set(curPoint);
				
				// getIndexFromPoint gives -1 outside the grid, which clears the selection.
				int newSelected = getIndexFromPoint(startPoint.x, startPoint.y);
				if(newSelected >= icons.length) {
					newSelected = -1;
				}
				if(newSelected < 0) {
					newSelected = -1;
				}
				setSelectedIndex(newSelected);
				break;
			}
			case MotionEvent.ACTION_UP: {
				if(selected_index >= 0) {
					diffPoints.diff(curPoint, startPoint);
					// Only a release within the threshold distance of the press counts as a tap;
					// either way the selection is then cleared.
					if(diffPoints.dis2() < thresHold) {
						performClick();
						if(deleting) {
							delegate.onDelete(this, selected_index);
						}
						else {
							delegate.onSelect(this, selected_index);
						}
					}
					
					//once we're finished - we're no longer selected
					setSelectedIndex(-1);
					
					eventReturn = true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				setSelectedIndex(-1);
				eventReturn = true;
				break;
			}
		}
		
		// Returning true while an icon is selected keeps the rest of the gesture, including
		// ACTION_UP, coming to this view.
		if(selected_index >= 0) {
			return true;
		}
		else {
			return eventReturn;
		}
	}
	
	/**
	 * Lets animated icons redraw and schedule frames through this view.
	 */
	class IconCallback implements Drawable.Callback {
		private static final String TAG = "IconCallback"; 
		
		public void invalidateDrawable(Drawable who) {
			final IconSelectorView iconSelectorAdapter = IconSelectorView.this; 
			// Repaints only the area of the drawable that changed.
			iconSelectorAdapter.invalidate(who.getBounds());   
		}

		public void scheduleDrawable(Drawable who, Runnable what, long when) {  
			// The drawable serves as the token for postAtTime and removeCallbacks; with no
			// handler, when the view is not attached, the request is dropped.
			if (IconSelectorView.this.getHandler() != null)
				IconSelectorView.this.getHandler().postAtTime(what, who, when);  
		}

		public void unscheduleDrawable(Drawable who, Runnable what) {  
			if (IconSelectorView.this.getHandler() != null)
				IconSelectorView.this.getHandler().removeCallbacks(what, who);
		}
	}

}
