/*
 * Keeps one process-wide static key-to-object map so that one caller can store values for another
 * to read later, with typed wrappers for strings, ints and booleans. clear() creates the map
 * lazily on the first get or set, so reading before any write returns null instead of throwing.
 * clear() also throws away everything stored.
 */
package com.selverel.utils;

import android.util.Log;

import java.util.HashMap;

public class ActivityPasser {
	private final static String TAG = "ActivityPasser";

	public static HashMap<String,Object> data = null;

	public static Object get(String key) {
		if(data == null) {
			clear();
		}
		// A missing key returns null, and so does a key stored with a null value.
		return data.get(key);
	}

	public static void set(String key, Object obj) {
		if(data == null){
			clear();
		}
		data.put(key,obj);
		Log.d(TAG, "activitypasser var-set");

	}
	public static void put(String key, Object value){
		set(key,value);
	}
	public static void clear() {
		// The map is replaced rather than emptied, so any outside reference to the old data map
		// keeps its entries.
		data = new HashMap<String,Object>();
		Log.d(TAG, "activitypasser cleared");
	}


	// --- String
	public static void putString(String key, String value){
		put(key,value);
	}
	public static String getString(String key) {
		return (String) get(key);
	}

	// --- Integer
	public static void putInt(String key, int value) {
		Integer i = new Integer(value);
		put(key,i);
	}

	public static int getInt(String key, int defVal) {
		// The cast throws ClassCastException if the key holds a non-Integer, such as a String from
		// putString; only an absent key or a stored null gives defVal.
		Integer i = (Integer)get(key);
		if(i == null)
			return defVal;
		else
			return i.intValue();
	}

	// --- Boolean
	public static void putBoolean(String key, boolean val) {
		Boolean b = new Boolean(val);
		put(key,b);
	}

	public static boolean getBoolean(String key, boolean defVal) {
		Boolean b = (Boolean)get(key);
		if(b == null)
			return defVal;
		else
			return b.booleanValue();
	}

}
