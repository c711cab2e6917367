/*
 * Fills the segmented sector polygon with one anti-aliased paint color. The path is rebuilt on
 * each bounds change, and setColor only changes the paint.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ColorDrawable extends ArcDrawable {

    Path path;
    Paint paint;
    public ColorDrawable() {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void onArcBoundsChange() {
        // Rewound first because setupPath(Path, int) appends to the path.
        path.rewind();
        getArcBounds().setupPath(path, getSegments());
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

}
