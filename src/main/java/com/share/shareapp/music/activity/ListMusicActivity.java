/*
 * Shows one song chart passed in through the intent as a scrolling list, and lets the user play,
 * share, download or set each song as an alarm, notification, default or contact ringtone.
 * Download and ringtone actions first pass a storage permission request and a trial check.
 * Ringtone actions then pass a system write-settings check before a dialog starts a worker thread.
 * The chosen file name and URL are kept in pendingFileName and pendingUrl, which worker threads,
 * onResume and the contact-picker result read later, so the most recent request decides which song
 * they act on. A purchase flow started from the time-limit dialog reports back through the billing
 * callbacks. Those callbacks store the bought flag in preferences and show hints by setting
 * hintMessage and messaging messageHandler.
 */
package com.share.shareapp.music.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.iab.GoogleIABListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.adapter.MusicListAdapter;
import com.share.shareapp.music.adapter.OnMoreClickListener;
import com.share.shareapp.music.enums.LoadState;
import com.share.shareapp.music.model.OnlineMusic;
import com.share.shareapp.music.model.OnlineMusicList;
import com.share.shareapp.music.model.SongListInfo;
import com.share.shareapp.music.task.ShareLinkTask;
import com.share.shareapp.music.utils.DimenUtils;
import com.share.shareapp.music.utils.ImageUtils;
import com.share.shareapp.music.utils.ListViewUtils;
import com.share.shareapp.music.utils.MusicFileUtils;
import com.share.shareapp.music.utils.annotation.ViewBind;
import com.share.shareapp.music.widget.AutoLoadListView;
import com.share.shareapp.music2.MusicPlayer2;
import com.share.shareapp.music2.RingtoneHelper;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.util.DialogUtils;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Online music list.
 */
public class ListMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener ,GoogleIABListener, OnMoreClickListener, AutoLoadListView.OnLoadListener {
    /**
     * Single dialog slot shared by the ring-type and time-limit dialogs; each of them dismisses
     * whatever is showing here before storing its own, and onAdvanceClick dismisses it.
     */
    public AlertDialog dialog;
    @ViewBind(R.id.lv_online_music_list)
    private AutoLoadListView musicListView;
    @ViewBind(R.id.ll_loading)
    private LinearLayout loadingLayout;
    @ViewBind(R.id.ll_load_fail)
    private LinearLayout loadFailLayout;
    /**
     * Inflated in setupListView and filled in bindHeader, so setupListView must run before any
     * call that reaches bindHeader.
     */
    private View headerView;
    private SongListInfo songListInfo;
    private OnlineMusicList onlineMusicList;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate and set to null in onDestroy; the worker threads check it for null, so
     * once it is released they do nothing.
     */
    private MusicPlayer2 ringtoneHelper;
    /**
     * Set by the contacts never-ask callback and never cleared in this class; while true,
     * requestContactsPermission sends the user to app settings instead of asking again.
     */
    private boolean contactPermissionDenied;
    private FullScreenAdvert fullScreenAdvert;


    // 音乐类型
    private String listType = "8";
    /**
     * The adapter wraps this same list instance, so adding to it and calling notifyDataSetChanged
     * is what refreshes the rows.
     */
    private List<OnlineMusic> musicList = new ArrayList<>();
    private MusicListAdapter adapter = new MusicListAdapter(musicList);
    /**
     * Counts calls to loadMusicList; only the value 0 adds songs in appendSongs.
     */
    private int page = 0;
    /**
     * Taken from the "position" intent extra, default 0.
     */
    private int position = 0;

    private GoogleIabManager iabManager = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private SettingsManager billingHelper;
    /**
     * Holds only AppConfig.productId and is handed to the billing manager.
     */
    private ArrayList<String> skuList = null;


    private ToastHelper toastHelper;
    /**
     * Written by the billing callbacks just before they post an empty message; the handler reads
     * the text from here, not from the message.
     */
    private String hintMessage;

    /**
     * Created on the thread that builds the activity, so toasts run on that thread's looper; any
     * message, whatever its content, shows the current hintMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (hintMessage != null && toastHelper != null) {
                    if (!TextUtils.isEmpty(hintMessage)) {
                        toastHelper.showToast(hintMessage);
                        // Clearing the text means a later message sent without new text shows
                        // nothing rather than repeating the last hint.
                        hintMessage = "";
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        // On an early return every field below stays null; onDestroy and dismissLoading then hit a
        // null fullScreenAdvert, and their catch blocks report it.
        if (!checkServiceAlive()) {
            return;
        }
        // Both extras are read as Serializable; setTitle and getType below dereference
        // songListInfo outside any try block.
        songListInfo = (SongListInfo) getIntent().getSerializableExtra("music_list_type");
        onlineMusicList = (OnlineMusicList) getIntent().getSerializableExtra("music_list");
        try {
            // Copies the chart name onto each song's type; a null song list or billboard throws
            // here, is reported, and leaves the types unset.
            for (OnlineMusic onlineMusic : onlineMusicList.getSong_list()) {
                onlineMusic.type = onlineMusicList.getBillboard().getName();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        setTitle(songListInfo.getTitle());
        ringtoneHelper = new MusicPlayer2(this);

        position = getIntent().getIntExtra("position", 0);
        // The header must exist before loadMusicList, because appendSongs calls bindHeader, which
        // looks up views inside headerView.
        setupListView();
        listType = songListInfo.getType();
        // Starting from 0 makes the first loadMusicList call add the intent's songs.
        page = 0;
        loadMusicList();

        // Both come from the shared application object, so values committed here are visible to
        // the rest of the app.
        preferences = ((MyApplication) getApplicationContext()).preferences;
        preferencesEditor = ((MyApplication) getApplicationContext()).editor;

        // The settings helper is only fetched when nothing has been bought yet; otherwise
        // billingHelper stays null.
        if (!AppConfig.hasBought) {

            billingHelper = SettingsManager.getInstance(getApplicationContext());

        }

        skuList = new ArrayList<String>();
        skuList.add(AppConfig.productId);

        // The manager is only constructed here; init is not called until the user taps the button
        // in the time-limit dialog.
        iabManager = new GoogleIabManager(this, skuList);

        toastHelper = new ToastHelper(this);

        // Shown through dismissLoading after song actions and destroyed in onDestroy.
        fullScreenAdvert = new FullScreenAdvert(this, "ListMusicActivity", 0.1f);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before checking, so returning from the write-settings screen resumes
        // the ringtone flow only once; if the permission is still missing, nothing is shown and
        // the user must start again from the song menu.
        if (pendingRingtoneSet) {
            pendingRingtoneSet = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    showSetRingDialog(pendingFileName, pendingUrl);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Each cleanup step has its own try block, so a failing advert cleanup still lets the ring
        // helper be released.
        try {
            fullScreenAdvert.destroy();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            if (ringtoneHelper != null) {
                ringtoneHelper.release();
                ringtoneHelper = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        ringtoneHelper = null;

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10001 is forwarded to the billing helper; request 100 is the contact picker
        // launched from the ring-type dialog.
        if (requestCode == 10001) {
            try {

                if (iabManager != null) {
                    if (iabManager.getHelper() != null) {
                        iabManager.getHelper().handleActivityResult(requestCode, resultCode, data);
                    }
                }

            } catch (Exception e) {
                EventReporter.reportError(e);
            }


        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                try {


                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // managedQuery ties the cursor to the activity's lifecycle, so it is
                            // not closed here.
                            Cursor cursor = managedQuery(uri, null, null, null, null);
                            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                                // This path was stored by the contact button in showSetRingDialog
                                // just before the picker opened.
                                String name = ThemeSelection.contactRingtonePath;
                                if (contactId != null && !contactId.isEmpty()) {
                                    if (name != null && !name.isEmpty()) {
                                        // If the song is already saved at that path, it is applied
                                        // at once; otherwise it is downloaded from pendingUrl to
                                        // that path and applied in onDownloadComplete.
                                        if (new File(name).exists()) {
                                            RingtoneHelper.setRingtoneForContact(ListMusicActivity.this, -1, name, name, contactId);
                                            Toast.makeText(ListMusicActivity.this,
                                                    R.string.legacy_ringtone_added,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            downloadRingtone(pendingUrl, name, contactId);
                                        }
                                        // Runs right after the apply or after the download is
                                        // queued, so in the download case it does not wait for
                                        // completion.
                                        dismissLoading();
                                    }
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);

                }
            }
        }
    }

    /**
     * 设置song列表视图
     */
    public void setupListView() {
        // The 150 dp header is added as non-selectable, and the list state is set to success at
        // once because the songs arrive with the intent rather than from a request.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_online_music_list_header, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(150));
        headerView.setLayoutParams(params);
        musicListView.addHeaderView(headerView, null, false);
        musicListView.setAdapter(adapter);
        musicListView.setOnLoadListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        ListViewUtils.setLoadState(musicListView, loadingLayout, loadFailLayout, LoadState.LOAD_SUCCESS);
    }

    /**
     * 装载head标题
     */
    public void bindHeader() {
        ImageView headerBg = headerView.findViewById(R.id.iv_header_bg);
        final ImageView cover = headerView.findViewById(R.id.iv_cover);
        TextView title = headerView.findViewById(R.id.tv_title);
        TextView updateDate = headerView.findViewById(R.id.tv_update_date);
        TextView comment = headerView.findViewById(R.id.tv_comment);
        //头设置标题
        updateDate.setText(getString(R.string.recent));
        title.setText(onlineMusicList.getBillboard().getName());

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("EnterType", onlineMusicList.getBillboard().getName());
            EventReporter.logEventWithParams("Music", map);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // Glide loads the chart picture as a 120×120 bitmap; the target puts it on the cover and a
        // blurred copy on the header background, with the default cover as placeholder and error
        // image.
        String picUrl = onlineMusicList.getBillboard().getPic_s210();
        try {
            Glide.with(this)
                    .asBitmap()
                    .load(picUrl)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.default_cover)
                            .error(R.drawable.default_cover)
                            .override(120, 120))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            cover.setImageBitmap(resource);
                            headerBg.setImageBitmap(ImageUtils.blur(resource));
                        }
                    });
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    @Override
    public void bindListeners() {
        // Item taps go to onItemClick and the adapter's more button goes to showSongMenu.
        musicListView.setOnItemClickListener(this);
        adapter.setOnMoreClickListener(this);
    }

    /**
     * 加载更多音乐列表
     */
    @Override
    public void loadMusicList() {
        // The chart comes whole with the intent: the first page holds all its songs, and later
        // pages add none.
        appendSongs(listType, page++);

    }

    /**
     * 点击播放音乐
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position from the click is passed unchanged as the index into musicList for the
        // play service.
        playSongs(musicList, position);
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Analytics only; a missing billboard is reported and does not stop playback, which
            // has already started above.
            map.put("ClickType", onlineMusicList.getBillboard().getName());
            EventReporter.logEventWithParams("Music", map);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    @Override
    public void showSongMenu(int position) {
        // The adapter's position indexes musicList directly.
        final OnlineMusic music = musicList.get(position);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(musicList.get(position).getTitle());

        File musicFile = new File(MusicFileUtils.getMusicDirectory() +
                MusicFileUtils.buildFileName(music.getArtist_name(), music.getTitle()));

        // The which index follows the order of R.array.online_music_dialog: 0 share, 1 download, 2
        // ringtone, 3 time-limit dialog; reordering the array changes which action runs.
        builder.setItems(R.array.online_music_dialog, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:  //share
                        shareSong(music);
                        break;
                    case 1:
                        downloadMusic(music.getLocalFileName(), music.getSongLink());
                        break;

                    case 2:
                        setAsRingtone(music.getLocalFileName(), music.getSongLink());
                        break;
                    case 3:
                        showTimeLimitDialog();
                        break;
                }
            }
        });

        DialogUtils.showDialog(this, builder);
    }

    /**
     * Shared hand-off to SaveRingtoneThread, SetRingtoneThread, onResume and the contact-picker
     * result; each new download or ringtone request overwrites them.
     */
    public String pendingFileName;
    public String pendingUrl;
    /**
     * True only while the app waits for the user to return from the system write-settings screen.
     */
    private boolean pendingRingtoneSet = false;

    public void downloadMusic(final String fileName, final String url) {

        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("downMusic", url);
            EventReporter.logEventWithParams("Music", map);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // mandatory is true, so on grant startDownload is posted to handler; the denial and
        // never-ask callbacks are empty methods.
        requestStoragePermission(() -> startDownload(fileName, url), () -> noOpFourth(), () -> noOpThird(), false, true);


    }

    private void startDownload(String fileName, String url) {


        // Refreshes the suggested app from the per-package preference key, keeping the current
        // value when the key is absent.
        AppConfig.suggestedApp = preferences.getString("app_suggest_new_" + getPackageName(), AppConfig.suggestedApp);

        // Only when the trial has expired and a suggestion exists is the store page opened; if
        // either condition is false, the save goes ahead.
        if (VideoRingWallpaperTabActivity.isTrialExpired() && !TextUtils.isEmpty(AppConfig.suggestedApp)) {

            AppConfig.openStorePage(ListMusicActivity.this, AppConfig.suggestedApp);
        } else {
            prepareSave(fileName, url);
        }
    }

    /**
     * The thread reads the pending fields when it runs, not when it is created, so a second
     * request made before it starts would redirect it.
     */
    public void prepareSave(String fileName, String url) {
        pendingFileName = fileName;
        pendingUrl = url;
        SaveRingtoneThread saveRingtoneThread = new SaveRingtoneThread(this);
        saveRingtoneThread.start();
        // Called right after the thread starts, so it does not wait for the save to finish.
        dismissLoading();
    }


    /**
     * The four strings configure the permission library's tip dialog.
     */
    public void requestStoragePermission(Runnable onGranted, Runnable onDenied, Runnable onNeverAsk, boolean allowFallbackToSystemForOldDevices, boolean mandatory) {
        PermissionsUtil.TipInfo permissionRequest = new PermissionsUtil.TipInfo(
                getString(R.string.bgj),
                getString(R.string.ard),
                getString(R.string.my_people_color_cancel),
                getString(R.string.arm)
        );

        PermissionsUtil.requestPermission(this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {

                if (onGranted != null) {
                    // With mandatory false the callback runs on a new background thread; with true
                    // it is posted to handler, and a null handler drops it.
                    if (!mandatory) {
                        new Thread(onGranted).start();
                    } else {
                        if (handler != null) {
                            handler.post(onGranted);
                        }
                    }
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                // A denial for which the system no longer offers a rationale is treated as "never
                // ask again" and goes to the never-ask branch instead of onDenied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(ListMusicActivity.this, permissions[0])) {
                    permissionNeverAsked(permissions);
                    return;
                }
                if (onDenied != null) {
                    if (!mandatory) {
                        new Thread(onDenied).start();
                    } else {
                        if (handler != null) {
                            handler.post(onDenied);
                        }
                    }
                }
            }

            public void permissionNeverAsked(@NonNull String[] permissions) {
                if (onNeverAsk != null) {
                    if (!mandatory) {
                        new Thread(onNeverAsk).start();
                    } else {
                        if (handler != null) {
                            handler.post(onNeverAsk);
                        }
                    }
                }
            }
        }, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, allowFallbackToSystemForOldDevices, permissionRequest);
    }

    public void setAsRingtone(final String fileName, final String url) {

        try {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("setMusicRing", url);
            EventReporter.logEventWithParams("Music", map);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // Same gate as downloadMusic, but a grant continues to startSetRingtone.
        requestStoragePermission(() -> startSetRingtone(fileName, url), () -> noOpSecond(), () -> noOpFirst(), false, true);


    }

    /**
     * The four no-op methods serve as the denial and never-ask callbacks for the download and
     * ringtone requests.
     */
    private static void noOpFirst() {
    }

    private static void noOpSecond() {
    }

    private static void noOpThird() {
    }

    private static void noOpFourth() {
    }


    private void startSetRingtone(String fileName, String url) {


        // Same trial check as startDownload; if it passes, the write-settings check comes next.
        AppConfig.suggestedApp = preferences.getString("app_suggest_new_" + getPackageName(), AppConfig.suggestedApp);

        if (VideoRingWallpaperTabActivity.isTrialExpired() && !TextUtils.isEmpty(AppConfig.suggestedApp)) {

            AppConfig.openStorePage(ListMusicActivity.this, AppConfig.suggestedApp);
        } else {
            requestWriteSettings(fileName, url);
        }
    }

    /**
     * From API 23, changing system ringtones needs the write-settings grant, so without it the
     * system screen is opened and onResume continues later; older versions go straight to the
     * dialog.
     */
    public void requestWriteSettings(final String fileName, final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                try {
                    // onResume shows the ring dialog for these once the permission is granted
                    pendingFileName = fileName;
                    pendingUrl = url;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // Request 1234 has no branch in onActivityResult; onResume continues the flow.
                    // The flag is set after the launch, so if the launch throws, onResume will not
                    // show the dialog.
                    startActivityForResult(intent, 1234);
                    pendingRingtoneSet = true;
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } else {
                pendingFileName = fileName;
                pendingUrl = url;
                showSetRingDialog(fileName, url);
            }
        } else {
            pendingFileName = fileName;
            pendingUrl = url;
            showSetRingDialog(fileName, url);
        }
    }

    /**
     * Each type button starts a SetRingtoneThread with a RingtoneManager type constant; the thread
     * reads pendingFileName and pendingUrl, while fileName is used only to build the contact
     * ringtone path.
     */
    public void showSetRingDialog(final String fileName, final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.set_ring_dialog, null);
        builder.setView(view);
        // Dismisses the previous dialog before the shared field is replaced, so the old window
        // cannot stay on screen without a reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        // Skips showing when the activity is finishing; the listeners below are still attached to
        // the inflated view.
        if (!isFinishing()) {
            dialog.show();
        }
        view.findViewById(R.id.alarm_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm, notification and all-ring buttons follow the same steps: start the
                // thread, close the dialog, then call dismissLoading.
                SetRingtoneThread setRingtoneThread = new SetRingtoneThread(ListMusicActivity.this, RingtoneManager.TYPE_ALARM);
                setRingtoneThread.start();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                dismissLoading();
            }
        });
        view.findViewById(R.id.notifcation_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SetRingtoneThread setRingtoneThread = new SetRingtoneThread(ListMusicActivity.this, RingtoneManager.TYPE_NOTIFICATION);
                setRingtoneThread.start();
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                dismissLoading();

            }
        });


        View contactBnt = view.findViewById(R.id.contact_bnt);
        contactBnt.setVisibility(View.VISIBLE);
        contactBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once contacts access is granted, the target path is set to SmartMusic/ plus
                // fileName under the app storage directory, and the picker is opened with request
                // 100.
                requestContactsPermission(new Runnable() {
                    @Override
                    public void run() {
                        ThemeSelection.contactRingtonePath =
                                MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/"
                                        + fileName;


                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                        try {
                            startActivityForResult(intent, 100);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }

                    }
                }, false, true);

                // The dialog closes at once, before the permission answer arrives.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });


        view.findViewById(R.id.all_ring_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SetRingtoneThread setRingtoneThread = new SetRingtoneThread(ListMusicActivity.this, RingtoneManager.TYPE_RINGTONE);
                setRingtoneThread.start();
                try {

                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                dismissLoading();


            }
        });


        // Closes the ring dialog before opening the time-limit dialog, which reuses the same
        // dialog field.
        View timeLimitBnt3 = view.findViewById(R.id.time_limit_bnt3);
        timeLimitBnt3.setVisibility(View.VISIBLE);
        timeLimitBnt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                showTimeLimitDialog();
            }
        });


    }

    /**
     * Creates the destination's parent directories if needed, then queues a high-priority download
     * with the default retry policy; the contact ringtone is applied only from the completion
     * callback.
     */
    protected void downloadRingtone(String url, final String name, final String contactId) {

        try {
            Uri cUri = Uri.parse(url);
            Uri lUri = Uri.parse(name);
            File file = (new File(name)).getParentFile();
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            com.thin.downloadmanager.DownloadRequest downloadRequest = new com.thin.downloadmanager.DownloadRequest(cUri)
                    .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                    .setDestinationURI(lUri)
                    .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH);
            // A new manager per download; both terminal callbacks release it.
            final com.thin.downloadmanager.ThinDownloadManager downloadManager = new com.thin.downloadmanager.ThinDownloadManager();
            downloadRequest.setStatusListener(new com.thin.downloadmanager.DownloadStatusListenerV1() {
                @Override
                public void onProgress(com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                }

                @Override
                public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest downloadRequest) {
                    // The contact ringtone is applied only on completion. A failed download only
                    // releases the manager, so it leaves the contact unchanged and shows nothing.
                    try {


                        RingtoneHelper.setRingtoneForContact(ListMusicActivity.this, -1, name, name, contactId);
                        Toast.makeText(ListMusicActivity.this,
                                R.string.legacy_ringtone_added,
                                Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    downloadManager.release();
                }

                @Override
                public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                    downloadManager.release();
                }
            });
            downloadManager.add(downloadRequest);
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Holds the activity weakly so the thread does not keep it alive; if the activity has already
     * been collected, run returns without doing anything.
     */
    public static class SetRingtoneThread extends Thread {
        WeakReference<ListMusicActivity> activityRef;
        /**
         * One of the RingtoneManager TYPE_ constants supplied by the dialog buttons.
         */
        int ringtoneType = -1;

        public SetRingtoneThread(ListMusicActivity activity, int ringtoneType) {
            this.activityRef = new WeakReference<ListMusicActivity>(activity);
            this.ringtoneType = ringtoneType;
        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }
            ListMusicActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {

                // Acts only when the helper and both pending fields are set; these are read at run
                // time, so they reflect the latest request.
                if (activity.ringtoneHelper != null && activity.pendingFileName != null && activity.pendingUrl != null) {
                    activity.ringtoneHelper.setAsRingtone(ringtoneType, activity.pendingFileName, activity.pendingUrl);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }


    /**
     * Same weak-reference guard as SetRingtoneThread, used by prepareSave for plain downloads.
     */
    public static class SaveRingtoneThread extends Thread {
        WeakReference<ListMusicActivity> activityRef;

        public SaveRingtoneThread(ListMusicActivity activity) {
            this.activityRef = new WeakReference<ListMusicActivity>(activity);

        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }
            ListMusicActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {

                if (activity.ringtoneHelper != null && activity.pendingFileName != null && activity.pendingUrl != null) {
                    // Every '#' in the file name becomes '_' before the download, so "A#B.mp3" is
                    // saved as "A_B.mp3"; the URL is passed unchanged.
                    activity.ringtoneHelper.checkAndDownload(activity.pendingFileName.replace("#", "_"), activity.pendingUrl, true);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }


    /**
     * 添加当前音乐
     */
    public void appendSongs(String coverUrl, int page) {
        // The header is rebound and the chart event is logged on every call, not only on page 0.
        bindHeader();
        try {
            adapter.setCoverUrl(onlineMusicList.getBillboard().getPic_s210());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // 加载音乐列表
        if (page == 0) {
            // Only page 0 adds the songs; since loadMusicList increments page after each call, a
            // second call cannot add them twice.
            musicList.addAll(onlineMusicList.getSong_list());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 播放音乐
     *
     * @param playMusicList
     * @param position
     */
    public void playSongs(List<OnlineMusic> playMusicList, int position) {

        try {
            // getPlayService comes from the base class; any failure is reported and nothing plays.
            getPlayService().setOnlineList(playMusicList, position);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void shareSong(OnlineMusic music) {

        // The three callbacks are empty, so nothing in this activity reacts to the share result.
        ShareLinkTask shareLinkTask = new ShareLinkTask(ListMusicActivity.this,
                music.getTitle(), music.getSong_id(), music.getShareLink()) {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onExecuteFail(Exception e) {

            }

            @Override
            public void onExecuteSuccess(Void content) {

            }
        };
        shareLinkTask.execute();
    }


    public void showTimeLimitDialog() {


        try {
            // Builds the time-limit dialog in the shared dialog slot, dismissing any dialog
            // already showing there.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View view = getLayoutInflater().inflate(R.layout.activity_time_limit, null);
            builder.setView(view);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }
            final TextView timeLimitText = view.findViewById(R.id.time_limit_text);


            // Each label starts with two spaces, and all but the first are prefixed with the
            // more-settings title; they are joined with <br/> into one grey HTML block.
            String action_support_the_development = "  " + getString(R.string.action_support_the_development);
            String settings_people_stripe = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_people_stripe);
            String settings_apps_edge = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_apps_edge);
            String color_title = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.color_title);
            String theme_settings = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.theme_settings);
            String wallpaper = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.wallpaper);
            String action_live_wallpaper = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.ringtone_title);

            timeLimitText.setText(
                    Html.fromHtml(
                            "<font color=\"#484848\"> " + action_support_the_development + "       ^ _ ^<br/> " +
                                    settings_people_stripe + "       ^ _ ^<br/> " +
                                    settings_apps_edge + "       ^ _ ^<br/> " +
                                    color_title + "       ^ _ ^<br/> " +
                                    theme_settings + "       ^ _ ^<br/> " +
                                    wallpaper + "       ^ _ ^<br/> " +
                                    action_live_wallpaper + "       ^ _ ^<br/>       ^ _ ^</font>"
                    )

            );

            // The button starts the purchase flow in onAdvanceClick.
            view.findViewById(R.id.time_limit_bnt).setOnClickListener(v -> onAdvanceClick(v));
        } catch (Throwable e) {
            EventReporter.reportError(e);
        }
    }


    /**
     * Logs the click, then starts billing setup; the result comes back through initIABCall and
     * queryProductsCall.
     */
    private void onAdvanceClick(View v) {

        try {

            EventReporter.logEventWithValue("Advance", "click", "ListMusicActivity");

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {

            // Stays false until a successful queryProductsCall sets it back to true.
            AppConfig.iabReady = false;
            iabManager.init(getString(R.string.key));

            onPurchaseComplete();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // Outside any try block; the dialog here is the time-limit dialog, which
        // showTimeLimitDialog stored in the field.
        dialog.dismiss();
    }


    /**
     * 生效购买状态
     */
    public void onPurchaseComplete() {

    }


    /**
     * Returns false when the manager is null or the check throws, so a failed check counts as not
     * bought.
     */
    public boolean hasPurchased(String sku) {

        try {
            if (iabManager != null) {
                return iabManager.isPurchased(sku);
            } else {
                return false;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        return false;
    }

    @Override
    public void initIABCall(boolean success) {

        // Only failure is handled here; on success the flow continues in queryProductsCall.
        if (!success) {
            hintMessage = "Please " + "<font color=\"#00bf12\">"
                    + "install and open Google Play" + "</font>"
                    + " and connect network ,  ^ _ ^";

            // The message itself is empty; it only tells messageHandler to show the hintMessage
            // set just above.
            Message message = Message.obtain();
            messageHandler.sendMessage(message);

        }

    }

    @Override
    public void queryProductsCall(boolean success, String productId) {
        try {
            // On success the purchase state is stored, and if the product is not owned a purchase
            // starts; for example, setup done and not owned leads to buyProduct, while owned calls
            // onPurchaseComplete and buys nothing.
            if (success) {

                AppConfig.iabReady = true;

                // The chained assignment updates the global flag and the local copy in one step.
                boolean hasPurchased = AppConfig.hasBought = hasPurchased(AppConfig.productId);

                preferencesEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                // commit writes synchronously, so the flag is on disk before the buy flow starts.
                preferencesEditor.commit();

                if (hasPurchased) {
                    onPurchaseComplete();
                }


                if (iabManager != null) {
                    // iabReady was just set true above, so in this branch the check depends on
                    // isSetupDone.
                    if (iabManager.isSetupDone() && AppConfig.iabReady) {
                        if (!hasPurchased(AppConfig.productId)) {
                            iabManager.buyProduct(AppConfig.productId);
                        }

                    } else {
                        hintMessage = "Please " + "<font color=\"#00bf12\">"
                                + "install and open Google Play" + "</font>"
                                + " and connect network, ^ _ ^";

                        Message message = Message.obtain();
                        messageHandler.sendMessage(message);
                    }
                } else {
                    hintMessage = "Please " + "<font color=\"#00bf12\">"
                            + "install and open Google Play" + "</font>"
                            + " and connect network ,  ^ _ ^";

                    Message message = Message.obtain();
                    messageHandler.sendMessage(message);
                }
            } else {

                AppConfig.iabReady = false;

                hintMessage = "Please " + "<font color=\"#00bf12\">"
                        + "install and open Google Play" + "</font>"
                        + " and connect network ,  ^ _ ^";

                Message message = Message.obtain();
                messageHandler.sendMessage(message);

            }
        } catch (Exception e) {
            EventReporter.reportError(e);
            // Any exception in this callback marks billing as not ready.
            AppConfig.iabReady = false;

        }

    }

    @Override
    public void buyProductCall(boolean success, String productId) {

        try {
            if (success) {
                // The result is saved to the same preference key as in queryProductsCall, and the
                // hint text is HTML for ToastHelper.
                AppConfig.hasBought = true;
                preferencesEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                preferencesEditor.commit();


                hintMessage =
                        "<font color=\"#00bf12\">" + "Buy Success" + "</font>" +
                                "  ,  ^ _ ^";
                Message message = Message.obtain();
                messageHandler.sendMessage(message);


                try {

                    EventReporter.logEventWithValue("Advance", "success", "ListMusicActivity ");

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            } else {

                // A failed purchase also writes false, overwriting any earlier stored value.
                AppConfig.hasBought = false;
                preferencesEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                preferencesEditor.commit();
                hintMessage =
                        "<font color=\"#00bf12\">" + "Buy Fail,please try again" + "</font>"
                                + "  ,  ^ _ ^";
                Message message = Message.obtain();
                messageHandler.sendMessage(message);


            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    @Override
    public void destroyOrderCall(boolean success, String productId) {
        if (success) {
            AppConfig.hasBought = false;
            // The editor is null when onCreate returned early, so it is checked before use here.
            if (preferencesEditor != null) {
                preferencesEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                preferencesEditor.commit();
            }
        }

    }

    public void requestContactsPermission(Runnable onGranted, boolean allowFallbackToSystemForOldDevices, boolean mandatory) {
        // With access already held, onGranted runs immediately on the calling thread; otherwise an
        // earlier never-ask answer leads to settings, and anything else goes through
        // ensureContactsAccess.
        if (!PermissionsUtil.hasPermission(this, new String[]{Manifest.permission.READ_CONTACTS})) {
            // After the never-ask callback has set this flag, the permission is not requested
            // again; OK in the rationale opens the app settings instead.
            if (contactPermissionDenied) {
                showPermissionRationale(getString(R.string.settings_my_people_desc),
                        new Runnable() {
                            @Override
                            public void run() {
                                PermissionsUtil.gotoSetting(ListMusicActivity.this);
                            }
                        });
            } else {
                ensureContactsAccess(onGranted);
            }
        } else {
            onGranted.run();
        }
    }


    public void ensureContactsAccess(@NonNull Runnable onGranted) {
        if (!PermissionsUtil.hasPermission(this, new String[]{Manifest.permission.READ_CONTACTS})) {
            // When the system says a rationale should be shown, the request waits until the user
            // taps OK in the rationale dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showPermissionRationale(getString(R.string.settings_my_people_desc),
                        new Runnable() {
                            @Override
                            public void run() {
                                requestContactsWithoutRationale(onGranted, false, true);
                            }
                        });
            } else {
                requestContactsWithoutRationale(onGranted, false, true);
            }
        } else {
            onGranted.run();
        }
    }

    public void requestContactsWithoutRationale(Runnable onGranted, boolean allowFallbackToSystemForOldDevices, boolean mandatory) {
        // When USE_AND_PERMISSION is true, this method does nothing and onGranted never runs.
        if (!com.share.BaseActivity.USE_AND_PERMISSION) {

            PermissionsUtil.TipInfo permissionRequest = new PermissionsUtil.TipInfo(
                    getString(R.string.bgj),
                    getString(R.string.ard),
                    getString(R.string.my_people_color_cancel),
                    getString(R.string.arm)
            );

            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {

                    if (onGranted != null) {
                        if (!mandatory) {
                            // Same dispatch as in requestStoragePermission: a background thread
                            // when not mandatory, otherwise posted to handler.
                            new Thread(onGranted).start();
                        } else {
                            if (handler != null) {
                                handler.post(onGranted);
                            }
                        }
                    }

                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                // A denial that still allows a rationale only prints a stack trace; onGranted does
                // not run, so the user must tap the contact button again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(ListMusicActivity.this, permissions[0])) {
                    permissionNeverAsked(permissions);
                    return;
                }
                    new Exception().printStackTrace();
                }


                public void permissionNeverAsked(@NonNull String[] permissions) {
                    // Makes later requestContactsPermission calls show the settings rationale
                    // instead of requesting again.
                    contactPermissionDenied = true;
                }
            }, new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS
            }, allowFallbackToSystemForOldDevices, permissionRequest);
        }
    }

    public void showPermissionRationale(String desc, Runnable onOk) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // The title joins two strings with a space; the negative button only closes the dialog.
        builder.setTitle(getString(R.string.sview_led_cover_select_contact) + " " + getString(R.string.permissions_title));
        builder.setMessage(desc);
        builder.setNegativeButton(getString(R.string.off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        builder.setPositiveButton(getString(R.string.on), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOk.run();
            }
        });

        // Skips showing when the activity is finishing.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Called after a save starts, after each ring-type button and after the contact-picker result.
     */
    public void dismissLoading() {

        try {
            // Calls fullScreenAdvert.showWithDelay() and does not touch progressDialog. A null
            // helper after an early onCreate return is reported.
            fullScreenAdvert.showWithDelay();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


}
