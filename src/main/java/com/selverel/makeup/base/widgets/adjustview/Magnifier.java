/*
 * Draws a round magnifying lens above the user's finger while a DotView drag is in progress. The
 * DotView calls onStarted, onChanged and onEnded as a touch delegate; these switch drawing on and
 * off and store the dragged point along with the offset from that point to the actual touch. When
 * drawing is on, onDraw draws bmpView and dotView again, enlarged about the dragged point and
 * clipped to a circle on a white disc, then draws a lens frame image over the result. Both public
 * views must be assigned before the first drag, because onDraw uses them without a null check.
 */
package com.selverel.makeup.base.widgets.adjustview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.dotview.DotView;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

/**
 * Apply magnifying lens to whole drawable in this view. On user touch, draw a
 * zoomed version of drawable on a white background
 */

public class Magnifier extends FrameLayout implements DotView.TouchDelegate {
    // Magnifier controls
    String TAG = "Magnifier";
    public BitmapView bmpView;
    public DotView dotView;
    /**
     * Set to true only between onStarted and onEnded; while it is false, onDraw draws nothing.
     */
    boolean drawMagnifier = false;

    /**
     * xMove/yMove are the point being dragged, and xOffset/yOffset are the vector from that point
     * to the finger.
     */
    float xMove, yMove, xOffset, yOffset;
    Matrix matrix = new Matrix();

    Bitmap mLens;
    RectF mLensRect = new RectF();
    /**
     * distAboveFinger is the distance the lens center is lifted above the finger.
     */
    int magnifierRadius, distAboveFinger;
    Paint mPaintSrcIn, mPaintWhite;

    public Magnifier(Context context) {
        super(context);
        init();
    }

    /**
     * Magnifier initialization.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        calculateSizes();

        String path = "asset://libs/Others/lens.png";
        try {
            mLens = BitmapUtils.decode(path, Bitmap.Config.ARGB_8888, false,
                    MemoryManager.getPixelCountForLargeIcon());
        } catch (IOException e) {
            throw new RuntimeException("Unable to load " + path);
        } catch (OutOfMemoryError e) {
            mLens = null;
            MemoryManager.onOutOfMemoryDetected(true);
        }

        mPaintSrcIn = new Paint();
        mPaintSrcIn.setAntiAlias(true);
        mPaintSrcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        mPaintWhite = new Paint();
        mPaintWhite.setAntiAlias(true);
        mPaintWhite.setColor(Color.WHITE);

        if (DeviceInfo.getAPILevel() >= 11)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void calculateSizes() {
        double width = DeviceInfo.getScreenWidth();
        double ppc = DeviceInfo.ppc();
        // The radius is computed from 10% of the screen width, with 0.5 and 1.5 times ppc passed
        // as its bounds. The lift equals that radius plus half of ppc, which leaves the lens's
        // lower edge half of ppc above the finger.
        magnifierRadius = (int) LayoutSizes.clampValue(0.1 * width, 0.5 * ppc,
                1.5 * ppc);
        distAboveFinger = magnifierRadius + (int) (0.5 * ppc);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log.d(TAG,"onDraw called "+drawMagnifier);
        if (drawMagnifier) {
            int save = canvas.save();

            // Temporarily draw the dots with their normal radius instead of the highlight radius
            float origHighlightRadius = dotView.getHighlightRadius();
            dotView.setHighlightRadius(dotView.getRadius());

            // The magnification factor.
            // At no point will the magnified circles be more than
            // twice as big as the original.
            float m = Math.min(2,dotView.getMaxZoom() / dotView.getScaleAmount());
            // The source circle shrinks by m, so after scaling it fills exactly magnifierRadius on
            // screen; for example, radius 100 at m = 2 reads a 50-pixel circle.
            int radiusScaled = (int) (magnifierRadius / m);

            // Shift canvas to draw the zoomed version above the finger
            canvas.translate(xOffset, yOffset - distAboveFinger);
            canvas.translate(xMove, yMove);
            canvas.scale(m, m);
            canvas.translate(-xMove, -yMove);

            float l = xMove - radiusScaled, t = yMove - radiusScaled,
                    r = xMove + radiusScaled, b = yMove + radiusScaled;

            // The first layer holds a white disc, which is the circular shape and background of
            // the lens.
            int layer1 = canvas.saveLayer(l, t, r, b, null,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawCircle(xMove, yMove, radiusScaled, mPaintWhite);

            // This layer is merged with SRC_IN, so on restore the views drawn into it show only
            // inside the white disc, and the disc stays white wherever they are transparent.
            int layer2 = canvas.saveLayer(l, t, r, b, mPaintSrcIn,
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            bmpView.draw(canvas);
            dotView.draw(canvas);

            // Layer 2 must be restored before layer 1 so the clipped content is merged onto the
            // disc before the disc reaches the canvas.
            canvas.restoreToCount(layer2);
            canvas.restoreToCount(layer1);

            // Restore canvas and highlightRadius to pre-zoomed state
            canvas.restoreToCount(save);
            dotView.setHighlightRadius(origHighlightRadius);

            // Finally, draw the lens image
            if (mLens != null) {
                // The frame is placed in unscaled coordinates, centered on the same lifted point
                // as the enlarged circle, with the full magnifierRadius.
                mLensRect.left = xMove - magnifierRadius + xOffset;
                mLensRect.top = yMove - magnifierRadius - distAboveFinger
                        + yOffset;
                mLensRect.right = xMove + magnifierRadius + xOffset;
                mLensRect.bottom = yMove + magnifierRadius - distAboveFinger
                        + yOffset;
                canvas.drawBitmap(mLens, null, mLensRect, null);
            }
        }
    }

    public void setDrawMagnifier(boolean b) {
        drawMagnifier = b;
        invalidate();
    }

    @Override
    public void onStarted(Vector2D movePoint, Vector2D touchPoint) {
        // Drawing is switched on before the first position is stored; onChanged then triggers the
        // redraw at that position.
        setDrawMagnifier(true);
        onChanged(movePoint, touchPoint);
    }

    @Override
    public void onChanged(Vector2D movePoint, Vector2D touchPoint) {
        xMove = movePoint.x;
        yMove = movePoint.y;
        // The offset is kept so the lens tracks the finger itself even when the dragged point sits
        // apart from it.
        xOffset = touchPoint.x - xMove;
        yOffset = touchPoint.y - yMove;
        invalidate();
    }

    @Override
    public void onEnded() {
        setDrawMagnifier(false);
    }
}
