/*
 * Runs the full-screen player page: it shows the current track's title, artist, cover, lyrics,
 * progress and play mode, and turns button taps and seek-bar drags into calls on the play service.
 * The service side pushes state in through updateProgress, updateSecondaryProgress,
 * onMusicChanged, showPlayingState and showPausedState, each of which returns early once the
 * fragment is detached. A two-page ViewPager holds the cover page and the full lyrics page, whose
 * volume bar follows the system music stream through a receiver registered only between onResume
 * and onPause. Lyrics come from a local file, a background LyricsLoader request, or a file in the
 * lyrics directory, and both lyric views are fed together.
 */
package com.share.shareapp.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.adapter.PlayPagerAdapter;
import com.share.shareapp.music.enums.PlayMode;
import com.share.shareapp.music.loader.LyricsLoader;
import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.utils.CoverLoader;
import com.share.shareapp.music.utils.DimenUtils;
import com.share.shareapp.music.utils.MusicFileUtils;
import com.share.shareapp.music.utils.PlayModeStore;
import com.share.shareapp.music.utils.RomUtils;
import com.share.shareapp.music.utils.ToastUtils;
import com.share.shareapp.music.utils.annotation.ViewBind;
import com.share.shareapp.music.widget.AlbumCoverView;
import com.share.shareapp.music.widget.IndicatorLayout;
import com.smart.edge_screen_song.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.wcy.lrcview.LrcView;

/**
 * One listener instance serves all five buttons, both seek bars and page changes, dispatching on
 * view id or on which seek bar is passed in.
 */
public class PlayFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ViewPager.OnPageChangeListener {
    @ViewBind(value = R.id.ll_content)
    private LinearLayout contentLayout;
    @ViewBind(value = R.id.iv_play_page_bg)
    private ImageView pageBackground;
    @ViewBind(value = R.id.iv_back)
    private ImageView backButton;
    @ViewBind(value = R.id.tv_title)
    private TextView titleView;
    @ViewBind(value = R.id.tv_artist)
    private TextView artistView;
    @ViewBind(value = R.id.vp_play_page)
    private ViewPager viewPager;
    @ViewBind(value = R.id.il_indicator)
    private IndicatorLayout indicatorLayout;
    @ViewBind(value = R.id.sb_progress)
    private SeekBar progressBar;
    @ViewBind(value = R.id.tv_current_time)
    private TextView currentTimeView;
    @ViewBind(value = R.id.tv_total_time)
    private TextView totalTimeView;
    @ViewBind(value = R.id.iv_mode)
    private ImageView modeButton;
    @ViewBind(value = R.id.iv_play)
    private ImageView playButton;
    @ViewBind(value = R.id.iv_next)
    private ImageView nextButton;
    @ViewBind(value = R.id.iv_prev)
    private ImageView prevButton;

    private AlbumCoverView albumCoverView;
    private LrcView lrcViewSingle;
    private LrcView lrcViewFull;
    private SeekBar volumeBar;
    private AudioManager audioManager;
    private List<View> pageViews;
    /**
     * Position at which the current-time label was last rewritten, in progress-bar units; reset to
     * 0 on a track change and set to the seek target after a drag.
     */
    private int lastProgress;

    /**
     * Re-reads the music-stream volume on every broadcast instead of reading intent extras, so the
     * bar follows changes from hardware keys or other apps.
     */
    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    /**
     * initPages must run first: it creates pageViews, volumeBar and the cover and lyric views that
     * the indicator count and onMusicChanged use.
     */
    @Override
    protected void init() {
        applyStatusBarPadding();
        initPages();
        indicatorLayout.setPageCount(pageViews.size());
        updatePlayModeIcon();

        try {
            // Any exception from the play service while loading the first track is reported, not
            // thrown, so the page still opens.
            onMusicChanged(getPlayService().getCurrentMusic());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the receiver only runs while the page is
        // in the foreground.
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(volumeReceiver, filter);
        // Changes made while paused were not received.
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onPause() {
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            getContext().unregisterReceiver(volumeReceiver);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onPause();
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        // volumeBar comes from the lyrics page, so it is only non-null after initPages has run.
        volumeBar.setOnSeekBarChangeListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    private void applyStatusBarPadding() {
        // On KitKat and later the content is pushed down by the status bar height; older versions
        // get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = DimenUtils.getStatusBarHeight();
            contentLayout.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    /**
     * 初始化分页
     */
    private void initPages() {
        // Pages are inflated without a parent because the pager adapter attaches them.
        View coverPage = LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_page_cover, null);
        View lrcPage = LayoutInflater.from(getContext()).inflate(R.layout.fragment_play_page_lrc, null);

        albumCoverView = coverPage.findViewById(R.id.album_cover_view);
        lrcViewSingle = coverPage.findViewById(R.id.lrc_view_single);
        lrcViewFull = lrcPage.findViewById(R.id.lrc_view_full);
        volumeBar = lrcPage.findViewById(R.id.sb_volume);
        try {
            // The cover starts in the state matching whether the service is already playing, so
            // reopening the page mid-track shows it playing.
            albumCoverView.setInitialState(getPlayService().isPlaying());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        initVolume();

        // Index 0 is the cover page and index 1 the lyrics page; these are the positions
        // onPageSelected passes to the indicator.
        pageViews = new ArrayList<>(2);
        pageViews.add(coverPage);
        pageViews.add(lrcPage);
        viewPager.setAdapter(new PlayPagerAdapter(pageViews));
    }

    private void initVolume() {
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context
                .AUDIO_SERVICE);
        // The bar runs from 0 to the stream's maximum volume index, so its progress can be passed
        // straight to setStreamVolume on release.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private void updatePlayModeIcon() {
        int mode = PlayModeStore.getPlayMode();
        // The stored mode value is used directly as the image level of the mode button.
        modeButton.setImageLevel(mode);
    }

    /**
     * Moves the bar, scrolls both lyric views only when the single-line view has lyrics, and
     * rewrites the time label at most once per 1000 units.
     */
    public void updateProgress(int progress) {
        if (!isAdded()) {
            return;
        }
        progressBar.setProgress(progress);
        if (lrcViewSingle.hasLrc()) {
            lrcViewSingle.updateTime((long) progress);
            lrcViewFull.updateTime((long) progress);
        }
        // 避免更新过于频繁
        if (progress - lastProgress >= 1000) {
            // With lastProgress 0, progress 999 leaves the label as it is, while 1000 rewrites it
            // and sets lastProgress to 1000; a position behind lastProgress gives a negative gap
            // and also leaves it until playback passes lastProgress + 1000.
            currentTimeView.setText(formatTime(progress));
            lastProgress = progress;
        }
    }

    public void updateSecondaryProgress(int progress) {
        if (!isAdded()) {
            return;
        }
        // For example, a bar maximum of 240000 and a value of 50 gives a secondary progress of
        // 120000, half the bar.
        try {
            // progress is a buffered percentage of the bar maximum. Errors are reported below.
            progressBar.setSecondaryProgress(progressBar.getMax() * progress / 100);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * A null track is ignored further down, in updateMusicInfo.
     */
    public void onMusicChanged(Music music) {
        if (!isAdded()) {
            return;
        }
        updateMusicInfo(music);
    }

    public void showPausedState() {
        if (!isAdded()) {
            return;
        }
        // The play button's selected state stands for playing; the cover animation is paused
        // together with it.
        playButton.setSelected(false);
        albumCoverView.pause();
    }

    public void showPlayingState() {
        if (!isAdded()) {
            return;
        }
        playButton.setSelected(true);
        albumCoverView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mode:
                switchPlayMode();
                break;
            case R.id.iv_play:
                togglePlay();
                break;
            case R.id.iv_next:
                playNext();
                break;
            case R.id.iv_prev:
                playPrevious();
                break;
            case R.id.iv_back:
                try {
                    goBack();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator on the current page, 0 for the cover and 1 for the lyrics.
        indicatorLayout.setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBar == progressBar) {
                // With nothing playing or paused there is no track to seek in, so the thumb snaps
                // back to 0 and no seek is sent.
                if (!getPlayService().isPlaying() && !getPlayService().isPaused()) {
                    seekBar.setProgress(0);
                    return;
                }
                int progress = seekBar.getProgress();
                // After the seek both lyric views jump to the new position, and the label and
                // lastProgress are set directly so the throttle in updateProgress counts from the
                // seek target.
                getPlayService().seekTo(progress);
                lrcViewSingle.onDrag((long) progress);
                lrcViewFull.onDrag((long) progress);
                currentTimeView.setText(formatTime(progress));
                lastProgress = progress;
            } else if (seekBar == volumeBar) {
                try {
                    // FLAG_REMOVE_SOUND_AND_VIBRATE makes the change without the feedback sound or
                    // vibration.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), AudioManager
                            .FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Resets every per-track view: labels, bar range, time labels, cover, lyrics and play state; a
     * null track leaves the screen as it was.
     */
    private void updateMusicInfo(Music music) {
        if (music == null) {
            return;
        }
        try {
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            try {
                String musicName = music.getTitle();
                String albumPath = MusicFileUtils.getAlbumFilePath(music.getArtist(), music.getAlbum());
                // With no album file path and a title containing '-', the title is read as 'artist
                // - title': 'A - B' splits into 'A ' and ' B', giving title 'B' and artist 'A';
                // 'A-B-C' uses only the first two parts, and 'A-' splits into one part and stays
                // unchanged.
                if (TextUtils.isEmpty(albumPath) && !TextUtils.isEmpty(musicName)) {
                    if (musicName.contains("-")) {
                        if (musicName.split("-").length >= 2) {
                            titleView.setText(musicName.split("-")[1].trim());
                            artistView.setText(musicName.split("-")[0].trim());
                        }
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            progressBar.setProgress(0);
            try {
                progressBar.setSecondaryProgress(0);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            // The bar's maximum is the track duration cast to int, so later progress values must
            // be in the same units as getDuration.
            progressBar.setMax((int) music.getDuration());
            lastProgress = 0;
            currentTimeView.setText(R.string.play_time_start);
            totalTimeView.setText(formatTime(music.getDuration()));
            updateCover(music);
            loadLyrics(music);

            // A track that is still preparing counts as playing, so the button and cover switch to
            // playing before audio starts.
            if (!getPlayService().isPlaying() && !getPlayService().isPreparing()) {
                playButton.setSelected(false);
                albumCoverView.pause();
            } else {
                playButton.setSelected(true);
                albumCoverView.start();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void togglePlay() {
        try {
            getPlayService().togglePlayPause();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void playNext() {
        try {
            getPlayService().playNext();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void playPrevious() {
        try {
            getPlayService().playPrevious();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * 循环 -> 随机 -> 单曲 -> 循环
     */
    private void switchPlayMode() {
        // Cycles LOOP to SHUFFLE to SINGLE and back to LOOP, each with its toast; any other mode
        // is saved back unchanged.
        PlayMode mode = PlayMode.fromValue(PlayModeStore.getPlayMode());
        switch (mode) {
            case LOOP:
                mode = PlayMode.SHUFFLE;
                ToastUtils.show(R.string.tts_shuffle);
                break;
            case SHUFFLE:
                mode = PlayMode.SINGLE;
                ToastUtils.show(R.string.tts_one);
                break;
            case SINGLE:
                mode = PlayMode.LOOP;
                ToastUtils.show(R.string.tts_all);
                break;
            default:
                break;
        }
        PlayModeStore.savePlayMode(mode.getValue());
        updatePlayModeIcon();
    }

    private void goBack() {
        try {
            getActivity().onBackPressed();
            // The back button is disabled for 300 ms after a back press, so a quick second tap
            // cannot send another one.
            backButton.setEnabled(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backButton.setEnabled(true);
                }
            }, 300);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void updateCover(Music music) {
        albumCoverView.setCoverBitmap(CoverLoader.getInstance().loadCoverBitmap(music));
        // The background is replaced only when a bitmap comes back; otherwise the previous track's
        // background stays.
        if (CoverLoader.getInstance().loadBackgroundBitmap(music) != null) {
            pageBackground.setImageBitmap(CoverLoader.getInstance().loadBackgroundBitmap(music));
        }
    }

    /**
     * 加载歌词
     */
    private void loadLyrics(Music music) {
        // Local tracks use the lyric path from MusicFileUtils when one exists, or else a
        // LyricsLoader request; other tracks read a file named from artist and title in the lyrics
        // directory.
        if (music.getType() == Music.Type.LOCAL) {
            // 本地歌曲
            String lrcPath = MusicFileUtils.getLrcFilePath(music);
            if (!TextUtils.isEmpty(lrcPath)) {
                // 本地歌词存在
                loadLrcFile(lrcPath);
            } else {
                // 本地歌词不存在
                new LyricsLoader(music.getArtist(), music.getTitle()) {
                    // viewPager's tag marks the track the running request belongs to: onPrepare
                    // sets it, and onSuccess and onFail drop their result unless the tag is still
                    // this same Music object, so a late reply is ignored once a newer request has
                    // started.
                    @Override
                    public void onSuccess(@NonNull String lrcContent) {
                        if (viewPager.getTag() != music) {
                            return;
                        }
                        viewPager.setTag(null);
                        loadLrcFile(lrcContent);
                        try {
                            setLrcLabel(PlayFragment.this.getString(R.string.lyrics));
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }

                    @Override
                    public void onPrepare() {
                        // Loading an empty path clears both views before the request runs, so the
                        // previous track's lyrics do not stay visible.
                        viewPager.setTag(music);
                        loadLrcFile("");
                        try {
                            setLrcLabel(PlayFragment.this.getString(R.string.lyrics));
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (viewPager.getTag() != music) {
                            return;
                        }
                        // Clearing the tag means any further reply for this request is ignored.
                        viewPager.setTag(null);
                        try {
                            setLrcLabel(PlayFragment.this.getString(R.string.lyrics));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            EventReporter.reportError(e1);
                        }
                    }
                }.execute();
            }
        } else {
            // 网络歌曲
            loadLrcFile(MusicFileUtils.getLrcDir() + MusicFileUtils.getLrcFileName(music.getArtist(), music.getTitle()));
        }
    }

    private void loadLrcFile(String path) {
        // Both lyric views load the same File, so they always show the same lyrics.
        File file = new File(path);
        lrcViewSingle.loadLrc(file);
        lrcViewFull.loadLrc(file);
    }

    private void setLrcLabel(String label) {
        lrcViewSingle.setLabel(label);
        lrcViewFull.setLabel(label);
    }

    private String formatTime(long time) {
        // Formats the value as minutes and seconds.
        return RomUtils.formatTime("mm:ss", time);
    }
}
