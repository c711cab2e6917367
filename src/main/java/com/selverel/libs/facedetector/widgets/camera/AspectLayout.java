/*
 * A ViewGroup that gives each ordinary child a rectangle centred in the parent. Children whose
 * LayoutParams set positive aspectWidth and aspectHeight get that ratio, either fitting inside or
 * filling and overflowing; all others take the full parent size. After placing them, onLayout
 * takes the union of their rectangles and lays four solid blocker views over any part of it that
 * sticks out past the parent's edges. The blockers must remain the last four children so they draw
 * on top; organize restores that order and is posted from onLayout whenever the order is off.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.utils.ThreadUtils;

public class AspectLayout extends ViewGroup {

	/**
	 * Union of the output rectangles of non-blocker children, built in onLayout and read there to
	 * size the blockers.
	 */
	Rect mTotalOutputRect;
	boolean mEnableSurfaceBlockers;
	/**
	 * Created and added as children in every constructor, so they start at the lowest indices
	 * until organize moves them.
	 */
	View mTopBlock, mRightBlock, mLeftBlock, mBottomBlock;
	
	public AspectLayout(Context context) {
		super(context);
		mTotalOutputRect = new Rect();
		mEnableSurfaceBlockers = true;
		aspectLayoutInit();
	}

	public AspectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTotalOutputRect = new Rect();
		mEnableSurfaceBlockers = true;
		aspectLayoutInit();
	}

	public AspectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTotalOutputRect = new Rect();
		mEnableSurfaceBlockers = true;
		aspectLayoutInit();
	}

	/**
	 * The mIsBlocker flag makes onLayout skip the aspect placement for this view; the view is
	 * added as a child right away.
	 */
	private View newBlocker() {
		View v = new View(getContext());
		v.setBackgroundColor(Color.BLUE);
		LayoutParams rlp = generateDefaultLayoutParams();
		rlp.mIsBlocker = true;
		v.setLayoutParams(rlp);
		v.setWillNotDraw(false);
		addView(v);
		return v;
	}
	
	void aspectLayoutInit() {
		mTopBlock = newBlocker();
		mRightBlock = newBlocker();
		mLeftBlock = newBlocker();
		mBottomBlock = newBlocker();
	}

	/**
	 * Only the top blocker's index is checked. With 6 children, the order counts as organized when
	 * mTopBlock is at index 2.
	 */
	public boolean needsOrganize() { // children not already organized
		if (mTopBlock.getParent() == null) return true;
		int block = indexOfChild(mTopBlock);
		int count = getChildCount();
		return (count - 4) != block;
	}
	
	public void postOrganizeIfNeeded() {
		if (needsOrganize()) {
			// Deferred to the main thread so the child order is not changed while onLayout is
			// walking the children by index.
			ThreadUtils.asyncMain(new Runnable() { public void run() {
				organize();
			}});
		}
	}
	
	/**
	 * Bringing the views to the front in the order top, bottom, right, left leaves mTopBlock at
	 * index count-4, which is what needsOrganize tests.
	 */
	public void organize() { // ensure layering order
		if (mTopBlock.getParent() == null) {
			addView(mTopBlock);
			addView(mBottomBlock);
			addView(mRightBlock);
			addView(mLeftBlock);
		}
		
		int block = indexOfChild(mTopBlock);
		int count = getChildCount();
		if ((count - 4) != block) {
			// blockers are not the last four children, move them on top
			mTopBlock.bringToFront();
			mBottomBlock.bringToFront();
			mRightBlock.bringToFront();
			mLeftBlock.bringToFront();
		}
	}

	/**
	 * Returns null for any other object, and positionInside then relies on the child's own
	 * LayoutParams.
	 */
	public static AspectInfo getAspectInfo(Object oAsp) {
		AspectInfo ai = null;
		if (oAsp instanceof AspectInfo) {
			ai = (AspectInfo)oAsp;
		} else if (oAsp instanceof HasAspect) {
			HasAspect ha = (HasAspect)oAsp;
			ai = ha.aspectInfo();
		}
		return ai;
	}
	
	private void layoutChild(View child, LayoutParams rlp) {
		int childWidth = rlp.mOutputRect.width();
		int childHeight = rlp.mOutputRect.height();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
		child.measure(childWidthSpec, childHeightSpec);
		child.layout(rlp.mOutputRect.left, rlp.mOutputRect.top, rlp.mOutputRect.right, rlp.mOutputRect.bottom);
	}
	
	/**
	 * A zero-size rectangle at the origin hides the blocker while keeping it as a child.
	 */
	private void hideBlocker(View child) {
		LayoutParams rlp = (LayoutParams)child.getLayoutParams();
		rlp.mOutputRect.set(0, 0, 0, 0);
		layoutChild(child, rlp);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int N = getChildCount();
		int pLeft, pTop, pWidth, pHeight;
		pLeft = 0;
		pTop = 0;
		// Coordinates are relative to this view, so the parent area always starts at 0,0.
		pWidth = r - l;
		pHeight = b - t;
		int pRight = pLeft + pWidth;
		int pBottom = pTop + pHeight;
		
		postOrganizeIfNeeded();
		
		for (int i = 0; i < N; i++) {
			View child = getChildAt(i);
			LayoutParams rlp = (LayoutParams)child.getLayoutParams();
			if (!rlp.mIsBlocker) {
				AspectInfo aspectInfo = getAspectInfo(child);
				rlp.positionInside(aspectInfo, pLeft, pTop, pRight, pBottom);
				int childWidth = rlp.mOutputRect.width();
				int childHeight = rlp.mOutputRect.height();
				int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
				int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
				child.measure(childWidthSpec, childHeightSpec);
				child.layout(rlp.mOutputRect.left, rlp.mOutputRect.top, rlp.mOutputRect.right, rlp.mOutputRect.bottom);

				if (i == 0) {
					mTotalOutputRect.set(rlp.mOutputRect);
				} else {
					mTotalOutputRect.union(rlp.mOutputRect);
				}
			}
		}

		// Example: for a 1000x600 parent and a filled child of 1000x800 centred at top -100, the
		// top blocker covers 0,-100 to 1000,0 and the bottom one covers 0,598 to 1000,700.
		if (mEnableSurfaceBlockers) {
			if (mTotalOutputRect.top < pTop) {
				LayoutParams rlp = (LayoutParams)mTopBlock.getLayoutParams();
				rlp.mOutputRect.set(mTotalOutputRect.left, mTotalOutputRect.top, mTotalOutputRect.right, pTop);
				layoutChild(mTopBlock, rlp);
			} else {
				hideBlocker(mTopBlock);
			}
			
			if (mTotalOutputRect.left < pLeft) {
				LayoutParams rlp = (LayoutParams)mLeftBlock.getLayoutParams();
				rlp.mOutputRect.set(mTotalOutputRect.left, pTop, pLeft, pBottom);
				layoutChild(mLeftBlock, rlp);
			} else {
				hideBlocker(mLeftBlock);
			}

			if (mTotalOutputRect.right > pRight) {
				LayoutParams rlp = (LayoutParams)mRightBlock.getLayoutParams();
				rlp.mOutputRect.set(pRight, pTop, mTotalOutputRect.right, pBottom);
				layoutChild(mRightBlock, rlp);
			} else {
				hideBlocker(mRightBlock);
			}

			if (mTotalOutputRect.bottom > pBottom) {
				LayoutParams rlp = (LayoutParams)mBottomBlock.getLayoutParams();
				// The bottom blocker starts 2 px above the parent's bottom edge, overlapping the
				// visible area by two rows.
				rlp.mOutputRect.set(mTotalOutputRect.left, pBottom - 2, mTotalOutputRect.right, mTotalOutputRect.bottom);
				layoutChild(mBottomBlock, rlp);
			} else {
				hideBlocker(mBottomBlock);
			}
		} else {
			hideBlocker(mLeftBlock);
			hideBlocker(mTopBlock);
			hideBlocker(mRightBlock);
			hideBlocker(mBottomBlock);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
	
	@Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

	@Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

	/**
	 * Holds a child's wanted aspect ratio and fill mode; aspectWidth defaults to -1, which means
	 * no ratio, so by default the child fills the parent.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public double aspectWidth;
		public double aspectHeight;
		public boolean fill;
		
		/**
		 * Result of the last positionInside call, or of blocker placement, which layoutChild
		 * measures and lays out.
		 */
		Rect mOutputRect;
		private boolean mIsBlocker;
		/**
		 * Scratch object that positionInside refreshes from aspectWidth and aspectHeight on each
		 * call.
		 */
		private AspectInfo aspectInfo;
		
		public LayoutParams(int width, int height) {
			super(width, height);
			aspectWidth = -1.0f;
			aspectHeight = 1.0f;
			fill = false;
			mOutputRect = new Rect();
			mIsBlocker = false;
			aspectInfo = new AspectInfo();
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			aspectWidth = -1.0f;
			aspectHeight = 1.0f;
			fill = false;
			mOutputRect = new Rect();
			mIsBlocker = false;
			aspectInfo = new AspectInfo();
		}
		
		public LayoutParams(ViewGroup.LayoutParams p) {
			super(p);
			aspectWidth = -1.0f;
			aspectHeight = 1.0f;
			fill = false;
			mOutputRect = new Rect();
			mIsBlocker = false;
			aspectInfo = new AspectInfo();
		}
		
		/**
		 * Example: for a 1000x600 area where aspect() returns 1.25, the height is 800; without
		 * fill this exceeds 600, so the size becomes 750x600 at left 125; with fill it stays
		 * 1000x800 at top -100.
		 */
		public void positionInside(AspectInfo otherAspect, int l, int t, int r, int b) {
			int pLeft = l;
			int pTop = t;
			int pWidth = (r - l);
			int pHeight = (b - t);			
			
			int childWidth = pWidth;
			int childHeight = pHeight;
			aspectInfo.width = aspectWidth;
			aspectInfo.height = aspectHeight;
			// Both values must be positive; otherwise no resizing happens and the child gets the
			// whole area.
			boolean childHasAspect = aspectWidth > 0 && aspectHeight > 0;
			AspectInfo chosenAsp = aspectInfo;
			if (!childHasAspect && otherAspect != null) {
				chosenAsp = otherAspect;
			}
			
			if (childHasAspect) { // resize child
				childHeight = (int)Math.round(childWidth / chosenAsp.aspect());
				boolean wasHeight = false;
				if (fill) {
					if (childHeight < pHeight) {
						wasHeight = true;
					}
				} else {
					if (childHeight > pHeight) {
						wasHeight = true;
					}
				}

				if (wasHeight) {
					childHeight = pHeight;
					childWidth = (int)Math.round(childHeight * chosenAsp.aspect());
				}
			}

			// Centres the child; integer division truncates, so an odd leftover splits with the
			// smaller half first.
			int left = (pLeft + r - childWidth) / 2;
			int top = (pTop + b - childHeight) / 2;
			int right = left + childWidth;
			int bottom = top + childHeight;
			mOutputRect.set(left, top, right, bottom);
		}

		double aspect() {
			return (double)aspectWidth / (double)aspectHeight;
		}

	}

}
