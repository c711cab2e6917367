/*
 * Runs landmark detection on a bitmap as a BasicTask, optionally within a given face box. The raw
 * int array from MFLocalFaceDetect becomes FacePoints through MFServerFaceDetect, scaled by the
 * bitmap's size.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;

import com.selverel.libs.facedetector.impl.MFServerFaceDetect;
import com.selverel.libs.thread.BasicTask;
import com.selverel.math.MFRect;

public class FeatureDetectTask extends BasicTask<Integer, FacePoints>{
    static final String TAG = FeatureDetectTask.class.getSimpleName();
    
    Bitmap      bitmap    = null;
    MFRect      faceBox   = null;
    
    public FeatureDetectTask (Bitmap bmp) {
        this.bitmap = bmp;
    }

    public FeatureDetectTask (Bitmap bmp, MFRect facebox) {
        this.faceBox = facebox;
        this.bitmap = bmp;
    }

    public FacePoints detect(Bitmap bmp) {
        int     bitmapWidth  = bmp.getWidth();
        int     bitmapHeight = bmp.getHeight();
        int[]   featureData  = null;
        if (faceBox == null) {
            featureData = MFLocalFaceDetect.detect(bmp);
        } else {
            featureData = MFLocalFaceDetect.detect(bmp, faceBox);
        }
        // Results shorter than 32 values, or none at all, give null instead of FacePoints.
        return ((featureData != null && featureData.length >= 32) ? MFServerFaceDetect.getFacePoints(featureData, bitmapWidth, bitmapHeight) : null);
    }

    @Override
    protected FacePoints doInBackground() {
        Bitmap bmp = this.bitmap;
        return (detect(bmp));
    }
}
