/*
 * Measures rotation with two or more fingers: the unit vector from the pointers' centroid to
 * pointer 0 is captured at the start, and each move reports the signed angle between that start
 * vector and the current one. onTouchEvent feeds curTouchEvent and re-anchors through setupTouches
 * when pointers go down or up. Otherwise it calls calcCurCenter, turns the dot product into an
 * angle with acos and takes the direction from the cross product. update passes the angle and the
 * start centroid to the update listener, and fireStarted zeroes the angle before notifying the
 * start listener.
 */
package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

public class TouchRotateGesture {

	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_STARTED = 2;
	private static final String TAG = "TouchRotateGesture";

	public interface OnStartedListener {
		void onStarted(TouchRotateGesture gesture);
	}

	public interface OnUpdatedListener {
		void onUpdated(TouchRotateGesture gesture, double radians, Vector2D center);
	}

	public double EPSILON = 0.000000000100f;
	TouchEvent prevTouchEvent = new TouchEvent();
	TouchEvent curTouchEvent = new TouchEvent();
	Vector2D startPosition = new Vector2D();
	Vector2D curPosition = new Vector2D();
	Vector2D startRV = new Vector2D();
	Vector2D curRV = new Vector2D();
	/**
	 * Distances from the centroid to pointer 0, measured before normalizing, at the start and now;
	 * onTouchEvent reports nothing while either is under 4.
	 */
	float startLength = 0;
	float curLength = 0;
	double curRotate = 0;
	double prevRotate = 0;
	/**
	 * False when no pointer was active, in which case both direction vectors are zero.
	 */
	boolean validPoints = false;

	int state = STATE_IDLE;
	OnUpdatedListener mUpdateListener;
	OnStartedListener mStartedListener;

	boolean resetable = false;

	public void setResetable(boolean r) {
		resetable = r;
		prevTouchEvent.setResetable(r);
		curTouchEvent.setResetable(r);
	}

	public void cancel() {
		curTouchEvent.cancel();
		prevTouchEvent.cancel();
		// If a nonzero angle was reported, a moving gesture gets one last update with angle 0, so
		// listeners can undo the rotation.
		if (curRotate != 0) {
			curRV.set(startRV);
			curRotate = 0;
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
		if (icount > 0) {

			startPosition.divide((float) icount);

			// Pointer index 0 is the reference point. A centroid at (5,5) and pointer 0 at (8,9)
			// give a vector (3,4) with length 5, normalized to (0.6,0.8).
			curTouchEvent.getPoint(0, setup_center);
			startRV.diff(setup_center, startPosition);
			startLength = startRV.length();
			startRV.normalize();
			validPoints = true;
			curRotate = 0;
			prevRotate = 0;
		} else {
			validPoints = false;
			curRotate = 0;
			prevRotate = 0;
			startLength = 0;
			startRV.zero();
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
		if (icount > 0) {
			curPosition.divide((float) icount);

			curTouchEvent.getPoint(0, setup_center);
			curRV.diff(setup_center, curPosition);
			curLength = curRV.length();
			curRV.normalize();
			validPoints = true;
		} else {
			validPoints = false;
			curLength = 0;
			curRotate = 0;
			prevRotate = 0;
			curRV.zero();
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

			// Rotation needs at least two pointers; a single pointer is accepted but produces no
			// updates.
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

					// Points too close to the center give no reliable angle
					if ((state == STATE_MOVING) && ((curLength < 4) || (startLength < 4))) {
						return true;
					}
					if (validPoints == false) {
						prevTouchEvent.set(curTouchEvent);
						return true;
					}

					double dot = startRV.dot(curRV);

					// The clamp is needed because rounding can push the dot product of two unit
					// vectors slightly past ±1, where acos returns NaN.
					if (dot > 1.0f) {
						dot = 1.0f;
					}
					if (dot < -1.0f) {
						dot = -1.0f;
					}

					// acos only yields angles from 0 to π, so the cross product's sign picks the
					// direction. Start (1,0) and current (0,1) have dot 0, giving π/2, and a
					// negative cross would make it −π/2.
					float sign = startRV.cross(curRV);

					double rot = Math.acos(dot);

					if (Double.isNaN(rot)) {
						throw new RuntimeException("NaN rotate");
					}

					if ((rot < 0) || (rot > Math.PI * 2)) {
						throw new RuntimeException("Invalid rotation");
					}

					if (sign < 0) {
						rot = -rot;
					}

					// The angle is absolute from the start vector, not a step since the last
					// event, and update runs on every move even when the angle is unchanged.
					curRotate = rot;
					update();
					prevTouchEvent.set(curTouchEvent);

				}
			}
		}
		return true;
	}

	public void fireStarted() {
		curRotate = 0;
		prevRotate = 0;
		if (mStartedListener != null) {
			mStartedListener.onStarted(this);
		}
	}

	public void update() {

		// prevRotate only mirrors the last reported angle.
		prevRotate = curRotate;

		if ((curRotate < -Math.PI * 2) || (curRotate > Math.PI * 2)) {
			throw new RuntimeException("invalid rotation " + curRotate);
		}

		if (mUpdateListener != null) {
			mUpdateListener.onUpdated(this, curRotate, startPosition);
		}
	}

	public void setOnUpdatedListener(OnUpdatedListener listener) {
		mUpdateListener = listener;
	}

	public void setOnStartedListener(OnStartedListener listener) {
		mStartedListener = listener;
	}

}
