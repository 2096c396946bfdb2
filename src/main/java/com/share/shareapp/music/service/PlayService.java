/*
 * Runs background music playback around one reused MediaPlayer, stepping through either the shared
 * local playlist or a separate online list. Start intents from sendAction map the play/pause, next
 * and previous actions to togglePlayPause, playNext and playPrevious, and bound clients reach the
 * instance through LocalBinder. Each track goes through playLocal or playWithProxy, which reset
 * the player, prepare it asynchronously and set playState to 1. preparedListener then starts the
 * track, and completion or an error moves playback on to another track. playState (0 stopped, 1
 * preparing, 2 playing, 3 paused) gates pause, resume, stop and seek, and weakly held listeners
 * hear about track, pause, resume, position, buffering and countdown changes.
 */
package com.share.shareapp.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.danikula.videocache.HttpProxyCacheServer;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.app.PlaybackTracker;
import com.share.shareapp.music.enums.PlayMode;
import com.share.shareapp.music.task.MusicResolver;
import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.model.OnlineMusic;
import com.share.shareapp.music.receiver.MediaPlayPauseReceiver;
import com.share.shareapp.music.utils.PlayModeStore;
import com.share.shareapp.music.utils.PlaylistLoader;
import com.share.shareapp.music.utils.ToastUtils;
import com.talvator.MusicServiceForegroundNotificationManager;
import com.smart.edge_screen_song.R;
import com.video.ui.ProxyServerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

public class PlayService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener {
    private static final String TAG = "PlayService";
    /**
     * Position in onlineList of the online track last chosen; playOnlineAt moves it relative to
     * its current value rather than setting it outright.
     */
    int onlineIndex;
    private AudioManager audioManager;
    /**
     * Same list object that PlayServiceHolder hands out, so PlaylistLoader fills the list other
     * code reads; the code here treats it as never null.
     */
    private final List<Music> playlist = PlayServiceHolder.getPlaylist();
    /**
     * Index into playlist of the local track; playAt wraps any out-of-range request before storing
     * it here.
     */
    private int currentIndex;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Registered in startPlayback and unregistered in pausePlayback, so the noisy-audio broadcast
     * only reaches it while a track is playing.
     */
    private final MediaPlayPauseReceiver noisyReceiver = new MediaPlayPauseReceiver();
    private HttpProxyCacheServer httpProxy;
    /**
     * Set before preparation starts, so it names the attempted track even if preparation then
     * fails.
     */
    private Music currentMusic;
    private final Handler handler = new Handler();
    /**
     * onPostExecute reads this field rather than the argument, so setCallback can replace or drop
     * the delivery while a load is running.
     */
    private Callback<Void> callback;
    /**
     * Every notification loop skips null entries and entries whose referent is gone;
     * removeListener matches by WeakReference identity, so callers must pass the same reference
     * object they added.
     */
    public List<WeakReference<PlaybackListener>> listeners = new ArrayList<>();
    /**
     * Milliseconds left on the sleep countdown; countdownTask lowers it by 1000 on each tick.
     */
    private long remainingTime;
    /**
     * Selects whether playNext, playPrevious and togglePlayPause step through onlineList or the
     * local playlist.
     */
    boolean onlineMode = false;
    /**
     * Sends the action to onStartCommand, starting the service first if needed. On Android 8.0 and
     * later it uses startForegroundService, and onCreate sets up the notification on those same
     * versions. Any failure to start is reported rather than thrown.
     */
    public static void sendAction(Context context, String action){
        try {
            Intent intent = new Intent(context, PlayService.class);
            intent.setAction(action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    /**
     * Starts the service with no action; onStartCommand then does nothing apart from returning
     * START_NOT_STICKY.
     */
    public static void launch(Context context){
        try {
            Intent intent = new Intent(context, PlayService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: " + getClass().getSimpleName());
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // When a track ends, playNext picks the next one according to the stored play mode.
        mediaPlayer.setOnCompletionListener(this);
        PlaybackTracker.attach(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MusicServiceForegroundNotificationManager.getInstance().attachService(this);
            MusicServiceForegroundNotificationManager.getInstance().showNotification();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every one of them returns this same service instance.
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action, and any action string other than the three below, is ignored.
        if(intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.share.shareapp.music.ACTION_MEDIA_PLAY_PAUSE":
                    togglePlayPause();
                    break;

                case "com.share.shareapp.music.ACTION_MEDIA_NEXT":
                    playNext();
                    break;

                case "com.share.shareapp.music.ACTION_MEDIA_PREVIOUS":
                    playPrevious();
                    break;
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until another
        // start request arrives.
        return START_NOT_STICKY;
    }

    public void loadPlaylist(final Callback<Void> callback) {
        this.callback = callback;
        // The playlist is filled on a background thread and the results are applied in
        // onPostExecute on the main thread; each call creates a new cached thread pool.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                // Load music into the playlist.
                PlaylistLoader.load(PlayService.this, playlist);
                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                try {
                    if (playlist != null && !playlist.isEmpty()) {
                        // restoreIndex reads playlist.get, so it is only called once the list is
                        // known to be non-empty.
                        restoreIndex();
                        currentMusic = playlist.get(currentIndex);
                    }
                    // Listeners hear onStopped after every load, even when the list came back
                    // empty.
                    for (WeakReference<PlaybackListener> listener : listeners) {
                        if (listener != null && listener.get() != null) {
                            listener.get().onStopped();
                        }
                    }
                    if (PlayService.this.callback != null) {
                        PlayService.this.callback.onResult(null);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        playNext();
    }

    /**
     * The callback of the playlist load in progress; null drops its delivery.
     */
    public void setCallback(Callback<Void> callback) {
        this.callback = callback;
    }

    public List<WeakReference<PlaybackListener>> getListeners() {
        return listeners;
    }

    public void addListener(WeakReference<PlaybackListener> listener) {
        listeners.add(listener);
    }

    public void removeListener(WeakReference<PlaybackListener> listener) {
        listeners.remove(listener);
    }

    // Play actions

    public void playAt(int i) {
        try {
            onlineMode = false;
            // An empty playlist leaves everything unchanged, including currentIndex.
            if (playlist.isEmpty()) return;
            // Wraps in both directions, e.g. with 10 tracks, i = -1 becomes 9 and i = 10 becomes
            // 0.
            if (i < 0) {
                i = playlist.size() - 1;
            } else if (i >= playlist.size()) {
                i = 0;
            }
            currentIndex = i;

            Music unifiedMusic = playlist.get(currentIndex);

            if (unifiedMusic != null) {
                // Persisting the id lets restoreIndex find the same track again after the next
                // playlist load.
                PlayModeStore.saveCurrentId(unifiedMusic.getId());
                playLocal(unifiedMusic);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Builds a cache server whose file names come from the OnlineMusic when one is given;
     * otherwise the last URL path segment is used with "%23" turned into "_", e.g.
     * "a/b/song%231.mp3" gives "song_1.mp3".
     */
    public HttpProxyCacheServer createProxy(OnlineMusic music) {
        return new ProxyServerFactory(new ProxyServerFactory.FileNameGenerator() {
            @Override
            public String toFileName(String url) {
                if (music != null) {
                    return music.getLocalFileName();
                }
                String name = url.substring(url.lastIndexOf("/") + 1);
                name = name.replace("%23", "_");
                return name;
            }
        }).getCache(getApplicationContext());
    }

    public void playWithProxy(final Music unifiedMusic, OnlineMusic music) {
        currentMusic = unifiedMusic;
        try {
            // A new proxy is built per track so its file-name generator sees this track's
            // OnlineMusic.
            httpProxy = createProxy(music);

            String url = httpProxy.getProxyUrl(unifiedMusic.getPath().toString());
            httpProxy.isCached(unifiedMusic.getPath().toString());
            try {
                // reset returns the player to its idle state, which setDataSource needs. A failed
                // reset is only reported, and the data source is still set afterwards.
                mediaPlayer.reset();
            } catch (Throwable e) {
                EventReporter.reportError(e);
            }
            mediaPlayer.setDataSource(this, Uri.parse(url));
            mediaPlayer.prepareAsync();
            // State 1 is what preparedListener checks; if stopPlayback sets state 0 before
            // preparation finishes, the prepared callback starts nothing.
            playState = 1;
            mediaPlayer.setOnPreparedListener(preparedListener);
            // Playback errors go to errorListener, which falls back to the first local track.
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            for (WeakReference<PlaybackListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onMusicChanged(unifiedMusic);
                }
            }

            PlaybackTracker.onPlay(unifiedMusic);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Plays a local track, with its path string passed directly as the data source; it follows the
     * same reset, prepare and notify sequence as playWithProxy, without a proxy.
     */
    public void playLocal(final Music unifiedMusic) {
        currentMusic = unifiedMusic;
        try {
            try {
                mediaPlayer.reset();
            } catch (Throwable e) {
                EventReporter.reportError(e);
            }
            mediaPlayer.setDataSource(unifiedMusic.getPath());
            mediaPlayer.prepareAsync();
            playState = 1;
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);

            for (WeakReference<PlaybackListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onMusicChanged(unifiedMusic);
                }
            }

            PlaybackTracker.onPlay(unifiedMusic);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void togglePlayPause() {
        try {
            // Order matters: preparing stops, playing pauses, paused resumes. When stopped, the
            // current local index plays again, or in online mode offset 0 replays the current
            // online item.
            if (isPreparing()) {
                stopPlayback();
            } else if (isPlaying()) {
                pausePlayback();
            } else if (isPaused()) {
                resumePlayback();
            } else if (!onlineMode) {
                playAt(getCurrentIndex());
            } else {
                playOnlineAt(0);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private boolean startPlayback() {
        mediaPlayer.start();

        // start can leave the player not playing, so the state only becomes 2, and focus and the
        // receiver are only taken, when the player reports that it is playing.
        if (mediaPlayer.isPlaying()) {
            playState = 2;
            // progressUpdater reposts itself every 100 ms until pausePlayback removes it.
            handler.post(progressUpdater);
            PlaybackTracker.onPlay(currentMusic);

            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            registerReceiver(noisyReceiver, noisyFilter);
        }

        // The result lets resumePlayback skip onResumed when the start did not take effect.
        return mediaPlayer.isPlaying();
    }

    private void pausePlayback() {
        // Does nothing unless the state is 2, so a paused or preparing player is left untouched.
        if (!isPlaying()) return;

        mediaPlayer.pause();
        playState = 3;
        handler.removeCallbacks(progressUpdater);
        PlaybackTracker.onPause(currentMusic);

        audioManager.abandonAudioFocus(this);
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // catch keeps that from escaping.
        try {
            unregisterReceiver(noisyReceiver);
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }

        for (WeakReference<PlaybackListener> listener : listeners) {
            if (listener != null && listener.get() != null) {
                listener.get().onPaused();
            }
        }
    }

    public void stopPlayback() {
        // pausePlayback releases focus, the receiver and the updater only when the state is 2.
        // While preparing it returns early, and the reset below abandons the preparation.
        if (isStopped()) return;

        pausePlayback();
        try {
            mediaPlayer.reset();
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        playState = 0;
    }

    private void resumePlayback() {
        if (!isPaused()) return;

        // Listeners hear onResumed only if the player actually resumed.
        if (startPlayback()) {
            for (WeakReference<PlaybackListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onResumed();
                }
            }
        }
    }

    public void playNext() {
        try {
            if (!onlineMode) {
                if (playlist.isEmpty()) return;
                // The play mode is read from the store on every call, so a change applies to the
                // very next track.
                PlayMode playMode = PlayMode.fromValue(PlayModeStore.getPlayMode());

                switch (playMode) {
                    case SHUFFLE:
                        // Shuffle may pick the current track again.
                        currentIndex = new Random().nextInt(playlist.size());
                        playAt(currentIndex);
                        break;

                    case SINGLE:
                        // SINGLE replays the current track from the start.
                        playAt(currentIndex);
                        break;

                    default:
                        // Past the last track, playAt wraps to index 0.
                        playAt(currentIndex + 1);
                }
            } else {
                PlayMode playMode = PlayMode.fromValue(PlayModeStore.getPlayMode());

                switch (playMode) {
                    case SHUFFLE:
                        // The random offset, from 0 to size−1, is added to onlineIndex modulo the
                        // size, so any item can come up, including the current one.
                        playOnlineAt(new Random().nextInt(onlineList.size()));
                        break;

                    case SINGLE:
                        // An offset of 0 replays the current online item.
                        playOnlineAt(0);
                        break;
                    default:
                        // Steps forward one item; playOnlineAt wraps past the end back to index 0.
                        playOnlineAt(1);
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


    public void playPrevious() {
        try {
            if(!onlineMode) {
                if (playlist.isEmpty()) return;
                PlayMode playMode = PlayMode.fromValue(PlayModeStore.getPlayMode());

                switch (playMode) {
                    case SHUFFLE:
                        currentIndex = new Random().nextInt(playlist.size());
                        playAt(currentIndex);
                        break;

                    case SINGLE:
                        playAt(currentIndex);
                        break;

                    default:
                        // From index 0 this passes -1, which playAt wraps to the last track.
                        playAt(currentIndex - 1);
                }
            } else {
                PlayMode playMode = PlayMode.fromValue(PlayModeStore.getPlayMode());

                switch (playMode) {
                    case SHUFFLE:
                        playOnlineAt(new Random().nextInt(onlineList.size()));
                        break;

                    case SINGLE:
                        playOnlineAt(0);
                        break;
                    default:
                        // Steps back one item; playOnlineAt wraps a step before index 0 to the
                        // last item.
                        playOnlineAt(-1);
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void seekTo(int i) {
        // Seeks are ignored while preparing or stopped, since the player has no prepared source
        // then.
        if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(i);
            for (WeakReference<PlaybackListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    // Listeners hear the new position right away instead of waiting for the next
                    // progressUpdater tick.
                    listener.get().onPosition(i);
                }
            }
        }
    }

    // Checks playstate

    public boolean isPlaying() {
        // Playing is state 2, set only by startPlayback.
        return playState == 2;
    }

    public boolean isPaused() {
        return playState == 3;
    }

    public boolean isPreparing() {
        return playState == 1;
    }

    public boolean isStopped() {
        return playState == 0;
    }

    // Getters and setters

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Music getCurrentMusic() {
        return currentMusic;
    }

    public void restoreIndex() {
        long id = PlayModeStore.getCurrentId();

        // If the stored id is not in the list, playback falls back to the first track.
        int index = 0;
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).getId() == id) {
                index = i;
                break;
            }
        }

        currentIndex = index;
        // Needs a non-empty playlist. It rewrites the stored id so it matches the chosen track
        // even after a fallback to 0.
        PlayModeStore.saveCurrentId(playlist.get(currentIndex).getId());
    }

    // Utilities.

    // Pauses media player when audio loses focus.
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // All three loss kinds fall through to pausePlayback. Focus gain is not handled, so
            // playback stays paused after a transient loss ends.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pausePlayback();
            default:
                break;
        }
    }

    // Handle events.

    // Handle buffer percentage when buffering.
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percentage) {
            for (WeakReference<PlaybackListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    listener.get().onBuffering(percentage);
                }
            }
        }
    };

    // Reports position to client every 100 ms.
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            for (WeakReference<PlaybackListener> listener : listeners) {
                if (listener != null && listener.get() != null) {
                    // Reports the player position in milliseconds.
                    listener.get().onPosition(mediaPlayer.getCurrentPosition());
                }
            }
            handler.postDelayed(this, 100);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The check drops preparations that finish after stopPlayback has already reset the
            // state.
            if (isPreparing()) {
                startPlayback();
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                Toast.makeText(PlayService.this, "Your Phone Not Support This Media Type，" +
                        "play local music", Toast.LENGTH_SHORT).show();
                HashMap<String, String> parameters = new HashMap<>();
                // currentMusic may be null here; the surrounding catch reports that so that the
                // fallback below still runs.
                parameters.put("title",currentMusic.getTitle());
                parameters.put("link", currentMusic.getPath());
                EventReporter.logEventWithParams("MusicOnError", parameters);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            // playAt(0) switches to local mode and plays the first playlist track, whichever list
            // failed. Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            playAt(0);
            return true;
        }
    };


    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // For example, with 3000 ms left, listeners get 2000 and 1000, then the next tick
            // reaches 0 and shuts down.
            remainingTime -= 1000;
            if (remainingTime > 0) {
                for (WeakReference<PlaybackListener> listener : listeners) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onCountdown(remainingTime);
                    }
                }
                handler.postDelayed(this, 1000);
            } else {
                PlayServiceHolder.resetCountdown();
                stopAndRelease();
            }
        }
    };

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * Removing the pending post stops the countdown before its next tick.
     */
    private void cancelCountdown() {
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onDestroy() {
        // Clearing the holder first means a MusicResolver result that arrives later finds no
        // service and plays nothing.
        PlayServiceHolder.setPlayService(null);
        stopPlayback();
        cancelCountdown();
        try {
            // After release this MediaPlayer cannot be used again, so this must stay the last use
            // of the player.
            mediaPlayer.release();
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy: " + getClass().getSimpleName());
    }

    /**
     * stopSelf later leads to onDestroy, where stopPlayback returns early because the state is
     * already 0.
     */
    public void stopAndRelease() {
        try {
            stopPlayback();
            cancelCountdown();
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.reset();
                } catch (Throwable e) {
                    EventReporter.reportError(e);
                }
            }
            PlaybackTracker.release();
            PlayServiceHolder.setPlayService(null);
            stopSelf();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Created once per service and reused across tracks through reset; it is released only in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private int playState = 0;

    public void setOnlineList(List<OnlineMusic> onlineList, int startPos) {
        try {
            this.onlineList = onlineList;
            // The starting item is startPos−1: startPos 3 plays item 2, and startPos 0 gives -1,
            // which playOnlineAt wraps to the last item.
            onlineIndex = startPos - 1;
            playOnlineAt(0);
        } catch (Exception e) {
            EventReporter.reportError(e);
            // If starting the online list fails, playback switches to the local playlist and
            // advances it.
            onlineMode = false;
            playNext();
        }
    }

    private void playOnlineAt(int toward) {
        try {
            // A null or empty online list sends playback back to the local playlist.
            if (onlineList == null || onlineList.size() < 1) {
                onlineMode = false;
                playNext();
                return;
            }
            // Wrap around to the end of the list when stepping before the first item.
            if (onlineIndex + toward < 0) {
                // For example, with 5 items, index 0 and toward -1, toward becomes 4 and the index
                // becomes 4.
                toward += onlineList.size();
            }
            // The modulo wraps forward steps: index 4 plus 1 with 5 items gives 0.
            onlineIndex = (onlineIndex + toward) % onlineList.size();
            playOnlineMusic(onlineList.get(onlineIndex));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Stays null until setOnlineList provides the online tracks.
     */
    List<OnlineMusic> onlineList = null;

    private void playOnlineMusic(final OnlineMusic onlineMusic) {
        // A null item also falls back to the local playlist.
        if (onlineMusic == null) {
            onlineMode = false;
            playNext();
            return;
        }
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("play", onlineMusic.getTitle());
            // The type, when present, is added as its own field and appended after "$$" in
            // allInfo.
            if (!TextUtils.isEmpty(onlineMusic.type)) {
                map.put("playType", onlineMusic.type);
                map.put("allInfo", onlineMusic.getStyle() + " " + onlineMusic.getTitle()+ "$$" + onlineMusic.type);
            } else {
                map.put("allInfo", onlineMusic.getStyle() + " " + onlineMusic.getTitle());
            }
            EventReporter.logEventWithParams("Music", map);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // The resolver runs asynchronously. onPrepare sets online mode before any result arrives,
        // so the toggle and step controls already use onlineList during resolution.
        MusicResolver task = new MusicResolver(getApplicationContext(), onlineMusic) {
            @Override
            public void onSuccess(Music unifiedMusic) {
                // Playback goes through the service that PlayServiceHolder holds. onlineMode is
                // set after playWithProxy starts preparing. Nothing plays once the holder is cleared.
                PlayService service = PlayServiceHolder.getPlayService();
                if (service == null) return;
                service.playWithProxy(unifiedMusic, onlineMusic);
                onlineMode = true;
            }

            @Override
            public void onFail(Exception e) {
                // Resolution failure shows feedback and falls back to the next local track.
                ToastUtils.show(R.string.feedback_failed);
                onlineMode = false;
                playNext();
            }

            @Override
            public void onPrepare() {
                onlineMode = true;
            }
        };
        task.execute();
    }
}
