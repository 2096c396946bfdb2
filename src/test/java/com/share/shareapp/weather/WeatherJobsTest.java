/*
 * Runs the weather fetching, caching and screens under Robolectric against a local
 * ReplacementServer that answers from canned files in src/test/resources/weather. Each test starts
 * from reset AppConfig fields and cleared preferences, then calls AccuWeatherMethod directly or
 * drives an activity, model or widget. Answers arrive asynchronously through one shared callback
 * that writes into a one-slot array, and await polls that slot while draining the main looper. The
 * server records every requested URL, and asked counts them by substring, so a test can assert
 * both what came back and how many network calls were made, which tells a cache hit from a
 * refetch.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allarel.LauncherActivity;
import com.allarel.ui.ContactEdgePopup;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.ui.PageIndicator;
import com.smart.edge_screen_song.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

import servers.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather jobs against the replacement server answering from src/test/resources/weather.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherJobsTest {
    /**
     * Started fresh for each test and stopped in tearDown, so request counts never carry over
     * between tests.
     */
    private ReplacementServer server;
    private Context context;
    /**
     * A one-element array lets the callback lambda store a result; tests set it back to null
     * before a repeated call so await waits for the new answer instead of seeing the old one.
     */
    private final Object[] result = new Object[1];
    private final AccuWeatherMethod.Callback cb = r -> result[0] = r;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ReplacementServer.start(new File("src/test/resources/weather"));
        AppConfig.apiKey = "k";
        // The AppConfig fields are static and outlive a test, so they are reset each time; empty
        // latitude and longitude mean no saved position, which sends locate through the IP lookup.
        AppConfig.latitude = "";
        AppConfig.longitude = "";
        AppConfig.fallbackLocationLabel = "";
        // Clearing the app preferences drops cached answers, their fetch times and any refresh
        // setting, so each test's first call reaches the server.
        MyApplication.getInstance().editor.clear().commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls at most 200 times with 25 ms sleeps, about 5 seconds in all, and idles the main looper
     * each round so callbacks posted to the main thread can run; the final assert fails the test
     * on timeout.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /**
     * Matching is by substring, so a short fragment such as "currentconditions" counts every
     * current-conditions request, whatever the location key.
     */
    private long asked(String part) {
        return server.requests().stream().filter(u -> u.contains(part)).count();
    }

    @Test
    public void locateWithoutPositionGoesFromIpToCityAndKeepsTheCountryName() throws Exception {
        // With no saved position, locate is expected to ask the IP lookup first and then resolve
        // that IP to a city.
        AccuWeatherMethod.locate(context, cb);
        await(() -> result[0] != null);
        CityWeather.City city = (CityWeather.City) result[0];
        assertTrue(city.success);
        assertEquals("328328", city.key);
        assertEquals("London", city.name);
        // The country name from the IP-to-city answer is kept in preferences under "admin".
        assertEquals("United Kingdom", MyApplication.getInstance().preferences.getString("admin", ""));
        assertTrue(asked("http://pv.sohu.com/cityjson") >= 1);
        // Only the IP-to-city request is pinned to exactly one; the IP lookup itself only has to
        // happen at least once.
        assertEquals(1, asked("/locations/v1/cities/ipaddress?q=203.0.113.9"));
    }

    @Test
    public void locateWithSavedPositionAsksGeopositionLatitudeFirst() throws Exception {
        AppConfig.latitude = "51.5";
        AppConfig.longitude = "-0.12";
        AccuWeatherMethod.locate(context, cb);
        await(() -> result[0] != null);
        assertEquals("328328", ((CityWeather.City) result[0]).key);
        // A saved position skips the IP lookup entirely, and the query puts latitude before
        // longitude.
        assertEquals(0, asked("pv.sohu.com"));
        assertEquals(1, asked("geoposition/search.json?q=51.5,-0.12"));
    }

    /** The cached city belongs to the position it was asked for; another position asks the server. */
    @Test
    public void locateAtANewPositionWithinTheCacheWindowAsksForTheNewPlace() throws Exception {
        AppConfig.latitude = "51.5";
        AppConfig.longitude = "-0.12";
        AccuWeatherMethod.locate(context, cb);
        await(() -> result[0] != null);
        AppConfig.latitude = "48.85";
        AppConfig.longitude = "2.35";
        result[0] = null;
        AccuWeatherMethod.locate(context, cb);
        await(() -> result[0] != null);
        // Exactly one request for the second position shows the city cached for the first position
        // was not reused for it.
        assertEquals(1, asked("geoposition/search.json?q=48.85,2.35"));
    }

    /** The first day of the list is shown as today, so a list fetched yesterday is fetched again. */
    @Test
    public void forecastsCachedYesterdayAreFetchedAgain() throws Exception {
        AccuWeatherMethod.getForecasts(context, "328328", cb);
        await(() -> result[0] != null);
        long fetched = MyApplication.getInstance().preferences.getLong("getForecastsTime328328", 0);
        // Moves the stored fetch time back 24 hours (24 × 3600 × 1000 = 86,400,000 ms); the key is
        // "getForecastsTime" followed by the location key.
        MyApplication.getInstance().editor.putLong("getForecastsTime328328", fetched - 24 * 3600 * 1000L).commit();
        result[0] = null;
        AccuWeatherMethod.getForecasts(context, "328328", cb);
        await(() -> result[0] != null);
        // Two requests: the first fetch and the refetch that the day-old time forces.
        assertEquals(2, asked("forecasts/v1/daily/5day/328328"));
    }

    @Test
    public void currentConditionsAreRoundedAndServedFromCacheWithinTheRefreshTime() throws Exception {
        // An empty country name keeps this on the AccuWeather current-conditions path rather than
        // the country-name path tested below.
        AccuWeatherMethod.getCurrentConditions(context, "", "328328", cb);
        await(() -> result[0] != null);
        CityWeather.CurrentConditions c = (CityWeather.CurrentConditions) result[0];
        assertTrue(c.success);
        assertEquals(8, c.temperatureC);
        assertEquals(46, c.temperatureF);
        assertEquals("Light rain", c.description);

        // A nonzero refresh time keeps the cached conditions valid, so the count stays at one.
        MyApplication.getInstance().editor.putInt("weather_refresh_time", 3).commit();
        result[0] = null;
        AccuWeatherMethod.getCurrentConditions(context, "", "328328", cb);
        await(() -> result[0] != null);
        assertEquals(1, asked("currentconditions/v1/328328.json"));

        // A refresh time of 0 makes the cache stale at once, so the next call asks the server
        // again and the count becomes two.
        MyApplication.getInstance().editor.putInt("weather_refresh_time", 0).commit();
        result[0] = null;
        AccuWeatherMethod.getCurrentConditions(context, "", "328328", cb);
        await(() -> result[0] != null);
        assertEquals(2, asked("currentconditions/v1/328328.json"));
    }

    @Test
    public void aCountryNameAsksOpenWeatherMapInKelvinElseFallsBackToAccuWeather() throws Exception {
        // Given a country name, conditions come from OpenWeatherMap, with the Kelvin temperature
        // converted to 8 °C and the icon and wind direction mapped; no AccuWeather
        // current-conditions request is made.
        AccuWeatherMethod.getCurrentConditions(context, "United Kingdom", "328328", cb);
        await(() -> result[0] != null);
        CityWeather.CurrentConditions c = (CityWeather.CurrentConditions) result[0];
        assertEquals(8, c.temperatureC);
        assertEquals(14, c.icon);
        assertEquals("SW", c.wind_direction_local);
        assertEquals(0, asked("currentconditions"));

        // Refresh time 0 keeps any cached conditions from answering the second call.
        MyApplication.getInstance().editor.putInt("weather_refresh_time", 0).commit();
        result[0] = null;
        // The canned answers give no OpenWeatherMap result for "Nowhere", so the call falls back
        // to AccuWeather by key 178087, which is asked exactly once.
        AccuWeatherMethod.getCurrentConditions(context, "Nowhere", "178087", cb);
        await(() -> result[0] != null);
        assertEquals("Cloudy", ((CityWeather.CurrentConditions) result[0]).description);
        assertEquals(1, asked("currentconditions/v1/178087.json"));
    }

    @Test
    public void weatherScreenShowsEachSavedCityAndAddsTheCityChosen() throws Exception {
        AppConfig.latitude = "51.5";
        AppConfig.longitude = "-0.12";
        // Saved cities are stored as a key list under "weather.keys" plus each key mapped to its
        // name; with the saved position, the located city and Berlin make two cities.
        context.getSharedPreferences("weather.shared.citys", Context.MODE_PRIVATE).edit()
                .putString("weather.keys", "178087").putString("178087", "Berlin").commit();
        ActivityController<WeatherActivity> controller = Robolectric.buildActivity(WeatherActivity.class).setup();
        WeatherActivity activity = controller.get();
        // Waits until both the conditions and the forecasts of both cities have arrived, since the
        // pager pages are built from that model data.
        await(() -> activity.getModel().getCurrentCitiesConditions().size() == 2
                && activity.getModel().getForecasts().size() == 2);
        ShadowLooper.idleMainLooper();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are found by their city name, not by index, because the test does not rely on the
        // page order.
        assertEquals("8°", text(page(pager, "London"), R.id.temperature));
        // the 5-day forecast comes in °F and shows in °C: 50 °F -> 10
        assertEquals("10", text(page(pager, "London").findViewById(R.id.forecasts_day), R.id.day_high_temperature));

        // The unit toggle switches the shown temperature from °C to °F, so 8 becomes 46.
        page(pager, "London").findViewById(R.id.unit_change).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("46°", text(page(pager, "London"), R.id.temperature));

        activity.findViewById(R.id.add_city).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), asked.getComponent().getClassName());
        // Simulates the city picker returning with code 4113 and the chosen city's name, key and
        // English name.
        shadowOf(activity).receiveResult(asked, 4113, new Intent().putExtra("city", "Paris").putExtra("key", "623").putExtra("cityeng", "Paris"));
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((PageIndicator) activity.findViewById(R.id.page_indicator)).getChildCount());
        assertEquals(2, pager.getCurrentItem());
        // The new key is appended to the saved key list after a "-" separator, the pager and
        // indicator grow to three, and the pager moves to the new page at index 2.
        assertTrue(context.getSharedPreferences("weather.shared.citys", Context.MODE_PRIVATE)
                .getString("weather.keys", "").endsWith("-623"));
    }

    @Test
    public void edgePopupsWeatherPanelShowsTheLocatedCityAndItsLogoOpensAccuWeather() throws Exception {
        AppConfig.latitude = "51.5";
        AppConfig.longitude = "-0.12";
        // Constructing the model starts fetching the located city; with no saved list there is
        // just one city.
        WeatherModel model = new WeatherModel(context);
        await(() -> model.getCurrentCitiesConditions().size() == 1 && model.getForecasts().size() == 1);
        // Putting the weather panel first in the edge order makes it the panel shown when the edge
        // popup opens.
        MyApplication.getInstance().preferences.edit().putInt("edge_order_0", ContactEdgePopup.PANEL_WEATHER)
                .putInt("edge_order_1", ContactEdgePopup.PANEL_PEOPLE).commit();
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Gives the launcher two seconds of looper time to finish starting, then drains the
        // intents it started so the logo click's intent is the next one read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Swipes from 2 px inside whichever screen edge is configured to the middle; with
        // halfWidth 540, w is 1080 and a right-edge swipe goes 1078 → 809 → 540.
        float w = 2 * DesktopConfig.halfWidth, x0 = AppConfig.edgeOnRight ? w - 2 : 2;
        long t = android.os.SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + w / 2) / 2, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w / 2, 300, 0));
        ShadowLooper.idleMainLooper();
        // The popup title is the widget app name once the weather panel is showing.
        assertEquals(a.getString(R.string.widget_app_name), a.edgeTitleText.getText().toString());
        View edge = a.edgeTitleText.getRootView();
        assertEquals("London", text(edge, R.id.edge_panel_weather_location));
        assertEquals("8°c", text(edge, R.id.edge_panel_weather_current_temp));
        // the day's high is kept in °F (50) and shown in °C
        assertEquals("10°c", text(edge, R.id.edge_panel_weather_high_temp));

        edge.findViewById(R.id.accu_weather_logo).performClick();
        Intent site = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The logo opens the AccuWeather mobile site through a plain ACTION_VIEW intent.
        assertEquals("http://m.accuweather.com/", site.getDataString());
    }

    @Test
    public void cityScreenReturnsATopCity() throws Exception {
        ActivityController<CityActivity> controller = Robolectric.buildActivity(CityActivity.class).setup();
        CityActivity activity = controller.get();
        ViewGroup tags = activity.findViewById(R.id.hot_city_container);
        // The top-city tags load asynchronously, so the test waits until all three are present.
        await(() -> tags.getChildCount() == 3);
        tags.getChildAt(1).performClick();
        // Clicking the second tag returns result code 4113 with key 178087 and finishes the
        // activity.
        assertEquals(4113, shadowOf(activity).getResultCode());
        assertEquals("178087", shadowOf(activity).getResultIntent().getStringExtra("key"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void citySearchReturnsTheChosenNameAndTheUnitSwitchFlipsTheUnit() throws Exception {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        activity.findViewById(R.id.temperature_units_switch).performClick();
        // One click on the switch is expected to store false, so the stored default before the
        // click reads as true.
        assertEquals(false, WeatherSettings.getTemperatureBoolean(context));

        ((TextView) activity.findViewById(R.id.city_input)).setText("Ber");
        activity.findViewById(R.id.done).performClick();
        android.widget.ListView list = activity.findViewById(R.id.search_result_list);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        // The order of search results is not fixed, so the row showing "Bern" is picked by its
        // text.
        int bern = text(list.getAdapter().getView(0, null, list), R.id.city_item_name).equals("Bern") ? 0 : 1;
        // The position and id are both passed as the row index, and the view is null.
        list.performItemClick(null, bern, bern);
        assertEquals(4113, shadowOf(activity).getResultCode());
        assertEquals("2465", shadowOf(activity).getResultIntent().getStringExtra("key"));
        assertEquals("Bern", shadowOf(activity).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void citySearchKeepsTwoCitiesOfOneNameApart() throws Exception {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.city_input)).setText("Spring");
        activity.findViewById(R.id.done).performClick();
        android.widget.ListView list = activity.findViewById(R.id.search_result_list);
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 2);
        // If row 0 shows "Springfield" then row 1 is chosen, otherwise row 0; expecting key 2195
        // shows the returned key comes from the chosen row, not from a lookup by name.
        int second = text(list.getAdapter().getView(0, null, list), R.id.city_item_name).equals("Springfield") ? 1 : 0;
        list.performItemClick(null, second, second);
        assertEquals("2195", shadowOf(activity).getResultIntent().getStringExtra("key"));
    }

    @Test
    public void homeWidgetDrawsTheLocatedCityAndAsksAgainAfterHalfAnHour() throws Exception {
        AppConfig.latitude = "51.5";
        AppConfig.longitude = "-0.12";
        // Refresh time 0 keeps cached conditions from standing in for the widget's first fetch.
        MyApplication.getInstance().editor.putInt("weather_refresh_time", 0).commit();
        android.content.SharedPreferences cities = context.getSharedPreferences("weather.shared.citys", Context.MODE_PRIVATE);
        WidgetWeather widget = new WidgetWeather(context);
        // The "current_inited" flag in the cities preferences marks that the widget's first load
        // has finished.
        await(() -> cities.getBoolean("current_inited", false));
        Thread.sleep(300);
        widget.update(null, null);
        // A baseline count, so the later asserts measure only requests made by onResume.
        long before = asked("currentconditions/v1/328328.json");
        assertTrue(widget.initGetImaged && WidgetWeather.weather_icon != null);

        // Resuming inside the refresh window must not ask the server again.
        widget.onResume();
        assertEquals(before, asked("currentconditions/v1/328328.json"));
        // Backdates the cities preferences' "weather_refresh_time" by 31 minutes (1,860,000 ms),
        // past the half-hour window, so the next resume asks exactly once more.
        cities.edit().putLong("weather_refresh_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit();
        widget.onResume();
        await(() -> asked("currentconditions/v1/328328.json") == before + 1);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is missing.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pager's page showing the given city. */
    private static View page(ViewGroup pager, String city) {
        // Only the pager's current child views are searched; if none shows the city, an
        // AssertionError fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (city.equals(text(pager.getChildAt(i), R.id.city_name))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + city);
    }
}
