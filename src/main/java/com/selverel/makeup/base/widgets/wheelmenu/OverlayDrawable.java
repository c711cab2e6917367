/*
 * Draws a texture clipped to the segmented sector, with no Paint. onArcBoundsChange scales the
 * texture so its height matches the radial depth, moves it out to the inner radius and rotates it
 * to angleStart. With a null texture nothing is built or drawn.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

public class OverlayDrawable extends ArcDrawable {

    Bitmap texture;
    Matrix matrix = new Matrix(), inverse = new Matrix();
    Path path = new Path();

    public OverlayDrawable(Bitmap texture) {
        this.texture = texture;
    }

    @Override
    public void draw(Canvas canvas) {
        if (texture != null) {
            canvas.save();
            try
            {
                // If clipping throws, the exception is printed and the texture is drawn unclipped.
                canvas.clipPath(path);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            canvas.drawBitmap(texture, matrix, null);
            canvas.restore();
        }
    }

    @Override
    public void onArcBoundsChange() {
        if (texture != null) {
            ArcRect arc = getArcBounds();

            path.rewind();
            arc.setupPath(path, getSegments());

            matrix.reset();
            matrix.preRotate((float)(arc.angleStart * 180 / Math.PI));
            matrix.preTranslate((float)arc.rStart, 0.0f);
            float scale = (float)(arc.rEnd - arc.rStart);
            // Example: a depth of 100 over a texture 50 high gives scale 2.
            scale = scale / (float)texture.getHeight();
            matrix.preScale(scale,scale);
            matrix.invert(inverse);
        }
    }
}
