package com.myfacebook.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;

/**
 * Stand-in for the ad module's native-ad loader (ads are not served in this build): every load
 * ends, on the main thread, in the listener's onAdFailed.
 */
public class AdLoader {

    public static void load(Context context, String placementId, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("No fill"));
    }

    public interface Listener {
        void onAdLoaded(NativeAd ad);

        void onAdFailed(String errorMsg);
    }
}
