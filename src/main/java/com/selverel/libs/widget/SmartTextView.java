/*
 * A TextView that can size its text as a fraction of its padded content area. Whenever the view's
 * size changes, it computes a pixel size from the width and height fractions and applies the
 * smaller one. An explicit setTextSize call turns this off by resetting both fractions to -1.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SmartTextView extends TextView {
    
    public SmartTextView( Context context ) {
        super( context );
        init();
    }
    
    public SmartTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }
    
    /**
     * -1 marks a fraction as unset.
     */
    private void init() {
        mTextSizePercentWidth = -1;
        mTextSizePercentHeight = -1;
    }
    
    float mTextSizePercentWidth;
    float mTextSizePercentHeight;
    
    /**
     * The fractions take effect at the next onSizeChanged; nothing here changes the current text
     * size.
     */
    public void setTextSizePercentage( float wPercent, float hPercent ) {
        mTextSizePercentWidth = wPercent;
        mTextSizePercentHeight = hPercent;
    }
    
    public void setTextSize( float size ) {
        super.setTextSize(size);
        mTextSizePercentWidth = -1;
        mTextSizePercentHeight = -1;
    }
    
    public void setTextSize( int unit, float size ) {
        super.setTextSize(unit,size);
        mTextSizePercentWidth = -1;
        mTextSizePercentHeight = -1;
    }
    
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Padding is subtracted so the fractions apply to the area the text is drawn in.
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        
        
        float wSize, hSize;
        
        // A fraction that is not positive, or a content dimension of zero or less, falls back to
        // the current text size, which then caps the result.
        if( mTextSizePercentWidth > 0 && width > 0 )
            wSize = mTextSizePercentWidth * width;
        else
            wSize = getTextSize();
        
        if( mTextSizePercentHeight > 0 && height > 0 )
            hSize = mTextSizePercentHeight * height;
        else
            hSize = getTextSize();
  
        // For example, a 200 by 50 content area with fractions 0.1 and 0.5 gives 20 and 25, so the
        // text is set to 20 px.
        float size = Math.min( wSize, hSize );
        
        // Calls super so the overridden setTextSize does not reset the fractions.
        super.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
    }
}
