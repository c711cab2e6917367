package com.selverel.libs.math;

import java.io.Serializable;

/**
 * This class represents a range of values, with min and max.  It is useful
 * for describing ranges, intervals, etc.

 * It also offers a few general functions like clamping, interpolation and normalization.
 */
public class RangeDouble implements Serializable {
    private static final long serialVersionUID = 1L;

    public double min = 0;
    public double max = 0;

    public RangeDouble() {
    }

    public RangeDouble(double _min, double _max) {
        min = _min;
        max = _max;
    }

    /**
     * Values below min become min and values above max become max. NaN fails both comparisons and
     * also fails the range check, so it reaches the throw.
     */
    public double clamp(double x) {
        if (x < min)
            x = min;
        else
            if (x > max)
                x = max;
            else
                if (!(x >= min && x <= max))
                    throw new IllegalArgumentException("x is strange " + x);
        return x;
    }

    /**
     * Maps 0 to min and 1 to max; other x extrapolate. For range 2..6, x = 0.5 gives 0.5 * 4 + 2 =
     * 4.
     */
    public double interpolate(double x) {
        double len = max - min;
        double r = x * len  +  min;
        return r;
    }

    //remaps to range 0 to 1
    public double normalize(double x) {
        // Inverse of interpolate. For range 2..6, x = 4 gives (4 - 2) / 4 = 0.5. With min == max
        // the double division gives infinity or NaN instead of throwing.
        x -= min;
        double len = max - min;
        return x / len;
    }

    public void set(RangeDouble other) {
        min = other.min;
        max = other.max;
    }

    public void set(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
