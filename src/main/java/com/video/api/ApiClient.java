/*
 * Every URL and bundled JSON payload comes from JniUtils. Most are read once into static fields at
 * class initialization, but the entertainment, music and category paths are read on each call. The
 * category, UHD, ring, notification, entertainment, music and live-wallpaper loaders have a local
 * fallback. The weather, forecast, weather-key and country-server loaders pass request errors
 * straight to onFail. The parse callbacks return null on an unreadable body, so such a response
 * reaches onSuccess as null and never triggers the fallback. onFinish is driven by the library's
 * onAfter, which follows both the response and error paths, so it comes after onSuccess or onFail.
 */
package com.video.api;

import okhttp3.Call;

import com.zhy.http.okhttp.OkHttpUtils;
import com.google.gson.reflect.TypeToken;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.model.OnlineMusicList;
import com.share.shareapp.weather.bean.CurrentWeather;
import com.share.shareapp.weather.bean.ForcastBean;
import com.talvator.JniUtils;
import com.video.bean.Categorys;
import com.video.bean.CountryServers;
import com.video.bean.EntertainmentData;
import com.video.bean.LiveWallpaper;
import com.video.bean.WeatherBean;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Static loaders. Each builds its request from OkHttpUtils.get() and forwards the outcome to a
 * ResultCallback. Loaders with bundled data answer a request error by parsing JSON from JniUtils
 * and passing it to onSuccess, so callers cannot tell fallback data from live data. Only a failure
 * of that local parse reaches onFail, after being reported.
 */
public class ApiClient {
    /**
     * Bundled fallback JSON, read once at class initialization and public, so it can be read
     * outside this class as well.
     */
    public static final String uhdLocalData = JniUtils.getUhdLocal();
    public static final String liveWallpaperLocal = JniUtils.getLiveWallpaperLocal();
    public static final String ringLocal = JniUtils.getRingLocal();
    public static final String notificationLocal = JniUtils.getNotificationLocal();
    /**
     * Endpoint URLs are also fixed at class initialization, unlike the entertainment and music
     * endpoints, which are fetched from JniUtils inside their loaders on each call.
     */
    private static final String videoUrl = JniUtils.getVideoURL();
    private static final String liveWallpaperUrl = JniUtils.getLiveWallpaperURL();
    private static final String countryServersUrl = JniUtils.getCountryServersURL();
    private static final String uhdUrl = JniUtils.getUhdURL();
    private static final String ringUrl = JniUtils.getRingURL();
    private static final String notificationUrl = JniUtils.getNotificationURL();
    private static final String splashUrl = JniUtils.getSplashUrl();
    private static final String suggestUrl = JniUtils.getSuggestUrl();
    private static final String initUrl = JniUtils.getInitUrl();

    public static void loadEntertainment(final ResultCallback<List<EntertainmentData>> callback) {
        // The endpoint is fetched per call; a failed request falls back to the bundled
        // entertainment JSON parsed with the same type.
        OkHttpUtils.get()
                .url(JniUtils.getEntertainmentXML())
                .build()
                .execute(new ListGsonCallback<List<EntertainmentData>>() {
                    @Override
                    Type getType() {
                        // The anonymous TypeToken subclass captures the full generic type, which a
                        // Class object cannot express. Without it, Gson would build untyped maps
                        // instead of EntertainmentData elements.
                        return new TypeToken<List<EntertainmentData>>() {
                        }.getType();
                    }

                    @Override
                    public void onResponse(List<EntertainmentData> response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            String categorys = JniUtils.getEntertainmentLocal();
                            // Reuses the callback's gson and getType, so the fallback is parsed
                            // exactly as a network body would be.
                            List<EntertainmentData> fromJson = gson.fromJson(categorys, getType());
                            callback.onSuccess(fromJson);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        // Runs after both success and error, so callers can end progress state
                        // here no matter the outcome.
                        callback.onFinish();
                    }
                });
    }

    public static void loadCurrentWeather(String url, final ResultCallback<CurrentWeather> callback) {
        // The caller supplies the URL; there is no local fallback, and a request error goes
        // straight to onFail.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new GsonResponseCallback<CurrentWeather>(CurrentWeather.class) {
                    @Override
                    public void onResponse(CurrentWeather response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadForecast(String url, final ResultCallback<ForcastBean> callback) {
        // Same shape as loadCurrentWeather, decoding into ForcastBean; errors are not recovered.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new GsonResponseCallback<ForcastBean>(ForcastBean.class) {
                    @Override
                    public void onResponse(ForcastBean response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadWeatherKey(final ResultCallback<WeatherBean> callback) {
        // Uses a fixed literal URL rather than a JniUtils value; there is no fallback on error.
        OkHttpUtils.get()
                .url("https://files.example/weatherkey.json")
                .build()
                .execute(new GsonResponseCallback<WeatherBean>(WeatherBean.class) {
                    @Override
                    public void onResponse(WeatherBean response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadCategories(final ResultCallback<Categorys> callback) {
        // On error, the category JSON is fetched from JniUtils at that moment, unlike the UHD,
        // ring and notification loaders, which reuse strings cached at class initialization.
        OkHttpUtils.get()
                .url(videoUrl)
                .build()
                .execute(new GsonResponseCallback<Categorys>(Categorys.class) {
                    @Override
                    public void onResponse(Categorys response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            String categorys = JniUtils.getCategory();
                            // A plain Class is enough here because Categorys is not generic.
                            Categorys fromJson = gson.fromJson(categorys, Categorys.class);
                            callback.onSuccess(fromJson);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadLiveWallpapers(final ResultCallback<List<LiveWallpaper>> callback) {
        // Decodes a typed list through ListGsonCallback; the fallback uses liveWallpaperLocal,
        // captured when the class was initialized.
        OkHttpUtils.get()
                .url(liveWallpaperUrl)
                .build()
                .execute(new ListGsonCallback<List<LiveWallpaper>>() {
                    @Override
                    Type getType() {
                        return new TypeToken<List<LiveWallpaper>>() {
                        }.getType();
                    }

                    @Override
                    public void onResponse(List<LiveWallpaper> response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            List<LiveWallpaper> liveWallpapers = gson.fromJson(liveWallpaperLocal, getType());
                            callback.onSuccess(liveWallpapers);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadOnlineMusic(final ResultCallback<List<OnlineMusicList>> callback) {
        // Mirrors loadEntertainment, with both the endpoint and the fallback JSON fetched from
        // JniUtils on each call.
        OkHttpUtils.get()
                .url(JniUtils.getMusicURL())
                .build()
                .execute(new ListGsonCallback<List<OnlineMusicList>>() {
                    @Override
                    Type getType() {
                        return new TypeToken<List<OnlineMusicList>>() {
                        }.getType();
                    }

                    @Override
                    public void onResponse(List<OnlineMusicList> response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            String categorys = JniUtils.getMusicLocal();
                            List<OnlineMusicList> fromJson = gson.fromJson(categorys, getType());
                            callback.onSuccess(fromJson);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadCountryServers(final ResultCallback<CountryServers> callback) {
        // There is no bundled copy of the server list, so a request error reaches onFail directly.
        OkHttpUtils.get()
                .url(countryServersUrl)
                .build()
                .execute(new GsonResponseCallback<CountryServers>(CountryServers.class) {
                    @Override
                    public void onResponse(CountryServers response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callback.onFail(e);
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadUhd(final ResultCallback<Categorys> callback) {
        // The UHD, ring and notification loaders share one pattern: decode into Categorys, and on
        // request error parse their cached local string instead.
        OkHttpUtils.get()
                .url(uhdUrl)
                .build()
                .execute(new GsonResponseCallback<Categorys>(Categorys.class) {
                    @Override
                    public void onResponse(Categorys response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // A local parse error is reported and then passed to onFail; the
                            // original network exception is dropped.
                            Categorys fromJson = gson.fromJson(uhdLocalData, Categorys.class);
                            callback.onSuccess(fromJson);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadRing(final ResultCallback<Categorys> callback) {
        OkHttpUtils.get()
                .url(ringUrl)
                .build()
                .execute(new GsonResponseCallback<Categorys>(Categorys.class) {
                    @Override
                    public void onResponse(Categorys response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // The ring fallback parses ringLocal the same way the UHD fallback
                            // parses uhdLocalData.
                            Categorys fromJson = gson.fromJson(ringLocal, Categorys.class);
                            callback.onSuccess(fromJson);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }

    public static void loadNotification(final ResultCallback<Categorys> callback) {
        OkHttpUtils.get()
                .url(notificationUrl)
                .build()
                .execute(new GsonResponseCallback<Categorys>(Categorys.class) {
                    @Override
                    public void onResponse(Categorys response, int id) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        try {
                            // The notification fallback parses notificationLocal; as with the
                            // others, the caller sees success with bundled data.
                            Categorys categorys = gson.fromJson(notificationLocal, Categorys.class);
                            callback.onSuccess(categorys);
                        } catch (Exception e1) {
                            EventReporter.reportError(e1);
                            callback.onFail(e1);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        callback.onFinish();
                    }
                });
    }
}
