/*
 * Tracks facial landmark points across camera frames: 40 floats hold 20 interleaved x,y points,
 * with the left eye, right eye, outer mouth and inner mouth at fixed offsets. calibrate posts a
 * job that detects points in one frame. updateReference turns them into the reference: a
 * downscaled RGB copy, aspect and position ratios, and grayscale templates cut out of the frame.
 * findFace posts a face-box detection job whose result is stored under mCameraFaceCoordsNextLock.
 * findError posts a throttled job that correlates face, eye and mouth regions against the
 * reference and publishes relative-change scores under mFaceTrackScoreLock.
 * findNextPointsWithOpticalFlow runs on the caller's thread: it moves the points by optical flow,
 * then verifyPoints checks them against those scores and ratios, resets them from templates,
 * clamps them and notifies listeners.
 */
package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.selverel.libs.facedetector.drawables.PointsDrawable.Points;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class 	MFLocalFaceTrack2 {

	static final String TAG = MFLocalFaceTrack2.class.getSimpleName();
	
	// If we change the number of points, then we must change
	// POINT_INNER_MOUTH_LENGTH and POINT_OUTER_MOUTH_LENGTH
	public static final int NUMBER_OF_FACEPOINTS = 40;

	/**
	 * Offsets are indices into the flat float array, so a length of 8 is 4 points. Left eye is
	 * 4..11, right eye 12..19, outer mouth 20..31 and inner mouth 32..39, which ends exactly at
	 * NUMBER_OF_FACEPOINTS.
	 */
	public static final int POINT_LEFT_EYE_START = 4;
	public static final int POINT_EYE_LENGTH = 8;
	public static final int POINT_RIGHT_EYE_START = 4 + POINT_EYE_LENGTH;
	public static final int POINT_OUTER_MOUTH_START = 4 + POINT_EYE_LENGTH*2;
	public static final int POINT_OUTER_MOUTH_LENGTH = 12;
	public static final int POINT_INNER_MOUTH_START = POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH;
	public static final int POINT_INNER_MOUTH_LENGTH = 8;
	
	/**
	 * findError averages this many correlation samples into each region's baseline before it
	 * produces any score.
	 */
	public static final int NUMBER_OF_CORRELATION = 5;
	
	/**
	 * The face template is stored at half the size of the camera face box, and the same factor is
	 * passed to the native full reset.
	 */
	public static final float TEMPLATE_FACE_SCALE = 0.5f;
	
	/**
	 * These are the correlation thresholds handed to the full reset; verifyPoints raises or lowers
	 * the default between MIN and MAX depending on which checks failed.
	 */
	public static final double BAD_POINTS_RESET_THRESHOLD = 0.08;
	public static final double DEFAULT_FACE_RESET_THRESHOLD = 0.045;
	public static final double MAX_FACE_RESET_THRESHOLD = 0.1;
	public static final double MIN_FACE_RESET_THRESHOLD = 0.04;
	/**
	 * Frames of optical flow before the first periodic lower-threshold check; later countdowns are
	 * derived from the measured FPS.
	 */
	public static final int DEFAULT_NUM_FRAMES_UNTIL_RESET = 50;
	
	/**
	 * Expansion factors applied to a region's tight bounding box before correlation; for example,
	 * 2.0 turns a 20 px eye box into 40 px.
	 */
	public static final float FACE_TRACK_EYE_SCALE = 2.0f;
	public static final float FACE_TRACK_FACE_SCALE = 1.5f;
	public static final float FACE_TRACK_MOUTH_SCALE = 1.5f;
	/**
	 * getFaceTrackingScale maps the longer side of the expanded reference face box to this many
	 * pixels in the small RGB images.
	 */
	public static final int FACE_TRACK_FACE_SIZE = 50;
	
	/**
	 * Divisor that turns the native optical-flow error into opticalFlowScore.
	 */
	public static final double OPTICAL_FLOW_SCORE_CONSTANT = 50.0;
	
	// Number of points should be 40
	float [] mPointsReference = new float[NUMBER_OF_FACEPOINTS];
	/**
	 * Holds the last verified and clamped points; the next optical flow starts from them and
	 * findError correlates the regions they outline.
	 */
	float [] mPointsPrevious;
	float [] mPointsNext;
	
	/**
	 * Filled by jniGetRGBAverage from the small reference in updateReference.
	 */
	int [] mAverageRGBReference;// average RGB color of the reference frame
	
	/**
	 * Ring of the first NUMBER_OF_CORRELATION correlation samples per region, averaged once into
	 * the *CorrelationRef fields below.
	 */
	double [] mFaceCorrelations;
	double [] mLeftEyeCorrelations;
	double [] mRightEyeCorrelations;
	double [] mMouthCorrelations;
	
	/**
	 * Baseline correlations; scores are |current - ref| / ref, and resetPartiallyDCC derives its
	 * accept window from them.
	 */
	double mFaceCorrelationRef;
	double mLeftEyeCorrelationRef;
	double mRightEyeCorrelationRef;
	double mMouthCorrelationRef;
	
	/**
	 * -1 means unset; setCameraPreviewSize fills them from the bitmap given to calibrate or to
	 * optical flow.
	 */
	int mCameraPreviewWidth = -1;
	int mCameraPreviewHeight = -1;
	
	int mDisplayWidth = -1;
	int mDisplayHeight = -1;

	/**
	 * Calibration frame resized by getFaceTrackingScale; its size fixes the size of every later
	 * small frame.
	 */
	Bitmap mRGBReferenceSmall;
	/**
	 * Reused buffers: each is passed back into JNIWrapper.copy and replaced by its result.
	 */
	Bitmap mRGBMemOpt;		// RGB memory for speed optimization
	Bitmap mRGBMemOpt2;		// RGB memory for speed optimization
	Bitmap mRGBNextSmall;
	/**
	 * Swapped at the end of each optical-flow call, so the current frame becomes the previous one
	 * without allocating.
	 */
	Bitmap mGrayPrevious;	// Gray bitmaps to use for optical flow
	Bitmap mGrayNext;
	
	// Gray templates used for resetting points
	Bitmap mGrayFaceTemplate;
	/**
	 * All four templates are cut in updateReference, and only when a camera face box was available
	 * at calibration time.
	 */
	Bitmap mGrayLeftEyeTemplate;
	Bitmap mGrayRightEyeTemplate;
	Bitmap mGrayMouthTemplate;
	
	// Face Coordinates from Reference frame and next frame
	float [] mCameraFaceCoordsRef;
	/**
	 * mCameraFaceCoordsRef is the camera face box captured at calibration. mCameraFaceCoordsNext
	 * is the latest box, read and written only under mCameraFaceCoordsNextLock and handed out as a
	 * copy.
	 */
	float [] mCameraFaceCoordsNext;
	
	// Face Track Scores (pDiff)
	double [] mFaceTrackScores;
	
	final Object mPointsPreviousLock = new Object();
	final Object mCameraFaceCoordsNextLock = new Object();
	/**
	 * Guards mFaceTrackScores, which the error job writes and optical flow and the debug delegate
	 * read as clones.
	 */
	final Object mFaceTrackScoreLock = new Object();
	
	/**
	 * Reference ratios from updateReference: eye and mouth width/height, mouth area over each eye
	 * area, and eye spacing over eye-to-mouth height. doGeometryMakeSense and
	 * doPerspectiveMakeSense compare live points against them.
	 */
	float mGeometryELRatio;
	float mGeometryERRatio;
	float mGeometryMRatio;
	float mGeometryELMRatio;
	float mGeometryERMRatio;
	float mGeometryEMRatio;
	
	/**
	 * Paint used when cropping RGB templates in resetPartiallyDCC.
	 */
	Paint tmpPaint = new Paint();
	
	/**
	 * Both methods are called from the job posted by calibrate, before and after detection.
	 */
	public interface OnCalibrateListener {
		void onCalibrateStarted(MFLocalFaceTrack2 faceTrack, Bitmap rgbBmpCorrected);
		void onCalibrateFinished(MFLocalFaceTrack2 faceTrack, boolean success);
	}
	
	/**
	 * Called at the end of verifyPoints, on whichever thread called findNextPointsWithOpticalFlow;
	 * the points array is a copy.
	 */
	public interface OnPointsUpdateListener {
		void onPointsUpdated(MFLocalFaceTrack2 faceTrack, float [] pointsCorrected, boolean lostFace, boolean recalibrate);
	}
	
	/**
	 * Called after a successful calibration with the calibration frame and a copy of the new
	 * reference points.
	 */
	public interface OnFrameResetListener {
		void onFrameReset(MFLocalFaceTrack2 faceTrack, Bitmap rgbFrame, float [] pointsCorrected);
	}
	
	/**
	 * Optional diagnostics hooks, called from the error job, from setCameraFaceCoordinates and
	 * from verifyPoints.
	 */
	public interface DebugDelegate {
		void onReferenceUpdated(MFLocalFaceTrack2 faceTrack, Bitmap rgbBmpCorrected, float [] pointsCorrected);
		void onDifferenceObtained(MFLocalFaceTrack2 faceTrack, String faceText, String leftEyeText, String rightEyeText, String mouthText);
		void onCameraFaceCoordsUpdated(MFLocalFaceTrack2 faceTrack, float [] cameraFaceCoords);
		void onPointsUpdated(MFLocalFaceTrack2 faceTrack, List<Points> points);
		void onVerified(MFLocalFaceTrack2 faceTrack, String statusText, String statsText, float [] rects);
	}
	
	OnCalibrateListener mOnCalibrateListener;
	OnPointsUpdateListener mOnPointsUpdateListener;
	OnFrameResetListener mOnFrameResetListener;
	
	DebugDelegate mDebugDelegate;
	
	/**
	 * Calibration and error jobs share one worker; findError posts only when it is idle, and
	 * calibrate clears queued jobs first.
	 */
	WorkerThread mCalibrateAndErrorThread;
	WorkerThread mFaceTrackingThread;
	
	/**
	 * Set on the calling thread by calibrate and cleared by its job; while true, optical flow and
	 * error tracking return early.
	 */
	boolean mIsCalibrating;
	/**
	 * Raised by forceFullReset and after each calibration; verifyPoints clears it only once a full
	 * reset has actually run.
	 */
	boolean mForceFullReset;
	
	// Various states for reset
	boolean mResetOpticalFlow;
	/**
	 * mResetOpticalFlow makes the next optical-flow call reseed the previous gray frame and its
	 * counters; mResetFaceTrack makes the next error job restart baseline collection.
	 */
	boolean mResetFaceTrack;
	
	// Error tracking variables
	private int mNumErrorTrack;
	/**
	 * mNumErrorTrack counts error jobs since the last baseline restart; the two skip counters
	 * count calls dropped while busy and are logged then zeroed.
	 */
	private int mNumErrorTrackSkips;
	private int mNumFaceTrackSkips;
	
	// Optical flow variables (used for forced reset)
	private long mNumFramesSinceReset;
	/**
	 * Countdown to the next periodic check at the lower MIN threshold; it is decremented each
	 * optical-flow frame and refilled in verifyPoints.
	 */
	private long mNumFramesUntilReset;
	/**
	 * Consecutive frames judged lost; together with mNumFailedReset this drives the recalibrate
	 * flag.
	 */
	private long mNumFramesWithNoFace;
	private long mNumFailedReset;
	private final Timer mOpticalFlowTimer;
	/**
	 * Exponential moving average of the optical-flow frame rate; it scales the countdown and the
	 * recalibrate limit.
	 */
	private double mOpticalFlowFPS;
	private final Timer mErrorTimer;
	/**
	 * Selects the partial-reset strategy by partialReset % 3: 0 for correlation eye resets plus a
	 * mouth template reset, 1 for gray template resets of the failed features, 2 for none.
	 */
	public int partialReset = 0;
	
	/**
	 * Indices into mFaceTrackScores and getDeformableCorrelation; they differ from ResetFeature,
	 * where LEFT_EYE is 0.
	 */
	public static class FaceTrackScore {
		public static final int FACE = 0;
		public static final int LEFT_EYE = 1;
		public static final int RIGHT_EYE = 2;
		public static final int MOUTH = 3;
		public static final int SIZE = 4;
	}
	
	/**
	 * Feature codes passed to the native reset functions and to resetPartiallyDCC.
	 */
	public static class ResetFeature {
		public static final int LEFT_EYE = 0;
		public static final int RIGHT_EYE = 1;
		public static final int MOUTH = 2;
		public static final int ALL = 3;
	}
	
	public void setOnCalibrateListener(OnCalibrateListener l) { mOnCalibrateListener = l; }
	public void setOnPointsUpdateListener(OnPointsUpdateListener l) { mOnPointsUpdateListener = l; }
	public void setOnFrameResetListener(OnFrameResetListener l) { mOnFrameResetListener = l; }
	public void setDebugDelegate(DebugDelegate d) { mDebugDelegate = d; }
	
	/**
	 * Takes effect on the next verifyPoints call that can run a full reset.
	 */
	public void forceFullReset() {
		mForceFullReset = true;
	}
	
	/**
	 * True only after a calibration that captured a face box and while a current face box is
	 * stored.
	 */
	public boolean isFaceTrackingCoordsAvailable() {
		return mCameraFaceCoordsRef != null && getCameraFaceCoordinates() != null;
	}
	
	/**
	 * Template resets need all four templates plus both face boxes, because the full reset maps
	 * the reference box onto the current one.
	 */
	public boolean canResetFace() {
		return mGrayFaceTemplate != null &&
				mGrayLeftEyeTemplate != null &&
				mGrayRightEyeTemplate != null &&
				mGrayMouthTemplate != null &&
				isFaceTrackingCoordsAvailable();
	}
	
	/**
	 * Creates and starts both workers; both reset flags start true, so the first optical-flow and
	 * error calls reseed their state.
	 */
	public MFLocalFaceTrack2(SignalActivity activity) {
		
		// Initializations of variables
		for (int i=0; i<NUMBER_OF_FACEPOINTS; i++) {
			mPointsReference[i] = 0.f;
		}
		
		mPointsPrevious = mPointsReference.clone();
		mPointsNext = mPointsReference.clone();
		
		mAverageRGBReference = new int [3];
		for (int i=0; i<mAverageRGBReference.length; i++) {
			mAverageRGBReference[i] = 0;
		}
		
		mFaceCorrelations = new double [NUMBER_OF_CORRELATION];
		for (int i=0; i<mFaceCorrelations.length; i++) {
			mFaceCorrelations[i] = 0.;
		}
		
		mLeftEyeCorrelations = mFaceCorrelations.clone();
		mRightEyeCorrelations = mFaceCorrelations.clone();
		mMouthCorrelations = mFaceCorrelations.clone();
		
		mFaceCorrelationRef = 0.;
		mLeftEyeCorrelationRef = 0.;
		mRightEyeCorrelationRef = 0.;
		mMouthCorrelationRef = 0.;
		
		mCameraPreviewWidth = -1;
		mCameraPreviewHeight = -1;
		
		mDisplayWidth = -1;
		mDisplayHeight = -1;
		
		mCameraFaceCoordsNext = null;
		
		mFaceTrackScores = new double[FaceTrackScore.SIZE];
		for (int i=0; i<FaceTrackScore.SIZE; i++) {
			mFaceTrackScores[i] = 0;
		}
		
		mCalibrateAndErrorThread = new WorkerThread();
		mFaceTrackingThread = new WorkerThread();
		
		// Registers both workers with the activity's signals before they start.
		activity.getSignals().registerAll(mCalibrateAndErrorThread);
		activity.getSignals().registerAll(mFaceTrackingThread);
		
		mCalibrateAndErrorThread.start();
		mFaceTrackingThread.start();
		
		mIsCalibrating = false;
		
		
		mResetOpticalFlow = true;
		mResetFaceTrack = true;
		
		mNumErrorTrack = 0;
		mNumErrorTrackSkips = 0;
		mNumFaceTrackSkips = 0;
		
		mNumFramesSinceReset = 0;
		mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
		mNumFramesWithNoFace = 0;
		mNumFailedReset = 0;
		
		mOpticalFlowTimer = new Timer();
		mOpticalFlowFPS = 0.;
		
		mErrorTimer = new Timer();
	}
	
	public boolean calibrate(Bitmap rgbBmpCorrected) {
		
		final Bitmap rgbBmpCorrectedCached = rgbBmpCorrected;
		// The preview size is recorded even when the call is rejected below.
		setCameraPreviewSize(rgbBmpCorrected.getWidth(), rgbBmpCorrected.getHeight());
		
		// Only one calibration may be pending; a second call returns false without posting.
		if (mIsCalibrating == true) {
			Log.d(TAG, "Already calibrating");
			return false;
		}
		
		mIsCalibrating = true;
		// Clears queued error jobs, which would otherwise read references that are about to
		// change.
		mCalibrateAndErrorThread.clear();
		mCalibrateAndErrorThread.post(new Runnable() {

			@Override
			public void run() {
				if (mOnCalibrateListener != null) {
					mOnCalibrateListener.onCalibrateStarted(MFLocalFaceTrack2.this, rgbBmpCorrectedCached);
				}
				
				// Copies are taken before detection, so they are made even when detection fails.
				Bitmap rgbBmp = JNIWrapper.copy(rgbBmpCorrectedCached, null);
				Bitmap grayBmp = JNIWrapper.convertToGreyscale(rgbBmpCorrectedCached, null);
				
				boolean isFirstFaceDetectionSuccess = false;
				
				int [] points;
				
				// A null result means no face; the old reference, templates and ratios are then
				// kept as they were.
				points = MFLocalFaceDetect.detect(rgbBmpCorrectedCached);
				if (points != null) {
					isFirstFaceDetectionSuccess = true;
					Log.d(TAG, "Face detection success");
					updateReference(rgbBmp, grayBmp, points, rgbBmpCorrectedCached);
				} else {
					isFirstFaceDetectionSuccess = false;
					Log.e(TAG, "Face detection failed");
				}
				
				
				// Reset flags are raised even on failure, so tracking reseeds from the next frame
				// and the first verify forces a full reset.
				mResetOpticalFlow = true;
				mResetFaceTrack = true;
				
				mIsCalibrating = false;
				mForceFullReset = true;
				
				if (mOnCalibrateListener != null) {
					mOnCalibrateListener.onCalibrateFinished(MFLocalFaceTrack2.this, isFirstFaceDetectionSuccess);
				}
				
				if (isFirstFaceDetectionSuccess && mOnFrameResetListener != null) {
					// The listener gets a clone, so changes it makes do not touch
					// mPointsReference.
					mOnFrameResetListener.onFrameReset(MFLocalFaceTrack2.this, rgbBmpCorrectedCached, mPointsReference.clone());
				}
			}
    		
    	});
		
		return true;
		
	}
	
	/**
	 * Drops the frame while a previous detection is still running. A null bitmap is only rejected
	 * when the worker is idle.
	 */
	public void findFace(final Bitmap data) {
		if (mFaceTrackingThread.isIdle() == false) {
			mNumFaceTrackSkips++;
			Log.d(TAG, "Skipping find face");
			return;
		}
		
		if (data == null) {
			throw new NullPointerException("data is null");
		}
		
		if (mNumFaceTrackSkips > 0) {
			Log.d(TAG, "We skipped " + mNumFaceTrackSkips + " face tracking calls");
			mNumFaceTrackSkips = 0;
		}
		
		// The bitmap is checked here and again in the job, because it may be recycled between
		// posting and running.
		if (data.isRecycled() == true) {
			throw new RuntimeException("you must not give a recycled bitmap");
		} else {
			JNIWrapper.checkValidBitmap(data);
		}
		
		mFaceTrackingThread.post(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "Find face called");
				
				if (data.isRecycled() == true) {
					throw new RuntimeException("bitmap got recycled before we could use it");
				} else {
					JNIWrapper.checkValidBitmap(data); 
				}
				
				float [] faceCoords;
				
				faceCoords = JNIWrapper.faceDetectionWithOpenCV2(data);
				
				// An all-zero box from the detector is treated the same as no face, and
				// setCameraFaceCoordinates then stores null.
				if (faceCoords == null || (faceCoords[0] == 0 && faceCoords[1] == 0 && faceCoords[2] == 0 && faceCoords[3] == 0)) {
					faceCoords = null;
				}
				
				setCameraFaceCoordinates(faceCoords);
			}
			
		});
		
	}
	
	/**
	 * Posts one correlation job for the frame, skipping while calibrating, before any reference
	 * exists, or while the worker is busy.
	 */
	public void findError(final Bitmap data) {
		
		if (mIsCalibrating == true) {
			mNumErrorTrackSkips++;
			Log.d(TAG, "Calibrating... skipping error tracking");
			return;
		}
		
		if (mRGBReferenceSmall == null) {
			mNumErrorTrackSkips++;
			Log.d(TAG, "Reference image not ready.  Must calibrate first.");
			return;
		}
		
		if (mCalibrateAndErrorThread.isIdle() == false) {
			mNumErrorTrackSkips++;
			return;
		}
		
		if (mNumErrorTrackSkips > 0) {
			Log.d(TAG, "We skipped " + mNumErrorTrackSkips + " error tracking calls");
			mNumErrorTrackSkips = 0;
		}
		
		// Throttle: a job is posted only once the error timer reads at least 500 since its last
		// start, and the timer restarts at each post.
		if (mErrorTimer.wentBy() < 500) {
			return;
		}
		
		mErrorTimer.start();
		
		mCalibrateAndErrorThread.post(new Runnable() {

			@Override
			public void run() {
				// After calibration, the sample counter restarts so a new baseline is built
				// against the new reference. Meanwhile mFaceTrackScores keeps its old values.
				if (mResetFaceTrack == true) {
					mNumErrorTrack = 0;
					mResetFaceTrack = false;
				}
				
				// The frame is resized to exactly the size of the small reference, so the native
				// correlation compares equal-sized images.
				mRGBMemOpt = JNIWrapper.copy(data, mRGBMemOpt);
				mRGBNextSmall = BitmapUtils.resize(mRGBMemOpt, mRGBReferenceSmall.getWidth(), mRGBReferenceSmall.getHeight(), Bitmap.Config.ARGB_8888);
				
				int [] rgbAverage = mAverageRGBReference.clone();
				JNIWrapper.jniGetRGBAverage(mRGBNextSmall, rgbAverage);
				
				int [] rgbAverageDiff = new int[3];
				for (int i = 0; i < rgbAverageDiff.length; i++) {
					rgbAverageDiff[i] = mAverageRGBReference[i] - rgbAverage[i];
				}

				double faceCorr = getDeformableCorrelation(FaceTrackScore.FACE);
				double leftEyeCorr = getDeformableCorrelation(FaceTrackScore.LEFT_EYE);
				double rightEyeCorr = getDeformableCorrelation(FaceTrackScore.RIGHT_EYE);
				double mouthCorr = getDeformableCorrelation(FaceTrackScore.MOUTH);
				
                // Phases by counter: runs 0 to 4 store samples, run 5 averages them into the
                // baselines, and later runs publish relative changes.
                if (mNumErrorTrack < NUMBER_OF_CORRELATION) {
                	mFaceCorrelations[mNumErrorTrack] = faceCorr;
                	mLeftEyeCorrelations[mNumErrorTrack] = leftEyeCorr;
                	mRightEyeCorrelations[mNumErrorTrack] = rightEyeCorr;
                	mMouthCorrelations[mNumErrorTrack] = mouthCorr;
                }
                else if (mNumErrorTrack == NUMBER_OF_CORRELATION) {
                	// On run 5 the current sample is not added; the baseline is the mean of the
                	// five stored samples only.
                	double faceSum = 0.;
                	double leftEyeSum = 0.;
                	double rightEyeSum = 0.;
                	double mouthSum = 0.;
                	for (int i=0; i<NUMBER_OF_CORRELATION; i++) {
                		faceSum += mFaceCorrelations[i];
                		leftEyeSum += mLeftEyeCorrelations[i];
                		rightEyeSum += mRightEyeCorrelations[i];
                		mouthSum += mMouthCorrelations[i];
                	}
                	
                	mFaceCorrelationRef = faceSum / NUMBER_OF_CORRELATION;
                	mLeftEyeCorrelationRef = leftEyeSum / NUMBER_OF_CORRELATION;
                	mRightEyeCorrelationRef = rightEyeSum / NUMBER_OF_CORRELATION;
                	mMouthCorrelationRef = mouthSum / NUMBER_OF_CORRELATION;
                }
                else {
                	// we started tracking the face coords, so skip the 
                	// first time period to accumulate correlations
                	synchronized (mFaceTrackScoreLock) {
                		// For example, a baseline of 0.8 and a current value of 0.6 give a score
                		// of 0.2 / 0.8 = 0.25.
                		mFaceTrackScores[FaceTrackScore.FACE] = Math.abs(faceCorr - mFaceCorrelationRef) / mFaceCorrelationRef;
                    	mFaceTrackScores[FaceTrackScore.LEFT_EYE] = Math.abs(leftEyeCorr - mLeftEyeCorrelationRef) / mLeftEyeCorrelationRef;
                    	mFaceTrackScores[FaceTrackScore.RIGHT_EYE] = Math.abs(rightEyeCorr - mRightEyeCorrelationRef) / mRightEyeCorrelationRef;
                    	mFaceTrackScores[FaceTrackScore.MOUTH] = Math.abs(mouthCorr - mMouthCorrelationRef) / mMouthCorrelationRef;
					}
                }
                
                mNumErrorTrack++;
                
                // Protect when mNumErrorTrack gets very very large
                if (mNumErrorTrack == Integer.MAX_VALUE) {
                	// Wrapping to NUMBER_OF_CORRELATION + 1 keeps the counter in the scoring phase
                	// instead of overflowing to a negative value.
                	mNumErrorTrack = NUMBER_OF_CORRELATION + 1;
                	Log.d(TAG, "Reset error tracking counter");
                }
                
				if (mDebugDelegate != null) {
                	
					double [] faceTrackScoresLocal;
                    // Reads a clone under the lock, matching the writer above.
                    synchronized (mFaceTrackScoreLock) {
                    	faceTrackScoresLocal = mFaceTrackScores.clone();
    				}
                    
                	mDebugDelegate.onDifferenceObtained(MFLocalFaceTrack2.this,
                			String.format("FACE: ref %.4f cur %.4f pDiff %.4f", mFaceCorrelationRef, faceCorr, faceTrackScoresLocal[FaceTrackScore.FACE]),
                			String.format("LEFT EYE: ref %.4f cur %.4f pDiff %.4f", mLeftEyeCorrelationRef, leftEyeCorr, faceTrackScoresLocal[FaceTrackScore.LEFT_EYE]),
                			String.format("RIGHT EYE: ref %.4f cur %.4f pDiff %.4f", mRightEyeCorrelationRef, rightEyeCorr, faceTrackScoresLocal[FaceTrackScore.RIGHT_EYE]),
                			String.format("MOUTH: ref %.4f cur %.4f pDiff %.4f", mMouthCorrelationRef, mouthCorr, faceTrackScoresLocal[FaceTrackScore.MOUTH]));
                }
			}
			
		});
		
	}
	
	/**
	 * Runs synchronously on the calling thread; it must be given frames of the calibration size,
	 * because the small-image sizes derive from it.
	 */
	public void findNextPointsWithOpticalFlow(Bitmap data) {
		
		setCameraPreviewSize(data.getWidth(), data.getHeight());
		
		if (mIsCalibrating == true) {
			Log.d(TAG, "Calibrating... skipping optical flow");
			return;
		}
		
		Timer t = new Timer();
		
		// Right after construction or calibration there is no previous frame, so the current frame
		// becomes it and the flow for this frame starts from identical images.
		if (mResetOpticalFlow) {
			mGrayPrevious = JNIWrapper.convertToGreyscale(data, mGrayPrevious);
			
			mNumFramesSinceReset = 0;
			mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
			mNumFramesWithNoFace = 0;
			mNumFailedReset = 0;
			
			mResetOpticalFlow = false;
		}
		
		t.printTime("findNextPointsWithOpticalFlow calling convertToGreyscale");
		// mGrayNext is passed back in as the reused destination and replaced by the result.
		mGrayNext = JNIWrapper.convertToGreyscale(data, mGrayNext);
		t.printTime("findNextPointsWithOpticalFlow convert gray");
		t.start();
		
		// verifyPoints then treats mPointsNext as this frame's tracked points.
		float estimatedError = JNIWrapper.jniOpticalFlow(mGrayPrevious, mGrayNext, mPointsReference, mPointsPrevious, mPointsNext);
		
		Log.d(TAG, "Optical flow success? " + estimatedError);
		t.printTime("findNextPointsWithOpticalFlow jniOpticalFlow");
		t.start();
		
		double opticalFlowScore = estimatedError / OPTICAL_FLOW_SCORE_CONSTANT;
		
		double [] faceTrackScoresLocal;
        // Snapshot of the scores written by the error job; verifyPoints sees one consistent set.
        synchronized (mFaceTrackScoreLock) {
        	faceTrackScoresLocal = mFaceTrackScores.clone();
		}
        
        mNumFramesSinceReset++;
        mNumFramesUntilReset--;
        
        // EMA with weight 0.05: a stored 20 FPS and a measured 30 FPS give 20.5.
        mOpticalFlowFPS = 0.95 * mOpticalFlowFPS + 0.05 * mOpticalFlowTimer.fps();
        mOpticalFlowTimer.start();
		
        // The gray frame is passed too, so template resets can search the current image.
        verifyPoints(mPointsNext, opticalFlowScore, faceTrackScoresLocal, mGrayNext, data, data.getWidth(), data.getHeight());
        
        Log.d(TAG, "Face Tracking FPS " + mOpticalFlowFPS);
        
        t.printTime("findNextPointsWithOpticalFlow verify");
		t.start();

        // Swap so this frame is the previous one next time and its old buffer is reused.
        Bitmap tempBitmap = mGrayPrevious;
		mGrayPrevious = mGrayNext;
		mGrayNext = tempBitmap;
		
	}
	
	/**
	 * Correlates one region between the small reference and the latest small frame; callers pass
	 * only the four FaceTrackScore indices.
	 */
	private double getDeformableCorrelation(int which) {
		
		float [] refCoords = null;
		float [] targetCoords = null;
		
		switch (which) {
		case FaceTrackScore.FACE:
			refCoords = getFaceCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
			targetCoords = getFaceCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);
			break;
		case FaceTrackScore.LEFT_EYE:
			refCoords = getLeftEyeCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
			targetCoords = getLeftEyeCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);
			break;
		case FaceTrackScore.RIGHT_EYE:
			refCoords = getRightEyeCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
			targetCoords = getRightEyeCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);
			break;
		case FaceTrackScore.MOUTH:
			refCoords = getMouthCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
			targetCoords = getMouthCoords(mPointsPrevious, mCameraPreviewWidth, mCameraPreviewHeight);
			break;
		default:
			Log.w(TAG, "Unsupported operation...");
		}
		
		// Both boxes come from full-resolution points expanded and clamped by getBoundCoords, then
		// are scaled into small-image pixels and truncated to ints.
		double scale = getFaceTrackingScale();
		
		int [] refCoordsSmall = new int[4];
		int [] targetCoordsSmall = new int[4];
		
		for (int i=0; i<4; i++) {
			
			refCoordsSmall[i] = (int)((double)refCoords[i] * scale);
			targetCoordsSmall[i] = (int)((double)targetCoords[i] * scale);
		}
		
		// The reference box is outlined by the reference points and the target box by
		// mPointsPrevious, so a region that moved is still compared against its own appearance.
		double corr = JNIWrapper.jniGetDeformableCorrelation(mRGBReferenceSmall, mRGBNextSmall, refCoordsSmall, targetCoordsSmall);
		
		return corr;
	}
	
	/**
	 * Every test below must hold. Image y grows downward, so a larger y means lower in the frame.
	 */
	private boolean doPointsMakeSense(float [] pointsFlip) {
		
		float [] points = (float [])pointsFlip.clone();
		
		boolean ret = false;
		
		// Offsets +4 and +0 compare the x of a feature's third and first points; +7 and +3 compare
		// the y of its fourth and second points.
		boolean isLeftEyeInCorrectSpot = points[POINT_LEFT_EYE_START + 4] > points[POINT_LEFT_EYE_START];
		boolean isLeftEyeVerticalCorrect = points[POINT_LEFT_EYE_START + 7] > points[POINT_LEFT_EYE_START + 3];
		boolean isRightEyeInCorrectSpot = points[POINT_RIGHT_EYE_START + 4] > points[POINT_RIGHT_EYE_START];
		boolean isRightEyeVerticalCorrect = points[POINT_RIGHT_EYE_START + 7] > points[POINT_RIGHT_EYE_START + 3];
		boolean isOuterMouthInCorrectSpot = points[POINT_OUTER_MOUTH_START + 8] > points[POINT_OUTER_MOUTH_START];
		
		// the lowest outer mouth point must be below the points before it
		boolean isMouthBottomBelowPoint1 = points[POINT_OUTER_MOUTH_START + 11] > points[POINT_OUTER_MOUTH_START + 3];
		// Offset +11 is the y of the sixth outer-mouth point, compared with the y of the second,
		// third and fourth points.
		boolean isMouthBottomBelowPoint2 = points[POINT_OUTER_MOUTH_START + 11] > points[POINT_OUTER_MOUTH_START + 5];
		boolean isMouthBottomBelowPoint3 = points[POINT_OUTER_MOUTH_START + 11] > points[POINT_OUTER_MOUTH_START + 7];
		
		// The right eye's third x must exceed the left eye's first x, so swapped eyes fail.
		boolean isLeftEyeLeftOfRightEye = points[POINT_RIGHT_EYE_START + 4] > points[POINT_LEFT_EYE_START];
		
		boolean isGeometryCorrect = false;
		boolean isPerspectiveCorrect = false;
		
		isGeometryCorrect = doGeometryMakeSense(points);
		isPerspectiveCorrect = doPerspectiveMakeSense(points);
		
		boolean isFaceBoxOkay = isFaceBoundBoxOkay(points);
		
		ret = isLeftEyeInCorrectSpot && isLeftEyeVerticalCorrect &&
				isRightEyeInCorrectSpot && isRightEyeVerticalCorrect &&
				isOuterMouthInCorrectSpot &&
				isMouthBottomBelowPoint1 && isMouthBottomBelowPoint2 && isMouthBottomBelowPoint3 &&
				isLeftEyeLeftOfRightEye &&
				isGeometryCorrect && isPerspectiveCorrect &&
				isFaceBoxOkay;
		
		return ret;
	}
	
	/**
	 * Runs three stages, each only if the previous passed, against ratios saved from the reference
	 * points.
	 */
	private boolean doGeometryMakeSense(float [] points) {
		
		RectF el = getLeftEyeBox(points);
		RectF er = getRightEyeBox(points);
		RectF mb = getMouthBox(points);
		
		boolean ret = true;
		
		if (ret) {	
			
			// Each aspect ratio must stay within a factor 2 of the reference; for example, a
			// reference ratio of 2.0 accepts 1.0 to 4.0.
			float elr = el.width() / el.height();
			float err = er.width() / er.height();
			float mr = mb.width() / mb.height();
			
			float elcheck = elr / mGeometryELRatio;
			float ercheck = err / mGeometryERRatio;
			float mcheck = mr / mGeometryMRatio;
			
			ret = true;
			
			if (elcheck > 2 || elcheck < 1./2) {
				ret = false;
			}
			
			if (ercheck > 2 || ercheck < 1./2) {
				ret = false;
			}
			
			if (mcheck > 2 || mcheck < 1./2) {
				ret = false;
			}
			
			if (ret == false) {
				Log.d(TAG, "Geometry ratio is wrong!");
			}
		}
		
		if (ret) {
			
			// Mouth area relative to each eye area may drift by up to a factor 3 either way.
			float elr = mb.width() * mb.height() / (el.width() * el.height());
			float err = mb.width() * mb.height() / (er.width() * er.height());
			
			float elcheck = elr / mGeometryELMRatio;
			float ercheck = err / mGeometryERMRatio;
			
			ret = true;
			
			if (elcheck > 3 || elcheck < 1./3) {
				ret = false;
			}
			
			if (ercheck > 3 || ercheck < 1./3) {
				ret = false;
			}
			
			if (ret == false) {
				Log.d(TAG, "Geometry ratio is wrong!");
			}
		}

		if (ret) {
			
			// Mouth centre x as a fraction of the gap between eye centres: eyes at 100 and 200
			// with the mouth at 150 give 0.5, and only 0.1 to 0.9 passes.
			float rx = (mb.centerX() - el.centerX()) / (er.centerX() - el.centerX());
			
			if (rx < .1f || rx > .9f) {
				ret = false;
				Log.d(TAG, "Mouth position is wrong!");
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Compares eye spacing against eye-to-mouth height to reject strong head turns or tilts
	 * relative to calibration.
	 */
	private boolean doPerspectiveMakeSense(float [] points) {
		
		RectF el = getLeftEyeBox(points);
		RectF er = getRightEyeBox(points);
		RectF mb = getMouthBox(points);
		
		boolean ret = true;
		
		// For example, eyes 100 apart with the mouth 80 below their mid-height give 1.25.
		float emr = (er.centerX() - el.centerX()) / (mb.centerY() - (el.centerY() + er.centerY())/2);
		
		if (ret) {
			
			// With a reference of 1.25, values below 0.625 fail as side-to-side and values above
			// 2.5 fail as top-to-bottom.
			if (emr < mGeometryEMRatio * .5) {
				ret = false;
				Log.d(TAG, "Bad perspective (side-to-side)");
			}
			else if (emr > mGeometryEMRatio * 2) {
				ret = false;
				Log.d(TAG, "Bad perspective (top-to-bottom)");
			}
		}
		
		if (ret) {
			
			// Eye width and height ratios outside 0.67 to 1.5 fail only when emr is at or above
			// the reference value.
			float ewr = el.width() / er.width();
			float ehr = el.height() / er.height();
			
			if ((ewr > 1.5 || ewr < .67 || ehr > 1.5 || ehr < .67) && emr >= mGeometryEMRatio) {
				ret = false;
				Log.d(TAG, "Bad eye sizes");
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Passes when calibration had no face box. Otherwise the box of the first two points must
	 * cover at least 20% of the reference camera box area.
	 */
	private boolean isFaceBoundBoxOkay(float [] points) {
		if (mCameraFaceCoordsRef == null) {
			return true;
		}
		
		// The first four floats and the camera box (left, top, right, bottom) are each read as two
		// x,y corners.
		RectF facePoints = getBoundRectF(points, 0, 4);
		RectF faceRef = getBoundRectF(mCameraFaceCoordsRef, 0, 4);
		
		float facePointsArea = facePoints.width() * facePoints.height();
		float faceRefArea = faceRef.width() * faceRef.height();
		
		if (facePointsArea < .2f * faceRefArea) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * For example, an expanded reference face box of 200 by 150 px gives 50 / 200 = 0.25, so the
	 * small images are a quarter of full size.
	 */
	private double getFaceTrackingScale() {
		
		float [] refFaceCoords = getFaceCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
		
		// Uses the reference points, so the scale is fixed until the next calibration regardless
		// of the current face size.
		return FACE_TRACK_FACE_SIZE / Math.max(refFaceCoords[2] - refFaceCoords[0], refFaceCoords[3] - refFaceCoords[1]);
	}
	
	

	/**
	 * Converts a Camera.Face rectangle, whose coordinates run from -1000 to 1000, into preview
	 * pixels; the preview size must be known first.
	 */
	public void setCameraFaceCoordinates(Camera.Face face) {
		float [] camCoords = null;
		
		if (face != null && face.rect != null && getCameraPreviewWidth() > 0 && getCameraPreviewHeight() > 0) {
			
			// For example, left = -500 with width 640 gives (500 / 2000) * 640 = 160.
			camCoords = new float[] {
				// left
				(float)(((float)face.rect.left + 1000) / 2000f) * getCameraPreviewWidth(),
				// top
				(float)(((float)face.rect.top + 1000) / 2000f) * getCameraPreviewHeight(),
				// right
				(float)(((float)face.rect.right + 1000) / 2000f) * getCameraPreviewWidth(),
				// bottom
				(float)(((float)face.rect.bottom + 1000) / 2000f) * getCameraPreviewHeight(),
			};
		}
		
		setCameraFaceCoordinates(camCoords);
	}
	
	/**
	 * Stores a copy of a valid box, or null. Until a preview size is set, width and height are -1
	 * and every box is rejected.
	 */
	public void setCameraFaceCoordinates(float [] camCoords) {
		synchronized (mCameraFaceCoordsNextLock) {
			
			float width = getCameraPreviewWidth();
			float height = getCameraPreviewHeight();
			
			// Rejects boxes that are outside the preview or have zero width or height.
			if (camCoords == null ||
					camCoords[0] < 0 || camCoords[0] > width ||
					camCoords[1] < 0 || camCoords[1] > height ||
					camCoords[2] < 0 || camCoords[2] > width ||
					camCoords[3] < 0 || camCoords[3] > height ||
					camCoords[2] - camCoords[0] == 0 ||
					camCoords[3] - camCoords[1] == 0) {
				
				mCameraFaceCoordsNext = null;
				
			} else {
				mCameraFaceCoordsNext = camCoords.clone();
			}
		}
		
		// The delegate receives the input array even when it was rejected.
		if (mDebugDelegate != null) {
			mDebugDelegate.onCameraFaceCoordsUpdated(MFLocalFaceTrack2.this, camCoords);
		}
	}
	
	/**
	 * Returns a copy, or null when no valid box is stored.
	 */
	public float [] getCameraFaceCoordinates() {
		float []  camCoords = null;
		
		synchronized (mCameraFaceCoordsNextLock) {
			if (mCameraFaceCoordsNext != null) {
				camCoords = mCameraFaceCoordsNext.clone(); 
			}
		}
		
		return camCoords;
	}
	
	
	/**
	 * Rebuilds every reference from the detected points; it runs on the calibration worker.
	 */
	private void updateReference(final Bitmap rgbBmp, final Bitmap grayBmp, int [] newPoints, final Bitmap rgbBmpCorrected) {
		
		int N = newPoints.length;
		
		// Copies newPoints.length values, overwriting the first part of mPointsReference.
		for (int i=0; i<N; i++) {
			mPointsReference[i] = (float)newPoints[i];
		}
		
		// Previous and next points start out equal to the reference points
		System.arraycopy(mPointsReference, 0, mPointsPrevious, 0, mPointsReference.length);
		// Optical flow and correlation restart from the reference positions.
		System.arraycopy(mPointsReference, 0, mPointsNext, 0, mPointsReference.length);
		
		// Must follow the copy, because the scale is computed from mPointsReference.
		double scale = getFaceTrackingScale();
		
		int newWidth = (int)((double)rgbBmp.getWidth() * scale);
		int newHeight = (int)((double)rgbBmp.getHeight() * scale);
		
		// The small reference fixes the size that later frames are resized to in findError and
		// resetPartiallyDCC.
		mRGBReferenceSmall = BitmapUtils.resize(rgbBmp, newWidth, newHeight, Bitmap.Config.ARGB_8888);
		JNIWrapper.jniGetRGBAverage(mRGBReferenceSmall, mAverageRGBReference);
		
			// Get Rectangles +
			float [] refPointsCorrected = mPointsReference.clone();
			RectF el = MFLocalFaceTrack2.getLeftEyeBox(refPointsCorrected);
			RectF er = MFLocalFaceTrack2.getRightEyeBox(refPointsCorrected);
			RectF mb = MFLocalFaceTrack2.getMouthBox(refPointsCorrected);
			
			// Baselines for doGeometryMakeSense and doPerspectiveMakeSense.
			mGeometryELRatio = el.width() / el.height();
			mGeometryERRatio = er.width() / er.height();
			mGeometryMRatio = mb.width() / mb.height();
			
			mGeometryELMRatio = mb.width() * mb.height() / (el.width() * el.height());
			mGeometryERMRatio = mb.width() * mb.height() / (er.width() * er.height());
			
			mGeometryEMRatio = (er.centerX() - el.centerX()) / (mb.centerY() - (el.centerY() + er.centerY())/2);
				
			// Captures the face box from the last findFace. If it is null, canResetFace stays
			// false, so template resets are skipped until a calibration sees a box.
			mCameraFaceCoordsRef = getCameraFaceCoordinates();
			
			if (mCameraFaceCoordsRef != null) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				
				el = getLeftEyeBox(mPointsReference);
				er = getRightEyeBox(mPointsReference);
				mb = getMouthBox(mPointsReference);
				
				// Each template is the tight feature box cut from the gray frame; drawing at
				// -left, -top puts the box corner at the origin.
				mGrayLeftEyeTemplate = BitmapUtils.createBitmap((int)el.width(), (int)el.height(), Bitmap.Config.ALPHA_8);
				Canvas canvas = new Canvas(mGrayLeftEyeTemplate);
				canvas.drawBitmap(grayBmp, -el.left, -el.top, paint);
			
				mGrayRightEyeTemplate = BitmapUtils.createBitmap((int)er.width(), (int)er.height(), Bitmap.Config.ALPHA_8);
				canvas = new Canvas(mGrayRightEyeTemplate);
				canvas.drawBitmap(grayBmp, -er.left, -er.top, paint);
				
				mGrayMouthTemplate = BitmapUtils.createBitmap((int)mb.width(), (int)mb.height(), Bitmap.Config.ALPHA_8);
				canvas = new Canvas(mGrayMouthTemplate);
				canvas.drawBitmap(grayBmp, -mb.left, -mb.top, paint);
			
				// the face template is stored scaled down by TEMPLATE_FACE_SCALE
				int left = (int) mCameraFaceCoordsRef[0];
				// Coordinates are truncated to ints for the source rectangle.
				int top = (int) mCameraFaceCoordsRef[1];
				int right = (int) mCameraFaceCoordsRef[2];
				int bottom = (int) mCameraFaceCoordsRef[3];
				float templatescale = TEMPLATE_FACE_SCALE;
				Rect src = new Rect(left, top, right, bottom);
				// For example, a 200 by 240 px camera box gives a 100 by 120 template.
				RectF dst = new RectF(0, 0,
						(int)(templatescale*(mCameraFaceCoordsRef[2] - mCameraFaceCoordsRef[0])),
						(int)(templatescale*(mCameraFaceCoordsRef[3] - mCameraFaceCoordsRef[1])));
							
				mGrayFaceTemplate = BitmapUtils.createBitmap((int)dst.width(), (int)dst.height(), Bitmap.Config.ALPHA_8);
				
				canvas = new Canvas(mGrayFaceTemplate);
				
				// Filtering smooths the downscale of the face crop.
				paint.setFilterBitmap(true);
				canvas.drawBitmap(grayBmp, src, dst, paint);
			}
		
		if (mDebugDelegate != null) {
			mDebugDelegate.onReferenceUpdated(this, rgbBmpCorrected, refPointsCorrected);
		}
	}
	
	/**
	 * Decides whether this frame's points are trusted, resets them in place from templates when
	 * possible, clamps them and publishes them.
	 */
	private void verifyPoints(
			float [] newPoints,
			double opticalFlowScore,
			double [] faceTrackScores,
			Bitmap grayBmp,
			Bitmap data,
			final int width, final int height) {
		
		AssertUtils.assertOn(newPoints.length == NUMBER_OF_FACEPOINTS,
				"Number of points must be " + NUMBER_OF_FACEPOINTS + " instead of " + newPoints.length);
		
		// This snapshot lets the code tell whether any reset moved the points.
		float [] newPointsCopy = newPoints.clone();
		
		double faceCorrelationThresh = DEFAULT_FACE_RESET_THRESHOLD;
		boolean pointsReallyBad = false;
		
		// When the countdown runs out, a full reset at the lower threshold is attempted and the
		// countdown restarts at 3 × FPS frames, for example 60 at 20 FPS.
		boolean frameCheck = mNumFramesUntilReset > 0;
		
		if (frameCheck == false) {
			faceCorrelationThresh = Math.min(faceCorrelationThresh, MIN_FACE_RESET_THRESHOLD);
			mNumFramesUntilReset = (int)(mOpticalFlowFPS * 3.0);
		}
		
		// Points failing the shape checks raise the threshold to the maximum and count as really
		// bad.
		boolean pointsCheck = doPointsMakeSense(newPoints);
		if (pointsCheck == false) {
			faceCorrelationThresh = Math.max(faceCorrelationThresh, MAX_FACE_RESET_THRESHOLD);
			pointsReallyBad = true;
		}
		
		boolean leftEyeCheck = true;
		boolean rightEyeCheck = true;
		boolean mouthCheck = true;
		boolean faceCheck = true;
		
		// A feature passes while its relative correlation change is below 1, that is, below 100%.
		if (faceTrackScores != null) {
			
			leftEyeCheck = faceTrackScores[FaceTrackScore.LEFT_EYE] < 1.;
			rightEyeCheck = faceTrackScores[FaceTrackScore.RIGHT_EYE] < 1.;
			mouthCheck = faceTrackScores[FaceTrackScore.MOUTH] < 1.;
			
			// Mouth error is half-weighted. For example, scores of 2, 2 and 2 give 5, which fails
			// faceCheck without making the points really bad.
			double sumError = faceTrackScores[FaceTrackScore.LEFT_EYE] + faceTrackScores[FaceTrackScore.RIGHT_EYE] + faceTrackScores[FaceTrackScore.MOUTH]*0.5;
			
			// Above 10, or above 6 with a face score above 2, the points are treated as really
			// bad.
			if (sumError >= 3.) { // combined feature error is too large
				
				faceCheck = false;
				
				if (sumError > 10.) {
					pointsReallyBad = true;
				}
				else if (sumError > 6. && faceTrackScores[FaceTrackScore.FACE] > 2.) {
					pointsReallyBad = true;
				}
			}
		}
		
		if (pointsReallyBad) {
			// A higher threshold is passed to the full reset when the points are badly wrong.
			faceCorrelationThresh = Math.max(faceCorrelationThresh, BAD_POINTS_RESET_THRESHOLD);
		}
		
		// force a full reset to happen
		if (mForceFullReset) {
			// A forced reset uses the maximum threshold.
			faceCorrelationThresh = Math.max(faceCorrelationThresh, MAX_FACE_RESET_THRESHOLD);
		}
		
		// make it slowly ramp up to max level threshold
		faceCorrelationThresh = Math.min(faceCorrelationThresh + (MAX_FACE_RESET_THRESHOLD - faceCorrelationThresh)*mNumFailedReset/10, MAX_FACE_RESET_THRESHOLD);
		
		// Each failed full reset moves the threshold a tenth of the way to MAX: 0.045 with 4
		// failures gives 0.045 + 0.055 × 0.4 = 0.067, and 10 failures reach 0.1.
		List<RectF> resetRects = new ArrayList<RectF>();
		
		// +++ TEMPLATE RESETTING
		float [] nextCameraCoordinates = getCameraFaceCoordinates();
		
		// Resets need templates, reference boxes and a current face box; without them the points
		// pass through unchanged.
		if (canResetFace() && nextCameraCoordinates != null) {
			Log.d(TAG, "Verify points, yes we can reset");
			// When every check passes and no reset is forced, only light partial resets run.
			if (pointsCheck && faceCheck && frameCheck && mForceFullReset == false) {
				
				// Partial resets run on every fourth frame since the last successful full reset.
				if (mNumFramesSinceReset % 4 == 0) {
					
					// The current face box width divided by the reference width tells the native
					// search how much the face has grown or shrunk.
					float targetScale = (float)(nextCameraCoordinates[2] - nextCameraCoordinates[0]) / (float)(mCameraFaceCoordsRef[2] - mCameraFaceCoordsRef[0]);
					
					// Mode 0 runs correlation resets for each failing eye and always runs a gray
					// template reset of the mouth.
					if (partialReset % 3 == 0) {
						if (leftEyeCheck == false || rightEyeCheck == false || mouthCheck == false) {
							// The RGB copy is made only when a feature failed; the eye resets read
							// it.
							mRGBMemOpt2 = JNIWrapper.copy(data, mRGBMemOpt2);
						}
						
						if (leftEyeCheck == false) {
							// newPoints is changed in place, so each recorded rect is the bound of
							// the moved points.
							resetPartiallyDCC(mRGBMemOpt2, ResetFeature.LEFT_EYE, newPoints, targetScale);
							resetRects.add(getBoundRectF(newPoints, POINT_LEFT_EYE_START, POINT_LEFT_EYE_START + POINT_EYE_LENGTH));
						}
						
						if (rightEyeCheck == false) {
							resetPartiallyDCC(mRGBMemOpt2, ResetFeature.RIGHT_EYE, newPoints, targetScale);
							resetRects.add(getBoundRectF(newPoints, POINT_RIGHT_EYE_START, POINT_RIGHT_EYE_START + POINT_EYE_LENGTH));
						}
						
						JNIWrapper.jniResetPointsPartially(grayBmp, mGrayMouthTemplate, newPoints, ResetFeature.MOUTH, targetScale, 1.f, .05);
						resetRects.add(getBoundRectF(newPoints, POINT_OUTER_MOUTH_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH));
					} else if (partialReset % 3 == 1) {
						// Mode 1 runs gray template resets of only the features whose score
						// failed.
						if (leftEyeCheck == false) {
							JNIWrapper.jniResetPointsPartially(grayBmp, mGrayLeftEyeTemplate, newPoints, ResetFeature.LEFT_EYE, targetScale, 1.f, .05);
							resetRects.add(getBoundRectF(newPoints, POINT_LEFT_EYE_START, POINT_LEFT_EYE_START + POINT_EYE_LENGTH));
						}
						
						if (rightEyeCheck == false) {
							JNIWrapper.jniResetPointsPartially(grayBmp, mGrayRightEyeTemplate, newPoints, ResetFeature.RIGHT_EYE, targetScale, 1.f, .05);
							resetRects.add(getBoundRectF(newPoints, POINT_RIGHT_EYE_START, POINT_RIGHT_EYE_START + POINT_EYE_LENGTH));
						}
						
						if (mouthCheck == false) {
							JNIWrapper.jniResetPointsPartially(grayBmp, mGrayMouthTemplate, newPoints, ResetFeature.MOUTH, targetScale, 1.f, .05);
							resetRects.add(getBoundRectF(newPoints, POINT_OUTER_MOUTH_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH));
						}
					}

				}
					
			}
			
			// Perform full reset
			else if (mNumFramesSinceReset % 2 == 0) {
				
				// Full reset: runs on even frames when a check failed, the countdown expired or a
				// reset was forced. It searches with the face template first, scaled between the
				// reference and current boxes.
				JNIWrapper.jniResetPointsFully(
						grayBmp,
						mGrayFaceTemplate,
						mGrayLeftEyeTemplate, mGrayRightEyeTemplate, mGrayMouthTemplate,
						mPointsReference,
						newPoints,
						mCameraFaceCoordsRef,
						nextCameraCoordinates,
						(float)TEMPLATE_FACE_SCALE,
						faceCorrelationThresh);
				
				// Records one rect spanning both eyes and the outer mouth.
				resetRects.add(getBoundRectF(newPoints, POINT_LEFT_EYE_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH));
				
				// If the full reset left the points unchanged, count it as a failure
				// so the threshold ramps up over time
				if (pointsCheck == false || faceCheck == false || mForceFullReset == true) {
					// Counted only for shape, score or forced failures. An unchanged result ramps
					// the threshold up, and a moved result clears the failure count and restarts
					// the frame count.
					if (equalPoints(newPoints, newPointsCopy)) {
						mNumFailedReset++;
					}
					else {
						mNumFailedReset = 0;
						mNumFramesSinceReset = 0;
					}
				}
				
				// The forced flag persists through odd frames and is cleared here, after a full
				// reset actually ran.
				mForceFullReset = false;
			}
		}
		else {
			Log.d(TAG, "Verify points, no we cannot reset " + canResetFace() + " next " + (nextCameraCoordinates != null));
		}
		
		// The face counts as lost only when the points were really bad and no reset moved them.
		boolean lostFace = pointsReallyBad && equalPoints(newPoints, newPointsCopy);
		
		if (lostFace) {
			// Counts consecutive lost frames; any good frame sets the count back to zero.
			mNumFramesWithNoFace++;
		}
		else {
			mNumFramesWithNoFace = 0;
		}
		
		// Recalibration is advised after more than 20 × FPS consecutive lost frames (400 at 20
		// FPS) or after more than 100 failed full resets.
		boolean recalibrate = mNumFramesWithNoFace > (int)(20*mOpticalFlowFPS) || mNumFailedReset > 100;
		
			// Clamps each x to [0, width] and each y to [0, height] before storing, so points
			// never leave the preview.
			for (int i=0; i<newPoints.length; i+=2) {
				mPointsPrevious[i] = Math.min(Math.max(newPoints[i], 0), mCameraPreviewWidth);
				mPointsPrevious[i+1] = Math.min(Math.max(newPoints[i+1], 0), mCameraPreviewHeight);
			}
			
			// Next starts equal to previous, matching the state after updateReference.
			System.arraycopy(mPointsPrevious, 0, mPointsNext, 0, mPointsPrevious.length);
		
		
		// Listeners and the delegate get a clone, so they cannot change tracker state.
		float [] pointsCorrected = mPointsPrevious.clone();
		
		if (mOnPointsUpdateListener != null) {
			mOnPointsUpdateListener.onPointsUpdated(MFLocalFaceTrack2.this, pointsCorrected, lostFace, recalibrate);
		}
		
		if (mDebugDelegate != null) {
			// Each region is green when its score check passed and red when it failed; a lost face
			// overrides both with gray.
			Points leftEyePts = new Points();
			leftEyePts.setData(Arrays.copyOfRange(pointsCorrected, POINT_LEFT_EYE_START, POINT_LEFT_EYE_START + POINT_EYE_LENGTH));
			if (leftEyeCheck)
				leftEyePts.setColor(Color.GREEN);
			else
				leftEyePts.setColor(Color.RED);
			
			// face not detected, set to gray
			if (lostFace) {
				leftEyePts.setColor(Color.GRAY);
			}
			
			Points rightEyePts = new Points();
			rightEyePts.setData(Arrays.copyOfRange(pointsCorrected, POINT_RIGHT_EYE_START, POINT_RIGHT_EYE_START + POINT_EYE_LENGTH));
			if (rightEyeCheck)
				rightEyePts.setColor(Color.GREEN);
			else
				rightEyePts.setColor(Color.RED);
			
			// face not detected, set to gray
			if (lostFace) {
				rightEyePts.setColor(Color.GRAY);
			}
			
			Points mouthPts = new Points();
			mouthPts.setData(Arrays.copyOfRange(pointsCorrected, POINT_OUTER_MOUTH_START, POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH));
			if (mouthCheck)
				mouthPts.setColor(Color.GREEN);
			else
				mouthPts.setColor(Color.RED);
			
			// face not detected, set to gray
			if (lostFace) {
				mouthPts.setColor(Color.GRAY);
			}
			
			List<Points> points = new ArrayList<Points>();
			points.add(leftEyePts);
			points.add(rightEyePts);
			points.add(mouthPts);
			
			mDebugDelegate.onPointsUpdated(this, points);
			
			// Rects are flattened as left, top, right, bottom, four floats each, in the order they
			// were added.
			float [] coords = new float [resetRects.size() * 4];
			for (int i=0; i<resetRects.size(); i++) {
				RectF r = resetRects.get(i);
				float []temp = new float [] {
						r.left,
						r.top,
						r.right,
						r.bottom
				};
				
				coords[i*4 + 0] = temp[0];
				coords[i*4 + 1] = temp[1];
				coords[i*4 + 2] = temp[2];
				coords[i*4 + 3] = temp[3];
			}
			
			// MODE reports partialReset % 3, the partial-reset strategy used this frame.
			mDebugDelegate.onVerified(this,
					String.format("Points? %b, face? %b, frame? %b, bad? %b, lost? %b MODE %d",
							pointsCheck, faceCheck, frameCheck, pointsReallyBad, lostFace, partialReset % 3),
					String.format("Optical Flow error %.4f FPS %.2f thresh %f \n nUntilReset %d, nSinceReset %d, nFailedReset %d",
							opticalFlowScore, mOpticalFlowFPS, faceCorrelationThresh, mNumFramesUntilReset, mNumFramesSinceReset, mNumFailedReset),
							coords);
		}
		
	}
	
	/**
	 * Moves one feature's points by native correlation search in the small RGB space, then writes
	 * the result back into newPoints in place.
	 */
	private void resetPartiallyDCC(Bitmap targetBmp, int whichFeature, float [] newPoints, float targetScale) {
		
		// Uses the same scale as the small reference, so points and images share coordinates.
		double scale = getFaceTrackingScale();
		
		float [] newPointsSmall = newPoints.clone();
		float [] refPointsSmall = mPointsReference.clone();
		
		// Scale all points to a new reference...
		for (int i=0; i<newPoints.length; i++) {
			// Scales all 40 values, because the native call receives the whole point array.
			newPointsSmall[i] = (float)(newPointsSmall[i] * scale);
			refPointsSmall[i] = (float)(refPointsSmall[i] * scale);
		}
		
		// The assertion holds only when the frame has the calibration frame's size.
		Bitmap targetSmall = BitmapUtils.resize(targetBmp, (int)(targetBmp.getWidth() * scale), (int)(targetBmp.getHeight() * scale), targetBmp.getConfig());
		AssertUtils.assertOn(targetSmall.getWidth() == mRGBReferenceSmall.getWidth() && targetSmall.getHeight() == mRGBReferenceSmall.getHeight(), "NOT SAME SIZE");
		
		double threshMin = 0;
		double threshMax = 0;
		
		RectF cropRect;
		
		if (whichFeature == ResetFeature.LEFT_EYE) {
			cropRect = getLeftEyeBox(refPointsSmall);
			expandRectF(cropRect, 1.5f, 1.5f);
			Log.d(TAG, "Reset left eye " + cropRect.width() + " " + cropRect.height());
			// The search accepts correlations from half the baseline up to 1.25 times it for eyes,
			// or up to 1.5 times for the mouth.
			threshMin = mLeftEyeCorrelationRef * .5;
			threshMax = mLeftEyeCorrelationRef * 1.25;
		}
		else if (whichFeature == ResetFeature.RIGHT_EYE) {
			cropRect = getRightEyeBox(refPointsSmall);
			expandRectF(cropRect, 1.5f, 1.5f);
			Log.d(TAG, "Reset right eye " + cropRect.width() + " " + cropRect.height());
			threshMin = mRightEyeCorrelationRef * .5;
			threshMax = mRightEyeCorrelationRef * 1.25;
		}
		// mouth
		else if (whichFeature == ResetFeature.MOUTH) {
			cropRect = getMouthBox(refPointsSmall);
			expandRectF(cropRect, 1.25f, 1.25f);
			Log.d(TAG, "Reset mouth " + cropRect.width() + " " + cropRect.height());
			threshMin = mMouthCorrelationRef * .5;
			threshMax = mMouthCorrelationRef * 1.50;
		} else {
			Log.e(TAG, "Unsupported!!!!!!!!!");
			return;
		}
		
		// A collapsed or inverted box aborts, leaving newPoints unchanged.
		if (cropRect.width() <= 0 || cropRect.height() <= 0) {
			Log.e(TAG, "Too small!!!!!!!!");
			return;
		}
		
		// The template is cut from the small reference around the reference feature, padded by 1.5
		// for eyes or 1.25 for the mouth.
		Bitmap templateSmall = BitmapUtils.createBitmap((int)cropRect.width(), (int)cropRect.height(), mRGBReferenceSmall.getConfig());
		Canvas canvas = new Canvas(templateSmall);
		canvas.drawBitmap(mRGBReferenceSmall, -cropRect.left, -cropRect.top, tmpPaint);
		
		JNIWrapper.jniResetPointsPartiallyDCC(targetSmall, templateSmall, newPointsSmall, whichFeature, targetScale, 1.f, threshMin, threshMax);
		
		// Divides back to full resolution; this runs for every point even if the native search
		// moved none.
		for (int i=0; i<newPoints.length; i++) {
			newPoints[i] = (float)(newPointsSmall[i] / scale);
		}
	}
	
	/**
	 * Display size always mirrors the preview size here.
	 */
	private void setCameraPreviewSize(int width, int height) {
		mCameraPreviewWidth = width;
		mCameraPreviewHeight = height;
		
		mDisplayWidth = width;
		mDisplayHeight = height;
	}
	
	public int getCameraPreviewWidth() { return mCameraPreviewWidth; }
	public int getCameraPreviewHeight() { return mCameraPreviewHeight; }
	
	public int getDisplayWidth() { return mDisplayWidth; }
	public int getDisplayHeight() { return mDisplayHeight; }
	
	/**
	 * Spans both eyes and the outer mouth (indices 4 to 31); the inner mouth and the first two
	 * points are excluded.
	 */
	public static RectF getFaceBox(float [] pts) {
		// Left eye 4 - 11
		// right eye 12 - 19
		// outer mouth 20 - 31
		return MFLocalFaceTrack2.getBoundRectF(pts, 4, 32);
	}
	
	public static RectF getLeftEyeBox(float [] pts) {
		// Left eye 4 - 11
		return MFLocalFaceTrack2.getBoundRectF(pts, 4, 12);
	}
	
	public static RectF getRightEyeBox(float [] pts) {
		// right eye 12 - 19
		return MFLocalFaceTrack2.getBoundRectF(pts, 12, 20);
	}
	
	public static RectF getMouthBox(float [] pts) {
		// outer mouth 20 - 31
		return MFLocalFaceTrack2.getBoundRectF(pts, 20, 32);
	}
	
	/**
	 * start is inclusive and end exclusive, over x,y pairs. An empty range returns a rect with
	 * MAX_VALUE left/top and -MAX_VALUE right/bottom.
	 */
	public static RectF getBoundRectF(float [] points, int start, int end) {
		int length = end - start;
		AssertUtils.assertOn(length % 2 == 0, "Length must be multiple of two: " + length);
		
        // The sentinels make the first point set all four bounds.
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        
		for (int i = start; i < end; i+=2) {			
			float x = points[i];
			float y = points[i+1];
			
			if (x < minX) {
				minX = x;
			}
			
			if (x > maxX) {
				maxX = x;
			}
			
			if (y < minY) {
				minY = y;
			}
			
			if (y > maxY) {
				maxY = y;
			}
		}
		
		return new RectF(minX, minY, maxX, maxY);
	}
	
	public static float [] getFaceCoords(float [] pts, int maxX, int maxY) {
		return MFLocalFaceTrack2.getBoundCoords(pts, 4, 32, FACE_TRACK_FACE_SCALE, FACE_TRACK_FACE_SCALE, maxX, maxY);
	}
	
	public static float [] getLeftEyeCoords(float [] pts, int maxX, int maxY) {
		return MFLocalFaceTrack2.getBoundCoords(pts, 4, 12, FACE_TRACK_EYE_SCALE, FACE_TRACK_EYE_SCALE, maxX, maxY);
	}
	
	public static float [] getRightEyeCoords(float [] pts, int maxX, int maxY) {
		return MFLocalFaceTrack2.getBoundCoords(pts, 12, 20, FACE_TRACK_EYE_SCALE, FACE_TRACK_EYE_SCALE, maxX, maxY);
	}
	
	public static float [] getMouthCoords(float [] pts, int maxX, int maxY) {
		return  MFLocalFaceTrack2.getBoundCoords(pts, 20, 32, FACE_TRACK_MOUTH_SCALE, FACE_TRACK_MOUTH_SCALE, maxX, maxY);
	}
	
	/**
	 * Expands the region's box about its centre, then clamps each edge into [0, maxX] or [0,
	 * maxY]; the result is left, top, right, bottom.
	 */
	public static float [] getBoundCoords(float [] pts, int start, int end, float scaleWidth, float scaleHeight, int maxX, int maxY) {
		AssertUtils.assertOn(pts.length == NUMBER_OF_FACEPOINTS, "Number of points must be " + NUMBER_OF_FACEPOINTS + " not " + pts.length);
		
		RectF rect = getBoundRectF(pts, start, end);
		
		expandRectF(rect, scaleWidth, scaleHeight);
		
		// Clamping can give zero width when a box lies entirely off one side of the frame.
		float [] coords =  { 
			Math.max(Math.min(rect.left, maxX), 0),
			Math.max(Math.min(rect.top, maxY), 0),
			Math.max(Math.min(rect.right, maxX), 0),
			Math.max(Math.min(rect.bottom, maxY), 0)
		};
		
		return coords;
	}
	
	/**
	 * Scales the rect in place about its centre. For example, width 10 with scale 1.5 pads 2.5 on
	 * each side, giving width 15.
	 */
	public static void expandRectF(RectF rect, float widthScale, float heightScale) {
		float xPad = (widthScale - 1) * rect.width() / 2.f;
		float yPad = (heightScale - 1) * rect.height() / 2.f;
		
		rect.left -= xPad;
		rect.top -= yPad;
		rect.right += xPad;
		rect.bottom += yPad;
	}
	
	/**
	 * Exact float equality per element; it is false for null arrays or arrays of different
	 * lengths.
	 */
	public static boolean equalPoints(float [] pts1, float [] pts2) {
		boolean ret = false;
		
		if (pts1 == null || pts2 == null || pts1.length != pts2.length) {
			return ret;
		}
		
		ret = true;
		int N = pts1.length;
		// The loop does not stop at the first mismatch, so it always visits every element.
		for (int i=0; i<N; i++) {
			if (! (pts1[i] == pts2[i])) {
				ret = false;
			}
		}
		
		return ret;
	}
	
}
