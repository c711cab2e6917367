package com.selverel.makeup.base.widgets.wheelmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.utils.DeviceInfo;

/**
 * View that hosts a WheelDrawable, forwards its touches to it, and turns the selected segment
 * index into a caller-supplied id.
 */
public class WheelMenu extends View implements WheelDrawable.Delegate {
	protected static final String TAG = WheelMenu.class.getSimpleName();
	WheelDrawable wheel;
	Object[] optionIds;
	
	Drawable.Callback drawableCallback;
	boolean isShown=false;
	public WheelMenu(Context context) {
		super(context);
		init();
	}
	public WheelMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public WheelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	@SuppressLint("NewApi") private void init() {	
		//turn off hardware acceleration for custom shapes 
		if(DeviceInfo.getAPILevel() >= 11) {
			// setLayerType exists only from API 11, hence the version guard.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		}
		this.wheel = new WheelDrawable(this.getContext());
		
		// Placeholder options so the wheel has content until a caller sets its own; the ids are
		// null, so clicks report a null id.
		String[] opts = {"use","WheelMenu.setText(...)", ":)", "lots of text", "fun"};
		setTextOptions(opts, null, Typeface.DEFAULT, 2, 0xFF000000, "abcdefghijk");
		
		this.setClickable(true);
		this.setBackgroundColor(0x00000000);
		
		// Routes the drawable's invalidation and scheduling to this view; without the callback,
		// changes made inside the wheel would not trigger a redraw.
		drawableCallback = new Drawable.Callback() {
			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				WheelMenu.this.removeCallbacks(what);
			}
			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				WheelMenu.this.postDelayed(what, when);
			}
			@Override
			public void invalidateDrawable(Drawable who) {
				WheelMenu.this.invalidate();
			}
		};
		wheel.setCallback(drawableCallback);
		wheel.delegate = this;
	}
	
	/** Sets the arc angle so that all current items fill a quarter turn */
	public void fitArc() {
		// With 4 items, each wedge gets (PI/2)/4 = PI/8 (22.5 degrees). An empty items array
		// divides by zero and gives an infinite angle.
		double wedges = wheel.items.length;
		double angle = (Math.PI/2)/wedges;
		setArcAngle(angle);
	}
	
	/** Does nothing */
	public void setShowReset(boolean showReset) {
		
	}
	/** Sets the arc angle so that the given number of segments fill a quarter turn */
	public void setArcLengthForSegments(double pi_length) {
		// A fractional count is allowed: 3 gives PI/6 (30 degrees), and 2.5 gives PI/5.
		double angle = (Math.PI/2.0)/pi_length;
		setArcAngle(angle);
	}
	/** Sets the angle subtended by each segment */
	public void setArcAngle(double rad) {
		this.wheel.setArcAngle(rad);
	}
	public void setStartRadius(double pixels) {
		this.wheel.startLength = pixels;
		invalidate();
	}
	public void setEndRadius(double pixels) {
		this.wheel.endLength = pixels;
		invalidate();
	}
	/** Sets the option strings and the ids reported on click */
	public void setTextOptions(String[] texts, Object[] ids, Typeface font, int alignment, int color, String metricString) {
		this.wheel.setTextOptions(texts, font, alignment, color, metricString);
		this.optionIds = ids;
		invalidate();
	}
	/** Sets the option strings and the ids reported on click */
	public void setTextOptions(String[] texts, Object[] ids, Typeface font, int alignment, int color, float textSize) {
		this.wheel.setTextOptions(texts, font, alignment, color, textSize);
		this.optionIds = ids;
		invalidate();
	}
	/** Sets a single image as the only option */
	public void setImageOption(ArcDrawable iaDrawable, Object id) {
		wheel.setImage(iaDrawable);
		this.optionIds = new Object[]{id};
		invalidate();
	}
	/** Sets the array of drawables and the ids reported on click */
	public void setDrawableOptions(ArcDrawable[] drawables, Object[] ids) {
		this.wheel.setDrawableOptions(drawables);
		this.optionIds = ids;
	}
	public void setResetArc(ArcDrawable dr) {
		wheel.setResetArc( dr );
		invalidate();
	}
	public void setRotatable(boolean r) {
		wheel.rotatable=r;
	}
	public void setIsInnerWheel(boolean b) {
		wheel.setIsInnerWheel(b);
	}
	public void setEdgeWidth(int start, int end) {
		wheel.setEdgeWidth(start, end);
	}
	public void setBorder(int color, float width) {
		wheel.setDrawBorder(true);
		wheel.setBorderColor(color);
		wheel.setBorderWidth(width);
	}
	public void setHighlightStyle(int style) {
		wheel.setHighlightStyle(style);
		invalidate();
	}
	public void setHighlightFillColor(int color) {
		wheel.setHighlightFillColor(color);
	}
	public void setHighlightStrokeColor(int color) {
		wheel.setHighlightStrokeColor(color);
	}
	public void setHightlightStrokeWidth(float width) {
		wheel.setHightlightStrokeWidth(width);
	}
	public void setShowHighlight(boolean show) {
		wheel.setShowHighlight(show);
	}

	OnClickListener mOnClickListener;
	public interface OnClickListener {
		/** Called when the wheel segment is clicked, passes the ID set with optionIds (or null) */
		public void onClick(WheelMenu wm, int segment, Object id);
	}
	public void setOnClickListener(OnClickListener ol) {
		mOnClickListener=ol;
	}
	/** Returns the index of the clicked piece */
	public int getClickedIndex() {
		return wheel.selectedIndex;
	}
	/** get a Wheel Menu state object, used for saving this menus state to be restored later */
	public WheelDrawable.State saveState() {
		return this.wheel.saveState();
	}
	/** restore a Wheel Menu state object, used for loading a previously saved WheelMenu state */
	public void loadState(WheelDrawable.State state) {
		this.wheel.loadState(state);
	}
	/** Deselects a segment, if currently selected */
	public void removeSelection() {
		this.wheel.removeSelection();
		this.wheel.invalidateSelf();
	}
	/** Resets the wheel state and its current rotation */
	public void resetState() {
		this.wheel.resetState();
		this.wheel.forceUpdateCurrentRotation();
		this.wheel.invalidateSelf();
	}
	/** Stops the wheel from scrolling if currently scrolling */
	public void stopWheel() {
		this.wheel.stopWheel();
	}
	@Override
	public void onDraw(Canvas canvas) {
		// Skips drawing in the layout editor.
		if(!this.isInEditMode())
			this.wheel.draw(canvas);
	}
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps the drawable's bounds equal to the view's size, so the wheel's geometry follows
		// layout changes.
		this.wheel.setBounds(0, 0, w, h);
	}
	public void setSelectedIndex(int i) {
		this.wheel.setSelectedIndex(i);
		this.wheel.invalidateSelf();
	}
	public void setWheelColor(int color, int highlightColor) {
		this.wheel.setWheelColor(color, highlightColor);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch handling lives in the drawable; its return value decides whether this view
		// receives the rest of the gesture.
		return this.wheel.onTouchEvent(event);
	}
	@Override
	public void onSelected(WheelDrawable wheel, int index) {
		if (mOnClickListener != null) {
			Object id=null;
			// A null ids array or an index outside it gives a null id, but the listener is still
			// called.
			if (this.optionIds != null && this.optionIds.length > index && index >= 0) {
				id = this.optionIds[index];
			}
			mOnClickListener.onClick(this, index, id);
		}
	}
	
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		// The cached flag means a redraw is scheduled only when the view goes from hidden to
		// shown, not on every visibility callback.
		if(isShown() != isShown) {
			isShown = isShown();
			if(isShown)
				this.wheel.scheduleRedraw();
		}
	}
	
}
