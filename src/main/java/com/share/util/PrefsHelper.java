/*
 * Moves settings between SharedPreferences and the static fields of AppConfig and DesktopConfig,
 * and adds a few standalone helpers for notification channels, list batching and RecyclerView
 * scrolling. Readers pass the field's current value as the default, so a missing key leaves the
 * field unchanged. applyThemeSettings reads DesktopConfig.themeType, which loadPreferences fills
 * from the theme key, so loadPreferences must run first for the stored theme to take effect. Most
 * methods report exceptions through EventReporter instead of throwing them.
 */
package com.share.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.shareapp.RemoteSettingLoader;
import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class PrefsHelper {
    /**
     * Seeds a fixed order for the edge panels under the keys edge_order_0 to edge_order_7, only
     * while the edge_screen_order_init flag is unset.
     */
    public static void initEdgeOrder(SharedPreferences prefs, SharedPreferences.Editor editPrefs) {
        boolean isIdInited = prefs.getBoolean("edge_screen_order_init", false);  // 是否已经初始化边缘屏幕的选项顺序
        if (!isIdInited) {
            // The flag is committed before any order is written, so an exception partway through
            // leaves a partial order that later calls will not redo.
            editPrefs.putBoolean("edge_screen_order_init", true);
            editPrefs.commit();

            // Only indices 0 to 7 have cases. With edgePanelCount above 8 the extra indices get no
            // key, and with fewer only the first entries are written.
            for (int i = 0; i < AppConfig.edgePanelCount; i++) {
                switch (i) {
                    case 0:
                        // The eight values 1, 0, 3, 7, 5, 2, 6, 4 use each number from 0 to 7
                        // exactly once across the slots.
                        editPrefs.putInt("edge_order_" + i, 1);
                        editPrefs.commit();
                        break;
                    case 1:
                        editPrefs.putInt("edge_order_" + i, 0);
                        editPrefs.commit();
                        break;
                    case 2:
                        editPrefs.putInt("edge_order_" + i, 3);
                        editPrefs.commit();
                        break;
                    case 3:
                        editPrefs.putInt("edge_order_" + i, 7);
                        editPrefs.commit();
                        break;
                    case 4:
                        editPrefs.putInt("edge_order_" + i, 5);
                        editPrefs.commit();
                        break;
                    case 5:
                        editPrefs.putInt("edge_order_" + i, 2);
                        editPrefs.commit();
                        break;
                    case 6:
                        editPrefs.putInt("edge_order_" + i, 6);
                        editPrefs.commit();
                        break;
                    case 7:
                        editPrefs.putInt("edge_order_" + i, 4);
                        editPrefs.commit();
                        break;
                }
            }
        }
    }

    /**
     * Maps DesktopConfig.themeType 0 to 6 onto an icon type, a wallpaper support flag and a
     * wallpaper id. Any other theme value leaves those fields untouched.
     */
    public static void applyThemeSettings(SharedPreferences prefs, SharedPreferences.Editor editPrefs) {
        try {
            switch (DesktopConfig.themeType) {
                case 0:
                    AppConfig.iconType = 0;
                    AppConfig.supportWallpaper = true;
                    AppConfig.wallpaperId = 0;
                    break;
                case 1:
                    AppConfig.iconType = 1;
                    AppConfig.supportWallpaper = true;
                    AppConfig.wallpaperId = 4;
                    break;
                case 2:
                    AppConfig.iconType = 4;  // 4
                    AppConfig.supportWallpaper = true;
                    AppConfig.wallpaperId = 3;
                    break;
                case 3:
                    AppConfig.iconType = 5;  // 5
                    AppConfig.supportWallpaper = true;
                    AppConfig.wallpaperId = 5;
                    break;
                case 4:
                    AppConfig.iconType = 6;
                    AppConfig.supportWallpaper = false;
                    AppConfig.wallpaperId = 6;
                    break;
                case 5:
                    AppConfig.iconType = 2;  // 2
                    AppConfig.supportWallpaper = true;
                    AppConfig.wallpaperId = 4;
                    break;
                case 6:
                    AppConfig.iconType = 7;
                    AppConfig.supportWallpaper = true;
                    AppConfig.wallpaperId = 7;
                    break;
            }
            // A stored type_icon overrides the theme's icon type. For example, theme 4 sets
            // iconType 6, but a saved type_icon of 2 turns it back to 2.
            AppConfig.iconType = prefs.getInt("type_icon", AppConfig.iconType);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Returns at once and fills the fields on a new thread, so code that reads them right after
     * the call may still see the old values.
     */
    public static void loadSettingsAsync(SharedPreferences prefs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each read defaults to the field's current value, so a key that was never
                    // written keeps whatever AppConfig already holds.
                    AppConfig.powerSavingMode = prefs.getBoolean("power_saving_mode", AppConfig.powerSavingMode);
                    AppConfig.hasBought = prefs.getBoolean("have_buy_static", AppConfig.hasBought);
                    AppConfig.edgeOnRight = prefs.getBoolean("right", AppConfig.edgeOnRight);
                    AppConfig.localWallpaper = prefs.getString("local_wallpaper", AppConfig.localWallpaper);
                    AppConfig.localWallpaperEnable = prefs.getBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    AppConfig.supportWallpaper = prefs.getBoolean("support_wallpaper", AppConfig.supportWallpaper);
                    AppConfig.wallpaperId = prefs.getInt("wallpaper_id", AppConfig.wallpaperId);
                    AppConfig.iconType = prefs.getInt("type_icon", AppConfig.iconType);
                    AppConfig.skypeHot = prefs.getBoolean("skype_hot", AppConfig.skypeHot);
                    AppConfig.viberHot = prefs.getBoolean("viber_hot", AppConfig.viberHot);
                    AppConfig.teleHot = prefs.getBoolean("tele_hot", AppConfig.teleHot);
                    AppConfig.phoneHot = prefs.getBoolean("phone_hot", AppConfig.phoneHot);
                    AppConfig.emailHot = prefs.getBoolean("email_hot", AppConfig.emailHot);
                    AppConfig.messageHot = prefs.getBoolean("message_hot", AppConfig.messageHot);
                    AppConfig.whatsappHot = prefs.getBoolean("whatsapp_hot", AppConfig.whatsappHot);
                    AppConfig.colorNotificationPosition = prefs.getInt("color_notification_position", AppConfig.colorNotificationPosition); // 通知颜色选项的位置
                    AppConfig.notificationWidth = prefs.getInt("notifaction_width", AppConfig.notificationWidth);
                    AppConfig.supportAlpha = prefs.getBoolean("support_alpha", AppConfig.supportAlpha);
                    AppConfig.supportWave = prefs.getBoolean("support_wave", AppConfig.supportWave);
                    AppConfig.supportInOut = prefs.getBoolean("support_in_out", AppConfig.supportInOut);
                    AppConfig.support3dContact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);
                    AppConfig.haveSoundEffect = prefs.getBoolean("have_yinxiao", AppConfig.haveSoundEffect);
                    AppConfig.rocketIsOpen = prefs.getBoolean("rocket_is_open_or_not", AppConfig.rocketIsOpen);
                    AppConfig.isS6Effect = prefs.getBoolean("is_s6_effect", AppConfig.isS6Effect);
                    AppConfig.showName = prefs.getBoolean("show_name", AppConfig.showName);
                    AppConfig.colorEdgePosition = prefs.getInt("color_edge_position", AppConfig.colorEdgePosition);       // 边缘主导颜色选项的位置
                    AppConfig.colorEdgePositionForEdge = prefs.getInt("color_edge_position_for_edge", AppConfig.colorEdgePositionForEdge);  // 边缘屏幕颜色选项的位置
                    AppConfig.edgeTypeIsCircle = prefs.getBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
                    AppConfig.edgeTypeIsPinkLove = prefs.getBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
                    // Sizes are read with getFloat, so these keys must be written with putFloat. A
                    // key stored as another type throws ClassCastException.
                    AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle); // 加载圆环的大小
                    AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);  // 加载边缘的大小
                    AppConfig.alphaEdge = prefs.getInt("alpha_edge", AppConfig.alphaEdge);  // 加载边缘主导颜色的透明度
                    AppConfig.supportAppEdge = prefs.getBoolean("support_app_edge", AppConfig.supportAppEdge);
                    AppConfig.supportToolEdge = prefs.getBoolean("support_tool_edge", AppConfig.supportToolEdge);
                    AppConfig.supportSplannerEdge = prefs.getBoolean("support_splanner_edge", AppConfig.supportSplannerEdge);
                    AppConfig.supportWeatherEdge = prefs.getBoolean("support_weather_edge", AppConfig.supportWeatherEdge);
                } catch (Exception e) {
                    // Any exception ends the whole batch, so every field after the failing key
                    // keeps its previous value.
                    EventReporter.reportError(e);
                }
            }
        }).start();
    }

    public static void checkDailyReset(Context context, SharedPreferences prefs, SharedPreferences.Editor editPrefs) {
        try {
            // 日期变化时重置皮肤标记并重新加载远程配置
            int dayOfMonth = DateUtils.getDayOfMonth();
            // When the key is absent, the stored day defaults to AppConfig.remoteCheckDay.
            AppConfig.remoteCheckDay = prefs.getInt("day_in_preference_for_check_need_get_remote", AppConfig.remoteCheckDay);
            // Only the day of the month is compared. The 15th of one month and the 15th of the
            // next count as the same day and skip the reset, while a 0 from a DateUtils error
            // counts as a change.
            if (dayOfMonth != AppConfig.remoteCheckDay) {
                // Writes this fixed value to the key each time the day changes.
                editPrefs.putInt("buy_id_theme_Cartoon_1.skin", 0xff404040);
                editPrefs.commit();

                new RemoteSettingLoader(context);

                // The new day is saved only after the loader is constructed. If the constructor
                // throws, the old day stays stored and the reset is tried again on the next call.
                AppConfig.remoteCheckDay = dayOfMonth;
                editPrefs.putInt("day_in_preference_for_check_need_get_remote", AppConfig.remoteCheckDay);
                editPrefs.commit();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Does an exact, case-sensitive match against three model strings. A null model throws
     * NullPointerException inside the try and yields false.
     */
    public static boolean isSpecialDevice(String model) {
        try {
            boolean special = model.equals("GT-I9502") || model.equals("GT-I9500") || model.equals("V819i");
            return special;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    public static void loadPreferences(SharedPreferences prefs, SharedPreferences.Editor editPrefs) {
        try {
            AppConfig.apiKey = "YOUR_API_KEY";

            // is_s6_effect is read and written straight back, so the key exists in the file from
            // the first run on.
            DesktopConfig.isS6Effect = prefs.getBoolean("is_s6_effect", DesktopConfig.isS6Effect);
            editPrefs.putBoolean("is_s6_effect", DesktopConfig.isS6Effect);
            editPrefs.commit();
            AppConfig.edgeOnRight = prefs.getBoolean("right", AppConfig.edgeOnRight);
            DesktopConfig.hideEdgeIcon = prefs.getBoolean("hide_edge_icon", DesktopConfig.hideEdgeIcon);
            AppConfig.support3dContact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);
            DesktopConfig.cleanEnabled = prefs.getBoolean("support_clean", DesktopConfig.cleanEnabled);
            DesktopConfig.cleanType = prefs.getInt("clean_type", DesktopConfig.cleanType);
            DesktopConfig.waterEnabled = prefs.getBoolean("have_water", DesktopConfig.waterEnabled);
            DesktopConfig.smileEnabled = prefs.getBoolean("support_smile", DesktopConfig.smileEnabled);
            DesktopConfig.mainEffectType = prefs.getInt("type_main", DesktopConfig.mainEffectType);
            DesktopConfig.folderEffectType = prefs.getInt("type_folder", DesktopConfig.folderEffectType);
            DesktopConfig.appsEffectType = prefs.getInt("type_app", DesktopConfig.appsEffectType);
            DesktopConfig.gifType = prefs.getInt("gif_type", DesktopConfig.gifType);
            DesktopConfig.voiceType = prefs.getInt("voice_type", DesktopConfig.voiceType);
            DesktopConfig.soundEffectEnabled = prefs.getBoolean("sound_effect", DesktopConfig.soundEffectEnabled);
            // voiceType 3 is migrated to voiceType 1 with sound effects switched on. Both values
            // are saved, so the migration happens only once.
            if (DesktopConfig.voiceType == 3) {
                DesktopConfig.soundEffectEnabled = true;
                DesktopConfig.voiceType = 1;
                editPrefs.putInt("voice_type", DesktopConfig.voiceType);
                editPrefs.commit();
                editPrefs.putBoolean("sound_effect", DesktopConfig.soundEffectEnabled);
                editPrefs.commit();
            }
            // theme is read last, and applyThemeSettings later turns it into icon and wallpaper
            // settings.
            DesktopConfig.themeType = prefs.getInt("theme", DesktopConfig.themeType);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Creates a high-importance channel with vibration, sound and badge turned off.
     * NotificationChannel requires API 26 or later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannel(String id, String name, NotificationManager notificationManager) {
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Splits a list into batches of batchSize, where the last batch also takes any remainder
     * instead of forming its own batch.
     */
    public static <T> List<List<T>> partition(List<T> list, int batchSize) {
        List<List<T>> result = new ArrayList<>();
        // A null list or a batch size of zero or less gives an empty result rather than an error.
        if (list == null || batchSize <= 0) {
            return result;
        }
        int sourceSize = list.size();
        if (sourceSize <= batchSize) {
            // A list no longer than one batch, even an empty one, becomes the single element
            // itself, not a copy.
            result.add(list);
            return result;
        } else {
            // Example: 10 items in batches of 3 give batchNum 3 and extNum 1. That produces ranges
            // 0-3, 3-6 and 6-10, so the last batch holds 4.
            int batchNum = sourceSize / batchSize;
            int extNum = sourceSize % batchSize;
            for (int i = 0; i < batchNum; i++) {
                int fromIndex = i * batchSize;
                int toIndex = (fromIndex + batchSize);
                if (i == (batchNum - 1) && extNum > 0) {
                    toIndex = sourceSize;
                }
                System.out.println("fromIndex=" + fromIndex + ", toIndex=" + toIndex);
                // subList returns views backed by the original list, so structural changes to that
                // list invalidate the batches.
                result.add(list.subList(fromIndex, toIndex));
            }
        }
        return result;
    }

    /**
     * Tries to bring the item at position to the top of the RecyclerView.
     */
    public static void scrollToItem(GridLayoutManager gridLayoutManager, RecyclerView recyclerView, int position) {

        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();

        // With no laid-out children both lookups return -1, so any valid position falls through to
        // scrollToPosition.
        int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
        // 然后区分情况
        if (position <= firstVisibleItem) {
            // 当要置顶的项在当前显示的第一个项的前面时
            recyclerView.scrollToPosition(position);
        } else if (position <= lastVisibleItem) {
            // 当要置顶的项已经在屏幕上显示时
            int top = recyclerView.getChildAt(position - firstVisibleItem).getTop();
            // An item already on screen is moved up by the pixel offset of its top edge. Its child
            // index is position minus the first visible position, so position 12 with 10 first
            // visible is child 2.
            recyclerView.scrollBy(0, top);
        } else {
            // 当要置顶的项在当前显示的最后一项的后面时
            recyclerView.scrollToPosition(position);
        }
    }
}
