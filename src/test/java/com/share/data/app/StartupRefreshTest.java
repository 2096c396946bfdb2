/*
 * Drives the application's start-up network refreshes and the eight ApiClient loaders against a
 * ReplacementServer that serves src/test/resources/weather, then checks what ends up in the
 * application's preferences and fields. setUp clears the shared preferences through the
 * application's editor before each test, so any stored key can only come from code run in that
 * test. tearDown stops the server. Results come back through callbacks and main-looper posts, so
 * await polls a condition while running the main looper between tries.
 */
package com.share.data.app;

import com.video.api.ApiClient;
import com.video.api.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import servers.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The application's refreshes of weather key, country servers and country, and ApiClient's
 * loaders, whose addresses are hidden strings (null here): they end without data.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupRefreshTest {
    private ReplacementServer server;
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(new File("src/test/resources/weather"));
        app = MyApplication.getInstance();
        app.editor.clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times with a 25 ms sleep each, about 5 seconds in all. It idles the main
     * looper after every sleep so that results posted back to the main thread get delivered. The
     * final assertTrue fails the test if the condition never became true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void loadersWithHiddenAddressesEndWithoutData() throws Exception {
        // Each callback appends its outcome here in the order the callbacks run, so the list's
        // text shows both which outcome each loader got and the order.
        List<String> outcomes = new ArrayList<>();
        List<Consumer<ResultCallback>> loaders = new ArrayList<>();
        loaders.add(ApiClient::loadCountryServers);
        loaders.add(ApiClient::loadCategories);
        loaders.add(ApiClient::loadLiveWallpapers);
        loaders.add(ApiClient::loadOnlineMusic);
        loaders.add(ApiClient::loadEntertainment);
        loaders.add(ApiClient::loadUhd);
        loaders.add(ApiClient::loadRing);
        loaders.add(ApiClient::loadNotification);
        for (Consumer<ResultCallback> loader : loaders) {
            loader.accept(new ResultCallback<Object>() {
                public void onSuccess(Object result) {
                    outcomes.add("success " + result);
                }

                public void onFail(Exception e) {
                    outcomes.add("fail");
                }

                public void onFinish() {
                    outcomes.add("finish");
                }
            });
        }
        // Eight loaders with two callbacks each give 16 entries: either onSuccess or onFail, then
        // onFinish.
        await(() -> outcomes.size() == 16);
        // Country servers have no bundled copy; the others hand on their (hidden, so empty) one.
        assertEquals("[fail, finish, success null, finish, success null, finish, success null, finish, "
                + "success null, finish, success null, finish, success null, finish, success null, finish]", outcomes.toString());

        // Both refreshes start back to back. The wait uses beforeRefreshWeatherKey as its sign
        // that the weather refresh has run, and the extra idle delivers anything posted after
        // that.
        app.refreshCountryServers();
        app.refreshWeather();
        await(() -> app.preferences.contains("beforeRefreshWeatherKey"));
        ShadowLooper.idleMainLooper();
        // Empty defaults show that neither the SLMap entry nor the weather data was stored. The
        // refresh time stamp checked below is still written.
        assertEquals("", app.preferences.getString("SLMap", ""));
        assertEquals("", app.preferences.getString("weatherBaenPro", ""));
        assertNull(app.weSeBeanList);
        assertTrue(app.preferences.contains("beforeRefreshSLMapTime"));
        // No country lookup follows a failed server list.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void theCountryLookupStoresTheIpPlaceButNoCountryWithoutTheServerList() throws Exception {
        // Only the IP lookup runs here. The place it returns goes under admin, while COUNTRY stays
        // empty because no server list was stored.
        app.requestCountryFromIp();
        await(() -> !app.preferences.getString("admin", "").isEmpty());
        assertEquals("United Kingdom", app.preferences.getString("admin", ""));
        assertEquals("", app.preferences.getString("COUNTRY", ""));
        // One IP lookup (the application's own start-up requests may reach the server too).
        assertEquals(1, server.requests().stream().filter(url -> url.contains("pv.sohu.com")).count());
    }
}
