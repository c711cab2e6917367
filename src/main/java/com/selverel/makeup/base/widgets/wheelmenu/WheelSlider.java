/*
 * Draws a quarter-ring slider centred on the view's bottom-right corner and maps an angle between
 * START_ANGLE and START_ANGLE + MAX_ARC_ANGLE linearly onto the range minValue to maxValue. Touch
 * points are shifted so that corner is the origin, and getAngle turns them into curAngle.
 * updateBounds then pushes curAngle and both radii into the background, progress and label
 * drawables. Those drawables redraw through one shared callback. The listener is told the value
 * only when a drag ends with ACTION_UP.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

public class WheelSlider extends View {
	private static final String TAG = WheelSlider.class.getSimpleName();
	private final double MAX_ARC_ANGLE = (Math.PI/2);
	private final double START_ANGLE = (Math.PI);
	
	ColorDrawable mBackgroundDr, mProgressDr;
	TextDrawable mLabelDr;
	Drawable.Callback drawableCallback;
	
	double maxValue, minValue;
	double curAngle;
	double startRadius, endRadius;
	
	public static interface WheelSliderListener {
		public void onValueSelected(WheelSlider ws, double value);
	}
	WheelSliderListener listner;
	boolean touching;
	Vector2D startTouch = new Vector2D();
	Vector2D curTouch = new Vector2D();
	
	public WheelSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi") private void init() {
		//turn off hardware acceleration for custom shapes 
		if(DeviceInfo.getAPILevel() >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		}
		maxValue = 100;
		minValue = 0;
		// Midway through the arc, so getCurrentValue returns 50 with the default 0..100 range.
		curAngle = Math.PI * 1.25;
		startRadius = 0;
		endRadius = DeviceInfo.getScreenWidth()*0.250;
		
		mBackgroundDr = new ColorDrawable();
		mProgressDr = new ColorDrawable();
		mLabelDr = new com.selverel.makeup.base.widgets.wheelmenu.TextDrawable();
		
		drawableCallback = new Drawable.Callback() {
			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {
				WheelSlider.this.removeCallbacks(what);
			}
			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {
				WheelSlider.this.postDelayed(what, when);
			}
			@Override
			public void invalidateDrawable(Drawable who) {
				WheelSlider.this.invalidate();
			}
		};
		mBackgroundDr.setCallback(drawableCallback);
		mProgressDr.setCallback(drawableCallback);
		mLabelDr.setCallback(drawableCallback);
		
		borderPath = new Path();
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
	}
	
	public void setWheelSliderListener(WheelSliderListener listner) {
		this.listner = listner;
	}
	
	@Override
	public void setBackgroundColor(int color) {
		mBackgroundDr.setColor(color);
	}
	
	public void setProgressColor(int color) {
		mProgressDr.setColor(color);
	}
	
	public void setStartRadius(double startRadius) {
		this.startRadius = startRadius;
	}
	
	public TextDrawable getLabelDrawable() {
		return mLabelDr;
	}
	
	boolean drawBorder=false;
	Paint borderPaint;
	Path borderPath;
	public void setBorder(int color, float strokeWidth) {
		drawBorder = true;
		borderPaint.setColor(color);
		borderPaint.setStrokeWidth(strokeWidth);
	}
	
	/**
	 * Equal bounds are rejected because setValue divides by maxValue - minValue.
	 */
	public void setRange(int max, int min) {
		if(max == min) {
			throw new RuntimeException("Max and min cannot be same. max == min == " + max);
		}
		maxValue = max;
		minValue = min;
	}
	
	public void setValue(double value) {
		value = NumberUtils.clamp(value, maxValue, minValue);
		// Example with range 0..100: a value of 25 gives PI + (PI/2)*0.25 = 1.125*PI.
		curAngle = START_ANGLE + MAX_ARC_ANGLE*((value-minValue)/(maxValue-minValue));
		updateBounds();
	}
	public double getCurrentValue() {
		// The offset from START_ANGLE is clamped to the quarter turn, because curAngle comes
		// unclamped from touch angles; with range 0..100, a curAngle of 1.25*PI gives 50.
		double value = curAngle-START_ANGLE;
		if(value < 0) value = 0;
		if(value > MAX_ARC_ANGLE) value = MAX_ARC_ANGLE;
		value =  value/MAX_ARC_ANGLE * (maxValue-minValue) + minValue;
		return value;
	}
	
	/**
	 * Returns the angle from the +x axis, in 0..2*PI, growing toward +y, which points down on
	 * screen. So a point straight left of the origin gives PI and a point straight up gives
	 * 1.5*PI, the two ends of the slider arc.
	 */
	public double getAngle(double x, double y) {
		double angle;
		double length = Math.sqrt(x*x+y*y);
		if(x >= 0 && y >= 0) {
			angle = (Math.asin(y/length));
		}
		else if(x <= 0 && y >= 0) {
			angle = (Math.acos(y/length)+Math.PI/2);
		}
		else if(x <= 0 && y <= 0) {
			angle = (Math.acos(-x/length)+Math.PI);
		}
		else if(x >= 0 && y <= 0) {
			angle = (Math.PI*2 - Math.acos(x/length));
		}
		else{
			throw new RuntimeException("unhandled case for "+ x + ", " + y );
		}
		return angle;
	}
	
	public double getAngle(Vector2D vec) {
		return getAngle(vec.x, vec.y);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		updateBounds();
	}
	
	public void updateBounds() {
		// The outer radius is reset to the view width each time, so the screen-width value set in
		// init is replaced once the view has a size.
		endRadius = getWidth();
		mBackgroundDr.setArcBounds(START_ANGLE, START_ANGLE + MAX_ARC_ANGLE, startRadius, endRadius);
		mProgressDr.setArcBounds(START_ANGLE, curAngle, startRadius, endRadius);
		mLabelDr.setArcBounds(START_ANGLE, START_ANGLE + MAX_ARC_ANGLE, startRadius, endRadius);
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Moves the origin to the bottom-right corner, which is the centre every arc is drawn
		// around.
		canvas.translate(getWidth(), getHeight());
		mBackgroundDr.draw(canvas);
		mProgressDr.draw(canvas);
		mLabelDr.draw(canvas);
		if(drawBorder){
			// The border follows the label's arc bounds, so it outlines the full quarter ring
			// rather than the progress.
			mLabelDr.arcBound.setupPath(borderPath);
			//arc border
			canvas.drawPath(borderPath, borderPaint);
		}
		canvas.restore();
	}
	
	/**
	 * Ends a drag without telling the listener, and puts the angle back to where the first finger
	 * landed.
	 */
	private void cancelTouch() {
		if(touching){
			curAngle = getAngle(startTouch);
			updateBounds();
			touching = false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		curTouch.set(event.getX(), event.getY());
		// Makes touch coordinates relative to the corner used as the arc centre in onDraw.
		curTouch.x -= getWidth();
		curTouch.y -= getHeight();
		final int action = event.getActionMasked();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			float dis = curTouch.length();
			// Touches outside the ring return false, so later events of that gesture are not
			// delivered here.
			if(dis < startRadius || dis > endRadius) 
				return false;
			touching = true;
			startTouch.set(curTouch);
			break;
		// A second finger cancels the drag.
		case MotionEvent.ACTION_POINTER_DOWN:
			cancelTouch();
			break;
		case MotionEvent.ACTION_MOVE: 
			if(touching){
				curAngle = getAngle(curTouch);
				updateBounds();
			}
			break;
		case MotionEvent.ACTION_UP:
			if(touching){
				// The final angle is computed before getCurrentValue, so the listener receives the
				// value where the finger lifted.
				curAngle = getAngle(curTouch);
				updateBounds();
				if(listner != null){
					listner.onValueSelected(this, getCurrentValue());
				}
				touching = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelTouch();
			break;
		}
		return true;
	}
	
}
