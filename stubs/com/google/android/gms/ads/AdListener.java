package com.google.android.gms.ads;

/** Stand-in for AdMob's ad listener (ads are not served in this build); the stand-ins only call onAdFailedToLoad. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
