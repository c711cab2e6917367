/*
 * Provides helpers for listing asset or file folders, along with small math, text-metric and
 * rectangle routines. The folder listers build on each other: the plain listing goes through LUri,
 * the extension filter works on that result, and the path variants prefix the folder name onto
 * either list. The other methods are independent and change only the objects passed to them.
 */
package com.selverel.makeup.base.common;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.selverel.math.MFRect;
import com.selverel.utils.AppKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class GeneralUtility {
	
	private static String TAG = "GeneralUtility";
	
	public static String[] loadFilenamesFromAssetFolder(String assetFolder)
	{
		// Load a list of filenames from the assets folder (no extension filter).
		LUri lUri = new LUri(assetFolder);
		
		String[] filenames = null;
		// An IOException is rethrown unchecked, so callers never handle a checked failure. An
		// empty or missing folder comes back as null instead.
		try {
			filenames = lUri.list();
		} catch (IOException e) {
			throw new RuntimeException("Could not load files from folder: " + assetFolder );
		}
		
		if (filenames == null) 
			Log.e(TAG, "could not load " + assetFolder);
		
		return filenames;
	}

	public static String[] loadFilenamesFromAssetFolder(String assetFolder, String[] extensions)
	{
		// Load a list of filenames from the assets folder (filter by extension).
		String[] beforeFilter = loadFilenamesFromAssetFolder(assetFolder);
		
		ArrayList<String> afterFilter = new ArrayList<String>();
		
		String[] filenames = null;
		if (beforeFilter == null) 
		{
			filenames = null;
		}
		else
		{
			for (String file : beforeFilter) 
			{
				// The extension is the text after the last dot, lowercased, so "Blush.PNG" gives
				// "png". A name with no dot yields the whole name, because lastIndexOf returns -1
				// and substring then starts at 0.
				String ext = file.substring(file.lastIndexOf(".") + 1);
	            ext = ext.toLowerCase(Locale.US);
				
				for (String filter : extensions) 
				{
	        		// Only lowercase entries in extensions can match, because ext is always
	        		// lowercased. If no file matches, the result is an empty array rather than
	        		// null.
	        		if (ext.equals(filter)) 
	        		{
	        			afterFilter.add(file);
	        			break;
	        		}
	        	}
			}
			
			filenames = new String[afterFilter.size()];
			afterFilter.toArray(filenames);
		}
		
		return filenames;
	}
	
	public static String[] loadFilepathsFromAssetFolder(String assetFolder)
	{
		String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(assetFolder);
		
		if (filenames == null) return null; 
		
		int i = 0;
		for (String filename : filenames) 
		{
			String assetPath = assetFolder + "/" + filename;
			// This overwrites the listed array in place, so "a.png" in folder "looks" becomes
			// "looks/a.png".
			filenames[i++] = assetPath;
		}
		
		return filenames;
	}

	public static String[] loadFilepathsFromAssetFolder(String assetFolder, String[] extensions)
	{
		String[] filenames = GeneralUtility.loadFilenamesFromAssetFolder(assetFolder, extensions);
		
		if (filenames == null) return null; 
		
		int i = 0;
		for (String filename : filenames) 
		{
			String assetPath = assetFolder + "/" + filename;
			filenames[i++] = assetPath;
		}
		
		return filenames;
	}

    
	public static int stringArrayContains(String[] collection, String target)
	{
		// Tests to see if the target exists in the collection.
		// If the target exists in the collection, then this will return its index.
		// If the target isn't found in the collection, then return -1.
		int indexFound = -1;
		
		int counter = 0;
        for (String check : collection)
        {
        	// Calling equals on target lets null entries in collection be skipped, but target
        	// itself must not be null.
        	if (target.equals(check))
        	{
        		indexFound = counter;
        		break;
        	}
        	counter++;
        }
		return indexFound;
	}
	
	// linear interpolation: y on the line through (x1, y1) and (x2, y2)
	public static int interpolate(int x, int x1, int y1, int x2, int y2)
	{
		// Example: interpolate(5, 0, 10, 10, 20) gives t = 0.5 and y = 15. The int cast truncates
		// toward zero, and an x outside x1..x2 extrapolates along the same line.
		double t = ((double)(x - x1))/(x2 - x1);
		int y = (int) (y1 + t * (y2 - y1));
		return y;
	}
	
	public static int getTextHeight(Paint paint)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
        // Android reports ascent as negative because it lies above the baseline, so it is negated
        // and added to descent to get the full text height.
        float height = -fm.ascent + fm.descent;
        return (int)height;
	}

	public static int getTextAscent(Paint paint)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = -fm.ascent;
        return (int)ascent;
	}

	public static float[] convertIntToFloat(int[] nums, int start, int length)
	{
		float[] floats = new float[length];
		// The caller must keep start + length <= nums.length, since the loop reads nums[start]
		// through nums[start + length - 1].
		for (int i = 0; i < length; i++)
			floats[i] = nums[i + start];
		return floats;
	}
	
	public static RectF convertMFRectToRectF(MFRect mfRect)
	{
		RectF rectf = new RectF(mfRect.x, mfRect.y, mfRect.right(), mfRect.bottom());
		return rectf;
	}
	
	public static String getStringFromResources(int id)
	{
		return AppKeys.getContext().getResources().getString(id);
	}
	
	public static double getAspectRatio(Bitmap bmp)
	{
		// The double cast avoids integer division, so a 1920 x 1080 bitmap gives about 1.78
		// instead of 1.
		return bmp.getWidth()/(double)bmp.getHeight();
	}
	
	public static void expandRectF(RectF rect, float scale)
	{
		// expand the rect without changing the center
		float xPad = 0.5f*(scale - 1.0f)*(rect.width());
		// Example: a width of 100 and a scale of 1.2 give an xPad of 10, so the rect grows to 120
		// wide around the same center. A scale below 1 shrinks it.
		float yPad = 0.5f*(scale - 1.0f)*(rect.height());
		
		rect.left -= xPad;
		rect.top -= yPad;
		rect.right += xPad;
		rect.bottom += yPad;
	}
	
	public static void getRectFUnion(RectF rect1, RectF rect2, RectF dst)
	{	
		// All four edges are read before dst is written, so dst may be the same object as rect1 or
		// rect2.
		float left = Math.min(rect1.left, rect2.left);
		float top = Math.min(rect1.top, rect2.top);
		float right = Math.max(rect1.right, rect2.right);
		float bottom = Math.max(rect1.bottom, rect2.bottom);
		
		dst.left = left;
		dst.top = top;
		dst.right = right;
		dst.bottom = bottom;
	}
	
	public static void emptyRect(Rect rect)
	{
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		rect.bottom = 0;
	}
	
	public static void emptyRect(RectF rect)
	{
		rect.left = 0;
		rect.top = 0;
		rect.right = 0;
		rect.bottom = 0;
	}
	
    public static int getNextMultiple(int base, int value)
    {
    	// For a positive base and a non-negative value, this rounds up to a multiple of base. With
    	// base 8, value 13 gives rem 5 and a result of 16, while 16 stays 16. A base of 0 throws
    	// ArithmeticException.
    	int rem = value % base;
    	if (rem != 0)
    		value = value - rem + base;
    	return value;
    }
}
