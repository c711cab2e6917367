/*
 * Shows a crop of the face region of a photo and lets the user paint a feathered alpha mask over
 * it with one finger, while touches with more than one pointer go to the base view. Wherever the
 * mask is painted, the lifted face bitmap shows through, both on screen in onDraw and into a
 * full-size image in drawBlemishCorrection. setBitmap must run first, because it creates the mask,
 * its canvas and the brush sizes; until then the mask methods do nothing. onMatrixChanged keeps
 * the display matrix and its inverse, which drawing and touch mapping both depend on.
 */
package com.selverel.makeup.base.widgets.blemish;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.makeup.base.common.GeneralUtility;
import com.selverel.makeup.base.drawable.CropDrawable;
import com.selverel.math.MatrixUtils;
import com.selverel.math.Vector2D;

import java.lang.ref.WeakReference;

public class BlemishBitmapView extends BitmapView {


    private static final String TAG = "BlemishBitmapView";


    public BlemishBitmapView(Context context, AttributeSet attrs){
        super(context, attrs);
        initBlemishBitmapView();
    }


    private void initBlemishBitmapView(){
        this.setMinTouches(2);

        mMaskRectF = new RectF();
        mFaceBox = new Rect();
        mFaceBoxF = new RectF();

        mBlemishPaint = new Paint();
        mBlemishPaint.setAntiAlias(true);
        mBlemishPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The mask is ALPHA_8, so only this alpha counts; each dab adds partial cover, and
        // repeated strokes over a spot build it up toward full.
        mBlemishPaint.setColor(0x64ffffff);

        mEraserPaint = new Paint();
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR zeroes mask pixels under the eraser circle; the blur filter set in setBitmap
        // softens its edge.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mMultiplyPaint = new Paint();
        mMultiplyPaint.setAntiAlias(true);
        // MULTIPLY gives alpha Sa*Da and colour Sc*Dc, so the lifted face keeps only as much alpha
        // as the mask already in the layer has.
        mMultiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        mSrcInPaint = new Paint();
        mSrcInPaint.setAntiAlias(true);
        // Turns the alpha-only mask into white carrying the mask's alpha, so the later multiply
        // keeps the face colours unchanged.
        mSrcInPaint.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN));

        mBlemishRadius = 0;
        mEraseRadius = 0;

        mIsEraseMode = false;

        mDspMatrix = new Matrix();
        mInvMatrix = new Matrix();

        mTempPoint = new Vector2D();
    }

    public void clearBlemishMask() {
        if(mBlemishMask != null) {
            // Only runs once setBitmap has created the mask; every pixel becomes fully
            // transparent.
            mMaskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    public Bitmap getBlemishMask(){
        return mBlemishMask;
    }

    /**
     * The mask is cleared before the size check, so a null mask leaves it empty, and a wrong-sized
     * mask throws after the old contents are already gone.
     */
    public void copyMaskToBlemishMask(Bitmap mask){
        if(mBlemishMask != null) {
            mMaskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if(mask != null) {
                if((mask.getWidth() == mBlemishMask.getWidth()) && (mask.getHeight() == mBlemishMask.getHeight())) {
                    mMaskCanvas.drawBitmap(mask, 0, 0, null);
                }
                else {
                    throw new RuntimeException("New mask size must be same as blemish mask");
                }
            }
        }
    }

    public void drawBlemishCorrection(Bitmap input){
        if(mBlemishMask != null && input != null) {
            Bitmap liftedFace = getLiftedFace();
            if(liftedFace != null) {
                Canvas canvas = new Canvas(input);
                // The layer is bounded by the face box in the input bitmap's coordinates; both
                // bitmaps are scaled to fill mFaceBoxF, and restoring the layer blends the masked
                // face over the input.
                canvas.saveLayer(mFaceBoxF, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.drawBitmap(mBlemishMask, null, mFaceBoxF, mSrcInPaint);
                canvas.drawBitmap(liftedFace, null, mFaceBoxF, mMultiplyPaint);
                Log.d(TAG, "drawBlemishCorrection called");
                canvas.restore();
            }
        }
    }

    /**
     * Returns null if setBitmap never ran or the bitmap has been collected; callers then skip
     * drawing entirely.
     */
    private Bitmap getLiftedFace() {
        Bitmap bmp = null;
        if(mLiftedFaceRef != null) {
            bmp = mLiftedFaceRef.get();
        }
        return bmp;
    }


    @Override
    public void onMatrixChanged(Matrix matrix) {
        super.onMatrixChanged(matrix);
        mDspMatrix.set(matrix);
        // The inverse maps touch points from view coordinates back into mask pixels in
        // onTouchEvent.
        mDspMatrix.invert(mInvMatrix);
    }

    /**
     * The lifted face must match the face box size before rounding, or this throws. The face box
     * is shifted by the offsets to crop origBmp, so the box itself is relative to that offset. The
     * mask is reallocated only when the rounded size changes; otherwise it is reused and cleared.
     */
    public void setBitmap(Bitmap origBmp, Bitmap liftedFace, Rect facebox, int xOffset, int yOffset) {
        if((liftedFace.getWidth() != facebox.width()) || (liftedFace.getHeight() != facebox.height())) {
            throw new RuntimeException(String.format("Same size expected. liftedFace: %d x %d  facebox: %d x %d",
                        liftedFace.getWidth(),liftedFace.getHeight(),
                        facebox.width(), facebox.height()));
        }
        setFacebox(facebox);
        mLiftedFaceRef = new WeakReference<>(liftedFace);
        Rect faceCrop = new Rect(mFaceBox);
        faceCrop.offset(xOffset, yOffset);
        CropDrawable dr = new CropDrawable(origBmp, faceCrop);
        setDrawable(dr);
        int w = mFaceBox.width();
        int h = mFaceBox.height();
        if(mBlemishMask == null ||
                mBlemishMask.getWidth() != w ||
                mBlemishMask.getHeight() != h) {
            mBlemishMask = BitmapUtils.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            mMaskCanvas = new Canvas(mBlemishMask);
            mMaskRectF.left = 0;
            mMaskRectF.top = 0;
            mMaskRectF.right = w;
            mMaskRectF.bottom = h;
            // Example: a 400 x 500 box gives blemish radius 8 and erase radius 12, with blur radii
            // 7.2 and 10.8.
            mBlemishRadius = 0.02f * Math.min(w, h);
            mEraseRadius = 0.03f * Math.min(w, h);
            float realtiveFeather = 0.9f;
            float r = realtiveFeather * mBlemishRadius;
            mBlemishPaint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL));
            r = realtiveFeather * mEraseRadius;
            mEraserPaint.setMaskFilter(new BlurMaskFilter(r, BlurMaskFilter.Blur.NORMAL));
        }
        clearBlemishMask();
    }

    /**
     * The new box must round to the same size as the current one. It is stored before the check,
     * so when this throws the new box is already in place.
     */
    public void updateFacebox(Rect facebox) {
        int oldHeight = mFaceBox.height();
        int oldWidth = mFaceBox.width();
        setFacebox(facebox);
        if((mFaceBox.height() != oldHeight) || (mFaceBox.width() != oldWidth)) {
            throw new RuntimeException(String.format("Same size expected. Old facebox size: %d x %d  New facebox size: %d x %d",
                    oldWidth,oldHeight,
                    mFaceBox.width(), mFaceBox.height()));
        }
    }

    /**
     * Only the width is replaced, with the result of getNextMultiple for ROUND_BY; left, top and
     * bottom stay as given, and the mask size comes from this rounded box.
     */
    private void setFacebox(Rect facebox) {
        final int ROUND_BY = 4;
        int newWidth = GeneralUtility.getNextMultiple(ROUND_BY, facebox.width());
        mFaceBox.set(facebox);
        mFaceBox.right = mFaceBox.left + newWidth;
        mFaceBoxF.set(mFaceBox);
    }

    public void setIsEraseMode(boolean isErase) {
        mIsEraseMode = isErase;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mBlemishMask != null) {
            Bitmap liftedFace = getLiftedFace();
            if(liftedFace != null) {
                // Drawing in mask coordinates through the display matrix lines the mask up with
                // the displayed crop; concatenating the inverse afterwards returns the canvas to
                // view coordinates.
                canvas.concat(mDspMatrix);
                canvas.saveLayer(mMaskRectF, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                canvas.drawBitmap(mBlemishMask, null, mMaskRectF, mSrcInPaint);
                canvas.drawBitmap(liftedFace, null, mMaskRectF, mMultiplyPaint);
                canvas.restore();
                canvas.concat(mInvMatrix);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rval;
        // More than one pointer is a gesture for the base view; a single pointer paints.
        if(event.getPointerCount() > 1) {
            rval = super.onTouchEvent(event);
        }
        else {
            if(mBlemishMask != null) {
                int action = event.getActionMasked();
                // Each down or move event stamps one circle at the mapped point, so a stroke is a
                // chain of dabs, not a joined line.
                if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
                    mTempPoint.set(event.getX(), event.getY());
                    MatrixUtils.mapPoint(mInvMatrix, mTempPoint);
                    if(mIsEraseMode) {
                        mMaskCanvas.drawCircle(mTempPoint.x, mTempPoint.y, mEraseRadius, mEraserPaint);
                    }
                    else{
                        mMaskCanvas.drawCircle(mTempPoint.x, mTempPoint.y, mBlemishRadius, mBlemishPaint);
                    }
                    invalidate();
                }
            }
            // The base view still receives single-pointer events, but its result is ignored and
            // true is returned so later move events keep arriving.
            super.onTouchEvent(event);
            rval = true;
        }
        return rval;
    }



    Bitmap mBlemishMask;
    Canvas mMaskCanvas;
    Paint mBlemishPaint;
    Paint mEraserPaint;
    Paint mMultiplyPaint;
    Paint mSrcInPaint;
    WeakReference<Bitmap> mLiftedFaceRef;
    /**
     * Mask rectangle in mask pixels, from (0,0) to (w,h); used as the layer and destination bounds
     * in onDraw.
     */
    RectF mMaskRectF;
    Rect mFaceBox;
    /**
     * Float copy of the rounded face box, used as the destination in the input bitmap by
     * drawBlemishCorrection.
     */
    RectF mFaceBoxF;
    float mBlemishRadius;
    float mEraseRadius;
    boolean mIsEraseMode;
    Matrix mDspMatrix;
    Matrix mInvMatrix;
    Vector2D mTempPoint;
}
