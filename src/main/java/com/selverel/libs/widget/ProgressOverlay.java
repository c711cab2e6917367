/*
 * Shows a dimmed, click-absorbing layer with a centered text label and an indeterminate spinner
 * over an activity or view group, visible while any registered object is still being processed.
 * Callers register objects with addProcessingObject and unregister them with
 * removeProcessingObject, and both recompute visibility from a list of weakly held entries, so an
 * object that has been garbage collected stops counting at the next refresh. show and setText post
 * themselves to the main thread when called elsewhere. getGlobal keeps one overlay per activity in
 * a weak-keyed static map, and onDetachedFromWindow drops that entry.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selverel.libs.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class ProgressOverlay extends FrameLayout {
	/**
	 * Keyed weakly by activity, so an entry disappears once its activity is collected; every read
	 * and write synchronizes on the map itself.
	 */
	static WeakHashMap<Activity, ProgressOverlay> globalMap =  new WeakHashMap<Activity, ProgressOverlay>();
	private static final String TAG = "ProgressOverlay";

	public ProgressOverlay(Context c) {
		this(c, null);
	}
	public ProgressOverlay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ProgressOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		WidgetManager.makeWidget( this );
		// Being clickable, the overlay consumes touches so the views beneath it do not receive
		// them while it is visible.
		setClickable(true);
		setBackgroundColor(0x88000000);

		centerItems = new LinearLayout(getContext());
		centerItems.setOrientation(LinearLayout.VERTICAL);
		centerItems.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		centerItems.setLayoutParams(params);

		this.addView(centerItems);

		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		centerItems.addView(textView);

		progress = new ProgressBar(context);
		this.centerItems.addView(progress);
		progress.setIndeterminate(true);

		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		progress.setLayoutParams(lparams);

		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.textView.setLayoutParams(lparams);
	}
	TextView textView;
	LinearLayout centerItems;
	ProgressBar progress;

	/**
	 * In stack-like mode, show(true) and show(false) move showCount up and down instead of setting
	 * visibility directly.
	 */
	boolean beStackLike = false;
	int showCount = 0;		// for stack like behaviour
	
	public synchronized void setBeStackLike( boolean s ){
		beStackLike = s;	// when true, repeated show/hide pairs work correctly when interleaved
		// Resetting the count discards any show(true) calls made before the mode was switched.
		showCount = 0;
	}
	
	public synchronized int incrementShow(){
		return ++showCount;
	}
	public synchronized int decrementShow(){
		if( -- showCount < 0 )
			throw new IllegalStateException( "too many decrements: " + showCount );
		return showCount;
	}

	
	ArrayList<WeakRef> processingObjects = new ArrayList<WeakRef>();
	public synchronized void addProcessingObject( Object target ){
		WeakRef obj = new WeakRef(target);
		// contains relies on WeakRef.equals comparing referents, so registering the same object
		// twice keeps a single entry.
		if( !!!processingObjects.contains( obj ) ){
			Log.d(TAG, "adding " + target );
			processingObjects.add( obj );
			updateVisibility();
		}
	}
	public synchronized void removeProcessingObject( Object obj ){
		Log.d(TAG, "removing " + obj );
		WeakRef obj1 = new WeakRef(obj);

		int i = 0;
		// Repeats until remove finds no match, so every entry equal to the target is removed; i
		// counts them for the log.
		while( processingObjects.remove( obj1 ) )
			i += 1;
		Log.d(TAG, "removed " + i );
		updateVisibility();
	}

	public synchronized void refreshProcessing(){
		for( int i = 0 ; i < processingObjects.size() ; i ++ ){
			if( processingObjects.get(i).get() == null ){
				processingObjects.remove(i);
				// Steps back so the element that shifted into index i is checked as well; with
				// cleared entries at indexes 1 and 2, both are removed before the loop moves on.
				i -= 1;
			}
		}
	}

	public synchronized void updateVisibility(){
		refreshProcessing();
		if( processingObjects.size() > 0 ){
			Log.d(TAG, "there are " + processingObjects.size() + " objects" );
			show( true );
		}else{
			show( false );
		}
	}
	
	// if params are null, match parent
	public void attachTo( ViewGroup v, ViewGroup.LayoutParams params ){
		if( params != null ){
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
		}

		v.addView( this );
		if( params == null ){
			ViewGroup.LayoutParams params2 = getLayoutParams();
			params2.width = LayoutParams.MATCH_PARENT;
			params2.height = LayoutParams.MATCH_PARENT;
		}
	}

	public void attachTo( Activity act ){
		ViewGroup view = (ViewGroup)act.findViewById(android.R.id.content);
		attachTo( view, null );
	}

	public synchronized void show( final boolean s ){
		if( !ThreadUtils.isUIThread() )
			ThreadUtils.getMainHandler().post( new Runnable(){
				public void run(){
					show( s );
				}
			} );
		else{
			// In plain mode show is 1 or 0. In stack-like mode the count decides: show(true),
			// show(true), show(false) leaves 1, so the overlay stays visible, and a second
			// show(false) reaches 0 and hides it.
			int show = 0;		// the default case
			if( s ) 	show = 1;
			
			if( beStackLike ){
				if( s )		show = incrementShow();
				else		show = decrementShow();
			}
			
			if( show > 0 ){
				setVisibility( VISIBLE );
				bringToFront();
			}else
				setVisibility( GONE );
		}
	}
	public void setText( final String text ){
		if( !ThreadUtils.isUIThread() )
			ThreadUtils.getMainHandler().post( new Runnable(){
				public void run(){
					setText( text );
				}
			} );
		else
			textView.setText(text);
	}

	public synchronized boolean isProcessing(){
		// Counts entries that have not been pruned yet, so an object collected since the last
		// refresh can still make this true.
		return getVisibility() == VISIBLE || processingObjects.size() > 0;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		synchronized( globalMap ){
			// Removes the entry only if it still maps to this overlay; for overlays made by
			// getGlobal, getContext() is the activity used as the key.
			if( globalMap.get( getContext() ) == this )
				globalMap.remove( getContext() );
		}
	}

	public static ProgressOverlay getGlobal(Activity activity) {
		synchronized( globalMap ){
			ProgressOverlay progress = globalMap.get( activity );
			if( progress == null ){
				// The thread check runs only on the creation path; later lookups simply return the
				// stored overlay.
				ThreadUtils.assertOnUIThread();
				progress = new ProgressOverlay( activity );
				globalMap.put( activity, progress );
				progress.attachTo( activity );
				progress.updateVisibility();
			}
			return progress;
		}
	}
	
	/**
	 * Compares by referent: it equals another WeakRef with an equal referent, or a plain object
	 * equal to its referent. Two cleared refs are equal, and a cleared ref never equals a live
	 * one. hashCode follows the same rule and returns 0 once the referent is cleared.
	 */
	static class WeakRef extends WeakReference<Object>{

		public WeakRef(Object r) {
			super(r);
		}
		
		@Override
		public boolean equals(Object other) {
			Object thisValue = get();
			Object otherValue = other;
			if( !!!(other instanceof WeakRef) ){
				otherValue = other;
			}else{
				WeakRef ref = (WeakRef)other;
				otherValue = ref.get();
			}
			if( otherValue == null && thisValue == null )
				return true;
			if( otherValue == null || thisValue == null )
				return false;
			return otherValue.equals( thisValue );
		}

		@Override
		public int hashCode() {
			Object value = get();
			if( value == null )
				return 0;
			return value.hashCode();
		}
		
	}
}
