/*
 * Static helpers for Android views: moving and ordering children, editing layout params, showing
 * or hiding the soft keyboard, keeping a per-view key/value map in a view tag, measuring, and
 * API-level switches for background, layer type and scroll behaviour. Most methods stand alone.
 * putData and getData both go through getDataMap, the measureHeight and layoutInflater overloads
 * delegate to their siblings, and lastFrameLayout works in the static layoutList buffer.
 */
package com.selverel.libs.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.selverel.utils.DeviceInfo;
import com.selverel.utils.R;

import java.util.HashMap;
import java.util.Iterator;

public class ViewUtils {

	/**
	 * Scratch buffer for lastFrameLayout, shared by every call; it is emptied before and after
	 * each walk, and only the five highest frames found fit in it.
	 */
	static FrameLayout[] layoutList = new FrameLayout[5];

	/**
	 * setLayerType exists from API 11, so older devices are left untouched and false is returned;
	 * otherwise the view gets a software layer and true is returned.
	 */
	public static boolean disableHardwareAcceleration(View view) {
		boolean success = false;
		if (DeviceInfo.getAPILevel() >= 11) {
	        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        success = true;
		}
        return success;
	}

	public static void removeFromSuperView(View v) {
		ViewGroup parent = (ViewGroup)v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
	}

	public static boolean isVisible(View v) {
		int visibility = v.getVisibility();
		return visibility == View.VISIBLE;
	}

	/**
	 * The view only supplies a context and its window token, so any view attached to the window
	 * whose keyboard should close will do.
	 */
	public static void hideKeyboard(View anyView) {
	    InputMethodManager imm = (InputMethodManager)anyView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(anyView.getWindowToken() ,0);
	}

	public static void showKeyboard(View theView) {
	    InputMethodManager imm = (InputMethodManager)theView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.showSoftInput(theView, 0);
	}

	public static void addViewBefore(ViewGroup parent, View refView, View newView) {
		// If refView is not a child, indexOfChild gives -1, which addView treats as appending at
		// the end.
		int index = parent.indexOfChild(refView);
		parent.addView(newView, index);
	}

	public static void addViewAfter(ViewGroup parent, View refView, View newView) {
		// If refView is not a child, the index becomes -1 + 1 = 0, so newView is inserted first.
		int index = parent.indexOfChild(refView);
		parent.addView(newView, index+1);
	}

	public static void wrapContent(View v) {
		// Edits the view's current params object in place, so the view must already have layout
		// params.
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public static void matchParent(View v) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Replaces the view in its parent with a new frame layout that contains it.
	 *
	 * @param v
	 * @return frame layout that has wrapped this view
	 */
	public static FrameLayout wrapInFrameLayout(View v) {
		FrameLayout layout = new FrameLayout(v.getContext());
		ViewGroup.LayoutParams params = v.getLayoutParams();
		ViewGroup parent = (ViewGroup)v.getParent();
		// The slot is recorded before removal so the frame can take the view's exact place; for
		// example, the third child of a LinearLayout yields a frame at index 2.
		int indexInParent = -1;
		if (parent != null) {
			indexInParent = parent.indexOfChild(v);
			// The view is detached before it goes into the frame, because a view may have only one
			// parent.
			parent.removeView(v);
		}
		layout.addView(v);
		if (parent != null) {
			parent.addView(layout, indexInParent);
		}
		FrameLayout.LayoutParams newParams;
		if (params != null) {
			// The frame takes over the original params so it sizes and places like the view did,
			// while the view gets new FrameLayout params with the same width and height, or
			// wrap_content when it had none.
			layout.setLayoutParams(params);
			newParams = new FrameLayout.LayoutParams(params.width, params.height);
		} else {
			newParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		v.setLayoutParams(newParams);
		return layout;
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getDataMap(View view) {
		// The map lives in the view tag under R.id.data and is created on first access, so putData
		// and getData never see a null map; the cast requires that nothing else stores another
		// type under that id.
		HashMap<String, Object> map = (HashMap<String, Object>)view.getTag(R.id.data);
		if (map == null) {
			map = new HashMap<String, Object>();
			view.setTag(R.id.data, map);
		}
		return map;
	}

	public static void putData(View view, String key, Object value) {
		HashMap<String, Object> map = getDataMap(view);
		map.put(key, value);
	}

	public static Object getData(View view, String key) {
		HashMap<String, Object> map = getDataMap(view);
		return map.get(key);
	}

	public static View contentView(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * Walks from v up through its ancestors and returns the outermost FrameLayout met, counting v
	 * itself, or null if there is none. Each frame found is pushed onto the front of layoutList,
	 * so index 0 holds the highest; for example, frame A inside a LinearLayout inside frame B
	 * gives [B, A] and returns B.
	 */
	public static FrameLayout lastFrameLayout(View v) {
		int i = 0;
		for (; i < layoutList.length; i++) {
			layoutList[i] = null;
		}
		FrameLayout last = null;
		if (v instanceof FrameLayout) {
			last = (FrameLayout)v;
		}
		while (v != null) {
			if (v instanceof FrameLayout) {
				for (i = layoutList.length-1; i > 0; i--) {
					layoutList[i] = layoutList[i-1];
				}
				last = (FrameLayout)v;
				layoutList[0] = last;
			}
			try {
				// The walk ends when getParent returns null, or returns a parent that is not a
				// View, where the cast throws and the loop breaks.
				v = (View)v.getParent();
			} catch (Exception e) {
				break;
			}
		}
		for (i = 0; i < layoutList.length; i++) {
			if (layoutList[i] != null) {
				last = layoutList[i];
				break;
			}
		}
		// The buffer is cleared again so it keeps no view references after the call.
		for (i = 0; i < layoutList.length; i++) {
			layoutList[i] = null;
		}
		return last;
	}

	/**
	 * Lets a ViewGroup's children be used in a for-each loop; each iterator() call starts a fresh
	 * ChildIterator at index 0.
	 */
	static class ChildIterable implements Iterable<View> {
		ViewGroup mView;
		public ChildIterable(ViewGroup view) {
			mView = view;
		}
		@Override
		public Iterator<View> iterator() {
			return new ChildIterator(mView);
		}
	}

	static class ChildIterator implements Iterator<View> {
		int index = 0;
		ViewGroup mView;
		public ChildIterator(ViewGroup view) {
			mView = view;
		}
		@Override
		public boolean hasNext() {
			// The child count is read on each call, so removals made through remove() are seen.
			return index < mView.getChildCount();
		}
		@Override
		public View next() {
			View ret = mView.getChildAt(index);
			index++;
			return ret;
		}
		@Override
		public void remove() {
			// Removes the child last returned by next: index steps back onto it, so the following
			// next returns the child that shifted into that slot; next must have been called
			// first.
			index--;
			mView.removeViewAt(index);
		}
	}

	public static Iterable<View> childIterable(ViewGroup parent) {
		return new ChildIterable(parent);
	}


	@TargetApi(16)
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(View view, Drawable drawable) {
		// setBackground exists from API 16; earlier levels use the deprecated
		// setBackgroundDrawable, and @TargetApi keeps lint from flagging the newer call.
		if (DeviceInfo.getAPILevel() < 16) {
			view.setBackgroundDrawable(drawable);
		} else {
			view.setBackground(drawable);
		}
	}

	/**
	 * Returning true marks every touch as consumed, so the view's own onTouchEvent and click
	 * handling never run for it.
	 */
	public static void setAlwaysConsumeTouch(View view) {
		view.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			}
		);
	}

	public static void disableScrollEdgeFading(ScrollView scroll) {
		scroll.setVerticalFadingEdgeEnabled(false);
		scroll.setHorizontalFadingEdgeEnabled(false);
		if (DeviceInfo.getAPILevel() >= 9) {
			//over-scroll mode is only changed on API 9 and above
			scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	public static int measureHeight(View view, int width) {
        // The width is exact and the height unlimited, so the result is the height the view wants
        // at that width, such as wrapped text at 300 px; the view's measured size is replaced
        // until the next layout.
        int wSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(wSpec, hSpec);
        return view.getMeasuredHeight();
	}

	public static int measureHeight(View view) {
		// The current laid-out width is used, which is 0 before the first layout pass.
		return ViewUtils.measureHeight(view, view.getWidth());
	}

	public static LayoutInflater layoutInflater(Context context) {
		return (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static LayoutInflater layoutInflater(View view) {
		return ViewUtils.layoutInflater(view.getContext());
	}

	public static void disableScrollBar(ScrollView scroll) {
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setVerticalScrollBarEnabled(false);
	}

}
