package com.share.shareapp.music.service;

import com.share.shareapp.music.model.Music;

/**
 * Callbacks when playback state changes.
 */
public interface PlaybackListener {
    /* A new music is going to play */
    void onMusicChanged(Music music);

    /**
     * Called on the main thread after the playlist finishes loading. stopPlayback does not call
     * it.
     */
    void onStopped();

    /* Current music has paused */
    void onPaused();

    /* Current music has resumed */
    void onResumed();

    /* Position has changed, should be called every 100ms */
    void onPosition(int i);

    /* Buffer percentage changed */
    void onBuffering(int percentage);

    /* Remaining countdown time changed */
    void onCountdown(long i);
}
