/*
 * Holds polygon vertices as parallel x and y double arrays. Setting from double arrays copies
 * them, while setting from Vector2D points writes into arrays the polygon owns. The class computes
 * bounds, a vertex average and even-odd point containment, and builds a whole-polygon check on
 * that point test.
 */
package com.selverel.math;

import android.graphics.RectF;

public class Polygon
{
    /**
     * The set overloads keep this equal to the array lengths, which every loop relies on.
     */
    private int polySides;
    double[] polyY;
    double[] polyX;

    public Polygon(double[] ws, double[] hs)
    {
        set(ws, hs);
    }
    
    /**
     * Leaves the arrays null, so one of the set methods must run before any other call.
     */
    public Polygon()
    {
    }

    public Polygon(int sides)
    {
        this.polySides = sides;
        this.polyY = new double[sides];
        this.polyX = new double[sides];
    }

    public void set(Polygon other)
    {
        set(other.polyX, other.polyY);
    }

    public Polygon(Vector2D[] points)
    {
        set(points);
    }

    /**
     * When the length matches, the existing arrays are overwritten in place instead of
     * reallocated.
     */
    public void set(Vector2D[] points)
    {
        double[] x;
        double[] y;

        // reuse the current arrays when they already have the right size
        if (polyX != null && polyX.length == points.length)
        {
            x = polyX;
            y = polyY;
        }
        else
        {
            x = new double[points.length];
            y = new double[points.length];
        }

        for (int i = 0; i < points.length; i++)
        {
            x[i] = points[i].x;
            y[i] = points[i].y;
        }

        set(x, y, false);
    }

    /**
     * Copies both arrays, so later changes to the caller's arrays do not reach the polygon;
     * mismatched lengths throw.
     */
    public void set(double[] ws, double[] hs)
    {
        if (ws.length != hs.length)
        {
            throw new RuntimeException(
                    "y points must be same amount as x points");
        }

        set(ws, hs, true);
    }

    /**
     * With copy false, the given arrays are adopted directly and later writes to them change the
     * polygon.
     */
    private void set(double[] ws, double[] hs, boolean copy)
    {
        if (copy)
        {
            polyX = new double[ws.length];
            polyY = new double[hs.length];

            for (int i = 0; i < polyX.length; i++)
            {
                polyX[i] = ws[i];
                polyY[i] = hs[i];
            }
        }
        else
        {
            polyX = ws;
            polyY = hs;
        }

        polySides = polyX.length;
    }

    /**
     * Overwrites vertex i in place; the count of sides is unchanged.
     */
    public void set(double w, double h, int i)
    {
        polyX[i] = w;
        polyY[i] = h;
    }

    public double getX(int i)
    {
        return polyX[i];
    }

    public double getY(int i)
    {
        return polyY[i];
    }

    public int getSides()
    {
        return polySides;
    }

    /**
     * Writes the min and max of the vertices into left, top, right and bottom; at least one vertex
     * is required.
     */
    public void computeBounds(RectF rect)
    {
        double left, right, top, bottom;

        left = right = polyX[0];
        top = bottom = polyY[0];

        for (int i = 0; i < polySides; i++)
        {
            if (right < polyX[i])
            {
                right = polyX[i];
            }
            if (left > polyX[i])
            {
                left = polyX[i];
            }
            if (top > polyY[i])
            {
                top = polyY[i];
            }
            if (bottom < polyY[i])
            {
                bottom = polyY[i];
            }
        }

        rect.set((float) left, (float) top, (float) right, (float) bottom);
    }

    /**
     * Averages the vertices, which is not the same as the area centroid for an uneven polygon.
     */
    public void pointAverage(Vectord2D average)
    {
        average.zero();

        for (int i = 0; i < polySides; i++)
        {
            average.add(polyX[i], polyY[i]);
        }

        average.divide(polySides);
    }

    /**
     * Even-odd ray cast: toggles for each edge crossing the horizontal line at h left of w. The
     * half-open test (< h on one end, >= h on the other) counts a vertex on the line once and
     * guarantees the two y values differ before dividing. For the square 0..10, point (5,5)
     * crosses only the x=0 edge, so the result is true.
     */
    public boolean contains(double w, double h)
    {
        boolean oddTransitions = false;

        for (int i = 0, j = polySides - 1; i < polySides; j = i++)
        {
            if ((polyY[i] < h && polyY[j] >= h) || (polyY[j] < h && polyY[i] >= h))
            {
                if (polyX[i] + (h - polyY[i]) / (polyY[j] - polyY[i])
                        * (polyX[j] - polyX[i]) < w)
                {
                    oddTransitions = !oddTransitions;
                }
            }
        }

        return oddTransitions;
    }

    /**
     * Only the other polygon's vertices are tested, not its edges.
     */
    public boolean isFullyContained(Polygon polygon)
    {
        for (int i = 0; i < polygon.polyY.length; i++)
        {
            if (!contains(polygon.polyX[i], polygon.polyY[i]))
            {
                return false;
            }
        }
        return true;
    }
}
