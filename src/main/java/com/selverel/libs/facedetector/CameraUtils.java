/*
 * Turns camera preview buffers into bitmaps and maps images, points and rectangles between camera
 * and display orientation. CameraOrientation carries the id handed to the native converters and
 * whether width and height swap, and the sizing code reads that flag. The two matrix builders undo
 * each other, and getRotatedBitmap and the point mappers only choose between them. The face
 * mappers finish with rearrangeRectCoordinates, so the first four values stay left, top, right,
 * bottom.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;

import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraUtils {

    static final String TAG = CameraUtils.class.getSimpleName();

    /**
     * swapSize is true for exactly the 90 and 270 degree entries, since those turn a W x H image
     * into H x W.
     */
    public enum CameraOrientation {
        ROTATE0_NOFLIP(0, false), ROTATE0_FLIP(1, false), ROTATE90_NOFLIP(2, true), ROTATE90_FLIP(3, true), 
        ROTATE180_NOFLIP(4,false), ROTATE180_FLIP(5, false), ROTATE270_NOFLIP(6,true), ROTATE270_FLIP(7, true);
        
        private final int mId;
        private final boolean mSwapSize;
        CameraOrientation(int id, boolean swap) {
            mId = id;
            mSwapSize = swap;
        }
        public int getId() {
            return mId;
        }

        public boolean swapSize() {
            return mSwapSize;
        }
    }

    /**
     * Converts camera preview to bitmap.
     * IMPORTANT!
     * If you reuse the same bitmap than it must be of proper size, passed width and height, and orintaion.
     * 
     * @param dst           Destination bitmap. If null new will be allocated.
     * @param data          Original camera preview buffer.
     * @param width         real width of the camera buffer.(taken from camera parameters.preview size)
     * @param height        real height of the camera buffer.
     * @param orientation   camera orientation. IMPORTANT! width and height of destiniation bitmap may be swapped accroding to orientation.
     * @param isGray        convert camera buffer to Alpha_8 with grayscale values
     * @return              the destination bitmap
     */
    public static Bitmap convertCameraPreviewToBitmap(Bitmap dst, byte[] data, int width, int height, CameraOrientation orientation, boolean isGray) {
        // A 640x480 buffer with ROTATE90_NOFLIP needs a 480x640 bitmap, yet the native call still
        // gets the buffer's own 640 and 480.
        int bmpWidth = width;
        int bmpHeight = height;
        if (orientation.swapSize()) {
            bmpWidth = height; 
            bmpHeight = width;
        }
        
        if (dst == null) {
            if (isGray) {
                dst = BitmapUtils.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ALPHA_8);
            } else {
                dst = BitmapUtils.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            }
        }
        
        // A reused dst is checked, not resized: a wrong size or config throws before the native
        // call touches it.
        if (dst.getWidth() != bmpWidth || dst.getHeight() != bmpHeight) {
            throw new RuntimeException ("Bad bitmap size " + dst.getWidth() + " x " + dst.getHeight() + " shoudl be " + bmpWidth + " x " + bmpHeight);
        }
        if (isGray && dst.getConfig() != Bitmap.Config.ALPHA_8) {
            throw new RuntimeException ("Bad bitmap config. It should be ALPHA_8 for gray");
        }
        if (!isGray && dst.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new RuntimeException ("Bad bitmap config. It should be ARGB_8888 for rgb");
        }
        
        // dst is passed to the native conversion with the raw buffer and the orientation id, and
        // that same object is returned.
        if (isGray) {
            JNIWrapper.jniYUV2GrayWithOpenCV(dst, data, width, height, orientation.getId());
        } else {
            JNIWrapper.jniYUV2ARGBWithOpenCV(dst, data, width, height, orientation.getId());
        }
        return dst;
    }
    
    /**
     * Draws src into dst through the camera-to-display matrix, or its inverse when
     * isCameraToDisplay is false, both centered on src. A null dst is created with src's config
     * and swapped size; a supplied dst gets no size check and, being drawn on by a Canvas, must be
     * mutable.
     */
    public static Bitmap getRotatedBitmap(final Bitmap src, Bitmap dst, CameraOrientation orientation, boolean isCameraToDisplay) {
        
        int bmpWidth = src.getWidth();
        int bmpHeight = src.getHeight();
        if (orientation.swapSize()) {
            bmpWidth = src.getHeight(); 
            bmpHeight = src.getWidth();
        }

        if (dst == null) {
            dst = BitmapUtils.createBitmap(bmpWidth, bmpHeight, src.getConfig());
        }
        Log.d(TAG, "rotate " + bmpWidth + " " + bmpHeight + " " + dst.getConfig());
        
        final Matrix transform;
        if (isCameraToDisplay) {
            transform = getCameraToDisplayTransformMatrix(orientation, (float)src.getWidth()/2f, (float)src.getHeight()/2f);
        } else {
            transform = getDisplayToCameraTransformMatrix(orientation, (float)src.getWidth()/2f, (float)src.getHeight()/2f);
        }
        
        Canvas canvas = new Canvas(dst);
        Paint  paint  = new Paint();
        paint.setColor(Color.WHITE);
        // Clearing first wipes what a reused dst held, as the draw covers only where src lands.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(src, transform, null);

        return dst;
    }
    

    /**
     * Use it only as last resort 
     */
    public static Bitmap YUV2BitmapWithJpegCompression(final byte[] data, int width, int height) {

        // The NV21 buffer is compressed to JPEG at quality 50 and decoded back, so the result is
        // lossy; decodeByteArray returns null if decoding fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        yuv.compressToJpeg(new Rect(0, 0, width, height), 50, baos);

        byte[] temp = baos.toByteArray();

        Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
        return bitmap;
    }

    /**
     * Try to find preview size optimal for the screen size and orientation
     * Preview size is chosen in such way to minimize distortion (preview aspect ratio == screen aspect ratio)
     * and minimize diffrece from the screen size.
     */
    public static Size getOptimalPreviewSize(Camera.Parameters params, CameraOrientation orientation) {
        // Target size is taken in camera orientation: a screen reporting 1080 by 1920 becomes a
        // 1920x1080 target for 90 or 270 degrees.
        int screenW;
        int screenH;
        if (orientation.swapSize()) {
            screenW = DeviceInfo.getScreenHeight();
            screenH = DeviceInfo.getScreenWidth();
        } else {
            screenW = DeviceInfo.getScreenWidth();
            screenH = DeviceInfo.getScreenHeight();
        }
        
        // cap the target size at 1000 pixels
        int maxSide = Math.max(screenW, screenH);
        // Both sides are scaled by one factor with integer division: 1920x1080 becomes 1000x562,
        // as 1080*1000/1920 = 562.5 truncates.
        if (maxSide > 1000) {
            screenW = screenW * 1000 / maxSide;
            screenH = screenH * 1000 / maxSide;
        }
        
        double targetAspectRatio = (double)screenW / screenH;

        Size bestSize = null;
        double bestScore = Double.MAX_VALUE;
        {
            List<Size> supportedPreviewSize = params.getSupportedPreviewSizes();
            for (Size size : supportedPreviewSize) {
                double aspectRatio = (double)size.width / size.height;
                // Relative aspect error plus relative width and height differences, lower being
                // better. For a 1000x562 target, 640x480 scores about 0.251 + 0.360 + 0.146 =
                // 0.757, while 1280x720 scores about 0.001 + 0.280 + 0.281 = 0.562 and wins.
                double score = Math.abs(aspectRatio - targetAspectRatio) / targetAspectRatio + 
                               Math.abs((double)(size.width - screenW) / screenW) + Math.abs((double)(size.height - screenH) / screenH);
                Log.d(TAG, "Target " + screenW + " " +  screenH + " Size " + size.width + " " + size.height + " score " + score);

                // Only sizes with both sides multiples of 4 qualify; with the strict comparison,
                // the first of equal scores in list order is kept.
                boolean isWidthOK = (size.width % 4 == 0) && (size.height % 4 == 0); 
                
                if (isWidthOK && score < bestScore) {
                    bestScore = score;
                    bestSize = size;
                }
            }
        }
        
        Log.d(TAG, "BEST! " + screenW + " " +  screenH + " Size " + bestSize.width + " " + bestSize.height + " score " + bestScore);
        return bestSize;
    }
    
    /**
     * Moves the camera center to the origin, rotates and/or mirrors, then moves out to the
     * result's center, which is (cameraCenterY, cameraCenterX) when sides swap. With
     * ROTATE90_NOFLIP and center (320,240), the corner (0,0) becomes (-320,-240), rotates to
     * (240,-320) and lands at (480,0), the top-right of a 480x640 result.
     */
    public static Matrix getCameraToDisplayTransformMatrix(CameraOrientation orientation, float cameraCenterX, float cameraCenterY) {
        boolean flipCenter = false;
        Matrix transform  = new Matrix();
        transform.postTranslate(-cameraCenterX, -cameraCenterY);
        switch (orientation) {
            case ROTATE0_NOFLIP:
                break;
            case ROTATE90_NOFLIP:
                transform.postRotate(90);
                flipCenter = true;
                break;
            case ROTATE90_FLIP:
                transform.postRotate(90);
                // Mirroring follows the rotation here, so the inverse builder mirrors before it
                // rotates.
                transform.postScale(-1, 1);
                flipCenter = true;
                break;
            case ROTATE180_NOFLIP:
                transform.postRotate(180);
                break;
            case ROTATE180_FLIP:
                transform.postRotate(180);
                transform.postScale(-1, 1);
                break;
            case ROTATE270_NOFLIP:
                transform.postRotate(-90);
                flipCenter = true;
                break;
            case ROTATE270_FLIP:
                transform.postRotate(-90);
                transform.postScale(-1, 1);
                flipCenter = true;
                break;
            case ROTATE0_FLIP:
                transform.postScale(-1, 1);
                break;
        }
        if (flipCenter) {
            transform.postTranslate(cameraCenterY, cameraCenterX);
        } else {
            transform.postTranslate(cameraCenterX, cameraCenterY);
        }
        return transform;
    }
    
    /**
     * Undoes getCameraToDisplayTransformMatrix when given the display image's center: steps run in
     * reverse order with opposite angles, and for swapped cases the last translation
     * (displayCenterY, displayCenterX) gives back the camera center, e.g. (240,320) back to
     * (320,240).
     */
    public static Matrix getDisplayToCameraTransformMatrix(CameraOrientation orientation, float displayCenterX, float displayCenterY) {
        boolean flipCenter = false;
        Matrix transform  = new Matrix();
        transform.postTranslate(-displayCenterX, -displayCenterY);
        switch (orientation) {
            case ROTATE0_NOFLIP:
                break;
            case ROTATE90_NOFLIP:
                transform.postRotate(-90);
                flipCenter = true;
                break;
            case ROTATE90_FLIP:
                transform.postScale(-1, 1);
                transform.postRotate(-90);
                flipCenter = true;
                break;
            case ROTATE180_NOFLIP:
                transform.postRotate(180);
                break;
            case ROTATE180_FLIP:
                transform.postScale(-1, 1);
                transform.postRotate(180);
                break;
            case ROTATE270_NOFLIP:
                transform.postRotate(90);
                flipCenter = true;
                break;
            case ROTATE270_FLIP:
                transform.postScale(-1, 1);
                transform.postRotate(90);
                flipCenter = true;
                break;
            case ROTATE0_FLIP:
                transform.postScale(-1, 1);
                break;
        }
        if (flipCenter) {
            transform.postTranslate(displayCenterY, displayCenterX);
        } else {
            transform.postTranslate(displayCenterX, displayCenterY);
        }
        return transform;
    }
    
    
    /**
     * Points are packed as x0, y0, x1, y1 and so on; the center is in camera-image coordinates.
     */
    public static void mapPointsFromCameraToDisplay(float[] src, float[] dst, CameraOrientation orientation, float cameraCenterX, float cameraCenterY) {
        Matrix transform = getCameraToDisplayTransformMatrix(orientation, cameraCenterX, cameraCenterY);
        transform.mapPoints(dst, src);
    }
    public static void mapPointsFromDisplayToCamera(float[] src, float[] dst, CameraOrientation orientation, float displayCenterX, float displayCenterY) {
        Matrix transform  = getDisplayToCameraTransformMatrix(orientation, displayCenterX, displayCenterY);
        transform.mapPoints(dst, src);
    }
    
    /**
     * Maps 20 x,y points in the chosen direction, with the center of the source side's image. Only
     * elements 0 to 3 are then reordered as a rectangle; the other 18 points stay as mapped.
     */
    public static void mapFacePoints(float[] src, float[] dst, CameraOrientation orientation, float centerX, float centerY, boolean isFromCamera) {
        AssertUtils.assertOn(src.length == 40 && dst.length == 40, "Face points data are assumed to be array of 40 elements.");
        if (isFromCamera) {
            mapPointsFromCameraToDisplay(src, dst, orientation, centerX, centerY);
        } else {
            mapPointsFromDisplayToCamera(src, dst, orientation, centerX, centerY);
        }
        rearrangeRectCoordinates(dst);
    }

    public static void mapFaceCoordinates(float[] src, float[] dst, CameraOrientation orientation, float centerX, float centerY, boolean isFromCamera) {
        AssertUtils.assertOn(src.length == 4 && dst.length == 4, "Face coordinates are assumed to be array of 4 elements.");
        if (isFromCamera) {
            mapPointsFromCameraToDisplay(src, dst, orientation, centerX, centerY);
        } else {
            mapPointsFromDisplayToCamera(src, dst, orientation, centerX, centerY);
        }
        rearrangeRectCoordinates(dst);
    }


    /**
     * A flip or rotation can put the first corner right of or below the second. With ROTATE0_FLIP
     * around x center 100, x values 10 and 50 map to 190 and 150 and are reordered to 150 and 190.
     * Elements past index 3 are untouched.
     */
    public static void rearrangeRectCoordinates(float[] coords) {
        AssertUtils.assertOn(coords.length >= 4, "Rect coordinates must contain at least 4 elements.");
        float left   = Math.min(coords[0], coords[2]);
        float top    = Math.min(coords[1], coords[3]);
        float right  = Math.max(coords[0], coords[2]);
        float bottom = Math.max(coords[1], coords[3]);
        coords[0] = left; coords[1] = top; coords[2] = right; coords[3] = bottom;
    }
    


}
