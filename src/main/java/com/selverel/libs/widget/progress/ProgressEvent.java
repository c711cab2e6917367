/*
 * Holds a done amount and a total as doubles, and progress() divides them, so a zero total gives
 * Infinity or NaN rather than an exception.
 */
package com.selverel.libs.widget.progress;

public class ProgressEvent{
	double mTotal=1;
	double mDone=0;
	
	public ProgressEvent(double done, double total){
		mDone =done;
		mTotal =total;
	}
	
	public double progress(){ return mDone/mTotal; }
	public double total(){ return mTotal; }
	public double done(){ return mDone; }

	public void set(ProgressEvent progress) {
		mTotal=progress.mTotal;
		mDone=progress.mDone;
	}
}
