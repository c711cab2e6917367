/*
 * Adds a paint layer to the pan-and-zoom bitmap view. allocate makes a transparent ARGB bitmap and
 * shows it as the view's drawable, and single-finger strokes are drawn into that bitmap. Touch
 * points are read from the event that the base class gave the inverse of the view matrix. The
 * brush width is divided by the current zoom, so a stroke keeps its on-screen size. Painting
 * happens only when stealSingleTouch is set and a layer exists; otherwise touches go to panning
 * and zooming.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.math.Vector2D;

/**
 * A transparent layer of the content's size that one finger paints on, in content coordinates; with
 * stealSingleTouch two fingers pan and zoom, otherwise one finger does.
 */
public class BitmapPaintView extends BitmapView {
	static final String TAG = BitmapPaintView.class.getSimpleName();

	public boolean stealSingleTouch;

	private Bitmap mLayer;
	private Canvas mLayerCanvas;
	private final Paint mBrush = new Paint();
	private int mBrushSize = 1;
	private final Vector2D mLast = new Vector2D();
	private final Vector2D mPoint = new Vector2D();
	private final Matrix mMatrix = new Matrix();
	private boolean mStroking;

	public BitmapPaintView(Context context) {
		super(context);
		initBitmapPaintView();
	}

	public BitmapPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmapPaintView();
	}

	private void initBitmapPaintView() {
		mBrush.setAntiAlias(true);
		mBrush.setStyle(Paint.Style.STROKE);
		mBrush.setStrokeCap(Paint.Cap.ROUND);
		mBrush.setStrokeJoin(Paint.Join.ROUND);
		mBrush.setColor(Color.BLACK);
	}

	/** makes a clear layer of the given size; without memory for it, painting is off */
	public void allocate(int width, int height) {
		// A layer of the same size is reused and only cleared, keeping both the bitmap and its
		// canvas.
		if (mLayer != null && mLayer.getWidth() == width && mLayer.getHeight() == height) {
			clearAll();
			return;
		}
		// The view drops the old bitmap before it is recycled, so no draw in between uses a
		// recycled bitmap. If allocation fails, both fields stay null and canPaint returns false.
		setBitmap(null);
		if (mLayer != null)
			mLayer.recycle();
		mLayer = null;
		mLayerCanvas = null;
		try {
			mLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mLayerCanvas = new Canvas(mLayer);
			setBitmap(mLayer);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "no memory for a " + width + "x" + height + " paint layer");
		}
	}

	public boolean canPaint() {
		return mLayer != null;
	}

	public void clearAll() {
		if (mLayer != null)
			mLayer.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	/** draws the painted layer at the origin of a content-size canvas */
	public void drawBitmap(Canvas canvas) {
		if (mLayer != null)
			canvas.drawBitmap(mLayer, 0, 0, null);
	}

	public void setErase(boolean erase) {
		mBrush.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
	}

	public void setBrushColor(int color) {
		mBrush.setColor(color);
	}

	/** brush diameter in view pixels */
	public void setBrushSize(int diameter) {
		mBrushSize = diameter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This is set on every event, so a change to stealSingleTouch takes effect at the next
		// touch. With it set, panning and zooming need two fingers, which leaves a single finger
		// free for painting.
		setMinTouches(stealSingleTouch ? 2 : 1);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(TouchEvent event) {
		// Any other touch, such as a second finger, ends the stroke and goes to pan and zoom. A
		// later single finger must then come down again, with a fresh down action, before it
		// paints.
		boolean painting = stealSingleTouch && canPaint() && event.getPointerCount() == 1;
		if (!painting) {
			mStroking = false;
			return super.onTouchEvent(event);
		}
		event.getPoint(0, mPoint);
		int action = event.getLastAction();
		// Each down starts a new stroke at the touch point, so the first segment has zero length
		// and shows as a dot through the round cap.
		if (action == MotionEvent.ACTION_DOWN) {
			mStroking = true;
			mLast.set(mPoint);
		}
		if (mStroking) {
			getInnerTransformMatrix(mMatrix);
			// Example: a 20 pixel brush at zoom 2 gives a 10 pixel line in the layer, which shows
			// 20 pixels wide on screen.
			mBrush.setStrokeWidth(mBrushSize / TouchEvent.getMatrixScale(mMatrix));
			mLayerCanvas.drawLine(mLast.x, mLast.y, mPoint.x, mPoint.y, mBrush);
			mLast.set(mPoint);
			invalidate();
		}
		if (action == MotionEvent.ACTION_UP)
			mStroking = false;
		return true;
	}
}
