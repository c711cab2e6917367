/*
 * Wraps an AdMob interstitial for a SignalActivity and starts a load as soon as it is built, and
 * again whenever a shown ad is closed. showInterstitial shows the loaded ad only when more than
 * the minimum wait has passed since the last show. If no ad is loaded, it requests another load
 * instead. loadInterstitial does nothing while an ad is already loaded. The object registers for
 * the activity's signals, but onSignal ignores them all.
 */
package com.selverel.libs.ads;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;

public class AdmobInterstitialAd implements SignalManager.SignalListener {
    static final String TAG = AdmobInterstitialAd.class.getSimpleName();

    private InterstitialAd mAdObject;
    private AdRequest mAdRequest;
    private String mAdName;

    private long mLastShowTime;
    private long mMinWaitTime;

    private boolean mShowLog;

    public AdmobInterstitialAd(SignalActivity activity, String adId) {
        this(activity, adId, "unspecified");
    }

    public AdmobInterstitialAd(SignalActivity activity, String adId, String adName) {
        this(activity, adId, adName, null);
    }

    public AdmobInterstitialAd(SignalActivity activity, String adId, String adName, AdRequest adRequest) {
        mAdObject = new InterstitialAd(activity);
        mAdObject.setAdUnitId(adId);

        if (adRequest == null) {
            mAdRequest = AdmobUtils.getDefaultRequest();
        }
        else {
            mAdRequest = adRequest;
        }

        mAdName = TextUtils.isEmpty(adName) ? "unspecified" : adName;

        // With -1 as the last show time, the first check sees a gap of uptime + 1 ms.
        mLastShowTime = -1;
        // Milliseconds; setMinimumWaitTime replaces it using a value given in seconds.
        mMinWaitTime = 60000; // 1 Min
        mShowLog = false;

        setupAdListener();
        activity.getSignals().registerAll(this);

        // Loading here means an ad can be ready by the time showInterstitial is first called.
        loadInterstitial();
    }

    private void setupAdListener() {
        AdListener adListener = new AdListener() {
            public void onAdLoaded() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Interstitial loaded (" + mAdName + ")");
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                if (mShowLog) {
                    Log.d(TAG, "Admob Interstitial failed to load " + AdmobUtils.getErrorReason(errorCode) + " (" + mAdName + ")");
                }
            }

            public void onAdOpened() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Interstitial opened (" + mAdName + ")");
                }
            }

            public void onAdClosed() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Interstitial closed (" + mAdName + ")");
                }
                // preload
                loadInterstitial();
            }

            public void onAdLeftApplication() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Interstitial caused to leave app (" + mAdName + ")");
                }

            }
        };
        mAdObject.setAdListener(adListener);
    }

    /**
     * Returns true only when show was actually called. For example, with the last show at 200000
     * ms, a call at 230000 gives a gap of 30000, which is not above 60000, so it returns false and
     * the loaded ad is kept for a later call.
     */
    public boolean showInterstitial() {

        boolean bAdShown = false;

        if (mAdObject.isLoaded()) {
            long curShowTime = SystemClock.uptimeMillis();
            long waitTimeDiff = curShowTime - mLastShowTime;

            if (waitTimeDiff > mMinWaitTime) {
                mAdObject.show();
                mLastShowTime = curShowTime;
                bAdShown = true;
            }
        }
        else {
            if (mShowLog) {
                Log.d(TAG, "Admob Interstitial hasn't been loaded");
            }
            // try loading again
            loadInterstitial();
        }

        return bAdShown;
    }

    public void loadInterstitial() {
        // Skips the request while an ad is ready, so a loaded ad is not requested again.
        if (mAdObject.isLoaded()) {
            if (mShowLog) {
                Log.d(TAG, "Admob Interstitial already loaded");
            }
            return;
        }
        mAdObject.loadAd(mAdRequest);
    }

    public void setAdName(String name) {
        mAdName = name;
    }

    /**
     * Converts seconds to milliseconds, so 90 becomes 90000; a value under 60 only logs a warning
     * and is still applied.
     */
    public void setMinimumWaitTime(int waitTimeInSeconds) {
        if (waitTimeInSeconds < 60) {
            Log.w(TAG, "You shouldn't set minimum wait time to be so short. " + waitTimeInSeconds + " s");
        }
        mMinWaitTime = waitTimeInSeconds * 1000;
    }

    public void enableLog() {
        mShowLog = true;
    }

    @Override
    public void onSignal(Object signaler, Comparable<?> signal, Object[] args) {

    }
}
