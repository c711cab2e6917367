/*
 * Tracks a single pointer, the one first down, and reports how far it has moved from where it was
 * first seen. initialTouchEvent holds the reference snapshot and curTouchEvent the latest one.
 * Until TouchEvent.hasMovedId reports movement for that id, the snapshot keeps being refreshed and
 * startPosition is copied from the optional target vector. Once moving, the offset between the two
 * snapshots is reported whenever it changes by more than EPSILON, and update writes startPosition
 * plus that offset back into the target vector.
 */
package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

public class TouchMoveGesture {

	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_STARTED = 2;

	public interface OnStartedListener {
		void onStarted(TouchMoveGesture gesture);
	}

	public interface OnUpdatedListener {
		void onUpdated(TouchMoveGesture gesture, Vector2D displacement);
	}

	public float EPSILON = 0.0000000001f;
	TouchEvent initialTouchEvent = new TouchEvent();
	TouchEvent curTouchEvent = new TouchEvent();
	Vector2D startPosition = new Vector2D();
	Vector2D targetVector;

	Vector2D displacement = new Vector2D();
	Vector2D newDisplacement = new Vector2D();

	/**
	 * Id of the tracked pointer, taken from index 0 on ACTION_DOWN; set to -1 by cancel and
	 * touchEnd.
	 */
	int pointerId;
	int state = STATE_IDLE;
	OnUpdatedListener mUpdateListener;
	OnStartedListener mStartedListener;

	public void cancel() {
		curTouchEvent.cancel();
		initialTouchEvent.cancel();
		newDisplacement.zero();
		if (newDisplacement.equals(displacement) == false) {

			displacement.zero();
			if (state == STATE_MOVING) {
				update();
			}
		}
		pointerId = -1;
		state = STATE_IDLE;
	}

	public void touchEnd() {
		curTouchEvent.cancel();
		initialTouchEvent.cancel();
		displacement.zero();
		pointerId = -1;
		state = STATE_IDLE;
	}

	public boolean onTouchEvent(TouchEvent touchEvent) {
		if (touchEvent.getLastAction() == MotionEvent.ACTION_CANCEL) {
			cancel();
		}

		curTouchEvent.onTouchEvent(touchEvent);

		if (touchEvent.getLastAction() == MotionEvent.ACTION_DOWN) {
			initialTouchEvent.onTouchEvent(touchEvent);
			pointerId = touchEvent.getPointerId(0);
			if (mStartedListener != null) {
				mStartedListener.onStarted(this);
			}
			state = STATE_STARTED;
			displacement.zero();
		}
		if (initialTouchEvent.getCanceled() || curTouchEvent.getCanceled()) {
			if (state != STATE_IDLE)
				cancel();
			return false;
		} else {
			if (curTouchEvent.getLastAction() == MotionEvent.ACTION_UP || (curTouchEvent.getLastAction() == MotionEvent.ACTION_POINTER_UP)) {
				// Only lifting the tracked pointer ends the gesture; other fingers lifting leave
				// it running.
				if (curTouchEvent.getLastPointerId() == pointerId)
					touchEnd();
			} else {
				// Indices are looked up by pointer id in each snapshot, since the same pointer can
				// sit at a different index in the initial and the current event.
				int index = initialTouchEvent.getIndex(pointerId);
				if (initialTouchEvent.hasMovedId(pointerId) == false) {
					initialTouchEvent.onTouchEvent(touchEvent);
					// Copying the target's current value makes the drag relative to where the
					// target was when movement began.
					if (targetVector != null)
						startPosition.set(targetVector);
					else
						startPosition.zero();

					displacement.zero();
				} else
					state = STATE_MOVING;

				if (state == STATE_MOVING) {

					int cindex = curTouchEvent.getIndex(pointerId);

					// The offset is measured from the reference snapshot, so it is the total
					// movement since the start, not the step since the last event.
					initialTouchEvent.getDisplacementTo(newDisplacement, index, cindex, curTouchEvent);

					if (displacement.equals(newDisplacement, EPSILON) == false) {
						displacement.set(newDisplacement);
						update();
					}
				}
			}
		}
		return true;
	}

	public void update() {
		if (targetVector != null) {
			targetVector.set(startPosition);
			targetVector.add(displacement);
		}
		if (mUpdateListener != null) {
			mUpdateListener.onUpdated(this, displacement);
		}
	}

	public void setTargetVector(Vector2D v) {
		targetVector = v;
	}

	public void setOnUpdatedListener(OnUpdatedListener listener) {
		mUpdateListener = listener;
	}

	public void setOnStartedListener(OnStartedListener listener) {
		mStartedListener = listener;
	}

}
