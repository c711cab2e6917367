/*
 * Gets face points for a bitmap by first finding face boxes. With no boxes it writes default
 * points into a guessed central box, and with one box it writes defaults and then sends a crop
 * around that box to MFServerFaceDetect. With several boxes it shows the bitmap with the boxes
 * drawn over it and waits for a tap, which is mapped into bitmap coordinates, hit-tested and fed
 * back into the same detection path. The server reply arrives in onFacePointsDetected, which
 * overwrites the defaults in the weakly held FacePoints, shifts them from crop to bitmap
 * coordinates and notifies the delegate. mCropRect, mBitmap and mFaceboxMFs carry state between
 * these steps.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.widget.BitmapView;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.data.MFServerFaceDetect;
import com.selverel.makeup.base.drawable.MultiRectDrawable;
import com.selverel.math.MFRect;
import com.selverel.math.MatrixUtils;
import com.selverel.math.NumberUtils;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.FaceDetectorUtils;

import java.lang.ref.WeakReference;

public class FaceDetectView extends RelativeLayout implements MFServerFaceDetect.Delegate {
	static final String TAG = FaceDetectView.class.getSimpleName();

	public int mMaxNumFaces;
	/**
	 * Crop region, in bitmap pixels, that was sent to the server; the reply is clamped to its size
	 * and shifted by its origin.
	 */
	Rect mCropRect;
	private Vector2D mPoint; 
	/**
	 * True only while a single pointer is down, so a pinch or a cancelled gesture does not count
	 * as a tap.
	 */
	private boolean mHandleTouchUp; 
	private Bitmap mBitmap;
	private MFRect[] mFaceboxMFs; 
	private Matrix mTempMatrix, mInvMatrix;
	/**
	 * Held weakly; getFacePoints throws once the referenced object has been collected.
	 */
	private WeakReference<FacePoints> mFacePointsRef;
	private BitmapView mBitmapView;
	private MFServerFaceDetect mFaceDetectTask;

	/**
	 * onFaceDetectionStarted fires before defaults are written, and onFacePointsDetected fires
	 * when points are final, including after a short server reply or a successful cancel.
	 */
	public interface Delegate {

		public void onFaceDetectionStarted(FaceDetectView mdfc);
		public void onFacePointsDetected(FaceDetectView mdfc);
	}
	Delegate delegate;

	public void setDelegate(Delegate del) {
		delegate=del;
	}

	public FaceDetectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		LayoutInflater inf = LayoutInflater.from(getContext());
		inf.inflate(R.layout.layout_face_detect, this);

		mMaxNumFaces = 10; // max number of face boxes detected by face detection algorithm

		mBitmap = null;
		mFacePointsRef = null;
		mFaceboxMFs = null;

		mCropRect = new Rect();  
		mFaceDetectTask = null;

		mHandleTouchUp = false;
		mTempMatrix = new Matrix();
		mInvMatrix = new Matrix();
		mPoint = new Vector2D();

		formatViews();

		mBitmapView = (BitmapView) findViewById(R.id.vm_bv_facedetect_photo);

		// Returning false leaves the event to BitmapView, so scrolling and zooming still work
		// while a face is being chosen.
		mBitmapView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) { 

				int action = event.getActionMasked();

				if (action == MotionEvent.ACTION_DOWN) { 

					mHandleTouchUp = true;

				} else if (action == MotionEvent.ACTION_POINTER_DOWN) { 

					mHandleTouchUp = false; 

				} else if (action == MotionEvent.ACTION_CANCEL) {

					mHandleTouchUp = false; 

				} else if (action == MotionEvent.ACTION_UP) { 

					// Maps the tap from view coordinates into bitmap coordinates with the inverse
					// of the inner transform, which is the space the face boxes use.
					if (mHandleTouchUp) { 

						float x = event.getX();
						float y = event.getY();
						mPoint.set(x, y);

						// invert the matrix 

						BitmapView bv = (BitmapView) v;
						bv.getInnerTransformMatrix(mTempMatrix);
						mTempMatrix.invert(mInvMatrix);

						MatrixUtils.mapPoint(mInvMatrix, mPoint); 

						mHandleTouchUp = false;

						// hit test

						int faceIndex = hitTest(mPoint);

						onFaceSelected(faceIndex);
					}
				}
				return false;
			}
		});

		// Hidden until showMultipleFaces needs a choice from the user.
		setVisibility(GONE);
	}

	/**
	 * On a successful cancel the delegate is still told the points are done, which leaves the
	 * offline defaults in place.
	 */
	public boolean cancel() {
		boolean success = false;
		if (mFaceDetectTask != null) {
			success = mFaceDetectTask.cancel(false);
			if (success && delegate != null) {
				delegate.onFacePointsDetected(this);
			}
		}
		return success;
	}

	/**
	 * The delegate must be set first, because detectFacePoints calls it without a null check.
	 */
	public void detect(Bitmap bmp, FacePoints fps) {

		mCropRect.setEmpty();
		mFacePointsRef = new WeakReference<FacePoints>(fps); 

		// check for multiple faces 



		MFRect[] faces = FaceDetectorUtils.findFaceBoxes(bmp, mMaxNumFaces);

		if (faces == null) {

			// failed to detect, convert to offline facepoints detection
			detectFacePoints(bmp, null);

		} else if (faces.length == 1) {

			// 1 face found, get the facepoints
			detectFacePoints(bmp, faces[0]);


		} else {

			//multiple faces, show them to choose from
			showMultipleFaces(bmp, faces);

		}
	}

	private void detectFacePoints(Bitmap bmp, MFRect faceboxMF) {

		delegate.onFaceDetectionStarted(this);

		// reset facepoints to defaults

		if (faceboxMF == null) {
			detectFacePointsOffline(guessFaceBox(bmp));
		} else 
			detectFacePointsOffline(faceboxMF); 

		// Only a real face box leads to a server request; a guessed box ends with the defaults.
		if (faceboxMF != null) {

			// get the facepoints
			if (mFaceDetectTask != null) {
				// Cancels any earlier request so that only the newest crop reports back.
				mFaceDetectTask.cancel(false);
			}
			mFaceDetectTask = new MFServerFaceDetect(); 
			mFaceDetectTask.setDelegate(this);

			final float percentStretch = 0.5f;
			float maxW = bmp.getWidth();
			float maxH = bmp.getHeight();

			// expand the face box and make sure its boundaries lie within the bitmap  
			faceboxMF.stretchBy(percentStretch, percentStretch, percentStretch, percentStretch, maxW, maxH); 

			faceboxMF.convertTo(mCropRect);

			int width = mCropRect.width();
			int height = mCropRect.height();

			if (width <= 0 || height <= 0) {
				throw new RuntimeException("MDFC - Bad bitmap size " + width + " x " + height + " | maxW = " + maxW + " maxH = " + maxH);
			}

			// Copies only the crop region into a bitmap of that exact size, so the server's
			// coordinates are relative to the crop's top-left corner.
			Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 

			Canvas canvas = new Canvas(cropped);
			canvas.drawBitmap(bmp, mCropRect, new Rect(0, 0, width, height), null); 

			mFaceDetectTask.execute(cropped);

		} else {

			delegate.onFacePointsDetected(this);

		}
	}

	private void formatViews() {

		int screenH = DeviceInfo.getScreenHeight(); 
		double ppc = DeviceInfo.ppc();

		// format title text view

		int tvH = (int) NumberUtils.clamp(screenH * 0.10, 1.00 * ppc, 0.50 * ppc);
		// Label text is half the bar height in pixels, for example 50 px for a 100 px bar.
		float tvTextSize = tvH * 0.50f; 
		TextView tv = (TextView) findViewById(R.id.vm_tv_facedetect_title);
		tv.getLayoutParams().height = tvH;
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);  
	}

	private FacePoints getFacePoints() {
		FacePoints fps = null;
		if (mFacePointsRef != null) {
			fps = mFacePointsRef.get();
		}
		if (fps == null) {
			throw new NullPointerException("FacePoints cannot be found...");
		}
		return fps;
	}

	/**
	 * Among the boxes that contain the point, picks the one whose centre is nearest by squared
	 * distance; returns -1 when no box contains it.
	 */
	private int hitTest(Vector2D point) {

		int rectIndex = -1;

		if (mFaceboxMFs != null && mFaceboxMFs.length != 0) {
			float closestDist = Float.MAX_VALUE;
			for (int i = 0; i < mFaceboxMFs.length; i++) {
				MFRect face = mFaceboxMFs[i];
				if (face.contains(point)) {
					float cx = face.centerx();
					float cy = face.centery();
					float distance = (point.x - cx) * (point.x - cx) + (point.y - cy) * (point.y - cy);
					if (distance < closestDist) {
						closestDist = distance;
						rectIndex = i;
					}
				}
			}
		}

		return rectIndex;
	}

	/**
	 * Central third of the bitmap, for example 300×400 at (300, 400) for a 900×1200 bitmap.
	 */
	private MFRect guessFaceBox(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		MFRect faceboxMF = new MFRect();

		faceboxMF = new MFRect();
		faceboxMF.width = w / 3;
		faceboxMF.height = h / 3;
		faceboxMF.x = (w - faceboxMF.width) / 2f;
		faceboxMF.y = (h - faceboxMF.height) / 2f;

		return faceboxMF;
	}

	/**
	 * Writes defaults from the box for both eyes, brows and irises, and for the outer lip, and
	 * marks the mouth closed.
	 */
	private void detectFacePointsOffline(MFRect faceboxMF) {

		FacePoints fps = getFacePoints(); 

		fps.setDefaultEye(faceboxMF, true); 

		fps.setDefaultBrow(true);	
		fps.setDefaultIris(true);	

		fps.setDefaultEye(faceboxMF, false); 
		fps.setDefaultBrow(false);
		fps.setDefaultIris(false);
		
		fps.setDefaultOuterLip(faceboxMF);

		fps.setDefaultInnerLip();
		fps.setIsMouthOpen(false); 
	}

	private void onFaceSelected(int faceIndex) {

		// A tap outside every box is ignored, and the view stays visible for another try.
		if (faceIndex >= 0) {

			setVisibility(GONE);

			// Runs before mBitmap is cleared, since it still needs the bitmap.
			detectFacePoints(mBitmap, mFaceboxMFs[faceIndex]);

			mBitmap = null;
			mFaceboxMFs = null;
			mBitmapView.setDrawable(null);
		}
	}


	public void setZoomRange(float min, float max) {
		mBitmapView.setMinZoom(min);
		mBitmapView.setMaxZoom(max);
	}

	private void showMultipleFaces(Bitmap bmp, MFRect[] faces) {

		mBitmap = bmp;
		mFaceboxMFs = faces;

		BitmapDrawable bmpDr = new BitmapDrawable(getResources(), bmp);

		Drawable[] drs = new Drawable[2];
		drs[0] = bmpDr;
		drs[1] = new MultiRectDrawable(faces);

		LayerDrawable layerDr = new LayerDrawable(drs);

		mBitmapView.setDrawable(layerDr); 
		// Content size equals the bitmap size, so inverse-mapped taps fall in the same pixel space
		// as the face boxes.
		mBitmapView.setContentSize(bmp.getWidth(), bmp.getHeight());

		setVisibility(VISIBLE);

	}

	/**
	 * Receives the face points from the server.
	 */
	@Override
	public void onFacePointsDetected(MFServerFaceDetect caller, int[] points) {

		/*
		 * At least 32 coordinate values are expected; 8 more, when present,
		 * are used for points 21 to 24.
		 */


		if (points == null || points.length < 32) {

			if (delegate != null) {
				delegate.onFacePointsDetected(this);
			}

		} else {

			FacePoints fps = getFacePoints();

			// left eye
			float[] secPoints = NumberUtils.convertIntArrayToFloatArray(points, 4, 8);
			Vector2D[] vectors = Vector2D.toVector2Ds(secPoints); 
			fps.setFacePoints(vectors, 0, 4);

			// right eye 
			vectors = Vector2D.toVector2Ds(NumberUtils.convertIntArrayToFloatArray(points, 12, 8));
			fps.setFacePoints(vectors, 4, 4);

			fps.setDefaultBrow(true);
			fps.setDefaultBrow(false);

			fps.setDefaultIris(true); 
			fps.setDefaultIris(false);

			// outer lip

			vectors = Vector2D.toVector2Ds(NumberUtils.convertIntArrayToFloatArray(points, 20, 12));
			MFRect rect = new MFRect(vectors);
			// The lip width sets the corner offset, for example 80/8 = 10.
			float len = rect.width/8f;

			{
				fps.setFacePoints(vectors, 14, 6);
			}

			vectors = fps.getOuterLip();
			// The last outer-lip point copies the second-to-last one and the two are spread apart
			// by len, for example an x of 50 becomes 60 and 40.
			vectors[vectors.length - 1].set(vectors[vectors.length - 2]);
			vectors[vectors.length - 1].x -= len;
			vectors[vectors.length - 2].x += len;
			fps.setFacePoints(vectors, 14, 7);
			// Clamped in crop coordinates, before the shift into bitmap space.
			fps.clampPoints(mCropRect.width(), mCropRect.height());

			// lips
			if (points.length >= 40) {
				vectors = Vector2D.toVector2Ds(NumberUtils.convertIntArrayToFloatArray(points, 32, 8));
				fps.setFacePoints(vectors, 21, 4);
			}

			// Here vectors holds only the four inner-lip points because of the length check; a
			// separation above 2.0 marks the mouth open.
			if (points.length >= 40 && FacePoints.calculateSeparation(vectors, 0, vectors.length) > 2.0) {
				fps.setIsMouthOpen(true);
			} else {
				fps.setIsMouthOpen(false);
				fps.setDefaultInnerLip();
			}

			//move to the correct position
			fps.shiftAllPoints(mCropRect.left, mCropRect.top);

			if (delegate != null) {
				delegate.onFacePointsDetected(this);
			}
		}
	}
}
