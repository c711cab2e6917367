/*
 * Draws a text label inside an arc-shaped region held in arcBound, in one of three orientations:
 * along the radius, around the arc, or along the arc's start edge. onArcBoundsChange does the
 * layout. It rebuilds mPath for the current orientation, picks a text size (fixed, or fitted from
 * mTestText to the available box) and measures mText into mTextBound. draw turns the padding
 * settings and those bounds into offsets along and across the path, then renders mText with
 * drawTextOnPath. A change of orientation, size, typeface, test text or text only reaches the
 * layout at the next bounds change.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.selverel.libs.utils.FontUtils;

public class TextDrawable extends ArcDrawable {

	private final String TAG = TextDrawable.class.getSimpleName();
	
	/**
	 * Orientation codes accepted by setOrientation, which rejects anything outside 0..2;
	 * setAlignment applies the same range check to the alignment codes below.
	 */
	public static final int RADIAL 		= 0;
	public static final int CIRCULAR 	= 1;
	public static final int HORIZONTAL 	= 2;
	
	public static final int LEFT		= 0;
	public static final int RIGHT		= 1;
	public static final int CENTER		= 2;
	
	/** RADIAL, CIRCULAR, HORIZONTAL */
	int mOrientation;
	int mAlignment;
	
	String mText;
	
	Path mPath;
	Paint mPaint;
	RectF mOvalRect;
	Rect mTextBound;
	
	/** Test text to be used to detect the best text size */
	String mTestText;
	
	float mTextPadding;
	/**
	 * mTextPadding is an absolute offset and mTextPaddingPercent a fraction of the arc length.
	 * Each setter sets the other value to -1, so only one is in effect; when both are negative,
	 * draw falls back to 10% of the arc length.
	 */
	float mTextPaddingPercent;
	
	/** If set to negative number, we will scale it to fit the bounding rectangle */
	float mTextSize;
	
	public TextDrawable(){
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mOvalRect = new RectF();
		mTextBound = new Rect();
		
		setOrientation(RADIAL);
		setAlignment(LEFT);
		setText("Add Text!");
		setTextColor(Color.BLACK);
		setTestText("Add Text!");
		// Leaves both padding values negative, so the 10% default applies until a padding setter
		// is called.
		setTextPadding(-1);
	}

	public void setOrientation(int orientation){
		if(orientation > HORIZONTAL || orientation < RADIAL)
			throw new RuntimeException("Illegal orientation.");
		mOrientation = orientation;
	}
	
	public void setAlignment(int align){
		if(align > CENTER || align < LEFT)
			throw new RuntimeException("Illegal alignment");
		mAlignment = align;
	}
	
	public void setText(String text){
		mText = text;
	}
	
	public void setTypeface(Typeface font){
		mPaint.setTypeface(font);
	}
	
	public void setTextColor(int color){
		mPaint.setColor(color);	
	}
	
	/** This string will be used to detect the best text size before drawing. */
	public void setTestText(String text){
		mTestText = text;
	}
	
	public void setTextSize(float size){
		// Negative sizes collapse to -1. onArcBoundsChange uses a fixed size only when it is above
		// zero, so both -1 and 0 mean fit to the region.
		if(size < 0)
			mTextSize = -1;
		else
			mTextSize = size;
	}
	
	/**
	 * Set the padding of the text. If set to negative number, padding will be set to
	 * default relative to max drawing region.
	 */
	public void setTextPadding(float pad){
		mTextPadding = pad;
		mTextPaddingPercent = -1;
	}
	
	public void setTextPaddingPercent(float percent){
		// Clamped to 0..1, so the padding never exceeds the full arc length.
		if(percent < 0)
			percent = 0;
		else if(percent > 1)
			percent = 1;
		
		mTextPaddingPercent = percent;
		mTextPadding = -1;
	}

	@Override
	public void draw(Canvas canvas) {
		float dx;
		float dy;
		double orientationLen = 0;
		
		// maxVal is the padding in pixels. Example: an arc length of 200 with no padding set gives
		// 20, and a percent of 0.25 gives 50.
		float maxVal = (float)(arcBound.getArcLength()*0.1);
		
		if(mTextPaddingPercent >= 0)
			maxVal = (float)(arcBound.getArcLength() * mTextPaddingPercent);
		else{
			if(mTextPadding >= 0)
				maxVal = mTextPadding;
		}
		
		if(mOrientation == RADIAL){
			// Moving the baseline down by half the measured height roughly centres the glyphs on
			// the radial line.
			dy = mTextBound.height()/2;
			
			// Offsets along the path, e.g. arc length 200, text width 80 and padding 20: LEFT
			// starts at 20, RIGHT at 200 - 80 - 20 = 100, CENTER at (200 - 80) / 2 = 60.
			if(mAlignment == LEFT)
				dx = maxVal;
			else if(mAlignment == RIGHT){
				dx = (float)(arcBound.getArcLength() - mTextBound.width()) - maxVal;
			}
			else{
				dx = (float)(arcBound.getArcLength() - mTextBound.width())/2;
			}
		}
		else if(mOrientation == CIRCULAR){
			dy = mTextBound.height()/2f;
			
			// Around the arc, alignment is measured against the arc angle times the outer radius
			// less the text height, not against the arc length.
			orientationLen = arcBound.getArcAngle() * (arcBound.rEnd - mTextBound.height());
			if(mAlignment == LEFT)
				dx = maxVal;
			else if(mAlignment == RIGHT){
				dx = (float)(orientationLen - mTextBound.width()) - maxVal;
			}
			else{
				dx = (float)(orientationLen - mTextBound.width())/2;
			}
		}
		else if(mOrientation == HORIZONTAL){
			// A negative vertical offset lifts the text off the path by the padding amount.
			dy = -maxVal;
			
			orientationLen = arcBound.getArcLength();
			if(mAlignment == LEFT)
				dx = maxVal;
			else if(mAlignment == RIGHT){
				dx = (float)(orientationLen - mTextBound.width()) - maxVal;
			}
			else{
				dx = (float)(orientationLen - mTextBound.width())/2;
			}
		}
		else{
			return;
		}
		
		canvas.drawTextOnPath(mText, mPath, dx, dy, mPaint);
		
	}

	@Override
	public void onArcBoundsChange() {
		
		double startAngle = arcBound.angleStart;
		double endAngle = arcBound.angleEnd;
		double r1 = arcBound.rStart;
		double r2 = arcBound.rEnd;
		
		float availableHeight;
		float availableWidth;
		
		// rewind clears the previous contour, so each bounds change starts a fresh path.
		mPath.rewind();
		
		if(mOrientation == RADIAL){
			// Fit box for the radial case: the arc length along the text and half the chord across
			// it.
			availableHeight = (float)(arcBound.getArcChord() * 0.5);
			availableWidth = (float)arcBound.getArcLength();
			
			if(mTextSize > 0){
				mPaint.setTextSize(mTextSize);
			}
			else{
				
				// The size is fitted to mTestText rather than mText, so it does not depend on the
				// label's own content.
				float textSize = FontUtils.getTextSizeFor(mTestText, mPaint,
						availableWidth, availableHeight);
				mPaint.setTextSize(textSize);
				
			}
			// Measured after the size is set; draw relies on these bounds for alignment, and mText
			// must be non-null here.
			mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
			double midAngle = arcBound.getCenterAngle();
			
			// The path runs from the outer radius inward along the centre angle, so the text reads
			// toward the centre.
			mPath.moveTo((float)(Math.cos(midAngle)*r2),
					(float)(Math.sin(midAngle)*r2));
			mPath.lineTo((float)(Math.cos(midAngle)*r1),
					(float)(Math.sin(midAngle)*r1));
		}
		else if(mOrientation == CIRCULAR){
			availableHeight = (float)(arcBound.getArcLength()*0.8f);
			availableWidth = (float)(arcBound.getArcChord()*0.8f);
			
			if(mTextSize > 0){
				mPaint.setTextSize(mTextSize);
			}
			else{
				
				float textSize = FontUtils.getTextSizeFor(mTestText, mPaint,
						availableWidth, availableHeight);
				mPaint.setTextSize(textSize);
				
			}
			mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
			// r is the midpoint between the inner and outer radii, e.g. 60 and 100 give 80.
			double r = r2 - (r2 - r1)/2;
			
			mPath.moveTo((float)(Math.cos(startAngle)*r),
					(float)(Math.sin(startAngle)*r));
			

			// The oval is the circle of radius r centred on the origin, spanning -r..r on both
			// axes.
			mOvalRect.left = (float)(Math.cos(Math.PI)*r);
			mOvalRect.top = (float)(Math.sin(3*Math.PI/2)*r);
			mOvalRect.right = (float)(Math.cos(0)*r);
			mOvalRect.bottom = (float)(Math.sin(Math.PI/2)*r);					
			// Path.addArc takes degrees, so the radian start and sweep from arcBound are
			// converted.
			float startDegree = (float)(arcBound.angleStart*180/Math.PI);
			float drawingAngle = (float)(arcBound.getArcAngle()*180/Math.PI);
			
			mPath.addArc(mOvalRect, startDegree, drawingAngle);
		}
		else if(mOrientation == HORIZONTAL){
			// In the horizontal case the available height is half of sin(arc angle) times the
			// outer radius.
			availableHeight = (float)(Math.sin(arcBound.getArcAngle())*r2)*0.5f;
			availableWidth = (float)(arcBound.getArcLength());
			
			if(mTextSize > 0){
				mPaint.setTextSize(mTextSize);
			}
			else{
				
				float textSize = FontUtils.getTextSizeFor(mTestText, mPaint,
						availableWidth, availableHeight);
				mPaint.setTextSize(textSize);
				
			}
			mPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
			
			// Note:
			// We need to change these lines into correct beziers
			mPath.moveTo((float)(Math.cos(startAngle)*r2),
					(float)(Math.sin(startAngle)*r2));
			mPath.lineTo((float)(Math.cos(startAngle)*r1),
					(float)(Math.sin(startAngle)*r1));
		}
	}
}
