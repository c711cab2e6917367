/*
 * A TextView that fades in and out with two AlphaAnimations that share one duration, 250 ms by
 * default. Each animation's end listener sets the view's visibility, so the view stays shown after
 * a fade-in and hidden after a fade-out, whatever alpha it had during the animation.
 */
package com.selverel.makeup.base.widgets;

import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * TextView with FadeIn and FadeOut animation capabilities
 * 
 */
public class FadingTextView extends TextView {
	protected static final String TAG = "FadingTextView";

	Animation mFadeIn;
	Animation mFadeOut;

	public FadingTextView(Context context) {
		super(context);
		init();
	}

	private void init() {

		mFadeIn = new AlphaAnimation(0.f, 1.0f);
		mFadeIn.setInterpolator(new DecelerateInterpolator());
		mFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override 
			public void onAnimationStart(Animation a) {
				Log.d(TAG, "FadeIn started");
			}

			@Override public void onAnimationRepeat(Animation a) {}

			@Override 
			public void onAnimationEnd(Animation a) {
				// Visibility is set only when the animation ends, so the view must already be
				// visible for the fade-in to be seen.
				setVisibility(VISIBLE);
				Log.d(TAG, "FadeIn ended");
			}
		});

		mFadeOut = new AlphaAnimation(1.0f, 0f);
		mFadeOut.setInterpolator(new AccelerateInterpolator());  
		mFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override 
			public void onAnimationStart(Animation a) {
				Log.d(TAG, "FadeOut started");
			}

			@Override public void onAnimationRepeat(Animation a) {}

			@Override 
			public void onAnimationEnd(Animation a) {
				setVisibility(INVISIBLE);
				Log.d(TAG, "FadeOut ended");
			}
		});

		// Default duration is 250 ms for both fades.
		setFadingDuration(250);

	}

	/**
	 * Changes both animations together, so fade-in and fade-out always last the same time.
	 */
	public void setFadingDuration(long durationMillis) {
		mFadeIn.setDuration(durationMillis);		
		mFadeOut.setDuration(durationMillis);		
	}

	public void doFadeIn() {
		startAnimation(mFadeIn);
	}

	public void doFadeOut() {
		// Calling this during a fade-in replaces that animation, and the view ends up INVISIBLE.
		startAnimation(mFadeOut);
	}

}
