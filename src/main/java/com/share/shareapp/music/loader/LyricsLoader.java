package com.share.shareapp.music.loader;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.share.shareapp.music.utils.MusicFileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Finds the lyric file of a song in the lyric directory, by its "Artist - Title" name or, failing
 * that, by a file named after the title alone. onSuccess gets the file's path. Callbacks run on
 * the main thread.
 */
public abstract class LyricsLoader extends AsyncTask<Void, Void, String> {
    private final String artist;
    private final String title;

    public LyricsLoader(String artist, String title) {
        this.artist = artist;
        this.title = title;
    }

    public abstract void onPrepare();

    public abstract void onSuccess(@NonNull String lrcPath);

    public abstract void onFail(Exception e);

    @Override
    protected void onPreExecute() {
        onPrepare();
    }

    @Override
    protected String doInBackground(Void... params) {
        String dir = MusicFileUtils.getLrcDir();
        for (String name : new String[]{MusicFileUtils.getLrcFileName(artist, title),
                MusicFileUtils.getLrcFileName(null, title)}) {
            File file = new File(dir + name);
            if (file.isFile()) {
                return file.getPath();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            onSuccess(path);
        } else {
            onFail(new FileNotFoundException(MusicFileUtils.getLrcFileName(artist, title)));
        }
    }
}
