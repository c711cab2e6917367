/*
 * Describes an aspect as a width and height pair, where width -1 with height 1 marks it unset.
 * aspect() divides width by height, and isSet needs both values non-negative and finite according
 * to NumberUtils.isFinite.
 */
package com.selverel.libs.facedetector.widgets.camera.aspect;

import com.selverel.math.NumberUtils;

public class AspectInfo
{
    public AspectInfo()
    {
        width = -1;
        height = 1;
    }

    public AspectInfo(double ratio)
    {
        width = ratio;
        height = 1;
    }

    public AspectInfo(final double width, final double height)
    {
        this.width = width;
        this.height = height;
    }

    public double aspect()
    {
        return this.width / this.height;
    }

    public void unset()
    {
        width = -1;
        height = 1;
    }

    public boolean isSet()
    {
        return !(width < 0 || height < 0) && NumberUtils.isFinite(width, height);
    }

    public double width;

    public double height;
}
