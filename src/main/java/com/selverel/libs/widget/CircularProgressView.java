/*
 * Draws a circular progress arc whose sweep follows mDisplayProgress, a fraction where 1.0 is a
 * full circle, animated toward the target held in mProgress. setProgress may be called from any
 * thread; off the UI thread it re-posts itself through ThreadUtils. On the UI thread it replaces
 * any running ObjectAnimator with one driving DisplayProgressProperty from the shown value to the
 * new target. Each animation step writes mDisplayProgress and posts an invalidate, so onDraw
 * redraws with the interpolated value. onSizeChanged must run before drawing so that mOval holds
 * the arc bounds.
 */
package com.selverel.libs.widget;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.libs.widget.progress.ProgressEvent;
import com.selverel.math.NumberUtils;
import com.selverel.utils.DeviceInfo;

public class CircularProgressView extends View {

    public CircularProgressView(Context context) {
        super(context);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    // vars
    
    ObjectAnimator mAnimator;
    ProgressEvent mProgress = new ProgressEvent( 0, 1 );
    /**
     * Value actually drawn, moved by the animator. It lags behind mProgress while an animation
     * runs.
     */
    double        mDisplayProgress = 0;
    /**
     * Stroke width in pixels. onSizeChanged also uses it to inset the oval so the stroke stays
     * inside the view.
     */
    int           mWidth = DeviceInfo.dpToPixels( 5 );
    int           mColor = 0xFF2196F3;    
    Paint         mPaint = new Paint();
    RectF         mOval = new RectF();
    double        mStartAngle = -90;
    
    /**
     * Shared by every instance. The ramp is fast at first and slows toward the target.
     */
    static TimeInterpolator mInterpolator = new DecelerateInterpolator();
    
    // init

    public void initCircularProgressView() {
        
    }
    
    // external interface
    
    /***
     * called off the ui thread, the update is run on the main thread
     */
    public void setProgress( final ProgressEvent event ) {
        
        // The posted Runnable calls this method again on the main thread, where it takes the else
        // branch.
        if( !ThreadUtils.isUIThread() ) {
           ThreadUtils.syncMainNoExcept( new Runnable() { @Override public void run() {
               setProgress( event );
           }} );
        } else {
            mProgress.set( event );
            // Cancelling the old animation first keeps two animators from writing mDisplayProgress
            // at once, so the new ramp starts from whatever value is currently shown.
            if( mAnimator != null )
                mAnimator.cancel();
            
            // if starting from 0, just jump there
            if( mProgress.done() == 0 )
                mDisplayProgress = 0;
            mAnimator = ObjectAnimator
                    .ofFloat( this, DisplayProgressProperty.instance(),
                            (float)mDisplayProgress,
                            (float)mProgress.progress() );
            mAnimator.setInterpolator( mInterpolator );
            
            // half second ramp over the full range
            double milliSeconds = mProgress.progress() - mDisplayProgress;
            // Duration is proportional to the distance left. For example, shown 0.2 and target 0.6
            // gives 0.5 × 0.4 = 0.2 s, which is 200 ms.
            milliSeconds = 0.5 * Math.abs( milliSeconds );
            long msec = Math.round( 1000.0 * milliSeconds );
            
            // A target within 0.0001 of zero gets a 1 ms animation, so the reset looks instant.
            if( NumberUtils.isEqual( mProgress.progress(), 0.0, 0.0001 ) )
                msec = 1; // instant
            mAnimator.setDuration( msec );
            mAnimator.start();
        }
        
    }
    
    public void setProgress( double progress ) {
        setProgress( new ProgressEvent( progress, 1.0 ) );
    }
    
    public double progress() {
        return mProgress.progress();
    }
    
    public int radius() {
        // Half the shorter side minus one pixel. Unlike onSizeChanged, this ignores the stroke
        // width.
        return Math.min( getWidth(), getHeight() ) / 2 - 1;
    }
    
    // size / draw
    
    public void onSizeChanged( int width, int height, int oldw, int oldh) {
        super.onSizeChanged( width, height, oldw, oldh );
        int radius = Math.min( width, height );
        // Insets by half the stroke. For a 200×100 view with a 10 px stroke, radius = 50 - 5 - 1 =
        // 44, giving an oval from (56,6) to (144,94).
        radius = radius / 2 - mWidth / 2 - 1;
        
        int x = width / 2 - radius;
        int y = height / 2 - radius;
        mOval.set( x, y, x + radius * 2, y + radius * 2 );
        
        postInvalidate();
    }
    
    public void onDraw( Canvas canvas ) {
        // Converts the fraction to degrees. Values above 1 are clamped to a full circle.
        float sweep = (float)( mDisplayProgress * 360 );
        if( sweep > 360 )
            sweep = 360;
       
        mPaint.setColor( mColor );
        mPaint.setStrokeWidth( mWidth );
        mPaint.setStyle( Paint.Style.STROKE );
        mPaint.setAntiAlias( true ); 
        
        // The start angle advances twice as fast as the sweep, so the arc rotates as it grows. At
        // 0.25 progress the sweep is 90 and the start is 90. At 0.5 the sweep is 180 and the start
        // is 270.
        mStartAngle = sweep * 2.0 - 90;
        canvas.drawArc( mOval, (float)mStartAngle, sweep, false, mPaint );
    }
    
    // property 
    
    static class DisplayProgressProperty extends Property<CircularProgressView, Float> {
        
        //this is a thread-safe singleton:
        private static DisplayProgressProperty mInstance =
                new CircularProgressView.DisplayProgressProperty();
        public static DisplayProgressProperty instance() {
            return mInstance;
        }
        
        public DisplayProgressProperty() {
            super( Float.class, "DisplayProgress" );
        }

        @Override
        public Float get( CircularProgressView object ) {
            return (float)object.mDisplayProgress;
        }

        @Override
        public void set( CircularProgressView object, Float value ) {
            object.mDisplayProgress = value;
            // Invalidating on every set makes each animator frame trigger a redraw.
            object.postInvalidate();
        }
    }
    
}
