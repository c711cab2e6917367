package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

/**
 * forces a specific aspect ratio, intrinsic width and height. <br>
 * if aspect ratio is larger than actual, sets width, otherwise sets height. <br>
 * 
 */
public class AspectDrawable extends Drawable {
    double aspect;
    int owidth, oheight; // original width height
    int width, height; // modified to match aspect if necessary (must be larger)

    public void setDim(int w, int h) {
        setDim(w, h, aspect);
    }

    public void setAspect(double a) {
        setDim(owidth, oheight, a);
    }

    /**
     * Grows one side so that width/height equals a, and never shrinks either side. Example: w=100,
     * h=100, a=2.0 gives 200x100, while a=0.5 gives 100x200.
     */
    public void setDim(int w, int h, double a) {
        if (w <= 0 || h <= 0)
            throw new IllegalArgumentException("w and h must be > 0 : " + w + ", " + h);
        owidth = w;
        oheight = h;
        width = w;
        height = h;
        aspect = a;
        double oa = ((double) width) / height;
        if (aspect > oa) {
            width = (int) Math.round(height * aspect);
        } else {
            height = (int) Math.round(width / aspect);
        }
        invalidateSelf();
    }

    public double getOriginalAspect() {
        return ((double) owidth) / oheight;
    }

    /**
     * Draws nothing; only the intrinsic size this drawable reports is used.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

}
