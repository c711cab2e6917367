/*
 * Draws a red filled circle with a darker red one-pixel-density outline and a white count centred
 * inside it. Bounds changes set the circle radius and a text size that fits two digits, setNumber
 * stores the count and asks for a redraw, and draw reads both.
 */
package com.selverel.libs.modipage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.libs.utils.FontUtils;
import com.selverel.utils.DeviceInfo;

public class NewsBubbleDrawable extends Drawable {

    Paint mStrokePaint = new Paint();
    Paint mFillPaint;
    Paint mTextPaint;
    int mNumber;
    int mBubbleRadius;
    
    public NewsBubbleDrawable() {
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(0xFFDD2222);
        // The stroke width is one density-independent pixel, converted to device pixels so the
        // outline looks the same on every screen density.
        mStrokePaint.setStrokeWidth(DeviceInfo.dpToPixels(1));

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xFFFF0000);
        
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
            
        mNumber = 0;
        mBubbleRadius = 0;
        
    }
    
    public void setNumber(int number) {
        mNumber = number;
        // Requests a redraw from whatever holds this drawable, so the new count appears without
        // the caller invalidating the view.
        invalidateSelf();
    }
    
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x = bounds.exactCenterX();
        float y = bounds.exactCenterY();

        // Fill is drawn before stroke so the outline stays on top of the fill's edge.
        canvas.drawCircle(x, y, mBubbleRadius, mFillPaint);
        canvas.drawCircle(x, y, mBubbleRadius, mStrokePaint);
        
        
        String numStr = "" + mNumber;
        Rect textRect = new Rect();
        mTextPaint.getTextBounds(numStr, 0, numStr.length(), textRect);
        x = bounds.exactCenterX();
        // Positions the text baseline so the digits' measured box is centred in the bounds height,
        // e.g. height 40 and text height 14 give (40 - 14) / 2 + 14 = 27.
        y = (bounds.height() - textRect.height())/2.0f + textRect.height();
        canvas.drawText(numStr, x, y, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        
        // Radius is half the shorter side, e.g. bounds 40x30 give 15.
        mBubbleRadius = (int)(Math.min(bounds.width(), bounds.height()) / 2);

        // Largest square that fits inside the bubble
        int digitWidth = (int)(mBubbleRadius*2 / Math.sqrt(2));
        int digitHeight = digitWidth;
        
        // Sizes the text so the two-digit sample fits the inscribed square, e.g. radius 15 gives a
        // side of 30 / 1.414, truncated to 21 px.
        float textSize = FontUtils.getTextSizeFor("99", mTextPaint, digitWidth, digitHeight);
        
        mTextPaint.setTextSize(textSize);
        

    }

}
