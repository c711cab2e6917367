/*
 * Keeps an ordered list of bitmap items, each with an item-to-content matrix, and draws and edits
 * them in content coordinates. setMatrix stores the host's content-to-view matrix and its inverse,
 * which turns each touch into a content point. On ACTION_DOWN, startTouch picks the held item and
 * mode. Later events go to turn for the corner control, or through mTouch and mGesture, whose
 * onStarted and onUpdated callbacks rewrite the item's matrix. Both paths restart from the matrix
 * saved in mStart, so each event sets the total change since the grab.
 */
package com.selverel.libs.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMSRGesture;
import com.selverel.math.Vector2D;

import java.util.ArrayList;

/**
 * Bitmap items placed on the content (a photo) of a pan/zoom view. The host view draws this drawable under its
 * content-to-view matrix and hands it its touches: one finger moves an item, two fingers scale and rotate it, the
 * corner controls close it or turn and size it with one finger.
 */
public class ItemDisplay extends Drawable implements View.OnTouchListener, TouchMSRGesture.OnStartedListener,
		TouchMSRGesture.OnUpdatedListener {

	public interface OnItemClickedListener {
		void onItemClicked(ItemDisplay display, int index);
	}

	/**
	 * One placed bitmap: matrix maps bitmap pixels to content, so (0,0) and (width,height) stay
	 * the item's top-left and bottom-right corners however it is turned or scaled.
	 */
	public static class Item {
		Bitmap bitmap;
		final Matrix matrix = new Matrix();
		Object userData;

		Item(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/** item-to-content matrix */
		public void setMatrix(Matrix matrix) {
			this.matrix.set(matrix);
		}

		public float getWidth() {
			return bitmap.getWidth();
		}

		public float getHeight() {
			return bitmap.getHeight();
		}

		public Object getUserData() {
			return userData;
		}

		public void setUserData(Object data) {
			userData = data;
		}

		Vector2D map(float x, float y) {
			float[] pt = { x, y };
			matrix.mapPoints(pt);
			return new Vector2D(pt[0], pt[1]);
		}

		Vector2D center() {
			return map(getWidth() / 2, getHeight() / 2);
		}

		/**
		 * Maps the content point back into bitmap pixels through the inverse matrix, so a rotated
		 * item is hit by its true shape rather than its bounding box; edges count as inside.
		 */
		boolean contains(Vector2D contentPoint) {
			Matrix inverse = new Matrix();
			matrix.invert(inverse);
			float[] pt = { contentPoint.x, contentPoint.y };
			inverse.mapPoints(pt);
			return pt[0] >= 0 && pt[1] >= 0 && pt[0] <= getWidth() && pt[1] <= getHeight();
		}
	}

	/**
	 * What the finger held since ACTION_DOWN drives: nothing, the two-finger gesture, or turn
	 * through the corner control.
	 */
	static final int MODE_NONE = 0;
	static final int MODE_MOVE = 1;
	static final int MODE_ROTATE = 2;

	/**
	 * When true, onUpdated applies only the gesture's displacement, so two fingers move an item
	 * but never scale or rotate it.
	 */
	public boolean singleTouchOnly = false;
	/**
	 * The close control sits at the item's top-right corner, the rotate helper at its bottom-right
	 * and the move helper at its centre; close and rotate are drawn and hit-tested only while
	 * showItemControls is true, but the move helper is hit-tested regardless of it.
	 */
	public boolean canCloseItem = true;
	public boolean addRotateHelper = true;
	public boolean addMoveHelper = false;
	public boolean showItemControls = true;

	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();
	/**
	 * Matrix of the held item when the touch began; turn and onUpdated reset the item to it before
	 * applying the total change, so updates don't pile up.
	 */
	private final Matrix mStart = new Matrix();
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint mControlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final TouchEvent mTouch = new TouchEvent();
	private final TouchMSRGesture mGesture = new TouchMSRGesture();
	/**
	 * Control radius in view pixels, 12 dp: for example 24 at density 2.
	 */
	private final float mControlRadius;
	private Bitmap mCloseBitmap;
	private OnItemClickedListener mListener;
	private int mContentWidth;
	private int mContentHeight;
	private int mSuperWidth;
	private int mSuperHeight;
	private boolean mAllowMovement;
	/**
	 * Index into mItems of the held item, or -1; reset when the list changes or movement is turned
	 * off, so it can't point at a shifted or missing item.
	 */
	private int mActive = -1;
	private int mMode = MODE_NONE;
	/**
	 * Vector from the held item's centre to where the finger landed on the rotate control.
	 */
	private Vector2D mRotateStart;

	public ItemDisplay(Resources res) {
		mControlRadius = 12 * res.getDisplayMetrics().density;
		mControlPaint.setColor(Color.WHITE);
		mControlPaint.setStyle(Paint.Style.STROKE);
		mControlPaint.setStrokeWidth(2 * res.getDisplayMetrics().density);
		mGesture.setOnStartedListener(this);
		mGesture.setOnUpdatedListener(this);
	}

	public void setCloseBitmap(Bitmap bmp) {
		mCloseBitmap = bmp;
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		mListener = listener;
	}

	/** size of the hosting view */
	public void setSuperDimensions(int width, int height) {
		mSuperWidth = width;
		mSuperHeight = height;
	}

	/** content-to-view matrix of the hosting view */
	public void setMatrix(Matrix matrix) {
		mMatrix.set(matrix);
		// The inverse is kept in step with the matrix because touches and addItem(bmp) map view
		// points back into content through it.
		mMatrix.invert(mInverse);
		invalidateSelf();
	}

	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
	}

	public void setAllowMovement(boolean allow) {
		mAllowMovement = allow;
		if (!allow)
			mActive = -1;
		invalidateSelf();
	}

	public int getItemCount() {
		return mItems.size();
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	public Item getItemWithUserData(Object data) {
		for (Item item : mItems) {
			if (item.userData != null && item.userData.equals(data))
				return item;
		}
		return null;
	}

	public void removeItem(int index) {
		mItems.remove(index);
		mActive = -1;
		invalidateSelf();
	}

	public void clear() {
		mItems.clear();
		mActive = -1;
		invalidateSelf();
	}

	/** adds an item at its own size in the middle of the content the host view shows */
	public Item addItem(Bitmap bmp) {
		// Maps the host view's rectangle into content to find the part on screen: a 1080x1920 view
		// under a matrix scaling by 2 gives 0,0-540,960, so a 100x50 bitmap gets its top-left at
		// 220,455. With no host size set the rectangle is empty and the whole content is used.
		RectF visible = new RectF(0, 0, mSuperWidth, mSuperHeight);
		mInverse.mapRect(visible);
		if (visible.isEmpty())
			visible.set(0, 0, mContentWidth, mContentHeight);
		return addItem(bmp, new Vector2D(visible.centerX(), visible.centerY()));
	}

	/** adds an item at its own size centred on a content point */
	public Item addItem(Bitmap bmp, Vector2D center) {
		Item item = new Item(bmp);
		item.matrix.setTranslate(center.x - bmp.getWidth() / 2f, center.y - bmp.getHeight() / 2f);
		return add(item);
	}

	/** adds an item fitted inside a content rectangle */
	public Item addItem(Bitmap bmp, RectF where) {
		Item item = new Item(bmp);
		// CENTER keeps the bitmap's aspect ratio, fitting it inside where and centring it along
		// the slack axis.
		item.matrix.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), where, Matrix.ScaleToFit.CENTER);
		return add(item);
	}

	/** adds an item fitted inside the content */
	public Item addItem(Bitmap bmp, int fitMethod) {
		return addItem(bmp, new RectF(0, 0, mContentWidth, mContentHeight));
	}

	private Item add(Item item) {
		mItems.add(item);
		invalidateSelf();
		return item;
	}

	/** the centre of an item in content coordinates, or null if there is no such item */
	public Vector2D getItemCenter(int index) {
		if (index < 0 || index >= mItems.size())
			return null;
		return mItems.get(index).center();
	}

	public void moveItemTo(int index, Vector2D center) {
		if (index < 0 || index >= mItems.size() || center == null)
			return;
		Item item = mItems.get(index);
		Vector2D cur = item.center();
		item.matrix.postTranslate(center.x - cur.x, center.y - cur.y);
		invalidateSelf();
	}

	/** gives every item the scale given, about its centre */
	public void scaleAllItemsTo(float scale) {
		for (Item item : mItems) {
			Vector2D center = item.center();
			// Scales by target over current about the centre: an item at 2 asked for 1 gets
			// postScale 0.5, and its centre stays put.
			float current = TouchEvent.getMatrixScale(item.matrix);
			item.matrix.postScale(scale / current, scale / current, center.x, center.y);
		}
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return mContentWidth > 0 ? mContentWidth : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return mContentHeight > 0 ? mContentHeight : -1;
	}

	/** draws the items, without controls, on a canvas in content coordinates */
	public void drawFinal(Canvas canvas) {
		for (Item item : mItems) {
			int save = canvas.save();
			canvas.concat(item.matrix);
			canvas.drawBitmap(item.bitmap, 0, 0, mPaint);
			canvas.restoreToCount(save);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		drawFinal(canvas);
		// Items always draw, but controls only while movement is allowed, since onTouch ignores
		// touches otherwise.
		if (!showItemControls || !mAllowMovement)
			return;
		float radius = controlRadius();
		for (Item item : mItems) {
			if (canCloseItem) {
				Vector2D close = item.map(item.getWidth(), 0);
				if (mCloseBitmap != null) {
					canvas.drawBitmap(mCloseBitmap, null, new RectF(close.x - radius, close.y - radius,
							close.x + radius, close.y + radius), mPaint);
				} else {
					canvas.drawCircle(close.x, close.y, radius, mControlPaint);
				}
			}
			if (addRotateHelper) {
				Vector2D corner = item.map(item.getWidth(), item.getHeight());
				canvas.drawCircle(corner.x, corner.y, radius, mControlPaint);
			}
			if (addMoveHelper) {
				Vector2D center = item.center();
				canvas.drawCircle(center.x, center.y, radius, mControlPaint);
			}
		}
	}

	/** control radius in content units: constant on screen */
	private float controlRadius() {
		return mControlRadius / TouchEvent.getMatrixScale(mMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mAllowMovement)
			return false;
		int action = event.getActionMasked();
		// A down that hits no item or control returns false, so the host view keeps the gesture
		// and can pan or zoom.
		if (action == MotionEvent.ACTION_DOWN && !startTouch(contentPoint(event, 0)))
			return false;
		if (mActive < 0)
			return false;
		if (mMode == MODE_ROTATE) {
			turn(contentPoint(event, 0));
		} else if (mMode == MODE_MOVE) {
			// mTouch takes the raw event and then mInverse before mGesture reads it; the
			// callbacks' values go straight into item matrices, which are in content coordinates.
			mTouch.onTouchEvent(event);
			mTouch.setMatrix(mInverse);
			mGesture.onTouchEvent(mTouch);
		}
		// Cleared only after the event is applied, so the position carried by ACTION_UP still
		// reaches the item.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			mActive = -1;
		return true;
	}

	private Vector2D contentPoint(MotionEvent event, int pointer) {
		float[] pt = { event.getX(pointer), event.getY(pointer) };
		mInverse.mapPoints(pt);
		return new Vector2D(pt[0], pt[1]);
	}

	/** finds what a finger put down at a content point takes hold of */
	private boolean startTouch(Vector2D pt) {
		mActive = -1;
		mMode = MODE_NONE;
		float radius = controlRadius();
		// drawFinal draws in list order, so walking from the end tests the topmost item first; per
		// item the close control beats the rotate control, which beats the body.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			if (showItemControls && canCloseItem && item.map(item.getWidth(), 0).dis(pt) <= radius) {
				removeItem(i);
				return true;
			}
			if (showItemControls && addRotateHelper && item.map(item.getWidth(), item.getHeight()).dis(pt) <= radius) {
				mActive = i;
				mMode = MODE_ROTATE;
				mStart.set(item.matrix);
				mRotateStart = new Vector2D(pt);
				mRotateStart.sub(item.center());
				return true;
			}
			if (item.contains(pt) || (addMoveHelper && item.center().dis(pt) <= radius)) {
				mActive = i;
				mMode = MODE_MOVE;
				if (mListener != null)
					mListener.onItemClicked(this, i);
				return mActive >= 0;
			}
		}
		return false;
	}

	/** one finger on the corner control turns and sizes the item about its centre */
	private void turn(Vector2D pt) {
		// Reset to mStart first so the centre is the grab-time one and each call applies the whole
		// change since the grab.
		Item item = mItems.get(mActive);
		item.matrix.set(mStart);
		Vector2D center = item.center();
		Vector2D now = new Vector2D(pt);
		now.sub(center);
		// A vector under one content unit would give a zero or near-zero divisor and no usable
		// angle, so the item stays at its grab-time matrix.
		if (mRotateStart.length() < 1 || now.length() < 1)
			return;
		// Example: grabbed at (100,0) from the centre and now at (0,200) gives scale 2 and +90
		// degrees, so the item doubles and turns a quarter turn about its centre.
		float scale = now.length() / mRotateStart.length();
		double angle = Math.atan2(now.y, now.x) - Math.atan2(mRotateStart.y, mRotateStart.x);
		item.matrix.postScale(scale, scale, center.x, center.y);
		item.matrix.postRotate((float) Math.toDegrees(angle), center.x, center.y);
		invalidateSelf();
	}

	@Override
	public void onStarted(TouchMSRGesture gesture) {
		if (mActive >= 0)
			mStart.set(mItems.get(mActive).matrix);
	}

	@Override
	public void onUpdated(TouchMSRGesture gesture, Vector2D displacement, double scale, double rotate, Vector2D fingerCenter) {
		if (mActive < 0)
			return;
		Matrix m = mItems.get(mActive).matrix;
		m.set(mStart);
		if (!singleTouchOnly) {
			// Scale and rotation pivot on fingerCenter before displacement moves the result;
			// rotate goes through toDegrees, so it is taken as radians.
			m.postScale((float) scale, (float) scale, fingerCenter.x, fingerCenter.y);
			m.postRotate((float) Math.toDegrees(rotate), fingerCenter.x, fingerCenter.y);
		}
		m.postTranslate(displacement.x, displacement.y);
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
