/*
 * Wraps the platform face detector: the input bitmap is copied into an RGB_565 bitmap whose width
 * is a multiple of 4, faces are found in that copy, and results become MFRect boxes estimated from
 * eye position and distance. The copy shares the input's origin and scale and loses at most three
 * right-hand columns, so boxes apply to the input directly.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.util.Log;

import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;
import com.selverel.utils.DeviceInfo;

@SuppressWarnings("deprecation")
public class FaceDetectorUtils {
    static final String TAG = FaceDetectorUtils.class.getSimpleName();

    /**
     * Width is rounded down, e.g. 1023 to 1020, and src is drawn at (0,0) without scaling, so only
     * the rightmost columns are cut; height is kept.
     */
    public static Bitmap getSuitableBitmap(Bitmap bmp) {
        Bitmap bmp565;
        if ((bmp.getWidth() & 0x03) != 0) {
            // making widht multiple of 4
            int width  = bmp.getWidth()  & (~0x03);
            int height = bmp.getHeight() & (~0x03);
            AssertUtils.assertOn(width % 4 == 0, "Width not multiple of 4: " + width);
            AssertUtils.assertOn(width > 0, "Width not > 0: " + width);
            bmp565 = BitmapUtils.createBitmap(width, bmp.getHeight(), Bitmap.Config.RGB_565);
            Canvas  c     = new Canvas(bmp565);
            c.drawBitmap(bmp, 0, 0, null);
        } else {
            bmp565 = BitmapUtils.copy(bmp, Bitmap.Config.RGB_565);
        }
        return bmp565;
    }
    
    /**
     * Wrapper for android face detector.
     * Do not use if not sure.
     */
    public static Face[] faceDetect (Bitmap bmp, int maxFaces) {
        Bitmap bmp565 = null;
        final int OUT_OF_MEMORY_RETRIES = 2;
        // The copy is tried at most twice, with a garbage collection after each OutOfMemoryError;
        // null is returned if both fail.
        for (int retry = 0; retry < OUT_OF_MEMORY_RETRIES && bmp565 == null; retry ++) {
            try { 
                bmp565 = getSuitableBitmap(bmp);
            } catch (OutOfMemoryError e) {
                bmp565 = null;
                // TODO deal with memory here
                System.gc();
            }
        }
        if (bmp565 == null) {
            Log.e (TAG, "Out of memory detected. " + DeviceInfo.getMemoryClass() + " / " + DeviceInfo.getMaxMemory());
            return null;
        }
        FaceDetector fd = new FaceDetector (bmp565.getWidth(), bmp565.getHeight(), maxFaces);
        Face[]       faces  = new Face[maxFaces];
        int numFound  = fd.findFaces(bmp565, faces);
        // The copy is recycled once findFaces has filled the array; the Face objects are still
        // used after this.
        bmp565.recycle();
        // No faces gives null rather than an empty array; fewer than maxFaces gives an array
        // trimmed to the number found.
        if (numFound == 0) {
            faces = null;
        } else if (maxFaces != numFound) {
            Face[] ff = new Face[numFound];
            for (int i = 0; i < numFound; i++) {
                ff[i] = faces[i];
            }
            faces = ff;
        }
        return faces;
    }
    public static Face faceDetect (Bitmap bmp) {
        Face[] faces = faceDetect(bmp, 1);
        return (faces != null ? faces[0] : null);
    }

    public static MFRect findFaceBox (Bitmap bmp) {
        Face face = faceDetect (bmp);
        return (MFRectFromFaceBox(face)); 
    }
    public static MFRect[] findFaceBoxes (Bitmap bmp, int maxNum) {
        Face[] faces = faceDetect (bmp, maxNum);

        if (faces == null || faces.length == 0) {
            return null;
        }

        int numFound = faces.length;
        MFRect[] faceboxes = new MFRect[numFound];
        for (int i = 0; i < numFound; i++) {
            faceboxes[i] = MFRectFromFaceBox(faces[i]);
        }
        return (faceboxes); 
    }
    /**
     * Asks for at most 64 faces.
     */
    public static MFRect[] findAllFaces (Bitmap bmp) {
        Face[] faces = faceDetect (bmp, 64);
        if (faces == null || faces.length == 0) {
            return null;
        }

        int         N         = faces.length;
        MFRect[]    faceboxes = new MFRect[N];
        for (int i = 0; i < N; i++) {
            faceboxes[i] = MFRectFromFaceBox(faces[i]);
        }
        return (faceboxes); 
    }

    /**
     * The box is built from the point between the eyes: width is 1.6 eye distances centered on it,
     * top is 0.7 eye distances above it, height is 4/3 of width. Eye distance 50 at (200,150)
     * gives x 160, y 115, 80 by about 106.7.
     */
    public static MFRect MFRectFromFaceBox (Face face) {
        MFRect facebox = null;
        if (face != null) {
            facebox  = new MFRect();

            PointF point =  new PointF();
            face.getMidPoint(point);
            float eyeDistance = face.eyesDistance();

            // enlarging the size of facebox a bit to make it look more like rect around face
            float facespan    = eyeDistance * 1.6f;

            facebox.x = point.x - (facespan / 2f);
            facebox.y = point.y - (eyeDistance * 0.7f);

            facebox.width  = facespan;
            facebox.height = facebox.width * 4f/3f;
        }
        return facebox;
    }
    
    /**
     * Draws a 2-pixel semi-transparent green outline straight into bmp, which must therefore be
     * mutable.
     */
    public static void drawBox (Bitmap bmp, MFRect fbox) {
        Canvas  c = new Canvas(bmp);
        Paint   p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2f);
        p.setColor(0x7700ff00);
        c.drawRect(fbox.x, fbox.y, fbox.right(), fbox.bottom(), p);
    }
}
