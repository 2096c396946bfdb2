/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification whose tap opens
 * a screen chosen by the data payload. onMessageReceived pulls the type, id, title and body keys
 * out of the data payload and logs any notification payload. It then always passes the four values
 * to showNotification. There the type selects the target activity and its extras, and for several
 * types also writes the static ThemeSelection fields when the message arrives, not when the
 * notification is tapped. Title and body go through translateKeywords, and every notification uses
 * the same id, so a new one replaces the previous one.
 */
package com.share.shareapp.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.allarel.LauncherActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.shareapp.weather.WeatherActivity;
import com.share.util.PrefsHelper;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoPlayActivity;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;
        try {
            // Messages without a data payload keep these empty strings, so the empty type falls to
            // the default branch and opens ThemeStoreActivity.
            String type = "", id = "", title = "", messageBody = "";
            Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
                Map<String, String> data = remoteMessage.getData();
                // Map.get returns null for a missing key; a null type makes the String switch
                // throw, and showNotification's catch reports it without posting anything.
                type = data.get("type");
                id = data.get("id");
                title = data.get("title");
                messageBody = data.get("body");
                handleDataPayload();
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d("MyFirebaseMsgService", "Message Notification Title: " + remoteMessage.getNotification().getTitle());
                Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
            showNotification(type, id, title, messageBody);
        } catch (Exception e) {
            EventReporter.reportError(e);
            Log.d("MyFirebaseMsgService", "Exception Happen");
        }

    }

    private void handleDataPayload() {
    }

    private void showNotification(String type, String id, String title, String messageBody) {
        try {
            Log.d("MyFirebaseMsgService", "type " + type);
            Log.d("MyFirebaseMsgService", "id " + id);
            Log.d("MyFirebaseMsgService", "title " + title);
            Log.d("MyFirebaseMsgService", "messageBody " + messageBody);

            Intent intent = new Intent(this, ThemeStoreActivity.class);

            // Matching uses equals on the type string, so it is exact and case-sensitive.
            switch (type) {
                case "theme":
                    // With no id, the theme store opens with only the themes flag set and tab 2.
                    // With an id, that theme becomes current and its category screen opens.
                    if (TextUtils.isEmpty(id)) {
                        intent = new Intent(this, ThemeStoreActivity.class);
                        ThemeSelection.openThemes = true;
                        ThemeSelection.openRingtones = false;
                        ThemeSelection.openWallpapers = false;
                        ThemeSelection.openVideos = false;
                        ThemeSelection.startTab = 2;
                    } else {
                        ThemeSelection.currentTheme = id;
                        intent = new Intent(this, Activity_CategoryItem_Theme.class);
                    }
                    break;
                case "weather":
                    intent = new Intent(this, WeatherActivity.class);
                    break;
                case "wallpaper":
                    if (TextUtils.isEmpty(id)) {
                        intent = new Intent(this, ThemeStoreActivity.class);
                        ThemeSelection.openThemes = false;
                        ThemeSelection.openRingtones = false;
                        ThemeSelection.openWallpapers = false;
                        ThemeSelection.openVideos = false;
                        ThemeSelection.startTab = 2;
                    } else {
                        intent = new Intent(this, ThemeStoreActivity.class);
                        ThemeSelection.openThemes = false;
                        ThemeSelection.openRingtones = false;
                        ThemeSelection.openWallpapers = false;
                        ThemeSelection.openVideos = false;
                        // The id is parsed as the start tab, so "3" opens tab 3; a non-numeric id
                        // throws NumberFormatException and the catch below posts no notification.
                        ThemeSelection.startTab = Integer.parseInt(id);
                    }
                    break;
                case "ring":
                    intent = new Intent(this, ThemeStoreActivity.class);
                    ThemeSelection.openThemes = false;
                    ThemeSelection.openRingtones = true;
                    ThemeSelection.openWallpapers = false;
                    ThemeSelection.openVideos = false;
                    ThemeSelection.startTab = 2;
                    break;
                case "video":
                    // Without an id the video tab screen opens; otherwise the id is passed as the
                    // url of the video to play.
                    if (TextUtils.isEmpty(id)) {
                        intent = new Intent(this, VideoRingWallpaperTabActivity.class);
                    } else {
                        intent = new Intent(this, VideoPlayActivity.class);
                        intent.putExtra("category", "FCM");
                        intent.putExtra("url", id);
                        intent.putExtra("isLive", false);
                        intent.putExtra("smallUrl", "FCM");
                    }
                    break;
                case "music":
                    intent = new Intent(this, MusicAllActivity.class);
                    intent.putExtra("which", 1);
                    break;
                case "web":
                    // For web and suggest, the id travels as an extra to LauncherActivity
                    // alongside the type string; rate and advance send only the type.
                    intent = new Intent(this, LauncherActivity.class);
                    intent.putExtra("type", "web");
                    intent.putExtra("id", id);
                    break;
                case "suggest":
                    intent = new Intent(this, LauncherActivity.class);
                    intent.putExtra("type", "suggest");
                    intent.putExtra("id", id);
                    break;
                case "rate":
                    intent = new Intent(this, LauncherActivity.class);
                    intent.putExtra("type", "rate");
                    break;
                case "advance":
                    intent = new Intent(this, LauncherActivity.class);
                    intent.putExtra("type", "advance");
                    break;
                default:
                    intent = new Intent(this, ThemeStoreActivity.class);
                    break;
            }
            // CLEAR_TOP closes the activities above an existing instance of the target in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // ONE_SHOT lets the pending intent fire only once. Request code 0 is shared by every
            // message, so UPDATE_CURRENT gives an unsent one for the same screen this message's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            // These name the notification channel; the id is used only from Android O up.
            final String NOTIFY_ID = "YOUR_NOTIFY_ID";
            final String NOTIFY_NAME = "YOUR_NOTIFY_NAME";
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Below O the builder gets a null channel id, since channels do not exist there.
            String notificationChannelId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannelId = NOTIFY_ID;
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId)
                    .setSmallIcon(R.drawable.ic_launcher8)
                    .setContentTitle(title != null ? translateKeywords(title) : "")
                    .setContentText(messageBody != null ? translateKeywords(messageBody) : "")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // From O on, a notification must belong to an existing channel, so the channel is
            // created before notify posts it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PrefsHelper.createNotificationChannel(NOTIFY_ID, NOTIFY_NAME, notificationManager);
            }
            Log.d("MyFirebaseMsgService", "notificationManager notify");
            // The fixed id 0 makes each new message replace the notification already shown.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {
            EventReporter.reportError(e);
            Log.d("MyFirebaseMsgService", "Exception Happen sendNotification");
        }

    }

    /**
     * Replaces each lower-case and capitalized keyword with a localized string, one pair at a
     * time; null or empty text returns an empty string. Matching is by plain substring, so a
     * keyword inside a longer word is replaced too, and each step works on the text the earlier
     * steps produced. Example: "New Wallpaper" becomes "New " followed by the wallpaper string.
     */
    public String translateKeywords(String text) {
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
