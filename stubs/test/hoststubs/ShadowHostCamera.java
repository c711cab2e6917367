/*
 * Host stand-in for the device's camera (android.hardware.Camera), a device, not rebuilt. The device has one front
 * camera unless a test says otherwise (FreshProcess). While the preview runs, the camera delivers a frame every
 * 33 ms on the main thread to the preview callback, in NV21, in the next buffer the app queued: the still picture
 * the camera sees, a mid grey wall.
 */
package hoststubs;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayDeque;

@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {
    static final long FRAME_MS = 33;

    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::deliverFrame;

    /** the device's cameras: one, facing the user */
    public static void installFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        addCameraInfo(0, info);
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MS);
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        handler.removeCallbacks(frame);
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        handler.removeCallbacks(frame);
    }

    /**
     * setOneShotPreviewCallback keeps the queued buffers here, where Android's Camera clears them.
     */
    @Implementation
    @Override
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        if (callback == null)
            buffers.clear();
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        buffers.clear();
    }

    @Implementation
    @Override
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    private void deliverFrame() {
        if (!isPreviewing())
            return;
        handler.postDelayed(frame, FRAME_MS);
        byte[] buffer = buffers.poll();
        // After setPreviewCallback, which takes no buffers, no frame ever arrives here; a device
        // sends each frame in a new array.
        if (buffer == null)
            return; // the app has not given the last buffer back yet: the frame is dropped
        Camera.Size size = getParameters().getPreviewSize();
        toNv21(size.width, size.height, buffer);
        invokePreviewCallback(buffer);
    }

    /** writes the grey picture in NV21: a full size Y plane, then V and U interleaved at half size */
    private static void toNv21(int width, int height, byte[] out) {
        int r = Color.red(Color.GRAY), g = Color.green(Color.GRAY), b = Color.blue(Color.GRAY);
        int pixels = width * height;
        java.util.Arrays.fill(out, 0, pixels, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
        for (int i = pixels; i + 1 < pixels * 3 / 2; i += 2) {
            out[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            out[i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
        }
    }
}
