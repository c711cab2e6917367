/*
 * Builds a slider with a title above it, in a FrameLayout with a percentage label floated over
 * both. By weight the title takes 40% of the height and the SeekBar 60%. SeekBar callbacks come to
 * this class, which positions and fades the label and forwards each event to its own listener with
 * itself as the source. Text size is settled in onSizeChanged: an unset or non-positive size
 * becomes half the title's measured height, and the label and its rounded background are sized
 * from it.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selverel.libs.utils.FontUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.ViewUtility;

public class LabelledSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "LabelledSeekBar";	
	LinearLayout mContainer;
	TextView mTitle;
	SeekBar mSeekBar;
	
	FadingTextView mProgressLabel;
	LinearLayout mProgressLabelContainer;
	
	/**
	 * The SeekBar range is fixed at 0 to this value. The label always appends "%", so progress
	 * reads as a percentage only while this stays 100.
	 */
	int mMaxProgress = 100;
	OnSeekBarChangeListener listener;

	/**
	 * -1 means no size yet; onSizeChanged replaces it unless a positive size was specified.
	 */
	float mTextSize = -1.f;
	boolean mTextSizeSpecified = false;


	public LabelledSeekBar(Context context, String title) {
		super(context);
		init(context, title);
	}
	
	public LabelledSeekBar(Context context, String title, float textSize) {
		super(context);
		mTextSize = textSize;
		mTextSizeSpecified = true;
		init(context, title);
	}
	
	private void init(Context context, String title) {

		mContainer = new LinearLayout(context);
		mContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mContainer.setOrientation(LinearLayout.VERTICAL);
		
		mTitle = new TextView(context);
		mTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, .4f));
		mTitle.setText(title);
		mTitle.setTextColor(getResources().getColor(R.color.text_white));
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTypeface(FontUtils.getRobotoBlackTypeFace());
				
		mSeekBar = new SeekBar(context);
		mSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, .6f));

		mSeekBar.setMax(mMaxProgress);
		
		mSeekBar.setOnSeekBarChangeListener(this);

		// Allow the seekBar to disable parent from intercepting touch events.
		mSeekBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				
				int action = event.getAction();
				
				// On down and move, the request keeps ancestors from intercepting the rest of the
				// gesture. Returning false still lets the SeekBar handle the touch itself.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					mSeekBar.getParent().requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		
		
		mContainer.addView(mTitle);
		mContainer.addView(mSeekBar);
		
		
		// Starts invisible; onStartTrackingTouch fades it in and onStopTrackingTouch fades it out.
		mProgressLabel = new FadingTextView(context);
		mProgressLabel.setTextColor(getResources().getColor(R.color.text_white));		
		mProgressLabel.setGravity(Gravity.CENTER);
		mProgressLabel.setVisibility(View.INVISIBLE);
		
		
		mProgressLabelContainer = new LinearLayout(getContext());
		mProgressLabelContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mProgressLabelContainer.addView(mProgressLabel);
		
		
		addView(mContainer);
		addView(mProgressLabelContainer);
		
	}
	
	public int getMaxProgress() {
		return mMaxProgress;
	}
	
	/**
	 * Example: progress 25 with max 100 gives 0.25.
	 */
	public float getPercentProgress(int progress) {
		return (float) progress / mMaxProgress;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (!mTextSizeSpecified || 		// If text size is not specified OR
				mTextSize  <= 0) { 		// If the specified text size is invalid
			mTextSize = mTitle.getMeasuredHeight() * 0.5f;
		}
		
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		
		setupProgressTextView(mTextSize);	
		ViewUtility.applyThemeToSeekBar(mSeekBar, mSeekBar.getMeasuredWidth(), mSeekBar.getMeasuredHeight(),
				getResources().getColor(R.color.slider_bgfill),
				getResources().getColor(R.color.slider_progress),
				getResources().getColor(R.color.slider_thumb));
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}
	
	/**
	 * The value is clamped to 0..1 and then truncated, so 0.555 gives progress 55.
	 */
	public void setProgressPercent(float percent) {
		if (percent < 0f) percent = 0f;
		else if (percent > 1f) percent = 1f;
		
		int progress = (int)(mMaxProgress * percent);
		mSeekBar.setProgress(progress);
	}
	
	public void setProgressValue(int progress) {
		if (progress < 0) progress = 0;
		else if (progress > mMaxProgress) progress = mMaxProgress;
		mSeekBar.setProgress(progress);
	}
	
	/**
	 * Applies the size at once and marks it as specified, so the next onSizeChanged keeps it while
	 * it is positive. The label's width and background are recomputed only there.
	 */
	public void setTextSize(float size) {
		mProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		mTextSize = size;
		mTextSizeSpecified = true;
	}
	
	private void setupProgressTextView(float textSize) {
		
		mProgressLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	
		Paint tPaint = mProgressLabel.getPaint();
		
        // The width fits the widest text, "100%", with a 20% margin, so the label does not resize
        // as the digits change.
        float minWidth = tPaint.measureText("100%");
        int minTextWidth = (int)(minWidth * 1.2);
        mProgressLabel.setLayoutParams(new LinearLayout.LayoutParams( minTextWidth, LayoutParams.WRAP_CONTENT));
        
        GradientDrawable roundedBg = new GradientDrawable();
        roundedBg.setColor(getResources().getColor(R.color.background_black_faint));
        roundedBg.setCornerRadius((float)(textSize * .2));
        
        mProgressLabel.setBackgroundDrawable(roundedBg);
	}
	
	/**
	 * Centres the label over the thumb's proportional position and clamps it to the SeekBar's
	 * width, moving it through its container's left padding. Example: with width 500 and label 60,
	 * progress 50 gives 250 - 30 = 220. Progress 100 gives 470, which would end at 530 and so
	 * becomes 440. Progress 0 gives -30, clamped to 0.
	 */
	private void moveProgressLabelTo(int progress) {
		int maxWidth = mSeekBar.getMeasuredWidth();
		int viewWidth = mProgressLabel.getMeasuredWidth();
		
		
		int offset = (int)(maxWidth * ((double)progress / mSeekBar.getMax()));
		offset -= viewWidth / 2; // Align center

		if (offset < 0) {
			offset = 0;
			
		} else { // border happening at the right side
			int rightSpace = offset + viewWidth;
			if (rightSpace > maxWidth) {
				offset = maxWidth - viewWidth;
			}
		}
		
		mProgressLabel.setText(progress + "%");
		mProgressLabelContainer.setPadding(offset, 0, 0, 0);
		mProgressLabelContainer.invalidate();
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic changes leave the label where it is; only user drags move it.
		if (fromUser) {
			// Moving the cursor to the correct location
			moveProgressLabelTo(progress);
			
		}
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Places the label at the current value before fading it in.
		int progress = mSeekBar.getProgress();
		moveProgressLabelTo(progress);
		mProgressLabel.doFadeIn();
		if (listener != null) {
			listener.onStartTrackingTouch(this, progress);
		}
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {	
		mProgressLabel.doFadeOut();
		int progress = mSeekBar.getProgress();
		if (listener != null) {
			listener.onStopTrackingTouch(this, progress);
		}
	}
	
	public static interface OnSeekBarChangeListener {
	    void onProgressChanged(LabelledSeekBar seekBar, int progress, boolean fromUser);
	    void onStartTrackingTouch(LabelledSeekBar seekBar, int progress);
	    void onStopTrackingTouch(LabelledSeekBar seekBar, int progress);
	}
}
