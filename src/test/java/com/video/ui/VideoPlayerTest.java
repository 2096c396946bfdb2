/*
 * Robolectric tests for VideoPlayActivity, started with the extras the hub sends, and for the
 * VideoWallpaper service. The first test builds the player at the middle of three URLs, steps
 * forward and sets the video as wallpaper, then checks the stored preferences and the live
 * wallpaper chooser intent. The second clears the service's static path, stores one in preferences
 * and drives a wallpaper engine by hand. It catches the MediaPlayer the engine creates through the
 * shadow's create listener.
 */
package com.video.ui;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.share.data.app.MyApplication;
import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video player (as the hub starts it) and the video live wallpaper it sets. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String[] URLS = {"http://v.test/0.mp4", "http://v.test/1.mp4", "http://v.test/2.mp4"};

    @Test
    public void playsStepsAndSetsAsWallpaper() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("url", URLS[1]).putExtra("isLive", false).putExtra("category", "Nature")
                .putExtra("smallUrl", "http://v.test/1.jpg").putExtra("POSITION_ID", 1)
                .putExtra("URLS_ARRAY", URLS).putExtra("IMAGE_ARRAY", new String[]{"a", "b", "c"})
                .putExtra("LANDSCAPE_ARRAY", new boolean[3]).putExtra("needShowLandscape", false);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        assertEquals("Nature", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
        assertTrue(Shadows.shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString().length() > 0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_previous).getVisibility());
        player.findViewById(R.id.video_next).performClick();
        // Next moves to index 2, the last URL, where the next button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.video_next).getVisibility());

        player.findViewById(R.id.video_set_wallpaper).performClick();
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        // Because the step came first, the stored URL is URLS[2], the video now shown, not the one
        // the intent named.
        assertEquals(URLS[2], prefs.getString("LiveWallpaperUrl", null));
        assertTrue(prefs.getBoolean("LiveWallpaperEnable", false));
        Intent chooser = Shadows.shadowOf(player).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(player, VideoWallpaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** A new process (no path in memory) plays the stored path on a loop and follows the mute broadcasts. */
    @Test
    public void wallpaperLoopsStoredPathAndMutes() throws Exception {
        String path = "/sdcard/wall.mp4";
        MyApplication.getInstance().preferences.edit().putString("VideoWallpaperPath", path).commit();
        // videoPath is a static field, so set takes null as its target. Clearing it makes the
        // service act as in a fresh process and fall back to VideoWallpaperPath in preferences.
        Field memory = VideoWallpaper.class.getDeclaredField("videoPath");
        memory.setAccessible(true);
        memory.set(null, null);
        // Registers the path with a 1000 ms duration and no preparation delay, so the shadow
        // player can load and prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer created from here on; the first one is the engine's.
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> players.add(mp));

        VideoWallpaper service = Robolectric.setupService(VideoWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        engine.onCreate(surface.getHolder());
        // onCreate and then onSurfaceCreated, in the order the system calls them. The asserts
        // expect playback to be started and looping once the surface exists.
        engine.onSurfaceCreated(surface.getHolder());
        ShadowMediaPlayer played = Shadows.shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(path), played.getDataSource());
        assertTrue(players.get(0).isLooping());
        assertTrue(players.get(0).isPlaying());

        // The mute and unmute reach the engine through the main looper, so each needs an idle
        // before the volume is read: 0 while muted, 1 after.
        VideoWallpaper.pauseSound(service);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, played.getLeftVolume(), 0f);
        VideoWallpaper.resumeSound(service);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, played.getLeftVolume(), 0f);
    }
}
