/*
 * Builds a playable ONLINE Music from an OnlineMusic on a background thread. It copies the title,
 * artist, album and link, converts the duration to milliseconds, and downloads the lyric and cover
 * into the directories MusicFileUtils names. Subclasses supply the three callbacks: onPreExecute
 * calls onPrepare before the work starts, and onPostExecute picks onSuccess or onFail by the type
 * of the result. doInBackground returns either the Music or the exception it caught, so a failure
 * reaches the main thread as an ordinary result.
 */
package com.share.shareapp.music.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.model.OnlineMusic;
import com.share.shareapp.music.utils.MusicFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns an online song into a playable track: its link, its titles and duration, with its lyric
 * and cover saved where the play page looks for them. Callbacks run on the main thread.
 */
public abstract class MusicResolver extends AsyncTask<Void, Void, Object> {
    private final Context context;
    private final OnlineMusic onlineMusic;

    public MusicResolver(Context context, OnlineMusic onlineMusic) {
        this.context = context;
        this.onlineMusic = onlineMusic;
    }

    public abstract void onPrepare();

    public abstract void onSuccess(Music music);

    public abstract void onFail(Exception e);

    @Override
    protected void onPreExecute() {
        onPrepare();
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Music music = new Music();
            music.setType(Music.Type.ONLINE);
            music.setTitle(onlineMusic.getTitle());
            music.setArtist(onlineMusic.getArtist_name());
            music.setAlbum(onlineMusic.getAlbum_title());
            music.setPath(onlineMusic.getSongLink());
            if (!TextUtils.isEmpty(onlineMusic.getDuration())) {
                // The duration text is whole seconds, so " 245" trims to 245 and becomes 245000
                // ms; non-numeric text throws NumberFormatException, which the catch below turns
                // into an onFail call.
                music.setDuration(Long.parseLong(onlineMusic.getDuration().trim()) * 1000);
            }
            if (!TextUtils.isEmpty(onlineMusic.getLrclink())) {
                // The file is named from artist and title, so a lookup by the same two names finds
                // it; a lyric already on disk is not downloaded again.
                save(onlineMusic.getLrclink(), new File(MusicFileUtils.getLrcDir()
                        + MusicFileUtils.getLrcFileName(music.getArtist(), music.getTitle())));
            }
            if (!TextUtils.isEmpty(onlineMusic.getPic_big())) {
                File cover = new File(MusicFileUtils.getAlbumDir()
                        + MusicFileUtils.getArtistAndAlbum(music.getArtist(), music.getAlbum()) + ".jpg");
                save(onlineMusic.getPic_big(), cover);
                // The cover path is set only after save returns, so a failed download ends in
                // onFail rather than in a Music pointing at a missing file.
                music.setCoverPath(cover.getPath());
            }
            return music;
        } catch (Exception e) {
            // Returning the exception instead of throwing lets onPostExecute tell the two outcomes
            // apart with instanceof.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Music) {
            onSuccess((Music) result);
        } else {
            onFail((Exception) result);
        }
    }

    /**
     * Downloads url into file unless the file is already there.
     */
    private static void save(String url, File file) throws IOException {
        if (file.exists()) {
            return;
        }
        // try-with-resources closes the response on every path, including the IOException thrown
        // for a non-2xx code or an empty body.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // The partly written file is deleted so the exists() check above does not treat it
                // as complete on the next call.
                file.delete();
                throw e;
            }
        }
    }
}
