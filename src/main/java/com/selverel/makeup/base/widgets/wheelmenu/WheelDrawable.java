/*
 * Draws a quarter-wheel of arc-shaped items around the bottom-right corner of its bounds, lets the
 * user spin it by touch, and reports a tapped item to a Delegate. The owner passes MotionEvents to
 * onTouchEvent, which samples the touch angle into a ValueSlide and tracks which item is pressed.
 * scheduleRedraw then posts run(), which advances the slide, copies its value into currentRotation
 * and recomputes each item's arc through updateBounds before invalidating. draw() paints only the
 * items whose arc starts or ends between π and 3π/2, then adds borders, a highlight and an
 * optional reset arc. Items must be supplied through setTextOptions, setImage or
 * setDrawableOptions before bounds are set or the wheel is drawn, because updateBounds and draw
 * read items.length.
 */
package com.selverel.makeup.base.widgets.wheelmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.selverel.makeup.base.R;
import com.selverel.math.Vector2D;
import com.selverel.utils.DeviceInfo;

import java.lang.ref.WeakReference;

public class WheelDrawable extends Drawable implements Runnable
{
	private static final double DEFAULT_ARC_ANGLE = Math.PI/5;

	private static final String TAG = "WheelDrawable";
	
	public interface Delegate {
		public void onSelected(WheelDrawable source, int newIndex);
	}
	
	/**
	 * Decoded background bitmap shared by all instances; it is held weakly, so setType decodes it
	 * again once it has been collected.
	 */
	static WeakReference<Bitmap> staticBackground = new WeakReference<Bitmap>(null); 
	
	Context context;
	
	Drawable.Callback bgCallback;
	
	public final int TYPE_LEFT_CORNER = 1;
	public final int TYPE_RIGHT_CORNER = 2;
	public final int TYPE_SEMICIRCLE = 3;
	/**
	 * draw and updateBounds accept only TYPE_RIGHT_CORNER and TYPE_SEMICIRCLE and throw for any
	 * other value, TYPE_LEFT_CORNER included; updateLimits and updateImageBounds handle only
	 * TYPE_RIGHT_CORNER.
	 */
	public int type = TYPE_RIGHT_CORNER;
	
	public Delegate delegate;
	
	/**
	 * Item arcs follow currentRotation, not this slide directly; currentRotation is copied from
	 * the slide only in run() and forceUpdateCurrentRotation().
	 */
	ValueSlide rotation = new ValueSlide();
	boolean rotatable = true;
	double currentRotation  = 0.0;
	double arcAngle = DEFAULT_ARC_ANGLE;
	/**
	 * Inner and outer radius of the ring in pixels; onBoundsChange resets endLength to the bounds
	 * width.
	 */
	double startLength = 0.0;
	double endLength = 100.0;
	/**
	 * -1 means nothing is selected.
	 */
	int selectedIndex = -1;
	int edgeWidth = 0;
	int innerEdgeWidth;
	int outerEdgeWidth;
	boolean isInnerWheel = false;
	
	/**
	 * Distance in pixels that separates a tap from a drag; it is static, so it is computed once
	 * and shared by every wheel.
	 */
	static double threshold = -1.0;
	
	ArcDrawable[] items;
	Drawable background;
	
	boolean drawBorder = false;
	Path borderPath;
	Paint borderPaint;
	
	// highlight options
	public final int FILL = 0;
	public final int STROKE = 1;
	public final int FILL_AND_STROKE = 2;
	int highlightStyle = STROKE;
	ColorDrawable highlightFill;
	Paint highlightPaint;
	boolean showHighlight = true;
	
	// reset arc options
	ArcDrawable reset;
	boolean showReset;
	
	public void setArcAngle(double angle)
	{
		// Changing the arc width moves every item's angle and the rotation range, so both are
		// recomputed here.
		arcAngle = angle;
		updateLimits();
		updateBounds();
	}
	
	public void setEdgeWidth(int inner, int outer) {
		// The widths are only stored here; the next updateBounds subtracts the inner or the outer
		// one from the outer radius, depending on isInnerWheel.
		innerEdgeWidth = inner;
		outerEdgeWidth = outer;
	}
	
	public void setDrawBorder( boolean v ) {
		drawBorder = v;
	}
	
	public void setBorderColor( int v ) {
		borderPaint.setColor(v);
	}
	
	public void setBorderWidth(float f) {
		borderPaint.setStrokeWidth(f);
	}
	
	public void setHighlightStyle(int style) {
		// Accepts only FILL, STROKE or FILL_AND_STROKE (0 to 2); any other value throws.
		if((style < 0) || (style > FILL_AND_STROKE))
			throw new RuntimeException("Illegal style: " + style);
		
		highlightStyle = style;
	}
	
	public void setHighlightFillColor(int color) {
		highlightFill.setColor(color);
	}
	
	public void setHighlightStrokeColor(int color) {
		highlightPaint.setColor(color);
	}
	
	public void setHightlightStrokeWidth(float width){
		highlightPaint.setStrokeWidth(width);
	}
	
	public void setShowHighlight(boolean v) {
		showHighlight = v;
	}
	
	public void setResetArc(ArcDrawable dr) {
		// The old reset arc is detached from the callback so it no longer triggers redraws of this
		// wheel. The new one is layered over a semi-transparent white fill. Whether it is shown is
		// left to updateBounds.
		if(reset != null)
			reset.setCallback(null);
		
		if(dr == null) {
			reset = null;
			showReset = false;
		} else {
			ColorDrawable background = new ColorDrawable();
			background.setColor(0x80ffffff);
			
			reset = combineDrawables(background, dr);
			reset.setCallback(getBackgroundCallback());
		}
		
		invalidateSelf();
	}
	
	/**
	 * saveState copies no items, so a restored State leaves the wheel with whatever items it has
	 * at that moment.
	 */
	public static class State {
		ValueSlide rotation = new ValueSlide();
		double arcAngle = DEFAULT_ARC_ANGLE;
		double startLength = 0.0;
		double endLength = 100.0;
		int selectedIndex = -1;
		ArcDrawable[] items;
		boolean showHighlight = true;
		boolean showReset;
	}
	
	public State saveState() {
		State state = new State();
		
		state.rotation.setValue(rotation.getValue());
		state.arcAngle = arcAngle;
		state.startLength = startLength;
		state.endLength = endLength;
		state.selectedIndex = selectedIndex;
		state.showHighlight = showHighlight;
		state.showReset = showReset;
		
		return state;
	}
	
	public void loadState(State state) {
		// Only the fields are restored; the arcs keep their old angles until run() or
		// forceUpdateCurrentRotation() copies the restored rotation into currentRotation and calls
		// updateBounds.
		rotation.setValue(state.rotation.getValue());
		arcAngle = state.arcAngle;
		startLength = state.startLength;
		endLength = state.endLength;
		selectedIndex = state.selectedIndex;
		showHighlight = state.showHighlight;
		showReset = state.showReset;
		
		invalidateSelf();
	}
	
	public void resetState() {
		rotation.setValue(0);
		
		removeSelection();
	}
	
	public void removeSelection() {
		selectedIndex = -1;
	}
	
	public static LayerDrawable combineDrawables(ArcDrawable a, ArcDrawable b) {
		ArcDrawable[] layers = { a, b };
		return new LayerDrawable(layers);
	}
	
	public static LayerDrawable combineDrawables(ArcDrawable a, ArcDrawable b, ArcDrawable c) {
		ArcDrawable[] layers = { a, b, c };
		return new LayerDrawable(layers);
	}

	// callback
	public Drawable.Callback getBackgroundCallback() {
		// A single callback is created lazily and shared by all child drawables. It forwards
		// scheduling to this drawable and turns child invalidations into one throttled redraw
		// through scheduleRedraw.
		if(bgCallback == null) {
			bgCallback = new Drawable.Callback() {
				@Override
				public void unscheduleDrawable(Drawable who, Runnable what) {
					unscheduleSelf(what); 
				}
				
				@Override
				public void scheduleDrawable(Drawable who, Runnable what, long when) {
					scheduleSelf(what, when);
				}
				
				@Override
				public void invalidateDrawable(Drawable who) {
					scheduleRedraw();
				}
			};
		}
		
		return bgCallback;
	}

	public void unsetItems() {
		// Detaches the old items before they are replaced, so they stop scheduling redraws of this
		// wheel.
		if(items != null) {
			for (ArcDrawable dr : items) {
				if(dr != null) dr.setCallback(null);
			}
		}
	}
	
	public void setTextOptions( String[] list, Typeface tf, int align, int color, String testString ) {
		// This overload passes the test string with -1 as the text size; the next one passes a
		// fixed size instead.
		setTextOptions( list, tf, align, color, -1, testString );
	}
	
	public void setTextOptions( String[] list, Typeface tf, int align, int color, float textSize ) {
		setTextOptions( list, tf, align, color, textSize, "" );
	}
	
	private void setTextOptions( String[] list, Typeface tf, int align, int color, float textSize, String testString ) {
		// Builds one TextDrawable per label, layered with a ButtonDrawable that takes the colors
		// current at this moment. Colors set later through setWheelColor do not reach items
		// already built.
		unsetItems();
		
		items = new ArcDrawable[list.length];

		for (int i=0; i<list.length; i++) {
			final TextDrawable drawable = new TextDrawable();
			drawable.setText(list[i]);
			drawable.setTypeface(tf);
			drawable.setAlignment(align);
			drawable.setTextColor( color );
			drawable.setTextSize( textSize );
			drawable.setTestText(testString);
			final ButtonDrawable background = new ButtonDrawable();
			background.buttonDrawable.baseColor = mBaseColor;
			background.buttonDrawable.toColor = mHighlightColor;
			items[i] = combineDrawables( background, drawable );
			items[i].setCallback(getBackgroundCallback());
		}

		updateLimits();
		updateBounds();
	}

  public void setImage(ArcDrawable arcDrawable) {
	  // Replaces all items with one image over a button background. updateImageBounds gives it the
	  // whole quarter rather than one arcAngle slot, and it throws unless the type is
	  // TYPE_RIGHT_CORNER.
	  unsetItems();

	  items = new ArcDrawable[1];

	  final ButtonDrawable background = new ButtonDrawable();
	  background.buttonDrawable.baseColor = mBaseColor;
	  background.buttonDrawable.toColor = mHighlightColor;
	  items[0] = combineDrawables( background, arcDrawable );
	  items[0].setCallback(getBackgroundCallback());

	  updateLimits();
	  updateImageBounds();
  }

	public void setDrawableOptions( ArcDrawable[] drawables ) {
		setDrawableOptions( drawables, false );
	}
	
	public void setDrawableOptions( ArcDrawable[] drawables, boolean combinedWithButtons ) {
		// The caller's array itself becomes items, and with combinedWithButtons its entries are
		// overwritten in place by the layered drawables.
		unsetItems();
		
		items = drawables;
		
		for( int i=0; i<items.length; i++ ) {
			if (combinedWithButtons) {
				final ButtonDrawable background = new ButtonDrawable();
				background.buttonDrawable.baseColor = mBaseColor;
				background.buttonDrawable.toColor = mHighlightColor;
				items[i] = combineDrawables( items[i], background );
			}
			items[i].setCallback(getBackgroundCallback());			
		}
		
		updateLimits();
		updateBounds();
	}

	public void setIsInnerWheel( final boolean isInner ) {
		// Inner and outer wheels use different edge widths, so the arcs are rebuilt only when the
		// flag actually changes.
		if (isInnerWheel != isInner) {
			isInnerWheel = isInner;
			
			updateLimits();
			updateBounds();
			
			invalidateSelf();
		}
	}
	
	public void updateLimits() {
		// Example: with 8 items and arcAngle π/5 the range is 0 to -8π/5+π/2 = -1.1π. At -1.1π the
		// last item (i=7) spans 1.3π to 1.5π, so its end meets the 3π/2 edge of the visible
		// quarter.
		if (type==TYPE_RIGHT_CORNER && items!=null) {
			rotation.setValueRange( 0.0, (-arcAngle*items.length)+Math.PI/2 );
		}
	}

	void setType( int t ) {
		// Needs context already set, which is why the constructor assigns it first; each call
		// builds a new BitmapDrawable from the shared bitmap.
		type = t;
		Bitmap bmp = staticBackground.get();
		if(bmp == null) {
			bmp = BitmapFactory.decodeResource( context.getResources(), R.drawable.colorrightcorner );
			staticBackground = new WeakReference<Bitmap>(bmp);
		}

		background = new BitmapDrawable( context.getResources(), bmp );
		
		updateLimits();
	}

	public WheelDrawable(Context context) {
		this(context, false);
	}
	
	public WheelDrawable(Context context, boolean innerWheel)
	{
		this.context = context;
		setEdgeWidth(0,0);
		mBaseColor = Color.DKGRAY;
		mHighlightColor = Color.GRAY;
				
		isInnerWheel = innerWheel;
		
		borderPath = new Path();
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		
		highlightFill = new ColorDrawable();
		
		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.STROKE);
		
		reset = null;
		showReset = false;
		
		// Must run after context is assigned, because setType decodes the background from its
		// resources.
		setType( TYPE_RIGHT_CORNER );
	}

	@Override
	public void draw(Canvas c)
	{
		final int saveCount = c.save();
		
		// Inner wheels skip the background. The background is drawn before the translation, so it
		// uses the bounds as they are.
		if (!isInnerWheel) {
			background.draw(c);
		}

		final Rect bounds = getBounds();

		// Moves the origin to the wheel's center so the arcs, which are given as angles and radii,
		// are drawn around it. For the right-corner type this is the bottom-right corner, the same
		// shift onTouchEvent applies to touches.
		if (type == TYPE_RIGHT_CORNER) {
			c.translate( bounds.right, bounds.bottom );
		} else if (type == TYPE_SEMICIRCLE) {
			c.translate( bounds.right + bounds.left/2, bounds.bottom );
		} else {
			throw new RuntimeException("type of wheel not set");
		}

		double startAngleLimit = Math.PI;
		double endAngleLimit = (3*Math.PI/2);
		Log.d( TAG, "draw start limit: " + startAngleLimit + " end limit: " + endAngleLimit + " current: " + currentRotation);

		boolean drawSelectedHighlight = false;		

		int len = items.length;
		for (int i=0; i<len; i++) {
			double angle = (i*arcAngle);
			angle += Math.PI + currentRotation;

			// An item is drawn if its start or end falls in (π, 3π/2]. Example with arcAngle π/5
			// and no rotation: item 2 spans 1.4π to 1.6π and is drawn because its start is inside;
			// item 3 spans 1.6π to 1.8π and is skipped.
			if ( (angle > startAngleLimit && angle <= endAngleLimit) || 
			    ((angle+arcAngle) > startAngleLimit && (angle+arcAngle) <= endAngleLimit)) {
				items[i].draw(c);

				// draw border
				if (drawBorder) {
					items[i].getArcBounds().setupPath( borderPath );
					c.drawPath( borderPath, borderPaint );
				}

				// The highlight is drawn only when the selected item is itself visible, there is
				// more than one item and highlighting is on. It is painted after the loop so it
				// sits on top of every item.
				if (selectedIndex == i) {
					if ((selectedIndex >= 0) && (len>1) && showHighlight) {
						drawSelectedHighlight = true;
					}
				}
			}
		}

		// draw highlight
		if (drawSelectedHighlight) {
			// highlightFill already holds the selected item's arc, set by updateBounds; STROKE
			// outlines that same arc with the highlight paint.
			if (highlightStyle == FILL) {
				// Fill
				highlightFill.draw(c);
			} else if (highlightStyle == STROKE) {
				// Stroke
				items[selectedIndex].getArcBounds().setupPath(borderPath);
				c.drawPath(borderPath, highlightPaint);
			} else if (highlightStyle == FILL_AND_STROKE) {
				// Both
				highlightFill.draw(c);
				items[selectedIndex].getArcBounds().setupPath(borderPath);
				c.drawPath(borderPath, highlightPaint);
			}
		}

		// reset arc
		if (showReset && reset != null) {
			// The reset arc is drawn last, over the items and the highlight, and is always
			// outlined with the border paint.
			reset.draw(c);
			reset.getArcBounds().setupPath(borderPath);
			c.drawPath( borderPath, borderPaint );
		}

		c.restoreToCount(saveCount);
		
		// While the slide still needs updating, each frame requests the next one, which keeps the
		// sliding motion animating.
		if(rotation.getNeedsUpdate())
			scheduleRedraw();
	}

	public void updateBounds() {
		if (type == TYPE_RIGHT_CORNER || type == TYPE_SEMICIRCLE) {
		} else {
			throw new RuntimeException( "type of wheel not set" );
		}
		// Inner and outer wheels trim a different width from the outer radius of every arc.
		this.edgeWidth = isInnerWheel ? innerEdgeWidth : outerEdgeWidth;
		
		double ml = endLength - edgeWidth;
		int len = items.length;
		for (int i=0; i<len; i++) {
			// Example: with arcAngle π/5, currentRotation -0.4π and item 3, the arc spans 1.2π to
			// 1.4π.
			double angle = (i*arcAngle);
			angle += Math.PI + currentRotation;
			
			items[i].setArcBounds(angle, angle+arcAngle, startLength, ml);
			
			if (i == selectedIndex) {
				highlightFill.setArcBounds(angle, angle+arcAngle, startLength, ml);
			}
		}
		
		// The reset arc stays fixed at π to π+arcAngle whatever the rotation. It is shown only
		// once the wheel has turned past one arc, for example below -π/5 at the default angle.
		// Wheels that cannot rotate never show it.
		if(reset != null && rotatable) {
			showReset = currentRotation < -arcAngle;
			
			double angle = Math.PI;
			reset.setArcBounds(angle, (angle+arcAngle), startLength, ml);
		} else {
			showReset = false;
		}
	}

  public void updateImageBounds() {
	  if (type == TYPE_RIGHT_CORNER ) {
	  } else {
		  throw new RuntimeException( "type of wheel not set" );
	  }
	  // note: this assumes the item at i=0 will always be drawn i.e. it does not move around
	  int i = 0;
	  // The single item fills π to 3π/2 with an outer radius 5 dp short of endLength, whatever the
	  // rotation.
	  double angle = Math.PI;
	  items[i].setArcBounds(angle, angle + Math.PI/2, startLength, endLength - DeviceInfo.dpToPixels(5));
  }

	public void scheduleRedraw()
	{
		// mRedrawScheduled stops repeated requests from stacking up, and run() clears it.
		// unscheduleSelf drops any pending run(); the value passed to scheduleSelf is
		// round(1000/60) = 17.
		if(!mRedrawScheduled) {
			int interval = (int)Math.round(1000.0 / 60.0);
			unscheduleSelf(this);
			scheduleSelf(this, interval);
			mRedrawScheduled = true;
		}
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
	
	// colors
	int mBaseColor;
	int mHighlightColor;
	
	/**
	 * The colors are only stored and are read when items are built, so set them before
	 * setTextOptions, setImage or setDrawableOptions.
	 */
	public void setWheelColor(final int baseColor, final int highlightColor) {
		this.mBaseColor = baseColor;
		this.mHighlightColor = highlightColor;
	}
	
	// positioning
	boolean mRedrawScheduled = false;
	/**
	 * These touch vectors are measured from the bottom-right corner of the bounds.
	 */
	Vector2D prevTouch = new Vector2D();
	Vector2D curTouch = new Vector2D();
	Vector2D startTouch = new Vector2D();
	Vector2D touchDiff = new Vector2D();
	double curAngle = 0.0;
	double prevAngle = 0.0;
	boolean touching = false;

	/**
	 * Index of the item currently in the pressed state, or -1.
	 */
	int pressedIndex = -1;
	
	/**
	 * Returns the angle of (x, y) from the positive x axis toward positive y, in [0, 2π) for any
	 * point other than the origin. In the corner-relative touch coordinates, a point above and to
	 * the left of the corner has both coordinates negative and falls in quadrant 3. Example: (0,
	 * -1) gives acos(0)+π = 3π/2.
	 */
	public double getAngle(double x, double y) {
		
		double m = Math.sqrt(x*x + y*y);
		double angle;
		if (x>=0 && y>=0) {
			// Quadrant 1
			angle = Math.asin(y/m);
		} else if (x<=0 && y>=0) {
			// Quadrant 2
			angle = Math.acos(y/m) + (Math.PI/2);
		} else if (x<=0 && y<=0) {
			// Quadrant 3
			angle = Math.acos(-x/m) + (Math.PI);
		} else if (x>=0 && y<=0) {
			// Quadrant 4
			angle = 2*Math.PI - Math.acos(x/m);
		} else {
			throw new RuntimeException( "unhandled case for " + x + ", " + y);
		}

		return angle;
	}
	
	public double getAngle(Vector2D vec) {
		return getAngle(vec.x, vec.y);
	}
	
	public boolean setPressedNow(int pressedIndex, boolean pressed) {
		// Indices that are out of range or -1 are ignored and return false, which setPressed uses
		// to leave pressedIndex at -1.
		if ( items!=null && pressedIndex>=0 && pressedIndex<items.length ) {
			final int[] pressedState	= { android.R.attr.state_focused, android.R.attr.state_pressed, android.R.attr.state_enabled };
			final int[] restState		= { android.R.attr.state_focused, android.R.attr.state_enabled };
			
			if (pressed) {
				items[pressedIndex].setState( pressedState );
			} else {
				items[pressedIndex].setState( restState );
			}
			return true;
		}
		return false;
	}
	
	public void setPressed(int index, boolean pressed) {
		// Releases the current press unless the same index is pressed again, then presses the new
		// index if it is valid. Example: with pressedIndex 3, setPressed(3, true) does nothing,
		// setPressed(5, true) releases 3 and presses 5, and setPressed(x, false) only releases 3.
		if (pressedIndex!=index || !pressed) {
			setPressedNow(pressedIndex, false);
			pressedIndex = -1;

			if (pressed) {
				if (setPressedNow(index, true)) {
					pressedIndex = index;
				} else {
					pressedIndex = -1;
				}
			}
		}
	}

	/**
	 * Returns false only for a first touch outside the ring between startLength and endLength, so
	 * the event can be handled elsewhere. Once a gesture has started, moves outside the ring are
	 * still tracked.
	 */
	public boolean onTouchEvent( MotionEvent e ) {
		
		curTouch.set(e.getX(), e.getY());
		
		// Shifts the touch to the same corner origin that draw() translates to.
		curTouch.x -= getBounds().right;
		curTouch.y -= getBounds().bottom;

		// Cancel ends the gesture, releases any press and starts the slide's sliding phase without
		// selecting anything.
		if (e.getAction() == MotionEvent.ACTION_CANCEL) {
			touching = false;
			setPressed(pressedIndex, false);
			rotation.beginSliding();
			this.scheduleRedraw();
			return true;
		}
		
		double mag = curTouch.length();
		
		// Computed on the first touch of any wheel as 0.2 × DeviceInfo.ppc() and kept for every
		// later touch.
		if(threshold < 0) {
			final double dpi = DeviceInfo.ppc();
			threshold = dpi * 0.2;
		}
		
		// did we touch inside the arc?
		if (!touching) {
			if ( mag < startLength || mag > endLength )
			{
				rotation.beginSliding();
				return false;
			}
			touching = true;
			startTouch.set(curTouch);
		}
		
		prevAngle = curAngle;
		curAngle = getAngle(curTouch);
		
		touchDiff.diff( curTouch, startTouch );
		
		if(!rotatable)
			rotation.setValue(0f);
		else
			rotation.add(SystemClock.uptimeMillis()/1000.0, curAngle);
		
		// Example: a touch at 1.3π with rotation -0.4π gives touchAngle 0.7π. With arcAngle π/5
		// the truncated index is 3, the item drawn from 1.2π to 1.4π.
		double touchAngle = curAngle-rotation.getValue() - Math.PI;
		int touchIndex = (int)(touchAngle / arcAngle); 

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			double angle = getAngle(startTouch) - Math.PI;
			
			// A press in the first slot, where the reset arc sits while it is shown, presses no
			// item.
			if(showReset && angle < arcAngle)
				setPressed(pressedIndex, false);
			else
				setPressed(touchIndex, true);
		}
		// Moving farther than the threshold from the starting point turns the gesture into a drag
		// and releases the press, so releasing the touch selects nothing.
		if (startTouch.dis2(curTouch) > threshold*threshold) {
			setPressed(pressedIndex, false);
		}

		if (e.getAction() == MotionEvent.ACTION_UP) {
			touching = false;
			rotation.beginSliding();
			
			if(touchDiff.length() < threshold) {
				rotation.setValue(rotation.getValue());
				double angle = getAngle(startTouch) - Math.PI;
				
				// A tap on the reset arc slides the wheel back to its beginning and clears the
				// selection.
				if(angle < arcAngle && showReset) {
					rotation.slideToBeginning();
					setPressed(pressedIndex, false);
					removeSelection();
				}
			}

			// A selection is made only if the wheel has stopped, an item is still pressed and a
			// delegate is set. Without a delegate, setSelectedIndex is not called at all.
			if ( !rotation.isMoving() ) {
				if (pressedIndex >= 0) {
					if (delegate != null) {
						setSelectedIndex(pressedIndex);
					}
				}
			}
			
			setPressed(pressedIndex, false);
		}

		this.scheduleRedraw();
		
		return true;
	}

	public void setSelectedIndex(int newIndex) {
	   // Any negative value becomes -1. The delegate is notified even when the index has not
	   // changed.
	   selectedIndex = newIndex<0 ? -1 : newIndex;

	   if ( delegate != null ) {
		   delegate.onSelected( this, selectedIndex );
	   }
	}
	
	public void stopWheel() {
		rotation.stopSliding();		
	}
	
	public void forceUpdateCurrentRotation() {
		// Copies the slide into currentRotation at once instead of waiting for run().
		currentRotation = rotation.getValue();
		updateBounds();
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		// The outer radius follows the bounds width, so the arcs reach the left edge of the
		// bounds.
		endLength = bounds.width();
		if (background != null) background.setBounds(bounds);
		updateBounds();
	}

	@Override
	public void run() {
		// The flag is cleared first so that draw(), triggered by invalidateSelf, can schedule the
		// next frame while the slide is still moving.
		mRedrawScheduled = false;
		rotation.update();
		currentRotation = rotation.getValue();
		updateBounds();
		invalidateSelf();
	}
}
