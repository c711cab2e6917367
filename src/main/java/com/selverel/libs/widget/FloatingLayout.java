package com.selverel.libs.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.selverel.libs.utils.AssertUtils;
import com.selverel.libs.utils.events.TouchEvent;
import com.selverel.libs.utils.events.TouchMoveAllGesture;
import com.selverel.math.NumberUtils;
import com.selverel.math.Polygon;
import com.selverel.math.Vector2D;
import com.selverel.math.Vectord2D;
import com.selverel.utils.DeviceInfo;

/**
 * A FrameLayout child placed with top-left margins inside a FrameLayout parent. It can be dragged
 * by touch, or follow a tracked view by sitting below it.
 */
public class FloatingLayout extends FrameLayout
implements TouchMoveAllGesture.OnStartedListener,
TouchMoveAllGesture.OnUpdatedListener,
ViewTreeObserver.OnGlobalLayoutListener,
ViewTreeObserver.OnScrollChangedListener {
    
    static final String TAG = FloatingLayout.class.getSimpleName();
    
    // stack of the FrameLayouts seen while walking up the view tree
    static FrameLayout[] layoutList = new FrameLayout[5];
    
    // vars
    
    int width = 100;
    int height = 100;
    View trackView; // the view to track            
    TouchMoveAllGesture touchMove = new TouchMoveAllGesture();
    TouchEvent touchEvent = new TouchEvent();
    /**
     * Created with the constructing thread's Looper, so construct it on the UI thread.
     */
    Handler handler = new Handler(); // messageQueue handler
    boolean isMovingByTouch = false; // currently in user control
    boolean mAllowOffscreen = false; // allow animating offscreen as needed
    Vectord2D mPosition = new Vectord2D();
    
    // public vars
    
    public boolean touchMoveEnabled = true;
    public boolean animateMove = true;
    
    // init
    
    public FloatingLayout(Context context) {
        super( context );
        // Default 100x100 params. They must be FrameLayout params because setLayoutParams rejects
        // anything else.
        this.setLayoutParams(
                new FrameLayout.LayoutParams( width, height ) );
        init();
    }
    
    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        touchMove.setOnStartedListener( this );
        touchMove.setOnUpdatedListener( this );
        // Touch handling in onTouchEvent only runs while clickable.
        this.setClickable( true );
    }

    // statics
    
    // gets view from parent
    public static View parentView( View v ) {
        ViewParent vp = v.getParent();
        return ( vp instanceof View ) ? (View)vp : null;
    }
    
    // gets the outermost enclosing Frame Layout
    // goes up parent view tree past other views if necessary
    public static FrameLayout lastFrameLayout( View v ) {
        // Uses the shared static layoutList, so call this only from the UI thread. Returns null
        // when no FrameLayout is on the parent chain.
        FrameLayout enclosingLayout = null;
        
        for( int i = 0; i < layoutList.length; i++ )
            layoutList[i] = null;
        
        if( v instanceof FrameLayout )
            enclosingLayout = (FrameLayout)v;
        
        // find the last enclosing layout
        while( v != null ) {
            if( v instanceof FrameLayout ) {
                // Each newly found FrameLayout is pushed into slot 0, so slot 0 always holds the
                // outermost one found so far.
                for( int i = layoutList.length - 1; i > 0; i-- )
                    layoutList[i] = layoutList[i-1];
                
                enclosingLayout = (FrameLayout)v;
                layoutList[0] = enclosingLayout;
            }
            
            try {
                // The top of the chain is not a View, so the cast throws there and ends the walk.
                // A null parent ends it too.
                v = (View)v.getParent();
            } catch( Exception e ) {
                break;
            }
        }
        
        for( int i = 0; i >= 0; i-- ) {
            if( layoutList[i] != null ) {
                enclosingLayout = layoutList[i];
                break;
            }
        }
        
        // Cleared so the static array holds no view references after return.
        for( int i = 0; i < layoutList.length; i++ )
            layoutList[i] = null;
        
        return enclosingLayout;
    }

    /*
     * attach to view so as close as possible to the anyView param
     */
    public void attach( View anyView ) {
        // Removed first because a view that already has a parent cannot be added to another one.
        if( this.getParent() != null ) // detach from current parent
            ((ViewGroup)this.getParent()).removeView( this );
            
        FrameLayout enclosingLayout = lastFrameLayout( anyView );
        enclosingLayout.addView( this );
    }
    
    // layout
    
    public void setSize( int width, int height ) {
        LayoutParams lp = (LayoutParams) this.getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams( lp );
    }
    
    /***
     * keeps the current width and sizes the height to the measured content
     */
    public void fixHeight() {
        int pw = getLayoutParams().width;
        
        // A height spec of 0 is UNSPECIFIED, so the height is free while the width is fixed.
        measure( MeasureSpec.makeMeasureSpec( pw, MeasureSpec.EXACTLY ), 0 );
        int w = pw;
        int h = getMeasuredHeight();
        
        // A negative width, such as MATCH_PARENT or WRAP_CONTENT, is stored as 0.
        if( w <= 0 )
            w = 0;
        if( h <= 0 )
            h = 0; 
        
        setSize( w, h );
    }
    
    public void fixSize() {
        // AT_MOST with a large bound lets the content pick its own size in both directions.
        measure( MeasureSpec.makeMeasureSpec( 0xFF0000, MeasureSpec.AT_MOST ), 
                 MeasureSpec.makeMeasureSpec( 0xFF0000, MeasureSpec.AT_MOST ) );
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        
        if( w <= 0 )
            w = 0;
        if( h <= 0 )
            h = 0; 
        
        setSize( w, h );
    }
    
    public void wrapContent() {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams( lp );
    }
    
    // position
    
    static float[] tmpPoint = new float[2];
    
    public void setPosition( double x, double y ) {
        if( !NumberUtils.isFinite( x, y ) )
            throw new RuntimeException( "setting non finite position" );
        
        mPosition.set( x, y );
        if( !mPosition.isFinite() )
            mPosition.set( 0, 0 );
        LayoutParams lp = (LayoutParams) getLayoutParams();
                
        // position is relative to the parent, margins are inside its padding
        ViewGroup vg = (ViewGroup)getParent();
        // FrameLayout places children inside its padding, so padding is subtracted. Example: x =
        // 50 with paddingLeft 8 gives leftMargin 42, and the left edge lands at 50. Requires a
        // ViewGroup parent.
        lp.leftMargin = (int)Math.round( mPosition.x - vg.getPaddingLeft() );
        lp.topMargin = (int)Math.round( mPosition.y - vg.getPaddingTop() );
        lp.bottomMargin = 0; 
        lp.rightMargin = 0;
        // With TOP | LEFT gravity the margins measure from the top-left corner; any other gravity
        // would shift the view.
        lp.gravity = Gravity.TOP | Gravity.LEFT; // gravity must be clear
        this.setLayoutParams( lp );
    }
    
    public void moveBy( double x, double y ) {
        if( x != 0 || y != 0 )
            setPosition( mPosition.x + x, mPosition.y + y );
    }

    // touch
    
    public boolean onTouchEvent( MotionEvent event ) {
        boolean eventConsumed = false;
        
        // consuming the event keeps buttons from 
        //   receiving clicks when the user is dragging this
        //   view.
        
        if( isClickable() ) {
            touchEvent.onTouchEvent( event );
            touchMove.onTouchEvent( touchEvent );
            
            // When the gesture ends or goes idle, dragging stops and the view snaps back toward
            // its tracked view.
            if( touchEvent.getPointerCount() == 0 || touchMove.isIdle() ) {
                isMovingByTouch = false;
                retrack();
            }
            eventConsumed = true;
        }
        
        return eventConsumed;
    }
    
    Vector2D startPos = new Vector2D();
    Vector2D newPos = new Vector2D();
    
    public void onUpdated( TouchMoveAllGesture gesture, Vector2D translation ) {
        if( touchMoveEnabled ) {
            // translation is added to the running position, which is then saved. Each update
            // therefore moves relative to the previous one, truncated to whole pixels.
            newPos.set( startPos );
            newPos.add( translation );
            startPos.set( newPos );
            setPosition( (int)newPos.x, (int)newPos.y );
        }
    }

    @Override
    public void onStarted( TouchMoveAllGesture gesture ) {
        // Setting isMovingByTouch blocks postRetract, so tracking does not fight the drag.
        startPos.set( (float)mPosition.x, (float)mPosition.y );
        isMovingByTouch = true;
    }

    public void center() {
        View parentView = (View) getParent();
        if( parentView != null ) {
            // Example: parent 300 wide, self 100 wide gives x = 100. Before layout both widths are
            // 0.
            double x = ( parentView.getWidth() - getWidth() ) / 2.0;
            double y = ( parentView.getHeight() - getHeight() ) / 2.0;
            setPosition( x, y );
        }
    }
    
    public void setLayoutParams (android.view.ViewGroup.LayoutParams params) {
        // Enforced here so the LayoutParams casts in setSize, setPosition and wrapContent hold.
        if( !( params instanceof FrameLayout.LayoutParams ) )
            throw new ClassCastException( "FloatingLayout must be placed in FrameLayout" );
        super.setLayoutParams( params );
    }

    // polygon
    
    /**
     * @param inView
     * @return the polygon of view inside another view
     */
    public static Polygon polygonInView( View view, View inView ) {
        Polygon p = viewPolygon( view );
        polygonInView( view, inView, p );
        return p;
    }
    
    /**
     * @param io_poly
     *   - the transformed polygon
     */
    public static void polygonInView( View fromView, View toView, Polygon io_poly ) {
        // A fresh matrix, because getPointMatrix post-concatenates onto whatever it is given.
        Matrix m = new Matrix();
        getPointMatrix( fromView, toView, m );
        
        // apply matrix to polygon
        float[] point = FloatingLayout.tmpPoint;
        for( int i = 0; i < io_poly.getSides(); i++ ) {
            point[0] = (float)io_poly.getX( i );
            point[1] = (float)io_poly.getY( i );
            m.mapPoints( point );
            io_poly.set( point[0], point[1], i );
        }
    }
    
    /**
     * return rectangular poly with vertices specified in a closed, counter clockwise fashion
     *          x3 _________ x2
     *            |        |
     *            |        |
     *            |        |
     *            |________|
     *          x0           x1
     * @param view
     */
    public static Polygon viewPolygon( View view ) {
        // Corners are in the view's own coordinates, taken from its current size; before layout
        // all four are 0,0.
        Polygon p = new Polygon( 4 );
        p.set( 0.0, 0.0, 0 );
        p.set( view.getWidth(), 0.0, 1 );
        p.set( view.getWidth(), view.getHeight(), 2 );
        p.set( 0, view.getHeight(), 3 );
        return p;
    }
    
    // track
    
    /**
     * 
     * @param allow - set true to allow the view to get as close to the edge of
     *      the screen or it's parent view as it wants.  Otherwise it tries not
     *      to scoot off.
     */
    public void setAllowOffscreen( boolean allow ) {
        mAllowOffscreen = allow;
    }
    
    /**
     * put the view next to a specified object
     * ( putting it below the object )
     * @param view
     */
    public void positionAround( View view ) {
        // update the trackView listener
        if( trackView != view ) {
            // Listeners move from the old tracked view to the new one. Passing the same view again
            // does not register twice.
            if( trackView != null ) {
                trackView.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                trackView.getViewTreeObserver().removeOnScrollChangedListener( this );
            }
            trackView = view;
            if( trackView != null ) {
                trackView.getViewTreeObserver().addOnGlobalLayoutListener( this );
                trackView.getViewTreeObserver().addOnScrollChangedListener( this );
            }
        }
        
        // position around view
        if( trackView != null ) {

            // polygons 
            View viewParent = (View)this.getParent();           
            @SuppressWarnings( "unused")
            Polygon viewParentPoly = viewPolygon( viewParent );
            
            // layout polygon
            Polygon layoutPoly = viewPolygon( this );
            Polygon viewPoly = viewPolygon( view );
            // Both polygons are now in the parent's coordinates, so the rects below can be
            // compared.
            polygonInView( this, viewParent, layoutPoly );
            polygonInView( view, viewParent, viewPoly );

            Vectord2D viewCenter = new Vectord2D();
            viewPoly.pointAverage( viewCenter );            
            Vectord2D diff = new Vectord2D();
            
            Vectord2D center = new Vectord2D();
            layoutPoly.pointAverage( center );
            // Only the x of this center-to-center offset is kept; y is replaced so the layout sits
            // below the tracked view.
            diff.diff( viewCenter, center );
            
            // stay on the screen
            RectF layoutRect = new RectF();
            layoutPoly.computeBounds( layoutRect );
            RectF viewRect = new RectF();
            viewPoly.computeBounds( viewRect );
            
            // top of the layout goes to the bottom of the tracked view
            diff.y = viewRect.bottom - layoutRect.top;
            
            // Example for the right edge: parent width 300, left 200, width 80, diff.x 40 gives a
            // right edge of 320. diff.x becomes 300 - 80 - 200 = 20. If the layout is taller than
            // the parent, the y clamp pins it to the top.
            if( !mAllowOffscreen ) {
                // left
                if( layoutRect.left + diff.x < 0 )
                    diff.x = -layoutRect.left;
                // right
                if( layoutRect.right + diff.x > viewParent.getWidth() ) 
                    diff.x = viewParent.getWidth() - layoutRect.width() - layoutRect.left;
                
                // bottom
                diff.y = Math.max( -layoutRect.top, Math.min( diff.y, viewParent.getHeight() - layoutRect.bottom ) );
            }
            
            // move a quarter of the way at a time
            if( diff.length() > 4 && animateMove ) {
                // Eases in: an offset of 100 moves 25, then a quarter of the remaining 75, and so
                // on, with another pass queued each time.
                diff.scale( 0.25 );
                postRetract(); // spin recursively
            }
            
            // round, since this prevents pixel shifts
            diff.x = Math.round( diff.x );
            diff.y = Math.round( diff.y );
            if( !diff.isFinite() ) {
                Log.e( TAG, "OMG vector went bad" );
                diff.set( 0, 0 );
            }
            moveBy( (int)diff.x, (int)diff.y );
            
            // loop to get exactly positioned, if a short way away
            // otherwise, just do nothing and let other events trigger
            // this again when needed
            if( diff.length() > 0.3 )
                postRetract();
        }
    }
    
    @Override
    public void onSizeChanged( int width, int height, int oldw, int oldh ) {
        if( trackView != null )
            this.positionAround( trackView );
    }

    
    /**
     * Builds the transform from from's coordinates to to's. For the view and each ancestor below
     * to, in order: subtract scroll, apply its matrix, add its offset. FloatingLayouts use
     * mPosition, so a position set before the next layout already counts.
     */
    @TargetApi(11)
    public static void getPointMatrix( View from, View to, Matrix matrix ) {
        // sanity ...
        if( matrix == null )
            throw new IllegalArgumentException( "matrix must not be null" );
        
        // util vars
        int API = DeviceInfo.getAPILevel();
        
        // work up the hierarchy 
        if( API >= 11 )
            matrix.postConcat( from.getMatrix() );
        if( from instanceof FloatingLayout ) {
            FloatingLayout sil = (FloatingLayout)from;
            matrix.postTranslate( (float)sil.mPosition.x, (float)sil.mPosition.y );           
        } else {
            matrix.postTranslate( from.getLeft(), from.getTop() );
        }
        
        ViewParent vp = from.getParent();
        View lastView = null;
        while( vp instanceof View ) {
            View pv = (View)vp;
            
            // stop if supposed to stop before 
            if( pv == to ) {
                lastView = pv;
                break;
            }
            matrix.postTranslate( -pv.getScrollX(), -pv.getScrollY() );
            if( API >= 11 )
                matrix.postConcat( pv.getMatrix() );
            if( pv instanceof FloatingLayout ) {
                FloatingLayout sil = (FloatingLayout)pv;
                matrix.postTranslate( (float)sil.mPosition.x, (float)sil.mPosition.y );
            } else {
                matrix.postTranslate( pv.getLeft(), pv.getTop() );
            }
            vp = pv.getParent();
            lastView = pv;
        }
        
        boolean foundTo = lastView == to;
        // Fails when to is not an ancestor of from.
        AssertUtils.assertOn( foundTo, "could not find \"to\" view" );
    }
    
    /**
     * much easier than the pointmatrix function
     * 
     * @param to - ancestor view to stop at
     */
    @TargetApi(11)
    public static void getLocationInView( View from, View to, int[] location ) {
        // Maps only the top-left origin. It uses getLeft/getTop even for FloatingLayout. If to is
        // not an ancestor, the result is relative to the root view.
        if( location == null || location.length < 2 )
            throw new IllegalArgumentException( "location must be an array of two integers" );
        
        // start from left/top point of view
        float point[] = FloatingLayout.tmpPoint;
        point[1] = point[0] = 0;            
        
        // util vars
        int API = DeviceInfo.getAPILevel();
        
        // start with matrix that is valid from this view
        if( API >= 11 )
            from.getMatrix().mapPoints( point );
        point[0] += from.getLeft();
        point[1] += from.getTop(); 
        
        ViewParent vp = from.getParent();
        while( vp instanceof View ) {
            View pv = (View)vp;
            
            // stop if supposed to stop before 
            if( pv == to ) {
                break;
            }
            point[0] -= pv.getScrollX();
            point[1] -= pv.getScrollY();
            if( API >= 11 )
                pv.getMatrix().mapPoints( point );
            point[0] += pv.getLeft();
            point[1] += pv.getTop(); 
            vp = pv.getParent();
        }
        
        // write to destination    
        location[0] = Math.round(point[0]);
        location[1] = Math.round(point[1]);
    }
    
    /* 
     * retrack on request
     */
    public void retrack() {
        positionAround( trackView );
    }
    
    @Override
    public void onGlobalLayout() {
        postRetract();
    }
    
    /*
     * utility, makes sure retrack occurs
     */
    void postRetract() {
        if( getVisibility() != View.GONE ) {
            if( isMovingByTouch == false ) {
                // Removing first collapses repeated requests into a single pending retrack.
                handler.removeCallbacks( retrackRun );
                handler.postDelayed( retrackRun, 1 );
            }
        }
    }
    
    boolean mShown = false;
    @Override
    protected void onVisibilityChanged( View theView, int visibility ) {
        // Fires for ancestor visibility changes too; mShown makes only a change to shown trigger a
        // retrack.
        if( isShown() != mShown ) {
            mShown = isShown();
            if( mShown )
                postRetract();
        }
    }
    
    class RetrackRun implements Runnable {
        public void run() {
            if( isMovingByTouch ) {

            }
            retrack();
        }
    }
    
    RetrackRun retrackRun = new RetrackRun();

    @Override
    public void onScrollChanged() {
        onGlobalLayout();
    }
    
    /* get the top-left position */
    public Vectord2D getPosition() {
        // Returns the field itself; changing it does not update the margins.
        return mPosition;
    }
    
};
