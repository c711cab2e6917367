/*
 * Supplies four custom typefaces, loaded lazily from the app's assets and cached in static fields,
 * and measures text with a Paint. Each typeface getter loads its file once through the asset
 * manager from AppKeys and falls back to Typeface.DEFAULT if loading yields null. It caches
 * whichever result it got, so a null load is not retried. getTextSizeFor searches for a text size
 * whose rendered width fits a bound, and the three metric helpers read the paint's current font
 * metrics.
 */
package com.selverel.libs.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.selverel.utils.AppKeys;

public class FontUtils {
	
	final static String TAG = FontUtils.class.getSimpleName();
	
	private static Typeface mHero;
	private static Typeface mHeroLight;
	
	public static Typeface getHeroTypeFace() {
		if(mHero == null) {
			String fontPath = "libs/Fonts/Hero.otf";
			Typeface tf = Typeface.createFromAsset(AppKeys.getAssetManager(), fontPath);
			if(tf == null) {
				Log.e(TAG, "Could not load " + fontPath);
				tf = Typeface.DEFAULT;
			}
			mHero = tf;
		}
		return mHero;
	}
	
	public static Typeface getHeroLightTypeFace() {
		if(mHeroLight == null) {
			String fontPath = "libs/Fonts/HeroLight.otf";
			Typeface tf = Typeface.createFromAsset(AppKeys.getAssetManager(), fontPath);
			if(tf == null) {
				Log.e(TAG, "Could not load " + fontPath);
				tf = Typeface.DEFAULT;
			}
			mHeroLight = tf;
		}
		return mHeroLight;
	}
	
	private static Typeface mRobotoBlack;
	public static Typeface getRobotoBlackTypeFace() {
		if(mRobotoBlack == null) {
			String fontPath = "libs/Fonts/RobotoBlack.ttf";
			Typeface tf = Typeface.createFromAsset(AppKeys.getAssetManager(), fontPath);
			if(tf == null) {
				Log.e(TAG, "Could not load " + fontPath);
				tf = Typeface.DEFAULT;
			}
			mRobotoBlack = tf;
		}
		return mRobotoBlack;
	}
	
	private static Typeface mRobotoLight;
	public static Typeface getRobotoThinTypeFace() {
		if(mRobotoLight == null) {
			String fontPath = "libs/Fonts/RobotoThin.ttf";
			Typeface tf = Typeface.createFromAsset(AppKeys.getAssetManager(), fontPath);
			if(tf == null) {
				Log.e(TAG, "Could not load " + fontPath);
				tf = Typeface.DEFAULT;
			}
			mRobotoLight = tf;
		}
		return mRobotoLight;
	}
	
	/**
	 * Measures a fixed sample phrase, so the size fits that phrase's width rather than the
	 * caller's own text.
	 */
	public static float getTextSizeFor(Paint textPaint, float boundWidth, float boundHeight) {
		return getTextSizeFor("Allergy Season", textPaint, boundWidth, boundHeight, 50);
	}
	
	public static float getTextSizeFor(String text, Paint textPaint, float boundWidth, float boundHeight) {
		return getTextSizeFor(text, textPaint, boundWidth, boundHeight, 50);
	}
	
	/**
	 * Bisects between 0 and boundHeight, starting at half the height. It lowers the upper limit
	 * when the measured width is too wide and raises the lower limit when it is too narrow, and
	 * stops once the range is under 0.1 or after maxIterations passes. Example with boundHeight
	 * 40: the first try is 20; if the text is 150 wide in a 100 bound, max becomes 20 and the next
	 * try is 10. The result never exceeds boundHeight, and the paint is left at the last size
	 * tried, not necessarily the returned one.
	 */
	public static float getTextSizeFor(String text, Paint textPaint, float boundWidth, float boundHeight, int maxIterations) {    
	    float textSize = boundHeight;
	    float max = textSize;
	    float min = 0;
	    Rect textBound = new Rect();
	    
	    // binary search for the size whose text width matches boundWidth
	    textSize = Float.valueOf(boundHeight * .5f);
	    for(int i = 0; i < maxIterations; i++) {
	        textPaint.setTextSize(textSize);
	        
	        textPaint.getTextBounds(text, 0, text.length(), textBound);
	        if(textBound.width() > boundWidth) {
	        	max = textSize;
	        }
	        else if(textBound.width() < boundWidth) {
	        	min = textSize;
	        }
	        textSize = (max + min) / 2;
	        if (max - min < 0.1f)
	        	break;
	    }
	    return textSize;
	}
	
	public static float getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Android reports ascent as a negative offset above the baseline, so negating it and
		// adding descent gives the full glyph height from top to bottom.
		float height = -fm.ascent + fm.descent;
		return height;
	}
	
	public static float getTextAscent(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float ascent = -fm.ascent;
		return ascent;
	}
	
	public static float getTextDescent(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float descent = fm.descent;
		return descent;
	}
}
