/*
 * Wraps a MoPub interstitial behind AdProvider and forwards its events to the AdStateListener with
 * ad type code 3. Unlike the other wrappers it requires an Activity: the constructor type enforces
 * this, and createAd relies on it when it casts the stored context. createAd, called from the
 * BaseAd constructor, creates the ad, attaches the listener and starts the first load. Each
 * dismissal triggers a reload. Both isLoaded and show read readiness from isReady, and both return
 * false after destroy.
 */
package com.solderia.advertlib.mopub;

import android.app.Activity;

import com.solderia.advertlib.base.AdStateListener;
import com.solderia.advertlib.base.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAd extends BaseAd {

    private MoPubInterstitial interstitialAd;

    /**
     * Accepting only an Activity guarantees that the cast in createAd succeeds.
     */
    public MoPubInterstitialAd(Activity context, int adUnitResId, AdStateListener listener) {
        super(context, adUnitResId, listener);
    }

    @Override
    protected void createAd() {
        try {
            // The unit id comes from a string resource. If that resource is missing, the exception
            // is caught below before any listener is set.
            interstitialAd = new MoPubInterstitial((Activity) context, context.getString(adUnitResId));
            interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        listener.onLoaded(3);
                    }
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                    if (listener != null) {
                        // The error enum supplies both the numeric code and its string form as the
                        // message.
                        listener.onFailed(3, errorCode.getIntCode(), errorCode.toString());
                    }
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        listener.onOpened(3);
                    }
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    if (listener != null) {
                        listener.onClicked(3);
                    }
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    // Reloading on dismissal prepares the next ad before the listener receives
                    // onClosed.
                    loadAd();
                    if (listener != null) {
                        listener.onClosed(3);
                    }
                }
            });
            interstitialAd.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadAd() {
        try {
            // A null ad after a failed createAd causes an exception, which is caught and printed.
            interstitialAd.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean show() {
        try {
            // isReady is the SDK's loaded check, so show returns false while no ad is ready.
            if (interstitialAd != null && interstitialAd.isReady()) {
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
            }
            // The field is nulled even when it was already null, so a repeated destroy call does
            // nothing further.
            interstitialAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isReady();
        } else {
            return false;
        }
    }
}
