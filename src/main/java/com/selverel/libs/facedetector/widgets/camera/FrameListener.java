/*
 * Callback receiving a preview frame as a Bitmap.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.graphics.Bitmap;

public interface FrameListener {
    void didGetFrame(Bitmap frame);
}
