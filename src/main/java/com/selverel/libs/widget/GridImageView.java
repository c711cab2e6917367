/*
 * Shows one cell of a rows × cols grid from a single drawable by setting that drawable's bounds to
 * the chosen cell, then drawing it directly. The drawable is kept in this class's own field rather
 * than in ImageView, so setImageDrawable and onDraw skip the superclass image. A Drawable.Callback
 * routes the drawable's animation scheduling and invalidation to this view. Size changes, grid
 * changes and index changes all recompute the bounds.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class GridImageView extends ImageView {
    
    Drawable drawable;
    Drawable.Callback drawableCallback;
    int numRows, numCols; // grid size
    int rowIndex, colIndex; // display location
    boolean alwaysClick;
    
    public GridImageView( Context context ) {
        super( context );
        init();
    }
    
    public GridImageView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        init();
    }
    
    private void init() {
        // Forwards the drawable's frame scheduling and redraw requests to this view's message
        // queue and invalidation.
        drawableCallback = new Drawable.Callback() { // animation delegate

            @Override
            public void unscheduleDrawable( Drawable who, Runnable what ) {
                removeCallbacks( what );
            }
            
            @Override
            public void scheduleDrawable( Drawable who, Runnable what, long when ) {
                // when is an uptimeMillis timestamp, not a delay
                postDelayed( what, when - SystemClock.uptimeMillis() );
            }

            @Override
            public void invalidateDrawable( Drawable who ) {
                invalidate();
            }      
        };
        numRows = 1;
        numCols = 1;
        rowIndex = 0;
        colIndex = 0;
        alwaysClick = false;
    }
    
    public void setImageDrawable( Drawable drawable ) {
        // The superclass is not called, so ImageView's own drawable is left unchanged.
        setDrawable( drawable );
    }
    
    public Drawable getDrawable() {
        return drawable;
    }
    
    public void setAlwaysClick(boolean bAlwaysClick) {
        alwaysClick = bAlwaysClick;
    }
    
    public void formatGrid( int rows, int cols ) {
        numRows = rows;
        numCols = cols;
        updateDrawableBounds( getWidth(), getHeight() );
    }
    
    @Override
    public boolean onTouchEvent( MotionEvent e ) {
        boolean b;        
        if (alwaysClick) {
            b = super.onTouchEvent( e );
        } else if (drawable == null) {
            b = super.onTouchEvent(e);
        } else if(e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int x = (int)e.getX();
            int y = (int)e.getY();
            b = drawable.getBounds().contains(x, y);
            if(b) {
                b = super.onTouchEvent(e);
            }
        } else {
            b =  super.onTouchEvent(e);
        }
        return b;
    }
    
    /**
     * set by row-major, column minor index
     */
    public void setDisplayIndices( int rIndex, int cIndex ) {
        rowIndex = rIndex;
        colIndex = cIndex;
        updateDrawableBounds( getWidth(), getHeight() );
    }
    
    public void setDrawable( Drawable dr ) {
        // Detaching the old drawable stops it from scheduling frames or invalidating this view
        // after being replaced.
        if( drawable != null )
            drawable.setCallback( null );
        drawable = dr;
        if( drawable != null ) {
            drawable.setCallback( drawableCallback );
            updateDrawableBounds( getWidth(), getHeight() );
        }
    }
    
    /*
     * sets the drawable bounds to the selected grid cell for a view of size w x h
     */
    public void updateDrawableBounds( int w, int h ) {
        // Zero rows or columns skips the update and keeps the old bounds. Indices are not
        // range-checked.
        if( drawable != null && numCols > 0 && numRows > 0 ) {
            int ww = w / numCols;
            int hh = h / numRows;             
            // Example: a 300×200 view with 3 columns and 2 rows, at row 1, column 2, gives cells
            // of 100×100 and bounds of (200,100)–(300,200). Integer division drops the remainder,
            // so a width of 310 leaves 1 px unused.
            int x0 = (int)colIndex * ww;
            int x1 = x0 + ww;
            int y0 = (int)rowIndex * hh;
            int y1 = y0 + hh;
            drawable.setBounds( x0, y0, x1, y1 );
        }
    }
    
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        updateDrawableBounds( w, h );
    }
    
    @Override
    protected void onDraw( Canvas canvas ) {
        // super.onDraw is skipped, so only this drawable, clipped to its cell bounds, is painted.
        if( drawable != null )
            drawable.draw( canvas );
    }
}
