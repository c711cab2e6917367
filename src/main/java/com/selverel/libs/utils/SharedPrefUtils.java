/*
 * Reads and writes booleans, ints and longs in one private SharedPreferences file named "main",
 * obtained through the context from AppKeys on every call. The setters use commit(), which writes
 * synchronously and blocks the calling thread until the write completes.
 */
package com.selverel.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selverel.utils.AppKeys;

public class SharedPrefUtils {
	
	public static SharedPreferences getMainPref() {
		SharedPreferences pref = AppKeys.getContext().getSharedPreferences("main", Context.MODE_PRIVATE);
		return pref;
	}
	
	/**
	 * None of the static methods read or write these instance fields.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;
	
	/**
	 * Returns defValue when the key is absent; reading a key that was stored with a different type
	 * throws ClassCastException.
	 */
	public static boolean getBoolean(String key, boolean defValue) {
		SharedPreferences pref = getMainPref();
		return pref.getBoolean(key, defValue);
	}
	
	public static int getInt(String key, int defValue) {
		return getMainPref().getInt(key, defValue);
	}
	
	public static long getLong(String key, long defValue) {
		return getMainPref().getLong(key, defValue);
	}
	
	public static void setBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getMainPref().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void setInt(String key, int value) {
		SharedPreferences.Editor editor = getMainPref().edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void setLong(String key, long value) {
		SharedPreferences.Editor editor = getMainPref().edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
