/*
 * Keeps a record of up to 16 touch pointers, each tied to its Android pointer id, in the slots 0
 * to pointerCount-1 of the pointers array. onTouchEvent(MotionEvent) takes raw events: it first
 * decides whether to clear, cancel or reset, then update moves pointers into, through and out of
 * the slots. onTouchEvent(TouchEvent) instead copies another record, with positions mapped through
 * that record's matrix, so records can be chained and their scales multiply. getX, getY and
 * getPoint return positions mapped through this record's own matrix, while originalPoint keeps the
 * unmapped coordinates.
 */
package com.selverel.libs.utils.events;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.selverel.math.Vector2D;

public class TouchEvent {
	Pointer[] pointers = new Pointer[16];
	int pointerCount = 0;
	int lastAction = MotionEvent.ACTION_DOWN;
	int lastPointerIndex = -1;
	/**
	 * While set, onTouchEvent ignores input until the next ACTION_DOWN, or until a reset in
	 * resetable mode.
	 */
	boolean canceled = false;
	/**
	 * In resetable mode, a cancel or an unexplained pointer-count mismatch clears the record, and
	 * moving pointers not yet tracked are adopted into free slots.
	 */
	boolean resetable = false;
	/**
	 * Raised by reset and cleared by the first hasReset call that reads it.
	 */
	boolean mHasReset = false;
	Matrix matrix = new Matrix();
	/**
	 * Scale and matrix of the record this one was last fed from; raw events set them back to 1 and
	 * identity.
	 */
	double parentScale = 1.0;
	Matrix parentMatrix = new Matrix();
	public static class Pointer {
		int id;
		int state;
		Vector2D point = new Vector2D();
		Vector2D originalPoint = new Vector2D();
		boolean moved = false;
		public Pointer() {
			reset();
		}
		public void set(Pointer pointer) {
			point.set(pointer.point);
			originalPoint.set(pointer.originalPoint);
			id = pointer.id;
			state = pointer.state;
			moved = pointer.moved;
		}
		/**
		 * A negative id marks the slot free for getEmptyIndex; point and state keep their old
		 * values.
		 */
		public void reset() {
			id = -1;
			moved = false;
		}
	}
	public TouchEvent() {
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new Pointer();
		}
	}
	public void setResetable(boolean enabled) {
		resetable = enabled;
	}
	public boolean hasReset() {
		boolean wasReset = false;
		if (mHasReset) {
			mHasReset = false;
			wasReset = true;
		}
		return wasReset;
	}
	public void setMatrix(Matrix mat) {
		matrix.set(mat);
	}
	/**
	 * Copies pointers, count, last action, last index and matrix; the copy's canceled, resetable
	 * and parent fields keep their defaults.
	 */
	public TouchEvent getCopy() {
		TouchEvent newTouch = new TouchEvent();
		for (int i = 0; i < pointerCount; i++) {
			newTouch.pointers[i].set(pointers[i]);
		}
		newTouch.pointerCount = pointerCount;
		newTouch.lastAction = lastAction;
		newTouch.lastPointerIndex = lastPointerIndex;
		newTouch.matrix.set(this.matrix);
		return newTouch;
	}
	public void set(TouchEvent other) {
		for (int i = 0; i < other.pointerCount; i++) {
			pointers[i].set(other.pointers[i]);
		}
		pointerCount = other.pointerCount;
		lastAction = other.lastAction;
		lastPointerIndex = other.lastPointerIndex;
		matrix.set(other.matrix);
	}
	void setPointerCountx(int count) {
		if (pointerCount != count) {
			pointerCount = count;
		}
	}
	public int getPointerCount() {
		return pointerCount;
	}
	/**
	 * Frees all 16 slots, not only the live ones, and records ACTION_CANCEL as the last action.
	 */
	public void cancel() {
		canceled = true;
		for (Pointer pointer : pointers) {
			pointer.reset();
		}
		pointerCount = 0;
		lastAction = MotionEvent.ACTION_CANCEL;
		lastPointerIndex = -1;
	}
	public void reset() {
		// Clears the same way as cancel, but leaves the record accepting input and raises the flag
		// that hasReset reports.
		cancel();
		canceled = false;
		mHasReset = true;
	}
	public boolean getCanceled() {
		return canceled;
	}
	/**
	 * Returns the first slot with a negative id; if that slot is just past the live range,
	 * pointerCount grows to include it, and -1 comes back when all 16 slots hold ids.
	 */
	int getEmptyIndex() {
		int i = 0;
		for ( ; i < pointers.length; i++) {
			if (pointers[i].id < 0) {
				if (i == pointerCount) {
					pointerCount++;
				}
				return i;
			}
		}
		return -1;
	}
	/**
	 * An id not yet tracked gets a free slot only in resetable mode; otherwise the move is
	 * ignored. Both point and originalPoint take the raw coordinates.
	 */
	void updateMove(MotionEvent event, int pointerIndex) {
		final int id = event.getPointerId(pointerIndex);
		int index = getIndex(id);
		if (index < 0) {
			if (resetable) {
				index = getEmptyIndex();
			} else {
				return;
			}
			pointers[index].reset();
			pointers[index].id = id;
		}
		pointers[index].point.set(event.getX(pointerIndex), event.getY(pointerIndex));
		pointers[index].originalPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
		pointers[index].moved = true;
		pointers[index].state = MotionEvent.ACTION_MOVE;
	}
	/**
	 * Closes the gap by copying each later slot down one, then frees the old last slot; with three
	 * pointers, remove(0) leaves the former slots 1 and 2 in 0 and 1, with a count of 2.
	 */
	void remove(int index) {
		final int max = pointerCount-1;
		for (int i = index; i < max; i++) {
			pointers[i].set(pointers[i+1]);
		}
		pointers[max].reset();
		pointerCount--;
	}
	void update(MotionEvent event) {
		//remove pointers that have changed state
		int action = event.getActionMasked();
		// Pointers marked as lifted by an earlier event are dropped here, so a lifted pointer
		// stays readable as inactive until an event of another kind arrives; i-- rechecks the slot
		// that remove has just filled.
		if (action != MotionEvent.ACTION_POINTER_UP) {
			for (int i = 0; i < pointerCount; i++) {
				if (pointers[i].state == MotionEvent.ACTION_POINTER_UP) {
					remove(i);
					i--;
				}
			}
		}
		if (action != MotionEvent.ACTION_UP) {
			for (int i = 0; i < pointerCount; i++) {
				if (pointers[i].state == MotionEvent.ACTION_UP) {
					remove(i);
					i--;
				}
			}
		}
		//get vars ready
		int pointerIndex = event.getActionIndex();
		int id = event.getPointerId(pointerIndex);
		int index = getIndex(id);

		// A lift refreshes the pointer's position one last time, then marks it POINTER_UP so
		// isActive reports it inactive; single-finger and multi-finger lifts both use that state.
		if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
			if (index >= 0) {
				updateMove(event, pointerIndex);
				pointers[index].state = MotionEvent.ACTION_POINTER_UP;
			}
		} else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
			// A down reuses the pointer's slot if its id is still tracked, otherwise claims a free
			// one, and starts the pointer as unmoved.
			if (index < 0) {
				index = getEmptyIndex();
			}
			pointers[index].reset();
			pointers[index].state = MotionEvent.ACTION_POINTER_DOWN;
			pointers[index].id = id;
			update_map[0] = event.getX(pointerIndex);
			update_map[1] = event.getY(pointerIndex);
			pointers[index].point.set(update_map[0], update_map[1]);
			pointers[index].originalPoint.set(event.getX(pointerIndex), event.getY(pointerIndex));
		} else if (action == MotionEvent.ACTION_MOVE) {
			// MOVE events carry every pointer, so all of them are updated, not only the action
			// pointer.
			int count = event.getPointerCount();
			for (int i = 0; i < count; i++) {
				updateMove(event, i);
			}
		}

	}
	public float getTouchesScale() {
		return getMatrixScale(matrix);
	}
	/**
	 * Static scratch values shared by every instance, so mapping needs no allocation.
	 */
	static Vector2D touch1_scale = new Vector2D();
	static Vector2D touch2_scale = new Vector2D();
	static float[] pointMap = new float[2];
	static float[] update_map = new float[2];
	public static void mapPoint(Matrix matrix, Vector2D vect) {
		pointMap[0] = vect.x;
		pointMap[1] = vect.y;
		matrix.mapPoints(pointMap);
		vect.x = pointMap[0];
		vect.y = pointMap[1];
	}
	/**
	 * Maps (0,0) and (1,0) and returns their distance, the length a unit x step becomes; a matrix
	 * that scales both axes by 2 and rotates by any angle returns 2.
	 */
	public static float getMatrixScale(Matrix matrix) {
		touch1_scale.set(0,0);
		touch2_scale.set(1,0);
		mapPoint(matrix, touch1_scale);
		mapPoint(matrix, touch2_scale);
		touch1_scale.sub(touch2_scale);
		return touch1_scale.length();
	}
	public void onTouchEvent(MotionEvent event) {
		// Raw events have no parent, so the parent scale and matrix go back to identity, and
		// ACTION_DOWN always starts a clean, uncanceled record.
		parentScale = 1.0;
		parentMatrix.reset();

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			cancel();
			canceled = false;
		}

		if (canceled) {
			if (resetable) {
				reset();
			}
		}

		// A count mismatch is accepted when this event explains it: a DOWN that adds exactly one
		// pointer, any POINTER_DOWN, an UP that removes exactly one, or any POINTER_UP. Any other
		// mismatch, such as 1 tracked while a MOVE reports 3, resets a resetable record.
		if (event.getPointerCount() != getPointerCount()) {
			final int cur = event.getPointerCount();
			final int our = getPointerCount();
			boolean allowReset = true;
			if (our+1 == cur && event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
				allowReset = false;
			}
			if (our-1 == cur && event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				allowReset = false;
			}
			if (resetable && allowReset) {
				reset();
			}
		}

		if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			cancel();
		}

		if (!canceled) {
			update(event);

			lastAction = event.getActionMasked();
			int index = event.getActionIndex();
			int pointerId = event.getPointerId(index);
			// Holds the slot of the action pointer, or -1 if that pointer is not tracked.
			lastPointerIndex =  getIndex(pointerId);
		}
	}
	public void onTouchEvent(TouchEvent event) {
		// The parent's total scale and matrix are kept so getTotalScale and getTotalMatrix compose
		// along the chain; unlike the raw path, any count mismatch resets a resetable record.
		parentScale = event.getTotalScale();
		event.getTotalMatrix(parentMatrix);

		if (event.lastAction == MotionEvent.ACTION_DOWN) {
			cancel();
			canceled = false;
		}

		if (canceled) {
			if (resetable) {
				reset();
			}
		}

		if (event.getPointerCount() != getPointerCount() && resetable) {
			reset();
		}

		if (event.getLastAction() == MotionEvent.ACTION_CANCEL) {
			cancel();
		}

		if (!canceled) {
			lastAction = event.lastAction;
			lastPointerIndex = event.lastPointerIndex;
			pointerCount = event.pointerCount;
			for (int i = 0; i < pointerCount; i++) {
				// Points arrive already mapped through the parent's matrix, and this record's own
				// matrix is applied on top when they are read.
				event.getPoint(i, pointers[i].point);
				pointers[i].originalPoint.set(event.pointers[i].originalPoint);
				pointers[i].state = event.pointers[i].state;
				pointers[i].moved = event.pointers[i].moved;
				pointers[i].id = event.pointers[i].id;
			}
		}

	}
	public boolean hasMovedId(int id) {
		int index = getIndex(id);
		if (index < 0) {
			return false;
		}
		return pointers[index].moved;
	}
	public boolean isActiveId(int id) {
		int index = getIndex(id);
		if (index < 0) {
			return false;
		}
		return pointers[index].state != MotionEvent.ACTION_POINTER_UP;
	}

	public boolean isActive(int index) {
		if (index < 0) {
			return false;
		}
		return pointers[index].state != MotionEvent.ACTION_POINTER_UP;
	}
	/**
	 * Pointers already marked as lifted but not yet removed are left out of the count.
	 */
	public int getActivePointerCount() {
		int count = 0;
		for (int i = 0; i < pointerCount; i++) {
			if (isActive(i)) {
				count++;
			}
		}
		return count;
	}
	/**
	 * Per-instance scratch array for the mapped getters.
	 */
	float[] getPoint_point = new float[2];
	public void getPoint(int i, Vector2D point) {
		getPoint_point[0] = pointers[i].point.x;
		getPoint_point[1] = pointers[i].point.y;
		matrix.mapPoints(getPoint_point);
		point.x = getPoint_point[0];
		point.y = getPoint_point[1];
	}
	public float getX(int index) {
		getPoint_point[0] = pointers[index].point.x;
		getPoint_point[1] = pointers[index].point.y;
		matrix.mapPoints(getPoint_point);
		return getPoint_point[0];
	}
	public float getY(int index) {
		getPoint_point[0] = pointers[index].point.x;
		getPoint_point[1] = pointers[index].point.y;
		matrix.mapPoints(getPoint_point);
		return getPoint_point[1];
	}
	public float getOriginalX(int index) {
		return pointers[index].originalPoint.x;
	}
	public float getOriginalY(int index) {
		return pointers[index].originalPoint.y;
	}
	/**
	 * Subtracts pointer i's mapped position from point in place; point (10,5) with the pointer
	 * mapped to (4,1) becomes (6,4).
	 */
	public void getDisplacementTo(int i, Vector2D point) {
		getPoint_point[0] = pointers[i].point.x;
		getPoint_point[1] = pointers[i].point.y;
		matrix.mapPoints(getPoint_point);
		point.x -= getPoint_point[0];
		point.y -= getPoint_point[1];
	}
	public int getIndex(int id) {
		for (int i = 0; i < pointerCount; i++) {
			if (pointers[i].id == id) {
				return i;
			}
		}
		return -1;
	}
	public int getLastAction() {
		return lastAction;
	}
	public int getLastPointerIndex() {
		return lastPointerIndex;
	}
	/**
	 * Requires lastPointerIndex to be a valid slot, not -1.
	 */
	public int getLastPointerId() {
		return getPointerId(lastPointerIndex);
	}
	public int getPointerId(int index) {
		return pointers[index].id;
	}
	public void getDisplacementTo(Vector2D displacement, int index1, int index2, TouchEvent touch) {
		// Leaves in displacement the vector from this record's pointer index1 to touch's pointer
		// index2, each mapped through its own record's matrix.
		touch.getPoint(index2, displacement);
		getDisplacementTo(index1, displacement);
	}
	public static String getActionName(int action) {
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			return "ACTION_DOWN";
		case MotionEvent.ACTION_UP:
			return "ACTION_UP";
		case MotionEvent.ACTION_POINTER_DOWN:
			return "ACTION_POINTER_DOWN";
		case MotionEvent.ACTION_POINTER_UP:
			return "ACTION_POINTER_UP";
		case MotionEvent.ACTION_MOVE:
			return "ACTION_MOVE";
		}
		// Any other action falls back to its number; ACTION_CANCEL, for example, gives
		// "action?=3".
		return "action?=" + action;
	}

	public double getTotalScale() {
		// Multiplies the parent's accumulated scale by this matrix's; 2 from the parent and 1.5
		// here give 3.
		double total = getMatrixScale(matrix);
		return parentScale * total;
	}

	public void getTotalMatrix(Matrix total) {
		// With preConcat, a point mapped through the total passes through this record's matrix
		// first, then through the parent's total.
		total.set(parentMatrix);
		total.preConcat(matrix);
	}

}
