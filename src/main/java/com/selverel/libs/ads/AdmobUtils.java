/*
 * Static helpers that build AdMob banners and interstitials for a SignalActivity. Overloads
 * without an ad unit id take the first banner or interstitial id from AppKeys' shared config and
 * warn when more than one is listed. Each chain of overloads ends in one full createBannerAd,
 * setupBannerAd or setupInterstitial. createBannerAd only builds the banner and adds its view to
 * the container; setupBannerAd also asks for the first ad. A missing or empty id makes these
 * return null after a warning. getDefaultRequest builds the request the ad classes use when given
 * none.
 */
package com.selverel.libs.ads;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.utils.AppKeys;

public class AdmobUtils {
    static final String TAG = AdmobUtils.class.getSimpleName();
    /**
     * Must be set before a default request is built; requests built earlier keep their test
     * devices.
     */
    public static boolean disableTesting = false;

    /**
     * A null or empty id array leaves adId null, which the full overload turns into a null return.
     */
    public static AdmobBannerAd createBannerAd(SignalActivity activity, int containerId) {
        String adId = null;
        String ids[] = AppKeys.getShared().admobBannerIds;

        if (ids != null && ids.length > 0) {
            adId = ids[0];

            if (ids.length > 1) {
                Log.w(TAG, "You have specified more than one admob banner ids");
            }
        }

        return createBannerAd(activity, containerId, adId);
    }

    public static AdmobBannerAd createBannerAd(SignalActivity activity, ViewGroup containerView) {
        String adId = null;
        String ids[] = AppKeys.getShared().admobBannerIds;

        if (ids != null && ids.length > 0) {
            adId = ids[0];

            if (ids.length > 1) {
                Log.w(TAG, "You have specified more than one admob banner ids");
            }
        }

        return createBannerAd(activity, containerView, adId);
    }

    public static AdmobBannerAd createBannerAd(SignalActivity activity, int containerId, String adId) {
        // The view with this id must be a ViewGroup, or the cast fails.
        ViewGroup containerView = (ViewGroup) activity.findViewById(containerId);
        return createBannerAd(activity, containerView, adId);
    }

    public static AdmobBannerAd createBannerAd(SignalActivity activity, ViewGroup containerView, String adId) {
        return createBannerAd(activity, containerView, adId, null, null);
    }

    public static AdmobBannerAd createBannerAd(SignalActivity activity, ViewGroup containerView, String adId,
            AdSize adSize, AdRequest adRequest) {

        // Returns before any view is created, so callers must check the returned ad for null.
        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "Cannot create admob ad because ad unit id is not provided");
            return null;
        }

        // The empty name makes AdmobBannerAd fall back to "unspecified".
        AdmobBannerAd ad = new AdmobBannerAd(activity, adId, "", adSize, adRequest);
        // The ad view goes last in the container and takes the container's default layout
        // parameters.
        containerView.addView(ad.getAdView());
        return ad;
    }

    public static AdmobBannerAd setupBannerAd(SignalActivity activity, int containerId) {
        String adId = null;
        String ids[] = AppKeys.getShared().admobBannerIds;

        if (ids != null && ids.length > 0) {
            adId = ids[0];

            if (ids.length > 1) {
                Log.w(TAG, "You have specified more than one admob banner ids");
            }
        }

        return setupBannerAd(activity, containerId, adId);
    }

    public static AdmobBannerAd setupBannerAd(SignalActivity activity, ViewGroup containerView) {
        String adId = null;
        String ids[] = AppKeys.getShared().admobBannerIds;

        if (ids != null && ids.length > 0) {
            adId = ids[0];

            if (ids.length > 1) {
                Log.w(TAG, "You have specified more than one admob banner ids");
            }
        }

        return setupBannerAd(activity, containerView, adId);
    }

    public static AdmobBannerAd setupBannerAd(SignalActivity activity, int containerId, String adId) {
        ViewGroup containerView = (ViewGroup) activity.findViewById(containerId);
        return setupBannerAd(activity, containerView, adId);
    }

    public static AdmobBannerAd setupBannerAd(SignalActivity activity, ViewGroup containerView, String adId) {
        return setupBannerAd(activity, containerView, adId, null, null);
    }

    public static AdmobBannerAd setupBannerAd(SignalActivity activity, ViewGroup containerView, String adId,
            AdSize adSize, AdRequest adRequest) {
        AdmobBannerAd ad = createBannerAd(activity, containerView, adId, adSize, adRequest);

        if (ad != null) {
            // Asks for the first ad at once; the refreshAd throttle, which starts from -1, still
            // applies.
            ad.refreshAd();
        }

        return ad;
    }

    public static AdmobInterstitialAd setupInterstitial(SignalActivity activity) {
        String adId = null;
        String ids[] = AppKeys.getShared().admobInterstitialIds;

        if (ids != null && ids.length > 0) {
            adId = ids[0];

            if (ids.length > 1) {
                Log.w(TAG, "You have specified more than one admob interstitial ids");
            }
        }

        return setupInterstitial(activity, adId);
    }

    public static AdmobInterstitialAd setupInterstitial(SignalActivity activity, String adId) {
        if (TextUtils.isEmpty(adId)) {
            Log.w(TAG, "Cannot create admob ad because ad unit id is not provided");
            return null;
        }
        else {
            // Uses the default name and the default request.
            return new AdmobInterstitialAd(activity, adId);
        }
    }

    public static AdRequest getDefaultRequest() {
        AdRequest.Builder rBuilder = new AdRequest.Builder();
        addTestDevices(rBuilder);
        return rBuilder.build();
    }

    public static void addTestDevices(AdRequest.Builder rBuilder) {
        // When testing is left on, the listed device ids are added to the request builder as test
        // devices.
        if (!disableTesting) {
            rBuilder.addTestDevice("8A63DC6437621149BF8805E777A1E9B9");
            rBuilder.addTestDevice("E6597B122B51975163C9F4741C3263E7");
            rBuilder.addTestDevice("C0E028DD9FE1C58A60CED80E190EF63E");
            rBuilder.addTestDevice("B0E11D3CAB6E9A5E43D79F67B55C3F44");
            rBuilder.addTestDevice("F94C3F7BF5B64DEE7440100D01A491C2");
            rBuilder.addTestDevice("FB8EDE7E07FA5349971C664353FA33D1");
            rBuilder.addTestDevice("BDF92CEEC61967E3D1032E4C7C40140A");
        }
    }

    /**
     * Maps the four AdRequest error codes to short labels; any other code gives "unknown".
     */
    public static String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
            default:
                errorReason = "unknown";
        }

        return errorReason;
    }
}
