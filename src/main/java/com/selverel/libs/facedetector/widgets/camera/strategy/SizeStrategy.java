/*
 * Chooses one preview size from the camera's supported list, given target dimensions that an
 * implementation may ignore.
 */
package com.selverel.libs.facedetector.widgets.camera.strategy;

import android.hardware.Camera;

import java.util.List;

public interface SizeStrategy
{
    public abstract Camera.Size pickSize(List<Camera.Size> sizes, int targetWidth, int targetHeight);
}
