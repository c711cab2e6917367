/*
 * Measures pinch scaling as the ratio of the pointers' current mean distance from their centroid
 * to the same mean at the start. setupTouches fixes startPosition and startDistance whenever the
 * pointer set changes, and calcCurCenter recomputes curDistance and scale on each move.
 * onTouchEvent then forwards scale, with the start centroid, to the update listener once it
 * differs from 1 by more than EPSILON. Mean distances below minDistance, which updateTotalScale
 * derives from a caller-supplied total scale, hold the scale at 1.
 */
package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

public class TouchScaleGesture {

	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_STARTED = 2;
	private static final String TAG = "TouchMSRGesture";

	public interface OnStartedListener {
		void onStarted(TouchScaleGesture gesture);
	}

	public interface OnUpdatedListener {
		void onUpdated(TouchScaleGesture gesture, double scale, Vector2D center);
	}

	public double EPSILON = 0.000000000100f;
	TouchEvent prevTouchEvent = new TouchEvent();
	TouchEvent curTouchEvent = new TouchEvent();
	Vector2D startPosition = new Vector2D();
	Vector2D curPosition = new Vector2D();
	double startDistance;
	double curDistance;
	/**
	 * Minimum mean distance, in event coordinates, needed before a ratio is computed; starts at 4
	 * and is replaced by updateTotalScale.
	 */
	double minDistance = 4;

	double scale = 1;// ratio of the current to the start average distance

	int state = STATE_IDLE;
	OnUpdatedListener mUpdateListener;
	OnStartedListener mStartedListener;

	boolean validPoints = false;
	boolean resetable = false;

	public void setResetable(boolean r) {
		resetable = r;
		curTouchEvent.setResetable(r);
		prevTouchEvent.setResetable(r);
	}

	/**
	 * Relative change of the mean distance: a start of 100 and a current value of 150 give 0.5.
	 */
	public double scaleDiff() {
		double ret = (curDistance / startDistance) - 1.0f;
		return ret;
	}

	/**
	 * Magnitude of scaleDiff, so a pinch from 100 to 50 gives 0.5, the same as a spread to 150.
	 */
	public double scaleAbsDiff() {
		double ret = scaleDiff();

		if (ret < 0)
			ret = -ret;
		return ret;
	}

	/**
	 * Divides by four: a total scale of 20 sets minDistance to 5.
	 */
	public void updateTotalScale(double ts) {
		minDistance = ts / 4.0d;
	}

	public void cancel() {
		curTouchEvent.cancel();
		prevTouchEvent.cancel();

		// scale is set to 1 before the check, so whether a moving gesture gets a final update with
		// scale 1 depends on curDistance having changed; curDistance is then put back to
		// startDistance.
		scale = 1.0d;
		if ((curDistance != startDistance) || (scale != 1.0d)) {
			curDistance = startDistance;
			if (state == STATE_MOVING) {
				update();
			}
		}
		state = STATE_IDLE;
	}

	public void touchEnd() {
		curTouchEvent.cancel();
		prevTouchEvent.cancel();

		state = STATE_IDLE;
	}

	Vector2D setup_center = new Vector2D();

	public void setupTouches() {
		int count = curTouchEvent.getPointerCount();
		int icount = 0;
		startPosition.zero();
		for (int i = 0; i < count; i++) {
			if (curTouchEvent.isActive(i)) {
				icount++;
				curTouchEvent.getPoint(i, setup_center);
				startPosition.add(setup_center);
			}
		}
		startPosition.divide((float) icount);

		// Mean distance of the active pointers from their centroid: pointers at (0,0) and (6,8)
		// have centroid (3,4), each 5 away, so startDistance is 5.
		startDistance = 0;
		for (int i = 0; i < count; i++) {
			if (curTouchEvent.isActive(i)) {
				curTouchEvent.getPoint(i, setup_center);
				setup_center.sub(startPosition);
				startDistance = startDistance + setup_center.length();
			}
		}
		if (icount > 0)
			startDistance = startDistance / (double) icount;
		else
			startDistance = 0;

		curDistance = startDistance;
		scale = 1.0d;

		validPoints = true;

		// With no active pointers, every measure is reset to a neutral value and validPoints marks
		// them unusable.
		if (icount == 0) {
			startPosition.zero();
			startDistance = 0.0d;
			curDistance = 0.0d;
			scale = 1.0d;
			validPoints = false;
		}
	}

	public void calcCurCenter() {
		int count = curTouchEvent.getPointerCount();
		int icount = 0;
		curPosition.zero();

		for (int i = 0; i < count; i++) {
			if (curTouchEvent.isActive(i)) {
				icount++;
				curTouchEvent.getPoint(i, setup_center);
				curPosition.add(setup_center);
			}
		}
		curPosition.divide((float) icount);

		curDistance = 0;
		for (int i = 0; i < count; i++) {
			if (curTouchEvent.isActive(i)) {
				curTouchEvent.getPoint(i, setup_center);
				setup_center.sub(curPosition);
				curDistance = curDistance + setup_center.length();
			}
		}
		if (icount > 0)
			curDistance = curDistance / (double) icount;
		else
			curDistance = 0;

		// A startDistance of 50 and a curDistance of 75 give scale 1.5; if either is under
		// minDistance, the scale stays 1.
		if ((curDistance < minDistance) || (startDistance < minDistance))
			scale = 1;
		else {
			scale = curDistance / startDistance;
		}

		validPoints = true;

		if (icount == 0) {
			startPosition.zero();
			startDistance = 0.0d;
			curDistance = 0.0d;
			scale = 1.0d;
			validPoints = false;
		}
	}

	public boolean onTouchEvent(TouchEvent touchEvent) {
		if (touchEvent.getLastAction() == MotionEvent.ACTION_CANCEL) {
			cancel();
		}
		boolean reset = false;
		if (curTouchEvent.getCanceled() && resetable) {
			curTouchEvent.reset();
			reset = true;
		}

		curTouchEvent.onTouchEvent(touchEvent);

		if (curTouchEvent.hasReset()) {
			reset = true;
		}

		if (touchEvent.getLastAction() == MotionEvent.ACTION_DOWN || (reset)) {
			if (reset) {
				fireStarted();
			}
			setupTouches();
			fireStarted();
			state = STATE_STARTED;
		}
		if (curTouchEvent.getCanceled()) {
			if (state != STATE_IDLE)
				cancel();
			return false;
		} else {
			if (curTouchEvent.getLastAction() == MotionEvent.ACTION_POINTER_DOWN) {
				fireStarted();
				setupTouches();
			}
			// Scaling needs two or more pointers; single-pointer moves fall through and return
			// true.
			if (curTouchEvent.getPointerCount() > 1) {

				if ((curTouchEvent.getLastAction() == MotionEvent.ACTION_POINTER_UP) || (curTouchEvent.getLastAction() == MotionEvent.ACTION_UP)) {
					if (curTouchEvent.getPointerCount() >= 2) {
						fireStarted();
						setupTouches();
					} else
						touchEnd();
					prevTouchEvent.set(curTouchEvent);
				} else {
					calcCurCenter();

					state = STATE_MOVING;

					if ((state == STATE_MOVING) && ((curDistance < minDistance) || (startDistance < minDistance))) {
						return true;
						// Points too close, 'noscale'
					}
					if (validPoints == false) {

						prevTouchEvent.set(curTouchEvent);
						// Invalid points, 'noscale'
					} else {

						// Compares the total scale with 1, not with the last reported value, so
						// every move of a pinch past EPSILON notifies the listener.
						double diff = scale - 1.0f;

						if (diff < 0)
							diff = -diff;

						// Update on total scale
						if (diff > EPSILON) {
							update();
						}
						prevTouchEvent.set(curTouchEvent);
					}
				}
			}
		}
		return true;
	}

	public void fireStarted() {
		if (mStartedListener != null) {
			mStartedListener.onStarted(this);
		}
	}

	/**
	 * The pivot reported is the start centroid, not the current one.
	 */
	public void update() {
		if (mUpdateListener != null) {
			mUpdateListener.onUpdated(this, scale, startPosition);
		}
	}

	public void setOnUpdatedListener(OnUpdatedListener listener) {
		mUpdateListener = listener;
	}

	public void setOnStartedListener(OnStartedListener listener) {
		mStartedListener = listener;
	}

}
