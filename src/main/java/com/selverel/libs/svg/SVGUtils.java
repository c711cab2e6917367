/*
 * Front end for SVG loading and rasterizing. decode and decodeSize delegate to CaveRock, and the
 * easy variants turn IOException into a null result. The bitmap helpers draw a drawable into a
 * newly allocated bitmap of the requested size.
 */
package com.selverel.libs.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.math.Vector2D;

import java.io.IOException;

public class SVGUtils {
	static final String TAG = SVGUtils.class.getSimpleName();
	
	public static Drawable decode(String src) throws IOException {
		return CaveRock.decode(src);
	}
	public static Vector2D decodeSize(String src) throws IOException {
		return CaveRock.decodeSize(src);		
	}
	
	public static Drawable easyDecode(String fileName) {
		try {
			return decode(fileName);
		} catch (IOException ex) {
		}
		return null;
	}
	
	public static Vector2D easyDecodeSize(String fileName) {
		try {
			return decodeSize(fileName);
		} catch (IOException ex) {
		}
		return null;
	}	

	/**
	 * Returns null rather than throwing for a non-positive width or height, an unreadable file or
	 * a failed allocation. Otherwise the SVG is stretched to fill width by height.
	 */
	public static Bitmap easyDecodeAsBitmap(String fileName, int width, int height, Bitmap.Config mode) {
		Bitmap bitmap;

		if (width <= 0) {
			Log.w(TAG, "width must be greater than zero");
			bitmap = null;
		} else if (height <= 0) {
			Log.w(TAG, "height must be greater than zero");	
			bitmap = null;
		} else {
			Drawable drawable = easyDecode(fileName);
			if (drawable == null) {
				bitmap = null;
			} else {
	            Canvas canvas;
				try {
					bitmap = BitmapUtils.createBitmap(width, height, mode);
				} catch (OutOfMemoryError e) {
					Log.w(TAG, "Out of memory detected");
					return null;
				}
	            canvas = new Canvas(bitmap);
	            drawable.setBounds(0, 0, width, height);
	            drawable.draw(canvas);
			}
		}
		
		return bitmap;		
	}	
		
	public static Bitmap rasterizeDrawable(Drawable d, int w, int h) {
		// Defaults to ARGB_8888, a 32-bit format that keeps transparency.
		return rasterizeDrawable(d, w, h, Bitmap.Config.ARGB_8888);
	}
	
	/**
	 * Applies the same checks as easyDecodeAsBitmap to an existing drawable, and a null drawable
	 * also yields null. Afterwards the drawable's bounds remain 0, 0, width, height.
	 */
	public static Bitmap rasterizeDrawable(Drawable d, int width, int height, Bitmap.Config mode) {
		Bitmap bitmap;

		if (width <= 0) {
			Log.w(TAG, "width must be greater than zero");
			bitmap = null;
		} else if (height <= 0) {
			Log.w(TAG, "height must be greater than zero");	
			bitmap = null;
		} else if (d == null) {
			bitmap = null;
		} else {
            Canvas canvas;
			try {
				bitmap = BitmapUtils.createBitmap(width, height, mode);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "Out of memory detected");
				return null;
			}
            canvas = new Canvas(bitmap);
            d.setBounds(0, 0, width, height);
            d.draw(canvas);
		}
		
		return bitmap;
	}
}
