/*
 * After the base startup runs, initializes the Facebook SDK, stores a Flurry key in the shared
 * AppKeys and starts Flurry with it, clears the AdMob and Chartboost ids, and sets the store to
 * Google Play.
 */
package com.selverel.makeup.vmpro;

import com.facebook.FacebookSdk;
import com.selverel.libs.flurry.Flurry;
import com.selverel.utils.AppKeys;

public class Application extends com.selverel.makeup.base.Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());

        // The key must be stored before Flurry.init, which reads it back from the same shared
        // AppKeys object.
        AppKeys.getShared().flurryId = "YOUR_FLURRY_API_KEY";
        Flurry.init(AppKeys.getShared().flurryId);

        AppKeys.getShared().admobBannerIds = null;
        AppKeys.getShared().admobInterstitialIds = null;
        AppKeys.getShared().chartboostId = null;
        AppKeys.getShared().chartboostSignature = null;

        AppKeys.getShared().appStore = AppKeys.AppStore.GooglePlay;
    }
}
