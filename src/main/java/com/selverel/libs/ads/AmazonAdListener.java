/*
 * Wraps the Amazon ads SDK's default listener so app code can react to ad events through two
 * optional callbacks. Each overridden event runs the superclass handler first, then passes this
 * wrapper to whichever callbacks are set. A successful load goes to both callbacks, while failure,
 * expand and collapse go only to the custom listener.
 */
package com.selverel.libs.ads;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;

public class AmazonAdListener extends DefaultAdListener {
	
	/**
	 * Each callback receives this wrapper rather than the SDK's Ad and AdError objects, so error
	 * details are not passed on.
	 */
	public interface CustomAdListener {
		public void onAdLoaded(AmazonAdListener adlistener);
		public void onAdFailedToLoad(AmazonAdListener adlistener);
		public void onAdExpanded(AmazonAdListener adlistener);
		public void onAdCollapsed(AmazonAdListener adlistener);
	}
	
	public interface OnAdLoadedListener {
		public void onAdLoaded(AmazonAdListener adlistener);
	}
		
	
	OnAdLoadedListener mOnAdLoadedListener;
	CustomAdListener mCustomAdListener;
	
	public void setOnAdLoadedListener(OnAdLoadedListener l) {
		mOnAdLoadedListener = l;
	}

	public void setCustomAdListener(CustomAdListener l) {
		mCustomAdListener = l;
	}
	
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        super.onAdLoaded(ad, adProperties);
        // The load-only listener is notified before the custom one.
        if(mOnAdLoadedListener != null) {
        	mOnAdLoadedListener.onAdLoaded(this);
        }
        if(mCustomAdListener != null) {
        	mCustomAdListener.onAdLoaded(this);
        }
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        super.onAdFailedToLoad(ad, error);
        if(mCustomAdListener != null) {
        	mCustomAdListener.onAdFailedToLoad(this);
        }
    }

    @Override
    public void onAdExpanded(Ad ad) {
        super.onAdExpanded(ad);
        if(mCustomAdListener != null) {
        	mCustomAdListener.onAdExpanded(this);
        }
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        super.onAdCollapsed(ad);
        if(mCustomAdListener != null) {
        	mCustomAdListener.onAdCollapsed(this);
        }
    }
}
