/*
 * Robolectric tests that drive the music features through their real entry points: the music home
 * reached from SplashMusicActivity, the edge panel, the charts, search, the song menu,
 * notifications, media keys, lyrics and buffering. setUp clears every shared store the features
 * use, then fills FakeMediaStore with three device songs whose paths ShadowMediaPlayer knows as
 * hour-long media. service() builds PlayService and registers its binder, so activities that bind
 * get that instance. Action intents that the code starts for the service are queued by Robolectric
 * and passed on by deliver. await polls while idling the main looper for work finished in the
 * background.
 */
package com.share.shareapp.music;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.share.data.app.MyApplication;
import com.share.shareapp.music.activity.ListMusicActivity;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.music.activity.SearchActivity;
import com.share.shareapp.music.activity.SplashMusicActivity;
import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.enums.PlayMode;
import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.receiver.RemoteControlReceiver;
import com.share.shareapp.music.receiver.StatusBarReceiver;
import com.share.shareapp.music.service.PlayService;
import com.share.shareapp.music.utils.MusicFileUtils;
import com.share.shareapp.music.utils.PlayModeStore;
import com.smart.edge_screen_song.R;
import com.talvator.MusicServiceForegroundNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import servers.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The music jobs: songs on the device come from a MediaStore stand-in, the charts from the
 * "MusicPreferences" cache, song files from the replacement server on the loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
    /**
     * Two cached charts, Top and New, each listing three songs; the third song of each has "st"
     * set to 1 and no "s" entry. The tests show an "s" path becoming the song's online address.
     */
    private static final String CHARTS = "[{\"billboard\":{\"name\":\"Top\",\"pic_s210\":\"\"},\"song_list\":["
            + "{\"t\":\"Café Olé\",\"a\":\"Ann\",\"i\":\"11\",\"c\":\"1\",\"s\":\"/ring/cafe.mp3\",\"st\":0},"
            + "{\"t\":\"Night Drive\",\"a\":\"Bob\",\"i\":\"12\",\"c\":\"2\",\"s\":\"/ring/night.mp3\",\"st\":0},"
            + "{\"t\":\"Hidden\",\"a\":\"Cid\",\"i\":\"13\",\"c\":\"3\",\"st\":1}]},"
            + "{\"billboard\":{\"name\":\"New\",\"pic_s210\":\"\"},\"song_list\":["
            + "{\"t\":\"Rain\",\"a\":\"Dee\",\"i\":\"21\",\"c\":\"1\",\"s\":\"/ring/rain.mp3\",\"st\":0},"
            + "{\"t\":\"Sun\",\"a\":\"Eve\",\"i\":\"22\",\"c\":\"1\",\"s\":\"/ring/sun.mp3\",\"st\":0},"
            + "{\"t\":\"Wind\",\"a\":\"Fay\",\"i\":\"23\",\"c\":\"1\",\"st\":1}]}]";
    /**
     * A chart whose first song's artist has a slash and whose lyrics are on the replacement server
     * (a chart shows three songs, so two more follow).
     */
    private static final String SLASH_CHART = "[{\"billboard\":{\"name\":\"Top\",\"pic_s210\":\"\"},\"song_list\":["
            + "{\"t\":\"Thunder\",\"a\":\"AC/DC\",\"i\":\"31\",\"c\":\"1\",\"s\":\"/ring/thunder.mp3\","
            + "\"l\":\"http://cdnringbd.shoujiduoduo.com/lrc/thunder.lrc\",\"st\":0},"
            + "{\"t\":\"Two\",\"st\":1},{\"t\":\"Three\",\"st\":1}]}]";

    /** MediaStore of the device: rows of audio, filtered only by a "_data=?" selection. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so the provider instance and the tests share one list; setUp clears it, and
         * insert appends to it.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection falls back to these three columns.
            String[] columns = projection != null ? projection : new String[]{"_id", "title", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                // Only a selection containing "_data=?" filters, keeping rows whose _data exactly
                // equals the first argument; any other selection returns every row, and the sort
                // order is ignored.
                if (selection != null && selection.contains("_data=?") && !args[0].equals(row.getAsString("_data"))) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column the row lacks comes back as null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // New ids start at 100 plus the row count: with the three device rows, the first
            // insert gets id 103, which cannot collide with device ids 1 to 3.
            values.put("_id", 100L + rows.size());
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(values.getAsLong("_id")));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Ignores the selection text and removes every row whose _data equals the first
            // argument.
            rows.removeIf(r -> args[0].equals(r.getAsString("_data")));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    /**
     * Every MediaPlayer created during a test, collected by the create listener set in setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<String> songs = new ArrayList<>();
    /**
     * The player the current PlayService created, taken from players by service().
     */
    private MediaPlayer servicePlayer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "media" is MediaStore's authority, so MediaStore queries, inserts and deletes made by
        // the app reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        FakeMediaStore.rows.clear();
        // Static holders and preferences outlive a single test, so they are reset before each one.
        PlayServiceHolder.getPlaylist().clear();
        PlayServiceHolder.setPlayService(null);
        MyApplication.getInstance().editor.clear().commit();
        app.getSharedPreferences("music", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        songs.clear();
        // a fresh process: the notification singleton has registered no tap receiver yet
        java.lang.reflect.Field tap = MusicServiceForegroundNotificationManager.class.getDeclaredField("mNotificationReceiver");
        // The field is private, so it is cleared through reflection on the singleton instance.
        tap.setAccessible(true);
        tap.set(MusicServiceForegroundNotificationManager.getInstance(), null);
        // Only the paths are used; no song files are written. Each path is registered with a
        // one-hour duration and no preparation delay, while its MediaStore row says 60000 ms.
        File dir = Files.createTempDirectory("songs").toFile();
        String[][] device = {{"Alpha", "Ann"}, {"Beta", "Bob"}, {"Gamma", "Cid"}};
        for (int i = 0; i < device.length; i++) {
            String path = new File(dir, device[i][0] + ".mp3").getPath();
            songs.add(path);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3600000, 0));
            ContentValues row = new ContentValues();
            // Device ids run 1, 2 and 3 in list order, so Gamma's id is 3.
            row.put("_id", (long) i + 1);
            row.put("title", device[i][0]);
            row.put("artist", device[i][1]);
            row.put("album", "Demo");
            row.put("album_id", 1L);
            row.put("_data", path);
            row.put("duration", 60000L);
            FakeMediaStore.rows.add(row);
        }
    }

    @After
    public void tearDown() {
        // Clears the create listener and the registered media infos so the next test starts
        // without them.
        ShadowMediaPlayer.resetStaticState();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Tries up to 200 rounds of 25 ms, about five seconds, idling the main looper each round;
        // the final assert reports a condition that never became true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** The service as the system creates it, bindable by the music entry. */
    private PlayService service() {
        // Counting players before the service is created makes players.get(created) the player
        // created during onCreate.
        int created = players.size();
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        // Registers this instance's binder so that any bindService call for PlayService connects
        // to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                service.onBind(null));
        servicePlayer = players.get(created);
        return service;
    }

    /** Hands the service the action intents started since the last call, as the system does. */
    private void deliver(PlayService service) {
        // Drains every service start queued since the last call, in order, then idles the looper
        // so work they post runs.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    /** What the service's player was last given. */
    private DataSource playing() {
        return shadowOf(servicePlayer).getDataSource();
    }

    private DataSource song(int i) {
        return DataSource.toDataSource(songs.get(i));
    }

    /** SplashMusicActivity started as the launcher's menu and desktop icon start it. */
    private MusicAllActivity openMusicHome(PlayService service, Intent start) throws Exception {
        ActivityController<SplashMusicActivity> splash = Robolectric.buildActivity(SplashMusicActivity.class,
                start.setClassName(app.getPackageName(), SplashMusicActivity.class.getName())).setup();
        // The splash screen moves on asynchronously, so the test waits for its next activity,
        // checks that it is the music home, and then builds that home from the same intent.
        await(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MusicAllActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        return Robolectric.buildActivity(MusicAllActivity.class, next).setup().get();
    }

    @Test
    public void musicOpensFromTheHomeAndADeviceSongPlaysPausesSkipsAndSeeks() throws Exception {
        PlayService service = service();
        MusicAllActivity music = openMusicHome(service, new Intent());
        ListView local = music.findViewById(R.id.lv_local_music);
        assertEquals(View.VISIBLE, local.getVisibility());
        // The three device rows are listed as "title - artist".
        assertEquals(3, local.getAdapter().getCount());
        assertEquals("Alpha - Ann", local.getAdapter().getItem(0));

        // Position 1 is Beta, which becomes both the playing song and the play bar title.
        shadowOf(local).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(song(1), playing());
        assertTrue(service.isPlaying());
        assertEquals("Beta - Bob", ((TextView) music.findViewById(R.id.tv_play_bar_title)).getText().toString());

        // Each play-pause action toggles between paused and playing.
        PlayService.sendAction(app, "com.share.shareapp.music.ACTION_MEDIA_PLAY_PAUSE");
        deliver(service);
        assertTrue(service.isPaused());
        PlayService.sendAction(app, "com.share.shareapp.music.ACTION_MEDIA_PLAY_PAUSE");
        deliver(service);
        assertTrue(service.isPlaying());

        service.seekTo(30000);
        ShadowLooper.idleMainLooper();
        assertTrue(servicePlayer.getCurrentPosition() >= 30000);

        // With the mode store cleared in setUp, next after the last song wraps to the first, and
        // previous from the first goes back to the last.
        PlayService.sendAction(app, "com.share.shareapp.music.ACTION_MEDIA_NEXT");
        deliver(service);
        assertEquals(song(2), playing());
        PlayService.sendAction(app, "com.share.shareapp.music.ACTION_MEDIA_NEXT");
        deliver(service);
        assertEquals("the loop wraps to the first song", song(0), playing());
        PlayService.sendAction(app, "com.share.shareapp.music.ACTION_MEDIA_PREVIOUS");
        deliver(service);
        assertEquals(song(2), playing());
        // The saved current id is Gamma's MediaStore id, 3.
        assertEquals(3L, PlayModeStore.getCurrentId());

        // the next start of the music home goes on from the saved song
        PlayServiceHolder.setPlayService(null);
        // Clearing the holder first lets the new service replace the old one; the reopened home
        // then restores the saved song on it.
        PlayService again = service();
        openMusicHome(again, new Intent());
        assertEquals("Gamma", again.getCurrentMusic().getTitle());
    }

    @Test
    public void theMusicEdgeShowsAndControlsTheSongOpensTheChartsAndCyclesThePlayMode() throws Exception {
        PlayService service = service();
        MyApplication.getInstance().editor.putString("MusicPreferences", CHARTS).commit();
        android.app.Activity home = Robolectric.setupActivity(android.app.Activity.class);
        View edge = LayoutInflater.from(home).inflate(R.layout.edge_panel_music, null);
        // the edge popup shows it: it starts the service and binds it a second later
        edge.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Advances the main looper by two seconds so the delayed bind runs.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        TextView title = edge.findViewById(R.id.title);
        await(() -> "Alpha".equals(title.getText().toString()));
        edge.findViewById(R.id.play_pause_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPlaying());
        assertEquals(song(0), playing());
        edge.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Beta", title.getText().toString());

        // This item opens the music home with "which" set to 1, which hides the device list and
        // shows the online charts.
        edge.findViewById(R.id.card_view_item_2).performClick();
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicAllActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(1, asked.getIntExtra("which", -1));
        MusicAllActivity music = Robolectric.buildActivity(MusicAllActivity.class, asked).setup().get();
        assertEquals(View.GONE, music.findViewById(R.id.lv_local_music).getVisibility());
        ListView charts = music.findViewById(R.id.lv_song_list);
        assertEquals(View.VISIBLE, ((View) music.findViewById(R.id.fl_online_music)).getVisibility());
        // Two cached charts give a count of 3; openChart finds "Top" at position 1, so position 0
        // is not a chart.
        assertEquals(3, charts.getAdapter().getCount());

        // Each tap moves the mode one step, from LOOP to SHUFFLE to SINGLE and back to LOOP.
        edge.findViewById(R.id.card_view_item_4).performClick();
        assertEquals(PlayMode.SHUFFLE.getValue(), PlayModeStore.getPlayMode());
        edge.findViewById(R.id.card_view_item_4).performClick();
        assertEquals(PlayMode.SINGLE.getValue(), PlayModeStore.getPlayMode());
        edge.findViewById(R.id.card_view_item_4).performClick();
        assertEquals(PlayMode.LOOP.getValue(), PlayModeStore.getPlayMode());
    }

    @Test
    public void playModesDecideTheNextSong() throws Exception {
        PlayService service = service();
        openMusicHome(service, new Intent());
        service.playAt(1);
        ShadowLooper.idleMainLooper();
        // In SINGLE mode next, previous and a completed song all keep the same song.
        PlayModeStore.savePlayMode(PlayMode.SINGLE.getValue());
        service.playNext();
        assertEquals(song(1), playing());
        service.playPrevious();
        assertEquals(song(1), playing());
        // a finished song follows the mode too
        service.onCompletion(null);
        assertEquals(song(1), playing());
        // In LOOP mode a completed song moves on to the next one.
        PlayModeStore.savePlayMode(PlayMode.LOOP.getValue());
        service.onCompletion(null);
        assertEquals(song(2), playing());
        PlayModeStore.savePlayMode(PlayMode.SHUFFLE.getValue());
        // Shuffle is random, so ten picks are checked only for staying within the three playlist
        // songs.
        for (int i = 0; i < 10; i++) {
            service.playNext();
            assertTrue(playing().equals(song(0)) || playing().equals(song(1)) || playing().equals(song(2)));
        }
    }

    @Test
    public void focusLossAndBecomingNoisyPauseAndTheNotificationFollowsTheSong() throws Exception {
        PlayService service = service();
        openMusicHome(service, new Intent());
        service.playAt(0);
        ShadowLooper.idleMainLooper();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(service, shadowOf(audio).getLastAudioFocusRequest().listener);

        // A transient loss pauses playback and gives up focus with the same listener.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPaused());
        assertEquals(service, shadowOf(audio).getLastAbandonedAudioFocusListener());

        service.togglePlayPause();
        assertTrue(service.isPlaying());
        // While playing, exactly one receiver for the noisy broadcast is registered; its action
        // goes through the service queue, and once paused the receiver is gone.
        List<android.content.BroadcastReceiver> noisy = shadowOf(app).getReceiversForIntent(
                new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(1, noisy.size());
        noisy.get(0).onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliver(service);
        assertTrue(service.isPaused());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).isEmpty());

        // the foreground notification; its tap opens the music entry
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The foreground notification's tap broadcast makes the app start the splash screen.
        app.sendBroadcast(new Intent("Strong_Music_Notification"));
        ShadowLooper.idleMainLooper();
        assertEquals(SplashMusicActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the song's notification: title, tap and the buttons the status-bar receiver hands on
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification song = null;
        // Picks the song notification by its title; later ones replace earlier matches.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("Alpha".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                song = n;
            }
        }
        assertNotNull(song);
        assertEquals(SplashMusicActivity.class.getName(),
                shadowOf(song.contentIntent).getSavedIntent().getComponent().getClassName());
        // Action 1 is next and action 0 is play-pause; StatusBarReceiver turns each tap into a
        // service action that deliver passes on.
        Intent nextButton = shadowOf(song.actions[1].actionIntent).getSavedIntent();
        new StatusBarReceiver().onReceive(app, nextButton);
        deliver(service);
        assertEquals(song(1), playing());
        new StatusBarReceiver().onReceive(app, shadowOf(song.actions[0].actionIntent).getSavedIntent());
        deliver(service);
        assertTrue(service.isPaused());
    }

    @Test
    public void mediaKeysActOnKeyUpOnly() throws Exception {
        PlayService service = service();
        openMusicHome(service, new Intent());
        RemoteControlReceiver keys = new RemoteControlReceiver();
        // A key-down event is ignored, so the service is still stopped; the first key-up of the
        // headset hook starts the first song.
        keys.onReceive(app, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        deliver(service);
        assertTrue(service.isStopped());
        keys.onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        deliver(service);
        assertTrue(service.isPlaying());
        assertEquals(song(0), playing());
        keys.onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        deliver(service);
        assertEquals(song(1), playing());
        keys.onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        deliver(service);
        assertEquals(song(0), playing());
        // A volume key, and a media button intent without a key event, start no service action.
        keys.onReceive(app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        keys.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** The charts screen on the given cached list, and the chart opened by a tap on its row. */
    private ListMusicActivity openChart(String list, int row) throws Exception {
        // MusicTime is stored together with the list; the home then opens on the charts with
        // "which" set to 1.
        MyApplication.getInstance().editor.putString("MusicPreferences", list)
                .putLong("MusicTime", System.currentTimeMillis()).commit();
        PlayService service = service();
        MusicAllActivity music = openMusicHome(service, new Intent().putExtra("which", 1));
        ListView charts = music.findViewById(R.id.lv_song_list);
        assertEquals("Top", ((com.share.shareapp.music.model.SongListInfo) charts.getAdapter().getItem(1)).getTitle());
        // Row 1 is Top and row 2 is New.
        shadowOf(charts).performItemClick(row);
        Intent asked = shadowOf(music).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(ListMusicActivity.class, asked).setup().get();
    }

    @Test
    public void aChartTapListsItsSongsPlaysThemOnlineAndFallsBackToTheDeviceWhenASongFails() throws Exception {
        // Gives every data source, online addresses included, an hour-long duration so online
        // songs can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ListMusicActivity chart = openChart(CHARTS, 2);
        ListView songsView = chart.findViewById(R.id.lv_online_music_list);
        // the header row, then the chart's songs
        assertEquals(4, songsView.getAdapter().getCount());
        assertEquals("Sun", ((com.share.shareapp.music.model.OnlineMusic) songsView.getAdapter().getItem(2)).getTitle());

        // load more: the chart came whole with the intent, so nothing is added twice
        chart.loadMusicList();
        assertEquals(4, songsView.getAdapter().getCount());

        PlayService service = PlayServiceHolder.getPlayService();
        shadowOf(songsView).performItemClick(2);
        await(() -> service.getCurrentMusic() != null && "Sun".equals(service.getCurrentMusic().getTitle())
                && service.isPlaying());
        // The address is the chart's "s" path joined to the song host.
        assertEquals("http://cdnringbd.shoujiduoduo.com/ring/sun.mp3", service.getCurrentMusic().getPath());

        // a song on the app's own servers, whose address is hidden: the player gets no playable
        // address, fails, and the first device song plays instead
        shadowOf(songsView).performItemClick(3);
        await(() -> "Wind".equals(service.getCurrentMusic().getTitle()));
        assertFalse(service.getCurrentMusic().getPath().startsWith("http"));
        // Error extra -1004 makes the service drop the online song and play the first device song
        // as a LOCAL music.
        shadowOf(servicePlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        ShadowLooper.idleMainLooper();
        assertEquals(song(0), playing());
        assertEquals(Music.Type.LOCAL, service.getCurrentMusic().getType());
    }

    @Test
    public void aChartSongWhoseArtistHasASlashSavesItsLyricsAndPlaysOnline() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The replacement server serves the files under src/test/resources/music for the duration
        // of the test.
        ReplacementServer server = ReplacementServer.start(new File("src/test/resources/music"));
        try {
            ListView songsView = openChart(SLASH_CHART, 1).findViewById(R.id.lv_online_music_list);
            PlayService service = PlayServiceHolder.getPlayService();
            // Position 0 is the header, so position 1 is Thunder.
            shadowOf(songsView).performItemClick(1);
            await(() -> service.getCurrentMusic() != null && "Thunder".equals(service.getCurrentMusic().getTitle())
                    && service.isPlaying());
            // A lyrics path for the song shows its lyrics were saved even though the artist name
            // contains a slash.
            assertNotNull(MusicFileUtils.getLrcFilePath(service.getCurrentMusic()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void searchFindsCachedChartSongsWhateverTheAccents() throws Exception {
        MyApplication.getInstance().editor.putString("MusicPreferences", CHARTS)
                .putLong("MusicTime", System.currentTimeMillis()).commit();
        PlayServiceHolder.setPlayService(service());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.lv_search_music_list);
        // Of the six cached songs, only "Café Olé" matches "cafe ole", so accents are ignored when
        // matching.
        search.onQueryTextSubmit("cafe ole");
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Café Olé", ((com.share.shareapp.music.model.OnlineMusic) results.getAdapter().getItem(0)).getTitle());
        // a search with no text finds nothing
        search.onQueryTextSubmit("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_load_fail).getVisibility());
    }

    @Test
    public void theSongMenuSharesDownloadsIntoSmartMusicAndSetsTheRingtone() throws Exception {
        ReplacementServer server = ReplacementServer.start(new File("src/test/resources/music"));
        try {
            ListMusicActivity chart = openChart(CHARTS, 1);
            ListView songsView = chart.findViewById(R.id.lv_online_music_list);
            // Row 1 of the Top chart is Café Olé.
            View row = songsView.getAdapter().getView(1, null, songsView);

            row.findViewById(R.id.iv_more).performClick();
            choose(0);
            Intent chooser = shadowOf(chart).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared text is the title, a space, and the song's online address.
            assertEquals("Café Olé http://cdnringbd.shoujiduoduo.com/ring/cafe.mp3", share.getStringExtra(Intent.EXTRA_TEXT));

            row.findViewById(R.id.iv_more).performClick();
            choose(1);
            // The saved name joins the "i" and "c" values and the title with underscores, so 11, 1
            // and "Café Olé" give "11_1_Café_Olé.mp3".
            File saved = new File(MusicFileUtils.getMusicDirectory(), "11_1_Café_Olé.mp3");
            await(saved::isFile);
            assertEquals("song bytes\n", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

            // The ringtone item needs WRITE_SETTINGS, so it is granted before the item is chosen.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
            row.findViewById(R.id.iv_more).performClick();
            choose(2);
            ShadowLooper.idleMainLooper();
            android.app.Dialog ring = ShadowDialog.getLatestDialog();
            ring.findViewById(R.id.notifcation_bnt).performClick();
            await(() -> android.media.RingtoneManager.getActualDefaultRingtoneUri(app,
                    android.media.RingtoneManager.TYPE_NOTIFICATION) != null);
            Uri tone = android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_NOTIFICATION);
            // The saved file is inserted as the newest MediaStore row, and the default
            // notification tone points to that row's id.
            ContentValues row0 = FakeMediaStore.rows.get(FakeMediaStore.rows.size() - 1);
            assertEquals(String.valueOf(row0.getAsLong("_id")), tone.getLastPathSegment());
            assertEquals(saved.getPath(), row0.getAsString("_data"));
        } finally {
            server.stop();
        }
    }

    /** Picks an item of the song menu dialog. */
    private static void choose(int item) {
        // Idles so the menu dialog is shown, clicks the item in its list, then idles again so the
        // click's work runs.
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePlayPageShowsTheLyricsFileOfTheSong() throws Exception {
        PlayService service = service();
        // The lyrics file is named "artist - title.lrc", so Beta by Bob uses "Bob - Beta.lrc";
        // both lyrics views load it.
        try (FileWriter lrc = new FileWriter(new File(MusicFileUtils.getLrcDir(), "Bob - Beta.lrc"))) {
            lrc.write("[00:01.00]first line\n[00:05.00]second line\n");
        }
        MusicAllActivity music = openMusicHome(service, new Intent());
        shadowOf((ListView) music.findViewById(R.id.lv_local_music)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        await(() -> ((me.wcy.lrcview.LrcView) music.findViewById(R.id.lrc_view_full)).hasLrc());
        assertTrue(((me.wcy.lrcview.LrcView) music.findViewById(R.id.lrc_view_single)).hasLrc());
    }

    @Test
    public void thePlayPageShowsHowMuchOfTheSongIsBuffered() throws Exception {
        PlayService service = service();
        MusicAllActivity music = openMusicHome(service, new Intent());
        shadowOf((ListView) music.findViewById(R.id.lv_local_music)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // Fifty percent of the row's 60000 ms is 30000; the player's one-hour duration is not
        // used.
        music.onBuffering(50);
        // the bar runs over the song's 60 s from the device row
        assertEquals(30000, ((SeekBar) music.findViewById(R.id.sb_progress)).getSecondaryProgress());
    }

    private static Intent key(int action, int code) {
        // A media button intent carrying a single key event with the given action and key code.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }
}
