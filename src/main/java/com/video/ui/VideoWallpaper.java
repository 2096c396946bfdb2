/*
 * Plays a chosen video as an Android live wallpaper. setLiveWallpaper stores the path in a static
 * field and in shared preferences, then opens the system live-wallpaper picker for this service.
 * Each engine registers a receiver for the app's broadcast action and builds a looping MediaPlayer
 * when its surface is created. It pauses and silences the player when hidden, and releases it when
 * the surface is destroyed. Sound starts from the LiveWallpaperRing preference and then follows
 * the mute and unmute broadcasts.
 */
package com.video.ui;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;

/**
 * Video live wallpaper. Each engine plays videoPath on a loop on its surface and follows the mute
 * broadcasts sent by pauseSound and resumeSound.
 */
public class VideoWallpaper extends WallpaperService {
    private static final String CLASS_NAME = "com.video.ui.VideoWallpaper";
    /**
     * Static so that an engine created later in this process reads the path that setLiveWallpaper
     * stored; the pref below keeps it for an engine started in a new process.
     */
    private static String videoPath;
    private static final String PREF_VIDEO_PATH = "VideoWallpaperPath";

    public static void pauseSound(Context context) {
        // The action string must match the IntentFilter each engine registers in onCreate, and the
        // "action" extra carries MUTE or UNMUTE.
        Intent intent = new Intent("com.dingmouren.videowallpager");
        intent.putExtra("action", VideoEngine.MUTE);
        context.sendBroadcast(intent);
    }

    public static void resumeSound(Context context) {
        Intent intent = new Intent("com.dingmouren.videowallpager");
        intent.putExtra("action", VideoEngine.UNMUTE);
        context.sendBroadcast(intent);
    }

    /**
     * 设置视频为壁纸
     */
    public static void setLiveWallpaper(Context context, String path) {
        try {
            // A null or empty path returns before the current wallpaper is cleared, so nothing
            // changes.
            if (TextUtils.isEmpty(path))
                return;
            try {
                // A failure to clear is reported but does not stop the new path from being stored
                // and the picker from opening.
                context.clearWallpaper();
            } catch (Throwable t) {
                EventReporter.reportError(t);
            }
            videoPath = path;
            // commit writes synchronously, so the path is saved before the picker can start an
            // engine, which may run in a fresh process.
            MyApplication.getInstance().preferences.edit().putString(PREF_VIDEO_PATH, path).commit();
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaper.class));
            context.startActivity(intent);
        } catch (Throwable t) {
            EventReporter.reportError(t);
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;
        private BroadcastReceiver receiver;
        private static final int MUTE = 0X101;
        private static final int UNMUTE = 0X102;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter intentFilter = new IntentFilter("com.dingmouren.videowallpager");
            receiver = new ActionReceiver();
            registerReceiver(receiver, intentFilter);
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in onCreate, since each engine owns its own receiver.
            unregisterReceiver(receiver);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The player is null before onSurfaceCreated builds it, when no path was found, and
            // after onSurfaceDestroyed.
            if (mediaPlayer != null) {
                if (visible)
                    mediaPlayer.start();
                else {
                    mediaPlayer.pause();
                    // Hiding also zeroes the volume. Becoming visible again only restarts
                    // playback, so sound comes back through an UNMUTE broadcast or a new surface.
                    mediaPlayer.setVolume(0, 0);
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Falls back to the saved preference when the static field is empty, as in a process
            // that never ran setLiveWallpaper.
            if (TextUtils.isEmpty(videoPath))
                videoPath = MyApplication.getInstance().preferences.getString(PREF_VIDEO_PATH, null);
            if (TextUtils.isEmpty(videoPath))
                return;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            try {
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setLooping(true);
                // LiveWallpaperRing defaults to true, so sound plays unless that preference was
                // set to false.
                boolean bo = MyApplication.getInstance().preferences.getBoolean("LiveWallpaperRing", true);
                if (bo)
                {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1f, 1f);
                    }
                }
                else
                {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0f, 0f);
                    }
                }
                // prepare is synchronous and must come before start. A failure anywhere in this
                // block is reported and leaves the player in the field until onSurfaceDestroyed
                // releases it.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Throwable t) {
                EventReporter.reportError(t);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                // Clearing the field after release keeps onVisibilityChanged and the receiver from
                // calling into a released player.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        class ActionReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of -1 matches neither case, so a broadcast without a valid extra is
                // ignored.
                int action = intent.getIntExtra("action", -1);
                switch (action) {
                    case MUTE:
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(0, 0);
                        }
                        break;
                    case UNMUTE:
                        if (mediaPlayer != null) {
                            mediaPlayer.setVolume(1f, 1f);
                        }
                        break;
                }
            }
        }
    }

}
