/*
 * Builds interstitial providers from id pairs and shows the first one that succeeds, gating each
 * show by elapsed time. State lives in the "fullScreenAdevertConfig" preferences: start_time is
 * written once on first construction, fullAdNum counts shows in the current batch, and FullAdTime
 * records when a batch reached maxAdsPerSession. Construct the manager, then call canShowAdvert,
 * isAdReady or showAd, and call destroy at the end; after destroy the provider list is null, so
 * showAd and isAdReady return false.
 */
package com.solderia.advertlib.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solderia.advertlib.base.AdProvider;
import com.solderia.advertlib.base.AdStateListener;
import com.solderia.advertlib.admob.AdMobInterstitial;
import com.solderia.advertlib.facebook.FacebookInterstitial;
import com.solderia.advertlib.mopub.MoPubInterstitialAd;
import com.fenvilin.adcolony.AdColonyInterstitialAdapter;

import java.util.ArrayList;
import java.util.List;

public class FullScreenAdManager {
    private Activity activity;
    private List<AdProvider> ads = new ArrayList<AdProvider>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Defaults only; the constructor overwrites all three.
     */
    private int intervalMinutes = 1
            , maxAdsPerSession = 2
            ;
    private float minIntervalHours = 0.1f;

    private AdStateListener callback;

    public FullScreenAdManager(Activity act, int intervalMinutes, float minIntervalHours, int[][] fullAdIds, String fullPriority, int maxAdsPerSession, AdStateListener callback) {

        this.activity = act;
        this.intervalMinutes = intervalMinutes;
        this.minIntervalHours = minIntervalHours;
        this.callback = callback;
        this.maxAdsPerSession = maxAdsPerSession;

        prefs = activity.getSharedPreferences("fullScreenAdevertConfig", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        loadAds(fullAdIds, fullPriority);
        // Runs once per stored preferences, so start_time marks the first construction, not each
        // app start.
        if (prefs.getBoolean("is_first", true)) {
            prefsEditor.putBoolean("is_first", false);
            prefsEditor.commit();
            // save app open time
            prefsEditor.putLong("start_time", System.currentTimeMillis());
            prefsEditor.commit();
        }
    }

    /**
     * Each pair is {network code, id}: 1 is Facebook, 2 AdMob, 3 MoPub and 6 AdColony, each added
     * only if fullPriority names it. Order follows fullAdIds, and other codes are skipped. An
     * exception, such as a pair shorter than two entries, stops the loop and keeps the providers
     * added so far.
     */
    private void loadAds(int[][] fullAdIds, String fullPriority) {
        try {
            for (int[] fullId : fullAdIds) {
                if (fullId[0] == 1 && fullPriority.contains("FacebookFull")) {
                    ads.add(new FacebookInterstitial(this.activity, fullId[1], callback));
                } else if (fullId[0] == 2 && fullPriority.contains("AdmobFull")) {
                    ads.add(new AdMobInterstitial(this.activity, fullId[1], callback));
                } else if (fullId[0] == 3 && fullPriority.contains("MopubFull")) {
                    ads.add(new MoPubInterstitialAd(this.activity, fullId[1], callback));
                } else if (fullId[0] == 6 && fullPriority.contains("AdColonyFull")) {
                    ads.add(new AdColonyInterstitialAdapter(this.activity, fullId[1], callback));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean showAd() {

        try {
            if (canShowAdvert()) {
                if (ads != null) {
                    // The first provider whose show() returns true ends the loop; the rest are not
                    // tried.
                    for (AdProvider ad : ads) {
                        if (ad.show()) {
                            // With maxAdsPerSession 2, the first show reads the default 1 and
                            // stores 2, and the second reads 2, stamps FullAdTime and resets the
                            // count to 1.
                            int fullAdNum = prefs.getInt("fullAdNum", 1);
                            if (fullAdNum >= maxAdsPerSession) {
                                prefsEditor.putLong("FullAdTime", System.currentTimeMillis());
                                prefsEditor.commit();
                                prefsEditor.putInt("fullAdNum", 1);
                                prefsEditor.commit();
                            } else {
                                prefsEditor.putInt("fullAdNum", fullAdNum + 1);
                                prefsEditor.commit();
                            }
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean canShowAdvert() {
        Long fullAdTime = prefs.getLong("FullAdTime", 0);
        long currentTime = System.currentTimeMillis();

        long startTime = prefs.getLong("start_time", 0);
        boolean result = false;

        // Before any batch completes, only the first-launch interval applies. After that, the
        // interval since FullAdTime must also pass; for example, 0.1 hours is 360000 ms.
        if (fullAdTime == 0) {
            //  haven't played any FullAd yet
            if (currentTime - startTime > intervalMinutes * 60 * 1000) {
                result = true;
            }
        } else {
            if (currentTime - startTime > intervalMinutes * 60 * 1000) {
                if (currentTime - fullAdTime > minIntervalHours * 3600000f) {
                    result = true;
                }
            }
        }
        Log.i("FullScreenAdvert", "canShowAdvert " + result);
        return result;
    }

    /**
     * Reports loading only; it does not consult canShowAdvert.
     */
    public boolean isAdReady() {
        if (ads != null) {
            for (AdProvider ad : ads) {
                if (ad.isLoaded()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void destroy() {
        try {
            if (ads != null) {
                for (AdProvider ad : ads) {
                    ad.destroy();
                }
            }
            ads = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
