/*
 * A vertical layout showing a 12-hour clock and a spelled-out date in two TextViews, refreshed
 * once a second. A background thread wakes every second and posts updateTime to the UI thread, so
 * the views are changed only there. The thread starts when the view is shown or attached. It stops
 * when the view is hidden, detached or receives an "onPause" signal, and restarts on "onResume" if
 * the view is visible.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.signal.SignalManager;

import java.util.Date;

public class TimeDisplayLayout extends LinearLayout 
                               implements SignalManager.SignalListener {

    private String TAG = "TimeDisplayLayout";
    
    /**
     * stopThread resets this to null so that a later startThread can create a fresh ticker.
     */
    Thread timeThread = null;
    TextView time;
    TextView date;
    TextView title;
    
    /**
     * Indexed by Date.getDay(), where 0 is Sunday.
     */
    private String[] daysOfTheWeek =
        {"Sunday", "Monday", "Tuesday", "Wednesday", 
         "Thursday", "Friday", "Saturday"};
    /**
     * Indexed by the zero-based Date.getMonth().
     */
    private String[] monthOfTheYear =
        {"January", "Feburary", "March", "April",
         "May", "June", "July", "August", 
         "September", "October", "November", "December"};

    public TimeDisplayLayout(Context context ) {
        super(context);
        init(context);
    }
    
    public void init(Context context) {      
        setOrientation(LinearLayout.VERTICAL);
        // Tags this layout as a widget, so WidgetManager searches stop at it instead of descending
        // into its children.
        WidgetManager.makeWidget( this );

        int width = this.getWidth();

        time = new TextView(context);
        time.setTextColor(0xFF00FF00);
        time.setTextSize( 30 );
        time.setGravity( Gravity.CENTER_HORIZONTAL );
        this.addView( time );
        
        date = new TextView( context );
        date.setTextSize( 20 );
        date.setGravity( Gravity.CENTER_HORIZONTAL );
        this.addView( date );
        
        // Fills both views at once rather than waiting for the first tick.
        updateTime();
    }
    
    @Override
    public void onVisibilityChanged( View changedView, int visibility ) {
        
        // isShown also checks every ancestor, so hiding a parent stops the ticker too.
        if( isShown() ) {
            startThread();
        } else {
            stopThread();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if( isShown() ) startThread();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        stopThread();
        super.onDetachedFromWindow();
    }
    
    public void startThread() {
        // The null check stops repeated calls from starting a second ticker.
        if( timeThread == null ) {
            timeThread = new Thread( new CountDownRunner() );
            timeThread.start();
        }
    }
    
    public void stopThread() {
        if( timeThread != null ) {
            // The interrupt wakes the ticker from sleep so it exits. Clearing the field lets a
            // later start create a new ticker without waiting for the old one.
            timeThread.interrupt();
            timeThread = null;
        }
    }
    
    public void updateTime() {
        try {
	        Date dt = new Date();
	        
	        // Hours run 0 to 23 and are converted to 12-hour form: 13 becomes 1 PM, 12 becomes 0
	        // and then 12 PM, and 0 becomes 12 AM.
	        int hours = dt.getHours();
	        int minutes = dt.getMinutes();
	        int seconds = dt.getSeconds();
	        String pam = "AM";
	        
	        if( hours >= 12 ) {
	            hours -= 12;
	            pam = "PM";
	        }
	        if( hours == 0 ) hours = 12;
	        
	        // Each field is zero-padded to two digits, so 13:05:09 yields "01:05:09PM".
	        String curTime = "";
	        if( hours < 10 ) curTime += "0";
	        curTime += hours + ":";
	        
	        if( minutes < 10 ) curTime += "0";
	        curTime += minutes + ":";
	        
	        if( seconds < 10 ) curTime += "0";
	        curTime += seconds + pam;
	        
	        time.setText(curTime);
	        
	        String curDate = "";
	        curDate += daysOfTheWeek[dt.getDay()];
	        curDate += ", ";        
	        curDate += dt.getDate() + " ";
	        curDate += monthOfTheYear[dt.getMonth()];
	        // getYear counts years since 1900.
	        curDate += ", " + (1900 + dt.getYear());

	        date.setText(curDate);
        } catch( Exception e ) {
            // Any failure while formatting stops the ticker, which stays stopped until the next
            // start trigger.
            stopThread();
        }
    }
    
    class CountDownRunner implements Runnable{
        @Override
        public void run(){
            // The loop ends either on the interrupt flag or when sleep throws
            // InterruptedException. That exception clears the flag, hence the explicit break.
            while(!Thread.currentThread().isInterrupted()){
                try {
	                doWork();
	                Thread.sleep(1000);
	                Log.d(TAG, "Thread running ...");
                } catch(InterruptedException e){
                    break;
                }
            }
        }
    }
            
    public void doWork(){
        // post queues the update on the UI thread, since the TextViews must not be changed from
        // the ticker thread.
        post(new Runnable(){
                public void run(){
                    updateTime();
                }
            });
        }
        
    @Override
    public void onSignal( Object signaler, Comparable<?> signalName, Object[] params ) {
        // Signal names are compared with String equals; other signals are ignored.
        if( signalName.equals("onPause") ) {
            stopThread();
        } else if( signalName.equals("onResume") ) {
            if( isShown() )
                startThread();
        }
    }
}
