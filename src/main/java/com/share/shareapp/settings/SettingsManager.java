package com.share.shareapp.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.share.AppConfig;

/**
 * What a user who has not bought may use. Callers test the purchase first; this class holds the
 * other ways in:
 * - slots (contacts, edge apps, edge icons): slot 0 is free; each star of a rating and each
 *   advert reward opens one more slot, counted from slot 0;
 * - premium edge styles and paid themes open once any reward has been earned;
 * - premium edge styles may be tried during the app's trial period (start_time + time_limit).
 * State lives in the app's "edge" preferences.
 */
public class SettingsManager {

    public enum EdgeType {s7_edge_type, iphone, cartoon, song, aroma, iphone7, s7, rocket_type}

    static final int FREE_SLOTS = 1;
    private final SharedPreferences prefs;

    private SettingsManager(Context context) {
        prefs = context.getSharedPreferences("edge", Context.MODE_PRIVATE);
    }

    /** Each call wraps the app's preferences again, so it holds no state of its own. */
    public static SettingsManager getInstance(Context context) {
        return new SettingsManager(context.getApplicationContext());
    }

    /** A rating of n stars opens n slots; a later, lower rating takes none back. */
    public void unlockSlots(int n) {
        if (n > prefs.getInt("rate_unlocked_slots", 0)) {
            prefs.edit().putInt("rate_unlocked_slots", n).commit();
        }
    }

    /** Each advert watched or gift won opens n more slots. */
    public void markRewarded(int n) {
        prefs.edit().putInt("advert_unlocked_slots", prefs.getInt("advert_unlocked_slots", 0) + n).commit();
    }

    private int rewardedSlots() {
        return prefs.getInt("rate_unlocked_slots", 0) + prefs.getInt("advert_unlocked_slots", 0);
    }

    public boolean isFree(int slot) {
        return slot < FREE_SLOTS;
    }

    public boolean isUnlocked(int slot) {
        return slot < rewardedSlots();
    }

    public boolean isUnlocked(EdgeType type) {
        return rewardedSlots() > 0;
    }

    /** True until time_limit ms have passed since the first start (start_time). */
    public boolean isTrialAvailable(EdgeType type) {
        long now = System.currentTimeMillis();
        long start = prefs.getLong("start_time", now);
        return now - start <= prefs.getInt("time_limit", AppConfig.timeLimit);
    }

    public boolean isUnlocked(String themeName) {
        return rewardedSlots() > 0;
    }

    public boolean isEnabled(String themeName, boolean paid) {
        return !paid || isUnlocked(themeName);
    }
}
