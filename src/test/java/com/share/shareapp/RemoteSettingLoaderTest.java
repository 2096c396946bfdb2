/*
 * Checks the once-a-day settings fetch that PrefsHelper.checkDailyReset starts, with a
 * ReplacementServer serving src/test/resources/remote over HTTPS. A fetch must make exactly one
 * request to URL. It must store the settings in the application's preferences and copy them into
 * static AppConfig fields and VideoRingWallpaperTabActivity.shouldShowQuitDialog. Those statics
 * outlive a test, so tearDown puts each one back.
 */
package com.share.shareapp;

import android.content.SharedPreferences;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.util.PrefsHelper;
import com.video.ui.VideoRingWallpaperTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import servers.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The daily fetch of the remote settings, served from src/test/resources/remote by the HTTPS
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingLoaderTest {
    /**
     * The only address a fetch may request. The test compares it with the first request the server
     * recorded.
     */
    private static final String URL = "https://config.example/remote_launcher_com.smart.edge_screen_song.xml";
    private ReplacementServer server;
    private MyApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.startHttps(new File("src/test/resources/remote"));
        app = MyApplication.getInstance();
        prefs = app.preferences;
        // The start-up check has already run once: make today a new day again.
        app.editor.clear().putInt("day_in_preference_for_check_need_get_remote", 0).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.fullAdvertFrequent = 1f;
        AppConfig.weatherGiftAdvertFrequency = 3;
        AppConfig.showNativeAdmobFeed = false;
        AppConfig.wallpaperCategories = "";
        VideoRingWallpaperTabActivity.shouldShowQuitDialog = false;
    }

    /**
     * Polls up to 400 times with a 25 ms sleep each, about 10 seconds in all. It idles no looper,
     * so it can only see results that do not wait on a main-thread post.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void aNewDayFetchesTheSettingsIntoPrefsAndTheValuesTheAppReads() throws Exception {
        // The stored day is 0, which differs from today, so this call starts the fetch. The test
        // treats the quit-dialog flag turning true as the point where the fetched settings have
        // been applied.
        PrefsHelper.checkDailyReset(app, prefs, app.editor);
        await(() -> VideoRingWallpaperTabActivity.shouldShowQuitDialog);

        assertEquals(0.25f, prefs.getFloat("facebook_full_advert_frequent", 0), 0);
        // The server's time stamp is kept as a long.
        assertEquals(1500000000000L, prefs.getLong("last_server_update", 0));
        assertEquals(0.25f, AppConfig.fullAdvertFrequent, 0);
        assertEquals(7, AppConfig.weatherGiftAdvertFrequency);
        assertTrue(AppConfig.showNativeAdmobFeed);
        assertEquals("Nature,Cars", AppConfig.wallpaperCategories);
        // A type other than the five spelled as the code spells them is skipped.
        assertFalse(prefs.contains("show_music_advert"));
        assertEquals(1, server.requests().size());
        assertEquals(URL, server.requests().get(0));

        // The same day asks nothing more.
        PrefsHelper.checkDailyReset(app, prefs, app.editor);
        // A fixed 300 ms pause gives any second request time to reach the server before the count
        // is checked again.
        Thread.sleep(300);
        assertEquals(1, server.requests().size());
    }

    @Test
    public void aFailedFetchLeavesPrefsAndSettingsAsTheyWere() throws Exception {
        // The server is restarted on the weather folder, so it is up but lacks the remote file.
        // The single request therefore yields no settings.
        server.stop();
        server = ReplacementServer.startHttps(new File("src/test/resources/weather"));
        PrefsHelper.checkDailyReset(app, prefs, app.editor);
        await(() -> server.requests().size() == 1);
        // A further pause lets any late write happen before the preferences and AppConfig are
        // checked.
        Thread.sleep(300);

        assertFalse(prefs.contains("facebook_full_advert_frequent"));
        assertEquals(1f, AppConfig.fullAdvertFrequent, 0);
        // The day is stored all the same: the next fetch waits for tomorrow.
        assertTrue(prefs.getInt("day_in_preference_for_check_need_get_remote", 0) > 0);
    }
}
