/*
 * Scales photos down and runs a native face-landmark detector on them, then maps the results back
 * to full-size coordinates. getResizedBitmap caps the image at 500 pixels per side. Either detect
 * overload sends the small copy and a face box to JNIWrapper.jniFaceDetect, then multiplies the
 * returned coordinates back up. drawPointsOnBitmap draws a 40-value result: a face box and four
 * groups of points. accuracyTest and speedTest decode image files, crop each to its face and write
 * CSV and PNG files under the default save directory.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.net.MFClient;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;
import com.selverel.utils.FilePaths;
import com.selverel.utils.Timer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class MFLocalFaceDetect {
    private MFLocalFaceDetect(){}
    static final String TAG = MFLocalFaceDetect.class.getSimpleName();
    static final String KEYWORD_ACCURACY = "accuracy_test";
    static final String KEYWORD_SPEED = "speed_test";
    /**
     * Shrinks the bitmap only when it exceeds maxWidth or maxHeight, keeping the aspect ratio by
     * using the smaller ratio. For example, 1000x800 with both limits 500 gives ratios 0.5 and
     * 0.625, so the result is 500x400. When both ratios are at least 1, the same bitmap object
     * comes back unchanged. New sizes are truncated by the int casts.
     */
    public static Bitmap getResizedBitmap(Bitmap originalBitmap, final int maxWidth, final int maxHeight, Bitmap.Config config) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        double widthRatio = (double)maxWidth/width;
        double heightRatio = (double)maxHeight/height;

        if (widthRatio < 1.0 || heightRatio < 1.0) {
            double ratio = Math.min(widthRatio, heightRatio);

            int newWidth = (int)(width*ratio);
            int newHeight = (int)(height*ratio);

            Bitmap resizedBitmap = BitmapUtils.createBitmap(newWidth, newHeight, config);
            Canvas canvas = new Canvas(resizedBitmap);
            Rect srcRect = new Rect(0,0,width,height);
            Rect dstRect = new Rect(0,0,newWidth,newHeight);
            // A null Paint draws the source scaled into the destination rectangle without extra
            // paint settings.
            canvas.drawBitmap(originalBitmap, srcRect, dstRect,null);
            originalBitmap = resizedBitmap;
        }
        return originalBitmap;
    }
    /**
     * Finds the face box itself on the reduced copy, so the box and the native call both work in
     * the reduced image's coordinates.
     */
    public static int[] detect(Bitmap bmp) {
        final int MAX_DIMENSION = 500;
        Bitmap smallBmp = null;
        try {
            // A failed allocation is caught here, which leaves smallBmp null so the method returns
            // null below instead of throwing.
            smallBmp = getResizedBitmap(bmp, MAX_DIMENSION, MAX_DIMENSION, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (smallBmp == null) {
            Log.e(TAG, "Out of memory");
            return null;
        }

        MFRect facebox = com.selverel.utils.FaceDetectorUtils.findFaceBox(smallBmp);
        if (facebox == null) {
            return null;
        }

        // smallBmp is already within 500 pixels, so the inner resize returns it unchanged and its
        // scale is 1. Only the loop below maps the points to the original size.
        int[] points = detect(smallBmp, facebox);
        if (points == null) {
            return null;
        }

        double scale = (bmp.getWidth() / (double) smallBmp.getWidth());
        int N = points.length;
        for(int i=0; i<N; ++i) {
            // The compound assignment casts the double product back to int, which truncates. For
            // example, with a 1000-pixel original and a 500-pixel copy, scale is 2.0 and 123
            // becomes 246.
            points[i] *= scale;
        }
        return points;
    }
    /**
     * Expects facebox in the coordinates of bmp as given. The box is scaled down with the image,
     * and the returned points are scaled back up to bmp's size.
     */
    public static int[] detect(Bitmap bmp, MFRect facebox) {
        if (facebox == null) {
            Log.e(TAG, "Cannot call detect(Bitmap, MFRect) with empty facebox. Did you mean to call detect(Bitmap)?");
            return null;
        }
        final int MAX_DIMENSION = 500;
        Bitmap smallBmp = null;
        try {
            smallBmp = getResizedBitmap(bmp, MAX_DIMENSION, MAX_DIMENSION, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (smallBmp == null) {
            Log.e(TAG, "Out of memory");
            return null;
        }
        // scale maps from the reduced copy to the original, and _scale maps the other way. For
        // example, with a 2000-pixel-wide original and a 500-pixel copy, _scale is 0.25, so a box
        // x of 400 becomes 100.
        double scale = (bmp.getWidth() / (double) smallBmp.getWidth());
        double _scale = (smallBmp.getWidth() / (double) bmp.getWidth());
        float x = (float) (facebox.x*_scale);
        float y = (float) (facebox.y*_scale);
        float w = (float) (facebox.width*_scale);
        float h = (float) (facebox.height*_scale);
        Timer t = new Timer();
        int[] points = JNIWrapper.jniFaceDetect(smallBmp, x, y, w, h);
        Log.d(TAG, "jniDetect took " + t.seconds());
        if (points == null) {
            return null;
        }
        int N = points.length;
        for(int i=0; i<N; ++i) {
            points[i] *= scale;
        }
        return points;
    }
    /**
     * Expects at least 40 values. The first four are used as left, top, right and bottom of a
     * stroked rectangle. Values 4 to 11 and 12 to 19 are four points each, 20 to 31 are six
     * points, and 32 to 39 are four points, each drawn with its own color. A null array draws
     * nothing.
     */
    public static void drawPointsOnBitmap(Bitmap bmp, int[] points, int fbColor, int leColor, int reColor,
                                          int  omColor, int imColor) {
        if (points == null)
            return;
        int i=0;
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setStrokeWidth(10f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(fbColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(points[i], points[i+1], points[i+2], points[i+3], paint);

        paint.setColor(leColor);
        paint.setStyle(Paint.Style.FILL);
        for(i=4; i<4+8; i+=2) {
            canvas.drawPoint(points[i], points[i+1], paint);
        }
        paint.setColor(reColor);
        paint.setStyle(Paint.Style.FILL);
        for(i=12; i<12+8; i+=2) {
            canvas.drawPoint(points[i], points[i+1], paint);
        }

        paint.setColor(omColor);
        paint.setStyle(Paint.Style.FILL);
        for(i=20; i<20+12; i+=2) {
            canvas.drawPoint(points[i], points[i+1], paint);
        }

        paint.setColor(imColor);
        paint.setStyle(Paint.Style.FILL);
        for(i=32; i<32+8; i+=2) {
            canvas.drawPoint(points[i], points[i + 1], paint);
        }
    }
    /**
     * For each file, crops the image to its detected face and runs both the MFClient server
     * detector and the local detect. It writes a CSV with server, local and per-value difference
     * rows, and a PNG with both point sets drawn. Images with no face box are skipped.
     */
    public static void accuracyTest(String filenames[])  throws IOException {
        int N = filenames.length;
        Timer t = new Timer();
        for(int imgNum=0; imgNum<N; ++imgNum) {
            Timer taskTimer = new Timer();
            String filename = filenames[imgNum];
            Bitmap bmp = BitmapUtils.decode(filename, Bitmap.Config.ARGB_8888, false, -1);
            MFRect facebox = com.selverel.utils.FaceDetectorUtils.findFaceBox(bmp);
            if (facebox == null) {
                // no face in photo
                continue;
            }
            // Adjusts the box with stretchBy, passing the image size, and then crops to it. Both
            // detectors then receive the same cropped bitmap.
            facebox.stretchBy(0.75f, 0.75f, 0.75f, 0.75f, bmp.getWidth(), bmp.getHeight());
            Rect rect = new Rect();
            facebox.convertTo(rect);
            bmp = BitmapUtils.crop(rect, bmp);

            StringBuilder sb = new StringBuilder();

            taskTimer.start();
            int[] points = MFClient.getShared().featureDetect(bmp, 500);
            Log.d(TAG, "Server detect took " + taskTimer.seconds());
            if (points == null) {
                Log.d(TAG, "Server Failed " + filename);
            } else {
                sb.append("server,");
                for(int k : points) {
                    sb.append(k);
                    sb.append(",");
                }
                // Drops the trailing comma left by the loop.
                sb.replace(sb.length()-1, sb.length(), "");
                sb.append("\n");
            }

            int points2[] = detect(bmp);
            if (points2 == null) {
                Log.e(TAG, "Local Failed " + filename);
            } else {
                sb.append("local,");
                for(int k : points2) {
                    sb.append(k);
                    sb.append(",");
                }
                sb.replace(sb.length()-1, sb.length(), "");
                sb.append("\n");
            }

            // Leaves out the first four values, which drawPointsOnBitmap treats as the box, so the
            // average covers only the landmark values. Integer division truncates the result.
            int avgDiff = 0;
            if (points != null && points2 != null && points.length == points2.length) {
                sb.append("diff,");

                int n = points2.length;
                for(int k=0; k<n; ++k) {
                    int diff = Math.abs(points[k] - points2[k]);
                    sb.append(diff);
                    sb.append(",");
                    if (k > 3) {
                        avgDiff += diff;
                    }
                }
                sb.replace(sb.length()-1, sb.length(), "");
                sb.append("\n");

                avgDiff /= (n-4); // average diff in points
                sb.append(avgDiff);
            }

            File baseDir = FilePaths.getDefaultSaveDirectory();
            File saveDir = new File(baseDir, KEYWORD_ACCURACY);
            saveDir.mkdirs();
            // getNextAvailableFilename gives the base name. The extension is added here, so
            // repeated runs are written next to earlier results.
            String savePath = FilePaths.getNextAvailableFilename(saveDir, "point_"  + imgNum);
            File pointFile = new File(saveDir, savePath + ".csv");
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(pointFile));
            osw.write(sb.toString());
            osw.close();

            Bitmap toSave = BitmapUtils.copy(bmp, Bitmap.Config.ARGB_8888);
            // The second call draws the local result over the server result in semi-transparent
            // green (alpha 0x80).
            drawPointsOnBitmap(toSave, points, -R.attr.gdActionBarApplicationDrawable, -R.attr.gdActionBarApplicationDrawable,
                    -R.attr.gdActionBarApplicationDrawable, -R.attr.gdActionBarApplicationDrawable, -R.attr.gdActionBarApplicationDrawable);
            drawPointsOnBitmap(toSave, points2, 0x8000ff00, 0x8000ff00, 0x8000ff00, 0x8000ff00, 0x8000ff00);

            savePath = FilePaths.getNextAvailableFilename(saveDir, "image_" + imgNum);
            File imageFile = new File(saveDir, savePath + ".png");
            BitmapUtils.saveBitmap(toSave, imageFile);
            int percent = 100*(imgNum+1)/N;
            Log.d(TAG, "Accuracy Test progress " + percent + " %");
        }
        Log.d(TAG, "Accuracy Test completed in " + t.seconds() + " sec");
    }
    /**
     * Times nRepeat runs of detect on each face-cropped image. Each CSV row holds the filename,
     * the duration of each run and their mean. All rows are written to one file after every image
     * is done.
     */
    public static void speedTest(String[] filenames, int nRepeat) throws IOException {
        int N = filenames.length;
        Timer t = new Timer();
        double avgDuration[] = new double[N];
        // The total counts every file, including those where no face is found. Progress below is
        // the share of completed runs out of this total.
        int totalTests = filenames.length*nRepeat;
        int testNum = 0;
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<N; ++i) {
            String filename = filenames[i];
            Bitmap bmp = BitmapUtils.decode(filename, Bitmap.Config.ARGB_8888, false, -1);
            MFRect facebox = com.selverel.utils.FaceDetectorUtils.findFaceBox(bmp);
            if (facebox != null) {
                facebox.stretchBy(0.75f, 0.75f, 0.75f, 0.75f, bmp.getWidth(), bmp.getHeight());
                Rect rect = new Rect();
                facebox.convertTo(rect);
                bmp = BitmapUtils.crop(rect, bmp);

                Timer subTimer = new Timer();
                avgDuration[i] = 0.0;
                sb.append(filename);
                sb.append(",");
                for(int n=0; n<nRepeat; ++n) {
                    subTimer.start();
                    detect(bmp);
                    double duration = subTimer.seconds();
                    avgDuration[i] += duration;
                    sb.append(duration);
                    sb.append(",");
                    ++testNum;
                    int percent = 100*testNum / totalTests;
                    Log.d(TAG, "Speed Test " + percent + "% - " + duration + " sec");
                }
            }
            // For an image with no face, no runs happen, so the sum stays 0 and the row holds only
            // that 0.
            avgDuration[i] /= nRepeat;
            sb.append(avgDuration[i]);
            sb.append("\n");
        }
        Log.d(TAG, "Speed Test completed in " + t.seconds() + " sec");
        File baseDir = FilePaths.getDefaultSaveDirectory();
        File saveDir = new File(baseDir, KEYWORD_SPEED);
        saveDir.mkdirs();
        String savePath = FilePaths.getNextAvailableFilename(saveDir, "time");
        File pointFile = new File(saveDir, savePath + ".csv");
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(pointFile));
        osw.write(sb.toString());
        osw.close();
    }
}
