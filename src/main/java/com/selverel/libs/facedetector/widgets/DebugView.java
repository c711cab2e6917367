/*
 * Debug panel that inflates a fixed layout and exposes one setter per child: a reference image
 * with its points, three image overlays and six text lines. The reference container starts hidden
 * and only setReferenceVisibility shows it. hideTextViews hides all six text lines, and no setter
 * makes them visible again.
 */
package com.selverel.libs.facedetector.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.facedetector.R;
import com.selverel.libs.facedetector.drawables.PointsDrawable;

public class DebugView extends RelativeLayout {
	FrameLayout mRefContainer;
	ImageView mRefImage;
	ImageView mRefPoints;
	ImageView mGPUOverlay1, mGPUOverlay2, mGPUOverlay3;
	TextView mText1, mText2, mText3, mText4, mText5, mText6;

	public DebugView(Context context) {
		super(context);
		init();
	}
	
	public DebugView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Inflates debug_view into this layout and caches its children; it must finish before any
	 * setter runs, since each setter dereferences these fields.
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.debug_view, this);
		
		mRefContainer = (FrameLayout) findViewById(R.id.debug_ref_container);
		mRefImage = (ImageView) findViewById(R.id.debug_ref_image);
		mRefPoints = (ImageView) findViewById(R.id.debug_ref_points);
		// The reference panel is hidden by default; setReference alone does not show it.
		setReferenceVisibility(GONE);
		
		mGPUOverlay1 = (ImageView) findViewById(R.id.debug_gpu_overlay1);
		mGPUOverlay2 = (ImageView) findViewById(R.id.debug_gpu_overlay2);
		mGPUOverlay3 = (ImageView) findViewById(R.id.debug_gpu_overlay3);
		
		mText1 = (TextView) findViewById(R.id.debug_text_1);
		mText2 = (TextView) findViewById(R.id.debug_text_2);
		mText3 = (TextView) findViewById(R.id.debug_text_3);
		mText4 = (TextView) findViewById(R.id.debug_text_4);
		mText5 = (TextView) findViewById(R.id.debug_text_5);
		mText6 = (TextView) findViewById(R.id.debug_text_6);
	}

	public void setReferenceVisibility(int visibility) {
		mRefContainer.setVisibility(visibility);
	}
	
	/**
	 * Shows the bitmap with a new PointsDrawable stacked on it, whose content size is set to the
	 * bitmap's width and height; a null image throws here.
	 */
	public void setReference(Bitmap image, float[] points) {
		PointsDrawable drawable = new PointsDrawable();
		drawable.setContentSize(image.getWidth(), image.getHeight());
		drawable.setPoints(points);
		mRefImage.setImageBitmap(image);
		mRefPoints.setImageDrawable(drawable);
	}
	
	public void setGPUOverlay1Drawable(Drawable dr) {
		mGPUOverlay1.setImageDrawable(dr);
	}
	
	public void setGPUOverlay2Drawable(Drawable dr) {
		mGPUOverlay2.setImageDrawable(dr);
	}
	
	public void setGPUOverlay3Drawable(Drawable dr) {
		mGPUOverlay3.setImageDrawable(dr);
	}
	
	public void setText1(String text) {
		// A null or empty string clears the line, since TextUtils.isEmpty treats both as empty;
		// the other five setters follow the same rule.
		if (TextUtils.isEmpty(text)) {
			mText1.setText("");
		} else {
			mText1.setText(text);			
		}
	}
	
	public void setText2(String text) {
		if (TextUtils.isEmpty(text)) {
			mText2.setText("");
		} else {
			mText2.setText(text);			
		}
	}
	
	public void setText3(String text) {
		if (TextUtils.isEmpty(text)) {
			mText3.setText("");
		} else {
			mText3.setText(text);			
		}
	}
	
	public void setText4(String text) {
		if (TextUtils.isEmpty(text)) {
			mText4.setText("");
		} else {
			mText4.setText(text);			
		}
	}
	
	public void setText5(String text) {
		if (TextUtils.isEmpty(text)) {
			mText5.setText("");
		} else {
			mText5.setText(text);			
		}
	}
	
	public void setText6(String text) {
		if (TextUtils.isEmpty(text)) {
			mText6.setText("");
		} else {
			mText6.setText(text);			
		}
	}
	
	public void hideTextViews() {
		mText1.setVisibility(GONE);
		mText2.setVisibility(GONE);
		mText3.setVisibility(GONE);
		mText4.setVisibility(GONE);
		mText5.setVisibility(GONE);
		mText6.setVisibility(GONE);
	}
}
