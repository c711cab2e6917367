/*
 * Runs face point detection on a bitmap off the UI thread and hands the resulting int array to an
 * optional delegate on the UI thread.
 */
package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.selverel.libs.facedetector.MFLocalFaceDetect;

public class MFServerFaceDetect  extends AsyncTask<Bitmap, Void, int[]>{
	private final String TAG = "MFServerFaceDetect";
	Delegate delegate;
	public interface Delegate{
		public void onFacePointsDetected(MFServerFaceDetect task, int[] face_points_result);
	}
	
	public void setDelegate(Delegate del){
		delegate = del;
	}
	
	@Override
	protected int[] doInBackground(Bitmap... params) {
		// Only the first bitmap passed to execute is used.
		Bitmap bmp = params[0];
		int face_points[] = MFLocalFaceDetect.detect(bmp);
		return face_points;
	}

	@Override
	protected void onPostExecute(int[] face_points_result) {
		if( delegate != null ){
			delegate.onFacePointsDetected(this, face_points_result);
		}
	}
	
    /**
     * A cancelled task only logs, so the delegate receives no callback.
     */
    @Override
    protected void onCancelled(int[] result) {
        Log.d(TAG, "Task has been canceled.");
    }

}
