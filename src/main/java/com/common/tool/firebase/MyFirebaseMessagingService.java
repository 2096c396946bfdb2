/*
 * Turns each received Firebase Cloud Messaging message into a system notification whose tap opens
 * a screen chosen by the message data. onMessageReceived reads the type, id, title and body keys
 * from the data payload and passes them to sendNotification. That method maps the type to a
 * screen, sets the static WallpaperConfig selections some targets need, and posts the
 * notification, on a channel from API 26. localizeText swaps English keywords in the title and
 * body for app string resources. Failures are logged and dropped, so a bad message yields no
 * notification and no crash.
 */
package com.common.tool.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.common.notification.NotificationChannelHelper;
import com.common.tool.music.activity.MusicActivity;
import com.common.tool.wallpaper.Activity_CategoryItem_Theme;
import com.common.tool.wallpaper.NavigationDrawerMain;
import com.common.tool.wallpaper.WallpaperConfig;
import com.common.tool.weather.CitiesWeatherActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.smart.edge_screen_song.R;
import com.smart.my3dlauncher6.MainActivity;

import midevia.com.shipin.ui.BadgeTabExampleActivity;
import midevia.com.shipin.ui.PlayerActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            try {
                Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
                // These start empty, so a message without data still reaches sendNotification,
                // where the empty type falls through to the default screen.
                String type = "";
                String url = "";
                String title = "";
                String message = "";

                if (remoteMessage.getData().size() > 0) {
                    Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
                    Map<String, String> map = remoteMessage.getData();
                    // Keys missing from the data map come back as null, which the null checks in
                    // sendNotification and localizeText handle.
                    type = map.get("type");
                    url = map.get("id");
                    title = map.get("title");
                    message = map.get("body");

                    resetState();
                }

                // The notification payload is only logged; its title and body are not used for the
                // posted notification.
                if (remoteMessage.getNotification() != null) {
                    Log.d("MyFirebaseMsgService", "Message Notification Title: " + remoteMessage.getNotification().getTitle());
                    Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
                }

                sendNotification(type, url, title, message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("MyFirebaseMsgService", "Exception Happen");
            }
        }
    }

    private void resetState() {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String type, String url, String title, String messageBody) {
        try {

            Log.d("MyFirebaseMsgService", "type " + type);
            Log.d("MyFirebaseMsgService", "id " + url);
            Log.d("MyFirebaseMsgService", "title " + title);
            Log.d("MyFirebaseMsgService", "messageBody " + messageBody);

            Intent intent = null;
            new Intent(this, NavigationDrawerMain.class);
            int kind = -1;
            // A null type is treated as empty so the string switch cannot throw; unknown or empty
            // types leave kind at -1.
            switch (type != null ? type : "") {
                case "weather":
                    kind = 0; // weather
                    break;
                case "wallpaper":
                    kind = 1; // wallpaper
                    break;
                case "theme":
                    kind = 2; // theme
                    break;
                case "ring":
                    kind = 3; // ring
                    break;
                case "web":
                    kind = 4; // web
                    break;
                case "suggest":
                    kind = 5; // suggest
                    break;
                case "rate":
                    kind = 6; // rate
                    break;
                case "advance":
                    kind = 7; // advance
                    break;
                case "music":
                    kind = 8; // music
                    break;
                case "video":
                    kind = 9; // video
                    break;
            }
            // Each kind picks an activity. Kinds 1 to 3 also set the static WallpaperConfig flags
            // before launch, and their intents carry no extras.
            switch (kind) {
                case 0:
                    intent = new Intent(this, CitiesWeatherActivity.class);
                    break;
                case 1:// wallpaper
                    // With no id the selected index defaults to 2. Otherwise the id must be
                    // decimal digits, because Integer.parseInt throws on other text and the outer
                    // catch then drops the whole notification.
                    if (TextUtils.isEmpty(url)) {
                        intent = new Intent(this, NavigationDrawerMain.class);
                        WallpaperConfig.themeSelected = false;
                        WallpaperConfig.ringSelected = false;
                        WallpaperConfig.extraPageSelected = false;
                        WallpaperConfig.otherPageSelected = false;
                        WallpaperConfig.selectedIndex = 2;
                    } else {
                        intent = new Intent(this, NavigationDrawerMain.class);
                        WallpaperConfig.themeSelected = false;
                        WallpaperConfig.ringSelected = false;
                        WallpaperConfig.extraPageSelected = false;
                        WallpaperConfig.otherPageSelected = false;
                        WallpaperConfig.selectedIndex = Integer.parseInt(url);
                    }
                    break;

                case 2:// theme

                    // Without an id the drawer opens at index 2 with only the theme flag set.
                    if (TextUtils.isEmpty(url)) {
                        intent = new Intent(this, NavigationDrawerMain.class);
                        WallpaperConfig.themeSelected = true;
                        WallpaperConfig.ringSelected = false;
                        WallpaperConfig.extraPageSelected = false;
                        WallpaperConfig.otherPageSelected = false;
                        WallpaperConfig.selectedIndex = 2;
                    } else {
                        // A non-empty id opens that theme category directly
                        WallpaperConfig.themeCategoryId = url;
                        intent = new Intent(this, Activity_CategoryItem_Theme.class);
                    }

                    break;

                case 3:// ring

                    intent = new Intent(this, NavigationDrawerMain.class);
                    WallpaperConfig.themeSelected = false;
                    WallpaperConfig.ringSelected = true;
                    WallpaperConfig.extraPageSelected = false;
                    WallpaperConfig.otherPageSelected = false;
                    WallpaperConfig.selectedIndex = 2;

                    break;

                // The web and suggest kinds pass the raw id as an extra; rate and advance pass
                // only the type.
                case 4:// web
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("type", "web");
                    intent.putExtra("id", url);
                    break;

                case 5:// suggest//建议

                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("type", "suggest");
                    intent.putExtra("id", url);
                    break;

                case 6:// rate//评价

                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("type", "rate");
                    break;

                case 7:// advance

                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("type", "advance");
                    break;
                case 8:// music
                    intent = new Intent(this, MusicActivity.class);
                    intent.putExtra("which", 1);
                    break;
                case 9:// video
                    // A video message with an id plays that url in PlayerActivity as non-live
                    // content; without an id BadgeTabExampleActivity opens.
                    if (TextUtils.isEmpty(url)) {
                        intent = new Intent(this, BadgeTabExampleActivity.class);
                    } else {
                        intent = new Intent(this, PlayerActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("isLive", false);

                    }
                    break;
                default:
                    intent = new Intent(this, NavigationDrawerMain.class);
                    break;
            }

            // CLEAR_TOP closes the screens above an existing copy of the target, so repeated taps
            // do not pile up duplicates.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every notification shares request code 0, so FLAG_UPDATE_CURRENT replaces the extras
            // of any earlier pending intent with this one's. ONE_SHOT lets the intent fire only
            // once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channel ids exist only from API 26; below that the builder gets null.
            String id = Build.VERSION.SDK_INT >= 26 ? "YOUR_NOTIFY_ID" : null;
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, id)
                    .setSmallIcon(R.drawable.ic_launcher8)
                    .setContentTitle((title != null) ? localizeText(title) : "")
                    .setContentText((messageBody != null) ? localizeText(messageBody) : "")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // From API 26 the channel must exist before notify or the notification is not shown;
            // the id passed here matches the one given to the builder.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannelHelper.createChannel("YOUR_NOTIFY_ID", "YOUR_NOTIFY_NAME", mNotificationManager);
            }
            Log.d("MyFirebaseMsgService", "notificationManager notify");
            // Notification id 0 is fixed, so each new message replaces the previous notification
            // rather than adding another.
            mNotificationManager.notify(0, mNotificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MyFirebaseMsgService", "Exception Happen sendNotification");
        }
    }

    /**
     * Returns an empty string for null or empty text. Each keyword is matched as a plain
     * substring, in lower and capitalised forms, so "ring" also matches inside "spring". The
     * replacements run in order on text already rewritten, so a later keyword inside an earlier
     * replacement is replaced too. For example, "New wallpaper" becomes "New " followed by the
     * wallpaper string.
     */
    public String localizeText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (text.contains("weather")) {
            text = text.replace("weather", getString(R.string.widget_app_name));
        }

        if (text.contains("Weather")) {
            text = text.replace("Weather", getString(R.string.widget_app_name));
        }

        if (text.contains("wallpaper")) {
            text = text.replace("wallpaper", getString(R.string.wallpaper));
        }

        if (text.contains("Wallpaper")) {
            text = text.replace("Wallpaper", getString(R.string.wallpaper));
        }

        if (text.contains("theme")) {
            text = text.replace("theme", getString(R.string.theme_settings));
        }

        if (text.contains("Theme")) {
            text = text.replace("Theme", getString(R.string.theme_settings));
        }

        if (text.contains("ring")) {
            text = text.replace("ring", getString(R.string.ringtone_title));
        }

        if (text.contains("Ring")) {
            text = text.replace("Ring", getString(R.string.ringtone_title));
        }

        if (text.contains("music")) {
            text = text.replace("music", getString(R.string.application_name_music));
        }

        if (text.contains("Music")) {
            text = text.replace("Music", getString(R.string.application_name_music));
        }

        if (text.contains("video")) {
            text = text.replace("video", getString(R.string.a4f));
        }

        if (text.contains("Video")) {
            text = text.replace("Video", getString(R.string.a4f));
        }

        return text;
    }
}
