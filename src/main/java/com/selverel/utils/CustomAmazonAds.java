package com.selverel.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.selverel.libs.ads.AmazonAdListener;
import com.selverel.libs.ads.AmazonAdUtils;

/**
 * This class is a Custom Event for Admob, so you can inflate Amazon Ads inside
 * Admob sdk. To do so, on Admob Mediation page, set Custom Event's class label
 * as {@link com.selverel.utils.CustomAmazonAds}. The Parameter in the Admob
 * Mediation page should be set with your Amazon Application ID, for device
 * testing, also set the {@link #enableTest} to be {@code true}.
 */

public class CustomAmazonAds implements CustomEventBanner, com.selverel.libs.ads.AmazonAdListener.CustomAdListener {
	
	static final String TAG = CustomAmazonAds.class.getSimpleName();
	
	public static boolean enableTest = false;
	public static boolean enableLog = false;
	
	AdLayout mAdLayout;
	AmazonAdListener mAmazonAdListener;
	CustomEventBannerListener mAdmobAdListener;
	@Override
	public void requestBannerAd(CustomEventBannerListener mlistener,
			Activity context, String label, String serverParameter, AdSize size,
			MediationAdRequest request, Object customEventExtra) {
		// An empty parameter fails the request without calling the Amazon SDK.
		if(TextUtils.isEmpty(serverParameter)){
			Log.d(TAG, "On Admob mediation page, be sure to set Amazon Application ID as Parameter");
			mlistener.onFailedToReceiveAd();
		}else{
			mAdmobAdListener = mlistener;
			
			// Key, logging and test flags are applied on every request, so changes to the static
			// flags apply to the next request.
			AdRegistration.setAppKey(serverParameter);
			AdRegistration.enableLogging(enableLog);
			AdRegistration.enableTesting(enableTest);

			// The layout is reused across requests until destroy() clears it. Timeout is 10 * 1000
			// = 10000 ms.
			if(mAdLayout == null){
				mAdLayout = new AdLayout(context);
		        mAdLayout.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		        mAdLayout.setTimeout(10 * 1000);
			}
			
			// Each request gets a new listener that reports back to this banner.
			mAmazonAdListener = new AmazonAdListener();
			mAmazonAdListener.setCustomAdListener(this);
			
			mAdLayout.setListener(mAmazonAdListener);
			mAdLayout.loadAd(AmazonAdUtils.getDefaultOptions());
		}
		 
	}
	
	@Override
    public void destroy(){
		Log.d(TAG, "Ad destroy from Admob");
		if(mAdLayout != null){
			mAdLayout.destroy();
			mAdLayout = null;
		}
		
		if(mAmazonAdListener != null){
			mAmazonAdListener = null;
		}
		
		if(mAdmobAdListener != null){
			mAdmobAdListener = null;
		}
	}

	//on loaded
	@Override
	public void onAdLoaded(AmazonAdListener caller) {
		Log.d(TAG, "Custom Amazon Ad loaded");
		// Callbacks that arrive after destroy() are ignored because the AdMob listener is null.
		if(mAdmobAdListener != null){
			// AdMob receives the Amazon layout itself as the banner view.
			mAdmobAdListener.onReceivedAd(mAdLayout);
		}
	}

	//on failed to load
	@Override
	public void onAdFailedToLoad(AmazonAdListener caller) {
		Log.d(TAG, "Custom Amazon Ad failed to loaad");
		if(mAdmobAdListener != null){
			mAdmobAdListener.onFailedToReceiveAd();
		}
	}

	//when ad is clicked to expand
	@Override
	public void onAdExpanded(AmazonAdListener caller) {
		Log.d(TAG, "Custom Amazon Ad onAdExpanded");
		if(mAdmobAdListener != null){
			// An expansion is reported as a click followed by a full-screen presentation.
			// Collapsing it is reported as a dismissal.
			mAdmobAdListener.onClick();
			
            mAdmobAdListener.onPresentScreen();
		}
	}

	// after user click the X button to collapse, this event would happen
	@Override
	public void onAdCollapsed(AmazonAdListener caller) {
		Log.d(TAG, "Custom Amazon Ad collapsed");
		if(mAdmobAdListener != null){
			mAdmobAdListener.onDismissScreen();
		}
	}

}
