/*
 * Combines several ArcDrawables into one. Arc-bounds changes, bounds changes, draws and state
 * changes are forwarded to each layer in array order, so later layers paint over earlier ones.
 * Each layer's callback is pointed at this drawable, so a layer's invalidation or scheduling is
 * reported as this drawable's own and reaches whatever callback is set on it.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Arc drawables drawn one over another in the same arc bounds. */
public class LayerDrawable extends ArcDrawable {

    final ArcDrawable[] layers;
    final Drawable.Callback callback;

    public LayerDrawable(ArcDrawable[] layers) {
        this.layers = layers;
        callback = new Drawable.Callback() {

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
                LayerDrawable.this.unscheduleSelf(what);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                LayerDrawable.this.scheduleSelf(what, when);
            }

            @Override
            public void invalidateDrawable(Drawable who) {
                LayerDrawable.this.invalidateSelf();
            }
        };
        // Done in the constructor, so the layers are wired before the first draw and any later
        // change in one layer redraws the whole stack.
        for (ArcDrawable layer : layers)
            layer.setCallback(callback);
    }

    @Override
    public void onArcBoundsChange() {
        for (ArcDrawable layer : layers)
            layer.setArcBounds(getArcBounds());
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        for (ArcDrawable layer : layers)
            layer.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        for (ArcDrawable layer : layers)
            layer.draw(canvas);
    }

    @Override
    public boolean isStateful() {
        // Returns at the first stateful layer; with no layers the stack is not stateful.
        for (ArcDrawable layer : layers) {
            if (layer.isStateful())
                return true;
        }
        return false;
    }

    @Override
    public boolean onStateChange(int[] state) {
        // Every layer gets the state even after one reports a change, since |= does not
        // short-circuit; the result is true if any layer changed.
        boolean changed = false;
        for (ArcDrawable layer : layers)
            changed |= layer.setState(state);
        return changed;
    }
}
