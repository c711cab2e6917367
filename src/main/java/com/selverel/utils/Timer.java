/*
 * Measures elapsed time from a start mark using SystemClock.elapsedRealtime, which keeps counting
 * while the device sleeps, and reports it as milliseconds, seconds or a per-second rate,
 * optionally written to the debug log.
 */
package com.selverel.utils;

import android.os.SystemClock;
import android.util.Log;

public class Timer {
    
    static final String TAG = Timer.class.getSimpleName();
    
    private long startTime;

    public Timer() {
        start();
    }
    
    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }
    
    /**
     * Puts the start mark t seconds in the future: t = 1.5 gives dt = 1500, so wentBy() stays
     * negative for the first 1.5 s.
     */
    public void start(double t) {
        long dt = Math.round(1000 * t);
        startTime = SystemClock.elapsedRealtime() + dt;
    }

    public long wentBy() {
    	long endTime = SystemClock.elapsedRealtime();
       return (endTime - startTime);
    }

    public double seconds() {
        return wentBy() / 1000.;
    }
    
    /**
     * Reciprocal of the elapsed seconds: 0.02 s gives 50. Division is in double, so if no
     * millisecond has passed this yields Infinity rather than throwing.
     */
    public double fps() {
        return 1. / seconds();
    }
    
    public void printFPS(String tag, String txt) {
        Log.d(tag, txt + ": " + fps() + " fps");
    }
    
    public void printFPS(String txt) {
        printFPS(TAG, txt);
    }
    
    public void printTime(String tag, String txt) {
        Log.d(tag, txt + ": " + seconds() + " s");
    }
    
    public void printTime(String txt) {
        printTime(TAG, txt);
    }
    
    public void printTimeMiliseconds(String tag, String txt) {
        Log.d(tag, txt + ": " + wentBy() + " ms");
    }
    
    public void printTimeMiliseconds(String txt) {
        printTimeMiliseconds("Timer", txt);
    }
    
}
