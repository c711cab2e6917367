/*
 * Sends analytics events through FlurryAgent, one static method per user action. Each method
 * builds a fresh single-entry map of string parameters and logs it under a fixed event name. The
 * methods share no state and can be called in any order. Integer arguments become their decimal
 * text through string concatenation, so a color int is logged as a signed number such as -16777216
 * rather than as hex.
 */
package com.selverel.makeup.base.common;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryTracking{

	/**
	 * The parameter key "option" is reused by the share, shade-finder and update events, so those
	 * events differ only by their event name.
	 */
	public static void newPhotoOptionSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		FlurryAgent.logEvent("new_photo_option_selected", map);
	}


	public static void shareOptionSelected(String whichStr) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		FlurryAgent.logEvent("share_option_selected", map);
	}

	public static void shadeFinderOptionSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		FlurryAgent.logEvent("shade_finder_option_selected", map);
	}

	public static void crayonColorSelected(int color)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// Appending to "" converts the int to text, so 5 becomes "5".
		map.put("color", color + "");
		FlurryAgent.logEvent("crayon_color_selected", map);
		// Both events get the same map, so one color pick is counted under the crayon-specific
		// event and again under the general color event.
		FlurryAgent.logEvent("color_selected", map);
	}

	public static void crayonSizeSelected(int size)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("size", size + "");
		FlurryAgent.logEvent("crayon_size_selected", map);
	}

	public static void extraMenuSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("extra_menu", whichStr);
		FlurryAgent.logEvent("extra_menu_selected", map);
	}

	public static void compareModeSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mode", whichStr);
		FlurryAgent.logEvent("compare_mode_selected", map);
	}


	public static void modelSelected(String modelStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("model", modelStr);
		FlurryAgent.logEvent("model_selected", map);
	}


	public static void looksSelected(int id)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// The event name is the plural "looks_selected" while the parameter key is "look_id";
		// queries on the analytics side must use these exact strings.
		map.put("look_id", id + "");
		FlurryAgent.logEvent("looks_selected", map);
	}

	public static void hairstyleSelected(int id)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hairstyle_id", id + "");
		FlurryAgent.logEvent("hairstyle_selected", map);
	}

	public static void productSelected(int id)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product_id", id + "");
		FlurryAgent.logEvent("product_selected", map);
	}

	public static void hairColorSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("hair_color", whichStr);
		FlurryAgent.logEvent("hair_color_selected", map);
	}

	public static void filterSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("filter", whichStr);
		FlurryAgent.logEvent("filter_selected", map);
	}

	public static void updateOptionSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("option", whichStr);
		FlurryAgent.logEvent("update_option_selected", map);
	}

	public static void wheelMainMenuSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("main", whichStr);
		// This shares the "wheel_menu" event with wheelMakeupMenuSelected. The parameter key,
		// "main" here and "makeup" there, tells which menu level the choice came from.
		FlurryAgent.logEvent("wheel_menu", map);
	}

	public static void wheelMakeupMenuSelected(String whichStr)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("makeup", whichStr);
		FlurryAgent.logEvent("wheel_menu", map);
	}

	public static void admobPlacement(int position)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		// The ad position is logged as its decimal text under "admob_placement", with no range
		// check.
		map.put("position", position + "");
		FlurryAgent.logEvent("admob_placement", map);
	}
}
