package com.selverel.libs.facedetector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.selverel.libs.facedetector.drawables.PointsDrawable;
import com.selverel.libs.facedetector.nativelink.JNIWrapper;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tracks 20 facial points from a calibrated reference. Optical flow runs on the caller's thread,
 * face detection on one worker, and calibration and correlation tracking on another. Points are
 * kept internally in camera preview coordinates.
 */
public class MFLocalFaceTrack {
    static final String TAG = MFLocalFaceTrack.class.getSimpleName();

    public static class FaceTrackScore {
        public static final int FACE = 0;
        public static final int LEFT_EYE = 1;
        public static final int RIGHT_EYE = 2;
        public static final int MOUTH = 3;
        public static final int SIZE = 4;
    }

    public static class ResetFeature {
        public static final int LEFT_EYE = 0;
        public static final int RIGHT_EYE = 1;
        public static final int MOUTH = 2;
        public static final int ALL = 3;
    }

    public static final float FACE_TRACK_FACE_SCALE = 1.5f;
    public static final float FACE_TRACK_EYE_SCALE = 2.0f;
    public static final float FACE_TRACK_MOUTH_SCALE = 1.5f;

    // Performance improves with smaller images - because we are only going by the
    // face, only need a modest size
    public static final int FACE_TRACK_FACE_SIZE = 50;

    // Scale of the face template relative to the camera face coordinates
    public static final float TEMPLATE_FACE_SCALE = (1.0f / 2.0f);
    /**
     * verifyPoints combines these thresholds with Math.min and Math.max, so the order MIN <
     * DEFAULT < BAD < MAX must hold.
     */
    public static final double DEFAULT_FACE_RESET_THRESHOLD = 0.045;
    public static final double MIN_FACE_RESET_THRESHOLD = 0.04;
    public static final double MAX_FACE_RESET_THRESHOLD = 0.10;
    public static final double BAD_POINTS_RESET_THRESHOLD = 0.08;

    /**
     * 40 floats are 20 (x, y) points. Indices 0 to 3 come before the left eye, then the left eye
     * takes 4 to 11, the right eye 12 to 19, the outer mouth 20 to 31 and the inner mouth 32 to
     * 39.
     */
    public static final int NUMBER_OF_FACEPOINTS = 40;

    // Number of correlation samples averaged into the reference correlation
    public static final int NUMBER_OF_CORRELATION = 5;

    // Indices into the point array (x, y interleaved)
    public static final int POINT_LEFT_EYE_START = 4;
    public static final int POINT_EYE_LENGTH = 8;
    public static final int POINT_RIGHT_EYE_START = POINT_LEFT_EYE_START + POINT_EYE_LENGTH;
    public static final int POINT_OUTER_MOUTH_START = POINT_RIGHT_EYE_START + POINT_EYE_LENGTH;
    public static final int POINT_OUTER_MOUTH_LENGTH = 12;
    public static final int POINT_INNER_MOUTH_START = POINT_OUTER_MOUTH_START + POINT_OUTER_MOUTH_LENGTH;
    /**
     * The inner mouth ends at 32 + 8 = 40, which equals NUMBER_OF_FACEPOINTS.
     */
    public static final int POINT_INNER_MOUTH_LENGTH = 8;

    public static final double OPTICAL_FLOW_SCORE_CONSTANT = 50.0;

    // Number of tracked frames after a reset before the reset threshold is lowered
    public static final int DEFAULT_NUM_FRAMES_UNTIL_RESET = 50;

    /**
     * Our interface for receiving optical flow updates
     *
     */
    public static interface OnPointsUpdateListener {
        /**
         * Called any time points are updated
         * @param points this array of points mapped to display coordinates
         * @param lostFace if the tracker has determined that it lost the face
         * @param needCalibrate if the tracker has determined that we should calibrate
         */
        public void onPointsUpdated(MFLocalFaceTrack tracker, float[] points, boolean lostFace, boolean needCalibrate);
    }

    /**
     * Our interface for debugging
     *
     */
    public static interface DebugDelegate {
        /**
         * Called any time points are updated from optical flow and verified
         * @param points the left eye, right eye and mouth points in display coordinates
         */
        public void onPointsUpdated(MFLocalFaceTrack tracker, List<PointsDrawable.Points> points);
        public void onVerified(MFLocalFaceTrack tracker, String line1, String line2, float[] resetRectFs);
        public void onDifferenceObtained(MFLocalFaceTrack tracker, String face, String leftEye, String rightEye, String mouth);
        public void onReferenceUpdated(MFLocalFaceTrack tracker, Bitmap rgbBmp, float[] points);
        public void onCameraFaceCoordsUpdated(MFLocalFaceTrack tracker, float[] coords);
    }

    /**
     * Our interface for receiving face reset bitmap - the rgbBmp is a bitmap corrected for
     * camera orientation only at the time this reference was used.  This could be used for
     * example for drawing a "user default" thumbnail.
     *
     */
    public static interface OnFrameResetListener {
        public void onFrameReset(MFLocalFaceTrack tracker, Bitmap rgbBmp, float[] points);
    }

    public static interface OnCalibrateListener {
        public void onCalibrateStarted(MFLocalFaceTrack tracker, Bitmap rgb);
        public void onCalibrateFinished(MFLocalFaceTrack tracker, boolean success);
    }

    // Debug delegate
    DebugDelegate mDebugDelegate = null;

    // small RGB for doing correlation compare
    Bitmap mRGBMemOpt = null;
    Bitmap mRGBMemOpt2 = null;
    Bitmap mRGBReferenceSmall = null;
    Bitmap mRGBNextSmall = null;

    Bitmap mGrayPrevious = null;
    Bitmap mGrayNext = null;

    Bitmap mGrayLeftEyeTemplate = null;
    Bitmap mGrayRightEyeTemplate = null;
    Bitmap mGrayMouthTemplate = null;
    Bitmap mGrayFaceTemplate = null;

    Paint tmpPaint = new Paint();

    // The points of the reference frame and previous frame (updated during each frame)
    float[] mPointsReference = new float[NUMBER_OF_FACEPOINTS];
    float[] mPointsPrevious;
    float[] mPointsNext;

    int[] mAverageRGBReference;

    // Correlation with reference
    double[] mFaceCorrelations;
    double[] mLeftEyeCorrelations;
    double[] mRightEyeCorrelations;
    double[] mMouthCorrelations;

    /**
     * Each reference is the mean of the first NUMBER_OF_CORRELATION samples after a reset.
     */
    double mFaceCorrelationRef; //reference face deformable correlation
    double mLeftEyeCorrelationRef;
    double mRightEyeCorrelationRef;
    double mMouthCorrelationRef;

    int mCameraPreviewWidth = -1;
    int mCameraPreviewHeight = -1;

    int mDisplayWidth = -1;
    int mDisplayHeight = -1;

    /**
     * This is the face coordinates of the reference frame (as given by the Camera API)
     * So you should not do any mapping of coordinates etc.
     */
    float[] mCameraFaceCoordsRef;
    float[] mCameraFaceCoordsNext = null;

    ///////////////////////////////////////////////////////////////////////////////
    // Locks
    ///////////////////////////////////////////////////////////////////////////////
    // Score of the face tracking [FACE, LEFT_EYE, RIGHT_EYE, MOUTH]
    double[] mFaceTrackScores = new double[FaceTrackScore.SIZE]; /// percentage change (ie 0 to 1 will mean < 100%)
    final Object mPointsPreviousLock = new Object();
    final Object mCameraFaceCoordsNextLock = new Object();
    final Object mFaceTrackScoreLock = new Object();

    // We have two worker threads
    // - the calibrateAndErrorThread is responsible for calibration and error tracking
    //   because error tracking is tightly coupled with calibration it makes sense to run them
    //   in the same thread
    // - the faceTrackingThread is responsible for running face tracking
    WorkerThread mCalibrateAndErrorThread = null;
    WorkerThread mFaceTrackingThread = null;

    boolean mIsCalibrating = false;

    boolean mResetOpticalFlow = true;
    boolean mResetFaceTrack = true;

    // default value surface relative (so we can just flip accordingly)
    CameraUtils.CameraOrientation mCameraOrientation = CameraUtils.CameraOrientation.ROTATE0_NOFLIP;

    // Various counters
    private int mNumErrorTrack = 0;
    private int mNumErrorTrackSkips = 0;
    private int mNumFaceTrackSkips = 0;
    private long mNumFramesSinceReset = 0;
    private long mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET;
    private long mNumFramesWithNoFace = 0; // number of frames that has a predicted face but algorithm determines face shouldnt be there
    private long mNumFailedReset = 0; // number of times we tried to reset but it was still bad
    private final Timer mOpticalFlowTimer = new Timer();
    private double mOpticalFlowFPS = 0;
    private final Timer mErrorTimer = new Timer();

    // Reference geometry ratios used to check that the points make sense
    float mGeometryELRatio;
    /**
     * These are set at calibration in display coordinates and compared against display-mapped
     * points.
     */
    float mGeometryERRatio;
    float mGeometryMRatio;

    float mGeometryELMRatio;
    float mGeometryERMRatio;
    float mGeometryEMRatio;

    OnPointsUpdateListener mOnPointsUpdateListener;
    OnFrameResetListener mOnFrameResetListener;
    OnCalibrateListener mOnCalibrateListener;

    public void setCameraOrientation(CameraUtils.CameraOrientation orientation) {
        mCameraOrientation = orientation;
    }

    public void setOnCalibrateListener(OnCalibrateListener listener) {
        mOnCalibrateListener = listener;
    }

    public void setOnPointsUpdateListener(OnPointsUpdateListener listener) {
        mOnPointsUpdateListener = listener;
    }

    public void setOnFrameResetListener(OnFrameResetListener listener) {
        mOnFrameResetListener = listener;
    }

    public void setDebugDelegate(DebugDelegate delegate) {
        mDebugDelegate = delegate;
    }

    /**
     * Constructor
     * @param activity The activity
     */
    public MFLocalFaceTrack(SignalActivity activity) {
        // The workers are registered with the activity's signals before they are started.
        for (int i = 0; i < NUMBER_OF_FACEPOINTS; i++) {
            mPointsReference[i] = 0;
        }

        mPointsPrevious = mPointsReference.clone();
        mPointsNext = mPointsReference.clone();

        mAverageRGBReference = new int[3];
        for (int i = 0; i < 3; i++) {
            mAverageRGBReference[i] = 0;
        }

        mFaceCorrelations = new double[NUMBER_OF_CORRELATION];
        for (int i = 0; i < NUMBER_OF_CORRELATION; i++) {
            mFaceCorrelations[i] = 0.0;
        }
        mLeftEyeCorrelations = mFaceCorrelations.clone();
        mRightEyeCorrelations = mFaceCorrelations.clone();
        mMouthCorrelations = mFaceCorrelations.clone();

        mFaceCorrelationRef = 0;
        mLeftEyeCorrelationRef = 0;
        mRightEyeCorrelationRef = 0;
        mMouthCorrelationRef = 0;

        mCameraFaceCoordsNext = null;

        for (int i = 0; i < FaceTrackScore.SIZE; i++) {
            mFaceTrackScores[i] = 0;
        }

        mCalibrateAndErrorThread = new WorkerThread();
        mFaceTrackingThread = new WorkerThread();
        activity.getSignals().registerAll(mCalibrateAndErrorThread);
        activity.getSignals().registerAll(mFaceTrackingThread);
        mCalibrateAndErrorThread.start();
        mFaceTrackingThread.start();
    }
    
    /**
     * Simply a check to see if the initial camera face detection is available
     * @return true if both the reference and the current camera face coordinates are available
     */
    public boolean isFaceTrackingCoordsAvailable() {
        final boolean referenceAvailable = mCameraFaceCoordsRef != null ? true : false;
        float[] nextCoords = getCameraFaceCoordinates();
        final boolean nextAvailable = nextCoords != null ? true : false;
        return referenceAvailable && nextAvailable;
    }

    /**
     * Simply to check if we can reset the face
     * @return true if we can reset face
     */
    public boolean canResetFace() {
        final boolean faceAvailable = mGrayFaceTemplate != null ? true : false;
        final boolean leftEyeAvailable = mGrayLeftEyeTemplate != null ? true : false;
        final boolean rightEyeAvailable = mGrayRightEyeTemplate != null ? true : false;
        final boolean mouthAvailable = mGrayMouthTemplate != null ? true : false;
        final boolean coordsAvailable = isFaceTrackingCoordsAvailable();
        return faceAvailable && leftEyeAvailable && rightEyeAvailable && mouthAvailable && coordsAvailable;
    }

    public void forceFullReset() {
        mForceFullReset = true;
    }

    boolean mForceFullReset;

    /**
     * Try to "calibrate" with the given image
     * @param data preview bytes
     * @param width
     * @param height
     * @return false if a calibration is already running
     */
    public boolean calibrate(final byte[] data, final int width, final int height) {
        // mIsCalibrating is set here on the caller thread and cleared on the worker. clear() drops
        // any queued error tracking task so that the calibration runs next.
        boolean result = false;
        if (mIsCalibrating) {
            Log.d(TAG, "Already calibrating");
        } else {
            mIsCalibrating = true;
            mCalibrateAndErrorThread.clear();

            mCalibrateAndErrorThread.post(new Runnable() {
                @Override
                public void run() {
                    // The raw RGB and gray 100% preview image
                    Bitmap rgbBmpCorrected = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height, mCameraOrientation, false);
                    if (mOnCalibrateListener != null) {
                        mOnCalibrateListener.onCalibrateStarted(MFLocalFaceTrack.this, rgbBmpCorrected);
                    }
                    // The orientation-corrected bitmap is used only for detection and the
                    // listeners. The reference is built from the uncorrected RGB and gray bitmaps,
                    // which are in camera coordinates.
                    Bitmap rgbBmp = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height, CameraUtils.CameraOrientation.ROTATE0_NOFLIP, false);
                    Bitmap grayBmp = CameraUtils.convertCameraPreviewToBitmap(null, data, width, height, CameraUtils.CameraOrientation.ROTATE0_NOFLIP, true);
                    int [] points = MFLocalFaceDetect.detect(rgbBmpCorrected);
                    boolean success = false;
                    if (points != null) {
                        success = true;
                        Log.d(TAG, "Face detection success");
                        updateReference(rgbBmp, grayBmp, points, rgbBmpCorrected);
                    } else {
                        Log.e(TAG, "Face detection failed");
                    }

                    // These flags are raised after the reference is replaced, even on failure.
                    // Optical flow then re-seeds its previous frame, error tracking re-collects
                    // its samples, and the next verification forces a full reset.
                    mResetOpticalFlow = true;
                    mResetFaceTrack = true;
                    mIsCalibrating = false;
                    mForceFullReset = true;
                    if (mOnCalibrateListener != null) {
                        mOnCalibrateListener.onCalibrateFinished(MFLocalFaceTrack.this, success);
                    }
                    if (success && mOnFrameResetListener != null) {
                        // The listener receives the reference points mapped to display
                        // coordinates, not the internal camera coordinates.
                        mOnFrameResetListener.onFrameReset(MFLocalFaceTrack.this, rgbBmpCorrected, mapFacePoints(mPointsReference, null, true));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Try to find the face on the given data.  The face coordinates are stored with
     * {@link #setCameraFaceCoordinates(float[])}
     *
     * @param data The preview data
     * @param width width of the data
     * @param height height of the data
     */
    public void findFace(final byte[] data, final int width, final int height) {
        // Frames arriving while a detection is still running are dropped and counted, not queued.
        if (!mFaceTrackingThread.isIdle()) {
            mNumFaceTrackSkips++;
            Log.d(TAG, "Skipping find face");
        } else {
            if (mNumFaceTrackSkips > 0) {
                Log.d(TAG, "We skipped " + mNumFaceTrackSkips + " face tracking calls");
                mNumFaceTrackSkips = 0;
            }

            mFaceTrackingThread.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Find face called");
                    float[] faceCoords = JNIWrapper.jniFaceDetectionWithOpenCV(data, width, height, mCameraOrientation.getId());
                    // An all-zero rectangle is treated the same as no detection.
                    if (faceCoords == null
                            || (faceCoords[0] == 0 && faceCoords[1] == 0 && faceCoords[2] == 0 && faceCoords[3] == 0)) {
                        faceCoords = null;
                    } else {
                        // The mapping runs with fromCameraToDisplay false, so the result is in
                        // camera coordinates, which is what setCameraFaceCoordinates stores.
                        faceCoords = mapFaceCoordinates(faceCoords, null, false);
                    }
                    setCameraFaceCoordinates(faceCoords);
                }
            });
        }
    }

    /**
     * Calculate the deformable correlation against the reference and update the face tracking scores.
     * @param data the preview byte array
     * @param width width of the data
     * @param height height of the data
     */
    public void findError(final byte [] data, final int width, final int height) {
        // This method never blocks. It skips the frame while calibrating, before the first
        // successful calibration, or while the worker is still busy. data is read later on the
        // worker thread, so its contents must stay unchanged until the task runs.
        if (mIsCalibrating) {
            mNumErrorTrackSkips++;
            Log.d(TAG, "Calibrating... skipping error tracking");
        } else if (mRGBReferenceSmall == null) {
            mNumErrorTrackSkips++;
            Log.d(TAG, "Reference image not ready.  Must calibrate first.");
        } else if (!mCalibrateAndErrorThread.isIdle()) {
            mNumErrorTrackSkips++;
        } else {
            if (mNumErrorTrackSkips > 0) {
                Log.d(TAG, "We skipped " + mNumErrorTrackSkips + " error tracking calls");
                mNumErrorTrackSkips = 0;
            }

            // A task is posted only when at least 500 has gone by on mErrorTimer since its last
            // start. The timer is restarted only when a task is posted.
            if (mErrorTimer.wentBy() >= 500) {
                mErrorTimer.start();
                mCalibrateAndErrorThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is set by calibrate, so the first five samples after every
                        // calibration rebuild the reference correlations.
                        if (mResetFaceTrack) {
                            mNumErrorTrack = 0;
                            mResetFaceTrack = false;
                        }

                        mRGBMemOpt = CameraUtils.convertCameraPreviewToBitmap(mRGBMemOpt, data, width, height, CameraUtils.CameraOrientation.ROTATE0_NOFLIP, false);
                        // The frame is resized to the exact size of the small reference so that
                        // both bitmaps share one coordinate scale for the correlation.
                        mRGBNextSmall = BitmapUtils.resize(mRGBMemOpt, mRGBReferenceSmall.getWidth(), mRGBReferenceSmall.getHeight(), Bitmap.Config.ARGB_8888);

                        // Average colour of the current frame compared with the reference
                        int [] averageRgb = mAverageRGBReference.clone();
                        JNIWrapper.jniGetRGBAverage(mRGBNextSmall, averageRgb);
                        int[] lightOffset = new int[3];
                        for (int i = 0; i < 3; i++) {
                            lightOffset[i] = mAverageRGBReference[i] - averageRgb[i];
                        }

                        double faceCorr = getDeformableCorrelation(FaceTrackScore.FACE);
                        double leftEyeCorr = getDeformableCorrelation(FaceTrackScore.LEFT_EYE);
                        double rightEyeCorr = getDeformableCorrelation(FaceTrackScore.RIGHT_EYE);
                        double mouthCorr = getDeformableCorrelation(FaceTrackScore.MOUTH);
                        // The first NUMBER_OF_CORRELATION (5) runs after a reset only collect
                        // samples. Run 5 averages them into the reference values, and its own
                        // sample is discarded. From run 6 on, scores are computed as |current -
                        // ref| / ref. For example, ref 0.20 and current 0.30 give 0.5.
                        if (mNumErrorTrack < NUMBER_OF_CORRELATION) {
                            mFaceCorrelations[mNumErrorTrack] = faceCorr;
                            mLeftEyeCorrelations[mNumErrorTrack] = leftEyeCorr;
                            mRightEyeCorrelations[mNumErrorTrack] = rightEyeCorr;
                            mMouthCorrelations[mNumErrorTrack] = mouthCorr;
                        } else if (mNumErrorTrack == NUMBER_OF_CORRELATION) {
                            // Get reference aggregate correlations
                            double temp0 = 0.0;
                            double temp1 = 0.0;
                            double temp2 = 0.0;
                            double temp3 = 0.0;
                            for (int i = 0; i < NUMBER_OF_CORRELATION; i++) {
                                temp0 += mFaceCorrelations[i];
                                temp1 += mLeftEyeCorrelations[i];
                                temp2 += mRightEyeCorrelations[i];
                                temp3 += mMouthCorrelations[i];
                            }
                            mFaceCorrelationRef = temp0 / NUMBER_OF_CORRELATION;
                            mLeftEyeCorrelationRef = temp1 / NUMBER_OF_CORRELATION;
                            mRightEyeCorrelationRef = temp2 / NUMBER_OF_CORRELATION;
                            mMouthCorrelationRef = temp3 / NUMBER_OF_CORRELATION;
                        } else {
                            // Scores are written here on the calibrate/error thread and read as a
                            // snapshot by the optical flow caller, so both sides hold
                            // mFaceTrackScoreLock.
                            synchronized (mFaceTrackScoreLock) {
                                mFaceTrackScores[FaceTrackScore.FACE] = Math.abs(faceCorr - mFaceCorrelationRef) / mFaceCorrelationRef;
                                mFaceTrackScores[FaceTrackScore.LEFT_EYE] = Math.abs(leftEyeCorr - mLeftEyeCorrelationRef) / mLeftEyeCorrelationRef;
                                mFaceTrackScores[FaceTrackScore.RIGHT_EYE] = Math.abs(rightEyeCorr - mRightEyeCorrelationRef) / mRightEyeCorrelationRef;
                                mFaceTrackScores[FaceTrackScore.MOUTH] = Math.abs(mouthCorr - mMouthCorrelationRef) / mMouthCorrelationRef;
                            }
                        }
                        mNumErrorTrack++;
                        // The counter wraps back to 6 rather than 0 so that it stays in the
                        // scoring branch and never rebuilds the reference.
                        if (mNumErrorTrack == Integer.MAX_VALUE) {
                            mNumErrorTrack = NUMBER_OF_CORRELATION + 1;
                            Log.d(TAG, "Reset error tracking counter");
                        }

                        if (mDebugDelegate != null) {
                            double[] scores;
                            synchronized (mFaceTrackScoreLock) {
                                scores = mFaceTrackScores.clone();
                            }
                            mDebugDelegate.onDifferenceObtained(MFLocalFaceTrack.this,
                                    String.format("FACE: ref %.4f cur %.4f pDiff %.4f", mFaceCorrelationRef, faceCorr, scores[FaceTrackScore.FACE]),
                                    String.format("LEFT EYE: ref %.4f cur %.4f pDiff %.4f", mLeftEyeCorrelationRef, leftEyeCorr, scores[FaceTrackScore.LEFT_EYE]),
                                    String.format("RIGHT EYE: ref %.4f cur %.4f pDiff %.4f", mRightEyeCorrelationRef, rightEyeCorr, scores[FaceTrackScore.RIGHT_EYE]),
                                    String.format("MOUTH: ref %.4f cur %.4f pDiff %.4f", mMouthCorrelationRef, mouthCorr, scores[FaceTrackScore.MOUTH])
                                    );
                        }
                    }
                });
            }
        }
    }

    /**
     * Tracks points with Lucas-Kanade optical flow.
     * Should be called in a separate thread. Because there is heavy lifting involve
     * @param data the preview byte array
     * @param width width of the data
     * @param height height of the data
     */
    public void findNextPointsWithOpticalFlow(final byte [] data, final int width, final int height) {
        // Runs synchronously on the caller's thread and does nothing while a calibration is
        // running.
        if (mIsCalibrating) {
            Log.d(TAG, "Calibrating... skipping optical flow");
        } else {
            Timer t = new Timer();
            // The first frame after a calibration becomes its own previous frame, so that first
            // flow compares a frame with itself. All frame and failure counters restart here.
            if (mResetOpticalFlow) {
                mGrayPrevious = CameraUtils.convertCameraPreviewToBitmap(mGrayPrevious, data, width, height, CameraUtils.CameraOrientation.ROTATE0_NOFLIP, true);
                mNumFramesSinceReset = 0;
                mNumFramesUntilReset = DEFAULT_NUM_FRAMES_UNTIL_RESET; //minimum number of frames we need to track before doing a reset
                mNumFramesWithNoFace = 0;
                mNumFailedReset = 0;
                mResetOpticalFlow = false;
            }
            mGrayNext = CameraUtils.convertCameraPreviewToBitmap(mGrayNext, data, width, height, CameraUtils.CameraOrientation.ROTATE0_NOFLIP, true);
            t.printTime("findNextPointsWithOpticalFlow convert gray");
            t.start();
            float opticalFlowError = JNIWrapper.jniOpticalFlow(mGrayPrevious, mGrayNext, mPointsReference, mPointsPrevious, mPointsNext);
            Log.d(TAG, "Optical flow success? " + opticalFlowError);
            t.printTime("findNextPointsWithOpticalFlow jniOpticalFlow");
            t.start();
            // For example, an optical flow error of 25 gives a score of 0.5.
            final double opticalFlowScore = opticalFlowError / OPTICAL_FLOW_SCORE_CONSTANT;

            double[] faceTrackScores;
            synchronized (mFaceTrackScoreLock) {
                // This is a snapshot, because the error thread may overwrite the scores during
                // verification.
                faceTrackScores = mFaceTrackScores.clone();
            }
            mNumFramesSinceReset++;
            mNumFramesUntilReset--;
            // An exponential moving average with weight 0.05. For example, an average of 20 FPS
            // and a measured 30 gives 20.5. The timer is restarted afterwards so that the next
            // fps() covers one frame.
            mOpticalFlowFPS = mOpticalFlowFPS * 0.95 + mOpticalFlowTimer.fps() * 0.05;
            mOpticalFlowTimer.start();
            verifyPoints(mPointsNext, opticalFlowScore, faceTrackScores, mGrayNext, data, width, height);

            Log.d(TAG, "Face Tracking FPS " + mOpticalFlowFPS);

            t.printTime("findNextPointsWithOpticalFlow verify");
            t.start();
            // The buffers are swapped so that this frame becomes the previous one and the old
            // previous bitmap is reused as the next conversion target.
            Bitmap temp = mGrayPrevious;
            mGrayPrevious = mGrayNext;
            mGrayNext = temp;
        }
    }

    /**
     * The reference region comes from mPointsReference and the target region from mPointsPrevious.
     * Both are scaled into the small bitmaps. whichOne must be one of FaceTrackScore FACE,
     * LEFT_EYE, RIGHT_EYE or MOUTH.
     */
    private double getDeformableCorrelation(int whichOne){
        float[] refCoords = null;
        float[] targetCoords = null;
        switch (whichOne) {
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
                break;
        }

        // The same scale was used to build mRGBReferenceSmall, so preview pixel coordinates map
        // onto small bitmap pixels. The casts to int truncate.
        double scale = getFaceTrackingScale();
        int [] refCoordsSmall = new int[4];
        int [] targetCoordsSmall = new int[4];
        for (int i = 0; i < 4; i++) {
            refCoordsSmall[i] = (int)(refCoords[i] * scale);
            targetCoordsSmall[i] = (int)(targetCoords[i] * scale);
        }
        double corr = JNIWrapper.jniGetDeformableCorrelation(mRGBReferenceSmall, mRGBNextSmall,
                refCoordsSmall, targetCoordsSmall);
        return corr;
    }

    /**
     * For the given points, do the mapping between camera coordinates and display coordinates.
     * If src and dst are the same array the mapping is done in place.
     * @param src the starting source points
     * @param dst the destination where we will write the mapped points (may be null)
     * @param fromCameraToDisplay if true, map from camera to display, else opposite
     * @return the mapped points
     */
    public float[] mapFacePoints(final float[] src, final float [] dst, boolean fromCameraToDisplay) {
        // If dst is null, a clone of src is the output. If src and dst are the same array, the
        // mapping goes through a clone and is copied back, so CameraUtils never reads and writes
        // one array. Camera-to-display mapping uses the preview half-size, and the other direction
        // uses the display half-size.
        float [] retVal = dst;
        if (retVal == null) {
            retVal = src.clone();
        }
        boolean inPlace = false;
        if (src == dst) {
            inPlace = true;
            retVal = src.clone();
        }
        if (fromCameraToDisplay) {
            CameraUtils.mapFacePoints(src, retVal, mCameraOrientation, mCameraPreviewWidth/2.f, mCameraPreviewHeight/2.f, true);
        } else {
            CameraUtils.mapFacePoints(src, retVal, mCameraOrientation, mDisplayWidth/2.f, mDisplayHeight/2.f, false);
        }
        if (inPlace) {
            System.arraycopy(retVal, 0, src, 0, retVal.length);
        }
        return retVal;
    }

    /**
     * The same aliasing rules as mapFacePoints, applied to a [left, top, right, bottom] rectangle.
     */
    public float[] mapFaceCoordinates(final float[] src, final float [] dst, boolean fromCameraToDisplay) {
        float [] retVal = dst;
        if (retVal == null) {
            retVal = src.clone();
        }
        boolean inPlace = false;
        if (src == dst) {
            inPlace = true;
            retVal = src.clone();
        }
        if (fromCameraToDisplay) {
            CameraUtils.mapFaceCoordinates(src, retVal, mCameraOrientation, mCameraPreviewWidth / 2.0f, mCameraPreviewHeight / 2.0f, true);
        } else {
            CameraUtils.mapFaceCoordinates(src, retVal, mCameraOrientation, mDisplayWidth / 2.0f, mDisplayHeight / 2.0f, false);
        }
        if (inPlace) {
            System.arraycopy(retVal, 0, src, 0, retVal.length);
        }
        return retVal;
    }

    /**
     * Checks that the points are plausible.  The points are first mapped from camera to
     * display coordinates according to the camera orientation.
     * @param pointsFlip - points in camera coordinates
     * @return true if the points make sense
     */
    private boolean doPointsMakeSense(float[] pointsFlip) {
        // Even indices are x and odd indices are y. The checks below compare the x of left eye
        // point 3 with point 1 (8 vs 4), the y of point 4 with point 2 (11 vs 7), and the same
        // pairs for the right eye. The outer mouth check compares x at 28 vs 20. The inner mouth
        // checks compare y at 31 against 23, 25 and 27.
        float [] points = pointsFlip.clone();
        CameraUtils.mapFacePoints(pointsFlip, points, mCameraOrientation, mCameraPreviewWidth / 2.0f, mCameraPreviewHeight / 2.0f, true);

        // Left eye check
        final boolean leftEyeTopCondition = (points[8] > points[4]); //check left eye corner top
        final boolean leftEyebottomCondition = (points[11] > points[7]); //check left eye corner bottom
        // Right eye check
        final boolean rightEyeTopCondition = (points[16] > points[12]); //check right eye corner top
        final boolean rightEyeBottomCondition = (points[19] > points[15]); //check right eye corner bottom
        // Mouth check
        final boolean outerMouthCondition = (points[28] > points[20]); // check outer mouth
        final boolean innerMouthCondition1 = (points[31] > points[23]); // check inner mouth
        final boolean innerMouthCondition2 = (points[31] > points[25]); // check inner mouth
        final boolean innerMouthCondition3 = (points[31] > points[27]); // check inner mouth
        // overlapping eye check
        final boolean eyeOverlapCondition =(points[16] > points[4]); // check right eye index corner to left eye index corner

        final boolean geometryCorrelationCondition = doGeometryMakeSense(points); // check ratio correctness
        final boolean perspectiveCorrelationCondition = doPerspectiveMakeSense(points); // check ratio correctness

        // The face must not shrink too much compared with the reference face
        boolean sizeCorrelationCondition = true;
        // Both arrays are read as two corner points. The face fails if its area falls below 20% of
        // the reference. For example, a 100 x 100 reference needs at least 2000.
        if (mCameraFaceCoordsRef != null) {
            RectF origFaceRect = getBoundRectF(points, 0, 4);
            RectF refFaceRect = getBoundRectF(mCameraFaceCoordsRef, 0, 4);
            float origArea = origFaceRect.width() * origFaceRect.height();
            float refArea = refFaceRect.width() * refFaceRect.height();
            if (origArea < refArea*0.2f) {
                sizeCorrelationCondition = false;
            }
        }

        return leftEyeTopCondition && leftEyebottomCondition && rightEyeTopCondition && rightEyeBottomCondition && outerMouthCondition && innerMouthCondition1 && innerMouthCondition2 && innerMouthCondition3 && eyeOverlapCondition && geometryCorrelationCondition
                && perspectiveCorrelationCondition && sizeCorrelationCondition;
    }
    /**
     * Does a check of the geometry and compares the ratio with the reference.  If the ratio is different than there
     * is probably some issue with the geometry.
     * @param points - points in display coordinates
     * @return true if geometry makes sense
     */
    private boolean doGeometryMakeSense(float[] points) {
        // The aspect ratio of each feature must stay within 0.5x to 2x of its reference. For
        // example, a reference of 3 with a current value of 7 gives 2.33, which fails. Each area
        // ratio between mouth and eye must stay within 1/3x to 3x. Later checks run only if the
        // earlier ones passed.
        boolean result = true;
        RectF el = getLeftEyeBox(points);
        RectF er = getRightEyeBox(points);
        RectF mb = getMouthBox(points);
        float elRatio, erRatio, mRatio;
        final float checkRatio = 2;
        final float checkComplementRatio = 1.0f/checkRatio;

        // Check for individual features ratio (width x height)
        if (result) {
            elRatio = el.width()/el.height();
            erRatio = er.width()/er.height();
            mRatio = mb.width()/mb.height();
            final float elCheck = elRatio/mGeometryELRatio;
            final float erCheck = erRatio/mGeometryERRatio;
            final float mCheck = mRatio/mGeometryMRatio;
            if (elCheck > checkRatio || elCheck < checkComplementRatio) {
                result = false;
            }
            if (erCheck > checkRatio || erCheck < checkComplementRatio) {
                result = false;
            }
            if (mCheck > checkRatio || mCheck < checkComplementRatio) {
                result = false;
            }
            if (!result) {
                Log.d(TAG, "Geometry ratio is wrong!");
            }
        }

        // Check the mouth area against each eye area
        if (result) {
            float mARatio = mb.width()*mb.height();
            elRatio = mARatio/(el.width()*el.height());
            erRatio = mARatio/(er.width()*er.height());
            final float elCheck = elRatio/mGeometryELMRatio;
            final float erCheck = erRatio/mGeometryERMRatio;
            final float checkRatioA = 3;
            final float checkComplementRatioA = 1.0f/checkRatioA;
            if (elCheck > checkRatioA || elCheck < checkComplementRatioA) {
                result = false;
            }
            if (erCheck > checkRatioA || erCheck < checkComplementRatioA) {
                result = false;
            }
            if (!result) {
                Log.d(TAG, "Geometry ratio is wrong!");
            }
        }

        // The mouth must lie horizontally between the eyes
        if (result) {
            float x0 = (mb.centerX() - el.centerX());
            float x1 = (er.centerX() - el.centerX());
            // This is the mouth's horizontal position between the eye centres. For example, eyes
            // at x 100 and 200 with the mouth at 150 give 0.5. It must lie between 0.1 and 0.9.
            float rx = x0/x1;
            if (rx < 0.1f || rx > 0.9f) {
                result = false;
                Log.d(TAG, "Mouth position is wrong!");
            }
        }
        return result;
    }

    /**
     * Eye spacing over the eye-to-mouth height must stay within 0.5x to 2x of the reference. The
     * eye size check applies only when that ratio is at or above the reference.
     */
    private boolean doPerspectiveMakeSense(float[] points) {
        RectF el = getLeftEyeBox(points);
        RectF er = getRightEyeBox(points);
        RectF mb = getMouthBox(points);

        boolean result = true;

        // Eye distance over eye-to-mouth distance, compared with the reference
        final float dx = er.centerX() - el.centerX();
        final float dy = mb.centerY() - ((el.centerY()+er.centerY())/2.0f);
        final float ffs = dx/dy;
        if (result) {
            if (ffs < mGeometryEMRatio*0.5) {
                result = false;
                Log.d(TAG, "Bad perspective (side-to-side)");
            } else if (ffs > mGeometryEMRatio*2.0f) {
                result = false;
                Log.d(TAG, "Bad perspective (top-to-bottom)");
            }
        }

        // The two eyes must have similar sizes
        if (result) {
            float ewRatio = el.width()/er.width();
            float ehRatio = el.height()/er.height();
            // The two eyes must match within 0.67x to 1.5x in both width and height.
            if (((ewRatio > 1.5 || ewRatio < 0.67) || (ehRatio > 1.5 || ehRatio < 0.67)) && ffs >= mGeometryEMRatio) {
                result = false;
                Log.d(TAG, "Bad eye sizes");
            }
        }
        return result;
    }


    /**
     * This makes the larger side of the reference face box (expanded 1.5x and clipped)
     * FACE_TRACK_FACE_SIZE pixels. For example, a box of 200 x 250 gives 50 / 250 = 0.2. It reads
     * mPointsReference, so it must be called after the reference points are set.
     */
    private double getFaceTrackingScale() {
        float[] refFaceCoords = getFaceCoords(mPointsReference, mCameraPreviewWidth, mCameraPreviewHeight);
        return FACE_TRACK_FACE_SIZE/Math.max((refFaceCoords[2]-refFaceCoords[0]),(refFaceCoords[3]-refFaceCoords[1]));
    }

    /**
     * Camera.Face spans -1000 to 1000 on both axes. For example, left -500 with a 640-wide preview
     * gives (500 / 2000) * 640 = 160. The result is null until the preview size is set.
     */
    public void setCameraFaceCoordinates(Camera.Face face) {
        float [] coords = null;
        if (face != null && face.rect != null && getCameraPreviewWidth() > 0 && getCameraPreviewHeight() > 0) {
            // Camera.Face coordinates range from -1000 to 1000
            coords = new float [] {
                    ((float)(face.rect.left+1000)/2000) * getCameraPreviewWidth(),
                    ((float)(face.rect.top+1000)/2000) * getCameraPreviewHeight(),
                    ((float)(face.rect.right+1000)/2000) * getCameraPreviewWidth(),
                    ((float)(face.rect.bottom+1000)/2000) * getCameraPreviewHeight()
            };
        }
        setCameraFaceCoordinates(coords);
    }
    /**
     * Set the surrounding face coordinates (from the camera API)
     * Note that {@link Camera.Face} gives you coordinates that must be scaled
     * according to the preview size of the camera
     * @param coords - the boundary coordinates in the order [left, top, right, bottom] in camera preview pixels;
     * invalid coordinates are stored as null
     */
    public void setCameraFaceCoordinates(float [] coords) {
        // The stored rectangle must lie within [0, w] x [0, h] and have non-zero width and height.
        // Otherwise null is stored, and isFaceTrackingCoordsAvailable then reports false.
        synchronized (mCameraFaceCoordsNextLock) {
            final float w = getCameraPreviewWidth();
            final float h = getCameraPreviewHeight();
            if (coords == null
                    || coords[0] < 0 || coords[0] > w || coords[1] < 0 || coords[1] > h // top left
                    || coords[2] < 0 || coords[2] > w || coords[3] < 0 || coords[3] > h // bottom right
                    || (coords[2]-coords[0])==0 || (coords[3]-coords[1])==0) { // area equal to zero
                mCameraFaceCoordsNext = null;
            } else {
                mCameraFaceCoordsNext = coords.clone();
            }
        }

        // The debug delegate gets the incoming coordinates mapped to display coordinates, even
        // when they were rejected above. The mapping writes to a new array, so the caller's array
        // is untouched.
        if (mDebugDelegate != null) {
            if (coords != null) {
                // Because we work internally with camera coordinates, for debugging we may
                // want to work with display coordinates
                coords = mapFaceCoordinates(coords, null, true);
            }
            mDebugDelegate.onCameraFaceCoordsUpdated(this, coords);
        }
    }

    /**
     * Get the surrounding face coordinates (from the camera API)
     * Was set with either {@link #setCameraFaceCoordinates(Camera.Face)} or {@link #setCameraFaceCoordinates(float[])}
     * @return the boundary coordinates in the order [left, top, right, bottom]
     */
    public float [] getCameraFaceCoordinates() {
        float [] coords = null;
        synchronized (mCameraFaceCoordsNextLock) {
            if (mCameraFaceCoordsNext != null) {
                // A copy is returned so that callers cannot change the stored rectangle outside
                // the lock.
                coords = mCameraFaceCoordsNext.clone();
            }
        }
        return coords;
    }

    /**
     * Update the functional reference frame with the given RGB/Gray bitmaps and
     * (raw) coordinates
     * @param rgbBmp starting RGB image
     * @param grayBmp starting gray image
     * @param newPoints raw coorindates (from openCV) stored in [x,y] format
     * @param rgbBmpCorrected RGB bitmap but also corrected for display orientation
     */
    private void updateReference(Bitmap rgbBmp, Bitmap grayBmp, int[] newPoints, Bitmap rgbBmpCorrected) {
        // update face reference
        int N = newPoints.length;
        // newPoints must have at most NUMBER_OF_FACEPOINTS entries. The detector ran on the
        // orientation-corrected image, so the points are mapped back into camera coordinates right
        // after.
        for (int i = 0; i < N; i++) {
            mPointsReference[i] = newPoints[i];
        }
        //The points are needed in the correct orientation
        mPointsReference = mapFacePoints(mPointsReference, mPointsReference, false);

        // The previous and next points start from the new reference, so optical flow begins from
        // the detected face.
        System.arraycopy(mPointsReference, 0, mPointsPrevious, 0, mPointsReference.length);
        System.arraycopy(mPointsReference, 0, mPointsNext, 0, mPointsReference.length);

        // This must come after mPointsReference is updated, because the scale is derived from it.
        double scale = getFaceTrackingScale();

        int newWidth = (int)(rgbBmp.getWidth() * scale);
        int newHeight = (int)(rgbBmp.getHeight() * scale);
        mRGBReferenceSmall = BitmapUtils.resize(rgbBmp, newWidth, newHeight, Bitmap.Config.ARGB_8888);

        // For compensating for lighting difference
        JNIWrapper.jniGetRGBAverage(mRGBReferenceSmall, mAverageRGBReference);

        // Reference geometry ratios
        float[] refPointsCorrected = mapFacePoints(mPointsReference, null, true);
        // The geometry ratios are taken in display coordinates, because doPointsMakeSense maps
        // points to display coordinates before comparing against them.
        RectF el = getLeftEyeBox(refPointsCorrected);
        RectF er = getRightEyeBox(refPointsCorrected);
        RectF mb = getMouthBox(refPointsCorrected);
        final float elRatio = el.width()/el.height();
        final float erRatio = er.width()/er.height();
        final float mRatio = mb.width()/mb.height();
        final float elMRatio = (mb.width()*mb.height())/(el.width()*el.height());
        final float erMRatio = (mb.width()*mb.height())/(er.width()*er.height());
        final float emRatio = ((er.centerX()-el.centerX())/(mb.centerY()-((el.centerY()+er.centerY())/2.0f)));
        mGeometryELRatio = elRatio;
        mGeometryERRatio = erRatio;
        mGeometryMRatio = mRatio;
        mGeometryELMRatio = elMRatio;
        mGeometryERMRatio = erMRatio;
        mGeometryEMRatio = emRatio;

        mCameraFaceCoordsRef = getCameraFaceCoordinates();
        // Templates are built only when the camera face rectangle exists. Without it canResetFace
        // stays false, and no reset runs until a later calibration succeeds.
        if (mCameraFaceCoordsRef != null) {
            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            el = getLeftEyeBox(mPointsReference);
            er = getRightEyeBox(mPointsReference);
            mb = getMouthBox(mPointsReference);
            // The feature templates are cropped in camera coordinates at full size from the gray
            // frame, by drawing it offset by the box's top-left corner.
            mGrayLeftEyeTemplate = BitmapUtils.createBitmap((int)(el.width()), (int)(el.height()), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(mGrayLeftEyeTemplate);
            // crop the feature from the gray image
            canvas.drawBitmap(grayBmp, -el.left, -el.top, paint);

            mGrayRightEyeTemplate = BitmapUtils.createBitmap((int)(er.width()), (int)(er.height()), Bitmap.Config.ALPHA_8);
            canvas = new Canvas(mGrayRightEyeTemplate);
            // crop the feature from the gray image
            canvas.drawBitmap(grayBmp, -er.left, -er.top, paint);

            mGrayMouthTemplate = BitmapUtils.createBitmap((int)(mb.width()), (int)(mb.height()), Bitmap.Config.ALPHA_8);
            canvas = new Canvas(mGrayMouthTemplate);
            // crop the feature from the gray image
            canvas.drawBitmap(grayBmp, -mb.left, -mb.top, paint);

            Rect src = new Rect((int)(mCameraFaceCoordsRef[0]), (int)(mCameraFaceCoordsRef[1]), (int)(mCameraFaceCoordsRef[2]), (int)(mCameraFaceCoordsRef[3]));
            // The face template is half the size of the camera face rectangle. For example, 200 x
            // 240 gives 100 x 120, with filtering on for the downscale.
            RectF dst = new RectF(0, 0, (int)((mCameraFaceCoordsRef[2]-mCameraFaceCoordsRef[0])*TEMPLATE_FACE_SCALE), (int)((mCameraFaceCoordsRef[3]-mCameraFaceCoordsRef[1])*TEMPLATE_FACE_SCALE));
            mGrayFaceTemplate = BitmapUtils.createBitmap((int)(dst.width()), (int)(dst.height()), Bitmap.Config.ALPHA_8);
            canvas = new Canvas(mGrayFaceTemplate);
            paint.setFilterBitmap(true);
            // now scale the image from face for input
            canvas.drawBitmap(grayBmp, src, dst, paint);
        }

        if (mDebugDelegate != null) {
            mDebugDelegate.onReferenceUpdated(this, rgbBmpCorrected, refPointsCorrected);
        }
    }


    /**
     * Verifies the given points by using {@link #doPointsMakeSense(float[])} and by
     * looking at the correlation against the reference (done outside of this function)
     * and either resetting points or reporting that a recalibration is needed.
     * This will call interface {@link OnPointsUpdateListener#onPointsUpdated(MFLocalFaceTrack, float[], boolean, boolean)}
     * @param pointsNext the attempted new points
     * @param opticalFlowScore a score greater than zero that is from the optical flow algorithm
     * @param faceTrackScores scores for the face tracker, dependent on the correlation outside of this function
     * @param grayBmp the current gray bitmap
     */
    private void verifyPoints(float[] pointsNext, double opticalFlowScore, double[] faceTrackScores, Bitmap grayBmp, byte[] data, int width, int height) {
        // Called only from findNextPointsWithOpticalFlow, on whichever thread feeds preview
        // frames. pointsNext is mPointsNext and is edited in place by any reset below. Its copy,
        // pointsNextCloned, is taken before any reset so that equalPoints can later tell whether a
        // reset actually moved the points.
        AssertUtils.assertOn(pointsNext.length == NUMBER_OF_FACEPOINTS, "Number of points must be " + NUMBER_OF_FACEPOINTS + " instead of " + pointsNext.length);

        // A cloned points make sure points actually changed
        float [] pointsNextCloned = pointsNext.clone();

        // Check correlation score against default threshold
        double faceCorrelationThreshold = DEFAULT_FACE_RESET_THRESHOLD;
        // The threshold starts at DEFAULT (0.045). It only moves down to MIN when the frame
        // countdown has run out. It moves up to BAD (0.08) or MAX (0.10) when the checks fail or a
        // full reset is forced. The Math.min/Math.max calls below depend on MIN < DEFAULT < BAD <
        // MAX.
        boolean pointsReallyBad = false;
        // When the countdown reaches zero, it is reloaded with about three seconds of frames at
        // the smoothed rate: at 20 FPS it becomes 60. This reload happens on the same call that
        // lowers the threshold.
        final boolean frameCheck = mNumFramesUntilReset > 0;
        if (!frameCheck) {
            faceCorrelationThreshold = Math.min(faceCorrelationThreshold, MIN_FACE_RESET_THRESHOLD);
            mNumFramesUntilReset = (int)(mOpticalFlowFPS*3);
        }
        // Geometrical features checks
        final boolean pointsCheck = doPointsMakeSense(pointsNext);
        if (!pointsCheck) {
            faceCorrelationThreshold = Math.max(faceCorrelationThreshold, MAX_FACE_RESET_THRESHOLD);
            pointsReallyBad = true;
        }
        boolean leftEyeCheck = true;
        boolean rightEyeCheck = true;
        boolean mouthCheck = true;
        boolean faceCheck = true;

        if (faceTrackScores != null) {
            // Check scores
            leftEyeCheck = faceTrackScores[FaceTrackScore.LEFT_EYE] < 1.0;
            // Each score is a relative change against the reference correlation, so a feature
            // fails once it has changed by 100% or more.
            rightEyeCheck = faceTrackScores[FaceTrackScore.RIGHT_EYE] < 1.0;
            mouthCheck = faceTrackScores[FaceTrackScore.MOUTH] < 1.0;

            // If the sum error of the features is too high, then the face is probably messed up
            final double sumError = faceTrackScores[FaceTrackScore.LEFT_EYE] + faceTrackScores[FaceTrackScore.RIGHT_EYE] + 0.5 * faceTrackScores[FaceTrackScore.MOUTH];
            // The mouth counts half. For example, left 1.5 + right 1.2 + 0.5 * mouth 0.6 = 3.0,
            // which fails faceCheck. The points become "really bad" only above 10, or above 6
            // while the face score itself is above 2.
            if (sumError >= 3) {
                faceCheck = false;
                if (sumError > 10) {
                    pointsReallyBad = true;
                } else if (sumError > 6 && faceTrackScores[FaceTrackScore.FACE] > 2) {
                    pointsReallyBad = true;
                }
            }
        }

        // If the points are really bad, use a higher reset threshold
        if (pointsReallyBad) {
            faceCorrelationThreshold = Math.max(faceCorrelationThreshold, BAD_POINTS_RESET_THRESHOLD);
        }

        // A forced reset uses the maximum threshold. The next statement then ramps any threshold
        // toward MAX by mNumFailedReset/10 of the remaining gap. For example, 0.045 with 5
        // failures gives 0.045 + 0.055 * 0.5 = 0.0725. From 10 failures onward it is capped at
        // 0.10.
        if (mForceFullReset) {
            faceCorrelationThreshold = Math.max(faceCorrelationThreshold, MAX_FACE_RESET_THRESHOLD);
        }

        // dynamically change the resetting threshold if we've had some failure
        faceCorrelationThreshold = Math.min(faceCorrelationThreshold + (MAX_FACE_RESET_THRESHOLD - faceCorrelationThreshold)*mNumFailedReset/10.0, MAX_FACE_RESET_THRESHOLD);
        List<RectF> resetRects = new ArrayList<RectF>();
        final float[] nextCameraCoordinates = getCameraFaceCoordinates();
        // canResetFace needs all four gray templates and both camera face rectangles. Without them
        // no reset of any kind runs, and the points pass through as optical flow left them.
        if (canResetFace() && nextCameraCoordinates != null) {
            Log.d(TAG, "Verify points, yes we can reset");
            if (pointsCheck && faceCheck && frameCheck && !mForceFullReset) {
                // Points look fine, only reset individual features now and then
                if (mNumFramesSinceReset % 4 == 0) {
                    // The ratio of the current camera face width to the reference width. For
                    // example, 300 / 200 gives 1.5 when the face has moved closer.
                    final float targetScale = (nextCameraCoordinates[2]-nextCameraCoordinates[0])/(mCameraFaceCoordsRef[2]-mCameraFaceCoordsRef[0]);
                    // partialReset is only read in this class, and its value modulo 3 picks the
                    // mode. Mode 0 uses the colour DCC reset for failing eyes. Mode 1 uses gray
                    // template resets for failing features. Mode 2 does no partial reset.
                    if (partialReset % 3 == 0) {
                        if (!leftEyeCheck || !rightEyeCheck || !mouthCheck) {
                            // The RGB frame is converted only when at least one DCC reset below
                            // will use it. mRGBMemOpt2 is reused as the destination bitmap.
                            mRGBMemOpt2 = CameraUtils.convertCameraPreviewToBitmap(mRGBMemOpt2, data, width, height, CameraUtils.CameraOrientation.ROTATE0_NOFLIP, false);
                        }
                        if (!leftEyeCheck) {
                            resetPartiallyDCC(mRGBMemOpt2, ResetFeature.LEFT_EYE, pointsNext, targetScale);
                            resetRects.add(getBoundRectF(pointsNext, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START));
                        }
                        if (!rightEyeCheck) {
                            resetPartiallyDCC(mRGBMemOpt2, ResetFeature.RIGHT_EYE, pointsNext, targetScale);
                            resetRects.add(getBoundRectF(pointsNext, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START));
                        }
                        // In mode 0 the mouth is re-matched against its gray template on every
                        // fourth frame, whether or not mouthCheck failed.
                        JNIWrapper.jniResetPointsPartially(grayBmp, mGrayMouthTemplate, pointsNext, ResetFeature.MOUTH, targetScale, 1.f, 0.05);
                        resetRects.add(getBoundRectF(pointsNext, POINT_OUTER_MOUTH_START, POINT_INNER_MOUTH_START));
                    } else if (partialReset % 3 == 1) {
                        if (!leftEyeCheck) {
                            JNIWrapper.jniResetPointsPartially(grayBmp, mGrayLeftEyeTemplate, pointsNext, ResetFeature.LEFT_EYE, targetScale, 1.f, 0.05);
                            resetRects.add(getBoundRectF(pointsNext, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START));
                        }
                        if (!rightEyeCheck) {
                            JNIWrapper.jniResetPointsPartially(grayBmp, mGrayRightEyeTemplate, pointsNext, ResetFeature.RIGHT_EYE, targetScale, 1.f, 0.05);
                            resetRects.add(getBoundRectF(pointsNext, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START));
                        }
                        if (!mouthCheck) {
                            JNIWrapper.jniResetPointsPartially(grayBmp, mGrayMouthTemplate, pointsNext, ResetFeature.MOUTH, targetScale, 1.f, 0.05);
                            resetRects.add(getBoundRectF(pointsNext, POINT_OUTER_MOUTH_START, POINT_INNER_MOUTH_START));
                        }
                    }
                }
            }
            else if (mNumFramesSinceReset % 2 == 0) {
                JNIWrapper.jniResetPointsFully(grayBmp, mGrayFaceTemplate, mGrayLeftEyeTemplate, mGrayRightEyeTemplate, mGrayMouthTemplate, mPointsReference, pointsNext, mCameraFaceCoordsRef, nextCameraCoordinates, TEMPLATE_FACE_SCALE, faceCorrelationThreshold);
                resetRects.add(getBoundRectF(pointsNext, POINT_LEFT_EYE_START, POINT_INNER_MOUTH_START));

                // After bad or forced points, unchanged points count as a failed reset, which
                // raises the threshold next time. Moved points clear that count and restart the
                // frame count.
                if (!pointsCheck||!faceCheck||mForceFullReset) { // if the points were bad, count whether the reset moved them
                    if (equalPoints(pointsNext, pointsNextCloned)) {
                        mNumFailedReset++; //keep track of how many times it failed to reset
                    } else {
                        mNumFailedReset = 0;
                        mNumFramesSinceReset = 0;
                    }
                }
                // The forced flag is cleared only after a full reset has actually been attempted.
                // A forced reset therefore stays pending across frames where resetting is not
                // possible or the frame count is odd.
                mForceFullReset = false;
            }
        }
        else{
            Log.d(TAG, "Verify points, no we cannot reset " + canResetFace() + " next " + (nextCameraCoordinates != null));
        }

        // The face counts as lost only when the points were really bad and no reset moved them,
        // including frames where no reset was attempted at all.
        final boolean lostFace = pointsReallyBad && equalPoints(pointsNext, pointsNextCloned);
        if (lostFace) {
            mNumFramesWithNoFace++;
        } else {
            mNumFramesWithNoFace = 0;
        }
        // A recalibration is requested after about 20 seconds of lost frames at the smoothed rate
        // (300 frames at 15 FPS), or after more than 100 consecutive failed resets.
        final boolean recalibrate = mNumFramesWithNoFace > (int)(mOpticalFlowFPS*20) || mNumFailedReset > 100;

        for (int i = 0; i < NUMBER_OF_FACEPOINTS; i+=2) {
            // Points are clamped into the preview so that later boxes and crops stay inside the
            // frame. Copying them into mPointsNext makes the next optical flow start from the
            // verified points.
            mPointsPrevious[i] = Math.min(Math.max(pointsNext[i], 0), mCameraPreviewWidth);
            mPointsPrevious[i+1] = Math.min(Math.max(pointsNext[i+1], 0), mCameraPreviewHeight);
        }
        System.arraycopy(mPointsPrevious, 0, mPointsNext, 0, mPointsPrevious.length);

        // We must flip coordinates according to orientation
        float [] pointsCorrected = mapFacePoints(mPointsPrevious, null, true);

        if (mOnPointsUpdateListener != null) {
            mOnPointsUpdateListener.onPointsUpdated(this, pointsCorrected, lostFace, recalibrate);
        }

        // Update points for debugging
        if (mDebugDelegate != null) {
            PointsDrawable.Points leftEyePts = new PointsDrawable.Points();
            leftEyePts.setData(Arrays.copyOfRange(pointsCorrected, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START));
            if (leftEyeCheck) {
                leftEyePts.setColor(Color.GREEN);
            } else {
                leftEyePts.setColor(Color.RED);
            }
            if (lostFace) {
                leftEyePts.setColor(Color.GRAY);
            }
            PointsDrawable.Points rightEyePts = new PointsDrawable.Points();
            rightEyePts.setData(Arrays.copyOfRange(pointsCorrected, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START));
            if (rightEyeCheck) {
                rightEyePts.setColor(Color.GREEN);
            } else {
                rightEyePts.setColor(Color.RED);
            }
            if (lostFace) {
                rightEyePts.setColor(Color.GRAY);
            }
            PointsDrawable.Points mouthPts = new PointsDrawable.Points();
            mouthPts.setData(Arrays.copyOfRange(pointsCorrected, POINT_OUTER_MOUTH_START, POINT_INNER_MOUTH_START));
            if (mouthCheck) {
                mouthPts.setColor(Color.GREEN);
            } else {
                mouthPts.setColor(Color.RED);
            }
            if (lostFace) {
                mouthPts.setColor(Color.GRAY);
            }
            List<PointsDrawable.Points> points = new ArrayList<PointsDrawable.Points>();
            points.add(leftEyePts);
            points.add(rightEyePts);
            points.add(mouthPts);
            mDebugDelegate.onPointsUpdated(this, points);
            // Each reset rectangle is in camera coordinates and becomes four floats [left, top,
            // right, bottom] in display coordinates.
            float [] coords = new float[resetRects.size()*4];
            for (int i = 0; i < resetRects.size(); i++) {
                RectF r = resetRects.get(i);
                float temp[] = new float[4];
                temp[0] = r.left;
                temp[1] = r.top;
                temp[2] = r.right;
                temp[3] = r.bottom;
                mapFaceCoordinates(temp, temp, true);
                coords[i*4+0] = temp[0];
                coords[i*4+1] = temp[1];
                coords[i*4+2] = temp[2];
                coords[i*4+3] = temp[3];
            }
            mDebugDelegate.onVerified(
                    this,
                    String.format("Points? %b, face? %b, frame? %b, bad? %b, lost? %b MODE %d",
                            pointsCheck, faceCheck, frameCheck, pointsReallyBad, lostFace, partialReset % 3),
                    String.format("Optical Flow error %.4f FPS %.2f thresh %f \n nUntilReset %d, nSinceReset %d, nFailedReset %d",
                            opticalFlowScore, mOpticalFlowFPS, faceCorrelationThreshold, mNumFramesUntilReset, mNumFramesSinceReset, mNumFailedReset),
                    coords
            );
        }

    }

    /**
     * Only its value modulo 3 is used, to choose the partial reset mode.
     */
    public int partialReset = 0;
    /**
     * Resets the point features of faces partially either left eye, right eye or the mouth
     * @param targetBmp
     * @param which left eye, right eye or mouth
     * @param newPoints source points where the new points are stored
     * @param targetScale the target scale
     */
    private void resetPartiallyDCC(Bitmap targetBmp, int which, final float [] newPoints, final float targetScale) {
        // Works in the small reference scale. The frame is downscaled with the same factor as the
        // reference, a template is cropped from the small reference around the expanded feature
        // box, and the matched points are scaled back into newPoints.
        double smallScale = getFaceTrackingScale();

        float [] newPointsSmall = newPoints.clone();
        float [] refPointsSmall = mPointsReference.clone();
        for (int i = 0; i < newPoints.length; i++) {
            newPointsSmall[i] *= smallScale;
            refPointsSmall[i] *= smallScale;
        }
        Bitmap targetSmall = BitmapUtils.resize(targetBmp, (int)(targetBmp.getWidth() * smallScale), (int)(targetBmp.getHeight()*smallScale), targetBmp.getConfig());
        // The sizes match only while the preview size equals the size used at calibration, because
        // both come from the same scale.
        AssertUtils.assertOn(targetSmall.getWidth() == mRGBReferenceSmall.getWidth() && targetSmall.getHeight() == mRGBReferenceSmall.getHeight(), "NOT SAME SIZE");
        RectF r = null;
        double threshold, thresholdMax;
        if (which == ResetFeature.LEFT_EYE) {
            r = getLeftEyeBox(refPointsSmall);
            expandRectF(r, 1.5f, 1.5f);
            Log.d(TAG, "Reset left eye " + r.width() + " " + r.height());
            // A match is accepted between 0.5x and 1.25x of the reference correlation, or up to
            // 1.5x for the mouth.
            threshold = mLeftEyeCorrelationRef * 0.5;
            thresholdMax = mLeftEyeCorrelationRef * 1.25;
        } else if (which == ResetFeature.RIGHT_EYE) {
            r = getRightEyeBox(refPointsSmall);
            expandRectF(r, 1.5f, 1.5f);
            Log.d(TAG, "Reset right eye " + r.width() + " " + r.height());
            threshold = mRightEyeCorrelationRef * 0.5;
            thresholdMax = mRightEyeCorrelationRef * 1.25;
        } else if (which == ResetFeature.MOUTH) {
            r = getMouthBox(refPointsSmall);
            expandRectF(r, 1.25f, 1.25f);
            Log.d(TAG, "Reset mouth " + r.width() + " " + r.height());
            threshold = mMouthCorrelationRef * 0.5;
            thresholdMax = mMouthCorrelationRef * 1.50;
        } else {
            Log.e(TAG, "Unsupported!!!!!!!!!");
            return;
        }
        // On these early returns newPoints is left unchanged.
        if (r.width() <= 0 || r.height() <= 0) {
            Log.e(TAG, "Too small!!!!!!!!");
            return;
        }
        Bitmap templateSmall = BitmapUtils.createBitmap((int)r.width(), (int)r.height(), mRGBReferenceSmall.getConfig());
        Canvas canvas = new Canvas(templateSmall);
        // crop the feature template from the small reference image
        canvas.drawBitmap(mRGBReferenceSmall, -r.left, -r.top, tmpPaint);
        JNIWrapper.jniResetPointsPartiallyDCC(targetSmall, templateSmall, newPointsSmall, which, targetScale, 1.0f, threshold, thresholdMax);

        for (int i = 0; i < newPoints.length; i++) {
            newPoints[i] = (float)(newPointsSmall[i] / smallScale);
        }
    }

    public void setCameraPreviewSize(int w, int h) {
        mCameraPreviewWidth = w;
        mCameraPreviewHeight = h;
    }

    public void setDisplaySize(int w, int h) {
        mDisplayWidth = w;
        mDisplayHeight = h;
    }

    public int getCameraPreviewWidth() {
        return mCameraPreviewWidth;
    }

    public int getCameraPreviewHeight() {
        return mCameraPreviewHeight;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    public int getDisplayHeight() {
        return mDisplayHeight;
    }

    public static RectF getFaceBox(float [] pts) {
        // Spans the eyes and the outer mouth only. It excludes points 0 to 3 and the inner mouth.
        return getBoundRectF(pts, POINT_LEFT_EYE_START, POINT_INNER_MOUTH_START);
    }

    //format is [left, top, right, bottom]
    public static RectF getLeftEyeBox(float[] pts) {
        return getBoundRectF(pts, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START);
    }

    //format is [left, top, right, bottom]
    public static RectF getRightEyeBox(float[] pts) {
        return getBoundRectF(pts, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START);
    }

    //format is [left, top, right, bottom]
    public static RectF getMouthBox(float[] pts) {
        return getBoundRectF(pts, POINT_OUTER_MOUTH_START, POINT_INNER_MOUTH_START);
    }

    /**
     * Grab the surrounding coordinates of points and return it.  The format is
     * [left, top, right, bottom].  OpenGL coordinates are ignored (that is the top will
     * be the smaller Y value).
     * @param points the points to process (must be multiple of two)
     * @param start start index in points (must be zero or multiple of two)
     * @param end end index in points (must be zero or multiple of two)
     * @return the bounding rectangle
     */
    public static RectF getBoundRectF(float[] points, int start, int end) {
        // end is exclusive. An empty range gives an inverted rectangle from Float.MAX_VALUE to
        // -Float.MAX_VALUE.
        final int length = end - start;
        AssertUtils.assertOn(length%2 == 0, "Length must be multiple of two: " + length);

        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;

        for (int i = start; i < end; i+=2 ) {
            float x = points[i];
            float y = points[i+1];
            if (x < left) {
                left = x;
            }
            if (x > right) {
                right = x;
            }
            if (y < top) {
                top = y;
            }
            if (y > bottom) {
                bottom = y;
            }
        }

        RectF rect = new RectF(left, top, right, bottom);
        return rect;
    }

    //format is [left, top, right, bottom]
    public static float[] getFaceCoords(float[] pts, final int maxX, final int maxY) {
        return getBoundCoords(pts, POINT_LEFT_EYE_START, POINT_INNER_MOUTH_START, FACE_TRACK_FACE_SCALE, FACE_TRACK_FACE_SCALE, maxX, maxY);
    }

    //format is [left, top, right, bottom]
    public static float[] getLeftEyeCoords(float[] pts, final int maxX, final int maxY) {
        return getBoundCoords(pts, POINT_LEFT_EYE_START, POINT_RIGHT_EYE_START, FACE_TRACK_EYE_SCALE, FACE_TRACK_EYE_SCALE, maxX, maxY);
    }

    //format is [left, top, right, bottom]
    public static float[] getRightEyeCoords(float[] pts, final int maxX, final int maxY) {
        return getBoundCoords(pts, POINT_RIGHT_EYE_START, POINT_OUTER_MOUTH_START, FACE_TRACK_EYE_SCALE, FACE_TRACK_EYE_SCALE, maxX, maxY);
    }

    //format is [left, top, right, bottom]
    public static float[] getMouthCoords(float[] pts, final int maxX, final int maxY) {
        return getBoundCoords(pts, POINT_OUTER_MOUTH_START, POINT_INNER_MOUTH_START, FACE_TRACK_MOUTH_SCALE, FACE_TRACK_MOUTH_SCALE, maxX, maxY);
    }

    /**
     * This calls {@link #getBoundRectF(float[], int, int)} but will clip the values so they don't
     * exceed the maxX and maxY (ie the width and height of the camera), thereby always guaranteeing
     * valid X, Y positions within the viewport of the camera and a non-negative number.
     * @param pts
     * @param scaleX Scales the width.  For example, if the scale is 2 it will result in bounding
     * coordinates with twice the original width
     * @param scaleY Similar to scaleX
     * @return the boundary coordinates in the order [left, top, right, bottom] where left, right is in range [0,maxX] and top,bottom is range [0,maxY]
     */
    public static float[] getBoundCoords(float[] pts, int start, int end, float scaleX, float scaleY, final int maxX, final int maxY) {
        // For example, an eye box 20 wide scaled by 2 becomes 40 wide about the same centre,
        // before each edge is clamped to [0, max].
        AssertUtils.assertOn(pts.length == NUMBER_OF_FACEPOINTS, "Number of points must be " + NUMBER_OF_FACEPOINTS + " not " + pts.length);
        RectF rect = getBoundRectF(pts, start, end);
        expandRectF(rect, scaleX, scaleY);
        float[] coords = {
                Math.max(Math.min(rect.left, maxX), 0),
                Math.max(Math.min(rect.top, maxY), 0),
                Math.max(Math.min(rect.right, maxX), 0),
                Math.max(Math.min(rect.bottom, maxY), 0),
        };
        return coords;
    }

    /**
     * Expand a rectangle about its center so that the new rectangle surrounds
     * the old one
     * @param rect the rectangle to change (in place)
     * @param scaleX the amount to scale the width by - only values greater than 1 will make sense
     * @param scaleY the amount to scale the height by - only values greater than 1 will make sense
     */
    public static void expandRectF(RectF rect, float scaleX, float scaleY) {
        // For example, width 20 with scale 1.5 gives an offset of 5 on each side, for a width of
        // 30. Scales below 1 shrink the rectangle.
        float xOff = (scaleX - 1) * rect.width() / 2.0f;
        float yOff = (scaleY - 1) * rect.height() / 2.0f;
        rect.left -= xOff;
        rect.top -= yOff;
        rect.right += xOff;
        rect.bottom += yOff;
    }

    /**
     * Compare two points to see if they are exactly the same
     * @param pts1
     * @param pts2
     * @return true if points are exactly the same
     */
    public static boolean equalPoints(float[] pts1, float[] pts2) {
        // An exact float comparison. A null argument or different lengths give false, and a NaN
        // never matches.
        boolean result = false;
        if (pts1 != null && pts2 != null && (pts1.length == pts2.length)) {
            result = true;
            int N = pts1.length;
            for (int i = 0; i < N; i++) {
                if (pts1[i] != pts2[i]) {
                    result = false;
                }
            }
        }
        return result;
    }
}
