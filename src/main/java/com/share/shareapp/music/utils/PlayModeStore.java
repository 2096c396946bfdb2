/*
 * Reads and writes two values in the private "music" SharedPreferences, fetched on each call
 * through PlayServiceHolder's context. Writes use apply, so they return before the data reaches
 * disk.
 */
package com.share.shareapp.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.share.shareapp.music.app.PlayServiceHolder;

/**
 * Saves the play mode and the id of the last local track played.
 */
public class PlayModeStore {
    private static final String PREFS = "music";
    private static final String KEY_PLAY_MODE = "play_mode";
    private static final String KEY_CURRENT_ID = "music_id";

    private static SharedPreferences preferences() {
        return PlayServiceHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getPlayMode() {
        // 0 is returned when no mode has been saved.
        return preferences().getInt(KEY_PLAY_MODE, 0);
    }

    public static void savePlayMode(int mode) {
        preferences().edit().putInt(KEY_PLAY_MODE, mode).apply();
    }

    public static long getCurrentId() {
        // -1 is returned when no track id has been saved.
        return preferences().getLong(KEY_CURRENT_ID, -1);
    }

    public static void saveCurrentId(long id) {
        preferences().edit().putLong(KEY_CURRENT_ID, id).apply();
    }
}
