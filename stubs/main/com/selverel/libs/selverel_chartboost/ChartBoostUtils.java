/* Stand-in for the maker's wrapper of the ChartBoost ad SDK (an ad service, not rebuilt): no ad is shown. */
package com.selverel.libs.selverel_chartboost;

import android.app.Activity;

public class ChartBoostUtils {
    public static void setupAd(Activity activity) {
    }

    public static void registerLocation(String location) {
    }

    public static void showAd(String location) {
    }

    /** no ad is ever on screen, so Back is never taken */
    public static boolean tryOnBackPressed() {
        return false;
    }
}
