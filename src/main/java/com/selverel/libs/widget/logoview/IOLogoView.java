package com.selverel.libs.widget.logoview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selverel.libs.widget.R;

/**
 * A full-screen logo (or "loading") view laid over the activity's content while the app initialises. It tells its
 * delegate once when it is first about to be drawn, and fades out when the app is done initialising.
 */
public class IOLogoView extends View {

	public interface Delegate {
		void onFirstDraw(IOLogoView logoView);

		void onFadeOutStart(IOLogoView logoView);

		void onFadeOutDone(IOLogoView logoView);
	}

	static final long FADE_OUT_MS = 400;

	public Delegate delegate;

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable mLogo;
	private String mText;
	private boolean mFirstDrawDone;

	public IOLogoView(Activity activity, View contentRoot) {
		super(activity);
		setBackgroundColor(Color.WHITE);
		setClickable(true); // the content below takes no touches while the logo shows
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
		((ViewGroup) contentRoot).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				firstDraw();
				return true;
			}
		});
	}

	/** the app's icon */
	public void showDefaultLogo() {
		mLogo = getContext().getApplicationInfo().loadIcon(getContext().getPackageManager());
		mText = null;
		invalidate();
	}

	/** the app's icon over a "loading" line, for a start that picks up where the app left off */
	public void showDefaultLoading() {
		showDefaultLogo();
		mText = getResources().getString(R.string.loading);
	}

	private void firstDraw() {
		if (mFirstDrawDone)
			return;
		mFirstDrawDone = true;
		if (delegate != null)
			delegate.onFirstDraw(this);
	}

	/** keeps the logo above everything else in its parent */
	public void forceFront() {
		if (getParent() != null)
			((ViewGroup) getParent()).bringChildToFront(this);
	}

	/** fades the logo out and takes it away */
	public void doneIniting() {
		if (delegate != null)
			delegate.onFadeOutStart(this);
		animate().alpha(0f).setDuration(FADE_OUT_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(IOLogoView.this);
				if (delegate != null)
					delegate.onFadeOutDone(IOLogoView.this);
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		firstDraw();
		super.onDraw(canvas);
		int cx = getWidth() / 2, cy = getHeight() / 2;
		if (mLogo != null) {
			int half = Math.min(getWidth(), getHeight()) / 6;
			mLogo.setBounds(cx - half, cy - half, cx + half, cy + half);
			mLogo.draw(canvas);
			cy += half;
		}
		if (mText != null)
			canvas.drawText(mText, cx, cy + 2 * mTextPaint.getTextSize(), mTextPaint);
	}
}
