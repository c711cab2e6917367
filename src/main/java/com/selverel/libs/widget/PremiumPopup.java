/*
 * Full-screen overlay that advertises a premium app by sliding a poster image up from below. When
 * no poster bitmap is available, it falls back to a yes/later AlertDialog. Tapping the poster, or
 * choosing yes in the dialog, opens the store page for the configured package name. The poster
 * ImageView and its animation are built on the first successful show and cached, so later show
 * calls only replay the slide-in. mIsShowing blocks repeated shows until hide clears it, and hide
 * only makes the layout GONE; any touch reaching the layout itself hides it, and onBackPressed
 * lets the host close it.
 */
package com.selverel.libs.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

public class PremiumPopup extends FrameLayout {

    final static String TAG = PremiumPopup.class.getSimpleName();

    int mPopupPixelCount;
    double mPercentSize;
    String mPremiumPackageName;

    ImageView mPremiumPoster;
    TranslateAnimation mSlideUpAnimation;
    boolean mIsShowing;

    public PremiumPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Picks the pixel-count argument later passed to BitmapUtils.decode from the device memory
        // class: -2 below 64, -1 otherwise.
        if (DeviceInfo.getMemoryClass() < 64) {
            mPopupPixelCount = -2;
        } else {
            mPopupPixelCount = -1;
        }
        // Fraction of the screen that a resized poster may fill along its limiting side.
        mPercentSize = 0.9;

        // Starts GONE and not showing until a show call.
        hide();
    }

    public void setPercentSize(double _percent) {
        // Both bounds are inclusive; since the poster is built once, a new value only affects a
        // poster not yet created.
        if (_percent < 0.0 || _percent > 1.0) {
            throw new IllegalArgumentException("Must range from 0.0 and 1.0, percent = " + _percent);
        }
        this.mPercentSize = _percent;
    }

    public void show() {
        show("asset://premiumPopup.jpg");
    }

    public void show(String assetPremiumPosterPath) {
        show(R.string.dialog_premium_title, R.string.dialog_premium_message, assetPremiumPosterPath);
    }

    public void show(Bitmap bitmap, boolean shouldResize ) {
        show(bitmap, R.string.dialog_premium_title, R.string.dialog_premium_message, shouldResize);
    }

    public void show(int titleResId, int msgResId, String assetPremiumPosterPath) {

        if (mIsShowing) {
            return;
        }

        // Decoding happens only when no poster is cached; an IO or memory failure leaves bmp null,
        // which sends the next call to the dialog fallback.
        if (mPremiumPoster == null) {
            Bitmap bmp = null;
            try {
                bmp = BitmapUtils.decode(assetPremiumPosterPath, Bitmap.Config.RGB_565, false, mPopupPixelCount);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            show(bmp, titleResId, msgResId, true);

        } else {
            slideInPopup();
        }
    }

    public void show(Bitmap premiumPosterBmp, int titleResId, int msgResId, boolean shouldResize) {

        if (mIsShowing) {
            return;
        }

        // if something went wrong loading premium popup, default to dialog
        if (mPremiumPoster == null) {

            // The dialog path caches no poster, so every later show tries to decode the poster
            // again.
            if( premiumPosterBmp == null ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(titleResId)
                .setMessage(msgResId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToPremium();
                    }
                })
                .setNegativeButton(R.string.later, null).show()
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal clears mIsShowing through hide, which allows the next show.
                        hide();
                    }
                });

                // Set so that repeated show calls return early while the dialog is open.
                mIsShowing = true;
            } else {

                // Without resizing, the ImageView takes the bitmap's own size.
                int imgW = LayoutParams.WRAP_CONTENT;
                int imgH = LayoutParams.WRAP_CONTENT;

                // scale our premium poster if needed
                if( shouldResize ) {
                    // Fits the poster by its limiting side. An 800x1200 poster (ratio 0.667) on a
                    // 1080x1920 screen (ratio 0.5625) is relatively wider, so imgW = 1080 * 0.9 =
                    // 972 and imgH = 972 / 0.667 = 1458.
                    double ratio = (double) premiumPosterBmp.getWidth() / premiumPosterBmp.getHeight();
                    double displayRatio = (double) DeviceInfo.getScreenWidth() / DeviceInfo.getScreenHeight();

                    if (ratio > displayRatio) {
                        imgW = (int) (DeviceInfo.getScreenWidth() * mPercentSize);
                        imgH = (int) (imgW / ratio);
                    } else {
                        imgH = (int) (DeviceInfo.getScreenHeight() * mPercentSize);
                        imgW = (int) (imgH * ratio);
                    }
                }

                // default premium poster position and size
                LayoutParams layoutParams = new LayoutParams(imgW, imgH);
                layoutParams.gravity = Gravity.CENTER;

                // full screen poster
                mPremiumPoster = new ImageView(getContext());
                mPremiumPoster.setLayoutParams(layoutParams);
                mPremiumPoster.setImageBitmap(premiumPosterBmp);
                mPremiumPoster.setClickable(true);
                mPremiumPoster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPremium();
                    }
                });
                addView(mPremiumPoster);

                // animation
                mSlideUpAnimation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, // fromXType, fromXValue
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f, // toXType, toXDelta
                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f, // fromYType, fromYValue
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f); // toYType, toYDelta
                mSlideUpAnimation.setDuration(500); // milliseconds

                slideInPopup();
            }
        } else {
            slideInPopup();
        }
    }


    /**
     * Does nothing when already showing or when no poster exists; visibility is set before the
     * animation starts so the slide can be seen.
     */
    private void slideInPopup() {
        if (mIsShowing) {
            return;
        }

        if( mPremiumPoster == null ) {
            Log.e(TAG, "mPremiumPoster is null");
            return;
        }

        setVisibility(VISIBLE);
        mPremiumPoster.startAnimation(mSlideUpAnimation);
        mIsShowing = true;
    }

    /**
     * The poster stays attached, so isCached remains true and the next show only replays the
     * animation.
     */
    public void hide() {
        setVisibility(GONE);
        mIsShowing = false;
    }

    public boolean isCached() {
        return mPremiumPoster != null;
    }

    public boolean onBackPressed() {
        // isShown is true only when this layout and all its ancestors are visible; the return
        // value tells the caller whether the back press was consumed.
        if (isShown()) {
            hide();
            return true;
        }
        return false;
    }

    public void setPremiumPackageName(String pName) {
        mPremiumPackageName = pName;
    }

    private void goToPremium() {
        // Without a non-empty package name, only an error is logged and the popup stays as it is.
        if (mPremiumPackageName != null && mPremiumPackageName.length() != 0) {
            hide();
            AppKeys.gotoAppStore(getContext(), mPremiumPackageName);
            // Logs an analytics event once the store page has been requested.
            FlurryAgent.logEvent("premium_purchase_selected");
        } else {
            Log.e(TAG, "You need to set premium package name");
        }
    }

    /**
     * The poster is clickable and consumes its own touches, so only touches outside it reach here
     * and close the popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // consume all touches to this widget
        hide();
        return true;
    }
}
