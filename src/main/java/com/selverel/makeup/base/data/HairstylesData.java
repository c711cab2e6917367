/*
 * Public-field record for one hairstyle entry, with no behaviour or validation.
 */
package com.selverel.makeup.base.data;

import com.selverel.math.Vector2D;

public class HairstylesData {
	public int HairStyleId;
	public String name;
	public String thumbnail;
	public Vector2D[] points;
	public String version;
	public String front;
	public String alpha;
	public int[] histogram;
	public int color;
	public int category;
	public boolean isPremium;
	public int lastModified;
}
