/*
 * Shows one drawable scaled to fit inside the padded area while keeping its aspect ratio. The view
 * size is either fixed by the parent or derived from the drawable and capped by maximum width and
 * height. Content from the XML src attribute, a resource, a bitmap or a drawable all ends up in
 * setImageDrawable, which records the intrinsic size and requests layout when that size changes.
 * onMeasure picks the size and records which axes were fixed, updateMatrix turns that into the
 * drawable's bounds on content and size changes, and onDraw paints with those bounds.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selverel.libs.drawable.AspectDrawable;
import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.svg.SVGUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;

import java.util.Locale;

/**
 * Simple view for displaying a single image that can be sized with
 * exact width/height, or bounded by a maximum width/height.
 * The view maintains the aspect ratio of the source image and contains
 * the source image in it.
 */
public class BannerImage extends View {
    private static final String TAG = "BannerImage";
    /**
     * This is the current content; when it is null nothing is drawn and onMeasure falls back to
     * the default View measurement.
     */
    private Drawable logo = null;
    /**
     * Routes the drawable's animation and redraw requests to this view; it is set on each new
     * drawable and removed from the old one.
     */
    Drawable.Callback drawableCallBack;

    /**
     * Rebuilt on every updateMatrix call; it is only used to compute bounds and is never applied
     * to the canvas.
     */
    Matrix mDrawableMatrix = new Matrix();
    RectF tmpSrc = new RectF();
    RectF tmpDst = new RectF();
    /**
     * Intrinsic size of the current drawable, or 0 after clearing; the initial -1 makes the first
     * drawable always count as a size change.
     */
    int mDrawWidth = -1;
    int mDrawHeight = -1;
    /**
     * Caps applied in onMeasure; MAX_VALUE means no cap.
     */
    int mMaxHeight = Integer.MAX_VALUE;
    int mMaxWidth = Integer.MAX_VALUE;
    /**
     * onMeasure sets these to whether each axis came as EXACTLY, and updateMatrix then stretches
     * the bounds along the fixed axes.
     */
    boolean exactWidth = false;
    boolean exactHeight = false;
    /**
     * When true, onMeasure lowers both caps to the smaller of the two so the view fits a square.
     */
    public boolean bSquare = false;
    
    public BannerImage(Context context) {
        super(context);
        initBannerImage();
    }
    
    public BannerImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBannerImage();
        applyAttributes(attrs);
    }


    public BannerImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBannerImage();
        applyAttributes(attrs);
    }
    
    public void applyAttributes(AttributeSet attrs) {
        Context context = getContext();
        TypedArray a = null;
        // Only the src attribute is handled. A path ending in .svg (any case) goes to the SVG
        // decoder and anything else to the bitmap decoder; a failed decode throws a
        // RuntimeException naming the path, so a bad src fails inflation instead of drawing
        // nothing.
        a = context.obtainStyledAttributes(attrs,R.styleable.BannerImage);
        int size = a.getIndexCount();
        for (int i=0; i<size; ++i) {
            int id = a.getIndex(i);
            if (id == R.styleable.BannerImage_src) {
                String src = a.getString(id);
                if (src.toLowerCase(Locale.US).endsWith(".svg")) {
                    Drawable dr = null;
                    try {
                        // In edit mode no SVG is decoded; a 1x1 aspect drawable layered with a
                        // translucent color is shown instead.
                        if (AppKeys.isInEditMode()) {
                            AspectDrawable aspect = new AspectDrawable();
                            aspect.setDim(1,1,1.0);
                            ColorDrawable color = new ColorDrawable(0x2F00FF00);
                            dr =  ButtonDrawable.layer(aspect,color);
                        } else {
                            dr = SVGUtils.easyDecode(src);
                        }
                    } catch(Throwable t) {
                        throw new RuntimeException("could not load: "+src, t);
                        
                    }
                    if (dr == null) {
                        throw new RuntimeException("could not load: "+src);
                    }
                    setImageDrawable(dr);
                } else {
                    Bitmap bmp = BitmapUtils.easyDecode(src);
                    if (bmp == null) {
                        throw new RuntimeException("could not load: "+src);
                    }
                    setImageBitmap(bmp);
                }
            }
        }
        // Returns the TypedArray to the framework; it must not be used after this.
        a.recycle();
    }
    
    void initBannerImage() {
        // Copies edit mode and the context into AppKeys, so that applyAttributes can ask
        // AppKeys.isInEditMode.
        if (isInEditMode()) {
            AppKeys.setEditMode(true);
            AppKeys.setContext(getContext());
        }
        drawableCallBack = new Drawable.Callback() {
            public void unscheduleDrawable(Drawable who, Runnable what) {
                // The handler is null while the view is detached, so scheduling requests made then
                // are dropped.
                if (getHandler() != null)
                    getHandler().removeCallbacks(what);
            }
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                if (getHandler() != null)
                    getHandler().postAtTime(what, who, when);
            }
            public void invalidateDrawable(Drawable who) {
                invalidate();
            }
        };
    }

    /**
     * Sets a drawable as the content of this BannerImage
     * 
     * @param resId: The resource identifier of the image resource
     */
    public void setImageResource(int resId) {
        Drawable dr = getResources().getDrawable(resId);
        setImageDrawable(dr);
    }
    /**
     * Sets a bitmap as the content of this BannerImage
     * 
     * @param bmp: The bitmap to set, or null to clear the content
     */
    public void setImageBitmap(Bitmap bmp) {
        if (bmp == null) {
            setImageDrawable(null);
        } else {
            Drawable dr = new BitmapDrawable(getResources(), bmp);
            setImageDrawable(dr);
        }
    }

    /**
     * @return The drawable for this ImageView.
     */
    public Drawable getDrawable() {
        return logo;
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (logo != null) {
            int[] state = getDrawableState();
            logo.setState(state);
        }
    }

    /**
     * Sets a drawable as the content of this BannerImage
     * 
     * @param dr
     *      The Drawable to set
     */
    public void setImageDrawable(Drawable dr) {
        // The old drawable is unscheduled and detached so it can no longer trigger redraws of this
        // view.
        if (logo != null) {
            unscheduleDrawable(logo);
            logo.setCallback(null);
        }

        logo = dr;
        // Clearing zeros the recorded size, so the next non-null drawable counts as resized and
        // triggers a layout pass.
        if (dr == null) {
            mDrawWidth = 0;
            mDrawHeight = 0;

            invalidate();
            updateMatrix();
        } else {
            dr.setCallback(drawableCallBack);
            boolean got_resized = false;
            if (mDrawWidth != dr.getIntrinsicWidth() || mDrawHeight != dr.getIntrinsicHeight()) {
                mDrawWidth = dr.getIntrinsicWidth();
                mDrawHeight = dr.getIntrinsicHeight();
                got_resized = true;
            }
            // A zero or negative intrinsic size (a ColorDrawable reports -1) is rejected, because
            // onMeasure divides by the width to get the aspect ratio.
            if (mDrawWidth <= 0 || mDrawHeight <= 0) {
                throw new RuntimeException("BannerImage is not for drawables with indeterminate sizes");
            }
            updateMatrix();
            // Only a change in intrinsic size requests layout; a same-size replacement just
            // redraws.
            if (got_resized)
                requestLayout();
            invalidate();
        }
    }

    public void setMaxWidth(int value) {
        // The new cap takes effect at the next measure; no layout is requested here.
        if (value < 0)
            throw new RuntimeException("invalid max width: "+value);
        mMaxWidth = value;
    }
    
    public void setMaxHeight(int value) {
        if (value < 0)
            throw new RuntimeException("invalid max height: "+value);
        mMaxHeight = value;
    }
    
    @Override
    public void invalidateDrawable(Drawable dr) {
        // Redraw requests from the content drawable stay in this view; any other drawable gets the
        // default handling.
        if (dr == logo) {
            invalidate();
        } else {
            super.invalidateDrawable(dr);
        }
    }
    
    void updateMatrix() {
        mDrawableMatrix.reset();
        if (logo != null) {
            // The intrinsic rect is fitted into the padded area, centered, keeping its aspect
            // ratio.
            logo.setBounds(0, 0, mDrawWidth, mDrawHeight);
            tmpSrc.set(0, 0, mDrawWidth, mDrawHeight);
            tmpDst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            mDrawableMatrix.setRectToRect(tmpSrc, tmpDst, Matrix.ScaleToFit.CENTER);
        
            // The first four slots hold the top-left and bottom-right corners, which are then
            // mapped into view coordinates.
            drawPoints[0] = 0;
            drawPoints[1] = 0;
            drawPoints[2] = mDrawWidth;
            drawPoints[3] = mDrawHeight;
            mDrawableMatrix.mapPoints(drawPoints);
            // For example, a 200x100 drawable in a 400x300 view with no padding maps to
            // (0,50)-(400,250). With both axes fixed the corners are rounded outward to whole
            // pixels. With only the width fixed, left and right move to the content edges; with
            // only the height fixed, top and bottom do; with neither, the mapped corners stay.
            if (exactWidth) {
                if (exactHeight) {
                    drawPoints[0] = (float) Math.floor(drawPoints[0]);
                    drawPoints[1] = (float) Math.floor(drawPoints[1]);
                    drawPoints[2] = (float) Math.ceil(drawPoints[2]);
                    drawPoints[3] = (float) Math.ceil(drawPoints[3]);                    
                } else {
                    drawPoints[0] = tmpDst.left;
                    drawPoints[2] = tmpDst.right;
                }
            }
            if (!exactWidth) {
                if (exactHeight) {
                    drawPoints[1] = tmpDst.top;
                    drawPoints[3] = tmpDst.bottom;
                }
            }
            // Since the matrix is never applied to the canvas, these rounded bounds alone place
            // and scale the drawing.
            logo.setBounds(Math.round(drawPoints[0]), Math.round(drawPoints[1]), 
                    Math.round(drawPoints[2]), Math.round(drawPoints[3]));
        }
    }
    
    float[] drawPoints = new float[8];
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The destination rect depends on the current width and height, so the bounds are
        // recomputed whenever the size changes.
        updateMatrix();
    }
    
    String bs(Rect r) {
        return "rect ("+r.left+","+r.top+" - "+r.right+","+r.bottom;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (logo != null) {
            logo.draw(canvas);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int dw = 0, dh = 0, vw=widthSize;
        if (logo == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        dh = logo.getIntrinsicHeight();
        dw = logo.getIntrinsicWidth();
        // desiredAspect is height over width, so a 200x100 drawable gives 0.5.
        float desiredAspect = (float)dh/(float)dw;
        int contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int vh = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An axis is resizable unless its mode is EXACTLY; an UNSPECIFIED axis is then limited
        // only by the caps.
        boolean resize_width = widthMode != MeasureSpec.EXACTLY;
        boolean resize_height = heightMode != MeasureSpec.EXACTLY;
        if (heightMode == MeasureSpec.UNSPECIFIED)
            vh = Integer.MAX_VALUE;
        if (widthMode == MeasureSpec.UNSPECIFIED)
            vw = Integer.MAX_VALUE;
        vw = Math.min(vw, mMaxWidth);
        vh = Math.min(vh, mMaxHeight);
        if (bSquare) {
            if (vh > vw) vh = vw;
            if (vw > vh) vw = vh;            
        }
        // Width starts at the spec size, and height at the content width times the aspect plus
        // vertical padding.
        int final_width = widthSize;
        int final_height;
        // For example, with width EXACTLY 400, height AT_MOST 500, no padding and aspect 0.5,
        // height becomes round(400*0.5)=200, which is under 500, so the view measures 400x200.
        if (resize_height) {
            final_height = Math.round(contentWidth * desiredAspect) + getPaddingTop() + getPaddingBottom();
        } else {
            final_height = MeasureSpec.getSize(heightMeasureSpec);
        } 
        
        if (!resize_width && !resize_height) {
            // both specified, simply use this
            final_width = MeasureSpec.getSize(widthMeasureSpec);
            final_height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            if (resize_width && resize_height) {
                // With neither axis limited by spec or cap, the view takes the drawable's
                // intrinsic size.
                if (vw == Integer.MAX_VALUE && vh == Integer.MAX_VALUE) {
                    final_width = logo.getIntrinsicWidth();
                    final_height = logo.getIntrinsicHeight();
                } else {
                    // One past each limit forces both clamps below to run. For example, AT_MOST
                    // 300x300 with aspect 0.5 gives 301x301, then height 300 and width
                    // round(300/0.5)=600, then width 300 and height round(300*0.5)=150, so the
                    // result is 300x150.
                    final_width = vw + 1;
                    final_height = vh + 1;
                }
            }
            if (resize_height && final_height > vh) {
                final_height = vh;
                if (resize_width) {
                    final_width = Math.round((final_height - getPaddingTop() - getPaddingBottom()) / desiredAspect
                            + getPaddingLeft() + getPaddingRight());
                }
            }
            if (resize_width && final_width > vw) {
                final_width = vw;
                if (resize_height) {
                    final_height = Math.round((final_width - getPaddingLeft() - getPaddingRight()) * desiredAspect
                            + getPaddingTop() + getPaddingBottom());
                }
            }
            // A single resizable axis is recomputed from the other through the aspect ratio,
            // padding included.
            if (resize_width && !resize_height) {
                final_width = Math.round((final_height - getPaddingTop() - getPaddingBottom()) / desiredAspect
                        + getPaddingLeft() + getPaddingRight());
            }
            if (resize_height && !resize_width) {
                final_height = Math.round((final_width - getPaddingLeft() - getPaddingRight()) * desiredAspect
                        + getPaddingTop() + getPaddingBottom());
            }
        }
        // Recorded for updateMatrix, which stretches the bounds along the fixed axes.
        exactWidth = ! resize_width;
        exactHeight = ! resize_height;
        // A last clamp keeps the measured size within vw and vh.
        if (final_width > vw)
            final_width = vw;
        if (final_height > vh)
            final_height = vh;
        if (final_width > vw) {
            throw new RuntimeException("Width is bigger than max " + final_width + " > " + vw + " resize = " + resize_width);
        }
        if (final_height > vh)
            throw new RuntimeException("height is bigger than max " + final_height + " > " + vh + " resize = " + resize_width);
        setMeasuredDimension(final_width, final_height);
    }
    
}
