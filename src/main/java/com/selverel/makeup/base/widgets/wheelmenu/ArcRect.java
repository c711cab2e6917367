/*
 * Describes an annular sector around the origin by start and end angle in radians and by inner and
 * outer radius, and turns it into Path outlines or derived measures. setupPath(Path) traces true
 * circular arcs, while setupPath(Path, int) approximates them with straight segments and closes
 * the shape. getArcAngle is the signed end minus start, and the other measures build on it, so a
 * reversed range gives negative spans.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Path;
import android.graphics.RectF;

import com.selverel.math.Vector2D;

public class ArcRect {
    public double angleStart = 0, angleEnd = 0, rStart = 0, rEnd = 0;
    
    /**
     * Wraps by whole turns into [0, 2π]. 2π itself is kept as is, and −π/2 becomes 3π/2.
     */
    public static double normalizeAngle(double angle) {
        while (angle > Math.PI * 2) angle -= Math.PI * 2;
        while (angle < 0) angle += Math.PI * 2;
        return angle;
    }
    /**
     * Scratch oval reused for both arcs of setupPath(Path), so each arc overwrites it.
     */
    private RectF ovalRect = new RectF();
    
    public void set(ArcRect bounds) {
        this.angleStart = bounds.angleStart;
        this.angleEnd = bounds.angleEnd;
        this.rStart = bounds.rStart;
        this.rEnd = bounds.rEnd;
    }

    public void set(double angleStart, double angleEnd, double rStart, double rEnd) {
        this.angleStart = angleStart;
        this.angleEnd = angleEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
    }

    
    /**
     * Traces the start edge, the outer arc, the end edge and the inner arc run back toward
     * angleStart. The path is rewound first and is left open.
     */
    public void setupPath (Path path) {
        path.rewind ();
        // start line
        path.moveTo((float)(Math.cos(angleStart) * rStart),(float)(Math.sin(angleStart) * rStart));
        path.lineTo((float)(Math.cos(angleStart) * rEnd),(float)(Math.sin(angleStart) * rEnd));
        
        
        // arcTo takes degrees, so the radian start and span are converted here.
        float startAngle = (float)(angleStart * 57.29577951308232);
        float sweepAngle = (float)(getArcAngle() * 57.29577951308232);

        //outer arc
        ovalRect.left = (float)(Math.cos(Math.PI) * rEnd);
        // With left, right and bottom, these bounds make the square from −rEnd to rEnd on both
        // axes: the full circle of radius rEnd around the origin.
        ovalRect.top = (float)(Math.sin(Math.PI * 3 / 2) * rEnd);
        ovalRect.right = (float)(Math.cos(0) * rEnd);
        ovalRect.bottom = (float)(Math.sin(Math.PI / 2) * rEnd);

        path.arcTo(ovalRect, startAngle, sweepAngle);

        path.lineTo((float)(Math.cos(angleEnd) * rStart),(float)(Math.sin(angleEnd) * rStart));

        // inner arc, drawn backwards
        if (Math.abs(rStart) > ArcDrawable.EPSILON) {
            // Skipped when the inner radius is about zero, since the end edge already reaches the
            // origin. The negative sweep runs from angleEnd back to angleStart.
            startAngle = (float)(angleEnd * 57.29577951308232);
            sweepAngle = (float)-(getArcAngle() * 57.29577951308232);
            
            ovalRect.left = (float)(Math.cos(Math.PI) * rStart);
            ovalRect.top = (float)(Math.sin(Math.PI * 3 / 2) * rStart);
            ovalRect.right = (float)(Math.cos(0) * rStart);
            ovalRect.bottom = (float)(Math.sin(Math.PI / 2) * rStart);

            path.arcTo(ovalRect, startAngle, sweepAngle );
        }

    }
    
    /**
     * Appends a closed polygon without rewinding, so callers rewind first. The count is held to
     * 2..64 and is used for both the inner run and the outer run.
     */
    public void setupPath (Path path, int segments) {
        segments = (segments < 2 ? 2 : segments);
        segments = (segments > 64 ? 64 : segments);

        // start line
        path.moveTo((float)(rStart * Math.cos(angleStart)), (float)(rStart * Math.sin(angleStart)));

        //inner points
        if (Math.abs(rStart) > ArcDrawable.EPSILON) {
            // The first inner point repeats the moveTo point. With rStart about zero this loop is
            // skipped and the polygon becomes a wedge from the origin.
            for (int i = 0; i < segments; i++) {
                double interpolate = (double)i/(double)(segments - 1);
                double deltaAngle = angleEnd * interpolate + angleStart * (1.0 - interpolate);
                path.lineTo((float)(rStart * Math.cos(deltaAngle)),(float)(rStart * Math.sin(deltaAngle)));            
            }
        }

        //outer points
        for (int i = 0; i < segments; i++) {
            // The outer radius runs in reverse, from angleEnd to angleStart, so the outline does
            // not cross itself. With 2 segments the order is inner start, inner end, outer end,
            // outer start, then close.
            double interpolate = (double)i/(double)(segments - 1);
            double deltaAngle = angleEnd * (1.0 - interpolate) + angleStart * interpolate;
            path.lineTo((float)(rEnd * Math.cos(deltaAngle)),(float)(rEnd * Math.sin(deltaAngle)));            
        }
        
        path.close();
    }
    
    /**
     * Z part of the 2D cross product; half of it is a triangle's signed area.
     */
    double cross(double x0, double y0, double x1, double y1) {
        return x0 * y1 - y0 * x1; 
    }

    // area-weighted centroid of the two triangles spanning the arc corners
    public void  getCentroid (Vector2D centroid) {
        //first triangle between 0,1,2 point
        double x0, y0, x1, y1, x2, y2;
        
        // Curved edges are ignored. The first triangle is inner start, outer start, outer end.
        x0 = Math.cos(angleStart) * rStart;
        y0 = Math.sin(angleStart) * rStart;
        
        x1 = Math.cos(angleStart) * rEnd;
        y1 = Math.sin(angleStart) * rEnd;

        x2 = Math.cos(angleEnd) * rEnd;
        y2 = Math.sin(angleEnd) * rEnd;
        
        
        double area1 = .5f * cross(x1 - x0, y1 - y0, x2 - x0, y2 - y0);
        if (area1 < 0) area1 = -area1;

        double cx = area1 * (x0 + x1 + x2) /3.0; 
        double cy = area1 * (y0 + y1 + y2) /3.0; 

        //second triangle between 0,1,2 point
        
        x0 = Math.cos(angleStart) * rStart;
        y0 = Math.sin(angleStart) * rStart;
        
        x1 = Math.cos(angleEnd) * rEnd;
        y1 = Math.sin(angleEnd) * rEnd;

        x2 = Math.cos(angleEnd) * rStart;
        y2 = Math.sin(angleEnd) * rStart;
        
        // The second triangle is inner start, outer end, inner end, sharing the diagonal with the
        // first.
        double area2 = .5f * cross(x1 - x0, y1 - y0, x2 - x0, y2 - y0);
        if (area2 < 0) area2 = -area2;

        cx += area2 * (x0 + x1 + x2) /3.0; 
        cy += area2 * (y0 + y1 + y2) /3.0; 
        
        // If both areas are zero, as with a zero span or equal radii, this is 0/0 and the centroid
        // becomes NaN.
        cx /= (area1 + area2);
        cy /= (area1 + area2);

        centroid.x = (float)cx;
        centroid.y = (float)cy;
    }
    
    // how wide is this object
    public double getArcAngle () {
        // Signed, with no wrapping: negative when angleEnd is below angleStart.
        return angleEnd - angleStart;
    }
    
    // how long is the chord that is connected to this part of the arc
    public double getArcChord () {
        // Example: rEnd 100 and a span of π/3 give 2·100·0.5 = 100.
        return (2.0 * rEnd * Math.sin (getArcAngle() / 2.0));
    }
    
    // the circumference formed by the radii and the angle range. 
    public double getArcCircumference () {
        // Arc length along the outer radius; rEnd 100 and a span of π/2 give about 157.
        return rEnd * getArcAngle(); 
    }
    
    // distance between radii start end. 
    public double getArcLength () {
        return rEnd - rStart;
    }
    
    public double getCenterAngle () {
        // Midpoint of the range, so 0 to π/2 gives π/4.
        return angleStart + (getArcAngle() / 2.0);
    }
    
}
