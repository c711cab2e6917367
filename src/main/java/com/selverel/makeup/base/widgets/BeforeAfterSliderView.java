/*
 * Shows two equal-size drawables in a pan-and-zoom view, the before image left of a vertical
 * divider and the after image right of it, with the divider at a fraction of the view width. A
 * touch that lands near the divider drags it through TouchMoveAllGesture, and any other touch, or
 * a second finger, is passed to ScrollZoomView for panning and zooming. The content matrix
 * reported by onMatrixChanged is kept with its inverse so onDraw can draw each image in content
 * space and its label in view space.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selverel.libs.drawable.BasicDrawableCallback;
import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMoveAllGesture;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

public class BeforeAfterSliderView extends ScrollZoomView implements TouchMoveAllGesture.OnStartedListener,TouchMoveAllGesture.OnUpdatedListener { 
	Drawable.Callback drCallback;
	Drawable before;
	Drawable after;
	String beforeText="set_text", afterText="set_text";
	/**
	 * Divider position as a fraction of view width, where 0.5 is the centre; onUpdated does not
	 * clamp it, so it can move below 0 or above 1.
	 */
	double split=.5;
	Matrix matrix=new Matrix(), inverse=new Matrix();
	Paint linePaint=new Paint(), textPaint=new Paint();
	TouchMoveAllGesture touchMove=new TouchMoveAllGesture();
	TouchEvent touchEvent=new TouchEvent();
	/**
	 * Split value captured when a drag starts, so each update adds the total drag distance to this
	 * base instead of adding steps one after another.
	 */
	double startXSplit=.5;
	/**
	 * A negative textSize means no size was set, so onSizeChanged derives one from the view size.
	 */
	float textSize=-1, padding=DeviceInfo.dpToPixels(5);
	
	public BeforeAfterSliderView(Context context) {this(context,null);}
	public BeforeAfterSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchMove.setOnStartedListener(this);
		touchMove.setOnUpdatedListener(this);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.BLACK);
		autoFitMethod=3;
	}
	/**
	 * Creates the BasicDrawableCallback on the first call and returns that same instance
	 * afterward.
	 */
	private Drawable.Callback getDrawableCallback() {
		if (drCallback == null) {
			drCallback = new BasicDrawableCallback( this );
		}
		return drCallback;
	}
	
	/**
	 * A null bitmap becomes a null drawable, and setImageDrawables requires both to be null or
	 * both to be present.
	 */
	public void setImageBitmaps(Bitmap before,Bitmap after) {
		BitmapDrawable bd=null, ad=null;
		if( before!=null )
			bd=new BitmapDrawable(getResources(), before);
		if( after!=null )
			ad=new BitmapDrawable(getResources(), after);
		setImageDrawables(bd, ad);
	}
	public void setColor(int color) {
		textPaint.setColor(color);
		linePaint.setColor(color);
		invalidate();
	}
	public void setDividerWidth(float width) {
		linePaint.setStrokeWidth(width);
		invalidate();
	}
	
	public void setImageDrawables(Drawable before,Drawable after) {
		// XOR is true when exactly one argument is null.
		if(before==null^after==null)
			throw new RuntimeException("before and after must be null together");
		if(before!=null && after!=null) {
			if(before.getIntrinsicWidth()!=after.getIntrinsicWidth())
				throw new RuntimeException("before width != after width");
			if(after.getIntrinsicHeight()!=before.getIntrinsicHeight())
				throw new RuntimeException("after width != before width");
		}
		// Detaches the old drawables so they stop invalidating this view.
		if( this.before!=null )
			this.before.setCallback(null);
		if( this.after!=null )
			this.after.setCallback(null);
		this.before=before;
		this.after=after;
		if( this.before!=null ) {
			this.before.setBounds(0, 0, before.getIntrinsicWidth(), before.getIntrinsicHeight());
			this.before.setCallback(this);
		}
		if( this.after!=null ) {
			this.after.setBounds(0, 0, after.getIntrinsicWidth(), after.getIntrinsicHeight());
			this.after.setCallback(this);
		}
		// Content size and the centred split are reset only when both images are present, and
		// clearing the images leaves the content size unchanged.
		if( this.before!=null && this.after!=null ) {
			setContentSize(before.getIntrinsicWidth(), after.getIntrinsicHeight());
			fitContents();
			split=.5;
		}
		invalidate();
	}
	public int getXSplitInt() {
		// For example, width 1080 and split 0.5 give 540.
		int xsplit=(int)Math.round(getWidth()*split);
		return xsplit;
	}
	public double getXSplit() {
		double xsplit=getWidth()*split;
		return xsplit;
	}
	public Rect getTextRect(String text) {
		Rect rect=new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}
	public void setTypeface(Typeface tf) {
		textPaint.setTypeface(tf);
		invalidate();
	}
	public void setTextSize(float size) {
		textSize=size;
		textPaint.setTextSize(textSize);
		invalidate();
	}
	public void setText(String beforeText,String afterText) {
		this.beforeText=beforeText;
		this.afterText=afterText;
		invalidate();
	}
	public void setTextPadding(float padding) {
		this.padding=padding;
		invalidate();
	}
	@Override public void onDraw(Canvas canvas) {
		int xsplit=(int)Math.round(getWidth()*split);

		int sc = canvas.save();
		canvas.clipRect(0, 0, xsplit, getHeight());
		// Concatenating matrix and then its inverse brings the canvas back to view space, so the
		// label below ignores pan and zoom.
		canvas.concat(matrix);
		if( before!=null )
			before.draw(canvas);
		canvas.concat(inverse);
		Rect rect=getTextRect(beforeText);
		// Centres the label on the quarter-width point, for example 1080/4 = 270 minus the text's
		// centerX, with the baseline one text height plus padding above the bottom.
		canvas.drawText(beforeText, getWidth()/4-rect.centerX(), getHeight()-rect.height()-padding, textPaint);
		canvas.restoreToCount( sc );

		sc = canvas.save();
		canvas.clipRect(xsplit, 0, getWidth(), getHeight());
		canvas.concat(matrix);
		if( after!=null )
			after.draw(canvas);
		canvas.concat(inverse);
		rect=getTextRect(afterText);
		// Three-quarter point, for example 270 + 540 = 810 for a width of 1080.
		canvas.drawText(afterText, getWidth()/4+getWidth()/2-rect.centerX(), getHeight()-rect.height()-padding, textPaint);
		canvas.restoreToCount( sc );

		// Drawn after both restores, unclipped, so the divider sits on top of both halves.
		canvas.drawLine(xsplit, 0, xsplit, getHeight(), linePaint);
	}
	@Override public void onMatrixChanged(Matrix matrix) {
		super.onMatrixChanged(matrix);	
		this.matrix.set(matrix);
		matrix.invert(inverse);
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		// Divider position before this event is processed.
		double x=getXSplit();
		touchEvent.onTouchEvent(event);
		
		if(touchEvent.getLastAction()==MotionEvent.ACTION_DOWN) {
			touchMove.cancel();
			//check for closer boundary events
			double xp=touchEvent.getX(0), diff=Math.abs(xp-x);
			// Only a down within 30 dp of the divider starts a drag; for example, with the divider
			// at 540 and a touch at 560, the distance is 20 px, which stays below a 90 px
			// threshold.
			if( diff>=DeviceInfo.dpToPixels(30) ) {
				touchEvent.cancel();
				touchMove.cancel();
			}
		}
		if( touchEvent.getPointerCount()>=2 ) {
			touchEvent.cancel();
			touchMove.cancel();
		}
		boolean result;
		if( touchEvent.getCanceled() )
			result=super.onTouchEvent(event);
		else {
			touchMove.onTouchEvent(touchEvent);
			result=true;
		}
		return result;
	}
	@Override public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement) {
		// Drag distance in pixels converted to a fraction, for example 0.5 + 100/1000 = 0.6.
		split=startXSplit+displacement.x/getWidth();
		invalidate();
	}
	@Override public void onStarted(TouchMoveAllGesture gesture) {
		startXSplit=split;
	}
	@Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The automatic size is one sixteenth of the shorter side, for example 1080/16 = 67.5 for
		// a 1080×1920 view.
		if( textSize<0 ) {
			float s=w>h?h:w, size=s/16;
			textPaint.setTextSize(size);
			invalidate();
		}
	}
}
