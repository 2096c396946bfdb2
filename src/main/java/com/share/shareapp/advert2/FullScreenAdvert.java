/*
 * Wraps a FullScreenAdManager for one screen, named by the source string, and reports its
 * lifecycle through EventReporter and logcat. Each constructor first loads stored values from the
 * application's SharedPreferences into shared static AppConfig fields. It then builds the manager
 * with the adIds table, a per-package provider string and a listener. That listener counts loads
 * and failures in preferences and grants a reward on click. With the first constructor, a loaded
 * ad is shown at once when the purchase check passes; the second constructor's listener never
 * shows, so showing is left to showWithDelay, which posts a message whose handler calls showAd.
 * Call destroy when the screen goes away, to drop any pending shows.
 */
package com.share.shareapp.advert2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solderia.advertlib.base.AdStateListener;
import com.solderia.advertlib.fullscreen.FullScreenAdManager;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

public class FullScreenAdvert {

    /**
     * Created in either constructor and used afterwards by isReady, showWithDelay, the delayed
     * handler and destroy; being public, it is also reachable from outside.
     */
    public FullScreenAdManager advert;
    /**
     * Screen label matched by substring against excludedActivityNames in the purchase check, and
     * included in the show events.
     */
    public String source = "";
    private SettingsManager controller;
    /**
     * Set at construction and on every close, so the loadTime logged on load counts milliseconds
     * since the instance was built or the previous ad closed; for example, a close at 10000 ms and
     * a load at 13500 ms logs 3500.
     */
    private long lastClosedTime;
    private SharedPreferences prefs;
    /**
     * Editor held by MyApplication rather than created here, so a commit also writes any changes
     * other callers have put on the same editor and not yet committed.
     */
    private SharedPreferences.Editor prefsEditor;

    public FullScreenAdvert(final Activity activity, String s) {
        Log.i("FullScreenAdvert", "create");
        source = s;

        // The application context must be a MyApplication; otherwise the cast throws
        // ClassCastException before the manager is built.
        prefs = ((MyApplication) activity.getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) activity.getApplicationContext()).editor;

        // Stored values override the AppConfig defaults and are written back into the static
        // fields, so every later instance sees them.
        AppConfig.fullAdvertFrequent = prefs.getFloat("facebook_full_advert_frequent", AppConfig.fullAdvertFrequent);
        AppConfig.fullAdvertBegin = prefs.getInt("facebook_full_advert_begin", AppConfig.fullAdvertBegin);
        AppConfig.fullAdvertShowTimes = prefs.getInt("full_advert_showtime_every_time", AppConfig.fullAdvertShowTimes);

        // The provider string is looked up per package name; with no stored value, the built-in
        // default is passed on unchanged.
        String FullScreenAdvertType = prefs.getString("FullScreenAdvertType_" + activity.getPackageName(), "FacebookFull.AdmobFull");

        try {
            EventReporter.logEventWithValue("FullAdvertPro", "FullScreenAdvertType", FullScreenAdvertType + " " + activity.getPackageName());
        } catch (Exception e3) {
            EventReporter.reportError(e3);
        }

        Log.i("FullScreenAdvert", "FullScreenAdvertType " + FullScreenAdvertType);

        // Starts the load timer before the manager can report its first load.
        lastClosedTime = System.currentTimeMillis();

        // adIds is an instance field whose initialiser runs before this constructor body, even
        // though it is declared further down, so it is already filled here.
        advert = new FullScreenAdManager(activity, AppConfig.fullAdvertBegin, AppConfig.fullAdvertFrequent, adIds, FullScreenAdvertType, AppConfig.fullAdvertShowTimes, new AdStateListener() {
            @Override
            public void onLoaded(int type) {

                Log.i("FullScreenAdvert", "onAdLoaded " + type);

                long duration = System.currentTimeMillis() - lastClosedTime;
                try {
                    // Read-increment-write of a counter that lasts across launches; the key is
                    // shared with the second constructor, so both kinds of instance add to one
                    // total, e.g. a stored 4 is logged and saved as 5.
                    int added = prefs.getInt("onAdLoadedNum", 0);
                    added++;
                    EventReporter.logEventWithValue("FullAdvertPro", "onAdLoaded", type + " " + activity.getPackageName() + " loadTime " + duration + " onAdLoadedNum " + added);

                    prefsEditor.putInt("onAdLoadedNum", added);
                    prefsEditor.commit();

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                try {
                    // Purchase flags are reread on every load, so a purchase made after
                    // construction takes effect here.
                    AppConfig.hasBought = prefs.getBoolean("have_buy_static", AppConfig.hasBought);
                    AppConfig.showAdvertEvenBuy = prefs.getBoolean("show_advert_even_buy", AppConfig.showAdvertEvenBuy);
                    AppConfig.excludedActivityNames = prefs.getString("show_advert_even_buy_from_activity", AppConfig.excludedActivityNames);

                    // Shows when the user has not bought, when showing after purchase is enabled,
                    // or when bought and the source occurs as a substring of the stored activity
                    // list; e.g. hasBought true, showAdvertEvenBuy false, list
                    // "MainActivity,Player" and source "Player" shows, while an empty list blocks.
                    if ((!AppConfig.hasBought || AppConfig.showAdvertEvenBuy) || (AppConfig.hasBought && !TextUtils.isEmpty(AppConfig.excludedActivityNames) && AppConfig.excludedActivityNames.contains(s))) {
                        // The result is only logged; nothing retries when showAd returns false.
                        boolean isShown = advert.showAd();
                        try {
                            Log.i("FullScreenAdvert", "show2 " + isShown);
                            EventReporter.logEventWithValue("FullAdvertPro", "show2", isShown + " " + s + " " + MyApplication.getInstance().getPackageName());
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }


                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }

            @Override
            public void onOpened(int type) {
                Log.i("FullScreenAdvert", "onAdOpened " + type);
                try {
                    EventReporter.logEventWithValue("FullAdvertPro", "onAdOpened", type + " " + activity.getPackageName());
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            @Override
            public void onClosed(int type) {
                Log.i("FullScreenAdvert", "onAdClosed " + type);
                // Resetting here makes the next loadTime measure from this close.
                lastClosedTime = System.currentTimeMillis();
            }

            @Override
            public void onFailed(int type, int errcode, String errmsg) {
                Log.i("FullScreenAdvert", "onAdFailedToLoad " + type + " " + errcode + " " + errmsg + " " + activity.getPackageName());
                try {

                    // Same persistent read-increment-write pattern as the load counter, under the
                    // failure key shared by both constructors.
                    int added = prefs.getInt("onAdFailedToLoadNum", 0);
                    added++;
                    EventReporter.logEventWithValue("FullAdvertPro", "error", type + " " + errcode + " " + errmsg + " " + activity.getPackageName() + " onAdFailedToLoadNum " + added);

                    prefsEditor.putInt("onAdFailedToLoadNum", added);
                    prefsEditor.commit();

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            @Override
            public void onClicked(int type) {
                Log.i("FullScreenAdvert", "onAdClicked " + type + " " + activity.getPackageName());
                try {
                    EventReporter.logEventWithValue("FullAdvertPro", "onAdClicked", type + " " + activity.getPackageName());

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                // The reward goes through SettingsManager only for users who have not bought; the
                // controller is fetched again on each click rather than kept from construction.
                if (!AppConfig.hasBought) {
                    controller = SettingsManager.getInstance(activity
                            .getApplicationContext());
                    controller.markRewarded(1);
                }
                // Persists adv_success once; later clicks skip the write because AppConfig already
                // holds true.
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    prefsEditor.putBoolean("adv_success", AppConfig.advSuccess);
                    prefsEditor.commit();
                }
            }
        });
    }

    /**
     * Variant whose load callback never shows the ad; frequent is only the fallback for the stored
     * facebook_full_advert_frequent_little value, which is passed to the manager in place of
     * fullAdvertFrequent.
     */
    public FullScreenAdvert(final Activity activity, String source1, float frequent) {
        source = source1;

        prefs = ((MyApplication) activity.getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) activity.getApplicationContext()).editor;

        AppConfig.fullAdvertFrequentLittle = prefs.getFloat("facebook_full_advert_frequent_little", frequent);
        AppConfig.fullAdvertBegin = prefs.getInt("facebook_full_advert_begin", AppConfig.fullAdvertBegin);
        AppConfig.fullAdvertShowTimes = prefs.getInt("full_advert_showtime_every_time", AppConfig.fullAdvertShowTimes);

        String FullScreenAdvertType = prefs.getString("FullScreenAdvertType_" + activity.getPackageName(), "FacebookFull.AdmobFull");

        try {
            EventReporter.logEventWithValue("FullAdvertPro", "FullScreenAdvertType", FullScreenAdvertType + " " + activity.getPackageName());
        } catch (Exception e3) {
            EventReporter.reportError(e3);
        }

        Log.i("FullScreenAdvert", "FullScreenAdvertType " + FullScreenAdvertType);

        lastClosedTime = System.currentTimeMillis();

        advert = new FullScreenAdManager(activity, AppConfig.fullAdvertBegin, AppConfig.fullAdvertFrequentLittle, adIds, FullScreenAdvertType, AppConfig.fullAdvertShowTimes, new AdStateListener() {
            @Override
            public void onLoaded(int type) {
                Log.i("FullScreenAdvert", "onAdLoaded " + type);

                long duration = System.currentTimeMillis() - lastClosedTime;
                try {

                    int added = prefs.getInt("onAdLoadedNum", 0);
                    added++;
                    EventReporter.logEventWithValue("FullAdvertPro", "onAdLoaded", type + " " + activity.getPackageName() + " loadTime " + duration + " onAdLoadedNum " + added);

                    prefsEditor.putInt("onAdLoadedNum", added);
                    prefsEditor.commit();

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            @Override
            public void onOpened(int type) {
                Log.i("FullScreenAdvert", "onAdOpened " + type);
                try {
                    EventReporter.logEventWithValue("FullAdvertPro", "onAdOpened", type + " " + activity.getPackageName());
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            @Override
            public void onClosed(int type) {
                Log.i("FullScreenAdvert", "onAdClosed " + type);
                lastClosedTime = System.currentTimeMillis();
            }

            @Override
            public void onFailed(int type, int errcode, String errmsg) {
                Log.i("FullScreenAdvert", "onAdFailedToLoad " + type + " " + errcode + " " + errmsg + " " + activity.getPackageName());
                try {
                    // The failure is reported here without the counter and again below with it, so
                    // each failure produces two error events.
                    EventReporter.logEventWithValue("FullAdvertPro", "error", type + " " + errcode + " " + errmsg + " " + activity.getPackageName());
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                try {

                    int added = prefs.getInt("onAdFailedToLoadNum", 0);
                    added++;
                    EventReporter.logEventWithValue("FullAdvertPro", "error", type + " " + errcode + " " + errmsg + " " + activity.getPackageName() + " onAdFailedToLoadNum " + added);

                    prefsEditor.putInt("onAdFailedToLoadNum", added);
                    prefsEditor.commit();

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            @Override
            public void onClicked(int type) {
                Log.i("FullScreenAdvert", "onAdClicked " + type + " " + activity.getPackageName());
                try {
                    EventReporter.logEventWithValue("FullAdvertPro", "onAdClicked", type + " " + activity.getPackageName());
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                if (!AppConfig.hasBought) {
                    controller = SettingsManager.getInstance(activity
                            .getApplicationContext());
                    controller.markRewarded(1);
                }
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    prefsEditor.putBoolean("adv_success", AppConfig.advSuccess);
                    prefsEditor.commit();
                }
            }
        });
    }

    /**
     * Built by a field initialiser with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that constructs this object; every message, whatever its content,
     * triggers one showAd.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            try {
                boolean isShown = advert.showAd();
                try {
                    Log.i("FullScreenAdvert", "show " + isShown);
                    EventReporter.logEventWithValue("FullAdvertPro", "show", isShown + " " + source + " " + MyApplication.getInstance().getPackageName());
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }


        }
    };

    /**
     * Clears queued shows first, so a pending delayed message cannot call showAd after the manager
     * is destroyed; handler is then null, so a later showWithDelay fails at its send and only
     * reports the exception.
     */
    public void destroy() {
        try {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // Outside the try, so exceptions from the manager's destroy reach the caller.
        advert.destroy();
    }

    /**
     * Each row pairs an integer key with a string resource id, and the table is handed unchanged
     * to FullScreenAdManager by both constructors.
     */
    private int adIds[][] = new int[][]{{1, R.string.advert_facebook_full},
            {2, R.string.admob_interstitial_id_contact_app},
            {3, R.string.mopub_full},
            {4, R.string.inmobi_full},
            {5, R.string.mintegral_full_video},
            {6, R.string.adcolony_app_full_id}};

    /**
     * True only when the manager has an ad ready and also permits showing; a null manager or any
     * exception gives false.
     */
    public boolean isReady() {
        try {
            if (advert != null) {
                Log.i("FullScreenAdvert", "isLoaded " + advert.isAdReady() + " canShowAdvert " + advert.canShowAdvert());
                return advert.isAdReady() && advert.canShowAdvert();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }


    public boolean showWithDelay() {
        try {
            // Refreshes purchase and timing settings on every call, so values stored since
            // construction apply.
            AppConfig.hasBought = prefs.getBoolean("have_buy_static", AppConfig.hasBought);
            AppConfig.advSuccess = prefs.getBoolean("adv_success", AppConfig.advSuccess);
            AppConfig.fullAdvertDelayTime = prefs.getInt("full_advert_delay_time", AppConfig.fullAdvertDelayTime);
            AppConfig.showAdvertEvenBuy = prefs.getBoolean("show_advert_even_buy", AppConfig.showAdvertEvenBuy);
            AppConfig.excludedActivityNames = prefs.getString("show_advert_even_buy_from_activity", AppConfig.excludedActivityNames);

            // Same purchase check as the first constructor's load callback.
            if ((!AppConfig.hasBought || AppConfig.showAdvertEvenBuy) || (AppConfig.hasBought && !TextUtils.isEmpty(AppConfig.excludedActivityNames) && AppConfig.excludedActivityNames.contains(source))) {
                try {
                    Message msg = Message.obtain();
                    // fullAdvertDelayTime is a delay in milliseconds; e.g. 1500 runs showAd about
                    // 1.5 s later on the handler's thread.
                    handler.sendMessageDelayed(msg, AppConfig.fullAdvertDelayTime);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }
            // Returned whether or not a show was scheduled, so true does not mean an ad will
            // appear; an exception while reading settings returns false.
            return advert.canShowAdvert();

        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }

    }
}
