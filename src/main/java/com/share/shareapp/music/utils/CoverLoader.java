/*
 * Loads album covers for tracks and caches them in two LruCaches keyed by album, one for plain
 * covers and one for blurred backgrounds. decode picks the source by track type: MediaStore album
 * art for LOCAL, otherwise a saved image file. loadCoverBitmap falls back to the default_cover
 * drawable, while loadBackgroundBitmap returns null instead. Both depend on PlayServiceHolder's
 * context.
 */
package com.share.shareapp.music.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.model.Music;
import com.smart.edge_screen_song.R;

import java.io.InputStream;

/**
 * Album covers of tracks: a local track's MediaStore album art, an online track's saved cover
 * file, else the default cover. Bitmaps are cached by album.
 */
public class CoverLoader {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    private static final CoverLoader instance = new CoverLoader();
    /**
     * LruCache counts entries here, not bytes, because sizeOf is not overridden: at most 20 covers
     * and 5 backgrounds are kept.
     */
    private final LruCache<String, Bitmap> covers = new LruCache<>(20);
    private final LruCache<String, Bitmap> backgrounds = new LruCache<>(5);

    public static CoverLoader getInstance() {
        return instance;
    }

    public Bitmap loadCoverBitmap(Music music) {
        String key = key(music);
        Bitmap cover = covers.get(key);
        if (cover == null) {
            cover = decode(music);
            if (cover == null) {
                // The default cover is cached under the track's key too, so a cover saved later
                // for that album is not shown until this entry is evicted.
                cover = BitmapFactory.decodeResource(context().getResources(), R.drawable.default_cover);
            }
            covers.put(key, cover);
        }
        return cover;
    }

    /**
     * A blurred cover for the play page background; null when the track has no cover of its own.
     */
    public Bitmap loadBackgroundBitmap(Music music) {
        String key = key(music);
        Bitmap background = backgrounds.get(key);
        if (background == null) {
            Bitmap cover = decode(music);
            if (cover == null) {
                // A missing cover is not cached, so each later call decodes again.
                return null;
            }
            background = ImageUtils.blur(cover);
            backgrounds.put(key, background);
        }
        return background;
    }

    private String key(Music music) {
        // Local tracks share a key per MediaStore album id; other tracks share one per "Artist -
        // Album" name, for example "file:Adele - 25". The prefixes keep the two kinds of key
        // apart.
        return music.getType() == Music.Type.LOCAL ? "album:" + music.getAlbumId()
                : "file:" + MusicFileUtils.getArtistAndAlbum(music.getArtist(), music.getAlbum());
    }

    private Bitmap decode(Music music) {
        if (music.getType() == Music.Type.LOCAL) {
            try (InputStream in = context().getContentResolver().openInputStream(
                    ContentUris.withAppendedId(ALBUM_ART, music.getAlbumId()))) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        // The path MusicResolver set comes first; without it, the album file is looked up by
        // artist and album name.
        String path = TextUtils.isEmpty(music.getCoverPath())
                ? MusicFileUtils.getAlbumFilePath(music.getArtist(), music.getAlbum()) : music.getCoverPath();
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    private Context context() {
        return PlayServiceHolder.getContext();
    }
}
