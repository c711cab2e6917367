/*
 * Draws a rectangular cell filled with one color and outlined by a stroke. The stroke width and
 * the alpha of both paints switch with the owning view's pressed, checked or selected state. Every
 * setter and every state change goes through update(), which copies the fields into the two Paint
 * objects and asks for a redraw. draw() only reads those paints.
 */
package com.selverel.makeup.base.widgets.placement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.utils.DeviceInfo;

public class ColorCellDrawable extends Drawable {
    

    Paint mStrokePaint;
    Paint mFillPaint;
    
    
    int mFillColor;
    int mStrokeColor;
    /**
     * Alpha values run from 0 to 255 and are applied to both paints, so the fill and the stroke
     * fade together.
     */
    int mSelectedAlpha;
    int mUnselectedAlpha;
    int mSelectedStrokeWidth;
    int mUnselectedStrokeWidth;
    boolean mSelected;
    
    public ColorCellDrawable() {
        super();
        
        
        
        
        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Style.FILL);
        
        
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setColor(Color.BLACK);
        
        
        // set default values
        mFillColor = 0;
        mStrokeColor = Color.BLACK;
        mSelectedAlpha = 255;
        mUnselectedAlpha = 127;
        mSelectedStrokeWidth = DeviceInfo.dpToPixels(2);
        // Android draws a stroke width of 0 as a one-pixel hairline, so an unselected cell still
        // shows a thin outline.
        mUnselectedStrokeWidth = 0;
        mSelected = false;
        
        update();
        
    }
    
    private void update() {
        // Colors are set before alphas because Paint.setColor replaces the paint's alpha with the
        // color's own; the state alpha below then overrides it.
        mStrokePaint.setColor(mStrokeColor);
        mFillPaint.setColor(mFillColor);
        
        if(mSelected) {
            mStrokePaint.setStrokeWidth(mSelectedStrokeWidth);
            mStrokePaint.setAlpha(mSelectedAlpha);
            mFillPaint.setAlpha(mSelectedAlpha);
        }
        else {
            mStrokePaint.setStrokeWidth(mUnselectedStrokeWidth);
            mStrokePaint.setAlpha(mUnselectedAlpha);
            mFillPaint.setAlpha(mUnselectedAlpha);
        }
        
        // if there's no alpha in the fill color, make it 0
        if((mFillColor&0xFF000000)==0) {
            // Without this, a fill color with a zero alpha byte but non-zero RGB, such as
            // 0x00FF0000, would be drawn as solid red at the selected alpha 255; the default 0 and
            // Color.TRANSPARENT both take this branch.
            mFillPaint.setAlpha(0);
        }
        
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        
        // The fill is drawn first so the stroke lies on top of it.
        canvas.drawRect(r, mFillPaint);
        canvas.drawRect(r, mStrokePaint);
        
    }

    @Override
    public int getOpacity() {
        return mSelected ? mSelectedAlpha : mUnselectedAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the selected alpha changes here; setUnselectedAlpha sets the other state.
        mSelectedAlpha = alpha;
        update();
    }

    public void setUnselectedAlpha(int alpha) {
        mUnselectedAlpha = alpha;
        update();
    }
    
    
    @Override
    public void setColorFilter(ColorFilter cf) {
        // unimplemented
    }

    
    public void setFillColor(int color) {
        mFillColor = color;
        update();
    }
    
    public void setStrokeColor(int color) {
        mStrokeColor = color;
        update();
    }
    
    public int getFillColor() {
        return mFillColor;
    }
    
    @Override
    public boolean isStateful() {
        return true;
    }
    
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean selected = false;
        boolean dirty = false;
        for (int state : stateSet ) {
            // Any of pressed, checked or selected counts as selected; with none of them in the
            // set, the cell is unselected.
            if (state == android.R.attr.state_pressed)   selected = true;
            if (state == android.R.attr.state_checked)   selected = true;
            if (state == android.R.attr.state_selected)  selected = true;
        }
        
        if(mSelected != selected) {
            dirty = true;
            mSelected = selected;
            update();
            
        }
        
        // This is true only when the selection flag flipped, which tells the framework that the
        // drawable's look changed.
        return dirty;
    }

}
