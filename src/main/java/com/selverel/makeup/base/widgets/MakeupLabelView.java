/*
 * Inflates a horizontal row holding a text label and a clickable remove button (icon plus text),
 * then styles them in code. It reaches the inflated views by child position. The layout must
 * therefore keep the label at index 0, and at index 1 a LinearLayout holding an ImageView and then
 * a TextView. The click listener and the label text are set on those same positions.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.libs.drawable.ReloadableBitmapDrawable;
import com.selverel.libs.utils.FontUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.MemoryManager;

public class MakeupLabelView extends LinearLayout  {

	TextView mLabel;
	ImageView mButtonImage;
	TextView mButtonText;
	
	public MakeupLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	
	private void init() {
		// Initialize layout
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_makeup_label, this);
        setOrientation(LinearLayout.HORIZONTAL);
        
        
        // Modify text label
        TextView tv = (TextView)getChildAt(0);
        tv.setTypeface(FontUtils.getHeroTypeFace());
        
        
        // Modify button
        LinearLayout buttonContainer = (LinearLayout)getChildAt(1);
        buttonContainer.setClickable(true);
        ImageView iv = (ImageView)buttonContainer.getChildAt(0);
        
        // The icon is loaded from the assets and capped at MemoryManager's medium-icon pixel
        // count.
        ReloadableBitmapDrawable imDr = new ReloadableBitmapDrawable("asset://Layout/remove.png");
        imDr.maxPixelCount = MemoryManager.getPixelCountForMediumIcon();
        iv.setImageDrawable(imDr);
        
        TextView textView = (TextView)buttonContainer.getChildAt(1);
        textView.setTypeface(FontUtils.getHeroTypeFace());
		
        ButtonDrawable overlayDr = new ButtonDrawable();
        overlayDr.toColor = getResources().getColor(R.color.highlight_gray);
        buttonContainer.setBackgroundDrawable(overlayDr); // To show a highlight region
		
        mLabel = tv;
        mButtonImage = iv;
        mButtonText = textView;
	}
	
	
	/**
	 * The listener goes on the container made clickable in init, so the icon and text act together
	 * as one button.
	 */
	public void setOnRemoveClickedListener(View.OnClickListener l) {
		LinearLayout buttonContainer = (LinearLayout)getChildAt(1);
		buttonContainer.setOnClickListener(l);
	}
	
	public void setTextLabel(int textId) {
		TextView tv = (TextView)getChildAt(0);
		tv.setText(textId);
	}
	
	/**
	 * Sizes both texts together; unitType is a TypedValue unit such as COMPLEX_UNIT_SP.
	 */
	public void setTextSize(int unitType, float textSize) {
		mLabel.setTextSize(unitType, textSize);
		mButtonText.setTextSize(unitType, textSize);
	}
	
}
