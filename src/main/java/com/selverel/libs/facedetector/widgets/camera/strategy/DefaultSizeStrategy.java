/*
 * Chooses the supported preview size whose height is closest to targetHeight, after logging every
 * size. targetWidth only feeds targetRatio, which the later fallback passes use.
 */
package com.selverel.libs.facedetector.widgets.camera.strategy;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class DefaultSizeStrategy implements SizeStrategy
{
    @Override
    public Camera.Size pickSize(List<Camera.Size> sizes, int targetWidth, int targetHeight)
    {
        double targetRatio = -1;

        Log.i("Camera Preview", "starting getOptimalPreviewSize");

        for (Camera.Size size : sizes)
        {
            Log.i("Camera Preview", "sizes dump:" + size.width + ", " + size.height);
        }

        // targetRatio stays -1 when either target is zero or negative.
        if (targetWidth > 0 && targetHeight > 0)
        {
            targetRatio = (double) targetWidth / targetHeight;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeightTemp = targetHeight;

        // Pick the size whose height is closest to the target height
        for (Camera.Size size : sizes)
        {
            double ratio = (double) size.width / size.height;

            // The comparison is strict, so among equal height differences the earliest listed size
            // wins. Example: target 720 with 640x480 and 1280x720 gives differences 240 and 0,
            // picking 1280x720.
            if (Math.abs(size.height - targetHeightTemp) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeightTemp);
            }
        }

        // Nothing found, pick the closest aspect ratio

        if (optimalSize == null)
        {
            double minRatioDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes)
            {
                if (Math.abs((double) size.height / size.width - targetRatio) < minRatioDiff)
                {
                    optimalSize = size;
                    minRatioDiff = Math.abs((double) size.height / size.width - targetRatio);
                }
            }
        }

        // fall back, pick the one with the largest height to width ratio
        if (optimalSize == null)
        {
            double maxRatio = Double.MIN_VALUE;

            for (Camera.Size size : sizes)
            {
                double ratio = (double) size.height / size.width;

                if (ratio > maxRatio)
                {
                    optimalSize = size;
                    maxRatio = ratio;
                }
            }
        }

        // An empty list skips every loop and returns null.
        return optimalSize;
    }

}
