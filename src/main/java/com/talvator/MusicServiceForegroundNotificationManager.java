/*
 * Keeps a service in the foreground with a custom-layout notification on Android O and later.
 * setForeground is the entry point. It checks both the device SDK and the app's target SDK,
 * attaches the service to the single shared instance, and posts the notification. Tapping the
 * notification view sends a broadcast to a receiver that this instance registers. The receiver
 * collapses the status bar and relaunches the splash activity in a fresh task. release unregisters
 * that receiver.
 */
package com.talvator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.activity.SplashMusicActivity;
import com.smart.edge_screen_song.R;

import java.lang.reflect.Method;

public class MusicServiceForegroundNotificationManager {
    /**
     * The same string serves as both the channel id and the channel's visible name.
     */
    private static final String CHANNEL_ID = "strong.music";
    private Context mContext;
    private Notification notification;
    private NotificationReceiver mNotificationReceiver;
    private Service attachedService;
    private static final int NOTIFICATION_ID = 2;
    private boolean isNotificationReceiverRegistered;

    /**
     * Returns true only when the device runs O or later and the app also targets O or later. With
     * no ApplicationInfo, the target falls back to the device SDK, so only the device check
     * decides. For example, a device on 26 with a target of 25 gives false.
     */
    public static boolean keepForeground(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int targetSdkVersion = applicationInfo != null ? applicationInfo.targetSdkVersion : Build.VERSION.SDK_INT;
        boolean isRuntimeTarGreatOrEqualO = targetSdkVersion >= Build.VERSION_CODES.O;
        boolean isSelfGreatOrEqualO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        return isRuntimeTarGreatOrEqualO && isSelfGreatOrEqualO;
    }

    private MusicServiceForegroundNotificationManager() {
    }

    /**
     * Errors from either step are reported rather than thrown, so the calling service goes on
     * starting even if no notification can be shown.
     */
    public static void setForeground(Service service) {
        try {

            if (keepForeground(service)) {
                getInstance().attachService(service);
                getInstance().showNotification();
            }

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * With the holder idiom, the JVM creates the instance lazily and thread-safely the first time
     * Holder is touched.
     */
    public static MusicServiceForegroundNotificationManager getInstance() {
        return Holder.sINSTANCE;
    }

    private static final class Holder {
        private static final MusicServiceForegroundNotificationManager sINSTANCE = new MusicServiceForegroundNotificationManager();
    }

    /**
     * This has to run before showNotification, which uses both fields. The application context is
     * used to register the receiver and build the notification, and the service is needed only for
     * startForeground.
     */
    public void attachService(Service service) {
        attachedService = service;
        mContext = attachedService.getApplicationContext();
    }

    public void showNotification() {
        // Below O the method does nothing, since notification channels need API 26. Direct callers
        // pass through this check too, not only setForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID,
                        CHANNEL_ID,
                        NotificationManager.IMPORTANCE_MIN);
                // Creating a channel with an id that already exists makes no duplicate, so
                // repeated calls keep a single channel.
                mNotificationManager.createNotificationChannel(mNotificationChannel);

                RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_music_remoteviews);

                Intent buttonNotification = new Intent("Strong_Music_Notification");
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action.
                // FLAG_IMMUTABLE is required for PendingIntents when targeting API 31 and above.
                PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(mContext, 0, buttonNotification,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                contentView.setOnClickPendingIntent(R.id.notificationView, notificationPendingIntent);
                // The receiver is registered at most once per instance, and the flag records this
                // so that release unregisters it only once.
                if (mNotificationReceiver == null) {
                    mNotificationReceiver = new NotificationReceiver();
                    mContext.registerReceiver(mNotificationReceiver, new IntentFilter("Strong_Music_Notification"));
                    isNotificationReceiverRegistered = true;
                }
                // 通知栏设置
                notification = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                        .setCustomBigContentView(contentView)
                        .setSmallIcon(R.drawable.for_notification)
                        .setColor(Color.parseColor("#484848")).build();
                // Calling this again posts under the same id, so it replaces the existing
                // notification rather than adding one.
                attachedService.startForeground(NOTIFICATION_ID, notification);
            } catch (Throwable throwable) {
                EventReporter.reportError(throwable);
            }
        }
    }

    /**
     * Does nothing if no receiver was ever registered. After a release, the next showNotification
     * call registers a fresh receiver.
     */
    public void release() {
        if (mContext != null && mNotificationReceiver != null) {
            if (isNotificationReceiverRegistered) {
                isNotificationReceiverRegistered = false;
                mContext.unregisterReceiver(mNotificationReceiver);
            }
            mNotificationReceiver = null;
        }
    }

    private class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The shade is collapsed first so it does not cover the activity being launched.
            collapseStatusBar(context);
            try {
                // CLEAR_TASK together with NEW_TASK empties the task and starts the splash
                // activity as its new root. NEW_TASK is also needed because the receiver's context
                // here is the application context and not an activity.
                context.startActivity(new Intent(context, SplashMusicActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable throwable) {
                EventReporter.reportError(throwable);
            }
        }

        /**
         * Reaches the status-bar system service by reflection. On API 16 and below it calls
         * collapse, and on later versions collapsePanels. Any failure, such as a missing method or
         * a denied call, is reported and otherwise ignored.
         */
        private void collapseStatusBar(Context context) {
            try {
                Object service = context.getSystemService("statusbar");
                Method collapse;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    collapse = service.getClass().getMethod(("collapse"));
                } else {
                    collapse = service.getClass().getMethod(("collapsePanels"));
                }
                collapse.invoke(service);
            } catch (Throwable e) {
                EventReporter.reportError(e);
            }
        }
    }
}
