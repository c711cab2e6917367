/*
 * Draws a list of Curve objects inside a scroll-and-zoom view and lets a single touch drag the dot
 * nearest to it. The transform copied in onMatrixChanged is concatenated onto the canvas, so
 * curves live in content coordinates, and getScaleAmount reads its scale so that radii and stroke
 * widths divided by it keep a constant size on screen. On ACTION_DOWN a single-pointer TouchEvent
 * picks the closest dot and hands it to the shared PointMover, whose gesture listener sets the dot
 * to its start position plus the gesture displacement. A second pointer, clear or
 * performTouchCancel sends a canceled event that puts the dot back where it started. After each
 * change, curvesUpdated rebuilds the paths, first letting the optional Delegate write a custom
 * path, and invalidate redraws.
 */
package com.selverel.libs.widget.dotview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMoveAllGesture;
import com.selverel.libs.widget.ScrollZoomView;
import com.selverel.math.MatrixUtils;
import com.selverel.math.Vector2D;
import com.selverel.math.Vectord2D;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;

/**
 * DotView.java
 *
 * DotView is a view to manipulate curves through their dots.
 */



public class DotView extends ScrollZoomView {


	private static final String TAG = "DotView";
    /**
     * Receives start, change and end of a drag; both reported points are first mapped through
     * matrix.
     */
    private TouchDelegate touchDelegate;
	
	boolean isOnDot = false;
	/**
	 * When true, onDraw draws a band from the last touch position to the dragged dot.
	 */
	public boolean drawMoveLine = true;
	/**
	 * When true, closestPoint has no distance limit, so any touch grabs some dot; when false, an
	 * idle touch must land within touchTolerance.
	 */
	public boolean easyTouch = true;
	/**
	 * When true, curvesUpdated calls rearrange on every curve before rebuilding its path.
	 */
	public boolean autoRearrange = true;
	/**
	 * When true, the open-curve stroke width is divided by the zoom scale so it keeps its
	 * on-screen width; otherwise it grows with zoom.
	 */
	public boolean scaleOpenCurve = false;
	/**
	 * When true, a dragged dot is clamped to the content rectangle after each move.
	 */
	public boolean limitRange = false;
	
	/**
	 * Copy of the content-to-view transform set in onMatrixChanged; inv is its inverse.
	 */
	Matrix matrix = new Matrix();
	Matrix inv = new Matrix();
	/**
	 * Scratch vectors reused for every touchDelegate report, so touch handling allocates nothing.
	 */
	Vector2D tempTouch = new Vector2D();
	Vector2D tempMove = new Vector2D();
    /**
     * Radii in screen pixels; the scaled ones are the same radii in content units, recomputed at
     * the start of each onDraw.
     */
    float highlightRadius;
    float radius;
    float scaledHighlightRadius;
    float scaledRadius;
	public Delegate delegate;
	
	/**
	 * curveUpdated receives the curve's path already rewound; returning true keeps the delegate's
	 * path and skips the default updatePath.
	 */
	public static interface Delegate {
		public boolean curveUpdated(DotView dotView, int curveIndex, Curve curve, Path dstPath);
	}
	
	
	/**
	 * Any of these may be null (setDefaultPaints nulls both fills); the drawing methods skip an
	 * element whose paint is null.
	 */
	Paint dotStrokePaint = new Paint();
	Paint dotStrokeHighlightPaint = new Paint();
	Paint dotFillPaint = new Paint();
	Paint dotFillHighlightPaint = new Paint();
	Paint closeStrokePaint = new Paint();
	Paint closeFillPaint = new Paint();
	Paint openPaint = new Paint();
	Paint movePaint = new Paint();
	
	
	public ArrayList<Curve> curves = new ArrayList<Curve>();

    /**
     * Tracks one dot while a TouchMoveAllGesture runs, setting it to its start position plus the
     * gesture's displacement.
     */
    public static class PointMover implements TouchMoveAllGesture.OnStartedListener, TouchMoveAllGesture.OnUpdatedListener
    {
    	/**
    	 * Points into a curve's points array, so moving it edits the curve in place; null when
    	 * nothing is dragged.
    	 */
    	Vectord2D point;
    	/**
    	 * Position captured when the gesture starts; restored on cancel.
    	 */
    	Vector2D startPoint = new Vector2D();
    	Vector2D startPos = new Vector2D();
    	Vector2D mMovedTo = new Vector2D();
    	Vector2D displacement = new Vector2D();
    	
    	boolean bounded = false;
    	boolean isMoving = false;
    	Vector2D smallestValues = new Vector2D();
    	Vector2D largestValues = new Vector2D();
    	TouchMoveAllGesture touchMove = new TouchMoveAllGesture();
    	
        int pointsGot = 0;

		
		/**
		 * Registers itself for the gesture's start and update callbacks.
		 */
		public PointMover() {
			this.touchMove.setOnStartedListener(this);
			this.touchMove.setOnUpdatedListener(this);
			this.touchMove.setResetable(false);
		}
		
		public void setTrackingPoint(Vectord2D point){
			
            this.point = point;
            this.startPoint.set(this.point);
            this.pointsGot = 0;
            this.isMoving = true;
        }
        public Vectord2D getTrackingPoint()
        {
            return this.point;
        }
		
        /**
         * The gesture sees the event first, then a canceled event puts the dot back and releases
         * it.
         */
        public void onEvent(TouchEvent event)
        {
            this.touchMove.onTouchEvent(event);
            if (event.getCanceled() && this.point != null)
            {
                this.point.set(this.startPoint);
                this.point = null;
            }
        }

        /**
         * Needs a tracked point, since point is dereferenced without a check; restores the start
         * position and stops tracking.
         */
        public void cancel()
        {
            this.touchMove.cancel();
            this.point.set(this.startPoint);
            this.point = null;
            this.isMoving = false;
        }

        /**
         * Releases the dot without restoring it, so it keeps its moved position.
         */
        public void done()
        {
            this.point = null;
            this.isMoving = false;
        }

		
		//****** Touch Move ********//
		@Override
		public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement) {
            // Start plus total displacement, not an increment: start (10,20) with displacement
            // (3,-4) gives (13,16) however many updates came before.
            this.point.set(startPoint);
            this.point.add(displacement);
		}
		/**
		 * DotView assigns point directly on ACTION_DOWN rather than via setTrackingPoint, so the
		 * dot's start position is captured here.
		 */
		@Override
		public void onStarted(TouchMoveAllGesture gesture) {
            this.startPoint.set(point);
		}

    }
    PointMover pointMover = new PointMover();

    /**
     * Last single-touch position; the start of the move band in onDraw.
     */
    Vector2D curPoint = new Vector2D();


	public boolean transferTouches = false;
    /**
     * Reusable event for sending synthetic cancels to pointMover; onMatrixChanged gives it the
     * inverse matrix.
     */
    TouchEvent touchEvent = new TouchEvent();






    public interface TouchDelegate
    {
        public void onStarted(Vector2D movedTo, Vector2D mouseCursor);
        public void onChanged(Vector2D movedTo, Vector2D mouseCursor);
        public void onEnded();
    }



    public Vectord2D closestPoint(Vectord2D from){

        Vector2D f = new Vector2D(from);
        return closestPoint(f);
    }
    /**
     * Asks each curve for the index of its nearest dot and keeps the overall nearest by Euclidean
     * distance, strictly closer than the current limit; returns null when no curve yields a dot
     * under the limit.
     */
    public Vectord2D closestPoint(Vector2D from){


        double lowestDistance = Double.MAX_VALUE;

        // touchTolerance

		if( easyTouch==false && pointMover.point==null ){

			// Tolerance is in screen pixels, so it is divided by zoom: highlight radius 21 px
			// gives tolerance 126, and at scale 2 a dot must be within 63 content units. While a
			// dot is being dragged there is no limit.
			float scale = getScaleAmount();
			lowestDistance = touchTolerance/scale;
		}

        Vectord2D lowestPoint = null;

        for( int j=0; j<curves.size(); j++ ) {

            Curve curve = curves.get(j);
            int k = curve.closestPoint( from );
            Vectord2D cp = curve.points[k];
            double d = Math.sqrt(cp.dis2( from ));
            if( d<lowestDistance ){

                lowestDistance = d;
                lowestPoint = cp;
            }
        }

        return lowestPoint;
    }


    public DotView(Context context) {
        super(context);


        this.initDotView();

    }
    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initDotView();

    }

    @TargetApi(11)
    public void initDotView(){
        // Skipped in the layout editor's edit mode; the setup below only runs on a device.
        if (!isInEditMode()) {

            setBackgroundDrawable(null);
            // setLayerType exists only from API 11, hence the guard and @TargetApi.
            if( DeviceInfo.getAPILevel() >= 11 ){
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            setRadiiToDefault();

            setDrawingCacheEnabled(false);

            setMinTouches(2);

            autoFitMethod = 6;
            setDefaultPaints();
        }
    }




    /**
     * Stores the given Paint references; any may be null to hide that element. Drawing briefly
     * changes their stroke widths and restores them.
     */
    public void setCustomPaints(Paint dotStroke, Paint dotStrokeHightlight, Paint dotFill, Paint dotFillHighlight, Paint closeStroke, Paint closeFill, Paint openStroke, Paint move){
        dotStrokePaint = dotStroke;
        dotStrokeHighlightPaint = dotStrokeHightlight;
        dotFillPaint = dotFill;
        dotFillHighlightPaint = dotFillHighlight;
        closeStrokePaint = closeStroke;
        closeFillPaint = closeFill;
        openPaint = openStroke;
        movePaint = move;
    }

    /**
     * Stroke width 0 draws Android hairlines; the fills are nulled so dots are drawn as outlines
     * only.
     */
    public void setDefaultPaints(){

        dotStrokePaint.setStyle(Paint.Style.STROKE);
        dotStrokePaint.setColor(0xFF00FF00);
        dotStrokePaint.setStrokeWidth(0);
        dotStrokePaint.setAntiAlias(true);

        dotStrokeHighlightPaint.setStyle(Paint.Style.STROKE);
        dotStrokeHighlightPaint.setColor(0xFFFF0000);
        dotStrokeHighlightPaint.setStrokeWidth(0);
        dotStrokeHighlightPaint.setAntiAlias(true);

        dotFillPaint = null;
        dotFillHighlightPaint = null;

        closeStrokePaint.setStyle(Paint.Style.STROKE);
        closeStrokePaint.setColor(0xFF00FF00);
        closeStrokePaint.setStrokeWidth(0);
        closeStrokePaint.setAntiAlias(true);

        closeFillPaint.setStyle(Paint.Style.FILL);
        closeFillPaint.setColor(0x32AAF8FF);
        closeFillPaint.setStrokeWidth(0);
        closeFillPaint.setAntiAlias(true);

        openPaint.setStyle(Paint.Style.STROKE);
        openPaint.setColor(0x5F00FFFF);
        openPaint.setStrokeWidth(9);
        openPaint.setStrokeCap(Paint.Cap.ROUND);

        movePaint.setStyle(Paint.Style.FILL);
        movePaint.setColor(0x30FFFF00);
        movePaint.setStrokeWidth(0);
        movePaint.setAntiAlias(true);
    }
    public void setOpenPaintStrokeWidth(float width){
        if( openPaint==null ){
            Log.e(TAG, "OpenPaint is null.");
        }else{
            openPaint.setStrokeWidth(width);
        }
    }



    public void setupTouchDelegate(TouchDelegate delegate){
        touchDelegate = delegate;
    }
	
	/**
	 * Ends any delegate drag and cancels the mover, which restores the dragged dot, before the
	 * curves are dropped.
	 */
	public void clear(){
        if( touchDelegate!=null ){

            touchDelegate.onEnded();
        }
        touchEvent.cancel();
        pointMover.onEvent(touchEvent);
        curves.clear();

	}
	public void updatePaths(){
		for( int i=0; i<curves.size(); i++ ){
			updatePath(i);
		}
	}
	/**
	 * Recomputes the curve's default controls and marks its path stale; drawCurve rebuilds the
	 * path via curve.updatePath.
	 */
	public void updatePath( int curveIndex ){
        curves.get(curveIndex).defaultControls();
        curves.get(curveIndex).pathInvalidated();
	}
	public void addCurve( Vector2D[] points, boolean closed ){
		this.addCurve( points, 0, points.length, closed );
	}
	/**
	 * Every add runs curvesUpdated over all curves, not only the new one.
	 */
	public void addCurve( Vector2D[] points, int start, int count, boolean closed ){


        Curve cur = new Curve(points, start, count, closed);
        curves.add(cur);
        this.curvesUpdated();
	}

	public void addCurve( Vectord2D[] points, int start, int count, boolean closed ){
		
		Curve cur = new Curve(points, start, count, closed);
        curves.add(cur);
		this.curvesUpdated();
	}
	
	

	
	/**
	 * Open curves are stroked only; closed curves are filled, then stroked. Stroke widths are
	 * divided by scale for the draw and then restored, so width 9 at scale 3 draws 3 content
	 * units, which is 9 screen pixels.
	 */
	public void drawCurve(Canvas canvas, Curve curve, int curve_index ){

		curve.updatePath();

		if( curve.closed==false ){
			if( openPaint!=null ){
				if( scaleOpenCurve ){

                    float backup = openPaint.getStrokeWidth();
					float scale = getScaleAmount();
					openPaint.setStrokeWidth(backup/scale);
					canvas.drawPath(curve.path, openPaint);
					openPaint.setStrokeWidth(backup);
				}else{
					canvas.drawPath(curve.path, openPaint);
				}
			}
		}else{
            if( closeFillPaint!=null ) {
                canvas.drawPath(curve.path, closeFillPaint);
            }
            if(closeStrokePaint!=null){
                float backup = closeStrokePaint.getStrokeWidth();
                float scale = getScaleAmount();
                closeStrokePaint.setStrokeWidth(backup / scale);
                canvas.drawPath(curve.path, closeStrokePaint);
                closeStrokePaint.setStrokeWidth(backup);
            }
		}

		drawDots(canvas, curve, curve_index);
		
	}

    /**
     * The highlighted dot is found by reference identity with the mover's point, not by
     * coordinates.
     */
    private void drawDots(Canvas canvas, Curve curve, int curve_index ){
        for( int i=0; i<curve.points.length; i++ ){
            Vectord2D pt = curve.points[i];
            drawDot(canvas, curve, curve_index, i, pointMover.point == pt);
        }
    }

    public double getScaledRadius(){
        return scaledRadius;
    }
    /**
     * Current dot stroke width in content units, using the same division drawDot applies.
     */
    public float getDotStrokeWidth(){
        float backup = dotStrokePaint.getStrokeWidth();
        return backup / getScaleAmount();
    }

    /**
     * Uses the scaled radii from the last onDraw, so calling it outside onDraw draws with those
     * values.
     */
    public void drawDot(Canvas canvas, Curve curve, int curve_index, int dot_index, boolean isHighlight ){

		float scale = this.getScaleAmount();
		Vectord2D pt = curve.points[dot_index];
        float backup;
		if( isHighlight ){


			if( dotFillHighlightPaint!=null ){
				canvas.drawCircle((float)pt.x, (float)pt.y, scaledHighlightRadius, dotFillHighlightPaint);
			}
			if( dotStrokeHighlightPaint!=null ){

                backup = dotStrokeHighlightPaint.getStrokeWidth();
                dotStrokeHighlightPaint.setStrokeWidth(backup/scale);
                canvas.drawCircle((float)pt.x, (float)pt.y, scaledHighlightRadius, dotStrokeHighlightPaint);
                dotStrokeHighlightPaint.setStrokeWidth(backup);
            }
		} else {
            if( dotFillPaint!=null ){
                canvas.drawCircle((float)pt.x, (float)pt.y, scaledRadius, dotFillPaint);
            }
			if( dotStrokePaint!=null ){
                backup = dotStrokePaint.getStrokeWidth();
                dotStrokePaint.setStrokeWidth(backup/scale);
                canvas.drawCircle((float)pt.x, (float)pt.y, scaledRadius, dotStrokePaint);
                dotStrokePaint.setStrokeWidth(backup);

			}
		}
	}
	
	/**
	 * Returns the curve's live array; changes to it move the dots directly.
	 */
	public Vectord2D[] getPoints(int curve_index ){
		return curves.get(curve_index).points;
	}
	
	public int getCurvesCount(){
		return curves.size();
	}
	
	
	@Override
	public void onDraw(Canvas canvas){

		
		// Later drawing is in content coordinates because the transform is applied to the canvas
		// first.
		canvas.concat( matrix );
		


		float scale = getScaleAmount();

        // Radius 15 px at scale 3 becomes 5 content units, which draws as 15 px on screen.
        this.scaledHighlightRadius = highlightRadius/scale;
        this.scaledRadius = radius/scale;
		
		for( int i=0; i<curves.size(); i++ ){
			drawCurve( canvas, curves.get(i), i );
		}
		
		
		
		Vectord2D pt = pointMover.point;
		if( drawMoveLine && movePaint!=null && pt!=null ){
			// Band width is twice the highlight radius, matching the highlighted dot's diameter.
			movePaint.setStrokeWidth(scaledHighlightRadius*2);
			canvas.drawLine(curPoint.x, curPoint.y, (float)pt.x, (float)pt.y, movePaint);
		}
	}

    /**
     * Scales every curve, then rebuilds paths through curvesUpdated.
     */
    public void scalePoints( double scale ){

        for( int i=0; i<curves.size(); i++ ){

            this.curves.get(i).scale( scale );
        }
        this.curvesUpdated();
    }

	/**
	 * Only the y scale entry is read; no rotation or skew is accounted for.
	 */
	public float getScaleAmount(){
        // Assume that the image have same scale of x and y.
        return MatrixUtils.getValue( matrix, Matrix.MSCALE_Y);
    }




    double touchTolerance;
    /**
     * 5 dp and 7 dp radii; tolerance is six highlight radii, 42 dp.
     */
    public void setRadiiToDefault(){
        radius = DeviceInfo.dpToPixels(5);
        highlightRadius = DeviceInfo.dpToPixels(7);

        this.scaledRadius = radius;
        this.scaledHighlightRadius = highlightRadius;

        touchTolerance = highlightRadius*6;
    }
    public float getRadius(){
        return radius;
    }
    public float getHighlightRadius(){
        return highlightRadius;
    }
    /**
     * The scaled value set here lasts only until the next onDraw recomputes it.
     */
    public void setRadius(float radius){

        this.radius = radius;
        this.scaledRadius = radius;
    }
    /**
     * Keeps touchTolerance at six times the new highlight radius.
     */
    public void setHighlightRadius(float radius){
        this.highlightRadius = radius;
        this.scaledHighlightRadius = highlightRadius;

        touchTolerance = highlightRadius*6;
    }


	public RectF getRectF(){
		return getRectF( new RectF() );
	}
	/**
	 * Bounding box of every curve's control points, not its dots; with no curves it returns an
	 * all-zero rectangle.
	 */
	public RectF getRectF( RectF rect ){
		
		if( curves.size()==0 ) {
			rect.set(0,0,0,0);
			return rect;
		}
		
		// Seeds the box from a real point so min and max do not start from zero; assumes the first
		// curve has a control point.
		rect.left = (float)curves.get(0).controlPoints[0].x;
		rect.right = rect.left;
		rect.top = (float)curves.get(0).controlPoints[0].y;
		rect.bottom = rect.top;
		
		for( int j=0; j<curves.size(); j++ ){
			Curve cur = curves.get(j);
			Vectord2D[] points = cur.controlPoints;
			for( int i=0; i<points.length; i++ ){
				
				Vectord2D point = points[i];
				if( rect.left>point.x )
					rect.left = (float)point.x;
				if( rect.right<point.x )
					rect.right = (float)point.x;
				if( point.y<rect.top )
					rect.top = (float)point.y;
				if( point.y>rect.bottom )
					rect.bottom = (float)point.y;
			}
		}
		return rect;
	}
	
	public RectF getRectF( int index ){
		return getRectF( new RectF(), index );
	}
	/**
	 * Same bounding box for one curve; the curve must have at least one control point.
	 */
	public RectF getRectF( RectF rect, int index ){
		
		Vectord2D[] points = curves.get(index).controlPoints;
		
		rect.left = (float)points[0].x;
		rect.right = rect.left;
		rect.top = (float)points[0].y;
		rect.bottom = rect.top;
		
		for( int i=0; i<points.length; i++ ){
			
			Vectord2D point = points[i];
			if( rect.left>point.x )
				rect.left = (float)point.x;
			if( rect.right<point.x )
				rect.right = (float)point.x;
			if( point.y<rect.top )
				rect.top = (float)point.y;
			if( point.y>rect.bottom )
				rect.bottom = (float)point.y;
		}
		return rect;
	}
	


	
	
	/**
	 * For each curve: optional rearrange, then the delegate's path, else the default updatePath.
	 */
	public void curvesUpdated(){
		
		for( int i=0; i<curves.size(); i++ ){
			
			Curve curve = curves.get(i);
			
			if( autoRearrange ){
				curve.rearrange();
			}

			boolean customized = false;
			if( delegate!=null ){

                // Rewind the path.
                Path dstPath = curve.path;
                dstPath.rewind();
				customized = delegate.curveUpdated(this, i, curve, dstPath);
                // Marked stale even when the delegate drew the path.
                curve.pathInvalidated();

            }
			if( !customized ){
				updatePath(i);
            }
		}
	}


	/**
	 * Same cancel sequence as clear, but keeps the curves, rebuilds them and redraws.
	 */
	public void performTouchCancel() {


        if(touchDelegate !=null){
            touchDelegate.onEnded();
        }

        touchEvent.cancel();
        pointMover.onEvent(touchEvent);
        curvesUpdated();
        invalidate();
	}


    Vector2D touchPoint = new Vector2D();
	@Override
	public boolean onTouchEvent(TouchEvent event) {
		
		boolean ret = false;
		
		// The superclass handles the event before dot logic runs.
		super.onTouchEvent(event);
			

			
			// Two or more pointers end any drag; the event is copied into touchEvent and that copy
			// is canceled, so the mover restores the dot.
			if( event.getPointerCount()>=2 ) {

                if( touchDelegate!=null ){

                    touchDelegate.onEnded();
                }

                touchEvent.set(event);
                touchEvent.cancel();

				// multi-touch
				pointMover.onEvent( touchEvent );
			
				curvesUpdated();
				invalidate();
				ret = true;

            } else {
				
				event.getPoint(0, touchPoint );
				
				Vectord2D closePoint = closestPoint(touchPoint);
				// No dot qualified; if one was being dragged, the drag is canceled and the dot
				// restored.
				if( closePoint==null ){




					if( pointMover.point!=null ){

                        if( touchDelegate!=null )
                            touchDelegate.onEnded();

                        touchEvent.set(event);
                        touchEvent.cancel();
						
						pointMover.onEvent(touchEvent);

						curvesUpdated();
						invalidate();
						ret = true;
					}
				} else {

					// Only ACTION_DOWN picks a dot; later events keep dragging the same dot and
					// use closePoint only as a non-null check.
					if( event.getLastAction()==MotionEvent.ACTION_DOWN){
						pointMover.point = closePoint;

                        if( touchDelegate!=null ){

                            tempTouch.set(touchPoint);
                            tempMove.set(pointMover.point);

                            MatrixUtils.mapPoint(matrix, tempTouch);
                            MatrixUtils.mapPoint(matrix, tempMove);

                            touchDelegate.onStarted(tempMove, tempTouch);
                        }
					}

					curPoint.set(touchPoint);

					// The real event drives the gesture, whose update callback moves the dot.
					pointMover.onEvent(event);


					// With content 800 wide, x 805 becomes 799.
					if( limitRange && pointMover.point!=null )
						pointMover.point.clamp(0, 0, getContentWidth()-1, getContentHeight()-1);

					if( event.getLastAction()==MotionEvent.ACTION_MOVE && touchDelegate!=null && pointMover.point!=null ){


                        tempTouch.set(touchPoint);
                        tempMove.set(pointMover.point);

                        MatrixUtils.mapPoint(matrix, tempTouch);
                        MatrixUtils.mapPoint(matrix, tempMove);

                        touchDelegate.onChanged(tempMove, tempTouch);
                    }
					// Releasing keeps the dot's new position; nothing is restored.
					if( event.getLastAction()==MotionEvent.ACTION_UP ){


						pointMover.point = null;

                        if( touchDelegate!=null ){
                            touchDelegate.onEnded();
                        }
					}
					
					curvesUpdated();
					invalidate();
					
					ret = true;
				}
			}
			
		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// With touch disabled or no curves, the event is refused before the superclass sees it.
		if( !isEnableTouchEvent() )
			return false;
		
		if( curves.size()==0  )
			return false;
		
		boolean ret = false;
        boolean superb = super.onTouchEvent(event);
		// Only single touches are reported as consumed.
		if( event.getPointerCount()<2 ){
			
			// Both branches of the ternary give true, so any single-pointer event is consumed
			// whatever super returned.
			ret = superb ? true : true;
		}
		return ret;
	}




    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // Resize handling is skipped in edit mode.
        if( !isInEditMode() ) {
            super.onSizeChanged(w, h, oldw, oldh);
           invalidate();
        }
    }

    @Override
    public void onContentSizeChanged( int contentWidth, int contentHeight){

        super.onContentSizeChanged( contentWidth, contentHeight );

        // Redraws only when there is something to draw.
        if( curves.size()==0 )
            return;


        invalidate();

    }

	@Override
	public void onMatrixChanged(Matrix m) {
		super.onMatrixChanged(m);
		// Keeps the content-to-view transform for drawing and hands its view-to-content inverse to
		// the shared touchEvent.
		matrix.set(m);
		matrix.invert(inv);
        touchEvent.setMatrix(inv);
	}
	


}
