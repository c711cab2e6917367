/*
 * Builds a clickable vertical button out of an ImageView and a SmartTextView, with the label
 * placed above or below the image or left out. Both children copy the container's pressed,
 * selected and enabled state, so styling follows the button as a whole. Image tints go through the
 * paints of a ReloadableBitmapDrawable, and label colors go through a ColorStateList. The
 * setImage...Color and setImage...Alpha methods only act when the current drawable is a
 * ReloadableBitmapDrawable, as installed by a setImage(path, ...) overload; for any other drawable
 * they do nothing.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selverel.libs.drawable.ReloadableBitmapDrawable;

public class LabelledImageButton extends LinearLayout {
	static final String TAG = LabelledImageButton.class.getSimpleName();
	
	/**
	 * Applied by setTextLocation. With HIDDEN only the image is a child, and since LinearLayout
	 * sums the weights of the children present, the image's 0.7 weight then fills the whole
	 * height.
	 */
	public static enum TextLocation {
		ABOVE,
		BELOW,
		HIDDEN
	}
	
	ImageView mImageButton;
	SmartTextView mTextLabel;
	/**
	 * Holds the layout chosen by the most recent setTextLocation call.
	 */
	TextLocation mTextLocation;

	public LabelledImageButton(Context context) {
		super(context);
		init();
	}

	public LabelledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		
		// set up image button
		mImageButton = new ImageView(getContext());
		// Zero height plus weight splits the vertical space 70:30 with the label's 0.3. For
		// example, a 100 px tall button gives 70 px to the image and 30 px to the label.
		mImageButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.7f));
		mImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// set up text label
		mTextLabel = new SmartTextView(getContext());
		mTextLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.3f));
		mTextLabel.setTextSizePercentage(-1, 0.5f);
		
		// The container is the clickable view and takes every touch. Duplicating its state is what
		// lets the drawable's state paints and the label's ColorStateList react to a press on the
		// button.
		mImageButton.setDuplicateParentStateEnabled(true);
		mTextLabel.setDuplicateParentStateEnabled(true);
		
		// Must run after both children exist, because it adds them to the layout.
		setTextLocation(TextLocation.BELOW); // default configuration is text below image
	}
	
	public ImageView getImageButton() {
		return mImageButton;
	}
	
	public SmartTextView getTextLabel() {
		return mTextLabel;
	}
	
	public void setImage(String path, int pixelCount) {
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
		dr.maxPixelCount = pixelCount;
		mImageButton.setImageDrawable(dr);
	}
	
	/**
	 * setHasState(true) turns on the state-dependent paints. SRC_ATOP recolors only where the
	 * bitmap already has pixels, so transparent areas stay transparent when pressed.
	 */
	public void setImage(String path, int pixelCount, int pressColor) {
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
		dr.maxPixelCount = pixelCount;
		dr.setHasState(true);
		dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
		mImageButton.setImageDrawable(dr);
	}
	
	public void setImage(String path, int pixelCount, int pressColor, int selectColor) {
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
		dr.maxPixelCount = pixelCount;
		dr.setHasState(true);
		dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
		dr.getSelectPaint().setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP));
		mImageButton.setImageDrawable(dr);
	}
	
	public void setImage(String path, int pixelCount, int defaultColor, int pressColor, int selectColor) {
		ReloadableBitmapDrawable dr = new ReloadableBitmapDrawable(path);
		dr.maxPixelCount = pixelCount;
		dr.setHasState(true);
		dr.getDefaultPaint().setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP));
		dr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
		dr.getSelectPaint().setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP));
		mImageButton.setImageDrawable(dr);
	}
	
	public void setImageDrawable(Drawable dr) {
		mImageButton.setImageDrawable(dr);
	}
	
	/**
	 * Unlike the press, select and disable setters, this one does not call setHasState, so it
	 * leaves state handling as it was.
	 */
	public void setImageDefaultAlpha(int alpha) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getDefaultPaint().setAlpha(alpha);
		}
	}
	
	public void setImageDefaultColor(int defaultColor) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getDefaultPaint().setColorFilter(new PorterDuffColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP));
		}
	}

	/**
	 * Also turns on state handling, so the press paint is used even when the drawable came from
	 * the plain setImage(path, pixelCount) overload.
	 */
	public void setImagePressAlpha(int alpha) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getPressPaint().setAlpha(alpha);
			rdr.setHasState(true);
		}
	}
	
	public void setImagePressColor(int pressColor) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getPressPaint().setColorFilter(new PorterDuffColorFilter(pressColor, PorterDuff.Mode.SRC_ATOP));
			rdr.setHasState(true);
		}
	}
	
	public void setImageSelectAlpha(int alpha) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getSelectPaint().setAlpha(alpha);
			rdr.setHasState(true);
		}
	}
	
	public void setImageSelectColor(int selectColor) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getSelectPaint().setColorFilter(new PorterDuffColorFilter(selectColor, PorterDuff.Mode.SRC_ATOP));
			rdr.setHasState(true);
		}
	}
	
	public void setImageDisableColor(int disableColor) {
		Drawable dr = mImageButton.getDrawable();
		if (dr instanceof ReloadableBitmapDrawable) {
			ReloadableBitmapDrawable rdr = (ReloadableBitmapDrawable) dr;
			rdr.getDisablePaint().setColorFilter(new PorterDuffColorFilter(disableColor, PorterDuff.Mode.SRC_ATOP));
			rdr.setHasState(true);
		}
	}
	
	public void setImagePadding(int left, int top, int right, int bottom) {
		mImageButton.setPadding(left, top, right, bottom);
	}
	
	public void setImageBackground(int backgroundColor) {
		mImageButton.setBackgroundColor(backgroundColor);
	}
	
	public void setText(String text) {
		setText(text, Typeface.DEFAULT, Gravity.CENTER);
	}
	
	public void setText(String text, int gravity) {
		setText(text, Typeface.DEFAULT, gravity);
	}
	
	public void setText(String text, Typeface tf, int gravity) {
		mTextLabel.setText(text);
		mTextLabel.setTypeface(tf);
		mTextLabel.setGravity(gravity);
	}
	
	public void setTextColor(int color) {
		mTextLabel.setTextColor(color);
	}
	
	/**
	 * A ColorStateList uses the first entry whose states match. WILD_CARD matches every state, so
	 * it must stay last or the pressed color would never show.
	 */
	public void setTextColors(int defaultColor, int pressColor) {
		int[][] states = new int[][] {
			new int[] { android.R.attr.state_pressed },
			StateSet.WILD_CARD
		};

		int[] colors = new int[] {
			pressColor,
			defaultColor
		};

		mTextLabel.setTextColor(new ColorStateList(states, colors));
	}
	
	public void setTextColors(int defaultColor, int pressColor, int selectColor) {
		int[][] states = new int[][] {
			new int[] { android.R.attr.state_pressed },
			new int[] { android.R.attr.state_selected },
			StateSet.WILD_CARD
		};

		int[] colors = new int[] {
			pressColor,
			selectColor,
			defaultColor
		};

		mTextLabel.setTextColor(new ColorStateList(states, colors));
	}
	
	/**
	 * The negated state_enabled entry matches a disabled button. Because pressed and selected come
	 * first, a disabled but selected button shows selectColor, not disableColor.
	 */
	public void setTextColors(int defaultColor, int pressColor, int selectColor, int disableColor) {
		int[][] states = new int[][] {
			new int[] { android.R.attr.state_pressed },
			new int[] { android.R.attr.state_selected },
			new int[] { -android.R.attr.state_enabled },
			StateSet.WILD_CARD
		};

		int[] colors = new int[] {
			pressColor,
			selectColor,
			disableColor,
			defaultColor
		};

		mTextLabel.setTextColor(new ColorStateList(states, colors));
	}
	
	public void setTextBackground(int backgroundColor) {
		mTextLabel.setBackgroundColor(backgroundColor);
	}
	
	public void setTextLocation(TextLocation location) {
		// Clearing first keeps repeated calls from adding a child that already has a parent, which
		// Android rejects with an IllegalStateException.
		removeAllViews();
		
		switch (location) {
			case ABOVE:
				addView(mTextLabel);
				addView(mImageButton);
				break;
			case BELOW:
				addView(mImageButton);
				addView(mTextLabel);
				break;
			case HIDDEN:
				addView(mImageButton);
				break;
		}
		
		mTextLocation = location;
	}
	
	/**
	 * Replaces both children's layout params outright. For example, weights (1, 0) with the label
	 * BELOW leave the label with no height.
	 */
	public void setLayoutWeights(float imageWeight, float textWeight) {
		mImageButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, imageWeight));
		mTextLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, textWeight));
	}
	
	/**
	 * Returning true sends every touch to this container's own onTouchEvent, so the ImageView and
	 * the label never receive touches, and clicks are handled on the whole button.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true; // deny propagation
	}
}
