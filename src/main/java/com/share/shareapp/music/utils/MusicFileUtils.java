package com.share.shareapp.music.utils;

import android.text.TextUtils;

import com.share.data.app.MyApplication;
import com.share.shareapp.music.model.Music;

import java.io.File;

/**
 * Where the music screens keep their files: songs in SmartMusic/ (where MusicPlayer2 downloads),
 * lyrics in SmartMusic/Lyric/, album covers in SmartMusic/Album/, all under the app's storage
 * directory. Directory paths end with a separator.
 */
public class MusicFileUtils {

    public static String getBaseDir() {
        return MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/";
    }

    public static String getMusicDirectory() {
        return mkdirs(getBaseDir());
    }

    public static String getLrcDir() {
        return mkdirs(getBaseDir() + "Lyric/");
    }

    public static String getAlbumDir() {
        return mkdirs(getBaseDir() + "Album/");
    }

    /**
     * "Artist - Title.mp3", with "#" turned into "_" like the downloader's names, and "/" too.
     */
    public static String buildFileName(String artist, String title) {
        return (getArtistAndTitle(artist, title) + ".mp3").replace("#", "_").replace("/", "_");
    }

    public static String getLrcFileName(String artist, String title) {
        return (getArtistAndTitle(artist, title) + ".lrc").replace("/", "_");
    }

    /**
     * The lyric file of a track: beside a local song under the same name, else in the lyric
     * directory. Null when neither exists.
     */
    public static String getLrcFilePath(Music music) {
        if (music == null) {
            return null;
        }
        if (music.getType() == Music.Type.LOCAL && !TextUtils.isEmpty(music.getPath())) {
            String path = music.getPath();
            int dot = path.lastIndexOf('.');
            File beside = new File((dot > 0 ? path.substring(0, dot) : path) + ".lrc");
            if (beside.exists()) {
                return beside.getPath();
            }
        }
        File inDir = new File(getLrcDir() + getLrcFileName(music.getArtist(), music.getTitle()));
        return inDir.exists() ? inDir.getPath() : null;
    }

    /**
     * The saved cover of an album, or null when there is none.
     */
    public static String getAlbumFilePath(String artist, String album) {
        String name = getArtistAndAlbum(artist, album);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(getAlbumDir() + name + ".jpg");
        return file.exists() ? file.getPath() : null;
    }

    /**
     * "Artist - Album", one part alone when the other is empty, "" when both are; "/" is turned
     * into "_" so the name stays one file.
     */
    public static String getArtistAndAlbum(String artist, String album) {
        return join(artist, album).replace("/", "_");
    }

    private static String getArtistAndTitle(String artist, String title) {
        return TextUtils.isEmpty(artist) ? title : artist + " - " + title;
    }

    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return TextUtils.isEmpty(second) ? "" : second;
        }
        return TextUtils.isEmpty(second) ? first : first + " - " + second;
    }

    private static String mkdirs(String dir) {
        new File(dir).mkdirs();
        return dir;
    }
}
