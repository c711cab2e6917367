package com.selverel.makeup.base.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.makeup.base.R;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.HashMap;

/**
 * Per-device memory budgets. The static block sets tiers by memory class. mMemoryMultiplier then
 * scales them, is adjusted across launches, and is persisted.
 */
public class MemoryManager {

	public static final String TAG = MemoryManager.class.getSimpleName();

	private static double photoPercentMem;
	private static double photoThumbPercentMem;
	private static double addonPercentMem;
	
	private static int fitScreenSize;
	
	private static int scaleIconLarge;
	private static int scaleIconMedium;
	private static int scaleIconSmall;
	
	private static int scaleHair;

	private static boolean isLowMemory;
	
	public static int undoStackSize;
	
	public static int numAddons;
	
	static
	{
		// Get current memory class
		int defMemory = DeviceInfo.getMemoryClass(); // MB
		int maxMemory = DeviceInfo.getMaxMemory(); // MB
		int maxScreenSize = DeviceInfo.getLargestWidth();
		int minScreenSize = DeviceInfo.getSmallestWidth();
		
		Log.d(TAG, "Default memory = " + defMemory);
		Log.d(TAG, "Max memory = " + maxMemory);
		Log.d(TAG, "Min screen size = " + minScreenSize);
		Log.d(TAG, "Max screen size = " + maxScreenSize);
		
		// Screen size is raised to at least 320.
		if (maxScreenSize < 320) maxScreenSize = 320;
		
		if (maxScreenSize < 240) maxScreenSize = 240;
		
		// The percent of memory to use for the final, shared texture photo
		photoPercentMem = (1/16.0);
		
		// The percent of memory to use for the final, shared texture photo thumbnail
		photoThumbPercentMem = (1/40.0);

		// The percent of memory to use for addon products
		addonPercentMem = (1/160.0);
		
		// Size of view-screen highres rendering. May go down for low memory.
		fitScreenSize = maxScreenSize;
		
		isLowMemory = false;
		
		// Icon scales, undo depth and addon count by memory class
		if (defMemory <= 24)
		{			
			// These negative scale values are passed on as-is by the getPixelCountFor*Icon and
			// Hair getters.
			scaleIconLarge = -2; // 1/4th
			scaleIconMedium = -2; // 1/4th
			scaleIconSmall = -1;
			scaleHair = -4; // 1/16th
			
			isLowMemory = true;
			
			undoStackSize = 3;
			
			numAddons = 3;
		}
		else if (defMemory <= 48)
		{
			scaleIconLarge = -1;
			scaleIconMedium = -1;
			scaleIconSmall = -1;
			scaleHair = -2;
			
			undoStackSize = 5;
			
			numAddons = 5;
		}
		else if (defMemory <= 64)
		{

			scaleIconLarge = -1;
			scaleIconMedium = -1;
			scaleIconSmall = -1;
			scaleHair = -2;
			
			undoStackSize = 10;
			
			numAddons = 8;
		}
		else
		{
			scaleIconLarge = -1; // 1/2 size
			scaleIconMedium = -1; // 1/2 size
			scaleIconSmall = -1;
			scaleHair = -1; // 1/2
			
			undoStackSize = 20;
			
			numAddons = 10;
		}	
		
		// Only the two middle tiers check headroom. Example: default 48, max 64 gives 16 < 24, so
		// budgets shrink by a quarter.
		if (defMemory > 24 && defMemory <= 64)
		{
			// Little headroom between the default and the max memory
			if ((maxMemory - defMemory) < (defMemory/2))
			{
				//make everything a little smaller
				photoPercentMem *= 0.75;
				photoThumbPercentMem *= 0.75;
				addonPercentMem *= 0.75;
				
				scaleIconLarge = -2;
				fitScreenSize = (int)(fitScreenSize*0.75);
				isLowMemory = true;
			}
		}
	}
	
	/**
	 * Initialized after the static block runs, which never reads it. Starts at 1.0 until
	 * loadMemoryMultiplier.
	 */
	private static double mMemoryMultiplier = 1.0;
	
	// persistent preferences
	protected static final String PREFS_NAME_MEMORY = "memory";

	protected static final String PREFS_MM_MAX = "mm_max";
	protected static final String PREFS_MM_START = "mm_start";	
	protected static final String PREFS_MM_END = "mm_end";
	
	protected static SharedPreferences getPreference()
	{
		return AppKeys.getContext().getSharedPreferences(PREFS_NAME_MEMORY, Context.MODE_PRIVATE);
	}
	
	public static void recordMemoryMultiplier()
	{
		SharedPreferences.Editor memoryEdit = getPreference().edit();
		// SharedPreferences has no double type, so doubles are stored as their raw long bits and
		// read back with longBitsToDouble.
		memoryEdit.putLong(PREFS_MM_END, Double.doubleToRawLongBits(mMemoryMultiplier));		
		memoryEdit.commit();
	}
	
	public static void loadMemoryMultiplier()
	{
		// Start at the highest the memory multiplier can be
		double max = 1.;
		
		// When app starts, assume it is the same as it was last time we started up
		double lastStart = 1.;
		
		// This is computed each time the app starts up
		double newStart = 1.;
		
		// This we assume to be the size we shutdown with last time despite the app closing.
		double lastEnd = 1.;
		
		SharedPreferences memoryPref = getPreference();
		
		max = Double.longBitsToDouble(memoryPref.getLong(PREFS_MM_MAX, Double.doubleToRawLongBits(max)));
		lastStart = Double.longBitsToDouble(memoryPref.getLong(PREFS_MM_START, Double.doubleToRawLongBits(lastStart)));
		lastEnd = Double.longBitsToDouble(memoryPref.getLong(PREFS_MM_END, Double.doubleToRawLongBits(lastEnd)));
		
		// Example: start 1.0, end 0.81 gives a new start of 0.905. Otherwise, end 0.8 with max 1.0
		// gives 0.9.
		if (lastStart > lastEnd)
		{
			// App closed due to memory. Go half way between the two.
			max = lastStart;
			newStart = (lastStart + lastEnd) / 2.0;
		}
		else
		{
			// App closed peacefully, meaning it can use more memory if it wants.
			newStart = lastEnd + ((max - lastEnd) * 0.5);
		}
		
		Log.d(TAG, "MemoryMultiplier: last start "+lastStart+", last end "+lastEnd+", max "+max+", new start "+newStart);
		
		// Save this as the new max
		SharedPreferences.Editor memoryEdit = memoryPref.edit();
		memoryEdit.putLong(PREFS_MM_MAX, Double.doubleToRawLongBits(max));		
		
		// Save this as the new start point. However, this can be over written as the app continues to run.
		memoryEdit.putLong(PREFS_MM_START, Double.doubleToRawLongBits(newStart));
		
		// commit writes synchronously, so the values are saved even if the app dies right after.
		memoryEdit.commit();
		
		mMemoryMultiplier = newStart;
	}
	
	// If you know that the user will have a pause, do garbage collection
	public static void triggerGC()
	{
		// Explicit GC only when the tier or an earlier out-of-memory marked the device low-memory.
		if (isLowMemory)
			System.gc();
	}
	
	public static double getMemoryMultiplier()
	{
		return mMemoryMultiplier;
	}
	
	public static void reduceForLowMemory()
	{
		// Low memory detected, let's get smaller
		mMemoryMultiplier *= 0.9;
		// Floor of 0.4. From 1.0, the ninth reduction (0.9^9 ≈ 0.387) is clamped to 0.4.
		if (mMemoryMultiplier < 0.4)
			mMemoryMultiplier = 0.4;
		
		Log.d(TAG, "Memory Multiplier reduced: "+mMemoryMultiplier);
		// This is the only place that writes the end value read by loadMemoryMultiplier.
		recordMemoryMultiplier(); // save for later
	}
	
	public static void onOutOfMemoryDetected(boolean silent)
	{
		if (!silent)
		{
			DialogUtils.makeToast(R.string.toast_nomem_message);
		}
		Log.e(TAG, "Out of memory detected.");
		
		isLowMemory = true;
		
		// Force GC to clear any non-vital data
		System.gc();
		
		// Flurry tracking
		flurryTrackingOfOutOfMemory(DeviceInfo.getMemoryClass(), DeviceInfo.getMaxMemory());
	}
	
	public static void flurryTrackingOfOutOfMemory(int def, int max)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("class", "" + def);
		data.put("combo", "" + def + "/" + max);
		FlurryAgent.logEvent("device_out_of_memory", data);
		
	}
	
	public static int getPixelCountForPhoto()
	{
		// The multiplier is applied twice here, only once for the other budgets. Example: 0.8
		// gives 0.64 of 1/16.
		double newPercent = photoPercentMem*mMemoryMultiplier*mMemoryMultiplier;
		return BitmapUtils.getPixelCountForPercentMemory(newPercent, Bitmap.Config.ARGB_8888);
	}
	
	public static int getPixelCountForPhotoThumb()
	{
		double newPercent = photoThumbPercentMem*mMemoryMultiplier;
		return BitmapUtils.getPixelCountForPercentMemory(newPercent, Bitmap.Config.ARGB_8888);
	}
	
	public static int getPixelCountForAddon()
	{
		double newPercent = addonPercentMem*mMemoryMultiplier;
		return BitmapUtils.getPixelCountForPercentMemory(newPercent, Bitmap.Config.ARGB_8888);
	}
	
	public static int getPixelCountForFitScreen()
	{
		int newPixelCap = (int)(fitScreenSize*mMemoryMultiplier);
		return BitmapUtils.getPixelCountForSize(newPixelCap, DeviceInfo.getMemoryClass());
	}
	
	public static int getPixelCountForHair()
	{
		int newScale = scaleHair;
		// Below 0.5 the hair scale doubles, e.g. -1 becomes -2 and -4 becomes -8.
		if (mMemoryMultiplier < 0.5)
			newScale *= 2;
		return newScale;
	}
	
	public static int getPixelCountForLargeIcon()
	{
		int newScale = scaleIconLarge;
		// Only a scale of -1 is doubled to -2. Smaller scales are left unchanged.
		if (mMemoryMultiplier < 0.5 && newScale == -1)
			newScale *= 2;
		return newScale;
	}
	
	public static int getPixelCountForMediumIcon()
	{
		int newScale = scaleIconMedium;
		if (mMemoryMultiplier < 0.5 && newScale == -1)
			newScale *= 2;
		return newScale;
	}
	
	public static int getPixelCountForSmallIcon()
	{
		return scaleIconSmall;
	}
	
	public static String getMemoryInfo()
	{
		String info = "Memory: "+DeviceInfo.getMemoryClass()+" / "+DeviceInfo.getMaxMemory()+
				". mm = "+mMemoryMultiplier; 
		return info;
	}
	
	public static void printBitmapInfo(Bitmap bmp, String bmpName)
	{
		// rowBytes * height is computed as int, then widened to long.
		long bmpSize = bmp.getRowBytes()*bmp.getHeight();
		Log.d(TAG, "Bitmap ("+bmpName+") config: "+bmp.getConfig()+" size: "+bmp.getWidth()+" x "+bmp.getHeight()+
				" = "+DeviceInfo.formatSize(bmpSize));
	}
	
	public static void printStringInfo(String str, String strName)
	{
		// Reports the character count, not the byte size.
		Log.d(TAG, "String ("+strName+") size: "+DeviceInfo.formatSize(str.length()));
	}

}
