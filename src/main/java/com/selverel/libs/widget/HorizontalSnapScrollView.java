package com.selverel.libs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.math.Graph;
import com.selverel.utils.DeviceInfo;

/**
 * A horizontal scroller whose pages sit side by side in one LinearLayout. Each page is stretched
 * to this view's width, so page i starts at x = width * i.
 */
public class HorizontalSnapScrollView extends HorizontalScrollView {
	static final String TAG = HorizontalSnapScrollView.class.getSimpleName();

	public static interface OnPageChangeListener {
		public void onPageChange(HorizontalSnapScrollView horizontalSnapScrollView, int pageNumber);
	}

	public enum Page {
		PREVIOUS,
		CURRENT,
		NEXT
	}

	public static interface ScrollDelegate {
		public void scrollNext();
		public void scrollPrev();
	}

	LinearLayout mViewContainer;
	// reload disabled by default
	boolean mEnableReload;
	OnPageChangeListener mPageChangeListener;
	/**
	 * This is -1 while there are no pages, otherwise an index into mViewContainer's children.
	 * Listeners can receive -1 after pages are removed.
	 */
	int mCurrentPageIndex;
	protected Graph mScrollTracker;
	protected ScrollDelegate mScrollDelegate;

	public void setScrollDelegate(ScrollDelegate sd) {
		mScrollDelegate = sd;
	}

	public HorizontalSnapScrollView(Context context) {
		super(context);
		init();
	}

	public HorizontalSnapScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
    @TargetApi(9)
	private void init() {
		mCurrentPageIndex = -1;
		mScrollTracker = new Graph();
		
		mViewContainer = new LinearLayout(getContext());
		// The WRAP_CONTENT width lets the container grow with its pages, so there is content wider
		// than the view to scroll through.
		mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(mViewContainer);

		setFadingEdgeLength(0);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
		
		// disable overscroll
		if (DeviceInfo.getAPILevel() >= 9) { // API Level 9
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
		
		mEnableReload = false;
	}
	
	public void enableReload() {
		mEnableReload = true;
		
		// make HorizontalSnapScrollView "reloadable" if reload has been enabled
		ReloadableBitmapDrawable.makeScrollReloadable(this, true);
	}

	public int getNumberOfPages() {
		return mViewContainer.getChildCount();
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mPageChangeListener = listener;
	}
	
	// this page will take up the whole width of HorizontalSnapScrollView.
	public void addPage(View newPage) {
		// add a new child view
		mViewContainer.addView(newPage);

		// if no pages are present, set the first page
		if (mCurrentPageIndex < 0) {
			mCurrentPageIndex = 0;
		}
		
		// if we enabled reload then make the new page scroll-reloadable again
		if (mEnableReload) {
			ReloadableBitmapDrawable.makeScrollReloadable(this, true);
		}
	}
	
	public void addPage(View newPage, int w, int h) {
		// add a new child view
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h, 0);
		mViewContainer.addView(newPage, ll);

		// if no pages are present, set the first page
		if (mCurrentPageIndex < 0) {
			mCurrentPageIndex = 0;
		}
		
		// if we enabled reload then make the new page scroll-reloadable again
		if (mEnableReload) {
			ReloadableBitmapDrawable.makeScrollReloadable(this, true);
		}
	}

	// removes all pages and resets the current page index
	public void removeAllPages() {
		mViewContainer.removeAllViews();
		mCurrentPageIndex = -1;
		scrollTo(0, 0);
		
		// notify listener
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageChange(this, mCurrentPageIndex);
		}
	}

	public void removePage(View page) {
		// remove the child view
		mViewContainer.removeView(page);

		// keep the current page index within bounds
		int maxIndex = mViewContainer.getChildCount() - 1;
		if (mCurrentPageIndex > maxIndex) {
			mCurrentPageIndex = maxIndex;
		}
		
		// notify listener
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageChange(this, mCurrentPageIndex);
		}
	}

	public View getCurrentPage() {
		return (mCurrentPageIndex < 0) ? null : mViewContainer.getChildAt(mCurrentPageIndex);
	}
	
	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}
	
	public void snapScrollTo(int index) {
		// An out-of-range index is ignored and the listener is not notified.
		if (index < 0 || index > mViewContainer.getChildCount()-1) { // index out of bounds
			return;
		}
		
		mCurrentPageIndex = index;

		// make the HorizontalSnapScrollView snap to currentPageIndex
		int viewWidth = getWidth();
		// For example, a width of 480 and index 2 give newX = 960.
		int newX = viewWidth * mCurrentPageIndex;

		smoothScrollTo(newX, 0);
		
		// notify listener
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageChange(this, mCurrentPageIndex);
		}
	}

	public void snapScrollTo(Page page) {
		// only scroll to new page if at least one page is present
		if (mCurrentPageIndex >= 0) {
			int numChildViews = mViewContainer.getChildCount();
			
			// update current page
			if (page == Page.NEXT) {
				mCurrentPageIndex++;
			} else if (page == Page.PREVIOUS) {
				mCurrentPageIndex--;
			}
	
			// Clamping makes NEXT on the last page and PREVIOUS on the first page re-snap to the
			// same page, and the listener is still notified.
			if (mCurrentPageIndex > numChildViews-1) {
				mCurrentPageIndex = numChildViews-1;
			} else if (mCurrentPageIndex < 0) {
				mCurrentPageIndex = 0;
			}
	
			// make the HorizontalSnapScrollView snap to currentPageIndex
			int viewWidth = getWidth();
			int newX = viewWidth * mCurrentPageIndex;
	
			smoothScrollTo(newX, 0);
			
			// notify listener
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageChange(this, mCurrentPageIndex);
			}
		}
	}

	public void smoothScrollToBeginning() {
		// only scroll to beginning if at least one page is present
		if (mCurrentPageIndex >= 0) {
			mCurrentPageIndex = 0;

			// make the HorizontalSnapScrollView snap to currentPageIndex
			smoothScrollTo(0, 0);
			
			// notify listener
			if (mPageChangeListener != null) {
				mPageChangeListener.onPageChange(this, mCurrentPageIndex);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    // adjust width of child views if parent view's width changed
	    int width = this.getMeasuredWidth();
	    for (int i = 0; i < mViewContainer.getChildCount(); i++) {
	    	// Every page is forced to this view's measured width, so each page fills the view
	    	// exactly.
	    	mViewContainer.getChildAt(i).getLayoutParams().width = width;
	    }

	    // The second pass measures again so the container uses the widths just set; the first pass
	    // only supplies the measured width.
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int touchAction = event.getActionMasked();
		
		if (touchAction == MotionEvent.ACTION_DOWN) {
			mScrollTracker.clear();
		}

		// Samples are recorded here as well because DOWN and early MOVE events go to the children
		// until the scroll view intercepts.
		if (touchAction == MotionEvent.ACTION_MOVE || touchAction == MotionEvent.ACTION_DOWN) {
			// X is negated, so a finger moving left (toward the next page) gives a rising
			// position.
			double position = (double) -event.getX();
			double time = (double) SystemClock.elapsedRealtime();
			firstX = (double) -event.getX();
			mScrollTracker.add(time, position);
		}
		return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * This is compared against the speed after the scaling applied on UP.
	 */
	final double SWIPE_VELOCITY_THRESHOLD = 3.0;

	final double DEFAULT_WIDTH_PERCENTAGE = 80.0;
	final double DEFAULT_HEIGHT_PERCENTAGE = 20.0;
	double firstX = 0.0;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass does the ordinary dragging first; on UP the snapping below decides where
        // the scroll ends.
        boolean didSomething = super.onTouchEvent(ev);
		int touchAction = ev.getActionMasked();

		/* Action Down */
		if (touchAction == MotionEvent.ACTION_DOWN) {
			mScrollTracker.clear();
		}

		/* Action Move or Action Down */
		if (touchAction == MotionEvent.ACTION_MOVE || touchAction == MotionEvent.ACTION_DOWN) {
			double e = (double) -ev.getX();
			double time = (double) SystemClock.elapsedRealtime();
			mScrollTracker.add(time, e);
		}

		/* Action Up */
		else if (touchAction == MotionEvent.ACTION_UP) {

			double e = (double) -ev.getX();
			double time = (double) SystemClock.elapsedRealtime();
			mScrollTracker.add(time, e);

			// Time samples come from elapsedRealtime in milliseconds, so multiplying by 1000 gives
			// a per-second speed, which is then divided by DeviceInfo.ppc().
			double avgSpeed = mScrollTracker.getAverageSpeedAllTime() * 1000.0/* seconds */;
			avgSpeed /= DeviceInfo.ppc();
			double distance = mScrollTracker.getY(-1) - firstX;
			
			// For example, a 600 px wide view needs a 200 px drag when the swipe is slower than
			// the speed threshold.
			int swipeDistanceThreshold = getWidth() / 3;
			Log.d(TAG, "distance = " + distance + " thres = " + swipeDistanceThreshold);

			// Speed is checked before distance, so a fast short flick still turns the page.
			// Positive values mean the finger moved left, toward the next page.
			if (Math.abs(avgSpeed) >= SWIPE_VELOCITY_THRESHOLD) {
				
				if (avgSpeed > 0) {
					snapScrollTo(HorizontalSnapScrollView.Page.NEXT);
					if (mScrollDelegate != null) {
						mScrollDelegate.scrollNext();
					}
				} else {
					snapScrollTo(HorizontalSnapScrollView.Page.PREVIOUS);
					if (mScrollDelegate != null) {
						mScrollDelegate.scrollPrev();
					}
				}
			} else if(Math.abs(distance) >= swipeDistanceThreshold){
				if (distance > 0) {
					snapScrollTo(HorizontalSnapScrollView.Page.NEXT);
					if (mScrollDelegate != null) {
						mScrollDelegate.scrollNext();
					}
				} else {
					snapScrollTo(HorizontalSnapScrollView.Page.PREVIOUS);
					if (mScrollDelegate != null) {
						mScrollDelegate.scrollPrev();
					}
				}
			} else {
				// Neither threshold was met, so the view snaps back to the current page.
				snapScrollTo(HorizontalSnapScrollView.Page.CURRENT);
			}
			mScrollTracker.clear();
			// UP is reported as consumed whatever the superclass returned.
			didSomething = true;
		}

		/* Action Cancel */
		else if (touchAction == MotionEvent.ACTION_CANCEL) {
			mScrollTracker.clear();
		}
		
		return didSomething;
	}
	
}
