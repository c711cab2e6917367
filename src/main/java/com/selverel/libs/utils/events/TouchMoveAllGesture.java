/*
 * Turns a stream of TouchEvent updates into a translation gesture: the centroid of all active
 * pointers is taken as the start position, and each later move reports how far the current
 * centroid sits from it. onTouchEvent drives everything: it feeds curTouchEvent, re-anchors the
 * start through setupTouches whenever the pointer set changes (down, pointer down, pointer up or a
 * reset), and otherwise recomputes the centroid with calcCurCenter. When the offset changes by
 * more than EPSILON, update writes startPosition plus the offset into the optional target vector
 * and notifies the update listener. State goes to STARTED on down, to MOVING on the first move,
 * and back to IDLE on cancel or on the final lift.
 */
package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

/**
 * Tracks the average position of all active pointers and reports its displacement from the position where the
 * gesture started.
 */
public class TouchMoveAllGesture {

	public static final int STATE_IDLE = 0;
	public static final int STATE_MOVING = 1;
	public static final int STATE_STARTED = 2;

	public interface OnStartedListener {
		void onStarted(TouchMoveAllGesture gesture);
	}

	public interface OnUpdatedListener {
		void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement);
	}

	/**
	 * Tolerance passed to Vector2D.equals when comparing the new offset with the last reported
	 * one, so changes within it trigger no update.
	 */
	public float EPSILON = 0.0000000001f;
	TouchEvent prevTouchEvent = new TouchEvent();
	TouchEvent curTouchEvent = new TouchEvent();
	Vector2D targetVector;
	Vector2D startPosition = new Vector2D();
	Vector2D curPosition = new Vector2D();
	Vector2D displacement = new Vector2D();
	Vector2D newDisplacement = new Vector2D();
	int state = STATE_IDLE;
	OnUpdatedListener mUpdateListener;
	OnStartedListener mStartedListener;

	/**
	 * When true, a canceled curTouchEvent is reset on the next event and the gesture restarts from
	 * the current pointers instead of staying canceled until a fresh ACTION_DOWN.
	 */
	boolean resetable;

	public void setResetable(boolean r) {
		resetable = r;
		prevTouchEvent.setResetable(r);
		curTouchEvent.setResetable(r);
	}

	public boolean getResetable() {
		return resetable;
	}

	/**
	 * Rolls the offset back to zero. A moving gesture that had reported a nonzero offset gets one
	 * last update, which puts the target vector back on startPosition.
	 */
	public void cancel() {
		curTouchEvent.cancel();
		prevTouchEvent.cancel();
		newDisplacement.zero();
		if (newDisplacement.equals(displacement) == false) {
			displacement.zero();
			if (state == STATE_MOVING) {
				update();
			}
		}
		state = STATE_IDLE;
	}

	public void touchEnd() {
		curTouchEvent.cancel();
		prevTouchEvent.cancel();
		displacement.zero();
		state = STATE_IDLE;
	}

	/**
	 * Scratch vector shared by both centroid loops, so no vector is allocated per pointer.
	 */
	Vector2D setup_center = new Vector2D();

	/**
	 * Averages the active pointers into startPosition; pointers at (0,0) and (10,4) give (5,2).
	 * With no active pointer the start stays at zero and the division is skipped.
	 */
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
		if (icount > 0)
			startPosition.divide((float) icount);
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
		if (icount > 0)
			curPosition.divide((float) icount);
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

		// Both a real ACTION_DOWN and an in-place reset re-anchor the start and clear the offset,
		// so the next move is measured from the current pointers.
		if (touchEvent.getLastAction() == MotionEvent.ACTION_DOWN || (reset)) {
			if (reset) {
				fireStarted();
			}
			setupTouches();
			fireStarted();
			state = STATE_STARTED;
			displacement.zero();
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

			if (curTouchEvent.getLastAction() == MotionEvent.ACTION_POINTER_UP ||
					(curTouchEvent.getLastAction() == MotionEvent.ACTION_UP)) {
					// If two or more pointers are still counted, the start is re-anchored on them
					// so the offset does not jump when a finger lifts; otherwise touchEnd clears
					// everything.
					if (curTouchEvent.getPointerCount() >= 2) {
						fireStarted();
						setupTouches();
					} else
						touchEnd();
					prevTouchEvent.set(curTouchEvent);
			} else {
				calcCurCenter();

				// The first move after a start only promotes the state, then is measured like any
				// other move.
				if (state == STATE_STARTED)
					state = STATE_MOVING;

				if (state == STATE_MOVING) {
					// The offset is the current centroid minus the start: start (5,2) and current
					// (8,6) give (3,4).
					newDisplacement.diff(curPosition, startPosition);
					if (displacement.equals(newDisplacement, EPSILON) == false) {
						displacement.set(newDisplacement);
						update();
					}
					prevTouchEvent.set(curTouchEvent);
				}
			}
		}
		return true;
	}

	public boolean isIdle() {
		return state == STATE_IDLE;
	}

	private void fireStarted() {
		if (mStartedListener != null) {
			mStartedListener.onStarted(this);
		}
	}

	private void update() {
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
