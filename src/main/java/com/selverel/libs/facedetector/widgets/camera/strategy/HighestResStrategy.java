/*
 * Picks the supported size with the largest pixel area and ignores the target dimensions. Because
 * the comparison is strict, the earliest of equal areas wins, so 1920x1080 beats 1280x720. An
 * empty list throws on sizes.get(0).
 */
package com.selverel.libs.facedetector.widgets.camera.strategy;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class HighestResStrategy implements SizeStrategy
{

    private static final String TAG = "HighestResStrategy";

    public static double area(Camera.Size size)
    {
        return size.width * size.height;
    }

    @Override
    public Camera.Size pickSize(List<Camera.Size> sizes, int targetWidth, int targetHeight)
    {
        double bestArea = area(sizes.get(0));
        Camera.Size optimalSize = sizes.get(0);

        for (Camera.Size size : sizes)
        {
            Log.d(TAG, "supported size = " + size.width + "x" + size.height);

            double area = area(size);

            if (area > bestArea)
            {
                bestArea = area;
                optimalSize = size;
            }
        }

        Log.d(TAG, "chosen size = " + optimalSize.width + "x" + optimalSize.height);

        return optimalSize;
    }

}
