package com.selverel.makeup.base.common;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.SeekBar;

public class ViewUtility {
	public static void applyThemeToSeekBar(SeekBar seekbar, 
			int width, int height,
			int colorBgFill, int colorProgress, int colorThumb)
	{
	    // side is the smaller of width and height, so the sizes below scale with the bar's
	    // thickness. For example, 300x50 gives side 50, padding 10 and thumbPadding -1.
	    int side = Math.min(height, width);
	    //Make the bg and progress drawables
	    int padding = (int)(side * 0.2);
	    int thumbPadding = -(int)(padding * 0.1);

	    //Make the drawable for the background
	    float rounding = side / 3;  // the bigger the number the less rounded
	    GradientDrawable background = new GradientDrawable();
	    background.setColor(colorBgFill);
	    background.setCornerRadius(rounding);
	    background.setSize(width, height);
	    InsetDrawable gdBG = new InsetDrawable(background, padding);

	    // drawable for the filled part of the seek bar
	    GradientDrawable dprogress = new GradientDrawable();
	    dprogress.setColor(colorProgress);
	    dprogress.setCornerRadius(rounding);
	    dprogress.setSize(width, height);
	    //Set the progess
	    ClipDrawable progress = new ClipDrawable(dprogress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

	    // now combine our GradientDrawables into a list
	    Drawable[] progresslayers = {gdBG, progress};
	    // and apply it as our seekbars progress
	    LayerDrawable pbprogress = new LayerDrawable(progresslayers);

	    //Get the fractional progress and convert to 10'000th
	    double progressLevel = (double) seekbar.getProgress() / seekbar.getMax();
	    // Drawable levels run 0..10000, and the ClipDrawable shows level/10000 of its width. For
	    // example, progress 30 of max 120 gives 2500. If max is 0, the double division gives NaN
	    // (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
	    int level = (int) (progressLevel * 10000.0);

	    // Once we set this progress drawable, we can set the level of the layer
	    // subdrawables. Do not rearange or else the level indicator will be null
	    seekbar.setProgressDrawable(pbprogress);
	    seekbar.getProgressDrawable().setLevel(level);

	    // this sets the minimal height for the progress bar
	    seekbar.setMinimumHeight(height);

	    // padding is reused here at 10% of side. For example, side 50 gives padding 5 and
	    // thumbsize 47 - 10 = 37.
	    padding = (int)(side * 0.1);
	    int thumbsize =  (int)(side * .95)-(padding*2);
	    seekbar.setPadding(0, padding, 0, padding);

	    //thumb (should be draggable circle)
	    ShapeDrawable drthumb = new ShapeDrawable(new OvalShape());
	    drthumb.getPaint().setColor(colorThumb);
	    drthumb.setIntrinsicHeight(thumbsize);
	    drthumb.setIntrinsicWidth(thumbsize);
	    seekbar.setThumb(drthumb);

	    // shift the thumb relative to the progress bar
	    seekbar.setThumbOffset(thumbPadding); // should be negative, this way it meets up with width of progressbar
	}

}
