/*
 * Sets up the whole process at launch and serves as a shared process-wide context. It opens the
 * "edge" preferences file, applies skin, theme and player settings, configures analytics and ad
 * SDKs, and loads app data from the database. It then offers helpers that other screens call:
 * weather and country-server refreshes that cache JSON in preferences and rate-limit network calls
 * by stored timestamps, and naming and storage-location callbacks for the video cache. The
 * preferences and editor fields created in onCreate are reused by other classes, so nothing that
 * reads them may run before onCreate.
 */
package com.share.data.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.allarel.model.AppDataManager;
import com.solderia.advertlib.AdvertInitializer;
import com.share.AppConfig;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.utils.PlayModeStore;
import com.share.shareapp.weather.AccuWeatherMethod;
import com.share.util.PrefsHelper;
import com.universalvideoview.util.StorageUtil;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.universalvideoview.VideoCacheManager;
import com.video.api.ApiClient;
import com.video.api.ResultCallback;
import com.video.bean.CountryServers;
import com.video.bean.WeSeBean;
import com.video.bean.WeatherBean;
import com.video.utils.AesEncodeUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.base.SkinBaseApplication;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MyApplication extends SkinBaseApplication implements VideoCacheManager.VideoCacheManagerFunction {
	/**
	 * Set in the constructor, which the platform runs before attachBaseContext and onCreate, so
	 * getInstance is non-null once the application object exists.
	 */
	private static MyApplication instance;
    /**
     * Broadcast action string; OtherAppsActivity registers a receiver for it to reload its app
     * lists.
     */
    public static String updateListAction = "UPdateListData";
    public static String currentLanguage = "";

	public MyApplication(){
		instance = this;
	}
	public static MyApplication getInstance(){
		return instance;
	}

	/**
	 * Both refer to the private "edge" preferences file and are only assigned in onCreate; other
	 * screens read these same instances, and every write below uses commit, which writes to disk
	 * synchronously.
	 */
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;

	/**
	 * Each setup group sits in its own try block, so an exception in one is reported through
	 * EventReporter and the later groups still run.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
        preferences = getSharedPreferences("edge", Context.MODE_PRIVATE);
        editor = preferences.edit();
        try{
            SkinConfig.setCanChangeFont(false);
            SkinConfig.setDebug(false);
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        try{
            PrefsHelper.initEdgeOrder(preferences, editor);
            PrefsHelper.applyThemeSettings(preferences, editor);
            PrefsHelper.loadSettingsAsync(preferences);
            PrefsHelper.checkDailyReset(getApplicationContext(), preferences, editor);
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        try{
            // Stores the locale string of the start-up language; onConfigurationChanged compares
            // against it.
            currentLanguage = getResources().getConfiguration().locale.toString();
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        AppDataManager.getInstance().appLoadFromDb();
        try{
            PlayServiceHolder.init(this);
            // The player service holder is initialised first, and only then given the play mode
            // saved in PlayModeStore.
            PlayServiceHolder.setPlayMode(PlayModeStore.getPlayMode());
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        try{
            // On API levels above 18 the policy flags file URIs exposed to other apps; on older
            // levels the built policy is empty, and either way it replaces the process VM policy.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                builder.detectFileUriExposure();
            }
            StrictMode.setVmPolicy(builder.build());
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "Google Play", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // Ad account and zone identifiers come from string resources rather than being written
        // inline.
        AdvertInitializer.initialize(
                this,
                getString(R.string.mopub_full),
                getString(R.string.inmobi_account),
                getString(R.string.mintegral_appid),
                getString(R.string.mintegral_key),
                getString(R.string.adColony_app_id),
                getString(R.string.adColony_zone_ids)
		);

    }

    /**
     * attachBaseContext runs before onCreate, so MultiDex is installed before any class from a
     * secondary dex file is loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try{
            MultiDex.install(this);
        }catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    /**
     * App data is shut down before super.onTerminate; if that throws, the exception is reported
     * and super is skipped.
     */
    @Override
	public void onTerminate() {
        try{
            AppDataManager.getInstance().onTerminate();
            super.onTerminate();
        }catch (Exception e){
            EventReporter.reportError(e);
        }

	}
    /**
     * Only reacts when the locale string really changes. Example: stored "en_US" and new "de_DE"
     * trigger onLanguageChange and store "de_DE", while an orientation change with the same locale
     * does nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        try{
            Locale currentLan = newConfig.locale;
            if(currentLanguage!=null && !currentLanguage.equals(currentLan.toString())){
                AppDataManager.getInstance().onLanguageChange();
                currentLanguage = currentLan.toString();
            }
        }catch (Exception e){
            EventReporter.reportError(e);
        }

    }

    /**
     * Filled from the cached JSON or from the network response in refreshWeather; null until one
     * of those succeeds.
     */
    public List<WeSeBean> weSeBeanList;
    /**
     * Rate-limits weather loading to one network call per five minutes: within that window, cached
     * JSON under "weatherBaenPro" is parsed instead of fetching.
     */
    public void refreshWeather(){
        long beforeRefreshWeatherTime = preferences.getLong("beforeRefreshWeatherKey", 0l);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime-beforeRefreshWeatherTime;
        // Example: last refresh 200,000 ms ago with cached JSON takes the cache path; 400,000 ms
        // ago, or an empty cache, falls through to the network request.
        if(!(diff > 300000) && !TextUtils.isEmpty(preferences.getString("weatherBaenPro",""))){
            editor.putLong("beforeRefreshWeatherKey",beforeRefreshWeatherTime);
            editor.commit();
            String weatherString = preferences.getString("weatherBaenPro","");
            if(!TextUtils.isEmpty(weatherString)){
                WeatherBean weatherBean = JsonUtil.fromJson(weatherString,WeatherBean.class);
                if(weatherBean!=null){
                    weSeBeanList = weatherBean.getWeSeBeanList();

                }
            }
            return;
        }
        // The timestamp is written before the request, so another call within five minutes uses
        // the cache path, as long as cached JSON already exists.
        editor.putLong("beforeRefreshWeatherKey",System.currentTimeMillis());
        editor.commit();
        ApiClient.loadWeatherKey(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                WeatherBean weatherBean = (WeatherBean) object;
                editor.putString("weatherBaenPro",JsonUtil.toJson2(weatherBean));
                editor.commit();
                weSeBeanList = weatherBean.getWeSeBeanList();
                // The stored key, or the JniUtils value when none is stored, is compared with the
                // server key; only a different, non-empty key is saved and turned into
                // AppConfig.apiKey through reverseAlphabet.
                String keyo = preferences.getString("TII_COFFEE_NEW", JniUtils.getCoffee());
                if(weatherBean!=null && !TextUtils.isEmpty(weatherBean.getWeatherkey())){
                    if(!weatherBean.getWeatherkey().equals(keyo)){
                        editor.putString("TII_COFFEE_NEW",weatherBean.getWeatherkey());
                        editor.commit();
                        AppConfig.apiKey = AppConfig.reverseAlphabet(weatherBean.getWeatherkey());
                    }
                }
                if(weatherBean!=null && !TextUtils.isEmpty(weatherBean.getProjectMixpanelTokenPro())){
                    editor.putString("projectMixpanelTokenPro",weatherBean.getProjectMixpanelTokenPro());
                    editor.commit();
                }
                if(weatherBean!=null && !TextUtils.isEmpty(weatherBean.getLogSelect())){
                    editor.putString("logSelect",weatherBean.getLogSelect());
                    editor.commit();
                }
                // The remaining server flags are copied into preferences as booleans for other
                // parts of the app to read.
                if(weatherBean != null){
                    editor.putBoolean("getMusicFromMyServer",weatherBean.isGetMusicFromMyServer());
                    editor.commit();
                }
                if(weatherBean != null){
                    editor.putBoolean("gotoNewVip",weatherBean.isGotoNewVip());
                    editor.commit();
                }
                if(weatherBean != null){
                    editor.putBoolean("useCdn",weatherBean.isUseCdn());
                    editor.commit();
                }

                if(weatherBean != null){
                    editor.putBoolean("playerAndSlideBottombar",weatherBean.isPlayerAndSlideBottombar());
                    editor.commit();
                }

                if(weatherBean != null){
                    editor.putBoolean("videoCompleteAdvert",weatherBean.isVideoCompleteAdvert());
                    editor.commit();
                }
                if(weatherBean != null){
                    editor.putBoolean("videoListShow",weatherBean.isVideoListShow());
                    editor.commit();
                }

            }

            // A failure leaves the cached JSON and list untouched, but the timestamp written
            // before the request still stands.
            @Override
            public void onFail(Exception e) {
            }
        });
    }
    /**
     * Derives the video cache file name from the URL path only, so query strings do not change the
     * name. Any '/' in the encrypted text becomes '-', keeping the name a single path segment; any
     * Throwable returns the raw URL instead.
     */
    @Override
    public String generate(String url) {
        try{
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String fName = AesEncodeUtil.testEncrypt(path);
            String  reName = fName.replace("/","-");
            return reName + ".mp4";
        }catch (Throwable e){
            return url;
        }

    }
    /**
     * Cached videos go to a "video-cache" folder under whichever directory getStorageDirectory
     * picks.
     */
    @Override
    public File getCacheDirectory() {
        File videoFileCache = new File(getInstance().getStorageDirectory() + "/video-cache/");
        return  videoFileCache;
    }
    /**
     * Uses the external storage root only when both storage permissions are granted and the media
     * is mounted; in every other case it returns the StorageUtil fallback directory.
     */
    public File getStorageDirectory() {
        File appCacheDir = null;
        if (com.github.dfqin.grantor.PermissionsUtil.hasPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // Starting from an empty string means a NullPointerException from the state query
            // never matches MEDIA_MOUNTED, so the fallback is used.
            String externalStorageState = "";
            try {
                externalStorageState = Environment.getExternalStorageState();
            } catch (NullPointerException e) {

            }
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                appCacheDir = Environment.getExternalStorageDirectory();
            }
            if (appCacheDir == null) {
                appCacheDir = getFallbackDirectory();
            }

        } else {
            appCacheDir = getFallbackDirectory();
        }
        return appCacheDir;
    }
    public File getFallbackDirectory(){
        return StorageUtil.getCacheDirectory(this, true);
    }
    /**
     * Fetches the country server map at most once per hour, or whenever no "SLMap" JSON is stored.
     */
    public void refreshCountryServers(){
        long sMillis = System.currentTimeMillis();
        // A missing timestamp defaults to now, giving a diff of 0, so on first run only an empty
        // "SLMap" triggers the request. Example: a stamp 3,700,000 ms old exceeds 3,600,000 and
        // refetches.
        long beforeRefreshSMapTime = preferences.getLong("beforeRefreshSLMapTime", sMillis);
        long diff = sMillis-beforeRefreshSMapTime;
        if(diff > 3600000 || TextUtils.isEmpty(preferences.getString("SLMap",""))){
            editor.putLong("beforeRefreshSLMapTime",System.currentTimeMillis());
            editor.commit();
            ApiClient.loadCountryServers(new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    CountryServers countryServers = (CountryServers) object;
                    editor.putString("SLMap",JsonUtil.toJson2(countryServers));
                    editor.commit();
                    requestCountryFromIp();
                }

                @Override
                public void onFail(Exception e) {
                }
            });
        }
    }
    /**
     * The IP-based country lookup runs only while no "COUNTRY" value is stored, so once one is
     * saved, later calls do nothing.
     */
    public void requestCountryFromIp(){
        try{
            if(TextUtils.isEmpty(preferences.getString("COUNTRY", ""))){
                AccuWeatherMethod.getNetIpAdressNew(this, null);
            }
        }catch (Throwable e){
            EventReporter.reportError(e);
        }
    }

}
