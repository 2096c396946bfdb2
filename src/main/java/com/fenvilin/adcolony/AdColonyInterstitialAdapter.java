/*
 * Wraps an AdColony interstitial behind the BaseAd contract, tagging every event it forwards with
 * type code 6. createAd builds one SDK listener and issues the first request, and loadAd issues
 * later requests with that same listener. createAd must therefore run before loadAd, because
 * adColonyListener stays null until then. The listener keeps the filled ad in interstitialAd, and
 * closing an ad starts the next request before onClosed is forwarded. isLoaded and show both need
 * a stored ad that has not expired, and destroy releases that ad.
 */
package com.fenvilin.adcolony;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.solderia.advertlib.base.AdStateListener;
import com.solderia.advertlib.base.BaseAd;

public class AdColonyInterstitialAdapter extends BaseAd {
    AdColonyInterstitialListener adColonyListener;
    AdColonyInterstitial interstitialAd;

    public AdColonyInterstitialAdapter(Context context, int adId, AdStateListener listener) {
        super(context, adId, listener);
        // Matches the code 6 passed to the AdStateListener in each callback below.
        adType = 6;
    }

    @Override
    protected void createAd() {
        try {
            adColonyListener = new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // The filled ad is kept for show and isLoaded; a later fill overwrites this
                    // reference.
                    interstitialAd = ad;

                    if (listener != null) {
                        listener.onLoaded(6);
                    }
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    if (listener != null) {
                        listener.onOpened(6);
                    }
                }

                @Override
                public void onClosed(AdColonyInterstitial ad) {
                    // Requests the next ad as soon as this one closes, so one can be ready for the
                    // next show call; the closed ad stays stored until a new fill replaces it.
                    loadAd();
                    if (listener != null) {
                        listener.onClosed(6);
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    if (listener != null) {
                        // No-fill is reported as a failure with code 0 and an empty message; the
                        // zone argument is not passed on.
                        listener.onFailed(6, 0, "");
                    }
                }

                @Override
                public void onClicked(AdColonyInterstitial ad) {
                    if (listener != null) {
                        listener.onClicked(6);
                    }
                }
            };
            // adUnitResId is a string resource id resolved through the context. Exceptions are
            // printed and swallowed, so a request that throws never reaches listener.onFailed.
            AdColony.requestInterstitial(context.getString(adUnitResId), adColonyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadAd() {
        try {
            AdColony.requestInterstitial(context.getString(adUnitResId), adColonyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLoaded() {
        // Ready only when an ad is stored and it has not expired. show applies the same test.
        return interstitialAd != null && !interstitialAd.isExpired();
    }

    @Override
    public boolean show() {
        try {
            // The expiry test guards against showing a stale ad; show returns true once the SDK
            // call is made, and the stored reference is not cleared here.
            if (interstitialAd != null && !interstitialAd.isExpired()) {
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
                interstitialAd.destroy();
                // Clearing the field makes isLoaded and show return false until the next fill.
                interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
