/*
 * Wraps an AdMob interstitial behind AdProvider and forwards its SDK callbacks to the shared
 * AdStateListener, always with ad type code 2. The BaseAd constructor calls createAd, which builds
 * the ad, starts the first load and attaches the listener. After each close the ad reloads itself,
 * so a later show can find a new ad ready. After destroy has nulled the ad, isLoaded and show
 * return false. SDK calls are wrapped so that exceptions are printed and not thrown to the caller.
 */
package com.solderia.advertlib.admob;

import android.content.Context;

import com.solderia.advertlib.base.AdStateListener;
import com.solderia.advertlib.base.BaseAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial extends BaseAd {

    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * Constructing the object already creates the ad and starts loading it, through createAd in
     * the BaseAd constructor.
     */
    public AdMobInterstitial(Context context, int adUnitResId, AdStateListener listener) {
        super(context, adUnitResId, listener);
    }

    @Override
    protected void createAd() {
        try {
            interstitialAd = new InterstitialAd(context);
            // The unit id is read from a string resource. If that resource is missing, the
            // exception is caught below and no listener is attached.
            interstitialAd.setAdUnitId(context.getString(adUnitResId));
            loadAd();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onLoaded(2);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    //Ad Loaded Failed
                    if (listener != null) {
                        // The SDK's numeric error code is passed through, with a fixed message
                        // text.
                        listener.onFailed(2, i, "error");
                    }
                }

                @Override
                public void onAdOpened() {
                    if (listener != null) {
                        listener.onOpened(2);
                    }
                }

                @Override
                public void onAdClosed() {
                    // Reloading on close starts fetching the next interstitial before the listener
                    // hears of the close.
                    loadAd();
                    if (listener != null) {
                        listener.onClosed(2);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (listener != null) {
                        listener.onClicked(2);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadAd() {
        try {
            // Each load builds a fresh default request, and the field keeps the latest one.
            adRequest = new AdRequest.Builder().build();
            // If the ad field is null here, the resulting NullPointerException is caught and
            // printed.
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        } else {
            return false;
        }
    }

    @Override
    public boolean show() {
        try {
            // Shows only a fully loaded ad. A false result tells the caller that nothing was
            // displayed.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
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
                // Detaching the listener first stops late SDK callbacks from reaching the
                // AdStateListener or starting another reload.
                interstitialAd.setAdListener(null);
                interstitialAd = null;
            }
            if (adRequest != null) {
                adRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
