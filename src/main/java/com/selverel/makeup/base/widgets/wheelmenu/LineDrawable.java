/*
 * Strokes one straight line from the inner radius at angleStart to the outer radius at angleEnd,
 * rebuilt on each bounds change. Unlike the other pieces it ignores the segment count.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selverel.utils.DeviceInfo;

public class LineDrawable extends ArcDrawable {

    Paint paint;
    Path path;
    public LineDrawable() {
        super();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // The initial width comes from DeviceInfo.dpToPixels(2) until setStrokeWidth replaces it.
        paint.setStrokeWidth(DeviceInfo.dpToPixels(2));

        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onArcBoundsChange() {
        path.rewind();
        // With equal start and end angles this draws a radial divider.
        path.moveTo((float)(Math.cos(arcBound.angleStart) * arcBound.rStart),(float)(Math.sin(arcBound.angleStart) * arcBound.rStart));
        path.lineTo((float)(Math.cos(arcBound.angleEnd) * arcBound.rEnd),(float)(Math.sin(arcBound.angleEnd) * arcBound.rEnd));
    }

    public void setColor (int color) {
        paint.setColor(color);
    }


    public void setStrokeWidth (float width) {
        paint.setStrokeWidth(width);
    }

}
