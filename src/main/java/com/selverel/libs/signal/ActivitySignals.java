package com.selverel.libs.signal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  Activity signals names let you respond to certain events during the lifecycle of your activity.
 */
public class ActivitySignals
{
	/**
	 * These names are keys in a SignalManager. Registering one twice on the same manager throws,
	 * and signalling an unregistered one throws.
	 */
	public final static String onCreate = "onCreate";
	public final static String onStart = "onStart";
	public final static String onPause = "onPause";
	public final static String onPausePre = "onPause-pre";
	public final static String onResume = "onResume";
	public final static String onResumeFully = "onResumeFully"; 
	public final static String onStop = "onStop";
	public final static String onDestroy = "onDestroy";
	public final static String onDestroyPre = "onDestroy-pre";
	public final static String onActivityResult = "onActivityResult";
	public final static String onSaveInstanceState = "onSaveInstanceState";
	public final static String onBackPressed = "onBackPressed"; 
	public final static String onWindowFocusChanged = "onWindowFocusChanged"; 


	/**
	 * Call this once per manager, before anything signals or registers these names. SignalActivity
	 * does it in its constructor.
	 */
	public static void registerNames(SignalManager sig)
	{
		sig.registerSignalName(onCreate);
		sig.registerSignalName(onStart);
		sig.registerSignalName(onPause);
		sig.registerSignalName(onPausePre);
		sig.registerSignalName(onResume);
		sig.registerSignalName(onStop);
		sig.registerSignalName(onDestroy);
		sig.registerSignalName(onDestroyPre);
		sig.registerSignalName(onActivityResult);
		sig.registerSignalName(onSaveInstanceState);
		sig.registerSignalName(onBackPressed);
		sig.registerSignalName(onWindowFocusChanged);
		sig.registerSignalName(onResumeFully);
	}
	
	/**
	 * Registers for signals every child that implements com.selverel.libs.signal.SignalManager.SignalListener<br> 
	 * Also it will find 'setActivity(Activity)' on each child and call this method<br>
	 * @param act SignalActivity to pass as child.setActivity(Activity)
	 */
	public static void registerAllChildren(SignalActivity act)
	{
		// Starting at android.R.id.content covers only the views set as content, not the window
		// decor around them.
		View v = act.findViewById(android.R.id.content);
		registerAllChildren(act, act.getSignals(), v);
	}
	
	
	/**
	 * Registers for signals every child that implements com.selverel.libs.signal.SignalManager.SignalListener<br> 
	 * Also it will find 'setActivity(Activity)' on each child and call this method<br>
	 * @param act Activity to pass as child.setActivity(Activity)
	 * @param signals SignalManager to register children for signals
	 */
	public static void registerAllChildren(Activity act, SignalManager signals)
	{
		View v = act.findViewById(android.R.id.content);
		registerAllChildren(act, signals, v);
	}

	
	/**
	 * Registers for signals every child that implements com.selverel.libs.signal.SignalManager.SignalListener<br> 
	 * Also it will find 'setActivity(Activity)' on each child and call this method<br>
	 * @param act Activity to pass as child.setActivity(Activity)
	 * @param rootId Id of the root View that should be parsed
	 * @param signals SignalManager to register children for signals
	 */
	public static void registerAllChildren(Activity act, int rootId, SignalManager signals)
	{
		View v = act.findViewById(rootId);
		registerAllChildren(act, signals, v);
	}
	
	/**
	 * Registers for signals every child that implements com.selverel.libs.signal.SignalManager.SignalListener<br> 
	 * Also it will find 'setActivity(Activity)' on each child and call this method<br>
	 * @param act Activity to pass as child.setActivity(Activity)
	 * @param signals SignalManager to register children for signals
	 * @param v View to start searching with  
	 */
	public static void registerAllChildren(Activity act, SignalManager signals, View v)
	{
    	// The view is registered only for names that already exist. The manager holds it weakly,
    	// so something else must keep it alive.
    	if(v instanceof SignalManager.SignalListener){
    		signals.registerAll((SignalManager.SignalListener) v);
    	}
    	// A null view, such as a failed findViewById, throws NullPointerException here. getMethod
    	// finds only public methods, inherited ones included, so a view without one is skipped.
    	Method setActivity = null;
    	try {
    		setActivity = v.getClass().getMethod("setActivity", Activity.class);
    	}catch(NoSuchMethodException e){
    		// don't care
    	}
    	if(setActivity!=null){
    		try {
    			// A parent gets setActivity before its children are visited, in depth-first order.
    			setActivity.invoke(v, act);
    		}catch(IllegalAccessException e){
    			throw new IllegalStateException("Could not setActivity automaticly cause its not public", e); 
    		}catch(InvocationTargetException e){
    			throw new IllegalStateException("could not setActivity automaticly", e);
    		}
    	}
    	// Recurses into every descendant, so stack depth grows with view nesting.
    	if(v instanceof ViewGroup){
    		ViewGroup g = (ViewGroup) v;
    		int N = g.getChildCount();
    		for(int i=0; i<N; i++){
    			registerAllChildren(act, signals, g.getChildAt(i));
    		}
    	}
    }

	
}
