package com.share.shareapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * Downloads a key/value settings XML and stores each entry in MyApplication's shared preferences.
 * It then copies selected preferences into static fields of AppConfig and
 * VideoRingWallpaperTabActivity.
 */
public class RemoteSettingLoader {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public RemoteSettingLoader(Context context) {
        try {
            // The application context is kept so the background thread does not hold on to an
            // Activity.
            this.context = context.getApplicationContext();

            // The application must be MyApplication. Otherwise the cast fails and is only
            // reported, and no fetch is started.
            prefs = ((MyApplication) this.context.getApplicationContext()).preferences;
            editor = ((MyApplication) this.context.getApplicationContext()).editor;

            // The fetch starts as soon as the loader is built; no result or callback is returned.
            fetchRemoteSettings();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void fetchRemoteSettings() {
        // Network I/O runs off the calling thread. Every exception inside is reported and
        // swallowed, so a failed fetch leaves preferences and AppConfig unchanged.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The file name follows the package name, e.g. package "a.b" gives
                    // remote_launcher_a.b.xml. All packages with the prefix below share one fixed
                    // file.
                    String address = "https://config.example/remote_launcher_" + context.getPackageName() + ".xml";
                    if (context.getPackageName().startsWith("com.fenvilin.love.launcher_")) {
                        address = "https://config.example/remote_launcher_2017_new.xml";
                    }
                    URL url = new URL(address);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and reading each give up after 5 seconds.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Only a 200 response is parsed; any other code is logged as an event.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        loadSettingsXml(is);

                        // Each read falls back to the field's current value. A key missing from
                        // this file still takes the value stored by an earlier fetch. A stored
                        // value of another type makes the getter throw ClassCastException, which
                        // skips every assignment after it.
                        AppConfig.zoomX = prefs.getFloat("facebook_full_advert_frequent", AppConfig.zoomX);
                        AppConfig.scaleFactorW = prefs.getFloat("facebook_full_advert_frequent_little", AppConfig.scaleFactorW);
                        AppConfig.pageIndexY = prefs.getInt("full_advert_showtime_every_time", AppConfig.pageIndexY);
                        AppConfig.timeoutZ = prefs.getInt("full_advert_delay_time", AppConfig.timeoutZ);
                        AppConfig.maxItemsV = prefs.getInt("facebook_full_advert_begin", AppConfig.maxItemsV);
                        // The key carries the package name as a suffix.
                        AppConfig.expirationDate = prefs.getString("next_10_day_time_str" + context.getPackageName(), AppConfig.expirationDate);
                        AppConfig.isFlagBa = prefs.getBoolean("show_facebook_advert", AppConfig.isFlagBa);
                        AppConfig.modeQ = prefs.getInt("show_full_advert_frequent_main", AppConfig.modeQ);
                        AppConfig.columnsS = prefs.getInt("show_apprate_main", AppConfig.columnsS);
                        AppConfig.sizeR = prefs.getInt("show_full_advert_frequent_edge_activity", AppConfig.sizeR);
                        AppConfig.rowsT = prefs.getInt("show_full_advert_frequent_clean_weather_music_activity", AppConfig.rowsT);
                        AppConfig.isFlagE = prefs.getBoolean("show_edge_panels_advert", AppConfig.isFlagE);
                        AppConfig.isFlagF = prefs.getBoolean("show_effect_select_advert", AppConfig.isFlagF);
                        AppConfig.isFlagG = prefs.getBoolean("show_effect_select_advert_native", AppConfig.isFlagG);
                        AppConfig.isFlagH = prefs.getBoolean("show_edge_advert_native", AppConfig.isFlagH);
                        AppConfig.isFlagI = prefs.getBoolean("show_clean_toast_advert_native", AppConfig.isFlagI);
                        AppConfig.isFlagJ = prefs.getBoolean("show_icon_setting_advert", AppConfig.isFlagJ);
                        AppConfig.isFlagK = prefs.getBoolean("show_icon_setting_advert_native", AppConfig.isFlagK);
                        AppConfig.isFlagN = prefs.getBoolean("show_launcher_menu_advert_native", AppConfig.isFlagN);
                        AppConfig.isFlagL = prefs.getBoolean("show_activity_support_advert_native", AppConfig.isFlagL);
                        AppConfig.isFlagM = prefs.getBoolean("show_music_list_advert_native", AppConfig.isFlagM);
                        AppConfig.isFlagO = prefs.getBoolean("show_edge_activity_add_people_and_app_advert", AppConfig.isFlagO);
                        AppConfig.isFullscreenX = prefs.getBoolean("open_water_setting", AppConfig.isFullscreenX);
                        AppConfig.isDebugY = prefs.getBoolean("show_ll_five_star", AppConfig.isDebugY);
                        AppConfig.brandName = prefs.getString("need_show_on_recent_task", AppConfig.brandName);
                        AppConfig.isSyncedT = prefs.getBoolean("show_clean_activity_advert", AppConfig.isSyncedT);
                        AppConfig.isEnabledAj = prefs.getBoolean("show_edge_activity_advert", AppConfig.isEnabledAj);
                        AppConfig.isFlagC = prefs.getBoolean("show_wallpaper_slide_advert", AppConfig.isFlagC);
                        // These two read through MyApplication.getInstance() rather than prefs.
                        AppConfig.isFlagB = MyApplication.getInstance().preferences.getBoolean("show_native_admob_feed", AppConfig.isFlagB);
                        AppConfig.isReadyA = MyApplication.getInstance().preferences.getBoolean("show_native_admob", AppConfig.isReadyA);
                        AppConfig.isEnabledAk = prefs.getBoolean("show_music_advert", AppConfig.isEnabledAk);
                        AppConfig.isEnabledAb = prefs.getBoolean("show_theme_detail_advert", AppConfig.isEnabledAb);
                        AppConfig.isEnabledAc = prefs.getBoolean("show_theme_store_advert", AppConfig.isEnabledAc);
                        AppConfig.isEnabledAd = prefs.getBoolean("show_weather_advert", AppConfig.isEnabledAd);
                        AppConfig.isEnabledAe = prefs.getBoolean("show_live_wallpaper", AppConfig.isEnabledAe);
                        AppConfig.retryCountAf = prefs.getInt("show_star_suggest_advert_frequent", AppConfig.retryCountAf);
                        AppConfig.iconSizeBc = prefs.getInt("weather_refresh_time", AppConfig.iconSizeBc);
                        AppConfig.isEnabledAh = prefs.getBoolean("entertainment_edge_online_new", AppConfig.isEnabledAh);
                        AppConfig.isEnabledAl = prefs.getBoolean("control_edge_online", AppConfig.isEnabledAl);
                        AppConfig.isEnabledAm = prefs.getBoolean("weather_edge_online_new", AppConfig.isEnabledAm);
                        AppConfig.isEnabledAn = prefs.getBoolean("music_player_online", AppConfig.isEnabledAn);
                        AppConfig.isFlagD = prefs.getBoolean("theme_clean_icon", AppConfig.isFlagD);
                        AppConfig.isEnabledAo = prefs.getBoolean("people_edge_3_4_5", AppConfig.isEnabledAo);
                        AppConfig.wallpaperCategories = prefs.getString("entertainment_wallpaper", AppConfig.wallpaperCategories);
                        AppConfig.isFlagP = prefs.getBoolean("show_online_icon_full_advert", AppConfig.isFlagP);
                        AppConfig.isNotifyEnabledC = prefs.getBoolean("show_weather_gift_advert", AppConfig.isNotifyEnabledC);
                        AppConfig.edgeHeightD = prefs.getInt("show_weather_gift_advert_frequent", AppConfig.edgeHeightD);
                        AppConfig.isVibrateEnabledE = prefs.getBoolean("show_edge_panels_gift_advert", AppConfig.isVibrateEnabledE);
                        AppConfig.edgeRadiusF = prefs.getInt("show_edge_panels_gift_advert_frequent", AppConfig.edgeRadiusF);
                        AppConfig.isFlagY = prefs.getBoolean("show_theme_store_gift_advert", AppConfig.isFlagY);
                        AppConfig.heightZ = prefs.getInt("show_theme_store_gift_advert_frequent", AppConfig.heightZ);
                        AppConfig.isSoundEnabledG = prefs.getBoolean("show_icon_setting_gift_advert", AppConfig.isSoundEnabledG);
                        AppConfig.edgeMarginH = prefs.getInt("show_icon_setting_gift_advert_frequent", AppConfig.edgeMarginH);
                        AppConfig.isAnimateEnabledI = prefs.getBoolean("show_activity_support_gift_advert", AppConfig.isAnimateEnabledI);
                        AppConfig.edgeSizeJ = prefs.getInt("show_activity_support_gift_advert_frequent", AppConfig.edgeSizeJ);
                        AppConfig.isSkinEnabledA = prefs.getBoolean("show_main_activity_gift_advert", AppConfig.isSkinEnabledA);
                        AppConfig.edgeWidthB = prefs.getInt("show_main_activity_gift_advert_frequent", AppConfig.edgeWidthB);
                        AppConfig.isShowLabelK = prefs.getBoolean("use_context_menu", AppConfig.isShowLabelK);
                        AppConfig.isCompactL = prefs.getBoolean("just_show_advert", AppConfig.isCompactL);
                        AppConfig.isTouchEnabledM = prefs.getBoolean("show_app_screen_setting", AppConfig.isTouchEnabledM);
                        AppConfig.isHapticN = prefs.getBoolean("show_edge_lighting_setting", AppConfig.isHapticN);
                        AppConfig.isLockedO = prefs.getBoolean("show_new_app_suggest_setting", AppConfig.isLockedO);
                        AppConfig.isHiddenP = prefs.getBoolean("show_font_select_dialog", AppConfig.isHiddenP);
                        AppConfig.isAutoStartQ = prefs.getBoolean("use_job_or_demon_service", AppConfig.isAutoStartQ);
                        AppConfig.isContactAppDialogWhenAdding = prefs.getBoolean("contact_app_show_dialog_when_adding", AppConfig.isContactAppDialogWhenAdding);
                        AppConfig.isSwipeEnabledS = prefs.getBoolean("after_set_theme_change_wallpaper", AppConfig.isSwipeEnabledS);
                        AppConfig.isTipShownT = prefs.getBoolean("people_app_drag_view_longclick_dialog", AppConfig.isTipShownT);
                        AppConfig.isPremiumU = prefs.getBoolean("when_blur_use_launcher_preview", AppConfig.isPremiumU);
                        AppConfig.isTrialV = prefs.getBoolean("shuffle_from_server", AppConfig.isTrialV);
                        AppConfig.isBlurW = prefs.getBoolean("use_new_touch_listener", AppConfig.isBlurW);
                        VideoRingWallpaperTabActivity.shouldShowQuitDialog = prefs.getBoolean("ShowDialogWhenBack", VideoRingWallpaperTabActivity.shouldShowQuitDialog);
                        AppConfig.intervalBG = prefs.getInt("time_limit", AppConfig.intervalBG);
                        AppConfig.isFlagAr = prefs.getBoolean("show_advert_even_buy", AppConfig.isFlagAr);
                        // The key carries the package name as a suffix.
                        AppConfig.extraTextAq = prefs.getString("app_suggest_new_" + MyApplication.getInstance().getPackageName(), AppConfig.extraTextAq);
                        AppConfig.excludedActivityNames = prefs.getString("show_advert_even_buy_from_activity", AppConfig.excludedActivityNames);

                    } else {
                        try {
                            // getResponseCode is called again and can throw, so it is wrapped on
                            // its own.
                            EventReporter.logEventWithValue("ReadRemoteSetting", "fail", "response code " + conn.getResponseCode());
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }.start();
    }

    /**
     * Expects entries shaped as entry elements holding key, value and type children. Each entry is
     * written when its closing entry tag is reached.
     */
    public void loadSettingsXml(InputStream inStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inStream, "utf-8");

            String key = "";
            String value = "";
            String type = "";

            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("defaultsMap".equals(parser.getName())) {
                        } else if ("entry".equals(parser.getName())) {
                            // Cleared so an entry lacking a child does not inherit the previous
                            // entry's values.
                            key = "";
                            value = "";
                            type = "";
                        } else if ("key".equals(parser.getName())) {
                            key = parser.nextText();
                        } else if ("value".equals(parser.getName())) {
                            value = parser.nextText();
                        } else if ("type".equals(parser.getName())) {
                            type = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("entry".equals(parser.getName())) {
                            // Matching is case-sensitive: "String" is capitalized and the other
                            // types are lowercase. An unknown or missing type skips the entry.
                            switch (type) {
                                case "float":
                                    // Each put is committed at once. A malformed number throws and
                                    // ends parsing, keeping earlier entries and dropping later
                                    // ones.
                                    editor.putFloat(key, Float.parseFloat(value)).commit();
                                    break;
                                case "long":
                                    editor.putLong(key, Long.parseLong(value)).commit();
                                    break;
                                case "String":
                                    editor.putString(key, value).commit();
                                    break;
                                case "boolean":
                                    editor.putBoolean(key, Boolean.parseBoolean(value)).commit();
                                    break;
                                case "int":
                                    editor.putInt(key, Integer.parseInt(value)).commit();
                                    break;
                            }
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
