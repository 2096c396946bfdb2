/*
 * Fetches location and weather data over HTTP and hands each result to a Callback as an untyped
 * Object. Location comes from the coordinates held in AppConfig through getCityKeyUseTitude, or
 * else from a public IP lookup whose address goes on to getCity. Either way the caller receives a
 * CityWeather.City whose key then feeds getCurrentConditions, getForecasts and getHourForecasts.
 * Those three first check a SharedPreferences cache named after the method plus the location key,
 * stamped with a save time and aged against AppConfig.weatherRefreshTime hours, and go to the
 * network only when the entry is missing, stale or unreadable. Current and hourly data try
 * ApiClient by place name when an admin name is given, and fall back to the key-based request when
 * that call fails or its data can't be read. Results and labels are also written to global
 * AppConfig fields and the shared application editor, so calls affect one another through that
 * state.
 */
package com.share.shareapp.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.bean.CurrentWeather;
import com.share.shareapp.weather.bean.ForcastBean;
import com.talvator.JniUtils;
import com.video.bean.CountryServer;
import com.video.bean.CountryServers;
import com.video.api.ApiClient;
import com.video.api.ResultCallback;
import com.video.utils.AesEncodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AccuWeather API method
 */
public class AccuWeatherMethod {

    /**
     * Chooses the location source: non-empty coordinates in AppConfig go straight to
     * getCityKeyUseTitude, otherwise the IP lookup runs and its address is passed to getCity. cb
     * receives a CityWeather.City from whichever lookup runs, and its success flag tells whether
     * key, name and englishName were filled.
     */
    public static void locate(Context context, final Callback cb) {
        // Both coordinate strings must be non-null and non-empty; one missing value sends the call
        // down the IP path even when the other is set.
        if (AppConfig.latitude != null && AppConfig.longitude != null && !AppConfig.latitude.isEmpty() && !AppConfig.longitude.isEmpty()) {
            try {
                double lat = Double.parseDouble(AppConfig.latitude);
                double lng = Double.parseDouble(AppConfig.longitude);
                getCityKeyUseTitude(context, lat, lng, cb);
            } catch (Exception e) {

            }
        } else {
            // getNetIpAdress delivers the IP as a String or null; anything that is not a String,
            // null included, becomes a failed City, so this branch always gives the caller a City
            // object.
            getNetIpAdress(context, new Callback() {
                @Override
                public void onResult(Object r) {
                    if (r != null && r instanceof String) {
                        getCity(context, (String) r, cb);
                    } else {
                        // A City with success == false is the failure value the callers of this
                        // class check, rather than null.
                        CityWeather.City c = new CityWeather.City();
                        c.success = false;
                        cb.onResult(c);
                    }
                }
            });
        }
    }

    /**
     * Asks a public IP-geolocation endpoint for the caller's IP and place name. On success it
     * stores the name as AppConfig.locationLabel and fallbackLocationLabel and in the "local" and
     * "admin" preferences, then passes the IP string to cb; every failure passes null.
     */
    public static void getNetIpAdress(Context context, final Callback cb) {
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        // The GET carries no RequestParams, so no User-Agent header is added, unlike the weather
        // requests further down.
        client.send(HttpRequest.HttpMethod.GET, "http://pv.sohu.com/cityjson?ie=utf-8", null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                cb.onResult(null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    // The body wraps a JSON object in other text; the object is cut out from the
                    // first "{" through the first "}" inclusive, so it must contain no nested
                    // object. A missing brace makes indexOf return -1: substring then throws,
                    // which the outer catch turns into null, or, when "{" is the first character
                    // and no "}" follows, yields an empty string that the next check rejects.
                    result = result.substring(result.indexOf("{"), result.indexOf("}") + 1);
                    if (TextUtils.isEmpty(result)) {
                        cb.onResult(null);
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        // getString throws JSONException when "cip" or "cname" is absent, which
                        // ends in the catch that passes null; an empty cname is rejected just
                        // below.
                        String ip = json.getString("cip");
                        String cname = json.getString("cname");
                        if (TextUtils.isEmpty(cname)) {
                            cb.onResult(null);
                            return;
                        }
                        try {
                            // Both labels get the same name. They are global, so every later
                            // reader of AppConfig sees this lookup's result.
                            AppConfig.locationLabel = cname;
                            AppConfig.fallbackLocationLabel = cname;
                            // Compared ignoring case, so "united states" matches as well; only
                            // this one name changes the temperature setting through
                            // WeatherSettings.
                            if ("United States".equalsIgnoreCase(cname)) {
                                WeatherSettings.setTemperatureBoolean(MyApplication.getInstance(), false, true);
                            }
                            try {
                                // The analytics call has its own try so that a reporting failure
                                // cannot stop the labels from being saved.
                                EventReporter.logEventWithValue("getNetIpAdress", "name", cname);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            // Each put is followed by its own commit, which writes synchronously,
                            // so the two keys are saved as two separate writes.
                            MyApplication.getInstance().editor.putString("admin", AppConfig.fallbackLocationLabel);
                            MyApplication.getInstance().editor.commit();
                            MyApplication.getInstance().editor.putString("local", AppConfig.locationLabel);
                            MyApplication.getInstance().editor.commit();
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                        // Reached even when saving the labels failed, because that block catches
                        // its own errors; cb still gets the IP.
                        cb.onResult(ip);
                    } catch (Exception e) {
                        // Reached when the trimmed text is not valid JSON or a required field is
                        // missing.
                        EventReporter.reportError(e);
                        cb.onResult(null);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                    cb.onResult(null);
                }

            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
    }

    /**
     * Performs the same lookup and label saving as getNetIpAdress, with three differences: cb may
     * be null, errors of any Throwable type are caught, and the place name is also checked against
     * the country server list through setCountry.
     */
    public static void getNetIpAdressNew(Context context,final Callback cb) {
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        client.send(HttpRequest.HttpMethod.GET, "http://pv.sohu.com/cityjson?ie=utf-8", null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The null check and this catch keep an exception thrown by cb from leaving
                // onFailure.
                try{
                    if(cb!=null){
                        cb.onResult(null);
                    }
                }catch(Throwable t){
                    EventReporter.reportError(t);
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    // Same brace trimming as in getNetIpAdress, with the same -1 and empty-string
                    // cases.
                    result = result.substring(result.indexOf("{"), result.indexOf("}") + 1);
                    if (TextUtils.isEmpty(result)) {
                        if(cb!=null){
                            cb.onResult(null);
                        }
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        String ip = json.getString("cip");
                        String cname = json.getString("cname");
                        if (TextUtils.isEmpty(cname)) {
                            if(cb!=null){
                                cb.onResult(null);
                            }
                            return;
                        }
                        try {
                            AppConfig.locationLabel = cname;
                            AppConfig.fallbackLocationLabel = cname;
                            if ("United States".equalsIgnoreCase(cname)) {
                                WeatherSettings.setTemperatureBoolean(MyApplication.getInstance(), false, true);
                            }
                            try {
                                // The event keeps the name "getNetIpAdress", so both lookups are
                                // counted under one event name.
                                EventReporter.logEventWithValue("getNetIpAdress", "name", cname);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            MyApplication.getInstance().editor.putString("admin", AppConfig.fallbackLocationLabel);
                            MyApplication.getInstance().editor.commit();
                            MyApplication.getInstance().editor.putString("local", AppConfig.locationLabel);
                            MyApplication.getInstance().editor.commit();
                            // Runs after both labels are committed. setCountry catches its own
                            // exceptions, so it cannot stop cb from receiving the IP.
                            setCountry(cname);
                        }catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                        if(cb!=null){
                            cb.onResult(ip);
                        }
                    }catch (Exception e) {
                        EventReporter.reportError(e);
                        if(cb!=null){
                            cb.onResult(null);
                        }
                    }
                }catch (Throwable t) {
                    // Catching Throwable here also covers Errors, not only Exceptions, raised
                    // while reading the body.
                    EventReporter.reportError(t);
                    if(cb!=null){
                        cb.onResult(null);
                    }
                }

            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
    }
    /**
     * Stores cname under "COUNTRY" only when its encrypted form from AesEncodeUtil.testEncrypt
     * equals the name of an item in the country server list. That list is read as JSON from the
     * "SLMap" preference, with JniUtils.getCountryServer() as the default when the preference is
     * absent.
     */
    public static void setCountry(String cname) {
        try {
            String encrypted = AesEncodeUtil.testEncrypt(cname);
            // Set when any item matches; later items never reset it, so one match anywhere in the
            // list is enough.
            boolean frag = false;
            // The default argument is computed by the JNI call on every invocation, even when
            // "SLMap" exists, because Java evaluates arguments before the call.
            String servers = MyApplication.getInstance().preferences.getString("SLMap", JniUtils.getCountryServer());
            CountryServers countryServers = JsonUtil.fromJson(servers, CountryServers.class);
            // A null item list or a null item name would throw here; the catch reports it and
            // COUNTRY stays as it was.
            for (CountryServer server : countryServers.getItems()) {
                if (server.getName().equals(encrypted)) {
                    frag = true;
                }
            }
            // With no match nothing is written, so an earlier COUNTRY value survives.
            if (frag) {
                MyApplication.getInstance().editor.putString("COUNTRY", cname);
                MyApplication.getInstance().editor.commit();
            }

        } catch (Exception e) {
            // Every failure, from encryption to JSON parsing, ends here after reporting; the
            // method returns nothing for the caller to check.
            EventReporter.reportError(e);
        }
    }

    /**
     * Resolves an IP address to a location through the URL from AccuWeatherUrl.getIpToCityUrl and
     * passes cb a CityWeather.City. After a successful parse it also fills "COUNTRY" from the
     * English city name while that preference is still empty.
     */
    public static void getCity(Context context, String ipAdress, final Callback cb) {
        String url = AccuWeatherUrl.getIpToCityUrl(context, ipAdress);
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        RequestParams rp = new RequestParams();
        // The same fixed desktop browser User-Agent is sent with this and each later request in
        // the class that uses RequestParams.
        rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network or HTTP failure yields a City with success == false, never null.
                CityWeather.City c = new CityWeather.City();
                c.success = false;
                cb.onResult(c);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                CityWeather.City c = new CityWeather.City();
                String EnglishName;
                try {
                    JSONObject json = new JSONObject(result);
                    // Key, LocalizedName and EnglishName must all be present; getString throws on
                    // any missing one and the catch reports failure.
                    String Key = json.getString("Key");
                    String LocalizedName = json.getString("LocalizedName");
                    EnglishName = json.getString("EnglishName");
                    c.success = true;
                    c.key = Key;
                    c.name = LocalizedName;
                    c.englishName = EnglishName;
                    // cb runs before the analytics event and before the COUNTRY check, so the
                    // caller already has the city when those side tasks run.
                    cb.onResult(c);
                    try {
                        EventReporter.logEventWithValue("getCityAccu", "EnglishName", EnglishName);
                    }catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                } catch (Exception e) {
                    c.success = false;
                    cb.onResult(c);
                    // The return is needed because EnglishName is definitely assigned only when
                    // parsing succeeded, and the COUNTRY step below reads it.
                    return;
                }
                try {
                    // Fills COUNTRY only while it is empty, so a value stored earlier is never
                    // replaced here.
                    if (TextUtils.isEmpty(MyApplication.getInstance().preferences.getString("COUNTRY", ""))) {
                        setCountry(EnglishName);
                    }
                }catch (Exception ignored) {

                }
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
    }

    /**
     * Looks up city suggestions for a search text. cb receives a Map from localized name (a
     * repeated one with its area) to location key, or null on failure. Returns the value of the
     * request call.
     */
    public static HttpHandler<String> getAutoComplete(Context context, String key, final Callback cb) {
        // The search text goes into the URL through AccuWeatherUrl.getAutoCompleteUrl; the
        // HttpHandler from send is returned so the caller keeps a handle on this in-flight
        // request.
        String url = AccuWeatherUrl.getAutoCompleteUrl(context, key);
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        RequestParams rp = new RequestParams();
        rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        HttpHandler<String> rh = client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure passes null, so callers must tell null (an error) from an empty map (no
                // matches).
                cb.onResult(null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONArray jsonArr = new JSONArray(result);
                    // An empty array delivers an empty map.
                    if (jsonArr.length() > 0) {
                        Map<String, String> autoCompleteMap = new HashMap<String, String>();
                        JSONObject json = null;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            json = jsonArr.getJSONObject(i);
                            // Each array element must have "Key" and "LocalizedName"; one missing
                            // field throws and the whole result becomes null, not a partial map.
                            String Key = json.getString("Key");
                            String LocalizedName = json.getString("LocalizedName");
                            // The map is keyed by the shown name. A name already in it gets ", "
                            // and the city's area (its key when the area is missing), so both
                            // cities keep a row and a key. HashMap does not keep the server order.
                            if (autoCompleteMap.containsKey(LocalizedName)) {
                                JSONObject area = json.optJSONObject("AdministrativeArea");
                                LocalizedName += ", " + (area != null ? area.optString("LocalizedName") : Key);
                            }
                            // Only one suffix is ever added: a third city with the same name and
                            // the same area label produces the same text again and replaces the
                            // earlier entry.
                            autoCompleteMap.put(LocalizedName, Key);
                        }
                        if (cb != null) {
                            cb.onResult(autoCompleteMap);
                        }
                    } else if (cb != null) {
                        cb.onResult(new HashMap<String, String>());
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                    cb.onResult(null);
                }
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
        return rh;
    }

    /**
     * Resolves coordinates to a city. The last raw response is kept in one preference slot with
     * the coordinates it was asked for; other coordinates go to the network. Returns null when
     * served from cache.
     */
    public static HttpHandler<String> getCityKeyUseTitude(Context context, double latitude, double longitude, final Callback cb) {
        // Cache state lives in three preference keys: the raw body, the coordinate string it was
        // fetched for, and the save time in milliseconds.
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        // Built by double-to-string concatenation, so 31.2 and 121.5 give "31.2,121.5"; the cache
        // matches only on this exact text, and 31.20001 counts as a different place.
        final String titude = latitude + "," + longitude;
        // Reloads the refresh interval from preferences, overwriting the global AppConfig value
        // that the other cache checks also read.
        AppConfig.weatherRefreshTime = mSharedPreferences.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);

        if (mSharedPreferences.getString("getCityKeyUseTitude", null) != null && !mSharedPreferences.getString("getCityKeyUseTitude", null).isEmpty()
                && titude.equals(mSharedPreferences.getString("getCityKeyUseTitudeTitude", null))) {
            // Fresh means younger than the refresh interval in hours, with a floor of 24: an
            // interval of 6 gives 24 × 3,600,000 = 86,400,000 ms, an interval of 30 gives 30
            // hours. A missing time stamp defaults to now, so its age is 0 and the entry counts as
            // fresh.
            if (System.currentTimeMillis() - mSharedPreferences.getLong("getCityKeyUseTitudeTime", System.currentTimeMillis()) < (AppConfig.weatherRefreshTime >= 24 ? AppConfig.weatherRefreshTime : 24) * 3600000) {
                CityWeather.City c = new CityWeather.City();
                try {
                    // The cached text is parsed again on each hit; a body missing any of the three
                    // fields reports success == false without trying the network.
                    JSONObject json = new JSONObject(mSharedPreferences.getString("getCityKeyUseTitude", null));
                    String Key = json.getString("Key");
                    String LocalizedName = json.getString("LocalizedName");
                    String EnglishName = json.getString("EnglishName");
                    c.success = true;
                    c.key = Key;
                    c.name = LocalizedName;
                    c.englishName = EnglishName;
                    cb.onResult(c);
                } catch (Exception e) {
                    c.success = false;
                    cb.onResult(c);
                }
                // Cache hits call cb before this method returns and return null instead of a
                // request handle.
                return null;
            }
        }
        // A missing or stale entry, or different coordinates, lead to this request built by
        // AccuWeatherUrl.getJingWei.
        String url = AccuWeatherUrl.getJingWei(context, latitude, longitude);
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        RequestParams rp = new RequestParams();
        rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        HttpHandler<String> rh = client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CityWeather.City c = new CityWeather.City();
                c.success = false;
                cb.onResult(c);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The raw body is cached before parsing, then the coordinates and time are saved,
                // so the next call with the same coordinates inside the window reads this body.
                editor.putString("getCityKeyUseTitude", result);
                editor.commit();

                editor.putString("getCityKeyUseTitudeTitude", titude);
                editor.putLong("getCityKeyUseTitudeTime", System.currentTimeMillis());
                editor.commit();
                // Parsed with the same three-field rule as the cache path above.
                CityWeather.City c = new CityWeather.City();
                try {
                    JSONObject json = new JSONObject(result);
                    String Key = json.getString("Key");
                    String LocalizedName = json.getString("LocalizedName");
                    String EnglishName = json.getString("EnglishName");
                    c.success = true;
                    c.key = Key;
                    c.name = LocalizedName;
                    c.englishName = EnglishName;
                    cb.onResult(c);
                } catch (Exception e) {
                    c.success = false;
                    cb.onResult(c);
                }
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
        return rh;
    }

    /**
     * Current conditions for a location key. The cached CityWeather.CurrentConditions JSON under
     * "getCurrentConditionsPro"+key is used while younger than AppConfig.weatherRefreshTime hours;
     * otherwise, or when that JSON fails to parse, getCurrentFromServer fetches it. Returns null
     * on every path, so no request handle reaches the caller.
     */
    public static HttpHandler<String> getCurrentConditions(Context context, String admin, String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        AppConfig.weatherRefreshTime = mSharedPreferences.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
        String conditions = mSharedPreferences.getString("getCurrentConditionsPro" + key, null);
        if (!TextUtils.isEmpty(conditions)) {
            // Unlike the location and forecast caches there is no floor: an interval of 2 gives a
            // window of 7,200,000 ms, and with 0 even the zero age of a missing time stamp fails
            // the test.
            if (System.currentTimeMillis() - mSharedPreferences.getLong("getCurrentConditionsTime" + key, System.currentTimeMillis()) < AppConfig.weatherRefreshTime * 3600000) {
                CityWeather.CurrentConditions c = new CityWeather.CurrentConditions();
                try {
                    // fromJson replaces the freshly created object; an exception here falls
                    // through to a network fetch instead of reporting failure.
                    c = JsonUtil.fromJson(conditions, CityWeather.CurrentConditions.class);
                    if (cb != null) {
                        cb.onResult(c);
                    }
                }catch (Exception e) {
                    getCurrentFromServer(context, admin, key, cb);
                }
                return null;
            }
        }
        // Reached when the entry is missing, empty or too old.
        getCurrentFromServer(context, admin, key, cb);
        return null;

    }

    /**
     * Picks the source: a non-empty admin name uses getCurrentUseOpen, which gives no handle, so
     * null is returned; an empty or null admin uses the key-based getCurrentUseAccu and returns
     * its handle.
     */
    public static HttpHandler<String> getCurrentFromServer(Context context, String admin, String key, final Callback cb) {
        if (!TextUtils.isEmpty(admin)) {
            getCurrentUseOpen(context, admin, key, cb);
            return null;
        }
        return getCurrentUseAccu(context, admin, key, cb);
    }

    /**
     * Fetches current weather by place name through ApiClient and maps it onto
     * CityWeather.CurrentConditions, caching it under the same keys as getCurrentUseAccu. Each
     * failure, from the request to any unreadable field, falls back to getCurrentUseAccu with the
     * same key, so cb still gets a result from the second source.
     */
    public static void getCurrentUseOpen(final Context context, final String admin, final String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        // The empty string is passed as the second argument of
        // OpenWeatherMapUrl.getCurrentWeatherUrlByCityName.
        String paramsStr = OpenWeatherMapUrl.getCurrentWeatherUrlByCityName(admin, "");
        ApiClient.loadCurrentWeather(paramsStr, new ResultCallback<CurrentWeather>() {
            @Override
            public void onSuccess(CurrentWeather response) {
                CityWeather.CurrentConditions c = new CityWeather.CurrentConditions();
                try {
                    // The temperature arrives in kelvin. Subtracting 273.15 gives Celsius and the
                    // int cast truncates toward zero: 295.85 gives 22.7, stored as 22, and 272.65
                    // gives -0.5, stored as 0. The feels-like value is set from this same
                    // temperature.
                    c.feel_temperatureC = (int) (response.getMain().getTemp() - 273.15);
                } catch (Exception e) {
                    getCurrentUseAccu(context, admin, key, cb);
                    return;
                }
                try {
                    // Fahrenheit comes from the already truncated Celsius: 22 °C gives 71.6, cast
                    // to 71.
                    c.feel_temperatureF = (int) (c.feel_temperatureC * 1.8 + 32);
                    c.relative_humidity = (int) response.getMain().getHumidity();
                    c.Pressure_value_metric = (int) response.getMain().getPressure();
                    c.Pressure_value_imperial = (int) response.getMain().getPressure();
                    c.temperatureC = (int) (response.getMain().getTemp() - 273.15);
                } catch (Exception e) {
                    getCurrentUseAccu(context, admin, key, cb);
                    return;
                }
                try {
                    // Built from feel_temperatureC, which holds the same value as temperatureC
                    // here, so both Fahrenheit fields agree.
                    c.temperatureF = (int) (c.feel_temperatureC * 1.8 + 32);
                    c.UVIndex = 6;
                    c.UVIndexText = "Low";
                    // String concatenation turns a null direction from getDegStr into the text
                    // "null" rather than leaving the field null.
                    c.wind_direction_local = "" + response.getWind().getDegStr();
                    c.wind_direction_english = "" + response.getWind().getDegStr();
                    // Both speeds are scaled and then cast to int, which drops any fraction by
                    // rounding toward zero.
                    c.wind_speed_metric = (int) (response.getWind().getSpeed() * 3.6f);
                    c.wind_speed_imperial = (int) (response.getWind().getSpeed() * 3.6f * 1.28f);
                    // Only the first weather entry is used; an empty list throws and falls back to
                    // getCurrentUseAccu.
                    c.description = response.getWeather().get(0).getDescription();
                    c.icon = response.getWeather().get(0).getIconInt();
                    c.key = key;
                    c.success = true;
                    // Saved in the same cached form getCurrentConditions reads back, data first
                    // and then time, so the next call within the window uses this result whichever
                    // source produced it.
                    editor.putString("getCurrentConditionsPro" + key, JsonUtil.toJson2(c));
                    editor.commit();
                    editor.putLong("getCurrentConditionsTime" + key, System.currentTimeMillis());
                    editor.commit();
                    if (cb != null) {
                        cb.onResult(c);
                    }
                } catch (Exception e) {
                    getCurrentUseAccu(context, admin, key, cb);
                }
            }
            @Override
            public void onFail(Exception e) {
                // A request-level failure takes the same fallback as a parse failure.
                getCurrentUseAccu(context, admin, key, cb);
            }
        });
    }

    /**
     * Fetches current conditions for the location key from the URL built by
     * AccuWeatherUrl.getLocationConditionsUrl and parses the first array element into
     * CityWeather.CurrentConditions. Only a full parse is cached; network errors, parse errors and
     * an empty array give success == false. Returns the request handle.
     */
    public static HttpHandler<String> getCurrentUseAccu(Context context, String admin, String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        String url = AccuWeatherUrl.getLocationConditionsUrl(context, key);
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        RequestParams rp = new RequestParams();
        rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        HttpHandler<String> rh = client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure still delivers an object, so callers check success rather than null.
                CityWeather.CurrentConditions c = new CityWeather.CurrentConditions();
                c.success = false;
                if (cb != null) {
                    cb.onResult(c);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                CityWeather.CurrentConditions c = new CityWeather.CurrentConditions();
                try {
                    JSONArray json = new JSONArray(result);
                    // An empty array reports success == false and caches nothing.
                    if (json.length() > 0) {
                        // Only the first element is read; any further elements are ignored.
                        JSONObject wItem = json.getJSONObject(0);

                        // Every field below uses a get method that throws when the field is
                        // missing or has the wrong type, so one absent field turns the whole
                        // response into a failure and nothing is cached.
                        String WeatherText = wItem.getString("WeatherText");
                        int WeatherIcon = wItem.getInt("WeatherIcon");

                        JSONObject Temperature = wItem.getJSONObject("Temperature");
                        JSONObject Metric = Temperature.getJSONObject("Metric");
                        JSONObject Imperial = Temperature.getJSONObject("Imperial");
                        double temperatureC = Metric.getDouble("Value");
                        double temperatureF = Imperial.getDouble("Value");
                        String MobileLink = wItem.getString("MobileLink");

                        JSONObject RealFeelTemperatureShade = wItem.getJSONObject("RealFeelTemperatureShade");
                        Metric = RealFeelTemperatureShade.getJSONObject("Metric");
                        Imperial = RealFeelTemperatureShade.getJSONObject("Imperial");
                        double feel_temperatureC = Metric.getDouble("Value");
                        double feel_temperatureF = Imperial.getDouble("Value");
                        int RelativeHumidity = wItem.getInt("RelativeHumidity");
                        String UVIndexText = wItem.getString("UVIndexText");
                        int UVIndex = wItem.getInt("UVIndex");


                        JSONObject Wind = wItem.getJSONObject("Wind");
                        JSONObject Direction = Wind.getJSONObject("Direction");
                        String wind_direction_local = Direction.getString("Localized");
                        String wind_direction_english = Direction.getString("English");
                        JSONObject Speed = Wind.getJSONObject("Speed");
                        JSONObject Metric1 = Speed.getJSONObject("Metric");
                        JSONObject Imperial2 = Speed.getJSONObject("Imperial");
                        // getInt truncates a fractional number, so a speed of 12.9 is stored as
                        // 12, while the temperatures below are rounded.
                        int wind_speed_metric = Metric1.getInt("Value");
                        int wind_speed_imperial = Imperial2.getInt("Value");

                        JSONObject Pressure = wItem.getJSONObject("Pressure");
                        Metric = Pressure.getJSONObject("Metric");
                        Imperial = Pressure.getJSONObject("Imperial");
                        // The pressures are truncated by the int casts below: 1013.9 becomes 1013.
                        double Pressure_value_metric = Metric.getDouble("Value");
                        double Pressure_value_imperial = Imperial.getDouble("Value");
                        c.success = true;
                        // Math.round rounds to the nearest degree: 21.5 becomes 22, 21.4 becomes
                        // 21 and -2.7 becomes -3.
                        c.feel_temperatureC = (int) Math.round(feel_temperatureC);
                        c.feel_temperatureF = (int) Math.round(feel_temperatureF);
                        c.relative_humidity = RelativeHumidity;
                        c.UVIndex = UVIndex;
                        c.UVIndexText = UVIndexText;
                        c.wind_direction_local = wind_direction_local;
                        c.wind_direction_english = wind_direction_english;
                        c.wind_speed_metric = wind_speed_metric;
                        c.wind_speed_imperial = wind_speed_imperial;
                        c.Pressure_value_metric = (int) Pressure_value_metric;
                        c.Pressure_value_imperial = (int) Pressure_value_imperial;
                        c.key = key;
                        c.description = WeatherText;
                        c.icon = WeatherIcon;
                        c.temperatureC = (int) Math.round(temperatureC);
                        c.temperatureF = (int) Math.round(temperatureF);
                        c.url = MobileLink;
                        // Cached only after every field was read, under the same key and
                        // time-stamp format that getCurrentConditions checks.
                        editor.putString("getCurrentConditionsPro" + key, JsonUtil.toJson2(c));
                        editor.commit();
                        editor.putLong("getCurrentConditionsTime" + key, System.currentTimeMillis());
                        editor.commit();
                        if (cb != null) {
                            cb.onResult(c);
                        }
                    } else if (cb != null) {
                        cb.onResult(c);
                    }
                } catch (Exception e) {
                    c.success = false;
                    if (cb != null) {
                        cb.onResult(c);
                    }
                }
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
        return rh;
    }

    /**
     * Daily forecasts for one location key. The raw response is cached for the refresh interval,
     * but at least 48 hours and only while the fetch day is still today, and is re-parsed on every
     * read. Returns null when served from cache.
     */
    public static HttpHandler<String> getForecasts(Context context, String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        AppConfig.weatherRefreshTime = mSharedPreferences.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);

        if (mSharedPreferences.getString("getForecasts" + key, null) != null && !mSharedPreferences.getString("getForecasts" + key, null).isEmpty()) {
            // With an interval of 12 the floor applies and the window is 48 × 3,600,000 =
            // 172,800,000 ms, yet DateUtils.isToday still ends it at the first local midnight
            // after the fetch. A missing time stamp reads as now and passes both tests.
            if (System.currentTimeMillis() - mSharedPreferences.getLong("getForecastsTime" + key, System.currentTimeMillis()) < (AppConfig.weatherRefreshTime >= 48 ? AppConfig.weatherRefreshTime : 48) * 3600000
                    && DateUtils.isToday(mSharedPreferences.getLong("getForecastsTime" + key, System.currentTimeMillis()))) {
                CityWeather.Forecasts forecasts = new CityWeather.Forecasts();
                forecasts.key = key;
                try {
                    // The raw body is re-parsed with the same loop as the network path below, so a
                    // change to the mapping has to be made in both places.
                    JSONObject json = new JSONObject(mSharedPreferences.getString("getForecasts" + key, null));
                    JSONArray DailyForecasts = json.getJSONArray("DailyForecasts");
                    if (DailyForecasts != null && DailyForecasts.length() > 0) {
                        JSONObject obj;
                        JSONObject dayNightItem;
                        // isDay is read once, so every day in the list uses the Day block, or
                        // every day the Night block, depending on that single result.
                        boolean d = WeatherUtils.isDay();
                        for (int i = 0; i < DailyForecasts.length(); i++) {
                            obj = DailyForecasts.getJSONObject(i);
                            JSONObject Temperature = obj.getJSONObject("Temperature");
                            JSONObject Maximum = Temperature.getJSONObject("Maximum");
                            JSONObject Minimum = Temperature.getJSONObject("Minimum");
                            String units = Maximum.getString("Unit");
                            double h = Maximum.getDouble("Value");
                            double l = Minimum.getDouble("Value");
                            CityWeather.Day nf = new CityWeather.Day();
                            nf.units = units;
                            // Adding 0.5 and casting rounds halves up for positive values, but the
                            // cast truncates toward zero, so -2.7 becomes -2.2 and then -2, where
                            // Math.round in the current-conditions parser gives -3.
                            nf.high = (int) (h + 0.5);
                            nf.low = (int) (l + 0.5);
                            if (d) {
                                dayNightItem = obj.getJSONObject("Day");
                            } else {
                                dayNightItem = obj.getJSONObject("Night");
                            }
                            int icon = dayNightItem.getInt("Icon");
                            String description = dayNightItem.getString("IconPhrase");
                            nf.description = description;
                            nf.icon = icon;
                            // Each day must have "MobileLink" and a Day or Night block with "Icon"
                            // and "IconPhrase"; one missing field makes the whole result a
                            // failure, with forecasts.days possibly holding the days parsed before
                            // it.
                            nf.url = obj.getString("MobileLink");
                            forecasts.days.add(nf);
                        }
                        forecasts.success = true;
                        if (cb != null) {
                            cb.onResult(forecasts);
                        }
                    }

                } catch (Exception e) {
                    forecasts.success = false;
                    if (cb != null) {
                        cb.onResult(forecasts);
                    }
                }
                // Cache hits call cb before returning and return null.
                return null;
            }
        }

        // Network path, reached when the cache is empty, too old or from an earlier day.
        String url = AccuWeatherUrl.getForecastsUrl(context, key);
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        RequestParams rp = new RequestParams();
        rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        HttpHandler<String> rh = client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CityWeather.Forecasts forecasts = new CityWeather.Forecasts();
                forecasts.success = false;
                if (cb != null) {
                    cb.onResult(forecasts);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The body and its time are saved before parsing, so the cached copy is exactly
                // what the server sent and later cache hits parse it the same way.
                editor.putString("getForecasts" + key, result);
                editor.commit();
                editor.putLong("getForecastsTime" + key, System.currentTimeMillis());
                editor.commit();

                CityWeather.Forecasts forecasts = new CityWeather.Forecasts();
                forecasts.key = key;
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray DailyForecasts = json.getJSONArray("DailyForecasts");
                    if (DailyForecasts != null && DailyForecasts.length() > 0) {
                        JSONObject obj;
                        JSONObject dayNightItem;
                        boolean d = WeatherUtils.isDay();
                        for (int i = 0; i < DailyForecasts.length(); i++) {
                            obj = DailyForecasts.getJSONObject(i);
                            JSONObject Temperature = obj.getJSONObject("Temperature");
                            JSONObject Maximum = Temperature.getJSONObject("Maximum");
                            JSONObject Minimum = Temperature.getJSONObject("Minimum");
                            String units = Maximum.getString("Unit");
                            double h = Maximum.getDouble("Value");
                            double l = Minimum.getDouble("Value");
                            CityWeather.Day nf = new CityWeather.Day();
                            nf.units = units;
                            nf.high = (int) (h + 0.5);
                            nf.low = (int) (l + 0.5);
                            if (d) {
                                dayNightItem = obj.getJSONObject("Day");
                            } else {
                                dayNightItem = obj.getJSONObject("Night");
                            }
                            int icon = dayNightItem.getInt("Icon");
                            String description = dayNightItem.getString("IconPhrase");
                            nf.description = description;
                            nf.icon = icon;
                            nf.url = obj.getString("MobileLink");
                            forecasts.days.add(nf);
                        }
                        forecasts.success = true;
                        if (cb != null) {
                            cb.onResult(forecasts);
                        }
                    }
                } catch (Exception e) {
                    forecasts.success = false;
                    if (cb != null) {
                        cb.onResult(forecasts);
                    }
                }
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
        return rh;
    }

    /**
     * Hourly forecasts for a location key, read from the "getHourForecastsPro"+key cache while
     * younger than AppConfig.weatherRefreshTime hours and fetched through
     * getHourForecastsFromServer otherwise. A request handle comes back only when the key-based
     * request runs.
     */
    public static HttpHandler<String> getHourForecasts(Context context, String admin, String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        AppConfig.weatherRefreshTime = mSharedPreferences.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
        String courses = mSharedPreferences.getString("getHourForecastsPro" + key, null);
        if (!TextUtils.isEmpty(courses)) {
            // Same window rule as current conditions, with no floor: an interval of 1 gives
            // 3,600,000 ms.
            if (System.currentTimeMillis() - mSharedPreferences.getLong("getHourForecastsTime" + key, System.currentTimeMillis()) < AppConfig.weatherRefreshTime * 3600000) {
                CityWeather.HourForecasts newsItems = new CityWeather.HourForecasts();
                try {
                    newsItems = JsonUtil.fromJson(courses, CityWeather.HourForecasts.class);
                    // key and success are set after parsing, so cached data always comes back
                    // marked successful and carrying the key of this call.
                    newsItems.key = key;
                    newsItems.success = true;
                    if (cb != null) {
                        cb.onResult(newsItems);
                    }
                    return null;
                } catch (Exception e) {
                    // An unreadable entry is left in place; a successful server fetch overwrites
                    // it.
                    return getHourForecastsFromServer(context, admin, key, cb);
                }
            }
        }
        return getHourForecastsFromServer(context, admin, key, cb);
    }

    /**
     * Same source choice as getCurrentFromServer: a non-empty admin name goes to the place-name
     * forecast and yields null, otherwise the key-based request runs and its handle is returned.
     */
    public static HttpHandler<String> getHourForecastsFromServer(Context context, String admin, String key, final Callback cb) {
        if (!TextUtils.isEmpty(admin)) {
            getHourForecastsUseOpen(context, admin, key, cb);
            return null;
        }
        return getHourForecastsUseAccu(context, admin, key, cb);
    }

    /**
     * Maps the first 12 entries of the ApiClient forecast list for the admin name onto
     * CityWeather.Hour items and caches them under the same keys as getHourForecastsUseAccu. Any
     * failure drops the entries gathered so far and asks getHourForecastsUseAccu instead.
     */
    private static void getHourForecastsUseOpen(final Context context, final String admin, final String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        String paramsStr = OpenWeatherMapUrl.getForecastUrlByCityName(admin, "");
        ApiClient.loadForecast(paramsStr, new ResultCallback<ForcastBean>() {
            @Override
            public void onSuccess(ForcastBean response) {
                CityWeather.HourForecasts c = new CityWeather.HourForecasts();
                try {
                    c.hours = new ArrayList();
                } catch (Exception e) {
                    getHourForecastsUseAccu(context, admin, key, cb);
                    return;
                }
                // Exactly 12 entries are read; a list with fewer throws IndexOutOfBoundsException
                // at the first missing index, which takes the fallback.
                for (int i = 0; i <12 ; i++) {
                    try {
                        CityWeather.Hour hour = new CityWeather.Hour();
                        String time = response.getList().get(i).getDt_txt();
                        // Keeps the text from the first space up to the last colon, space
                        // included: a value of the form "date 09:00:00" gives " 09:00".
                        hour.DateTime = time.substring(time.indexOf(" "),time.lastIndexOf(":"));
                        hour.WeatherIcon = response.getList().get(i).getWeather().get(0).getIconInt();
                        // Kelvin minus 273.15, truncated toward zero: 290.0 gives 16.85, stored as
                        // 16; Fahrenheit then comes from 16, giving 60.8, stored as 60.
                        hour.TemperatureC = (int) (response.getList().get(i).getMain().getTemp()- 273.15);
                        hour.TemperatureF = (int) (hour.TemperatureC * 1.8 + 32);
                        // The link is set to an empty string rather than left null.
                        hour.url = "";
                        c.hours.add(hour);
                    } catch (Exception e) {
                        getHourForecastsUseAccu(context, admin, key, cb);
                        return;
                    }
                }
                try {
                    c.key = key;
                    c.success = true;
                    // Cached only after all 12 hours were built, in the form getHourForecasts
                    // reads back.
                    editor.putString("getHourForecastsPro" + key, JsonUtil.toJson2(c));
                    editor.commit();
                    editor.putLong("getHourForecastsTime" + key, System.currentTimeMillis());
                    editor.commit();

                    if (cb != null) {
                        cb.onResult(c);
                    }
                } catch (Exception e) {
                    getHourForecastsUseAccu(context, admin, key, cb);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed request takes the same fallback as a failed parse.
                getHourForecastsUseAccu(context, admin, key, cb);
            }
        });
    }

    /**
     * Fetches hourly forecasts from the URL built by AccuWeatherUrl.getHourForecastsUrl and turns
     * every array element into a CityWeather.Hour. A fully parsed non-empty list is cached;
     * network and parse errors give success == false. Returns the request handle.
     */
    public static HttpHandler<String> getHourForecastsUseAccu(Context context, String admin, String key, final Callback cb) {
        final SharedPreferences mSharedPreferences = MyApplication.getInstance().preferences;
        final SharedPreferences.Editor editor = MyApplication.getInstance().editor;
        String url = AccuWeatherUrl.getHourForecastsUrl(context, key);
        HttpUtils client = new HttpUtils();
        client.configResponseTextCharset("UTF-8");
        RequestParams rp = new RequestParams();
        rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
        HttpHandler<String> rh = client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CityWeather.HourForecasts c = new CityWeather.HourForecasts();
                c.success = false;
                if (cb != null) {
                    cb.onResult(c);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                CityWeather.HourForecasts c = new CityWeather.HourForecasts();
                // key is set before parsing, so even a failure result carries the key it was asked
                // for.
                c.key = key;
                try {
                    JSONArray json = new JSONArray(result);
                    if (json.length() > 0) {

                        WeatherUtils.isDay();
                        c.hours = new ArrayList();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject wItem = json.getJSONObject(i);
                            JSONObject Temperature = wItem.getJSONObject("Temperature");

                            CityWeather.Hour hour = new CityWeather.Hour();
                            // DateTime is stored unchanged here, while the place-name path stores
                            // a trimmed time such as " 09:00", so readers of Hour.DateTime can
                            // meet either form.
                            hour.DateTime = wItem.getString("DateTime");
                            hour.WeatherIcon = wItem.getInt("WeatherIcon");
                            // Value is read as Fahrenheit. Celsius is derived from the unrounded
                            // value and both are rounded: 70.9 °F gives 71 °F and 21.6, so 22 °C.
                            double temperatureF = Temperature.getDouble("Value");
                            hour.TemperatureF = (int) Math.round(temperatureF);
                            hour.TemperatureC = (int) Math.round((temperatureF - 32) / 1.8);
                            // Each element must have "MobileLink"; one missing link fails the
                            // whole response.
                            hour.url = wItem.getString("MobileLink");

                            c.hours.add(hour);
                        }
                        c.success = true;
                        // Written only after every hour parsed, so a partial list is never cached.
                        editor.putString("getHourForecastsPro" + key, JsonUtil.toJson2(c));
                        editor.commit();
                        editor.putLong("getHourForecastsTime" + key, System.currentTimeMillis());
                        editor.commit();
                        if (cb != null) {
                            cb.onResult(c);
                        }
                    }
                } catch (Exception e) {
                    c.success = false;
                    if (cb != null) {
                        cb.onResult(c);
                    }
                }
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
            }
        });
        return rh;
    }

    /**
     * Top city list. A non-empty "getTopCityList" preference is parsed and used with no age check;
     * otherwise the list is fetched from AccuWeatherUrl.getTopCityListUrl and its raw body stored.
     * cb receives a List of CityWeather.City, an empty list when the array is empty, or null on
     * error; a cache read returns null.
     */
    public static HttpHandler<String> getTopCityList(Context context, final Callback cb) {
        // Any non-empty stored string counts as a cache hit, however old it is.
        if (MyApplication.getInstance().preferences != null && MyApplication.getInstance().preferences.getString("getTopCityList", null) != null && !MyApplication.getInstance().preferences.getString("getTopCityList", null).isEmpty()) {
            try {
                JSONArray json = new JSONArray(MyApplication.getInstance().preferences.getString("getTopCityList", null));
                if (json.length() > 0) {
                    // 50 is only the initial capacity; lists of any length are built.
                    List<CityWeather.City> itemList = new ArrayList<CityWeather.City>(50);
                    JSONObject item = null;
                    for (int i = 0; i < json.length(); i++) {
                        item = json.getJSONObject(i);

                        String Key = item.getString("Key");
                        String LocalizedName = item.getString("LocalizedName");
                        String EnglishName = item.getString("EnglishName");
                        CityWeather.City c = new CityWeather.City();
                        c.success = true;
                        c.key = Key;
                        c.name = LocalizedName;
                        c.englishName = EnglishName;
                        itemList.add(c);
                    }
                    if (cb != null) {
                        cb.onResult(itemList);
                    }
                } else {
                    // An empty cached array is removed, so the next call fetches from the server
                    // instead of returning an empty list again.
                    MyApplication.getInstance().editor.remove("getTopCityList");
                    MyApplication.getInstance().editor.commit();
                    if (cb != null) {
                        cb.onResult(new ArrayList<CityWeather.City>());
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
                // An unreadable cache entry is removed after reporting, so the next call fetches
                // it anew.
                MyApplication.getInstance().editor.remove("getTopCityList");
                MyApplication.getInstance().editor.commit();
                cb.onResult(null);
            }
            return null;
        } else {
            // Reached when preferences are null or hold no list.
            String url = AccuWeatherUrl.getTopCityListUrl(context);
            HttpUtils client = new HttpUtils();
            client.configResponseTextCharset("UTF-8");
            RequestParams rp = new RequestParams();
            rp.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36");
            HttpHandler<String> rh = client.send(HttpRequest.HttpMethod.GET, url, rp, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Nothing is stored on failure, so a later call tries the server again.
                    cb.onResult(null);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // The raw body is stored before parsing. A malformed response is removed
                    // again in the catch below, so a later call fetches it anew.
                    MyApplication.getInstance().editor.putString("getTopCityList", result);
                    MyApplication.getInstance().editor.commit();
                    try {
                        JSONArray json = new JSONArray(result);
                        if (json.length() > 0) {
                            List<CityWeather.City> itemList = new ArrayList<CityWeather.City>(50);
                            JSONObject item = null;
                            for (int i = 0; i < json.length(); i++) {
                                item = json.getJSONObject(i);

                                String Key = item.getString("Key");
                                String LocalizedName = item.getString("LocalizedName");
                                String EnglishName = item.getString("EnglishName");
                                CityWeather.City c = new CityWeather.City();
                                c.success = true;
                                c.key = Key;
                                c.name = LocalizedName;
                                c.englishName = EnglishName;
                                itemList.add(c);
                            }
                            if (cb != null) {
                                cb.onResult(itemList);
                            }
                        } else {
                            // An empty server array is not kept, matching the cache branch, so an
                            // empty list is never served from the cache.
                            MyApplication.getInstance().editor.remove("getTopCityList");
                            MyApplication.getInstance().editor.commit();
                            if (cb != null) {
                                cb.onResult(new ArrayList<CityWeather.City>());
                            }
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                        MyApplication.getInstance().editor.remove("getTopCityList");
                        MyApplication.getInstance().editor.commit();
                        cb.onResult(null);
                    }
                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                }
            });
            return rh;
        }
    }

    /**
     * One callback type serves every lookup here. result is an Object, so the receiver casts it to
     * what the method delivers: a String IP or null, a CityWeather.City, a Map of names to keys, a
     * CurrentConditions, Forecasts or HourForecasts object, a List of City, or null.
     */
    public interface Callback {
        void onResult(Object result);
    }

}
