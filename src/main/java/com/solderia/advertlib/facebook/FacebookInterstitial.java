/*
 * Wraps a Facebook interstitial behind AdProvider and reports its events to the AdStateListener
 * with ad type code 1. createAd, run from the BaseAd constructor, builds one load configuration
 * that holds the listener and cache flags, stores it, and starts the first load. loadAd reuses
 * that stored configuration for every later load, including the automatic reload after dismissal.
 * destroy releases the SDK ad and nulls it, after which isLoaded and show return false. SDK
 * exceptions are printed and not thrown.
 */
package com.solderia.advertlib.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.solderia.advertlib.base.AdStateListener;
import com.solderia.advertlib.base.BaseAd;

public class FacebookInterstitial extends BaseAd {

    private InterstitialAd interstitialAd;
    private InterstitialAd.InterstitialLoadAdConfig loadConfig;

    public FacebookInterstitial(Context context, int adUnitResId, AdStateListener listener) {
        super(context, adUnitResId, listener);
    }

    @Override
    protected void createAd() {
        try {
            // The SDK receives the application context, not the context passed in.
            interstitialAd = new InterstitialAd(context.getApplicationContext(), context.getString(adUnitResId));
            // The listener lives on the load configuration, not on the ad. Loads that reuse
            // loadConfig therefore keep delivering callbacks.
            loadConfig = interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (listener != null) {
                        listener.onOpened(1);
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reloading on dismissal starts fetching the next interstitial before the
                    // listener is told of the close.
                    loadAd();
                    if (listener != null) {
                        listener.onClosed(1);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if (listener != null) {
                        // Both the SDK's error code and its message are forwarded.
                        listener.onFailed(1, adError.getErrorCode(), adError.getErrorMessage());
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (listener != null) {
                        listener.onLoaded(1);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (listener != null) {
                        listener.onClicked(1);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            }).withCacheFlags(CacheFlag.ALL).build();
            interstitialAd.loadAd(loadConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadAd() {
        try {
            // Reuses the stored configuration. If createAd failed and the field is null, the
            // exception is caught and printed.
            interstitialAd.loadAd(loadConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean show() {
        try {
            // Displays only when the SDK reports the ad as loaded; otherwise show returns false.
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void destroy() {
        try {
            if (interstitialAd != null) {
                // The SDK ad is destroyed before the field is cleared, so a second destroy call
                // skips this block.
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isAdLoaded();
        } else {
            return false;
        }
    }
}
