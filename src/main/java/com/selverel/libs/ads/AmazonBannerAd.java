package com.selverel.libs.ads;

import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;

public class AmazonBannerAd implements SignalManager.SignalListener {
	
	static final String TAG = AmazonBannerAd.class.getSimpleName();
	
	private AdLayout mAdView;
	private AdTargetingOptions mAdOptions;
	private AmazonAdListener mAdListner;
	private String mAdName;
	private long mLastRefreshTime;
	private long mMinRefreshWaitTime;
	private boolean mShowLog;
	
	public AmazonBannerAd(SignalActivity activity, String adName, AdSize adSize, AdTargetingOptions adOptions) {
		
		mAdView = (adSize == null) ? new AdLayout(activity) : new AdLayout(activity, adSize);
		mAdView.setTimeout(10000); //10 seconds		
		mAdOptions = (adOptions == null) ? AmazonAdUtils.getDefaultOptions() : adOptions;
		mAdName = TextUtils.isEmpty(adName) ? "unspecified" : adName;
		
		//refresh rate limit criteria
		mMinRefreshWaitTime = 10 * 1000;
    	mLastRefreshTime = -1;
    	
    	setupAdListener();
    	
    	activity.getSignals().registerAll(this);
	}
	
	private void setupAdListener() {
		mAdListner = new AmazonAdListener();
		mAdListner.setOnAdLoadedListener(new AmazonAdListener.OnAdLoadedListener() {
    		@Override
    		public void onAdLoaded(AmazonAdListener speaker) {
    			mAdView.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					refreshAd();
    				}
    			}, 30 * 1000);
    		}
    	});
    	mAdView.setListener(mAdListner);
	}
	
	public AdLayout getAdView() {
		return mAdView;
	}
	
	/**
	 * Sets at least how long time it should wait before refreshing this ad next time 
	 * even though refreshAd() is called.
	 * @param waitTime unit: milli seconds
	 */
	public void setMinRefreshWaitTime(long waitTime) {
		mMinRefreshWaitTime = waitTime;
	}
	
	/**
	 * Ad view will be refreshed (with a new ad request) only if more than mMinRefreshWaitTime
	 * has passed since the last refresh.
	 */
	public void refreshAd() {
		long now = SystemClock.uptimeMillis();
        long diff = now - mLastRefreshTime;
        if(diff > mMinRefreshWaitTime) {
        	mAdView.loadAd(mAdOptions);
         	mLastRefreshTime = now;                        	
        }          
	}
	
	public void enableLog() {
		mShowLog = true;
	}

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName, Object[] params) {		
		if(signalName.equals("onDestroy-pre")) {
			mAdView.destroy();
		}				
	}
}
