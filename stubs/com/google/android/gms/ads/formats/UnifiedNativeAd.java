package com.google.android.gms.ads.formats;

/** Stand-in for AdMob's native ad (ads are not served in this build): none is ever delivered. */
public abstract class UnifiedNativeAd {
    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
