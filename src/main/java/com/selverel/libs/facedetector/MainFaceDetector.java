/*
 * Runs face-point detection as a background task and reports the result to a Delegate. It first
 * finds a face box, then runs FeatureDetectTask as a subtask and falls back to
 * MFServerFaceDetect.detectFacePointsOffline when that gives nothing. When no face is found and
 * alwaysGiveResult is set, it builds a centered 3:4 box and uses the offline fallback on it. If
 * the task is cancelled, the delegate receives null.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;

import com.selverel.libs.facedetector.impl.MFServerFaceDetect;
import com.selverel.libs.thread.BasicTask;
import com.selverel.math.MFRect;

public class MainFaceDetector extends BasicTask<Void, FacePoints> {
    private static final String TAG = "MainFaceDetector";
    
    public interface Delegate {
        void onFacePointsDetected(MainFaceDetector task, FacePoints fp);
    }
    Delegate delegate;
    Bitmap mBitmap;
    boolean alwaysGiveResult = false;
    public MainFaceDetector(Bitmap bmp, Delegate del, boolean alwaysGive) {
        delegate = del;
        alwaysGiveResult = alwaysGive;
        this.mBitmap = bmp;
    }
    public void setAlwaysGiveResult(boolean yes) {
        alwaysGiveResult = yes;
    }
    public MainFaceDetector(Bitmap bmp, Delegate del) {
        this(bmp, del, false);
    }

    @Override
    protected FacePoints doInBackground() {
        FacePoints fp = null;
        Bitmap bmp = mBitmap;
        // Clears the field so the task stops holding the bitmap once the background work starts.
        mBitmap = null;

        MFRect rect = com.selverel.utils.FaceDetectorUtils.findFaceBox(bmp);
        if (isCancelled()) {
            return null;
        }
        if (rect != null) {
            FeatureDetectTask task = new FeatureDetectTask(bmp, rect);
            task.executeAsSubTask(this);
            fp = task.getSubed();
            if (fp == null) {
                fp = MFServerFaceDetect.detectFacePointsOffline(rect);
            }
        } else if (alwaysGiveResult) {
            // Builds a centered portrait box 70% of the image width, with height equal to width
            // times 4/3. When that nearly fills the height, it uses 70% of the height and a 3/4
            // width instead. For example, 1000x1000 gives 700x933.3 at (150, 33.3).
            rect = new MFRect(0, 0, 7.0f * bmp.getWidth() / 10.0f, 1.0f);
            rect.height = (((float) rect.width) * 4.0f / 3.0f);
            if (rect.height >= (bmp.getHeight() - 3)) {
                rect.height = (7.0f * bmp.getHeight() / 10.0f);
                rect.width = (rect.height * 3.0f / 4.0f);
            }
            rect.x = ((bmp.getWidth() - rect.width) / 2.0f);
            rect.y = ((bmp.getHeight() - rect.height) / 2.0f);
            fp = new FacePoints();
            fp = MFServerFaceDetect.detectFacePointsOffline(rect);
        }
        return fp;
    }
    @Override
    protected void onPostExecute(FacePoints fp) {
        if (isCancelled()) {
            return;
        }
        if (delegate != null) {
            delegate.onFacePointsDetected(this, fp);
        }
    }

    @Override
    protected void onCancelled() {
        if (delegate != null) {
            delegate.onFacePointsDetected(this, null);
        }
    }
}
