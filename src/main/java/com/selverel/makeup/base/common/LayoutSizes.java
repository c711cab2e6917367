package com.selverel.makeup.base.common;

import android.util.Log;

import com.selverel.utils.DeviceInfo;

public class LayoutSizes {

	/**
	 * Runs on first use of the class, so DeviceInfo must already report screen values. The fields
	 * below have no initializers; adding any would reset them after this block.
	 */
	static
	{
		calculateSizes();
	}
	
	public static int mainMenuHeight;
	public static int optnMenuHeight;
	public static int listItemHeight;
	
	public static int tinyMenuHeight;

	public static int dialogWidth;

	public static int sliderWidthL;
	public static int sliderWidthS;
	
	public static float textTitle;
	public static float textMainMenu;

	// allow the user to zoom between a certain range
	public static float maxZoom;
	public static float minZoom;

	private static void calculateSizes()
	{
		// all sizes based on screen size
		double screenWidth = DeviceInfo.getScreenWidth();
		
		// get the pixel density of the display
		double ppc = DeviceInfo.ppc();
		
		// for debugging
		Log.e("HAHA", "Screen width " + screenWidth);
		
		// the main menu
		mainMenuHeight = (int) clampValue(screenWidth * 0.2, ppc * 0.75, ppc * 2.0);
		optnMenuHeight = (int) (mainMenuHeight * 1.3);

		// list items (live inside of main menus)
		listItemHeight = (int) (mainMenuHeight * 0.75);

		// menus like the top menu or the undo/redo menu
		tinyMenuHeight = (int) clampValue(screenWidth * 0.06, ppc * 0.25, ppc * 0.5);
		
		// Make the dialog 80% of screen width
		dialogWidth = (int) (screenWidth * 0.8);

		// Sliders
		sliderWidthL = (int) (screenWidth * 0.5);
		sliderWidthS = sliderWidthL / 2;

		// Text height
		textTitle = (float) Math.min(screenWidth * 0.07, ppc * 0.6);
		// Text size is the smaller of a width share and a density cap, so wide low-density screens
		// do not get oversized text.
		textMainMenu = (float) Math.min(screenWidth * 0.035, ppc * 0.4);

		// Pinch Zooming
		maxZoom = 20.0f;
		minZoom = 0.2f;
	}

	public static double clampValue(double target, double min, double max)
	{
		// just a utility function
		// clamps a value between the min and max
		// if min > max, then they are swapped
		// if min == max, then just return the min
		if (min == max)
		{
			target = min;
		}
		else
		{
			double temp;
			if (min > max)
			{
				temp = max;
				max = min;
				min = temp;
			}

			if (target > max)
				target = max;

			if (target < min)
				target = min;
		}
		return target;
	}
}
