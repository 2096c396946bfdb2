package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdColony SDK entry point (ads are not served in this build): setup does
 * nothing, and every interstitial request ends, on the main thread, in onRequestNotFilled.
 */
public class AdColony {

    public static boolean configure(Application application, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }
}
