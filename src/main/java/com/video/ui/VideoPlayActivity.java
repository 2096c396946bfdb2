/*
 * Reads the list extras once in onCreate and starts the first video. Each later playback goes
 * through play, which records currentUrl, sets the previous and next buttons and the orientation
 * for position, shows the cover and starts the video view. playAt moves position inside urls and
 * picks the cover at the same index from images. setAsWallpaper saves currentUrl to the prefs and
 * hands it to VideoWallpaper. The cover stays over the video until the player's onStart callback
 * hides it.
 */
package com.video.ui;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.share.BaseActivity;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.universalvideoview.UniversalVideoView;
import com.video.utils.AesEncodeUtil;

/**
 * Plays one video of a list and sets the playing one as the live wallpaper: the home screen's
 * video wallpaper (prefs LiveWallpaperUrl/Enable/Change, read by LauncherActivity) and the system
 * one (VideoWallpaper). Extras: url, category (title), smallUrl (cover until playback starts),
 * POSITION_ID with URLS_ARRAY / IMAGE_ARRAY for previous and next, and LANDSCAPE_ARRAY, used when
 * needShowLandscape is set.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private UniversalVideoView videoView;
    private ImageView coverView;
    private View previousButton;
    private View nextButton;
    /**
     * urls, images and landscape are parallel arrays indexed by position. images and landscape may
     * be null or shorter than urls, so each reader checks the length before indexing.
     */
    private String[] urls;
    private String[] images;
    private boolean[] landscape;
    private boolean needShowLandscape;
    /**
     * Starts at POSITION_ID, or 0 if the extra is absent. Only playAt changes it, and playAt moves
     * it only to an index inside urls.
     */
    private int position;
    /**
     * The url last passed to play, which setAsWallpaper saves. It is null or empty when the intent
     * carried no url.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        videoView = findViewById(R.id.video_view);
        coverView = findViewById(R.id.video_cover);
        previousButton = findViewById(R.id.video_previous);
        nextButton = findViewById(R.id.video_next);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.video_set_wallpaper).setOnClickListener(this);

        // An intent without extras gets an empty Bundle here, so the lookups below return their
        // defaults instead of failing on null.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ((TextView) findViewById(R.id.video_title)).setText(extras.getString("category", ""));
        urls = extras.getStringArray("URLS_ARRAY");
        images = extras.getStringArray("IMAGE_ARRAY");
        landscape = extras.getBooleanArray("LANDSCAPE_ARRAY");
        needShowLandscape = extras.getBoolean("needShowLandscape", false);
        position = extras.getInt("POSITION_ID", 0);

        videoView.setLooping();
        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                coverView.setVisibility(View.GONE);
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
            }
        });
        // The first video comes from the url extra, not from urls[position]. Only previous and
        // next read urls.
        play(extras.getString("url"), extras.getString("smallUrl"));
    }

    /** Shows the cover, then plays url (a null or empty url only shows the cover). */
    private void play(String url, String cover) {
        currentUrl = url;
        // The buttons show only for a list of two or more. With 3 urls, position 0 shows next
        // only, position 1 shows both and position 2 shows previous only.
        boolean hasList = urls != null && urls.length > 1;
        previousButton.setVisibility(hasList && position > 0 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(hasList && position < urls.length - 1 ? View.VISIBLE : View.GONE);
        // The orientation changes only when needShowLandscape is set and landscape has an entry
        // for position. Otherwise the current orientation is kept.
        if (needShowLandscape && landscape != null && position >= 0 && position < landscape.length) {
            setRequestedOrientation(landscape[position] ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        coverView.setVisibility(View.VISIBLE);
        // A failure to load the cover is reported, and the video is still started.
        try {
            Glide.with(this).load(cover).into(coverView);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // The cover is already showing, so an empty url returns before the video view is touched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A bad URI or a player error is reported instead of ending the screen.
        try {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void playAt(int index) {
        // A step past either end does nothing, so position stays inside urls. For example, next at
        // the last index returns here.
        if (urls == null || index < 0 || index >= urls.length) {
            return;
        }
        position = index;
        // A null or shorter images array gives a null cover for this index.
        play(urls[index], images != null && index < images.length ? images[index] : null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_previous) {
            playAt(position - 1);
        } else if (id == R.id.video_next) {
            playAt(position + 1);
        } else if (id == R.id.video_set_wallpaper) {
            setAsWallpaper();
        }
    }

    /** The launcher plays LiveWallpaperUrl behind the home screen; VideoWallpaper is the system one. */
    private void setAsWallpaper() {
        // With no url there is nothing to store, so the prefs stay as they were.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        // The url and both flags are written together, and commit finishes synchronously before
        // VideoWallpaper is called with the same url.
        editor.putString("LiveWallpaperUrl", AesEncodeUtil.testEncrypt(currentUrl));
        editor.putBoolean("LiveWallpaperEnable", true);
        editor.putBoolean("LiveWallpaperChange", true);
        editor.commit();
        VideoWallpaper.setLiveWallpaper(this, currentUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the looping video while the screen is hidden.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // The player is closed before the activity's own teardown runs.
        videoView.closePlayer();
        super.onDestroy();
    }
}
