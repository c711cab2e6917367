/*
 * Fills the segmented sector outline with a color taken from a wrapped library ButtonDrawable.
 * That wrapped object receives this drawable's state changes, and its invalidate and schedule
 * requests are relayed to this drawable. Each draw calls drawBegin, getDrawColor and
 * drawEnd(false) on it around the fill.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class ButtonDrawable extends ArcDrawable {

    /**
     * Fully qualified because its simple name is the same as this class.
     */
    com.selverel.libs.drawable.ButtonDrawable buttonDrawable
    = new com.selverel.libs.drawable.ButtonDrawable();

    Path path = new Path();
    Paint paint;
    Drawable.Callback callback;
    
    public ButtonDrawable () {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);

        // Passes the wrapped drawable's requests on to this drawable, whose own callback decides
        // where they go.
        callback = new Drawable.Callback() {

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                ButtonDrawable.this.unscheduleSelf (what);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                ButtonDrawable.this.scheduleSelf(what, when);
            }

            @Override
            public void invalidateDrawable(Drawable who) {
                ButtonDrawable.this.invalidateSelf();
            }
        };
        
        buttonDrawable.setCallback(callback);
    }
    
    
    @Override
    public void draw(Canvas canvas) {
            // The color is read between drawBegin and drawEnd, so this order is kept.
            buttonDrawable.drawBegin();
            int color = buttonDrawable.getDrawColor();
            paint.setColor(color);
            canvas.drawPath(path, paint);
            buttonDrawable.drawEnd(false);
    }

    @Override
    public void onArcBoundsChange() {
        path.rewind();
        // Rewound first because setupPath(Path, int) appends to the path.
        getArcBounds().setupPath(path, getSegments());
    }
    
    /**
     * Stored directly on the wrapped object. No invalidation is requested here.
     */
    public void setBaseColor (int color) {
        buttonDrawable.baseColor = color;
    }

    public void setToColor (int color) {
        buttonDrawable.toColor = color;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Returns the wrapped drawable's answer, which tells the framework whether to redraw.
        return buttonDrawable.setState(state);
    }
}
