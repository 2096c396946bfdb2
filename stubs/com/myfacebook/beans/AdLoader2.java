package com.myfacebook.beans;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.NativeAd;

/**
 * Stand-in for the ad module's second native-ad loader (ads are not served in this build): every
 * load ends, on the main thread, in the listener's onAdError.
 */
public class AdLoader2 {

    public static void load(Context context, String placementId, final AdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdError("No fill"));
    }

    public interface AdLoadListener {
        void onAdLoaded(NativeAd ad);

        void onAdError(String error);
    }
}
