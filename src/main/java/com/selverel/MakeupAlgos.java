/*
 * Draws an anti-aliased white mask bitmap from a filled curve of quadratic segments, with an
 * optional inner curve cut out as a hole. Callers set outer points in order through setCurvePoint,
 * optionally set inner points or the -1 flag through setInnerCurvePoint, then call getMask. The
 * points, paint, canvas and paths live on one instance from getShared and are reused across calls.
 */
package com.selverel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.selverel.libs.utils.CPUInfo;
import com.selverel.math.Vectord2D;

public class MakeupAlgos {
    /*
     * this class holds the control points for lips eyeshadow contours for makeup.
     */

    static MakeupAlgos makeupAlgos;

    /**
     * Room for 16 points each; the constructor creates every slot once, and set overwrites them in
     * place.
     */
    Vectord2D[] curvePoints = new Vectord2D[16];
    Vectord2D[] innerCurvePoints = new Vectord2D[16];
    boolean innerCurveEnabled = false;
    Paint paint = new Paint();
    Canvas canvas = new Canvas();
    Path path = new Path();
    Path innerPath = new Path();

    /**
     * Counts of points set since the last index-0 call. They count calls, so points must be given
     * in order 0, 1, 2 and so on.
     */
    int n_curvePoints, n_innerCurvePoints;

    public static void loadLibrary() {
        String arch = CPUInfo.getArchitecture();
        System.loadLibrary("makeup-"+arch);
    }

    public static MakeupAlgos getShared() {
        if (null == makeupAlgos)
            makeupAlgos = new MakeupAlgos();

        return makeupAlgos;
    }

    MakeupAlgos() {
        for (int i = 0; i < curvePoints.length; i++) {
            curvePoints[i] = new Vectord2D();
            innerCurvePoints[i] = new Vectord2D();
        }


        n_curvePoints = 0;
        n_innerCurvePoints = 0;
    }

    PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

    /**
     * Index 0 starts a new curve by resetting the count.
     */
    public void setCurvePoint(double x, double y, int pt) {
        if (pt == 0)
            n_curvePoints = 0;

        curvePoints[pt].set(x, y);
        n_curvePoints++;
    }

    public void setInnerCurvePoint(double x, double y, int pt) {
        // -1 only enables the inner curve without setting a point
        if (pt == -1) {
            innerCurveEnabled = true;
            return;
        } else if (pt == 0) {
            n_innerCurvePoints = 0;
            // Starting an inner curve at index 0 also enables it.
            innerCurveEnabled = true;
        }

        innerCurvePoints[pt].set(x, y);
        n_innerCurvePoints++;
    }

    /**
     * n should be odd: point 0 is the start, then each pair gives a control point and an end
     * point. For n = 5 this draws two quads, through 1 to 2 and through 3 to 4.
     */
    public void constructPath(Path path, Vectord2D[] curve, int n) {
        // reuse the same path, more memory efficient
        path.rewind();

        path.moveTo((float) curve[0].x, (float) curve[0].y);

        for (int i = 1; i < n; i += 2)
            path.quadTo((float) curve[i].x, (float) curve[i].y, (float) curve[i + 1].x, (float) curve[i + 1].y);
    }

    public Bitmap getMask(int w, int h) {
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mask);

        constructPath(path, curvePoints, n_curvePoints);

        if (innerCurveEnabled) {
            // EVEN_ODD leaves the area enclosed by both curves unfilled, so only the ring between
            // them is painted.
            path.setFillType(Path.FillType.EVEN_ODD);
            constructPath(innerPath, innerCurvePoints, n_innerCurvePoints);
            path.addPath(innerPath);
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setXfermode(null);

        canvas.drawPath(path, paint);

        // reset state
        innerCurveEnabled = false;

        // Because innerCurveEnabled is cleared, the hole appears only in this mask unless the
        // inner curve is enabled again; its points stay stored.
        return mask;
    }
}
