/*
 * Base for wheel-menu pieces that draw inside an annular sector held in arcBound. Subclasses
 * override onArcBoundsChange to rebuild their paths or matrices whenever setArcBounds changes the
 * sector. draw does nothing at this level.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class ArcDrawable extends Drawable{
    
    /**
     * getArcBounds returns this same instance, so writing its fields directly skips
     * onArcBoundsChange.
     */
    final ArcRect arcBound = new ArcRect();
    public static final double EPSILON = 0.0001;

    public void onArcBoundsChange () {};
    
    /**
     * Copies the values and always fires onArcBoundsChange, even when nothing differs.
     */
    public void setArcBounds(ArcRect bound) {
        arcBound.set(bound);
        onArcBoundsChange();
    }
    
    public boolean isEqual(double a, double b) {
        return (Math.abs(a - b) < EPSILON);
    }
    /**
     * Fires the callback only when at least one value moves by EPSILON or more, so repeating a
     * layout with the same bounds rebuilds nothing.
     */
    public void setArcBounds(double angleStart, double angleEnd, double rStart, double rEnd) {
        if (!isEqual(angleStart, arcBound.angleStart) || !isEqual(angleEnd, arcBound.angleEnd) || 
                !isEqual(rStart, arcBound.rStart)      || !isEqual(rEnd, arcBound.rEnd)) {
            arcBound.set(angleStart, angleEnd, rStart, rEnd);
            onArcBoundsChange();
        }
    }
    
    public ArcRect getArcBounds () {
        return arcBound;
    }

    // one segment per two degrees of arc
    public int getSegments () {
        // A span of π/2 gives 90 / 2 = 45. A reversed span gives zero or a negative count, which
        // setupPath(Path, int) raises to 2.
        return (int)(arcBound.getArcAngle() * 57.29577951308232 / 2);
    }
    @Override
    public void draw(Canvas canvas) {
        //nothing
    }

    @Override
    public int getOpacity() {
        return 0xfffffffd;
    }

    @Override
    public void setAlpha(int alpha) {
        // we dont want transparent
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // we dont want colorFilter
    }

}
