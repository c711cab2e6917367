package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.utils.BitmapUtils;

/**
 * FaceLift represents the facelift face and its associated data.
 *
 */
public class FaceLift {
	private final String TAG = FaceLift.class.getSimpleName();
	
	
	// Temporars used to calculate the mask.
  	Paint mBlurPaint = new Paint();
  	Paint mBrowPaint;
  	Path mTempPath;
  	RectF mTempRect;
  	Matrix mOffsetMatrix;
  	
  	// The face-lifted face offscreen buffer which can be used to create bitmap masks.
  	Bitmap mFaceliftedFace;
  	Canvas mFaceLiftedCanvas;
  	
  	// The portion of the original image that contains face.
  	Rect mFacebox;
  	
  	/** Weather or not the Facebox needs to be updated. */
  	boolean mRequireUpdate;
	
	public FaceLift() {
		mBlurPaint.setAntiAlias(true);
		mBlurPaint.setColor(0xFFFFFFFF); // Use solid white for the mask.
		
		mBrowPaint = new Paint();
		mBrowPaint.setStyle(Paint.Style.STROKE);
		mBrowPaint.setColor(0xFFFFFFFF); // Use solid white for the mask.
		mBrowPaint.setStrokeCap(Paint.Cap.ROUND);
		
		
		mTempPath = new Path();
		mTempRect = new RectF();
		mOffsetMatrix = new Matrix();
		
		mFaceliftedFace = null;
		mFaceLiftedCanvas = null;
		
		mFacebox = new Rect();
		mRequireUpdate = true;
	}

	/**
	 * Set the facebox.
	 * 
	 * @param facebox - int array. Expected size = 4. Assume the values are already ordered.
	 */
	public void setFacebox(int[] facebox) {
		if(facebox != null && facebox.length == 4) {
			mFacebox.left = facebox[0];
			mFacebox.top = facebox[1];
			mFacebox.right = facebox[2];
			mFacebox.bottom = facebox[3];
			// Only a non-null 4-element array clears the stale flag. Any other input leaves the
			// old box and the flag untouched.
			mRequireUpdate = false;
		}
	}
	
	/**
	 * Returns an alpha mask (as a Bitmap) focused around the brows, eyes, and mouth. <br><br>
	 * 
	 * Note: requires a facebox (which is set through {@link #setFacebox(int[])}). 
	 * 
	 * @param facepoints - {@link FacePoints} that represents the location of the face.
	 * @return A Bitmap of the brow-eye-mouth mask.  
	 */
	public Bitmap getBrowEyeMouthMask(FacePoints facepoints) {
		Bitmap browEyeMouthMask = null;
		// Returns null when the points are null, the facebox is stale, or the box has zero width
		// or height.
		if(facepoints != null && !mRequireUpdate) {
			int w = mFacebox.width();
			int h = mFacebox.height();
			if(w == 0 || h == 0)
				return browEyeMouthMask;
			
			browEyeMouthMask = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(browEyeMouthMask);
			
			// Eyes are drawn first because their averaged height sets the brow stroke width. For
			// example, heights of 20 and 24 give a 22px stroke.
			float eye_height = 0;
			eye_height += drawEyeMask(c, facepoints, true);
			eye_height += drawEyeMask(c, facepoints, false);
			eye_height /= 2; // average
			
			drawBrowMask(c, facepoints, eye_height, true);
			drawBrowMask(c, facepoints, eye_height, false);
			drawMouthMask(c, facepoints);
		}
		return browEyeMouthMask;
	}
	
	/**
	 * The facebox is a portion of the original image that contains the face.  Any call to getFacebox 
	 * assumes that {@link #setFacebox(int[])} was called successfully. 
	 * 
	 * @return the facebox in the form of a {@link Rect}.
	 */
	public Rect getFacebox() {
		if(mRequireUpdate)
			Log.w(TAG, "Facebox needs to be updated.");
		return mFacebox;
	}
	
	/**
	 * Get the facelifted face as a Bitmap.
	 * 
	 * @return Facelifted face Bitmap; null if there is no such face.
	 */
	public Bitmap getFaceliftedFace() {
		return mFaceliftedFace;
	}
	
	// -------------------------------------------------------------------------------------------------- //
	// Private Methods
	
	/**
	 * This draws the brow mask.  
	 * 
	 * @param canvas - {@link Canvas} that the mask will be drawn to.
	 * @param facepoints - {@link FacePoints} that represents the location of the face.
	 * @param eye_height - height (or size) of the eye. This is used to determine stroke height.
	 * @param left - If true, draw the left brow. Otherwise, draw the right brow.
	 */
	private void drawBrowMask(Canvas canvas, FacePoints facepoints, float eye_height, boolean left) {
		float scaleX = 1.1f;
		float scaleY = 1.0f;
		facepoints.getBrowBox(mTempRect, left); // lets get the brow box so we can scale it
		facepoints.getBrowPath(mTempPath, left); // lets get the brow path so we can scale it
		
		// first we set the scaling values
		mOffsetMatrix.reset();
		// postTranslate and postScale apply after the existing matrix, so the order is: move to
		// the centre, scale, move back, then shift into facebox coordinates. For example, with
		// facebox left 100 and brow centre x 150, a point at x 160 scales to 161 and ends at 61 in
		// the mask.
		mOffsetMatrix.postTranslate(-mTempRect.centerX(), -mTempRect.centerY());
		mOffsetMatrix.postScale(scaleX, scaleY);
		mOffsetMatrix.postTranslate(mTempRect.centerX(), mTempRect.centerY());
		mOffsetMatrix.postTranslate(-mFacebox.left, -mFacebox.top);
		
		// now we apply the scale to the path
		mTempPath.transform(mOffsetMatrix);
		
		// finally, draw our brow mask:
		mBrowPaint.setStrokeWidth(eye_height);
		// The blur radius is a quarter of the eye height, so 22 gives 5.5. A new filter is built
		// on every call because the height changes.
		mBrowPaint.setMaskFilter(new BlurMaskFilter(eye_height / 4, BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(mTempPath, mBrowPaint);
	}

	/**
	 * This draws the eye mask.
	 *  
	 * @param canvas - {@link Canvas} that the mask will be drawn to.
	 * @param facepoints - {@link FacePoints} that represents the location of the face.
	 * @param left - If true, draw the left eye. Otherwise, draw the right eye.
	 * @return The height of the eye box that was used to draw the mask.
	 */
	private float drawEyeMask(Canvas canvas, FacePoints facepoints, boolean left) {
		float scaleX = 1.4f;
		float scaleY = 1.8f;
		facepoints.getEyeBox(mTempRect, left); // lets get the eye box so we can scale it
		facepoints.getEyePath(mTempPath, left); // lets get the eye path so we can scale it
		
		// We offset the pivot poitns to be slightly more outwards, so that when we scale the path,
		// we would get more width to the outside of the eye.
		float pivotX = mTempRect.centerX();
		float pivotY = mTempRect.centerY();
		// Moving the pivot by a fifth of the box width makes the scale grow the path unevenly. For
		// a left eye spanning x 100..150, the pivot is 135. With scaleX 1.4 the edges move to 86
		// and 156, so the path grows 14px to the left and 6px to the right.
		float pivotXOffset = mTempRect.width()/5f;
		if(left) pivotX += pivotXOffset;
		else pivotX -= pivotXOffset;
		
		// first we set the scaling values 
		mOffsetMatrix.reset();
		mOffsetMatrix.postTranslate(-pivotX, -pivotY);
		mOffsetMatrix.postScale(scaleX, scaleY);
		mOffsetMatrix.postTranslate(pivotX, pivotY);
		mOffsetMatrix.postTranslate(-mFacebox.left, -mFacebox.top);
		
		// now we apply the scale to the path
		mTempPath.transform(mOffsetMatrix);
		
		// finally, draw our eye mask
		float eye_height = Math.min(mTempRect.width(), mTempRect.height());
		mBlurPaint.setMaskFilter(new BlurMaskFilter(eye_height / 6, BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(mTempPath, mBlurPaint);
		
		return mTempRect.height();
	}

	/**
	 * This draws the mouth mask.
	 *  
	 * @param canvas - {@link Canvas} that the mask will be drawn to.
	 * @param facepoints - {@link FacePoints} that represents the location of the face
	 */
	private void drawMouthMask(Canvas canvas, FacePoints facepoints) {
		float scaleX = 1.1f;
		float scaleY = 1.1f;
		facepoints.getOuterLipBox(mTempRect); // lets get the lip box so we can scale it
		facepoints.getOuterLipPath(mTempPath); // lets get the lip path so we can scale it
		
		// first we set the scaling values 
		mOffsetMatrix.reset();
		mOffsetMatrix.postTranslate(-mTempRect.centerX(), -mTempRect.centerY());
		mOffsetMatrix.postScale(scaleX, scaleY);
		mOffsetMatrix.postTranslate(mTempRect.centerX(), mTempRect.centerY());
		mOffsetMatrix.postTranslate(-mFacebox.left, -mFacebox.top);
		
		// now we apply the scale to the path
		mTempPath.transform(mOffsetMatrix);
		
		// finally, draw our lip mask
		float mouth_height = Math.min(mTempRect.width(), mTempRect.height());
		// The mouth blur is the smaller lip-box side divided by 8, which is softer relative to
		// size than the eye and brow blurs.
		mBlurPaint.setMaskFilter(new BlurMaskFilter(mouth_height / 8, BlurMaskFilter.Blur.NORMAL));
		canvas.drawPath(mTempPath, mBlurPaint);
	}

	/**
	 * Cleanup FaceLift for a new image. This is meant to provide cleanup to prevent 
	 * memory overflows.
	 * 
	 * Note: the cleanup may not free up the memory right away, depending on the target 
	 * platform. 
	 */
	public void reset() {
		
		// The bitmap is recycled only if it still exists and is not already recycled. The canvas
		// reference is dropped with it, so setFaceLiftedFace will allocate a new pair.
		if (mFaceliftedFace != null && !mFaceliftedFace.isRecycled()) {
			mFaceliftedFace.recycle();
		}
		mFaceliftedFace = null;
		mFaceLiftedCanvas = null;
	}
	
	public void setFaceLiftedFace(Bitmap bitmap) {
		// While the facebox is stale, the buffer and canvas are left exactly as they were.
		if(mRequireUpdate) Log.w(TAG, "Facebox needs to be updated."); 
		else {
			int w = mFacebox.width();
			int h = mFacebox.height();
			// The buffer is reused when the facebox size is unchanged. Otherwise a new bitmap and
			// a matching canvas are created together, because drawing relies on both.
			if (mFaceliftedFace == null || mFaceliftedFace.getWidth() != w
					|| mFaceliftedFace.getHeight() != h) {
				mFaceliftedFace = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mFaceLiftedCanvas = new Canvas(mFaceliftedFace);
			}
			
			// Shifting by the facebox origin places only the face region of the source at (0, 0)
			// in the buffer.
			mFaceLiftedCanvas.drawBitmap(bitmap, -mFacebox.left, -mFacebox.top, null);
		}
	}
	
	/**
	 * Request the Face Box to be updated.  If the Face Box ever needs to change, we should
	 * ask for an update.
	 */
	public void requestFaceboxUpdate() {
		mRequireUpdate = true;
	}
}
