/*
 * A BitmapView that pushes its inner transform matrix to one partner view. It does so on each
 * matrix change and once when the partner is assigned, so the partner gets the same transform.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

public class SyncedBitmapView extends BitmapView {
    public SyncedBitmapView( Context context ) {
        super(context);
    }

    public SyncedBitmapView( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    /**
     * Scratch matrix that setSync fills with the current transform.
     */
    Matrix matrix = new Matrix();
    
    @Override
    public void onMatrixChanged( Matrix matrix ) {
        super.onMatrixChanged(matrix);
        
        // Nothing is forwarded without a partner or while this view has no drawable.
        if( syncWith != null && drawable != null )
            syncWith.setInnerTransformMatrix(matrix);
    }
    
    SyncedBitmapView syncWith;
    
    /**
     * Passing null unlinks the partner. The link runs one way, from this view to which.
     */
    public void setSync( SyncedBitmapView which ) {
        syncWith = which;
        
        if( syncWith != null && drawable != null ) {
            this.getInnerTransformMatrix(matrix);
            syncWith.setInnerTransformMatrix(matrix);
        }
    }
    
    public SyncedBitmapView getSync() {
        return syncWith;
    }
}
