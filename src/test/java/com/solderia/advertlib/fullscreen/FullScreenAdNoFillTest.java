/*
 * Sets up the advert SDKs with the app's ids and opens a FullScreenAdManager over four network
 * types. When every network fails to fill, the listener hears one failure per type in list order,
 * and nothing is ready, shown or recorded in the preferences. Preference values are written first
 * so the frequency gate does not block the attempt.
 */
package com.solderia.advertlib.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.smart.edge_screen_song.R;
import com.solderia.advertlib.AdvertInitializer;
import com.solderia.advertlib.base.AdStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdNoFillTest {

    @Test
    public void everyNetworkReportsNoFillAndNothingIsShownOrCounted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdvertInitializer.initialize(activity.getApplication(), activity.getString(R.string.mopub_full),
                "", "", "", activity.getString(R.string.adColony_app_id), activity.getString(R.string.adColony_zone_ids));
        // The app was opened long ago and no ad has been shown, so the frequency gate lets one through.
        SharedPreferences prefs = activity.getSharedPreferences("fullScreenAdevertConfig", Context.MODE_PRIVATE);
        // commit, not apply, makes sure the values are stored before the manager is created.
        prefs.edit().putBoolean("is_first", false).putLong("start_time", 1L).commit();
        List<String> events = new ArrayList<>();
        // Each callback records its kind and ad type, so the list shows the order in which the
        // events arrived.
        AdStateListener listener = new AdStateListener() {
            public void onLoaded(int adType) { events.add("loaded " + adType); }
            public void onFailed(int adType, int code, String msg) { events.add("failed " + adType); }
            public void onOpened(int adType) { events.add("opened " + adType); }
            public void onClosed(int adType) { events.add("closed " + adType); }
            public void onClicked(int adType) { events.add("clicked " + adType); }
        };
        // Each row pairs an ad type with an id resource. The types 1, 2, 3 and 6 are the numbers
        // the failures carry.
        int[][] ids = {{1, R.string.advert_facebook_full}, {2, R.string.admob_interstitial_id_contact_app},
                {3, R.string.mopub_full}, {6, R.string.adcolony_app_full_id}};

        // The failure order in the assert matches the order of this dotted list.
        FullScreenAdManager manager = new FullScreenAdManager(activity, 1, 0.1f, ids,
                "FacebookFull.AdmobFull.MopubFull.AdColonyFull", 2, listener);
        // Idling the main looper lets the posted loads and their failures run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // AdMob's listener is set after its first load starts; its failure still arrives.
        assertEquals(Arrays.asList("failed 1", "failed 2", "failed 3", "failed 6"), events);
        assertFalse(manager.isAdReady());
        assertFalse(manager.showAd());
        // Neither the shown-ad count nor the last-shown time is written when nothing was shown.
        assertFalse(prefs.contains("fullAdNum"));
        assertFalse(prefs.contains("FullAdTime"));
    }
}
