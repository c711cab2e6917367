/*
 * Shows a picture with two movable iris circles over it and a vertical slider at the right edge
 * that resizes both circles together. A BitmapView fills the layout and draws an ItemDisplay
 * holding two items that share one filled-circle mask, and touches on the picture are passed to
 * that display so the irises can be dragged. When the background's matrix changes, the same matrix
 * is copied to the display, so the circles follow the picture when it pans or zooms.
 * setDefaultIrisRadius must run before the irises exist: it builds the mask, creates both items
 * and resets the slider, and setIrisLocations and getIrisCenters then address the items by index 0
 * and 1.
 */
package com.selverel.makeup.base.widgets.adjustview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selverel.libs.drawable.ItemDisplay;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.libs.widget.VerticalSeekBar;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.ViewUtility;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

public class EyeView extends RelativeLayout {
    private static final String TAG = "EyeView";

    BitmapView mBackgroundView;
    VerticalSeekBar mVSeekBar;
    /**
     * The slider runs from 0 to MAX_SEEK_VALUE, and the midpoint DEFAULT_SEEK_VALUE stands for the
     * default radius with no scaling.
     */
    final int DEFAULT_SEEK_VALUE = 50, MAX_SEEK_VALUE = 100,
            MIN_RADIUS = 2, DEFAULT_IRIS_RADIUS = 30;
    ItemDisplay mIrisDrawable;

    /**
     * mDefaultRadius is the radius the mask bitmap is drawn at, and mCurrentRadius is the radius
     * picked with the slider; the items are scaled by their ratio.
     */
    int mDefaultRadius, mCurrentRadius;
    Bitmap mIrisMask;
    /**
     * Pixels of radius added or removed per slider step away from the midpoint.
     */
    double mPixelMultiplier;

    public EyeView(Context context) {
        super(context);
        init();
    }

    public EyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBackgroundView = new BitmapView(getContext());
        mBackgroundView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBackgroundView.setBackgroundColor(0x00000000);
        mBackgroundView.enableTouchEvent(false);
        mBackgroundView.setOnMatrixChangedListener(new ScrollZoomView.OnMatrixChangedListener(){
            @Override
            public void onMatrixChanged(ScrollZoomView who, Matrix m) {
                // The parent size is set before the matrix each time so the display works with the
                // current layout size.
                mIrisDrawable.setSuperDimensions(getWidth(), getHeight());
                mIrisDrawable.setMatrix(m);
            }
        });
        mIrisDrawable = new ItemDisplay(getResources());
        mIrisDrawable.singleTouchOnly = true;
        mBackgroundView.setDrawable(mIrisDrawable);
        // The item display acts as the touch handler for the picture, which is what lets the user
        // drag the two irises.
        mBackgroundView.setOnTouchListener(mIrisDrawable);
        mIrisDrawable.canCloseItem = false;
        mIrisDrawable.addRotateHelper = false;
        mIrisDrawable.addMoveHelper = true;

        setupSeekBar();

        addView(mBackgroundView);
        addView(mVSeekBar);
    }

    /**
     * Sets whether the irises can be moved by user touches.
     *
     * @param allow whether to enable user touches
     */
    public void allowTouch(boolean allow) {
        mIrisDrawable.setAllowMovement(allow);
    }

    /**
     * Returns the centers of item 0 and item 1, in the left-then-right order that setIrisLocations
     * uses.
     */
    public Vector2D[] getIrisCenters() {
        Vector2D[] irises = new Vector2D[] {
                mIrisDrawable.getItemCenter(0),
                mIrisDrawable.getItemCenter(1) };

        return irises;
    }

    /**
     * Draws a filled circle of the default radius into a transparent square bitmap whose side is
     * twice that radius, so the circle touches all four edges.
     */
    private Bitmap getIrisMask(){
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(getResources().getColor(
                R.color.adjust_path_fill));

        final Bitmap maskTemp = BitmapUtils.createBitmap(mDefaultRadius * 2,
                mDefaultRadius * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(maskTemp);
        c.drawColor(0x00000000);
        c.drawCircle(mDefaultRadius, mDefaultRadius, mDefaultRadius,
                circlePaint);

        return maskTemp;
    }

    public int getIrisRadius(){
        return mCurrentRadius;
    }

    public void setContentSize(int width, int height) {
        mBackgroundView.setContentSize(width, height);
        mIrisDrawable.setContentSize(width, height);
    }

    /**
     * A radius of zero or less is logged and replaced by DEFAULT_IRIS_RADIUS. Both items are then
     * rebuilt around the new mask, and the slider is sent back to its midpoint.
     */
    public void setDefaultIrisRadius(int radius){
        if (radius <= 0) {
            Log.e(TAG, "Bad iris radius: " + radius);
            radius = DEFAULT_IRIS_RADIUS;
        }

        // save current iris location so we don't lose it
        Vector2D left = mIrisDrawable.getItemCenter(0);
        Vector2D right = mIrisDrawable.getItemCenter(1);

        // clear previous items
        mIrisDrawable.clear();

        //redraw the mask for iris
        if (mIrisMask != null) mIrisMask.recycle();
        mDefaultRadius = radius;
        mCurrentRadius = mDefaultRadius;
        // Example: radius 30 gives minRadius max(2, 0) = 2 and a multiplier of 28 / 50 = 0.56, so
        // the slider spans radii 2 to 58.
        int minRadius = Math.max(MIN_RADIUS, (int) (mDefaultRadius * 0.01));
        mPixelMultiplier = (mDefaultRadius - minRadius) / 50.0;
        mIrisMask = getIrisMask();

        // If either saved center is null, both items are added without a position instead of at
        // the old spots.
        if (left != null && right != null) {
            mIrisDrawable.addItem(mIrisMask, left);
            mIrisDrawable.addItem(mIrisMask, right);
        } else {
            mIrisDrawable.addItem(mIrisMask);
            mIrisDrawable.addItem(mIrisMask);
        }

        // The slider goes back to 50 and the scale to 1, so an earlier slider setting is not
        // carried over to the new mask.
        mVSeekBar.setProgressAndThumb(DEFAULT_SEEK_VALUE);
        setIrisRadiusTo(mDefaultRadius);
    }

    private void setIrisRadiusTo(int radius) {
        // Scale is relative to the mask's own size; for example, radius 58 on a default of 30
        // gives 1.93.
        float scale = (float) radius / (float) mDefaultRadius;
        mIrisDrawable.scaleAllItemsTo(scale);
    }

    public void setIrisLocations(Vector2D leftIris, Vector2D rightIris) {
        Log.d(TAG, "iris drawable items = " + mIrisDrawable.getItemCount());

        mIrisDrawable.moveItemTo(0, leftIris);
        mIrisDrawable.moveItemTo(1, rightIris);
    }

    public void setMaxZoom(float z) {
        mBackgroundView.setMaxZoom(z);
    }
    public void setMinZoom(float z) {
        mBackgroundView.setMinZoom(z);
    }

    private void setupSeekBar() {
        // The bar is the larger of 5% of the screen width and half of ppc, and it is six times as
        // tall as it is wide; for example, a 1080-pixel-wide screen gives at least 54 by 324. The
        // right margin equals the bar width.
        int barWidth = (int) Math.max(DeviceInfo.getScreenWidth() * 0.05, DeviceInfo.ppc() * 0.5);
        int barHeight = barWidth * 6;
        mVSeekBar = new VerticalSeekBar(getContext());
        RelativeLayout.LayoutParams vsparam = new RelativeLayout.LayoutParams(barWidth, barHeight);
        vsparam.addRule(CENTER_VERTICAL);
        vsparam.addRule(ALIGN_PARENT_RIGHT);
        vsparam.setMargins(0, 0, barWidth, 0);
        mVSeekBar.setLayoutParams(vsparam);
        ViewUtility.applyThemeToSeekBar(mVSeekBar, barWidth, barHeight,
                                        getResources().getColor(R.color.slider_bgfill),
                                        getResources().getColor(R.color.slider_progress),
                                        getResources().getColor(R.color.slider_thumb));
        mVSeekBar.setMaximum(MAX_SEEK_VALUE);
        mVSeekBar.setProgressAndThumb(DEFAULT_SEEK_VALUE);
        mVSeekBar
            .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar,
                        int progress, boolean fromUser) {

                    // Example with default 30 and multiplier 0.56: progress 75 gives 30 + (int)
                    // 14.0 = 44, and progress 0 gives 30 - 28 = 2.
                    mCurrentRadius = mDefaultRadius
                            + (int) (mPixelMultiplier * (progress - DEFAULT_SEEK_VALUE));
                    setIrisRadiusTo(mCurrentRadius);

                }
            });

    }

    /**
     * Registers the background view, so another view joined to the same listener can share its pan
     * and zoom.
     */
    public void addSynchMatrixListener(SynchMatrixListener listener) {
        listener.add(mBackgroundView);
    }
}
