/*
 * Drives a step-by-step editor in which the user corrects detected face landmarks on a photo: both
 * eyes with brows, optionally the irises, the outer lip and, if the mouth is open, the inner lip.
 * show loads a bitmap and a FacePoints object, then goToStep walks the EStep sequence. Each move
 * writes the edited points from DotView or EyeView back into the shared FacePoints, loads the next
 * part's points and zooms the picture onto them. Finishing hides the view, saves the last step and
 * passes this view to the Delegate, whose FacePoints then hold the corrections.
 */
package com.selverel.makeup.base.widgets.adjustview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.facedetector.FacePoints;
import com.selverel.libs.helper.ScrollZoomAnimator;
import com.selverel.libs.helper.SynchMatrixListener;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.dotview.Curve;
import com.selverel.libs.widget.dotview.DotView;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.GeneralUtility;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.common.MemoryManager;
import com.selverel.makeup.base.drawable.ButtonFactory;
import com.selverel.makeup.base.drawable.CropDrawable;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.selverel.math.Vector2DUtils;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class AdjustView extends RelativeLayout implements DotView.Delegate{
	private static final String TAG = AdjustView.class.getSimpleName() ;  // Debug tag
	
	/**
	 * Declaration order is the step order. The back and next buttons move by ordinal minus or plus
	 * one, so reordering or inserting constants changes navigation.
	 */
	enum EStep{
		IDLE,
		LEFT_EYE,
		RIGHT_EYE,
		IRIS,
		OUTER_LIP,
		INNER_LIP,
	}
	
	/**
	 * Starts as IDLE. goToStep saves the data of this step before replacing it, so it must always
	 * name the step whose curves are loaded in the dot view.
	 */
	EStep mCurrentStep ;
	/**
	 * Set when the mouth question dialog opens and cleared by its dismiss listener, so repeated
	 * taps on next during OUTER_LIP open only one dialog.
	 */
	boolean mIsDialogShown ;
	
	// EXTERNAL OUTPUT
	FacePoints mFacePoints ;
	/**
	 * When false, both buttons skip IRIS: next from RIGHT_EYE goes to OUTER_LIP, and back from
	 * OUTER_LIP goes to RIGHT_EYE.
	 */
	boolean mAdjustIris ;
	
	// CONSTRUCTION
	public AdjustView(Context context) {
		super(context);
		init() ;
	}

	public AdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init() ;
	}
	
	/**
	 * Leaves the view invisible in IDLE until show is called. calculateSizes must run before the
	 * label, button and paint setup, because their widths and the dot stroke width come from it.
	 */
	private void init() {
		// LOAD VIEWS FROM LAYOUT FILE		
		LayoutInflater inflater = LayoutInflater.from(getContext()) ;
		inflater.inflate(R.layout.layout_adjust, this) ;
		
		// BACKGROUND COLOR
		setBackgroundColor(getResources().getColor(R.color.background_light_gray)) ;
		
		// CALCULATE SECONDARY SIZES
		calculateSizes() ;
		mImageLabel = (ImageView)findViewById(R.id.adjust_iv_label) ;
		mImageLabel.getLayoutParams().width = mImageLabelWidth ;
		mTextLabel = (TextView)findViewById(R.id.adjust_tv_label) ;
		mTextLabel.getLayoutParams().width = mTextLabelWidth ;
		
		// SETUP MODEL VIEW
		mModelView = (BitmapView)findViewById(R.id.adjust_bv_model) ;
		mEyeView = (EyeView)findViewById(R.id.adjust_ev_eye) ;
		// The eye view is only shown and touchable during IRIS; resetForNextStep restores this
		// hidden state on every step change.
		mEyeView.setVisibility(View.INVISIBLE) ;
		mEyeView.allowTouch(false) ;
		mAdjustIris = true ;
		
		// SETUP DOT VIEW
		mDotView = (DotView)findViewById(R.id.adjust_dv_dots) ;
		mDotView.easyTouch = false ;
		mDotView.drawMoveLine = true ;
		mDotView.delegate = this ;
		setupCustomPaintsForDotView() ;
		
		// SETUP BACK/NEXT BUTTONS
		int minSize = MemoryManager.getPixelCountForLargeIcon() ;
		mBackButton = (ImageButton)findViewById(R.id.adjust_btn_back) ;
		mBackButton.getLayoutParams().height = mButtonSize ;
		mBackButton.getLayoutParams().width = mButtonSize ;
		mBackButton.setImageDrawable(ButtonFactory.getOnOffButtonDrawable(
				"asset://Layout/buttonBack.png", new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP), minSize)) ;
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back does nothing before show or on the first step. For example, from OUTER_LIP
				// the previous ordinal is IRIS, which becomes RIGHT_EYE when iris adjustment is
				// off.
				boolean isFirst = mCurrentStep.equals(EStep.IDLE) || mCurrentStep.equals(EStep.LEFT_EYE) ;
				
				if (!isFirst) {
					// GO TO PREVIOUS STEP
					EStep nextStep = EStep.values()[mCurrentStep.ordinal() - 1] ;
					if (!mAdjustIris && nextStep == EStep.IRIS) {
						nextStep = EStep.RIGHT_EYE ;
					}
					goToStep(nextStep);
				}
			}
		});
		
		mNextButton = (ImageButton)findViewById(R.id.adjust_btn_next) ;
		mNextButton.getLayoutParams().height = mButtonSize ;
		mNextButton.getLayoutParams().width = mButtonSize ;
		mNextButton.setImageDrawable(ButtonFactory.getOnOffButtonDrawable(
				"asset://Layout/buttonNext.png", new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP), minSize)) ;
		
		mNextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OUTER_LIP does not advance directly; the dialog chooses between INNER_LIP (mouth
				// open) and finishing (closed). The touch cancel ends any drag still in progress
				// in the dot view.
				if (mCurrentStep.equals(EStep.OUTER_LIP)) {
					// Pop up question
					askIsMouthOpen() ;
					
					mDotView.performTouchCancel() ;
				} else if (mCurrentStep.equals(EStep.INNER_LIP)) { // LAST STEP
					// COMPLETE ADJUSTMENT
					finishAdjustment() ;
				} else {
					// GO TO NEXT STEP
					EStep nextStep = EStep.values()[mCurrentStep.ordinal() + 1] ;
					if (!mAdjustIris && nextStep == EStep.IRIS) {
						nextStep = EStep.OUTER_LIP ;
					}
					goToStep(nextStep) ;
				}
			}
		});
		
		// SETUP MAGNIFIER
		mMagnifier = new Magnifier(getContext()) ;
		mMagnifier.dotView = mDotView ;
		mMagnifier.bmpView = mModelView ;
		mDotView.setupTouchDelegate(mMagnifier) ;
		addView(mMagnifier) ;
		
		// ZOOMING ANIMATOR
		mAnimator = new ScrollZoomAnimator(mModelView) ;
		
		// Links the model view, dot view and, through addSynchMatrixListener, the eye view in one
		// listener. The animator above is given only the model view.
		mZoomSyncher = new SynchMatrixListener() ;
		mZoomSyncher.add(mModelView) ;
		mZoomSyncher.add(mDotView) ;
		mEyeView.addSynchMatrixListener(mZoomSyncher) ;
		
		// SET INITIAL STATES
		mIsDialogShown = false ;
		mCurrentStep = EStep.IDLE ;
		
		setVisibility(View.INVISIBLE) ;
	}
	
	// Sizes
	int mImageLabelWidth ;
	int mTextLabelWidth ;
	int mButtonSize ;
	int mStrokeWidth ;
	
	/**
	 * Example: on a 1080 px wide screen the button portion gives 0.15 × 1080 = 162, clamped
	 * between 1 × ppc and 2 × ppc. With ppc 120 it stays 162; with ppc 200 it becomes 200.
	 */
	private void calculateSizes() {
		final double kScreenWidth = DeviceInfo.getScreenWidth() ;
		final double ppc = DeviceInfo.ppc() ;
		
		// With the portion at zero, the image label gets no width and the text label spans the
		// full screen width.
		double iLPortion = 0.0d ;
		mImageLabelWidth = (int) (iLPortion * kScreenWidth) ;
		mTextLabelWidth = (int) kScreenWidth - mImageLabelWidth ;
		
		double buttonSizePortion = 0.15d ;
		mButtonSize = (int) LayoutSizes.clampValue(buttonSizePortion * kScreenWidth, 1 * ppc, 2 * ppc) ;
		
		mStrokeWidth = DeviceInfo.dpToPixels(2) ;
	}
	
	// Views
	ImageView mImageLabel ;
	TextView mTextLabel ;
	BitmapView mModelView ;
	ImageButton mBackButton ;
	ImageButton mNextButton ;
	DotView mDotView ;
	EyeView mEyeView ;
	Magnifier mMagnifier ;
	
	ScrollZoomAnimator mAnimator ;
	SynchMatrixListener mZoomSyncher ;
	
	
	// Boundary of face parts
	Rect mRectLeftEye ;
	Rect mRectRightEye ;
	Rect mRectIris ;
	Rect mRectOuter ;	
	Rect mRectInner ;
	
	/**
	 * Receives onAdjustmentComplete from finishAdjustment. It may be null, in which case
	 * completion notifies no one.
	 */
	Delegate delegate ;
	public interface Delegate {
		public void onAdjustmentComplete(AdjustView adView) ;
	}
	
	public void setDelegate(Delegate del) {
		delegate = del ;
	}
	
	// PUBLIC INTERFACE
	public void show(Bitmap bmp, FacePoints fps) {
		// mFacePoints is set here and read by goToStep, prepareEyeView and animateTransition, so
		// show must come before any step change. Both overlay views get the bitmap's pixel size as
		// content size. Moving from IDLE to LEFT_EYE saves nothing, loads the left eye curves and
		// zooms to them.
		CropDrawable dr = new CropDrawable(bmp) ;
		mModelView.setDrawable(dr) ;
		mFacePoints = fps ;
		
		int width = bmp.getWidth() ;
		int height = bmp.getHeight() ;
		
		mDotView.setContentSize(width, height) ;
		mEyeView.setContentSize(width, height) ;
		prepareEyeView();
		
		setVisibility(View.VISIBLE) ;
		mModelView.fitContents() ;
		
		mDotView.setOpenPaintStrokeWidth(fps.getBrowWidth()) ;
		
		goToStep(EStep.LEFT_EYE) ;
	}
	
	public void setAdjustIris(boolean adjust) {
		mAdjustIris = adjust ;
	}
	
	/**
	 * Seeds the eye view with the current iris centers and the left iris radius only.
	 */
	void prepareEyeView() {
		mEyeView.setDefaultIrisRadius(mFacePoints.getIrisRadius(true)) ;
		Vector2D l = mFacePoints.getIrisCenter(true) ;
		Vector2D r = mFacePoints.getIrisCenter(false) ;
		mEyeView.setIrisLocations(l, r);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas) ;
	}
	
	// STEP ADJUSTMENT
	void saveCurrentAdjustment() {
		// The (start, count) pairs passed to setFacePoints must equal the pairs goToStep passes to
		// addCurve for the same step. Curve indices 0 and 1 follow the order the curves were
		// added; a mismatch writes edits onto the wrong points.
		switch (mCurrentStep) {
		case IDLE:
			break;
			
		case LEFT_EYE:
			// Save curve0
			Vector2D[] curve = Vector2D.toVector2Ds(mDotView.getPoints(0)) ;
			
			mFacePoints.setFacePoints(curve, 0, 4) ;
			
			// Save curve1
			curve = Vector2D.toVector2Ds(mDotView.getPoints(1)) ;
			mFacePoints.setFacePoints(curve, 8, 3) ;
			break ;
			
		case RIGHT_EYE:
			// Save curve0
			curve = Vector2D.toVector2Ds(mDotView.getPoints(0)) ;
			mFacePoints.setFacePoints(curve, 4, 4) ;
			
			// Save curve1
			curve = Vector2D.toVector2Ds(mDotView.getPoints(1)) ;
			mFacePoints.setFacePoints(curve, 11, 3) ;
			break ;
			
		case IRIS:
			// The eye view returns one radius, so both irises get the same value. Center index 0
			// pairs with the true flag and index 1 with false, matching the order prepareEyeView
			// passed them in.
			int r = mEyeView.getIrisRadius() ;
			mFacePoints.setIrisRadius(r, true) ;
			mFacePoints.setIrisRadius(r, false) ;
			
			Vector2D[] centers = mEyeView.getIrisCenters() ;
			mFacePoints.setIrisCenter(centers[0].x, centers[0].y, true) ;
			mFacePoints.setIrisCenter(centers[1].x, centers[1].y, false) ;
			
			break ;
			
		case OUTER_LIP:
			// Save curve0
			curve = Vector2D.toVector2Ds(mDotView.getPoints(0)) ;
			mFacePoints.setFacePoints(curve, 14, 7) ;

			break ;
		
		case INNER_LIP:
			// Save curve0
			curve = Vector2D.toVector2Ds(mDotView.getPoints(0)) ;
			mFacePoints.setFacePoints(curve, 21, 4) ;
			
			break ;
		
		}
	}
	
	/**
	 * Restores the shared defaults: both buttons visible, eye view hidden and untouchable, dot
	 * view emptied. goToStep then re-hides or enables what the new step needs.
	 */
	void resetForNextStep() {
		mBackButton.setVisibility(View.VISIBLE) ;
		mNextButton.setVisibility(View.VISIBLE) ;
		
		mEyeView.setVisibility(View.INVISIBLE) ;
		mEyeView.allowTouch(false) ;
		
		mDotView.clear() ;
	}
	
	/**
	 * Does nothing when the step is unchanged. Saving must come before resetForNextStep, because
	 * clear() drops the curves being saved. getAllFacePoints is read after the save, so a step
	 * revisited with back shows the earlier edits.
	 */
	void goToStep(final EStep nextStep) {
		if (mCurrentStep != nextStep) {
			// Save current adjustment
			saveCurrentAdjustment() ;
			resetForNextStep() ;
	
			mCurrentStep = nextStep ;
	
			// Setup
			Vector2D[] allPts = mFacePoints.getAllFacePoints() ;
			switch (nextStep) {
			case IDLE:
				break;
	
			case LEFT_EYE:
				setupTopLabel(getResources().getString(R.string.adjust_left_eye)) ;
	
				mBackButton.setVisibility(View.INVISIBLE) ;
	
				mDotView.addCurve(allPts, 0, 4, true) ;
				mDotView.addCurve(allPts, 8, 3, false);
	
				break;
	
			case RIGHT_EYE:
				setupTopLabel(getResources().getString(R.string.adjust_right_eye)) ;
	
				mDotView.addCurve(allPts, 4, 4, true) ;
				mDotView.addCurve(allPts, 11, 3, false);
	
				break;
	
			case IRIS:
				setupTopLabel(getResources().getString(R.string.adjust_iris)) ;
	
				mEyeView.setVisibility(View.VISIBLE) ;
				mEyeView.allowTouch(true) ;
	
				break;
	
			case OUTER_LIP:
				setupTopLabel(getResources().getString(R.string.adjust_outer_mouth)) ;
	
				mDotView.addCurve(allPts, 14, 7, true) ;
	
				break;
	
			case INNER_LIP:
				setupTopLabel(getResources().getString(R.string.adjust_inner_mouth)) ;
	
				mDotView.addCurve(allPts, 21, 4, true) ;
	
				break;
	
			}
	
			mDotView.invalidate() ;
			
			animateTransition(nextStep) ;
		}
	}
	
	/**
	 * Copies by calling set on the existing target elements, so target must already hold non-null
	 * vectors. Example: a 7-slot target filled with 4 values at 0 and 3 at 4 fits exactly; 4
	 * values at 4 would need 8 slots and throw before anything is written.
	 */
	static void assignValues(Vector2D[] target, Vector2D[] values, int startAt) {
		if (target.length < (values.length + startAt)) {
			throw new ArrayIndexOutOfBoundsException("target is too short " + target.length + ". Required length " + (values.length + startAt));
		}
		
		int size = values.length ;
		for (int i = 0; i < size; i++) {
			target[startAt + i].set(values[i]) ;
		}
	}
	
	/**
	 * The view is set GONE before anything else, so a second call returns early and the delegate
	 * is told once per show. Going to IDLE saves the last edited step (OUTER_LIP or INNER_LIP)
	 * before the delegate runs.
	 */
	public void finishAdjustment() {
		if (this.getVisibility() != View.VISIBLE)
			return ;
		
		// COMPLETE
		this.setVisibility(View.GONE) ;
		
		// RESET STATES
		goToStep(EStep.IDLE) ;
		mModelView.setDrawable(null) ;
		
		if (delegate != null)
			delegate.onAdjustmentComplete(this) ;
	}
	
	void updateIsMouthOpen(boolean isMouthOpen) {
		mFacePoints.setIsMouthOpen(isMouthOpen) ;
	}
	
	/**
	 * Must run on the UI thread, as asserted. Either answer saves the outer lip edits: yes through
	 * goToStep(INNER_LIP), no through finishAdjustment's move to IDLE.
	 */
	void askIsMouthOpen() {
		ThreadUtils.assertOnUIThread() ;
		
		if (!mIsDialogShown) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext()) ;

			builder.setTitle(getResources().getString(R.string.adjust_dialog_title))
				.setMessage(getResources().getString(R.string.adjust_dialog_message))
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Update mouth state
						updateIsMouthOpen(true) ;
						
						// Go ahead to the inner lip step
						goToStep(EStep.INNER_LIP) ;
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateIsMouthOpen(false) ;
						finishAdjustment() ;
					}
				}) ;
			
			AlertDialog dialog = builder.show() ;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mIsDialogShown = false ;
				}
			});
			
			mIsDialogShown = true ;
		}		
	}
	
	/**
	 * Gives the same limit to all three zoomable views, so none can zoom past the others.
	 */
	public void setMaxZoom(float maxZoom) {
		mModelView.setMaxZoom(maxZoom) ;
		mDotView.setMaxZoom(maxZoom) ;
		mEyeView.setMaxZoom(maxZoom) ;
	}
	
	public void setMinZoom(float minZoom) {
		mModelView.setMinZoom(minZoom) ;
		mDotView.setMinZoom(minZoom) ;
		mEyeView.setMinZoom(minZoom) ;
	}
	
	// SETUP VIEW APPEARANCE
	private void setupCustomPaintsForDotView() {
		// For dot stroke
		Paint dotStroke = new Paint() ;
		dotStroke.setAntiAlias(true) ;
		dotStroke.setStyle(Paint.Style.STROKE) ;
		dotStroke.setColor(getResources().getColor(R.color.adjust_dot_stroke)) ;
		dotStroke.setStrokeWidth(mStrokeWidth) ;
		

		// For dot fill
		Paint dotFill = new Paint() ;
		dotFill.setAntiAlias(true) ;
		dotFill.setStyle(Paint.Style.FILL) ;
		dotFill.setColor(getResources().getColor(R.color.adjust_dot_fill)) ;
		dotFill.setStrokeWidth(0) ;
		
		// For dot fill selecting
		Paint dotFillHighlight = new Paint(dotFill) ;
		dotFillHighlight.setColor(getResources().getColor(R.color.adjust_dot_fill_highlight)) ;
		
		// For FILL Path (polygon)
		Paint closeFill = new Paint() ;
		closeFill.setAntiAlias(true) ;
		closeFill.setStyle(Paint.Style.FILL_AND_STROKE) ;
		closeFill.setColor(getResources().getColor(R.color.adjust_path_fill)) ;
		closeFill.setStrokeWidth(0) ;
		
		// For Open Path (polyline)
		Paint open = new Paint() ;
		open.setAntiAlias(true) ;
		open.setStyle(Paint.Style.STROKE) ;
		open.setColor(getResources().getColor(R.color.adjust_path_fill)) ;
		// The open path line is three times the base stroke. With dpToPixels(2) giving 4 px on a
		// 2x density screen, the line is 12 px wide.
		open.setStrokeWidth(mStrokeWidth * 3) ;
		open.setStrokeCap(Paint.Cap.ROUND) ;
		
		// Apply to dot view
		mDotView.setCustomPaints(dotStroke, dotStroke, dotFill, dotFillHighlight, null,
				closeFill, open, null) ;			
	}
	
	/**
	 * Scales the image label height to the bitmap's aspect ratio. A 200×50 bitmap with a 400 px
	 * label width gives height 100, and the text label gets the same height. Throws if decoding
	 * fails.
	 */
	private void setupTopLabel(String assetLink, String textLabel) {
		Bitmap bmp = null ;
		try {
			bmp = BitmapUtils.decode(assetLink, Bitmap.Config.RGB_565, false, MemoryManager.getPixelCountForLargeIcon()) ;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (bmp == null) {
			throw new RuntimeException("Failed to load bitmap " + assetLink) ;
		}
		
		double aspectRadio = (double)bmp.getWidth() / (double)bmp.getHeight() ;
		int imageLabelHeight = (int)((double)mImageLabelWidth / aspectRadio) ;
		mImageLabel.getLayoutParams().height = imageLabelHeight ;
		mImageLabel.setImageBitmap(bmp) ;
		
		mTextLabel.getLayoutParams().height = imageLabelHeight ;
		mTextLabel.setText(textLabel) ;
	}
	
	/**
	 * Lets the text label size itself to its text; the image label is left as it was.
	 */
	private void setupTopLabel(String textLabel) {
		mTextLabel.getLayoutParams().height = LayoutParams.WRAP_CONTENT ;
		mTextLabel.setText(textLabel) ;
	}
		
	/******************************** ANIMATION ****************************************/
	
	void animateTransition(EStep toStep) {
		// Computes the area of the part shown in the new step and zooms the model view onto it
		// with duration 500; IDLE has no target, so nothing zooms. Eye steps merge the eye points
		// (from slot 0) and brow points (from slot 4) into one box so both stay in view. The box
		// is enlarged by expandRectF with factor 1.5 first.
		RectF nextBound = null ;
		switch (toStep) {
		case LEFT_EYE:{
			Vector2D[] eyeBrow = new Vector2D[7] ;
			Vector2DUtils.allocate(eyeBrow) ;
			
			assignValues(eyeBrow, mFacePoints.getLeftEye(), 0) ;
			assignValues(eyeBrow, mFacePoints.getLeftBrow(), 4) ;
			
			nextBound = getFittedRectF(eyeBrow) ;
			
			break ;
		}
			
		case RIGHT_EYE:{
			Vector2D[] eyeBrow = new Vector2D[7] ;
			Vector2DUtils.allocate(eyeBrow) ;
			
			assignValues(eyeBrow, mFacePoints.getRightEye(), 0) ;
			assignValues(eyeBrow, mFacePoints.getRightBrow(), 4) ;
			
			nextBound = getFittedRectF(eyeBrow) ;
			
			break ;
		}
			
		case IRIS:
			nextBound = getIrisRect(mFacePoints) ;
			break;
			
		case OUTER_LIP:{
			Vector2D[] lip = mFacePoints.getOuterLip() ;
			nextBound = getFittedRectF(lip) ;
			
			break ;
		}
			
		case INNER_LIP:{
			Vector2D[] lip = mFacePoints.getInnerLip() ;
			nextBound = getFittedRectF(lip) ;
			
			break ;
		}
			
		}
		
		if (nextBound != null) {
			GeneralUtility.expandRectF(nextBound, 1.5f) ;
			mAnimator.zoomTo(nextBound, 500) ;
		}
	}
	
	/**
	 * The dot view will be fitted by ScrollZoomAnimator as general, so fit model view on dotview.
	 */
	RectF getFittedRectF(Vector2D[] vs) {
		// Returns the bounding box of the points as a RectF, using MFRect's origin and its right
		// and bottom edges.
		MFRect fit = new MFRect(vs) ;
		RectF frame = new RectF(fit.x, fit.y, fit.right(), fit.bottom()) ;
		return frame ;
	}
	
	/**
	 * Builds a box around both iris centers, padded by the left radius. Centers (100,200) and
	 * (300,210) with radius 20 give left 80, top 180, right 320, bottom 230.
	 */
	RectF getIrisRect(FacePoints fps) {
		Vector2D l = fps.getIrisCenter(true) ;
		Vector2D r = fps.getIrisCenter(false) ;
		int avg = fps.getIrisRadius(true) ;
		
		RectF frame = new RectF() ;
		frame.left = Math.min(l.x, r.x) - avg ;
		frame.top = Math.min(l.y, r.y) - avg ;
		
		frame.right = Math.max(l.x, r.x) + avg ;
		frame.bottom = Math.max(l.y, r.y) + avg ;
		
		return frame ;
	}
	
	/************* DOT VIEW DELEGATE **********/
	@Override
	public boolean curveUpdated(DotView dotView, int indexCurve, Curve curve,
			Path path) {
		// Called by DotView when a curve changes. For eye and lip steps the curve's controls go
		// through xAvgControls and true is returned; LEFT_EYE falls through to RIGHT_EYE. IDLE and
		// IRIS return false.
		boolean isPerformed = false ;
		
		switch (mCurrentStep) {
		case LEFT_EYE:
			
		case RIGHT_EYE:
			// ENFORCE WYSIWYG
			curve.xAvgControls() ;
			isPerformed = true ;
			
			break;
			
		case OUTER_LIP:
			curve.xAvgControls() ;
			isPerformed = true ;
			break;
			
		case INNER_LIP:
			curve.xAvgControls() ;
			isPerformed = true ;
			break;
			
		}
		
		return isPerformed ;
	}
}
