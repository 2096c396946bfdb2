/*
 * Shows the current song, previous/play-pause/next controls and four shortcut cards in an edge
 * panel, and sends taps to a shared PlayService kept in PlayerHolder. When the window becomes
 * visible it connects. If the service already exists, it registers itself as a weak listener,
 * registers the media-button receiver and redraws the song. Otherwise it starts the service and
 * binds one second later, and the binding callback stores the service, checks storage permissions
 * and asks it to update its music list before the same registration. When hidden it cancels
 * pending handler work, removes the listener and unbinds. The fourth card cycles the play mode
 * saved in PlayModeStore.
 */
package com.common.tool.music;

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
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.AppConfig;
import com.common.tool.analytics.ActionLogger;
import com.common.tool.music.activity.MusicActivity;
import com.common.tool.music.activity.SearchMusicActivity;
import com.common.tool.music.app.PlayerHolder;
import com.common.tool.music.enums.PlayMode;
import com.common.tool.music.model.SongInfo;
import com.common.tool.music.receiver.RemoteControlReceiver;
import com.common.tool.music.service.PlayCallback;
import com.common.tool.music.service.PlayService;
import com.common.tool.music.service.PlayStateListener;
import com.common.tool.music.utils.CoverLoader;
import com.common.tool.music.utils.PlayModeStore;
import com.common.tool.music.utils.binding.BindView;
import com.github.dfqin.grantor.PermissionsUtil;
import com.smart.edge_screen_song.R;
import com.smart.my3dlauncher6.MainActivity;

import java.lang.ref.WeakReference;

public class MusicEdge extends RelativeLayout implements View.OnClickListener,PlayStateListener {
    /**
     * Stays null until bindPlayService runs, which happens only when no service existed at connect
     * time; the hide path checks it before unbinding.
     */
    private ServiceConnection serviceConnection;

    /**
     * initViews also assigns every annotated field below with findViewById after inflation, so
     * these fields are set once onFinishInflate has run.
     */
    @BindView(R.id.item_view)
    private LinearLayout itemView; //空白区域

    @BindView(R.id.empty_view)
    private TextView emptyText; //空白区域
    @BindView(R.id.edge_panel_shortcut)
    private TextView shortcutText; // 快捷入口
    @BindView(com.facebook.R.id.title)
    private  TextView titleText; //标题
    @BindView(R.id.artist)
    private  TextView artistText;//歌手
    @BindView(R.id.album_view)
    private ImageView albumImage; //图片
    @BindView(R.id.prev_icon)
    private  ImageView prevIcon; //上一首
    @BindView(R.id.play_pause_icon)
    private ImageView playPauseIcon; //播放暂停
    @BindView(R.id.next_icon)
    private ImageView nextIcon; //下一首

    @BindView(R.id.next_btn)
    private RelativeLayout nextButton; //下一首
    @BindView(R.id.play_pause_btn)
    private RelativeLayout playPauseButton; //播放暂停
    @BindView(R.id.prev_btn)
    private RelativeLayout prevButton; //上一首

    /**
     * Set only in initViews; all four cards share this view's click handler, and onClick tells
     * them apart by view id.
     */
    private RelativeLayout cardItem1;//本地
    private RelativeLayout cardItem2;//在线
    private RelativeLayout cardItem3;//搜索
    private RelativeLayout cardItem4;//模式

    private TextView subText1;//本地
    private TextView subText2;//在线
    private TextView subText3;//搜索

    private TextView mainText1;
    private TextView mainText2;//在线
    private TextView mainText3;//搜索
    private TextView modeText; //播放模式



    /**
     * Runs on the main looper so the delayed bind touches views and the service on the UI thread;
     * removeCallbacksAndMessages(null) on hide or detach cancels a bind that is still waiting.
     */
    protected android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Both set in registerMediaButton, which runs on every successful connect and overwrites them.
     */
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;

    /**
     * The constructors only pass through; child views are looked up later in onFinishInflate, when
     * they exist.
     */
    public MusicEdge(Context context) {
        super(context);
    }

    public MusicEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicEdge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void onPlayError(int code) {

    }

    @Override
    public void onMusicChanged(SongInfo music) {
        // A null song leaves the previous title, artist and cover on screen.
        if (music != null) {
            Bitmap bitmap = CoverLoader.getInstance().loadCover(music);
            albumImage.setImageBitmap(bitmap);
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            // Shows the pause icon while playing or preparing, so a tap during buffering reads as
            // pause; getPlayService throws if the holder is empty, but this runs only on paths
            // reached after the service was stored.
            if (getPlayService().isPlaying()||getPlayService().isPreparing()) {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_pause);
            } else {
                playPauseIcon.setImageResource(R.drawable.music_edge_ic_play);
            }
            // Shows the library size followed by a label, e.g. 12 songs gives "12 " plus the
            // string resource.
            subText1.setText(PlayerHolder.getMusicList().size()+" " +getContext().getString(R.string.application_name_music));
        }
    }

    @Override
    public void onPlayStarted() {
        // Reads the live service state instead of assuming "started" means playing, so this and
        // onPlayPaused share the same icon rule.
        if (getPlayService().isPlaying()||getPlayService().isPreparing()) {
            playPauseIcon.setImageResource(R.drawable.music_edge_ic_pause);
        } else {
            playPauseIcon.setImageResource(R.drawable.music_edge_ic_play);
        }
    }

    @Override
    public void onPlayPaused() {
        if (getPlayService().isPlaying()||getPlayService().isPreparing()) {
            playPauseIcon.setImageResource(R.drawable.music_edge_ic_pause);
        } else {
            playPauseIcon.setImageResource(R.drawable.music_edge_ic_play);
        }

    }

    @Override
    public void onPositionChanged(long position) {

    }

    @Override
    public void onMusicListUpdated() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so all lookups and click wiring happen
        // here rather than in the constructors.
        initViews();
    }

    protected void initViews() {
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.edge_view);
        RelativeLayout edgeBar = (RelativeLayout) findViewById(R.id.edge_panel_shortcut_btn);
        // Keep the content above the navigation bar
        if(AppConfig.navigationBarVisible){
            mLayout.setPadding(0, 0, 0, AppConfig.navigationBarHeight);
            // The shortcut bar gets the navigation bar height plus 8 dp, converted by
            // AppConfig.dp2px, so it sits slightly higher than the main layout.
            edgeBar.setPadding(0, 0, 0, AppConfig.navigationBarHeight + AppConfig.dp2px(getContext(), 8));
        }
        // mLayout and edgeView both look up the edge_view id.
        itemView = (LinearLayout) findViewById(R.id.item_view);
        LinearLayout edgeView = (LinearLayout) findViewById(R.id.edge_view);

        shortcutText = (TextView) findViewById(R.id.edge_panel_shortcut);
        titleText = (TextView) findViewById(com.facebook.R.id.title);
        artistText = (TextView) findViewById(R.id.artist);
        albumImage = (ImageView) findViewById(R.id.album_view);
        prevIcon = (ImageView) findViewById(R.id.prev_icon);
        playPauseIcon = (ImageView) findViewById(R.id.play_pause_icon);
        nextIcon = (ImageView) findViewById(R.id.next_icon);

        nextButton = (RelativeLayout) findViewById(R.id.next_btn);
        playPauseButton = (RelativeLayout) findViewById(R.id.play_pause_btn);
        prevButton = (RelativeLayout) findViewById(R.id.prev_btn);

        cardItem1 = (RelativeLayout) findViewById(R.id.card_view_item_1);
        cardItem2 = (RelativeLayout) findViewById(R.id.card_view_item_2);
        cardItem3 = (RelativeLayout) findViewById(R.id.card_view_item_3);
        cardItem4 = (RelativeLayout) findViewById(R.id.card_view_item_4);

        subText1 = (TextView) findViewById(R.id.sub_text_1);
        subText2 = (TextView) findViewById(R.id.sub_text_2);
        subText3 = (TextView) findViewById(R.id.sub_text_3);

        mainText1 = (TextView) findViewById(R.id.main_text_1);
        mainText2 = (TextView) findViewById(R.id.main_text_2);
        mainText3 = (TextView) findViewById(R.id.main_text_3);
        modeText = (TextView) findViewById(R.id.main_text_4);
        emptyText = (TextView) findViewById(R.id.empty_view);



        // Every view registered here routes to onClick, which picks the action from the clicked
        // view's id.
        cardItem1.setOnClickListener(this);
        cardItem2.setOnClickListener(this);
        cardItem3.setOnClickListener(this);
        cardItem4.setOnClickListener(this);
        subText1.setOnClickListener(this);
        subText2.setOnClickListener(this);
        subText3.setOnClickListener(this);
        itemView.setOnClickListener(this);
        edgeView.setOnClickListener(this);
        shortcutText.setOnClickListener(this);
        titleText.setOnClickListener(this);
        artistText.setOnClickListener(this);
        albumImage.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        playPauseIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        emptyText.setOnClickListener(this);

        // modeText is already assigned above, so the null guard in updateModeView passes and the
        // mode card shows the saved mode right away.
        updateModeView();

        // If one setTextColor call throws, the remaining calls are skipped and those views keep
        // their layout colours; the exception is only printed.
        try {
            titleText.setTextColor(AppConfig.edgeTextColor);
            artistText.setTextColor(AppConfig.edgeTextColor);
            mainText1.setTextColor(AppConfig.edgeTextColor);
            subText1.setTextColor(AppConfig.edgeTextColor);
            mainText2.setTextColor(AppConfig.edgeTextColor);
            mainText3.setTextColor(AppConfig.edgeTextColor);
            modeText.setTextColor(AppConfig.edgeTextColor);
            shortcutText.setTextColor(AppConfig.edgeTextColor);
        }catch (Exception e){
            e.printStackTrace();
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
     * Exceptions are caught, including the NullPointerException from getPlayService when no
     * service was ever stored. Unlike the hide path, this does not unbind.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        try {
            getPlayService().removeListener(new WeakReference<PlayStateListener>(MusicEdge.this));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // connectService runs each time the window becomes visible, so the listener is added again
        // on every show. The hide branch removes it, keeping one registration per visible period.
        if(visibility==VISIBLE){
            connectService();
            updateModeView();
        }else{
            handler.removeCallbacksAndMessages(null);
            try {
                getPlayService().removeListener(new WeakReference<PlayStateListener>(MusicEdge.this));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // serviceConnection keeps its value after unbinding, so a later hide may unbind it
                // again; the catch absorbs the exception unbindService throws for a connection
                // that is no longer bound.
                if(serviceConnection!=null){
                    getContext().unbindService(serviceConnection);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void connectService() {

        PlayService musicService = PlayerHolder.getPlayService();
        if (musicService == null) {
            // Starting the service first keeps it alive beyond this binding. The Activity cast
            // means the view must be hosted directly in an Activity, or a ClassCastException is
            // thrown.
            startPlayService();
            ((Activity)getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The bind is posted 1000 ms after start on the main handler; if the panel is hidden
            // or detached before then, the post is cancelled and no bind happens.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindPlayService();
                }
            }, 1000);
        } else {
            // An existing service skips the music-list refresh and permission check done in
            // PlayServiceConnection and registers directly.
            getPlayService().addListener(new WeakReference<PlayStateListener>(this));
            registerMediaButton();
            onMusicChanged(getPlayService().getPlayingMusic());
        }
    }
    private void startPlayService() {
        Intent intent = new Intent(getContext(), PlayService.class);
        getContext().startService(intent);
    }

    /**
     * Creates a new connection object on each call and replaces the earlier reference.
     * BIND_AUTO_CREATE also creates the service if it is not running.
     */
    private void bindPlayService() {
        Intent intent = new Intent();
        intent.setClass(getContext(), PlayService.class);
        serviceConnection = new PlayServiceConnection();
        getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The callback holds the panel only weakly, so a pending list update does not by itself keep a
     * discarded panel reachable.
     */
    private void registerCallback(PlayService service) {
        service.updateMusicList(new ServiceReadyCallback(this));
    }

    private void registerMediaButton() {
        // Uses the application context for AudioManager; the receiver component is
        // RemoteControlReceiver in this app's package, so hardware media buttons go there.
        audioManager = (AudioManager) getContext().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getContext().getPackageName(),
                RemoteControlReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }


    private void playOrPause() {

        // A tap before the service exists throws from getPlayService; it is printed and ignored,
        // so the tap does nothing. The icon changes later through onPlayStarted or onPlayPaused,
        // not here.
        try {
            getPlayService().playPause();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playNext() {

        // Same rule as playOrPause: with no service the tap is dropped.
        try {
            getPlayService().next();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void playPrevious() {

        try {
            getPlayService().prev();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Throws instead of returning null, so every caller must either catch or run only after
     * PlayerHolder has a service.
     */
    public PlayService getPlayService() {
        PlayService service = PlayerHolder.getPlayService();
        if (service == null) {
            throw new NullPointerException("play service is null");
        }
        return service;
    }
    @Override
    public void onClick(View v) {
        // This shared intent, with the no-animation flag, is used only by the cases that open
        // MusicActivity with a "which" extra. The search and shortcut cases build fresh intents
        // without the flag.
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        switch (v.getId()){
            case R.id.card_view_item_1:
            case R.id.sub_text_1:
                i.setClass(getContext(), MusicActivity.class);
                // which = 0 opens the local tab, matching the card comment; the online cases pass
                // 1.
                i.putExtra("which",0);
                getContext().startActivity(i);
                // Analytics runs after the activity is started and inside its own try, so a
                // logging failure cannot cancel the navigation.
                try{
                    ActionLogger.logEvent( "Music Edge","Local","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                MainActivity.launchedFromEdge = true;
                break;
            case R.id.card_view_item_2:
            case R.id.sub_text_2:
                i.setClass(getContext(), MusicActivity.class);
                i.putExtra("which",1);
                getContext().startActivity(i);
                MainActivity.launchedFromEdge = true;
                try{
                    ActionLogger.logEvent( "Music Edge","Online","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.card_view_item_3:
            case R.id.sub_text_3:
                MainActivity.launchedFromEdge = true;
                getContext().startActivity(new Intent(getContext(), SearchMusicActivity.class));
                try{
                    ActionLogger.logEvent( "Music Edge","Search","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.card_view_item_4:
            case R.id.sub_text_4:
                switchPlayMode();
                try{
                    ActionLogger.logEvent( "Music Edge","Switch Mode","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            // Tapping the song area or empty text opens the online tab and logs it as "Online",
            // but unlike the cards it does not set MainActivity.launchedFromEdge.
            case R.id.item_view:
            case com.facebook.R.id.title:
            case R.id.album_view:
            case R.id.empty_view:
                i.setClass(getContext(), MusicActivity.class);
                i.putExtra("which",1);
                getContext().startActivity(i);
                try{
                    ActionLogger.logEvent( "Music Edge","Online","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.edge_panel_shortcut:
            case R.id.edge_panel_shortcut_btn:
                MainActivity.launchedFromEdge = true;
                getContext().startActivity(new Intent(getContext(), MusicActivity.class));
                try{
                    ActionLogger.logEvent( "Music Edge","Enter Music","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.next_icon:
            case R.id.next_btn:
                playNext();
                try{
                    ActionLogger.logEvent( "Music Edge","Next","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.prev_icon:
            case R.id.prev_btn:
                playPrevious();
                try{
                    ActionLogger.logEvent( "Music Edge","Prev","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.play_pause_icon:
            case R.id.play_pause_btn:
                playOrPause();
                try{
                    ActionLogger.logEvent( "Music Edge","Play Pause","");
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
    /**
     * Cycles LOOP to SHUFFLE to SINGLE and back to LOOP; a mode outside these three is saved back
     * unchanged. Saving before updateModeView means the label reads the new value.
     */
    private void switchPlayMode() {
        PlayMode mode = PlayMode.fromValue(PlayModeStore.getPlayMode());
        switch (mode) {
            case LOOP:
                mode = PlayMode.SHUFFLE;
                break;
            case SHUFFLE:
                mode = PlayMode.SINGLE;
                break;
            case SINGLE:
                mode = PlayMode.LOOP;
                break;
        }
        PlayModeStore.savePlayMode(mode.getValue());
        updateModeView();
    }
    public void updateModeView() {
        // Public and guarded because it can run before initViews has assigned modeText.
        if(modeText!=null) {
            PlayMode mode = PlayMode.fromValue(PlayModeStore.getPlayMode());
            switch (mode) {
                case LOOP:
                    modeText.setText(R.string.tts_all);
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // are set to its minimum size first; the icon goes on the right of the text.
                    Drawable album = getResources().getDrawable(R.drawable.ic_list_repeat);
                    album.setBounds(0, 0, album.getMinimumWidth(), album.getMinimumHeight());
                    modeText.setCompoundDrawables(null, null, album, null);
                    break;
                case SHUFFLE:
                    modeText.setText(R.string.tts_shuffle);
                    Drawable random = getResources().getDrawable(R.drawable.ic_list_shuffle);
                    random.setBounds(0, 0, random.getMinimumWidth(), random.getMinimumHeight());
                    modeText.setCompoundDrawables(null, null, random, null);
                    break;

                case SINGLE:
                    modeText.setText(R.string.tts_one);
                    Drawable one = getResources().getDrawable(R.drawable.ic_one_shot);
                    one.setBounds(0, 0, one.getMinimumWidth(), one.getMinimumHeight());
                    modeText.setCompoundDrawables(null, null, one, null);
                    break;
            }
        }

    }
    /**
     * Finishes the bind path after the service reports its music list is updated. It does the same
     * registration as connectService's existing-service branch, and does nothing if the panel has
     * been collected.
     */
    private static class ServiceReadyCallback implements PlayCallback<Void> {

        private WeakReference<MusicEdge> edgeRef;

        public ServiceReadyCallback(MusicEdge edge) {
            edgeRef = new WeakReference<>(edge);
        }

        @Override
        public void onEvent(Void result) {
            MusicEdge edge = edgeRef.get();
            if (edge != null) {
                // getPlayService succeeds here because onServiceConnected stored the service in
                // PlayerHolder before this callback was requested.
                edge.getPlayService().addListener(new WeakReference<PlayStateListener>(edge));
                edge.registerMediaButton();
                edge.onMusicChanged(edge.getPlayService().getPlayingMusic());
            }
        }
    }
    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes a local, same-process binding that returns
            // PlayService.PlayServiceBinder.
            PlayService playService = ((PlayService.PlayServiceBinder) service).getService();
            // The service is stored before the permission check, so it stays in the holder even
            // when quit is called below.
            PlayerHolder.setPlayService(playService);
            // Without both storage permissions, the service is told to quit and no listener or
            // media button is registered; the Activity cast has the same hosting requirement as in
            // connectService.
            if (PermissionsUtil.hasPermission((Activity)getContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                registerCallback(playService);
            } else {
                playService.quit();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

}
