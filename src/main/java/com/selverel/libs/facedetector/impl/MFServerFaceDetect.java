/*
 * Runs face-point detection as a background task. detect can crop the bitmap to cropRect, sends it
 * through MFClient's featureDetect, shifts the returned coordinates back into full-bitmap space,
 * and turns the flat int array into FacePoints with getFacePoints. doInBackground takes the bitmap
 * held since construction and clears the field. onPostExecute then reports the result to the
 * delegate, while onCancelled reports null. detectFacePointsOffline builds default points from a
 * face box alone, with no server call.
 */
package com.selverel.libs.facedetector.impl;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.net.MFClient;
import com.selverel.libs.thread.BasicTask;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.MFRect;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;

import java.util.Arrays;
import java.util.Locale;

/**
 * This class is used for querying face points on the server side.
 *
 * @see  FacePoints
 *
 * This class provides one method to query face points:
 *
 *      1. detect face by giving the cropped rectangle image 
 *
 */
public class MFServerFaceDetect extends BasicTask<Void, FacePoints> {
    final String TAG = MFServerFaceDetect.class.getSimpleName();

    Bitmap mBitmap;
    Delegate delegate;

    /**
     * These hold the size of the uncropped bitmap, recorded in detect before any cropping, so that
     * clamping uses full-image bounds.
     */
    int bitmapWidth;
    int bitmapHeight;
    
    /**
     * When non-null, only this region is sent, and the results are offset by its left and top.
     */
    Rect cropRect = null;
    
    public interface Delegate {
        void onFacePointsDetected(MFServerFaceDetect detector, FacePoints detectedFacePoints);
    }


    public MFServerFaceDetect(Bitmap bmp) {
        mBitmap = bmp;
    }
    
    //if crop detection is preferred
    public MFServerFaceDetect(Bitmap bmp, Rect cropRect_) {
        this(bmp);
        cropRect = cropRect_;
    }


    public MFServerFaceDetect(Bitmap bmp, Delegate del) {
        this(bmp);
        setDelegate(del);
    }
    
  //if crop detection is preferred
    public MFServerFaceDetect(Bitmap bmp, Delegate del, Rect cropRect_) {
        this(bmp);
        setDelegate(del);
        cropRect = cropRect_;
    }

    public void setDelegate(Delegate del) {
        delegate = del;
    }

    /**
     *  Offline functions to get the simple face points according to the detected face box.
     */
    public static FacePoints detectFacePointsOffline(MFRect faceboxMF) {
    	FacePoints fps = new FacePoints();
    	
    	// The face box is stored as left, top, right, bottom, each truncated to int. Every other
    	// feature comes from FacePoints defaults, set once for each value of the boolean flag.
    	int [] coords = new int[4];
    	coords[0] = (int)faceboxMF.x;
    	coords[1] = (int)faceboxMF.y;
    	coords[2] = (int)faceboxMF.right();
    	coords[3] = (int)faceboxMF.bottom();
    	fps.setDetectedFaceboxCoordinates(coords);
    	fps.setDefaultEye(faceboxMF, true);
    	fps.setDefaultBrow(true);
    	fps.setDefaultIris(true);
    	fps.setDefaultEye(faceboxMF, false);
    	fps.setDefaultBrow(false);
    	fps.setDefaultIris(false);
    	fps.setDefaultOuterLip(faceboxMF);
    	fps.setDefaultInnerLip();
    	fps.setIsMouthOpen(false);
    	
    	return fps;
    }

    /**
     * Reads the array in consecutive blocks: indices 0-3 for the face box, then from 4 for eyes,
     * from 12 for brows, from 20 for lips, and from 32 for teeth when the length is at least 40.
     * Fewer than 32 entries returns null.
     */
    public static FacePoints getFacePoints(int[] points, int bitmapWidth, int bitmapHeight) {
        FacePoints facePoints = null;
        // we need at least contain eyes, brows, lips, and facebox for a valid set
        if (points == null || points.length < 32) {
            return null;
        }
        facePoints = new FacePoints();
        facePoints.setDetectedFaceboxCoordinates(Arrays.copyOfRange(points,  0, 4));
        
        // -- eyes points
        float[] eyePoints = NumberUtils.convertIntArrayToFloatArray(points, 4, 8);
        Vector2D[] eyes = Vector2D.toVector2Ds(eyePoints);
        facePoints.setFacePoints(eyes, 0, 4);

        // -- brow points
        float[] browPoints = NumberUtils.convertIntArrayToFloatArray(points, 12, 8);
        Vector2D [] brows = Vector2D.toVector2Ds(browPoints);
        
        facePoints.setFacePoints(brows, 4, 4);
        facePoints.setDefaultBrow(true);
        facePoints.setDefaultBrow(false);
        
        // iris
        facePoints.setDefaultIris(true);
        facePoints.setDefaultIris(false);
        
        // -- lip points
        float[] lipPoints = NumberUtils.convertIntArrayToFloatArray(points, 20, 12);
        Vector2D[] lips = Vector2D.toVector2Ds(lipPoints);
        
        //stretch width
        Vector2D leftMost = lips[0];
        float leftMostX = leftMost.x;
        MFRect lipBox = new MFRect(lips);
        // Each lip point's x is pushed 5% farther from the first point's x, so with leftMostX at
        // 100, an x of 140 becomes 142. The first point itself stays where it is.
        for (int i = 1; i < lips.length; i++) {
            lips[i].x = leftMostX + 1.05f * (lips[i].x - leftMostX);
        }
       
        
        lipBox = new MFRect(lips);
        // This is one eighth of the stretched lip width, so a 64-pixel-wide box gives an offset of
        // 8.
        float horizontalOffset = lipBox.width / 8;
        facePoints.setFacePoints(lips, 14, 6);
       
        lips = facePoints.getOuterLip();
        // The last outer-lip point is reset to the second-last, and then the two are pushed apart
        // horizontally by the offset before all seven are written back from slot 14.
        lips[lips.length-1].set(lips[lips.length-2]);
        lips[lips.length-1].x -= horizontalOffset;
        lips[lips.length-2].x += horizontalOffset;
        
        facePoints.setFacePoints(lips, 14, 7);
        
        
        // clampPoints runs before the teeth points are written, so those points are not passed
        // through it.
        facePoints.clampPoints(bitmapWidth, bitmapHeight);
        // -- teeth point [optional]
        if(points.length >= 40) {
        	float[] teethPoints = NumberUtils.convertIntArrayToFloatArray(points, 32, 8);
        	lips = Vector2D.toVector2Ds(teethPoints);
        	facePoints.setFacePoints(lips, 21, 4);
        }
        
        // Below 40 entries the length check short-circuits before lips is used. Otherwise, a
        // teeth-point separation under 2.0 also falls back to the default inner lip.
        if (points.length < 40 || FacePoints.calculateSeparation(lips, 0, lips.length) < 2.0f) {
        	facePoints.setDefaultInnerLip();
        }

        facePoints.setIsMouthOpen(false);

        return facePoints;
    }

    public FacePoints detect(Bitmap bmp) {
        bitmapWidth = bmp.getWidth();
        bitmapHeight = bmp.getHeight();
        if (cropRect != null) {
            bmp = BitmapUtils.crop(cropRect, bmp, Bitmap.Config.RGB_565);
        }
        // featureDetect is called with 500 as its second argument, and results shorter than 32
        // entries leave facePoints null.
        int[] points = MFClient.getShared().featureDetect(bmp, 500);
        FacePoints facePoints = null;
        if (points != null && points.length >= 32) {
            // shift the cropped coordinates back into the full bitmap
            if (cropRect != null) {
                // Even indices are x and the following odd ones are y, so a point at 10,20 inside
                // a crop at 50,80 becomes 60,100.
                for (int i = 0; i < points.length; i += 2) {
                    points[i] += cropRect.left;
                    points[i+1] += cropRect.top;
                    Log.d(TAG, String.format(Locale.US, "%d, %d", points[i], points[i + 1]));
                }
                bmp.recycle();
            }
            facePoints = getFacePoints(points, bitmapWidth, bitmapHeight);
        }
        return facePoints;
    }

    @Override
    protected FacePoints doInBackground() {
        // The field is cleared before detection, so the task no longer holds the bitmap.
        Bitmap bmp = mBitmap;
        mBitmap = null;
        return detect(bmp);
    }

    @Override
    protected void onPostExecute(FacePoints detectedFacePoints) {
        // A cancelled task reports nothing here, because onCancelled has already given the
        // delegate null.
        if (isCancelled()) {
            return;
        }
        if (delegate != null) {
            delegate.onFacePointsDetected(this, detectedFacePoints);
        }
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "Task has been canceled.");
        if (delegate != null) {
            delegate.onFacePointsDetected(this, null);
        }
    }
}
