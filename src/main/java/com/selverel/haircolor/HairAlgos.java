/*
 * Loads the native library "haircolor" at most once, either from the static initializer or from an
 * explicit init() call, and declares the native recoloring entry points that work on bitmaps and
 * int histogram arrays.
 */
package com.selverel.haircolor;

import android.graphics.Bitmap;

public class HairAlgos {
	public static String TAG = "HairAlgos";
	static boolean didInit = false;
	
	static
	{
		init();
	}
	
	public static void init()
	{
		if ( !didInit )
		{
			System.loadLibrary("haircolor");
			didInit=true;
		}
	}

	public static native void changeHair(Bitmap input, Bitmap output,
		int[] rhistogram, int[] ghistogram, int[] bhistogram, int[] colorhistogram);

	public static native void xhair_recolor(Bitmap b, int[] targetHistogram);
	
	public static native void colorize(Bitmap input, Bitmap output);
}
