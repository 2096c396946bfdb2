/*
 * Clears the given list, then queries MediaStore's external audio table for rows marked as music,
 * sorted by title, and appends one LOCAL Music per row. When the query returns null the list is
 * left empty.
 */
package com.share.shareapp.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.share.shareapp.music.model.Music;

import java.util.List;

/**
 * Reads the device's songs from MediaStore into the shared playlist, replacing its contents.
 */
public class PlaylistLoader {
    /**
     * The loop reads these columns by index 0 to 6, so adding or moving one means changing the
     * getters there too.
     */
    private static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
    };

    public static void load(Context context, List<Music> playlist) {
        playlist.clear();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.setType(Music.Type.LOCAL);
                music.setId(cursor.getLong(0));
                music.setTitle(cursor.getString(1));
                music.setArtist(cursor.getString(2));
                music.setAlbum(cursor.getString(3));
                music.setAlbumId(cursor.getLong(4));
                music.setPath(cursor.getString(5));
                // MediaStore durations are already in milliseconds, the same unit online tracks
                // get once converted.
                music.setDuration(cursor.getLong(6));
                playlist.add(music);
            }
        } finally {
            // Closing in finally keeps an exception inside the loop from leaking the cursor.
            cursor.close();
        }
    }
}
