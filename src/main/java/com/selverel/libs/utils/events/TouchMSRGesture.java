/*
 * Merges a move, a scale and a rotate gesture fed from the same TouchEvent into one pair of
 * callbacks that carry displacement, scale, rotation and finger center. It registers itself as
 * start and update listener of all three child gestures, stores each child's latest values in
 * shared fields and passes them on through its own listeners. The mayFire counter is raised while
 * the children process an event or a cancel; fireStarted and fireUpdated call the listeners only
 * while it is above zero, and otherwise just set the pending flags.
 */
package com.selverel.libs.utils.events;

import com.selverel.math.Vector2D;

public class TouchMSRGesture implements TouchMoveAllGesture.OnStartedListener, TouchMoveAllGesture.OnUpdatedListener, TouchScaleGesture.OnUpdatedListener, TouchScaleGesture.OnStartedListener, TouchRotateGesture.OnStartedListener, TouchRotateGesture.OnUpdatedListener {
	public static interface OnStartedListener {
		public void onStarted(TouchMSRGesture gesture);
	}
	public static interface OnUpdatedListener {
		public void onUpdated(TouchMSRGesture gesture, Vector2D displacement, double scale, double rotate, Vector2D fingerCenter);
	}
	OnStartedListener mOnStarted;
	OnUpdatedListener mOnUpdated;
	public float EPSILON = 1e-10f;
	TouchMoveAllGesture touchMove = new TouchMoveAllGesture();
	TouchScaleGesture touchScale = new TouchScaleGesture();
	TouchRotateGesture touchRotate = new TouchRotateGesture();
	Vector2D displacement = new Vector2D();
	Vector2D fingerCenter = new Vector2D();
	double scale = 1.0;
	double rotate = 0.0;
	double touchesScale = 1.0;
	public TouchMSRGesture() {
		touchMove.setOnStartedListener(this);
		touchMove.setOnUpdatedListener(this);
		touchScale.setOnStartedListener(this);
		touchScale.setOnUpdatedListener(this);
		touchRotate.setOnStartedListener(this);
		touchRotate.setOnUpdatedListener(this);
	}
	public void setOnStartedListener(OnStartedListener listener) {
		mOnStarted = listener;
	}
	public void setOnUpdatedListener(OnUpdatedListener listener) {
		mOnUpdated = listener;
	}
	public void setResetable(boolean resetable) {
		touchMove.setResetable(resetable);
		touchScale.setResetable(resetable);
		touchRotate.setResetable(resetable);
	}
	public void cancel() {
		// In resetable mode a start is fired first, while mayFire is raised, which zeroes the
		// accumulated values and notifies the listener before the children are cancelled.
		mayFire++;
		if (touchMove.getResetable()) {
			fireStarted();
		}
		touchMove.cancel();
		touchScale.cancel();
		touchRotate.cancel();
		mayFire--;
		fire();
	}
	boolean shouldFireUpdate = false;
	boolean shouldFireStarted = false;
	int mayFire = 0;
	public boolean onTouchEvent(TouchEvent event) {
		mayFire++;
		// The matrix scale reaches the scale gesture before it sees the event; every child always
		// gets the event, and true is returned if any of them handled it.
		touchesScale = event.getTouchesScale();
		touchScale.updateTotalScale(touchesScale);
		boolean ret = touchMove.onTouchEvent(event);
		if (touchScale.onTouchEvent(event)) {
			ret = true;
		}
		if (touchRotate.onTouchEvent(event)) {
			ret = true;
		}
		mayFire--;
		fire();
		return ret;
	}
	public void fire() {
		if (shouldFireStarted) {
			fireStarted();
		}
		if (shouldFireUpdate) {
			fireUpdated();
		}
	}
	public void fireStarted() {
		// A start from any child resets all three parts: displacement and center to zero, scale to
		// 1, rotation to 0.
		fingerCenter.zero();
		scale = 1.0;
		rotate = 0.0;
		displacement.zero();
		if (mayFire == 0) {
			shouldFireStarted = true;
		} else {
			if (mOnStarted != null) {
				mOnStarted.onStarted(this);
			}
			shouldFireStarted = false;
		}
	}
	public void fireUpdated() {
		if (mayFire == 0) {
			shouldFireUpdate = true;
		} else {
			if (mOnUpdated != null) {
				shouldFireUpdate = false;
				// The listener receives this object's own vectors, which later events overwrite.
				mOnUpdated.onUpdated(this, displacement, scale, rotate, fingerCenter);
			}
		}
	}
	@Override
	public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement) {
		this.displacement.set(displacement);
		fireUpdated();
	}
	@Override
	public void onStarted(TouchMoveAllGesture gesture) {
		fireStarted();
	}
	@Override
	public void onStarted(TouchScaleGesture gesture) {
		fireStarted();
	}
	@Override
	public void onUpdated(TouchScaleGesture gesture, double scale, Vector2D fingerCenter) {
		this.scale = scale;
		this.fingerCenter.set(fingerCenter);
		fireUpdated();
	}
	@Override
	public void onUpdated(TouchRotateGesture gesture, double radians, Vector2D fingerCenter) {
		// Scale and rotate both write fingerCenter, and each update is passed on with whichever
		// center was written last.
		this.fingerCenter.set(fingerCenter);
		this.rotate = radians;
		fireUpdated();
	}
	@Override
	public void onStarted(TouchRotateGesture gesture) {
		fireStarted();
	}
}
