package com.selverel.makeup.base.data;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.makeup.base.layout.VirtualMakeoverGLView;
import com.selverel.makeup.base.widgets.blemish.BlemishView;
import com.selverel.math.Vector2D;

/**
 * Ties image data, face points and the effect modules to the GL view. Pixel and native work is
 * posted to the render thread, while selection callbacks fire on the calling thread.
 */
public class ImageProcessor {

	/** The TAG of this class */
	private final String TAG = "ImageProcessor";

	/** Delegate for this class */
	Delegate delegate;

	/** The GLView */
	VirtualMakeoverGLView mGLView;

	/** Original Image Data */
	public ImageData mImageData;

	/** Facial points */
	public FacePoints mFacePoints;

	/** Effects (EViDiA script) */
	public Effects mEffects;

	/** Teeth Whitening (EViDiA script) */
	public TeethWhiten mTeethWhiten;

	/** Face Lift (CPU Applied Effect) */
	public FaceLift mFaceLift;

	/** Eye Color factors (CPU Applied Effect) */
	public EyeColor mEyeColor;

	/** Should the current model be saved (on the native side)? */
	private boolean mSaveModel;

	/** The saved model filename (without the extension) */
	private String mSavedFilename;

	/**
	 * Interface for implementing the Delegate Design Pattern.
	 * 
	 * 
	 */
	public interface Delegate {
		/**
		 * Get the Blemish View (which is naturally touch screen based).
		 * 
		 * @param imgProcessor
		 *            the ImageProcessor requesting the blemish view
		 * 
		 * @return the corresponding Blemish View (if none, retun null).
		 */
		public BlemishView getBlemishView(ImageProcessor imgProcessor);

		/**
		 * Called immediately after a filter is selected.
		 * 
		 * @param imgProcessor
		 *            - the ImageProcessor calling this event.
		 */
		public void onFilterSelected(ImageProcessor imgProcessor);

		/**
		 * Called immediately after the filter is applied.
		 * 
		 * @param imgProcessor
		 *            - the ImageProcessor calling this event.
		 */
		public void onFilterApplied(ImageProcessor imgProcessor);

		/**
		 * Called immediately after an effect is selected.
		 * 
		 * @param imgProcessor
		 *            - the ImageProcessor calling this event.
		 */
		public void onEffectSelected(ImageProcessor imgProcessor);

		/**
		 * Called immediately after the effect is applied.
		 * 
		 * @param imgProcessor
		 *            - the ImageProcessor calling this event.
		 */
		public void onEffectApplied(ImageProcessor imgProcessor);
	}

	public ImageProcessor(VirtualMakeoverGLView view) {
		super();

		if (view == null)
			throw new NullPointerException("glView is null.");
		mGLView = view;

		// Instantiate our image data
		mImageData = new ImageData();

		// Instantiate our facial points
		mFacePoints = new FacePoints();

		// Create the object to run effects
		mEffects = new Effects(mGLView);

		// Create the object to run teeth whitening
		mTeethWhiten = new TeethWhiten();

		// Create the object to run FaceLift
		mFaceLift = new FaceLift();

		// Create the object to run Eye Color
		mEyeColor = new EyeColor();

		// Save flag
		mSaveModel = false;
		mSavedFilename = null;
	}

	/**
	 * Set the delegate so that this class can get graphics info (such as the
	 * blemish view) or can send its own information (such as when effect is
	 * being applied).
	 * 
	 * @param del
	 *            - an object implementing ImageProcessor.Delegate
	 */
	public void setDelegate(Delegate del) {
		delegate = del;
	}

	// //////////////////////////////////////////////////////////////////////

	/**
	 * Update the processed image for the BLEMISH effect.
	 * 
	 * @param bmp
	 *            - processed image
	 */
	private void applyBlemishRemoval(Bitmap bmp) {
		/** Assert that we are on the GLThread */
		mGLView.assertOnGLThread();

		if (mEffects.getContainFace()) {
			// The delegate must be set before any draw or filter call, because it is dereferenced
			// without a null check.
			BlemishView bView = delegate.getBlemishView(this);
			if (bView != null)
				bView.drawBlemishCorrection(bmp);
		}
	}

	/**
	 * Request a certain filter to be applied.
	 * 
	 * @param filterIndex
	 *            - applied filter
	 */
	public void applyFilter(final int filterIndex) {
		Log.d(TAG, "applyFilter old " + mEffects.getFilterIndex() + " new "
				+ filterIndex);
		// Requesting the current index does nothing and fires no callbacks.
		if (mEffects.getFilterIndex() != filterIndex) {
			// The index is stored before the render job runs. If that job exits on a null bitmap,
			// asking again for the same index is still skipped.
			mEffects.setFilterIndex(filterIndex);

			mGLView.postOnRenderThread(new Runnable() {

				@Override
				public void run() {
					Bitmap srcBmp = mImageData.getProcessedImage();
					Bitmap dstBmp = mImageData.getFilteredImage();

					if (srcBmp == null) {
						Log.d(TAG,
								"Apply filter called but processed image was null. Exiting.");
						return;
					}

					if (dstBmp == null) {
						Log.d(TAG,
								"Apply filter called but filtered image was null. Exiting.");
						return;
					}

					mGLView.jniApplyFilter2(srcBmp, dstBmp);

					// This is not called when either bitmap is null, so onFilterSelected can fire
					// without a matching onFilterApplied.
					delegate.onFilterApplied(ImageProcessor.this);
				}
			});
			delegate.onFilterSelected(this);
		}
	}

	/**
	 * Increasing or decreasing the value of an enhancement. This method may be
	 * slow and should not be called many times.
	 * 
	 * @param index
	 *            the enhancement being modified
	 * @param value
	 *            the new enhancement value
	 */
	public void applySlowFaceEnhancement(int index, float value) {
		mEffects.setSlowEnhancementValue(index, value);
		drawEffects();
	}

	/** Draw all of the effects to our preview image. */
	public void drawEffects() {
		// Order matters. The processed image is refreshed from the original, then blemish, teeth
		// and eye colour are applied on the CPU, and only then do the native effects run on the
		// result.
		mGLView.postOnRenderThread(new Runnable() {

			@Override
			public void run() {
				if (mImageData.isSizeChanged()) {
					mGLView.jniFreeProcessedImage();
				}

				Bitmap bmp = mImageData.getImageForProcessing();

				applyBlemishRemoval(bmp); // may not apply if there is no face

				Bitmap teethBitmap = mTeethWhiten.getTeethMask(mFacePoints);
				RectF teethRect = mTeethWhiten.getTeethRegionRect();
				// The float rectangle is truncated to ints, so 10.9 becomes 10.
				mGLView.jniSetTeethWhiteningMask(teethBitmap,
						(int) teethRect.left, (int) teethRect.top,
						(int) teethRect.right, (int) teethRect.bottom);

				// Draw the eye color
				mEyeColor.drawEyeColor(bmp, mFacePoints);

				// Apply effects to processed image
				mGLView.jniApplyEffects(bmp);

				delegate.onEffectApplied(ImageProcessor.this);
			}
		});
		// This fires before the posted job, while onEffectApplied fires later on the render
		// thread.
		delegate.onEffectSelected(this);
	}

	/**
	 * Set whether or not to save the new model's facepoints.
	 * 
	 * @param save
	 *            - set to true to save
	 */
	public void setSaveModel(boolean save) {
		mSaveModel = save;
	}

	/**
	 * Should the facepoints of the current face be saved?
	 * 
	 * @return true if saving should be done.
	 */
	public boolean getSaveModel() {
		return mSaveModel;
	}

	/**
	 * Set the name for the model file.
	 * 
	 * @param name
	 *            the base name (without extension) of the model file
	 */
	public void setSavedFilename(String name) {
		mSavedFilename = name;
	}

	/**
	 * Get the name for the model file (which is saved on the native side).
	 * 
	 * @return the filename base name (without extension) of the model file
	 */
	public String getSavedFilename() {
		return mSavedFilename;
	}

	/**
	 * Cleanup ImageProcessor for a new image. This is meant to provide cleanup
	 * to prevent memory overflows.
	 * 
	 * Note: the cleanup may not free up the memory right away, depending on the
	 * target platform.
	 */
	public void resetForNewPhoto() {
		// The old images are dropped rather than recycled, and the face points are kept.
		mImageData = new ImageData();
		mEffects.resetValues();
		mFaceLift.reset();
		mEyeColor.reset();
	}

	/**
	 * Create the new facelifted model from our original face.
	 */
	public void updateFaceliftFace() {
		// Assert that we are on the GLThread
		mGLView.assertOnGLThread();

		// Asks for our processed image, which we then want to get max
		// dimensions.
		int maxW = mImageData.getImageForProcessing().getWidth();
		int maxH = mImageData.getImageForProcessing().getHeight();

		int[] faceboxCoords = mGLView.jniGetFaceliftFacebox(maxW, maxH);
		// If the native call returns anything other than four values, the facebox stays stale. The
		// mask is then null and setFaceLiftedFace only logs a warning.
		mFaceLift.setFacebox(faceboxCoords);

		Bitmap browEyeMouthMask = mFaceLift.getBrowEyeMouthMask(mFacePoints);

		// The native face-lifted face is freed before the Java buffer is refilled and handed back.
		mGLView.jniFreeFaceLiftedFace();
		mFaceLift.setFaceLiftedFace(mImageData.mOriginalImage);

		mGLView.jniSetFaceLiftImage(mImageData.mOriginalImage,
				browEyeMouthMask, mFaceLift.getFaceliftedFace());
	}

	/**
	 * This updates facepoints and curves and anything else that might change
	 * from a change in the facepoints.
	 */
	public void updateFacepoints() {
		mGLView.postOnRenderThread(new Runnable() {

			@Override
			public void run() {
				int i;
				float x, y;
				Vector2D[] allPoints = mFacePoints.getAllFacePoints();
				for (i = 0; i < allPoints.length; ++i) {
					x = allPoints[i].x;
					y = allPoints[i].y;
					// The array position is the point index, so getAllFacePoints must keep the
					// order the native side expects.
					mGLView.jniSetFacePoint(i, x, y);
				}

				// Set isOpenMouth
				mGLView.jniSetIsOpenMouth(mFacePoints.getIsMouthOpen() ? 1 : 0);

				mGLView.jniUpdateCurves(); // this needs to be called after
											// setting all the points

				Vector2D[] mPoints = mFacePoints.getModelPoints();
				for (i = 0; i < mPoints.length; ++i) {
					x = mPoints[i].x;
					y = mPoints[i].y;
					mGLView.jniSetModelPoint(i, x, y);
				}

				// let the facelift and teeth whitening modules know that their
				// masks need updating
				mFaceLift.requestFaceboxUpdate();
				mTeethWhiten.requestMaskUpdate();
			}
		});
	}
}
