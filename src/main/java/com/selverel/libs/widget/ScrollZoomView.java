package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMSRGesture;
import com.selverel.math.Vector2D;

/**
 * A view that shows content of a given size under a content-to-view matrix. The user pans with the fingers and
 * zooms with two of them, within absolute zoom limits.
 */
public class ScrollZoomView extends View implements TouchMSRGesture.OnStartedListener, TouchMSRGesture.OnUpdatedListener {

	public interface OnMatrixChangedListener {
		void onMatrixChanged(ScrollZoomView who, Matrix matrix);
	}

	/** 0: the content is only fitted when asked; otherwise it is fitted inside the view whenever the content or the view changes size */
	public int autoFitMethod = 3;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mInverse = new Matrix();
	private final Matrix mGestureStart = new Matrix();
	private final Matrix mTmpMatrix = new Matrix();
	private final TouchEvent mTouchEvent = new TouchEvent();
	private final TouchEvent mViewTouch = new TouchEvent();
	private final TouchMSRGesture mGesture = new TouchMSRGesture();

	private OnMatrixChangedListener mListener;
	private int mContentWidth;
	private int mContentHeight;
	private float mMinZoom = 0.01f;
	private float mMaxZoom = 100f;
	private int mMinTouches = 1;
	private boolean mTouchEnabled = true;
	private boolean mGestureActive;
	private boolean mFitPending;

	public ScrollZoomView(Context context) {
		super(context);
		init();
	}

	public ScrollZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mGesture.setOnStartedListener(this);
		mGesture.setOnUpdatedListener(this);
	}

	public void setOnMatrixChangedListener(OnMatrixChangedListener listener) {
		mListener = listener;
	}

	public OnMatrixChangedListener getOnMatrixChangedListener() {
		return mListener;
	}

	public void setContentSize(int contentWidth, int contentHeight) {
		if (contentWidth == mContentWidth && contentHeight == mContentHeight)
			return;
		mContentWidth = contentWidth;
		mContentHeight = contentHeight;
		onContentSizeChanged(contentWidth, contentHeight);
		if (autoFitMethod != 0)
			fitContents();
	}

	public int getContentWidth() {
		return mContentWidth;
	}

	public int getContentHeight() {
		return mContentHeight;
	}

	/** called when the size of the content changed */
	public void onContentSizeChanged(int contentWidth, int contentHeight) {
	}

	/** called whenever the content-to-view matrix changed */
	public void onMatrixChanged(Matrix matrix) {
		if (mListener != null)
			mListener.onMatrixChanged(this, matrix);
		invalidate();
	}

	public void getInnerTransformMatrix(Matrix out) {
		out.set(mMatrix);
	}

	/** sets the content-to-view matrix; an equal matrix changes nothing */
	public void setInnerTransformMatrix(Matrix matrix) {
		mFitPending = false;
		if (mMatrix.equals(matrix))
			return;
		applyMatrix(matrix);
	}

	private void applyMatrix(Matrix matrix) {
		mMatrix.set(matrix);
		mMatrix.invert(mInverse);
		onMatrixChanged(mMatrix);
	}

	public void setMinZoom(float zoom) {
		mMinZoom = zoom;
	}

	public void setMaxZoom(float zoom) {
		mMaxZoom = zoom;
	}

	public float getMinZoom() {
		return mMinZoom;
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	/** the number of fingers it takes to pan and zoom */
	public void setMinTouches(int touches) {
		mMinTouches = touches;
	}

	public void enableTouchEvent(boolean enable) {
		mTouchEnabled = enable;
	}

	public boolean isEnableTouchEvent() {
		return mTouchEnabled;
	}

	/** fits the content inside the view, centred; waits for the view's size if it has none yet */
	public void fitContents() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			mFitPending = true;
			return;
		}
		mFitPending = false;
		if (mContentWidth > 0 && mContentHeight > 0)
			showRect(new RectF(0, 0, mContentWidth, mContentHeight), true, 0);
	}

	/**
	 * Shows a rectangle of the content centred in the view.
	 *
	 * @param rect content rectangle
	 * @param keepAspect scale both axes alike so that the whole rectangle shows
	 * @param padding view pixels kept free around the rectangle
	 */
	public void showRect(RectF rect, boolean keepAspect, int padding) {
		float w = getWidth() - 2 * padding;
		float h = getHeight() - 2 * padding;
		if (w <= 0 || h <= 0 || rect.width() <= 0 || rect.height() <= 0)
			return;
		float sx = w / rect.width();
		float sy = h / rect.height();
		if (keepAspect)
			sx = sy = clampZoom(Math.min(sx, sy));
		mTmpMatrix.setTranslate(-rect.centerX(), -rect.centerY());
		mTmpMatrix.postScale(sx, sy);
		mTmpMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		mFitPending = false;
		if (!mMatrix.equals(mTmpMatrix))
			applyMatrix(mTmpMatrix);
	}

	private float clampZoom(float zoom) {
		return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFitPending || autoFitMethod != 0)
			fitContents();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled)
			return false;
		mTouchEvent.onTouchEvent(event);
		mTouchEvent.setMatrix(mInverse);
		onTouchEvent(mTouchEvent);
		return true;
	}

	/** a touch whose points map to content coordinates; pans and zooms when enough fingers are down */
	public boolean onTouchEvent(TouchEvent event) {
		mViewTouch.set(event);
		mViewTouch.setMatrix(new Matrix());
		mGestureActive = event.getActivePointerCount() >= mMinTouches;
		mGesture.onTouchEvent(mViewTouch);
		return mGestureActive;
	}

	@Override
	public void onStarted(TouchMSRGesture gesture) {
		mGestureStart.set(mMatrix);
	}

	@Override
	public void onUpdated(TouchMSRGesture gesture, Vector2D displacement, double scale, double rotate, Vector2D fingerCenter) {
		if (!mGestureActive)
			return;
		float startZoom = TouchEvent.getMatrixScale(mGestureStart);
		float zoom = clampZoom((float) (startZoom * scale)) / startZoom;
		mTmpMatrix.set(mGestureStart);
		mTmpMatrix.postScale(zoom, zoom, fingerCenter.x, fingerCenter.y);
		mTmpMatrix.postTranslate(displacement.x, displacement.y);
		setInnerTransformMatrix(mTmpMatrix);
	}
}
