/*
 * Turns a horizontal SeekBar upright by swapping width and height when measuring and sizing, and
 * by rotating the canvas a quarter turn before the base drawing. Touches are handled here rather
 * than by the base class, mapping the vertical position to progress. The listener is kept in a
 * field of its own and never reaches the base class; this code calls it directly.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar standing upright: the maximum at the top. */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMaximum(int max) {
		setMax(max);
	}

	/** sets the progress, moves the thumb and tells the listener, if there is one */
	public void setProgressAndThumb(int progress) {
		int old = getProgress();
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (mListener != null && old != getProgress())
			mListener.onProgressChanged(this, getProgress(), false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing height as width makes the base bar lay out its track along the view's long
		// vertical side.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base measures a bar lying along the height, and swapping the result gives an upright
		// view. Example: a 300 height spec is measured as a 300 width, then reported back as
		// height 300.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rotating by -90 degrees turns the base's left-to-right track into bottom-to-top, and the
		// translate moves it back into the visible area, so progress grows upward.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null)
				mListener.onStartTrackingTouch(this);
			// fall through
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int height = Math.max(1, getHeight());
			// The y position is clamped to the view and then inverted, so the top is the maximum;
			// the max(1, …) above avoids division by zero. Example: with height 200 and max 100, a
			// touch at y 50 gives fraction 0.75 and progress 75.
			float fraction = 1f - Math.max(0f, Math.min(1f, event.getY() / height));
			int old = getProgress();
			setProgress(Math.round(getMax() * fraction));
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			// The listener hears only real changes, and each one is flagged as coming from the
			// user.
			if (mListener != null && old != getProgress())
				mListener.onProgressChanged(this, getProgress(), true);
			if (event.getAction() == MotionEvent.ACTION_UP && mListener != null)
				mListener.onStopTrackingTouch(this);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null)
				mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
