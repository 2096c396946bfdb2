/*
 * Checks that PlayService is bound, fills the local list from the shared playlist, puts
 * PlaylistFragment in the online slot and picks the starting page. Tapping a song or the play bar
 * opens PlayFragment on top. The activity registers as a listener through a weak reference and
 * forwards each playback event to PlayFragment whenever one exists.
 */
package com.share.shareapp.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.fragment.PlayFragment;
import com.share.shareapp.music.fragment.PlaylistFragment;
import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.service.PlaybackListener;
import com.share.shareapp.music.utils.annotation.ViewBind;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The music screens: the device's songs (extra "which" 0) or the online charts (1), a bar with
 * the playing song, and the now-playing page over them. It passes the service's playback events
 * to the now-playing page.
 */
public class MusicAllActivity extends BaseActivity implements PlaybackListener {
    @ViewBind(R.id.tv_local_music)
    private TextView localTab;
    @ViewBind(R.id.tv_online_music)
    private TextView onlineTab;
    @ViewBind(R.id.lv_local_music)
    private ListView localList;
    @ViewBind(R.id.fl_online_music)
    private View onlinePage;
    @ViewBind(R.id.tv_play_bar_title)
    private TextView playBar;
    private PlayFragment playFragment;
    private WeakReference<PlaybackListener> listenerRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView binds the views and runs bindListeners before the service
        // check; the listeners only touch the service when clicked.
        setContentView(R.layout.activity_music_all);
        // With no service the activity has already started the splash screen and finished itself,
        // so nothing below may run.
        if (!checkServiceAlive()) {
            return;
        }
        // Rows follow playlist order, so a tapped row's position is the index that playAt
        // receives.
        List<String> names = new ArrayList<>();
        for (Music music : PlayServiceHolder.getPlaylist()) {
            names.add(music.getTitle() + " - " + music.getArtist());
        }
        localList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_online_music, new PlaylistFragment()).commitNow();
        // Any value other than 0 selects the online page; a missing extra gives 0, the local list.
        showPage(getIntent().getIntExtra("which", 0));
        // The play page may not exist yet; showPlayPage creates it on first use, and until then
        // the events below are dropped.
        playFragment = (PlayFragment) getSupportFragmentManager().findFragmentById(R.id.fl_play_page);
        // The reference is kept in a field so onDestroy can pass the same object to
        // removeListener.
        listenerRef = new WeakReference<PlaybackListener>(this);
        getPlayService().addListener(listenerRef);
        // Fills the play bar at once with the song already playing instead of waiting for the next
        // change.
        onMusicChanged(getPlayService().getCurrentMusic());
    }

    @Override
    protected void bindListeners() {
        localTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });
        onlineTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getPlayService().playAt(position);
                showPlayPage();
            }
        });
        playBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayPage();
            }
        });
    }

    private void showPage(int which) {
        localTab.setSelected(which == 0);
        onlineTab.setSelected(which != 0);
        localList.setVisibility(which == 0 ? View.VISIBLE : View.GONE);
        onlinePage.setVisibility(which == 0 ? View.GONE : View.VISIBLE);
    }

    private void showPlayPage() {
        if (playFragment == null) {
            playFragment = new PlayFragment();
        }
        // The isAdded check stops the same fragment from being added twice on repeated taps, and
        // the back stack lets Back close the page and return to the lists.
        if (!playFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_play_page, playFragment)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Skips removal when onCreate returned before registering or when the service is gone.
        if (listenerRef != null && getPlayService() != null) {
            getPlayService().removeListener(listenerRef);
        }
        super.onDestroy();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song leaves the bar text as it was, but it is still passed on to the play page.
        if (music != null) {
            playBar.setText(music.getTitle() + " - " + music.getArtist());
        }
        if (playFragment != null) {
            playFragment.onMusicChanged(music);
        }
    }

    @Override
    public void onStopped() {
        if (playFragment != null) {
            playFragment.showPausedState();
        }
    }

    @Override
    public void onPaused() {
        onStopped();
    }

    @Override
    public void onResumed() {
        if (playFragment != null) {
            playFragment.showPlayingState();
        }
    }

    @Override
    public void onPosition(int position) {
        if (playFragment != null) {
            playFragment.updateProgress(position);
        }
    }

    @Override
    public void onBuffering(int percentage) {
        if (playFragment != null) {
            playFragment.updateSecondaryProgress(percentage);
        }
    }

    @Override
    public void onCountdown(long remaining) {
    }
}
