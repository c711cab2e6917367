/*
 * Image view whose content is an ItemDisplay, installed as both the view's drawable and its touch
 * listener. Every matrix or content-size change on the view is forwarded to the display, so drawn
 * and touched items follow the view's transform. Adding, finding and clearing items and the final
 * render are thin delegations to that display.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selverel.libs.drawable.ItemDisplay;

public class AddonView extends BitmapView {
        
    /**
     * Both constructors create this in initAddonView, so it is non-null once construction
     * finishes.
     */
    ItemDisplay itemDisplay; 
    
    public AddonView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initAddonView();
    }
        
    public AddonView(Context context) {
        super(context);
        initAddonView();        
    }
    
    private void initAddonView() {
        itemDisplay = new ItemDisplay(getResources());
        setDrawable(itemDisplay);
        setOnTouchListener(itemDisplay);
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // The superclass handles the matrix first; the display then gets the view size before the
        // new matrix.
        super.onMatrixChanged(matrix);
        itemDisplay.setSuperDimensions(getWidth(), getHeight());
        itemDisplay.setMatrix(matrix);
    }
        
    @Override
    public void setContentSize(int contentWidth, int contentHeight) {
        super.setContentSize(contentWidth, contentHeight);
        // The display keeps its own copy of the content size, so both must be updated together.
        itemDisplay.setContentSize(contentWidth, contentHeight);
    }
    
    /**
     * Renders the items through the display onto a canvas the caller supplies, outside the normal
     * onDraw path.
     */
    public void drawFinal(Canvas c) {
        itemDisplay.drawFinal(c);       
    }

    public void clearAll() {
        itemDisplay.clear();
    }

    public ItemDisplay.Item addItem(Bitmap bmp) {
        return itemDisplay.addItem(bmp);
    }
    
    public ItemDisplay.Item addItem(Bitmap bmp, RectF where) {
        return itemDisplay.addItem(bmp, where);
    }
    
    public ItemDisplay.Item addItem(Bitmap bmp, int fitMethod) {
        return itemDisplay.addItem(bmp, fitMethod);
    }

    public void setAllowMovement(boolean allowMovement) {
        itemDisplay.setAllowMovement(allowMovement);
    }
        
    public ItemDisplay getItemDisplay() {
        return itemDisplay;
    }
    
    public ItemDisplay.Item getItemWithUserData(Object reference) {
        return itemDisplay.getItemWithUserData(reference);
    }

}
