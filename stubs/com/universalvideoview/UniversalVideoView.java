// Replacement for UniversalVideoView (com.universalvideoview), not served by Maven Central; written
// from its callers (the launcher's video wallpaper): a VideoView that plays http(s) videos through
// the caching proxy of VideoCacheManager, loops, mutes and reports start/pause/buffering.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {
    private VideoViewCallback callback;
    private MediaPlayer mediaPlayer;
    private boolean looping;
    private boolean mute;

    public interface VideoViewCallback {
        /**
         * Nothing in this stub ever calls onScaleChange; in UniversalVideoView it reports a switch
         * to or from full screen, which this stub cannot make.
         */
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        // attrs reach only VideoView: UniversalVideoView's own uvv_fitXY and uvv_autoRotation
        // attributes are not read here, so setting them in a layout changes nothing.
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mp.setLooping(looping);
                applyVolume();
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            callback.onBufferingStart(player);
                        } else if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            callback.onBufferingEnd(player);
                        }
                        return false;
                    }
                });
                if (callback != null && isPlaying()) {
                    callback.onStart(mp);
                }
            }
        });
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setLooping() {
        looping = true;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            try {
                float volume = mute ? 0f : 1f;
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
                // the player was released
            }
        }
    }

    /** Network videos play through the caching proxy; other URIs play as given. */
    @Override
    public void setVideoURI(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            uri = Uri.parse(VideoCacheManager.getProxy(getContext()).getProxyUrl(uri.toString()));
        }
        super.setVideoURI(uri);
    }

    @Override
    public void start() {
        super.start();
        if (callback != null && mediaPlayer != null) {
            callback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null && mediaPlayer != null) {
            callback.onPause(mediaPlayer);
        }
    }

    public void closePlayer() {
        stopPlayback();
        mediaPlayer = null;
    }
}
