/*
 * Robolectric tests for the push messaging service and the job service. deliver first checks that
 * the manifest resolves the messaging action to MyFirebaseMessagingService. It then passes a data
 * message to a directly built instance and returns the intent that the posted notification's tap
 * would launch, or null if nothing was posted. The tests read the target screen, the extras, the
 * channel and the static ThemeSelection fields that routing sets. The last test schedules a job
 * and starts the job service.
 */
package com.share.shareapp.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.allarel.LauncherActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.shareapp.weather.WeatherActivity;
import com.video.ui.VideoPlayActivity;
import com.video.ui.VideoRingWallpaperTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages delivered to the manifest's messaging service, and the job service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * The shared Robolectric application; the notification manager below is the one the service
     * posts to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands the service a data message as the system does and returns the tap's intent, or null. */
    private Intent deliver(String type, String id) {
        // Clears earlier notifications so that a message which posts nothing leaves id 0 empty,
        // and deliver returns null instead of a stale intent.
        notifications.cancelAll();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // Resolves which service in this package handles the messaging event action; the assertion
        // below proves it is declared in the manifest.
        ComponentName service = context.getPackageManager().resolveService(event, 0).getComponentInfo().getComponentName();
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class)
                .create().get();
        assertEquals(MyFirebaseMessagingService.class.getName(), service.getClassName());
        Map<String, String> data = new HashMap<>();
        // A null type or id leaves the key out of the data map entirely, which is how the tests
        // send a message without it.
        if (type != null) {
            data.put("type", type);
        }
        if (id != null) {
            data.put("id", id);
        }
        data.put("title", "Weather today");
        data.put("body", "body");
        messaging.onMessageReceived(new RemoteMessage("sender", data, null));
        Notification posted = shadowOf(notifications).getNotification(0);
        // The notification's contentIntent is a PendingIntent; its shadow exposes the intent that
        // a tap would start.
        return posted == null ? null : shadowOf(posted.contentIntent).getSavedIntent();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void aMessageBecomesANotificationWhoseTapOpensTheScreenOfItsType() {
        Intent music = deliver("music", null);
        assertEquals(MusicAllActivity.class.getName(), screen(music));
        // A music message opens the music home with "which" set to 1.
        assertEquals(1, music.getIntExtra("which", 0));
        Notification posted = shadowOf(notifications).getNotification(0);
        // The notification uses the "YOUR_NOTIFY_ID" channel, and the service has created that
        // channel with the manager.
        assertEquals("YOUR_NOTIFY_ID", posted.getChannelId());
        assertEquals("Weather today", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notifications.getNotificationChannel("YOUR_NOTIFY_ID") != null);
    }

    @Test
    public void eachTypeOpensItsScreen() {
        assertEquals(ThemeStoreActivity.class.getName(), screen(deliver("store", null)));
        assertEquals(ThemeStoreActivity.class.getName(), screen(deliver("theme", null)));
        // ThemeSelection holds static fields set as a side effect of routing, so each check reads
        // the value left by the delivery just before it.
        assertTrue(ThemeSelection.openThemes);
        // A theme message that carries an id opens the category screen and stores the id as
        // currentTheme.
        assertEquals(Activity_CategoryItem_Theme.class.getName(), screen(deliver("theme", "Cartoon")));
        assertEquals("Cartoon", ThemeSelection.currentTheme);
        assertEquals(WeatherActivity.class.getName(), screen(deliver("weather", null)));
        // A wallpaper id is read as a tab number: "3" opens the store with startTab set to 3.
        assertEquals(ThemeStoreActivity.class.getName(), screen(deliver("wallpaper", "3")));
        assertEquals(3, ThemeSelection.startTab);
        assertEquals(ThemeStoreActivity.class.getName(), screen(deliver("ring", null)));
        assertTrue(ThemeSelection.openRingtones);
        assertEquals(VideoRingWallpaperTabActivity.class.getName(), screen(deliver("video", null)));
        // A video message with an id plays that address directly and passes it as the "url" extra;
        // without an id it opens the video tab screen.
        Intent video = deliver("video", "http://videos.example/a.mp4");
        assertEquals(VideoPlayActivity.class.getName(), screen(video));
        assertEquals("http://videos.example/a.mp4", video.getStringExtra("url"));
        // These four types all open LauncherActivity and pass the message type along as the "type"
        // extra.
        for (String type : new String[]{"web", "suggest", "rate", "advance"}) {
            Intent launcher = deliver(type, "x");
            assertEquals(LauncherActivity.class.getName(), screen(launcher));
            assertEquals(type, launcher.getStringExtra("type"));
        }
        assertEquals("x", deliver("web", "x").getStringExtra("id"));
        // A wallpaper id that is no tab number posts nothing.
        assertNull(deliver("wallpaper", "sea"));
    }

    @Test
    public void aMessageWithoutTypePostsNothingAndOneWithoutDataOpensTheStore() {
        // A message without a type posts nothing, even when it has an id.
        assertNull(deliver(null, "1"));
        notifications.cancelAll();
        // A message with an empty data map but a notification payload still posts, and its tap
        // opens the theme store.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", new HashMap<>(), new RemoteMessage.Notification("t", "b")));
        assertEquals(ThemeStoreActivity.class.getName(),
                screen(shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent()));
    }

    @Test
    public void theJobServiceTakesAScheduledJobAndFinishesAtOnce() throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName job = new ComponentName(context, MyJobService.class);
        // The system binds only a job service that requires this permission.
        assertEquals("android.permission.BIND_JOB_SERVICE", context.getPackageManager().getServiceInfo(job, 0).permission);
        // A job with a 1 ms minimum latency stays pending, so the scheduler reports exactly one
        // pending job.
        assertEquals(JobScheduler.RESULT_SUCCESS, scheduler.schedule(new JobInfo.Builder(1, job).setMinimumLatency(1).build()));
        assertEquals(1, scheduler.getAllPendingJobs().size());
        // Returning false from onStartJob tells the system the job's work is already done; the job
        // parameters are not needed here, so null is passed.
        assertFalse(Robolectric.buildService(MyJobService.class).create().get().onStartJob(null));
    }
}
