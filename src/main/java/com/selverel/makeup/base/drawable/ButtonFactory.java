/*
 * Builds state-list button faces. The two-drawable form shows the first drawable when pressed or
 * selected, and the second for every other state. The asset form decodes the image, draws a
 * colour-filtered copy of it, and wraps both bitmaps in drawables using the app context's
 * resources.
 */
package com.selverel.makeup.base.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;

import java.io.IOException;

/** Button faces that show "on" while pressed or selected and "off" otherwise. */
public class ButtonFactory {

	public static Drawable getOnOffButtonDrawable(Drawable on, Drawable off) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, on);
		states.addState(new int[] { android.R.attr.state_selected }, on);
		// The wildcard entry must come last, because a state list takes the first matching entry
		// and the wildcard matches every state.
		states.addState(StateSet.WILD_CARD, off);
		return states;
	}

	/** "on" is the asset's image, "off" the same image drawn through the filter */
	public static Drawable getOnOffButtonDrawable(String assetPath, ColorFilter offFilter, int maxPixelCount) {
		Bitmap onBmp = null;
		try {
			onBmp = BitmapUtils.decode(assetPath, Bitmap.Config.ARGB_8888, false, maxPixelCount);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed decode, whether it threw or returned null, ends in a NullPointerException
		// naming the asset.
		if (onBmp == null)
			throw new NullPointerException("Failed to get: " + assetPath);
		Bitmap offBmp = BitmapUtils.createBitmap(onBmp.getWidth(), onBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(offFilter);
		// The filtered copy has the original's dimensions, so both states are drawn at the same
		// size.
		new Canvas(offBmp).drawBitmap(onBmp, 0, 0, paint);
		Resources res = AppKeys.getContext().getResources();
		return getOnOffButtonDrawable(new BitmapDrawable(res, onBmp), new BitmapDrawable(res, offBmp));
	}
}
