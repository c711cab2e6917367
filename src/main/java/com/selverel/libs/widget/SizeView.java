/*
 * A FrameLayout that caps its measured size. setMaxSize stores the limits and requests a layout,
 * and onMeasure passes each incoming spec through getSpec before FrameLayout measures normally.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SizeView extends FrameLayout {

    /**
     * Integer.MAX_VALUE means no cap until setMaxSize is called.
     */
    int maxWidth = Integer.MAX_VALUE;
    int maxHeight = Integer.MAX_VALUE;
      
    public SizeView( Context context ) {
        this( context, null );
    }
    
    public SizeView( Context context, AttributeSet attrs ) {
        this( context, attrs, 0);
    }

    public SizeView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }
    
    public void setMaxSize( int w, int h ) {
        maxWidth = w;
        maxHeight = h;
        
        // The new limits only apply on the next measure pass.
        this.requestLayout();
    }

    /**
     * EXACTLY specs pass through unchanged. Any other spec becomes AT_MOST of the smaller of its
     * size and max, e.g. AT_MOST 500 with max 300 gives AT_MOST 300.
     */
    public static int getSpec( int spec, int max ) {        
        int type = View.MeasureSpec.getMode(spec);
        if( type != View.MeasureSpec.EXACTLY ) {
            type = View.MeasureSpec.AT_MOST;
            int size = View.MeasureSpec.getSize(spec);
            // An UNSPECIFIED spec carries no usable size, so max alone bounds it, e.g. UNSPECIFIED
            // with max 200 gives AT_MOST 200.
            if( View.MeasureSpec.getMode(spec) == View.MeasureSpec.UNSPECIFIED )
                size = Integer.MAX_VALUE;

            spec = View.MeasureSpec.makeMeasureSpec( Math.min(size, max), type );
        }
        return spec;
    }
    
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )  {
        widthMeasureSpec = getSpec( widthMeasureSpec, maxWidth );
        heightMeasureSpec = getSpec( heightMeasureSpec, maxHeight );
        
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }
}
