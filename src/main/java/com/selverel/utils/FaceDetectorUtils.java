package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.util.Log;

import com.selverel.libs.utils.AssertUtils;
import com.selverel.math.MFRect;

/**
 * FacedetectorUtil uses android.media.FaceDetector Bitmap will be copied into RGB_565 format, with the width cut down to a multiple of 4
 * using Canvas().drawBitmap when needed
 */
public class FaceDetectorUtils
{
    private static final String TAG = FaceDetectorUtils.class.getSimpleName();

    /** returns an RGB_565 copy of the bitmap whose width is a multiple of 4 */
    public static Bitmap getSuitableBitmap(Bitmap bmp)
    {
        Bitmap resized = null;

        // Widths not divisible by 4 get a cropped copy. For example, a width of 1023 becomes 1020,
        // and the rightmost 3 columns are dropped.
        if ((bmp.getWidth() & 3) != 0)
        {
            // round down to a multiple of 4
            int w2 = bmp.getWidth();
            int h2 = bmp.getHeight();
            w2 = w2 & 0xFFFFFFFC; // mask
            h2 = h2 & 0xFFFFFFFC; // mask

            AssertUtils.assertOn(w2 % 4 == 0, "Width not multiple of 4: " + w2);
            // A source narrower than 4 pixels rounds to width 0 and fails here.
            AssertUtils.assertOn(w2 > 0, "Width not > 0: " + w2);

            // The height is kept unchanged. Drawing at 0,0 into the narrower bitmap crops the
            // right edge.
            resized = com.selverel.libs.utils.BitmapUtils.createBitmap(w2, bmp.getHeight(), Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(resized);
            canvas.drawBitmap(bmp, 0, 0, null);
        }
        else
        {
            resized = com.selverel.libs.utils.BitmapUtils.copy(bmp, Bitmap.Config.RGB_565);
        }

        return resized;
    }

    /**
     * @return an array of Faces or null if no faces were found
     */
    public static FaceDetector.Face[] faceDetect(Bitmap bmp, int maxfaces)
    {
        Bitmap resized = null;

        // There are at most two attempts. The second one runs only if the first threw
        // OutOfMemoryError, after System.gc().
        for (int i = 0; i < 2; ++i)
        {
            if (resized == null)
            {
                try
                {
                    resized = getSuitableBitmap(bmp);
                }
                catch (java.lang.OutOfMemoryError e)
                {
                    // indicates that we can't resize the bitmap because of memory errors
                    resized = null;
                    System.gc();
                }
            }
        }

        FaceDetector.Face[] faces = null;

        if (resized == null)
        {
            // This is reached only when both attempts ran out of memory.
            Log.e(TAG, "Out of memory detected. " + DeviceInfo.getMemoryClass() + " / " + DeviceInfo.getMaxMemory());
        }
        else
        {
            // The detector's dimensions must match the bitmap passed to findFaces, so both use
            // resized.
            FaceDetector fd = new FaceDetector(resized.getWidth(), resized.getHeight(), maxfaces);
            FaceDetector.Face[] reusedfaces = new FaceDetector.Face[maxfaces];

            int nFound = fd.findFaces(resized, reusedfaces);
            // findFaces has already filled reusedfaces, so the pixels are no longer needed.
            resized.recycle();
            // No faces gives null, not an empty array, and callers test for null.
            if (nFound == 0)
            {
                faces = null;
            }
            else if (maxfaces == nFound)
            {
                faces = reusedfaces; // ok since reusedfaces is fresh
            }
            else
            {
                // The array is trimmed to nFound so that every element is non-null.
                faces = new FaceDetector.Face[nFound];
                for (int i = 0; i < nFound; i++)
                {
                    faces[i] = reusedfaces[i];
                }
            }
        }

        return faces;
    }

    /**
     * @return Face or null
     */
    public static FaceDetector.Face faceDetect(Bitmap bmp)
    {
        FaceDetector.Face[] faces = faceDetect(bmp, 1);
        if (faces == null) return null;
        // With maxfaces 1, a non-null array holds exactly one face.
        return faces[0];
    }

    /**
     * Return the mesh box that emcompasses the face found in the Bitmap
     * 
     * @param bmp - the source Bitmap to look in.
     * @return - reference to a new mesh box, describing the coordinates of the entire head/face
     * @see MFRect
     */
    public static MFRect findFaceBox(Bitmap bmp)
    {
        FaceDetector.Face face = faceDetect(bmp);

        return MFRectFromFaceBox(face);
    }

    public static MFRect[] findFaceBoxes(Bitmap bmp, int n)
    {
        MFRect faceboxes[] = null;

        FaceDetector.Face[] faces = faceDetect(bmp, n);
        if (faces == null || faces.length == 0) return null;
        int N = faces.length;

        faceboxes = new MFRect[N];

        for (int i = 0; i < N; ++i)
        {
            faceboxes[i] = MFRectFromFaceBox(faces[i]);
        }

        return faceboxes;
    }

    public static MFRect[] findAllFaces(Bitmap bmp)
    {
        MFRect faceboxes[] = null;

        // This returns at most 64 faces.
        FaceDetector.Face[] faces = faceDetect(bmp, 64);
        if (faces == null || faces.length == 0) return null;
        int N = faces.length;

        faceboxes = new MFRect[N];

        for (int i = 0; i < N; ++i)
        {
            faceboxes[i] = MFRectFromFaceBox(faces[i]);
        }

        return faceboxes;
    }

    /**
     * Internally called by findFaceBox, findFaceBoxes and findAllFaces
     * 
     * @return the box around the face, or null if face is null
     */
    public static MFRect MFRectFromFaceBox(FaceDetector.Face face)
    {
        if (face == null) return null;

        MFRect facebox = new MFRect();

        PointF p = new PointF();
        face.getMidPoint(p); // middle of the 2 eyes?

        float eyesd = (float) face.eyesDistance();
        // crop totally arbitrarily:
        final float FACTOR_Y = 0.7f; // how much further above mid to capture
        final float WIDTH_FROM_EYES = 1.6f; // width loosely
        float w = WIDTH_FROM_EYES * eyesd;
        // For example, a midpoint of (100,120) with eyesDistance 40 gives w=64, x=68, y=92 and
        // height about 85.33.
        facebox.x = (float) p.x - w / 2f;
        facebox.y = (float) p.y - FACTOR_Y * eyesd; // cheat to get more topped up
        facebox.width = w;
        facebox.height = facebox.width * 4 / 3f; // from the width

        return facebox;
    }

    public static void drawBox(Bitmap bmp, MFRect fbox)
    {
        // The Canvas needs a mutable bitmap.
        Canvas c = new Canvas(bmp);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0x7700FF00);

        c.drawRect(fbox.x, fbox.y, fbox.right(), fbox.bottom(), paint);
    }

}
