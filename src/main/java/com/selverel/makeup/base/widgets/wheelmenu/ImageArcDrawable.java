/*
 * Draws a bitmap clipped to the segmented sector and positioned by a matrix rebuilt in
 * onArcBoundsChange. The matrix scales the bitmap, centers it, moves it out to the inner radius
 * and rotates it to angleStart. scaleImage, center and fitWithinArc take effect only at the next
 * bounds change.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ImageArcDrawable extends ArcDrawable {
    private static final String TAG = "ImageArcDrawable";
    Bitmap bitmap;

    Paint paint;
    Matrix matrix = new Matrix(), inverse = new Matrix();
    Path path = new Path();

    public float scaleImage = 1.0f;
    public boolean center = false;
    public boolean fitWithinArc = false;

    public ImageArcDrawable(Bitmap bitmap) {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);

        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.save();
            try
            {
                // If clipping throws, the exception is printed and the bitmap is drawn unclipped.
                canvas.clipPath(path);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
        }
    }

    /**
     * Straight distance between the two inner-radius corners, the chord at rStart.
     */
    public double lbdistance (ArcRect arc) {
        double a = (Math.cos(arc.angleStart) * arc.rStart) - (Math.cos(arc.angleEnd) * arc.rStart);
        double b = (Math.sin(arc.angleStart) - Math.sin(arc.angleEnd)) * arc.rStart;
        return Math.sqrt((a * a) + (b * b));
    }

    @Override
    public void onArcBoundsChange() {
        ArcRect arc = getArcBounds();

        path.rewind();
        arc.setupPath(path, getSegments());

        matrix.reset();
        // Radial depth of the sector. With fitWithinArc it shrinks by the cosine of half the span.
        float length = (float)(arc.rEnd - arc.rStart);
        if (fitWithinArc) {
            double halfAngle = (arc.getArcAngle()) / 2.0; 
            length *= (float) Math.cos(halfAngle);
        } 
            // Pre-operations apply to points in reverse order: a bitmap point is scaled first,
            // then shifted, then moved out by rStart, then rotated.
            matrix.preRotate((float)(arc.angleStart * 57.29577951308232));
            matrix.preTranslate((float)arc.rStart, 0);
            // Example: depth 100, bitmap width 100 and scaleImage 1 give 1.5.
            float scale = bitmap == null ? 1 : scaleImage * 1.5f * length / bitmap.getWidth();

            double distance = arc.getArcAngle() * arc.rEnd;
            if (distance < 0) distance = -distance;
            if (bitmap != null) {
                // If the scaled height falls short of the outer arc length, the scale grows to
                // cover it. A span of π/2 with rEnd 150 gives 235.6 over a height of 100, so the
                // scale becomes about 2.36.
                if (bitmap.getHeight() * scale < distance) {
                    scale = scaleImage * (float)(distance / bitmap.getHeight());
                }

                // Arc length at the mean radius, about 157 in the example. center shifts the
                // bitmap by half its scaled height less half of this length.
                double translateY = arc.getArcAngle() * (arc.rEnd + arc.rStart) / 2;
                if (center)
                    matrix.preTranslate(0, -(float)(((double) bitmap.getHeight() * scale / 2.0) - (translateY / 2.0)));
                // Centers the bitmap along the radius; in the example (100 − 236) / 2 ≈ −68.
                matrix.preTranslate((length - bitmap.getWidth() * scale) / 2f, 0);
            }
            matrix.preScale(scale,scale);

            // inverse maps canvas points back to bitmap coordinates.
            matrix.invert(inverse);
    }
}
