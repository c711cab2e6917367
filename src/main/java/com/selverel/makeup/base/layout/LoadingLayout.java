/*
 * Shows a loading overlay made of a text line and an animated image, shared by callers that each
 * pair show() with hide(). A counter tracks outstanding show() calls: it fades in when the count
 * goes from zero to one and fades out when it returns to zero. showFull() adds a gray background
 * and a full mode that holds the overlay until hideFull(), whatever the count. The delegate is
 * told as the fade-out begins, and touches are consumed while loading.
 */
package com.selverel.makeup.base.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selverel.libs.utils.FontUtils;
import com.selverel.makeup.base.R;
import com.selverel.makeup.base.common.LayoutSizes;
import com.selverel.makeup.base.widgets.LoadingImageView;

public class LoadingLayout extends RelativeLayout {

	private static String TAG = LoadingLayout.class.getSimpleName();
	public interface Delegate
	{
		void onLoadingFinished(LoadingLayout loadingLayout);
	}
	
	Delegate 			delegate;
	
	/**
	 * Number of show() calls not yet matched by hide(); only the step from 0 starts the fade-in.
	 */
	int					mCounter;
	Animation			mAnimeFadeIn;
	Animation			mAnimeFadeOut;
	
	/**
	 * Text id from the last show(), put back by hideFull() while normal loads are still pending.
	 */
	int					mTextIdBackup;
	LoadingImageView	mImage;
	TextView			mText;
	/**
	 * True between showFull() and hideFull(). While set, show() leaves the text alone and hide()
	 * does not fade out.
	 */
	boolean 			mIsFull;
	
	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.layout_loading, this);

		mAnimeFadeIn = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		mAnimeFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.VISIBLE);
			}
		});

		mAnimeFadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		mAnimeFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Fires when the fade-out starts, not after it has finished.
				if (delegate != null)
					delegate.onLoadingFinished(LoadingLayout.this);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the text here makes a later show(0) start with an empty label.
				setVisibility(View.INVISIBLE);
				mText.setText("");
			}
		});
		
		mText = (TextView)findViewById(R.id.loading_text);
		mText.setTypeface(FontUtils.getHeroTypeFace());
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutSizes.textMainMenu);

		mImage = (LoadingImageView) findViewById(R.id.loading_image);
		mImage.setBlockTime(150L);
		mImage.setNumberOfBlocks(6);
		
		mCounter = 0;

		setVisibility(View.INVISIBLE); //// Initially hide
	}

	public void setDelegate(Delegate del)
	{
		this.delegate = del;
	}
	
	public void show()
	{
		show(0);
	}

	public void show(int textId)
	{
		mTextIdBackup = textId;

		if (mIsFull == false)
			mText.setText(getResources().getText(textId, ""));

		// Example: show(), then show() gives a count of 1, then 2, with a single fade-in; hide()
		// brings it to 1 and the overlay stays; a second hide() brings it to 0 and the overlay
		// fades out.
		if (mIsFull == false && mCounter == 0)
		{
			startAnimation(mAnimeFadeIn);
			mImage.start();
		}
		
		mCounter++;
	}

	public void showFull()
	{
		showFull(0);
	}

	public void showFull(int textId)
	{
		mText.setText(getResources().getText(textId, ""));
		setBackgroundColor(getResources().getColor(R.color.background_gray_faint));

		// If show() has already made the overlay visible, only the text and background change.
		if (mIsFull == false && mCounter == 0)
		{
			startAnimation(mAnimeFadeIn);
			mImage.start();
		}
		
		mIsFull = true;
	}

	public void hide()
	{
		mCounter--;

		if (mCounter == 0)
		{
			// In full mode, hideFull() starts the fade-out instead once the count is zero.
			if(mIsFull == false)
				startAnimation(mAnimeFadeOut);

		} else if (mCounter < 0)
		{
			Log.d(TAG, "Extra hide() call?");
			// Resetting to zero stops an extra hide() from cancelling out a later show().
			mCounter = 0;
		}
	}

	public void hideFull()
	{
		if (mIsFull == false) {
			Log.d(TAG, "Extra hideFull() call?");
			return;
		}

		mIsFull = false;
		setBackgroundColor(getResources().getColor(R.color.background_clear));

		// After full loading process ends, we need to revert to the normal loading process, which contains some textIds
		if (mCounter > 0)
			mText.setText(getResources().getText(mTextIdBackup, ""));
		else
			startAnimation(mAnimeFadeOut);
	}

	public boolean isLoading() {
		return (mCounter > 0 || mIsFull == true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true while loading keeps touches from reaching the views underneath.
		return isLoading();
	}

}
