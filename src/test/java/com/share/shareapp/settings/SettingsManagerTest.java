/*
 * Checks SettingsManager's unlock rules against the application's preferences. The slot test shows
 * the state is shared: a reward marked through a second getInstance call shows through the first
 * reference, and unlockSlots only ever raises what is open. The trial test writes its limit and
 * start time straight into the "edge" preferences file before asking isTrialAvailable.
 */
package com.share.shareapp.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The unlock rules as their callers ask them (LauncherActivity/ContactSettingActivity slot checks,
 * AppSettingsActivity ratings, GiftActivity/FullScreenAdvert rewards, the edge-style and theme
 * screens). Due: the same through those screens once they join the build.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("edge", Context.MODE_PRIVATE);

    @Test
    public void slotsOpenOnePerRatingStarAndPerAdvertRewardAfterTheFreeOne() {
        SettingsManager slots = SettingsManager.getInstance(context);
        assertTrue(slots.isFree(0));
        assertFalse(slots.isFree(1) || slots.isUnlocked(0));

        SettingsManager.getInstance(context).markRewarded(1);
        assertTrue(slots.isUnlocked(0));
        assertFalse(slots.isUnlocked(1));

        // Slots open up to and including the number given, so 3 opens slot 3 but not slot 4.
        slots.unlockSlots(3);
        assertTrue(slots.isUnlocked(3));
        assertFalse(slots.isUnlocked(4));

        // A later, lower rating takes nothing back.
        slots.unlockSlots(1);
        assertTrue(slots.isUnlocked(3));
    }

    @Test
    public void paidThemesAndPremiumEdgeStylesStayLockedUntilAReward() {
        SettingsManager settings = SettingsManager.getInstance(context);
        assertTrue(settings.isEnabled("Cartoon", false));
        assertFalse(settings.isEnabled("Cartoon", true));
        assertFalse(settings.isUnlocked("Cartoon"));
        assertFalse(settings.isUnlocked(SettingsManager.EdgeType.iphone7));

        // unlockSlots(5) opens enough to enable both the paid Cartoon theme and the iphone7 edge
        // style that a fresh start keeps locked.
        settings.unlockSlots(5);
        assertTrue(settings.isEnabled("Cartoon", true));
        assertTrue(settings.isUnlocked(SettingsManager.EdgeType.iphone7));
    }

    @Test
    public void edgeStylesMayBeTriedOnlyWithinTheAppsTrialPeriod() {
        SettingsManager settings = SettingsManager.getInstance(context);
        // A one-hour limit (3,600,000 ms) with a start 30 minutes ago leaves half the trial, so
        // the style is available. Moving the start to two hours ago puts it past the limit, and
        // the style is then neither available nor unlocked.
        prefs.edit().putInt("time_limit", 60 * 60 * 1000)
                .putLong("start_time", System.currentTimeMillis() - 30 * 60 * 1000).commit();
        assertTrue(settings.isTrialAvailable(SettingsManager.EdgeType.rocket_type));

        prefs.edit().putLong("start_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000).commit();
        assertFalse(settings.isTrialAvailable(SettingsManager.EdgeType.rocket_type));
        assertFalse(settings.isUnlocked(SettingsManager.EdgeType.rocket_type));
    }
}
