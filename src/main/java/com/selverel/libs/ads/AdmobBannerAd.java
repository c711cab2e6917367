/*
 * Wraps an AdMob AdView for a SignalActivity, falling back to a smart-banner size, the default
 * request and the name "unspecified" when those arguments are missing. The constructor registers
 * the object for the activity's signals, so onSignal pauses, resumes and destroys the view along
 * with the activity. refreshAd loads a new ad only when more than the minimum wait has passed
 * since the last load. The listener calls refreshAd 100 ms after an opened ad closes and tells the
 * delegate each time an ad loads. Logging stays off until enableLog is called.
 */
package com.selverel.libs.ads;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.ThreadUtils;

public class AdmobBannerAd implements SignalManager.SignalListener {
    static final String TAG = AdmobBannerAd.class.getSimpleName();

    public interface Delegate {
        public void onAdLoaded(AdmobBannerAd ad);
    }

    private AdView mAdView;
    private AdRequest mAdRequest;
    private String mAdName;

    Delegate delegate;

    private long mLastRefreshTime;
    /**
     * Milliseconds, 20000 by default; refreshAd compares the time since the last load against it.
     */
    private long mMinRefreshWaitTime;

    private boolean mShowLog;

    public AdmobBannerAd(SignalActivity activity, String adId, String adName, AdSize adSize, AdRequest adRequest) {
        if (adSize == null) {
            adSize = AdSize.SMART_BANNER;
        }
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(adId);
        mAdView.setAdSize(adSize);

        if (adRequest == null) {
            mAdRequest = AdmobUtils.getDefaultRequest();
        }
        else {
            mAdRequest = adRequest;
        }

        mAdName = TextUtils.isEmpty(adName) ? "unspecified" : adName;

        mMinRefreshWaitTime = 20000; // 20 secs
        // With -1, the first refreshAd sees a gap of uptime + 1, so it loads once the device has
        // been up longer than the wait.
        mLastRefreshTime = -1;

        setupAdListener();
        activity.getSignals().registerAll(this);
    }

    private void setupAdListener() {
        AdListener adListener = new AdListener() {
            public void onAdLoaded() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Banner Ad loaded (" + mAdName + ")");
                }
                if (delegate != null) {
                    delegate.onAdLoaded(AdmobBannerAd.this);
                }
            }

            public void onAdFailedToLoad(int errorCode) {
                if (mShowLog) {
                    Log.d(TAG, "Admob Banner Ad failed to load " + AdmobUtils.getErrorReason(errorCode) + " (" + mAdName + ")");
                }
            }

            public void onAdOpened() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Banner Ad opened (" + mAdName + ")");
                }
            }

            public void onAdClosed() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Banner Ad closed (" + mAdName + ")");
                }
                // refresh ad after small delay
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (mShowLog) {
                            Log.d(TAG, "Admob Banner Ad manual refresh (" + mAdName + ")");
                        }
                        // This still goes through the throttle in refreshAd, so a close within the
                        // wait time of the last load brings no new ad.
                        refreshAd();
                    }
                }, 100);

            }

            public void onAdLeftApplication() {
                if (mShowLog) {
                    Log.d(TAG, "Admob Banner Ad caused to leave app (" + mAdName + ")");
                }
            }
        };
        mAdView.setAdListener(adListener);
    }

    public AdView getAdView() {
        return mAdView;
    }

    public void setAdName(String name) {
        mAdName = name;
    }

    public void setDelegate(Delegate del) {
        delegate = del;
    }

    public void setMinRefreshWaitTime(long minWaitTime) {
        mMinRefreshWaitTime = minWaitTime;
    }

    /**
     * For example, with the last load at 100000 ms and the default 20000 wait, a call at 115000
     * gives a gap of 15000 and is skipped, leaving the timestamp unchanged; a call at 121000 gives
     * 21000 and loads.
     */
    public void refreshAd() {
        long curRefreshTime = SystemClock.uptimeMillis();
        long waitTimeDiff = (curRefreshTime - mLastRefreshTime);

        if (waitTimeDiff > mMinRefreshWaitTime) {
            mAdView.loadAd(mAdRequest);
            mLastRefreshTime = curRefreshTime;
        }
    }

    public void enableLog() {
        mShowLog = true;
    }

    @Override
    public void onSignal(Object signaler, Comparable<?> signal, Object[] args) {
        // Pause and destroy react to the signals ending in "-pre", resume to the plain "onResume";
        // any other signal is ignored.
        if (signal.equals("onPause-pre")) {
            mAdView.pause();
        }
        else if (signal.equals("onResume")) {
            mAdView.resume();
        }
        else if (signal.equals("onDestroy-pre")) {
            mAdView.destroy();
        }
    }
}
