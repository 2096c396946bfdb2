/*
 * Downloads a remote XML list of typed key/value settings, stores each entry in the application's
 * shared preferences, and then copies the stored values into static configuration fields. The
 * constructor takes the application-wide preferences and editor and starts the fetch on a new
 * background thread. loadSettingsXml writes the preferences and must finish before the copy step
 * reads them back. Each read falls back to the field's current value, so an absent key leaves that
 * field as it was. Errors at every stage are reported through EventReporter and swallowed.
 */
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

public class RemoteSettingLoader {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public RemoteSettingLoader(Context context) {
        try {
            // Keeping the application context means the background thread holds no reference to a
            // shorter-lived component.
            this.context = context.getApplicationContext();

            // Both casts assume the application class is MyApplication; otherwise the exception is
            // reported, prefs and editor stay null, and no fetch starts.
            prefs = ((MyApplication) this.context.getApplicationContext()).preferences;
            editor = ((MyApplication) this.context.getApplicationContext()).editor;

            fetchRemoteSettings();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void fetchRemoteSettings() {
        // Each call starts a separate thread, and nothing here stops two fetches from overlapping.
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // The file name comes from the package name, so each app package reads its own
                    // settings file.
                    String address = "https://config.example/remote_launcher_" + context.getPackageName() + ".xml";
                    // Packages with this prefix all read one shared file instead.
                    if (context.getPackageName().startsWith("com.fenvilin.love.launcher_")) {
                        address = "https://config.example/remote_launcher_2017_new.xml";
                    }
                    URL url = new URL(address);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connect and read each time out after 5000 ms; a timeout throws, is reported
                    // below, and leaves every field unchanged.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Only an HTTP 200 applies settings; any other code is logged as an event.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        // loadSettingsXml commits each entry before returning, so the reads below
                        // see the downloaded values.
                        loadSettingsXml(is);
                        // loadSettingsXml catches its own parse errors, so a bad document does not
                        // skip this close.
                        is.close();

                        // Each getter's type must match the type the XML stored under that key.
                        // For example, a key stored as int but read with getFloat throws
                        // ClassCastException; control jumps to the outer catch and every later
                        // field in this block keeps its old value.
                        AppConfig.fullAdvertFrequent = prefs.getFloat("facebook_full_advert_frequent", AppConfig.fullAdvertFrequent);
                        AppConfig.fullAdvertFrequentLittle = prefs.getFloat("facebook_full_advert_frequent_little", AppConfig.fullAdvertFrequentLittle);
                        AppConfig.fullAdvertShowTimes = prefs.getInt("full_advert_showtime_every_time", AppConfig.fullAdvertShowTimes);
                        AppConfig.fullAdvertDelayTime = prefs.getInt("full_advert_delay_time", AppConfig.fullAdvertDelayTime);
                        AppConfig.fullAdvertBegin = prefs.getInt("facebook_full_advert_begin", AppConfig.fullAdvertBegin);
                        // The key includes the package name, so the XML entry has to use that full
                        // composed key.
                        AppConfig.expirationDate = prefs.getString("next_10_day_time_str" + context.getPackageName(), AppConfig.expirationDate);
                        AppConfig.showFacebookAdvert = prefs.getBoolean("show_facebook_advert", AppConfig.showFacebookAdvert);
                        AppConfig.fullAdvertFrequency = prefs.getInt("show_full_advert_frequent_main", AppConfig.fullAdvertFrequency);
                        AppConfig.showAppRateMain = prefs.getInt("show_apprate_main", AppConfig.showAppRateMain);
                        AppConfig.edgeActivityFullAdvertFrequency = prefs.getInt("show_full_advert_frequent_edge_activity", AppConfig.edgeActivityFullAdvertFrequency);
                        AppConfig.cleanWeatherMusicFullAdvertFrequency = prefs.getInt("show_full_advert_frequent_clean_weather_music_activity", AppConfig.cleanWeatherMusicFullAdvertFrequency);
                        AppConfig.showEdgePanelsAdvert = prefs.getBoolean("show_edge_panels_advert", AppConfig.showEdgePanelsAdvert);
                        AppConfig.showEffectSelectAdvert = prefs.getBoolean("show_effect_select_advert", AppConfig.showEffectSelectAdvert);
                        AppConfig.showEffectSelectAdvertNative = prefs.getBoolean("show_effect_select_advert_native", AppConfig.showEffectSelectAdvertNative);
                        AppConfig.showEdgeAdvertNative = prefs.getBoolean("show_edge_advert_native", AppConfig.showEdgeAdvertNative);
                        AppConfig.showCleanToastAdvertNative = prefs.getBoolean("show_clean_toast_advert_native", AppConfig.showCleanToastAdvertNative);
                        AppConfig.showIconSettingAdvert = prefs.getBoolean("show_icon_setting_advert", AppConfig.showIconSettingAdvert);
                        AppConfig.showIconSettingAdvertNative = prefs.getBoolean("show_icon_setting_advert_native", AppConfig.showIconSettingAdvertNative);
                        AppConfig.showLauncherMenuAdvertNative = prefs.getBoolean("show_launcher_menu_advert_native", AppConfig.showLauncherMenuAdvertNative);
                        AppConfig.showSupportAdvertNative = prefs.getBoolean("show_activity_support_advert_native", AppConfig.showSupportAdvertNative);
                        AppConfig.showMusicListAdvertNative = prefs.getBoolean("show_music_list_advert_native", AppConfig.showMusicListAdvertNative);
                        AppConfig.showEdgeAddPeopleAdvert = prefs.getBoolean("show_edge_activity_add_people_and_app_advert", AppConfig.showEdgeAddPeopleAdvert);
                        AppConfig.openWaterSetting = prefs.getBoolean("open_water_setting", AppConfig.openWaterSetting);
                        AppConfig.showFiveStar = prefs.getBoolean("show_ll_five_star", AppConfig.showFiveStar);
                        AppConfig.showOnRecentTask = prefs.getString("need_show_on_recent_task", AppConfig.showOnRecentTask);
                        AppConfig.showCleanActivityAdvert = prefs.getBoolean("show_clean_activity_advert", AppConfig.showCleanActivityAdvert);
                        AppConfig.showEdgeActivityAdvert = prefs.getBoolean("show_edge_activity_advert", AppConfig.showEdgeActivityAdvert);
                        AppConfig.showWallpaperSlideAdvert = prefs.getBoolean("show_wallpaper_slide_advert", AppConfig.showWallpaperSlideAdvert);
                        // These two read through the application singleton's preferences instead
                        // of the prefs field.
                        AppConfig.showNativeAdmobFeed = MyApplication.getInstance().preferences.getBoolean("show_native_admob_feed", AppConfig.showNativeAdmobFeed);
                        AppConfig.showNativeAdmob = MyApplication.getInstance().preferences.getBoolean("show_native_admob", AppConfig.showNativeAdmob);
                        AppConfig.showMusicAdvert = prefs.getBoolean("show_music_advert", AppConfig.showMusicAdvert);
                        AppConfig.showThemeDetailAdvert = prefs.getBoolean("show_theme_detail_advert", AppConfig.showThemeDetailAdvert);
                        AppConfig.showThemeStoreAdvert = prefs.getBoolean("show_theme_store_advert", AppConfig.showThemeStoreAdvert);
                        AppConfig.showWeatherAdvert = prefs.getBoolean("show_weather_advert", AppConfig.showWeatherAdvert);
                        AppConfig.showLiveWallpaper = prefs.getBoolean("show_live_wallpaper", AppConfig.showLiveWallpaper);
                        AppConfig.starSuggestAdvertFrequency = prefs.getInt("show_star_suggest_advert_frequent", AppConfig.starSuggestAdvertFrequency);
                        AppConfig.weatherRefreshTime = prefs.getInt("weather_refresh_time", AppConfig.weatherRefreshTime);
                        AppConfig.entertainmentEdgeOnline = prefs.getBoolean("entertainment_edge_online_new", AppConfig.entertainmentEdgeOnline);
                        AppConfig.controlEdgeOnline = prefs.getBoolean("control_edge_online", AppConfig.controlEdgeOnline);
                        AppConfig.weatherEdgeOnline = prefs.getBoolean("weather_edge_online_new", AppConfig.weatherEdgeOnline);
                        AppConfig.musicPlayerOnline = prefs.getBoolean("music_player_online", AppConfig.musicPlayerOnline);
                        AppConfig.themeCleanIcon = prefs.getBoolean("theme_clean_icon", AppConfig.themeCleanIcon);
                        AppConfig.peopleEdge345 = prefs.getBoolean("people_edge_3_4_5", AppConfig.peopleEdge345);
                        AppConfig.wallpaperCategories = prefs.getString("entertainment_wallpaper", AppConfig.wallpaperCategories);
                        AppConfig.showOnlineIconFullAdvert = prefs.getBoolean("show_online_icon_full_advert", AppConfig.showOnlineIconFullAdvert);
                        AppConfig.showWeatherGiftAdvert = prefs.getBoolean("show_weather_gift_advert", AppConfig.showWeatherGiftAdvert);
                        AppConfig.weatherGiftAdvertFrequency = prefs.getInt("show_weather_gift_advert_frequent", AppConfig.weatherGiftAdvertFrequency);
                        AppConfig.showEdgePanelsGiftAdvert = prefs.getBoolean("show_edge_panels_gift_advert", AppConfig.showEdgePanelsGiftAdvert);
                        AppConfig.edgePanelsGiftAdvertFrequency = prefs.getInt("show_edge_panels_gift_advert_frequent", AppConfig.edgePanelsGiftAdvertFrequency);
                        AppConfig.showThemeStoreGiftAdvert = prefs.getBoolean("show_theme_store_gift_advert", AppConfig.showThemeStoreGiftAdvert);
                        AppConfig.themeStoreGiftAdvertFrequency = prefs.getInt("show_theme_store_gift_advert_frequent", AppConfig.themeStoreGiftAdvertFrequency);
                        AppConfig.showIconSettingGiftAdvert = prefs.getBoolean("show_icon_setting_gift_advert", AppConfig.showIconSettingGiftAdvert);
                        AppConfig.iconSettingGiftAdvertFrequency = prefs.getInt("show_icon_setting_gift_advert_frequent", AppConfig.iconSettingGiftAdvertFrequency);
                        AppConfig.showSupportGiftAdvert = prefs.getBoolean("show_activity_support_gift_advert", AppConfig.showSupportGiftAdvert);
                        AppConfig.supportGiftAdvertFrequency = prefs.getInt("show_activity_support_gift_advert_frequent", AppConfig.supportGiftAdvertFrequency);
                        AppConfig.showMainGiftAdvert = prefs.getBoolean("show_main_activity_gift_advert", AppConfig.showMainGiftAdvert);
                        AppConfig.mainGiftAdvertFrequency = prefs.getInt("show_main_activity_gift_advert_frequent", AppConfig.mainGiftAdvertFrequency);
                        AppConfig.useContextMenu = prefs.getBoolean("use_context_menu", AppConfig.useContextMenu);
                        AppConfig.justShowAdvert = prefs.getBoolean("just_show_advert", AppConfig.justShowAdvert);
                        AppConfig.showAppScreenSetting = prefs.getBoolean("show_app_screen_setting", AppConfig.showAppScreenSetting);
                        AppConfig.showEdgeLightingSetting = prefs.getBoolean("show_edge_lighting_setting", AppConfig.showEdgeLightingSetting);
                        AppConfig.showNewAppSuggestSetting = prefs.getBoolean("show_new_app_suggest_setting", AppConfig.showNewAppSuggestSetting);
                        AppConfig.showFontSelectDialog = prefs.getBoolean("show_font_select_dialog", AppConfig.showFontSelectDialog);
                        AppConfig.useJobOrDaemonService = prefs.getBoolean("use_job_or_demon_service", AppConfig.useJobOrDaemonService);
                        AppConfig.showContactDialog = prefs.getBoolean("contact_app_show_dialog_when_adding", AppConfig.showContactDialog);
                        AppConfig.changeWallpaperAfterTheme = prefs.getBoolean("after_set_theme_change_wallpaper", AppConfig.changeWallpaperAfterTheme);
                        AppConfig.showDragLongClickDialog = prefs.getBoolean("people_app_drag_view_longclick_dialog", AppConfig.showDragLongClickDialog);
                        AppConfig.blurUseLauncherPreview = prefs.getBoolean("when_blur_use_launcher_preview", AppConfig.blurUseLauncherPreview);
                        AppConfig.shuffleFromServer = prefs.getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);
                        AppConfig.useNewTouchListener = prefs.getBoolean("use_new_touch_listener", AppConfig.useNewTouchListener);
                        // This value goes into a static field on an activity class, not AppConfig.
                        VideoRingWallpaperTabActivity.shouldShowQuitDialog = prefs.getBoolean("ShowDialogWhenBack", VideoRingWallpaperTabActivity.shouldShowQuitDialog);
                        AppConfig.timeLimit = prefs.getInt("time_limit", AppConfig.timeLimit);
                        AppConfig.showAdvertEvenBuy = prefs.getBoolean("show_advert_even_buy", AppConfig.showAdvertEvenBuy);
                        // This key also includes the package name, here taken from the application
                        // singleton.
                        AppConfig.suggestedApp = prefs.getString("app_suggest_new_" + MyApplication.getInstance().getPackageName(), AppConfig.suggestedApp);
                        AppConfig.excludedActivityNames = prefs.getString("show_advert_even_buy_from_activity", AppConfig.excludedActivityNames);

                    } else {
                        try {
                            // getResponseCode is called again here, inside its own try, so a
                            // failure while logging is reported on its own.
                            EventReporter.logEventWithValue("ReadRemoteSetting", "fail", "response code " + conn.getResponseCode());
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                } catch (Exception e) {
                    // Catches URL, connection and preference-read failures; the thread then ends,
                    // with AppConfig partly or wholly unchanged.
                    EventReporter.reportError(e);
                } finally {
                    // Disconnect runs on every path, including failures before any response code
                    // was read.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Expects a root element holding repeated entry elements, each with key, value and type
     * children. For example, an entry with key time_limit, value 3 and type int becomes
     * putInt("time_limit", 3).
     */
    public void loadSettingsXml(InputStream inStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is decoded as UTF-8, whatever the XML declaration says.
            parser.setInput(inStream, "utf-8");

            String key = "";
            String value = "";
            String type = "";

            // The loop starts at START_DOCUMENT and handles one event per pass until END_DOCUMENT.
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The root element needs no handling; only its entries matter.
                        if ("defaultsMap".equals(parser.getName())) {
                        } else if ("entry".equals(parser.getName())) {
                            // Starting an entry clears all three strings, so a child missing from
                            // this entry cannot inherit the previous entry's text.
                            key = "";
                            value = "";
                            type = "";
                        } else if ("key".equals(parser.getName())) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the switch never sees end tags for key, value or type.
                            key = parser.nextText();
                        } else if ("value".equals(parser.getName())) {
                            value = parser.nextText();
                        } else if ("type".equals(parser.getName())) {
                            type = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A write happens only when an entry ends, so its children may appear in
                        // any order.
                        if ("entry".equals(parser.getName())) {
                            // Type names are case-sensitive, with String capitalized; an empty or
                            // unrecognized type writes nothing for that entry.
                            switch (type) {
                                case "float":
                                    // A value that does not parse as a number throws
                                    // NumberFormatException and ends the whole parse; entries
                                    // already committed stay stored.
                                    editor.putFloat(key, Float.parseFloat(value)).commit();
                                    break;
                                case "long":
                                    // commit writes synchronously on this background thread, one
                                    // disk write per entry.
                                    editor.putLong(key, Long.parseLong(value)).commit();
                                    break;
                                case "String":
                                    editor.putString(key, value).commit();
                                    break;
                                case "boolean":
                                    // parseBoolean never throws: anything other than true,
                                    // ignoring case, is stored as false.
                                    editor.putBoolean(key, Boolean.parseBoolean(value)).commit();
                                    break;
                                case "int":
                                    // A decimal such as 2.5 under type int fails here and ends the
                                    // parse.
                                    editor.putInt(key, Integer.parseInt(value)).commit();
                                    break;
                            }
                        }
                        break;
                }
                // Moves to the next event; after a nextText call this steps past the child's end
                // tag.
                event = parser.next();
            }
        } catch (Exception e) {
            // Malformed XML stops parsing here, and the caller still goes on to read whatever the
            // preferences already hold.
            EventReporter.reportError(e);
        }
    }

}
