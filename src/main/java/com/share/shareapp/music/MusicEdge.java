/*
 * A RelativeLayout panel that shows the current track, play controls, shortcut cards and a
 * play-mode toggle, and receives playback events from the PlayService held in PlayServiceHolder.
 * After inflation, initViews looks up the child views, sends their clicks to onClick and makes
 * room for a navigation bar. Each time the window becomes visible, the panel either reuses the
 * held service and subscribes at once, or launches the service and binds to it a second later.
 * When bound with storage permission, the playlist loads and EdgeCallback subscribes, claims media
 * buttons and draws the current track. When the panel is hidden, pending handler work is dropped,
 * the listener is removed and the connection is unbound.
 */
package com.share.shareapp.music;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allarel.LauncherActivity;
import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.music.activity.SearchActivity;
import com.share.shareapp.music.app.PlayServiceHolder;
import com.share.shareapp.music.enums.PlayMode;
import com.share.shareapp.music.model.Music;
import com.share.shareapp.music.receiver.RemoteControlReceiver;
import com.share.shareapp.music.service.Callback;
import com.share.shareapp.music.service.PlaybackListener;
import com.share.shareapp.music.service.PlayService;
import com.share.shareapp.music.utils.CoverLoader;
import com.share.shareapp.music.utils.DimenUtils;
import com.share.shareapp.music.utils.MusicFileUtils;
import com.share.shareapp.music.utils.PlayModeStore;
import com.share.shareapp.music.utils.annotation.ViewBind;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;

/**
 * Handles clicks for its own child views and also receives playback callbacks. All service calls
 * go through getPlayService, and each caller catches and reports the exception thrown when no
 * service is held.
 */
public class MusicEdge extends RelativeLayout  implements View.OnClickListener, PlaybackListener {

    /**
     * These annotated fields are assigned again by findViewById in initViews, so after inflation
     * they point at the views looked up there.
     */
    @ViewBind(R.id.item_view)
    private LinearLayout itemView;
    @ViewBind(R.id.empty_view)
    private TextView emptyView;
    @ViewBind(R.id.edge_panel_shortcut)
    private TextView shortcutText;
    @ViewBind(R.id.title)
    private TextView titleText;

    @ViewBind(R.id.artist)
    private TextView artistText;

    @ViewBind(R.id.album_view)
    private ImageView albumView;

    @ViewBind(R.id.prev_icon)
    private ImageView prevIcon;
    @ViewBind(R.id.play_pause_icon)
    private ImageView playPauseIcon;
    @ViewBind(R.id.next_icon)
    private ImageView nextIcon;

    @ViewBind(R.id.next_btn)
    private RelativeLayout nextButton;

    @ViewBind(R.id.play_pause_btn)
    private RelativeLayout playPauseButton;


    @ViewBind(R.id.prev_btn)
    private RelativeLayout prevButton;
    /**
     * The card and text fields below have no annotation and are set only in initViews. They stay
     * null if the panel was never inflated from a layout, because onFinishInflate then does not
     * run.
     */
    private RelativeLayout cardItem1;
    private RelativeLayout cardItem2;
    private RelativeLayout cardItem3;
    private RelativeLayout cardItem4;
    private TextView subText1;
    private TextView subText2;
    private TextView subText3;
    private TextView mainText1;
    private TextView mainText2;
    private TextView mainText3;
    private TextView modeText;

    private AudioManager audioManager;
    private ComponentName receiverName;
    /**
     * Tied to the main looper so the delayed bind posted by connectService runs on the UI thread.
     * It is cleared when the panel is hidden or detached, which also cancels a bind that is still
     * waiting.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until bindPlayService runs, and the hide path checks it before unbinding.
     */
    private ServiceConnection serviceConnection;

    public MusicEdge(Context context) {
        super(context);
    }

    public MusicEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicEdge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Repaints the cover, title, artist, play/pause icon and track count for the given track. A
     * null track leaves the current display untouched.
     */
    @Override
    public void onMusicChanged(Music music) {
        if(music==null){
            return;
        }
        Bitmap albumBitmap = CoverLoader.getInstance().loadCoverBitmap(music);
        albumView.setImageBitmap(albumBitmap);
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        try {
            String title = music.getTitle();
            // Without artist/album info, fall back to "artist - title" in the title itself
            if(TextUtils.isEmpty(MusicFileUtils.getArtistAndAlbum(music.getArtist(),music.getAlbum()))) {
                // Example: with no artist or album text and a title of "Artist - Song", split("-")
                // gives "Artist " and " Song", which are trimmed into artist "Artist" and title
                // "Song". A title such as "A-B-C" shows "B" as the title and "A" as the artist.
                if (!TextUtils.isEmpty(title) && title.contains("-")) {
                    if (title.split("-").length >= 2) {
                        titleText.setText(title.split("-")[1].trim());
                        artistText.setText(title.split("-")[0].trim());
                    }
                }
            }
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        try {
            // The pause icon shows while the service is playing or still preparing, so a freshly
            // chosen track shows pause before any audio starts. A missing service throws inside
            // the try and is only reported.
            if (getPlayService().isPlaying()||getPlayService().isPreparing()) {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_play);
            }
        }catch (Exception e){
            EventReporter.reportError(e);
        }

        // The count comes from the held playlist and is joined with a space to the app name
        // string, so 12 tracks give "12 " followed by that string.
        subText1.setText(PlayServiceHolder.getPlaylist().size() + " " + getContext().getString(R.string.application_name_music));
    }
    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onCountdown(long remaining) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    /**
     * Re-reads the service state instead of assuming it is paused, using the same icon rule as
     * onMusicChanged.
     */
    @Override
    public void onPaused() {
        try {
            if (getPlayService().isPlaying()||getPlayService().isPreparing()) {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_play);
            }
        }catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    /**
     * Uses the same check as onPaused, so either event leaves the icon matching the service's
     * actual state.
     */
    @Override
    public void onResumed() {
        try {
            if (getPlayService().isPlaying()||getPlayService().isPreparing()) {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_play);
            }
        }catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onStopped() {
    }

    /**
     * Child views exist only after inflation, so view lookup and click wiring happen here rather
     * than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Must run after the children are inflated. It sizes for the navigation bar, looks up every
     * child, attaches this panel as the click listener, shows the stored play mode and applies the
     * configured text colour.
     */
    protected void initViews() {

        LinearLayout edge_view= findViewById(R.id.edge_view);
        RelativeLayout edge_panel_shortcut_btn= findViewById(R.id.edge_panel_shortcut_btn);


        // With a navigation bar, the content gets bottom padding equal to the bar height, and the
        // shortcut button grows by the same amount.
        if(AppConfig.hasNavigationBar) {
            edge_view.setPadding(0,0,0, AppConfig.navigationBarHeight);

            RelativeLayout.LayoutParams  layoutParams= (RelativeLayout.LayoutParams) edge_panel_shortcut_btn.getLayoutParams();
            // Example: if dpToPx(77) returns 231 and the bar is 126 px, the button becomes 357 px
            // tall. Its bottom padding is then 126 plus the 8 dp conversion, which keeps its
            // content above the bar.
            layoutParams.height= DimenUtils.dpToPx(77) +AppConfig.navigationBarHeight;
            edge_panel_shortcut_btn.setLayoutParams(layoutParams);
            edge_panel_shortcut_btn.setPadding(0,0,0, AppConfig.navigationBarHeight+ AppConfig.dpToPx(getContext(),8));
        }

        // edge_view is looked up again here. It is the same view whose padding was set above.
        itemView = findViewById(R.id.item_view);
        edge_view = findViewById(R.id.edge_view);
        shortcutText = findViewById(R.id.edge_panel_shortcut);

        titleText = findViewById(R.id.title);
        artistText = findViewById(R.id.artist);

        albumView = findViewById(R.id.album_view);
        prevIcon = findViewById(R.id.prev_icon);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        nextIcon = findViewById(R.id.next_icon);

        nextButton= findViewById(R.id.next_btn);

        playPauseButton= findViewById(R.id.play_pause_btn);

        prevButton= findViewById(R.id.prev_btn);


        cardItem1= findViewById(R.id.card_view_item_1);
        cardItem2= findViewById(R.id.card_view_item_2);
        cardItem3= findViewById(R.id.card_view_item_3);

        cardItem4= findViewById(R.id.card_view_item_4);

        subText1= findViewById(R.id.sub_text_1);
        subText2= findViewById(R.id.sub_text_2);
        subText3= findViewById(R.id.sub_text_3);
        mainText1= findViewById(R.id.main_text_1);
        mainText2= findViewById(R.id.main_text_2);
        mainText3= findViewById(R.id.main_text_3);
        modeText= findViewById(R.id.main_text_4);
        // emptyView is the mode text view itself. Its clicks therefore carry the main_text_4 id
        // and switch the play mode rather than opening the music screen.
        emptyView=modeText;

        cardItem1.setOnClickListener(this);
        cardItem2.setOnClickListener(this);
        cardItem3.setOnClickListener(this);
        cardItem4.setOnClickListener(this);

        subText1.setOnClickListener(this);
        subText2.setOnClickListener(this);
        subText3.setOnClickListener(this);

        itemView.setOnClickListener(this);
        edge_view.setOnClickListener(this);
        shortcutText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        artistText.setOnClickListener(this);

        albumView.setOnClickListener(this);

        prevIcon.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);

        nextButton.setOnClickListener(this);

        playPauseButton.setOnClickListener(this);

        prevButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // Shows the stored mode at once. onWindowVisibilityChanged redraws it each time the panel
        // becomes visible.
        updateModeIcon();

        // Colours come from AppConfig.textColor. A failure here is reported, and the layout's own
        // colours stay in place.
        try {
            titleText.setTextColor(AppConfig.textColor);
            artistText.setTextColor(AppConfig.textColor);
            mainText1.setTextColor(AppConfig.textColor);
            subText1.setTextColor(AppConfig.textColor);
            mainText2.setTextColor(AppConfig.textColor);
            mainText3.setTextColor(AppConfig.textColor);
            modeText.setTextColor(AppConfig.textColor);
            shortcutText.setTextColor(AppConfig.textColor);
        }catch (Exception e){
            EventReporter.reportError(e);
        }

    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Cancels any delayed bind and removes this panel from the service's listeners. An absent
     * service is only reported.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        try {
            getPlayService().removeListener(new WeakReference<PlaybackListener>((PlaybackListener) MusicEdge.this));
        }catch (Exception e){
            EventReporter.reportError(e);
        }

    }

    /**
     * Visible: connect or subscribe, then refresh the mode label, which may have changed while
     * hidden. Hidden: stop pending work, unsubscribe and unbind, so the service is not told about
     * a panel nobody sees.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            connectService();
            updateModeIcon();
        } else {
            handler.removeCallbacksAndMessages(null);
            try {
                getPlayService().removeListener(new WeakReference<PlaybackListener>((PlaybackListener) MusicEdge.this));
            }catch (Exception e){
                EventReporter.reportError(e);
            }
            try {
                // serviceConnection is set only once the delayed bind has run. A panel hidden
                // within the first second skips unbinding, and the handler clear above stops that
                // bind from happening.
                if(serviceConnection!=null){
                    getContext().unbindService(serviceConnection);
                }
            }catch (Exception e){
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * Chooses between two paths depending on whether PlayServiceHolder already holds a service.
     */
    private void connectService() {
        if (PlayServiceHolder.getPlayService() == null) {
            startPlayService();
            ((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Give the service time to start before binding to it
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindPlayService();
                }
            }, 1000);
        } else {
            try {
                // With a service already held, no bind is made. The panel subscribes, claims media
                // buttons and paints the current track straight away.
                getPlayService().addListener(new WeakReference<PlaybackListener>((PlaybackListener) MusicEdge.this));
                registerMediaButton();
                onMusicChanged(getPlayService().getCurrentMusic());
            }catch (Exception e){
                EventReporter.reportError(e);
            }
        }
    }


    private void startPlayService() {
        PlayService.launch(getContext());
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection object is kept so
     * the hide path can unbind it.
     */
    private void bindPlayService() {
        Intent service = new Intent();
        service.setClass(getContext(), PlayService.class);
        serviceConnection = new PlayServiceConnection();
        getContext().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Receives the bound service and decides whether the playlist is loaded or the service is
     * released.
     */
    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to PlayService.LocalBinder holds only when the service runs in this
            // process. The service is stored in PlayServiceHolder before the permission check, so
            // later getPlayService calls find it in both outcomes.
            PlayService playService = ((PlayService.LocalBinder) service).getService();
            PlayServiceHolder.setPlayService(playService);
            // Only initialize playback when storage access is granted
            if( com.github.dfqin.grantor.PermissionsUtil.hasPermission((Activity) getContext(),new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                registerCallback(playService);
            }else{
                playService.stopAndRelease();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    private void registerCallback(PlayService playService) {
        playService.loadPlaylist(new EdgeCallback(this));
    }

    /**
     * Static and holding only a weak reference, so a playlist load still in progress does not keep
     * the panel in memory. When the load finishes, it performs the same subscribe, claim and paint
     * steps as the already-held path in connectService.
     */
    private static class EdgeCallback implements Callback<Void> {
        private WeakReference<MusicEdge> edgeRef;

        public EdgeCallback(MusicEdge musicEdge) {
            edgeRef = new WeakReference<>(musicEdge);
        }

        @Override
        public void onResult(Void result) {
            // A cleared reference means the load finished after the panel was gone, so the result
            // is dropped.
            MusicEdge musicEdge = edgeRef.get();
            if (musicEdge != null) {
                try {
                    musicEdge.getPlayService().addListener(new WeakReference<PlaybackListener>(musicEdge));
                    musicEdge.registerMediaButton();
                    musicEdge.onMusicChanged(musicEdge.getPlayService().getCurrentMusic());
                }catch (Exception e){
                    EventReporter.reportError(e);
                }
            }
        }

    }

    /**
     * Uses the application context for AudioManager and registers RemoteControlReceiver of this
     * package to receive media button events. It runs each time the panel subscribes.
     */
    private void registerMediaButton() {
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        receiverName = new ComponentName(getContext().getPackageName(), RemoteControlReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(receiverName);
    }

    private void togglePlayPause() {
        try {
            getPlayService().togglePlayPause();
        }catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    private void playNext() {
        try {
            getPlayService().playNext();
        }catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    private void playPrevious() {
        try {
            getPlayService().playPrevious();
        }catch (Exception e){
            EventReporter.reportError(e);
        }
    }

    public PlayService getPlayService() {
        return PlayServiceHolder.getPlayService();
    }

    /**
     * Routes each child's click by view id: transport controls call the service, cards and text
     * open activities, and the mode card cycles the play mode. Each branch logs an event under
     * "Music Edge", and logging failures are only reported.
     */
    @Override
    public void onClick(View v) {
        // One intent is built per click with the no-animation flag. Only branches that set its
        // class use it, and the search branch starts its own intent without that flag.
        Intent it =new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        switch (v.getId()) {
            case R.id.prev_btn:
            case R.id.prev_icon:
                playPrevious();
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "Prev");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;
            case R.id.play_pause_btn:
            case R.id.play_pause_icon:
                togglePlayPause();
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "PlayPause");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;
            case R.id.next_btn:
            case R.id.next_icon:
                playNext();
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "Next");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;

            // These views open MusicAllActivity with which=1. Unlike the card and shortcut
            // branches, they leave LauncherActivity.pendingEdgeDialog unchanged.
            case R.id.item_view:
            case R.id.album_view:
            case R.id.empty_view:
            case R.id.title:
                it.setClass(getContext(), MusicAllActivity.class);
                it.putExtra("which", 1);
                getContext().startActivity(it);

                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "Online");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;
            // Card 1 and its sub text are the only entry that passes which=0.
            case R.id.card_view_item_1:

            case R.id.sub_text_1:
                it.setClass(getContext(), MusicAllActivity.class);
                it.putExtra("which", 0);
                getContext().startActivity(it);
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "Local");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                LauncherActivity.pendingEdgeDialog=true;
                break;

            case R.id.card_view_item_2:
            case R.id.sub_text_2:
                it.setClass(getContext(), MusicAllActivity.class);
                it.putExtra("which", 1);
                getContext().startActivity(it);
                LauncherActivity.pendingEdgeDialog=true;
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "Online");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;

            case R.id.card_view_item_3:
            case R.id.sub_text_3:
                LauncherActivity.pendingEdgeDialog=true;
                getContext().startActivity(new Intent(getContext(), SearchActivity.class));
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "Search");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;

            // main_text_4 is also emptyView and modeText, so tapping the mode label changes the
            // mode.
            case R.id.main_text_4:
            case R.id.card_view_item_4:
            case R.id.sub_text_4:
                switchPlayMode();
                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "SwitchMode");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;

            case R.id.edge_panel_shortcut:
            case R.id.edge_panel_shortcut_btn:
                LauncherActivity.pendingEdgeDialog=true;
                it.setClass(getContext(), MusicAllActivity.class);
                it.putExtra("which", 1);
                getContext().startActivity(it);

                try {
                    EventReporter.logEventWithValue("Music Edge", "control" , "EnterMusic");
                }catch (Exception ex){
                    EventReporter.reportError(ex);
                }
                break;
            default:
                break;
        }


    }

    // Cycles LOOP -> SHUFFLE -> SINGLE -> LOOP
    private void switchPlayMode() {
        // A stored value that maps to a mode outside these three cases falls through the switch
        // and is saved back unchanged. The label is then redrawn from the saved value.
        PlayMode playMode = PlayMode.fromValue(PlayModeStore.getPlayMode());
        switch (playMode) {
            case LOOP:
                playMode = PlayMode.SHUFFLE;
                break;
            case SHUFFLE:
                playMode = PlayMode.SINGLE;
                break;
            case SINGLE:
                playMode = PlayMode.LOOP;
                break;
        }
        PlayModeStore.savePlayMode(playMode.getValue());
        updateModeIcon();
    }

    /**
     * Public and null-guarded because it can run before initViews has found modeText. It reads the
     * stored mode and sets the label text plus an icon to the right of it.
     */
    public void updateModeIcon() {
        if (modeText != null) {
            PlayMode playMode = PlayMode.fromValue(PlayModeStore.getPlayMode());
            switch (playMode) {
                case LOOP:
                    modeText.setText(R.string.tts_all);
                    Drawable iconDrawable =  getResources().getDrawable(R.drawable.ic_list_repeat);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so each
                    // branch first sizes the icon to its minimum width and height.
                    iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                    modeText.setCompoundDrawables(null, null, iconDrawable, null);
                    break;
                case SHUFFLE:
                    modeText.setText(R.string.tts_shuffle);
                    iconDrawable =  getResources().getDrawable(R.drawable.ic_list_shuffle);
                    iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                    modeText.setCompoundDrawables(null, null, iconDrawable, null);
                    break;
                case SINGLE:
                    modeText.setText(R.string.tts_one);
                     iconDrawable =  getResources().getDrawable(R.drawable.ic_one_shot);
                    iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                    modeText.setCompoundDrawables(null, null, iconDrawable, null);
                    break;
            }
        }
    }
}
