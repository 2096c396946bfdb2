package com.share.shareapp.music.app;

import android.content.Context;

import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.model.SongListInfo;
import com.share.shareapp.music.service.PlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide music state: the application context, the bound PlayService, the local playlist
 * (filled in place by PlaylistLoader) and the chart rows of the music home.
 */
public class PlayServiceHolder {
    private static Context context;
    private static PlayService playService;
    private static final List<Music> playlist = new ArrayList<>();
    private static final List<SongListInfo> songListInfos = new ArrayList<>();
    private static int playMode;
    /**
     * Milliseconds left on the sleep timer; 0 when none runs.
     */
    private static long countdown;

    public static void init(Context context) {
        PlayServiceHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static PlayService getPlayService() {
        return playService;
    }

    public static void setPlayService(PlayService service) {
        playService = service;
    }

    public static List<Music> getPlaylist() {
        return playlist;
    }

    public static List<SongListInfo> getSongListInfos() {
        return songListInfos;
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    public static void resetCountdown() {
        countdown = 0;
    }
}
