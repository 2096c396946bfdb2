/*
 * Keeps one notification for the playing track, driven by static calls from PlayService. attach
 * stores the service as the context, onPlay and onPause redraw the notification, and release
 * removes it. Before attach and after release, the show calls do nothing.
 */
package com.share.shareapp.music.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.share.shareapp.music.activity.SplashMusicActivity;
import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.receiver.StatusBarReceiver;
import com.smart.edge_screen_song.R;

/**
 * The status-bar notification of the playing track: title, artist, and next / play-pause buttons
 * that StatusBarReceiver turns into PlayService actions. A tap opens the music screens.
 */
public class PlaybackTracker {
    public static final String ACTION_STATUS_BAR = "com.share.shareapp.music.STATUS_BAR_ACTIONS";
    private static final String CHANNEL_ID = "strong.music";
    private static final int NOTIFICATION_ID = 0x111;
    private static Service playService;

    public static void attach(Service service) {
        playService = service;
    }

    public static void onPlay(Music music) {
        show(music, true);
    }

    public static void onPause(Music music) {
        show(music, false);
    }

    public static void release() {
        if (playService != null) {
            manager().cancel(NOTIFICATION_ID);
            playService = null;
        }
    }

    private static void show(Music music, boolean playing) {
        // manager() reads playService, so this check also keeps it from running while nothing is
        // attached.
        if (playService == null || music == null) {
            return;
        }
        Context context = playService;
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashMusicActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification is marked ongoing only while playing, and the first button's label
        // switches between pause and play.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.for_notification)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setContentIntent(open)
                .setOngoing(playing)
                .addAction(0, context.getString(playing ? R.string.music_pause : R.string.music_play),
                        action(context, "play_pause", 1))
                .addAction(0, context.getString(R.string.music_next), action(context, "next", 2));
        // The fixed id makes each call replace the one notification instead of adding another.
        manager().notify(NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent action(Context context, String extra, int requestCode) {
        Intent intent = new Intent(ACTION_STATUS_BAR).setClass(context, StatusBarReceiver.class)
                .putExtra("extra", extra);
        // The two buttons' intents differ only in their extra, which does not make PendingIntents
        // distinct. Separate request codes 1 and 2 stop FLAG_UPDATE_CURRENT from overwriting one
        // button's extra with the other's.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static NotificationManager manager() {
        return (NotificationManager) playService.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
