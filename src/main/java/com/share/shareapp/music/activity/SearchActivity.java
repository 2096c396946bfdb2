/*
 * Lets the user search a catalogue of online songs and act on a result: play it, share it,
 * download it, set it as a ringtone or contact ringtone, or open a support dialog that starts an
 * in-app purchase. onCreate reads the catalogue JSON from preferences or a local fallback, passes
 * titles through AesEncodeUtil.testDecrypt, tags each song with its billboard name, and hands the
 * flat list to an AccentInsensitiveSearch. A submitted query runs through searchAsync, and the
 * callback refills the list that backs the adapter. Song actions first store the chosen title and
 * URL in ringTitle and ringUrl, which the worker threads, onResume and the contact-picker result
 * read later. Billing callbacks update AppConfig flags, persist them and report status through
 * tipMessage, which messageHandler shows.
 */
package com.share.shareapp.music.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import com.android.iab.GoogleIABListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music.adapter.MusicListAdapter;
import com.share.shareapp.music.adapter.OnMoreClickListener;
import com.share.shareapp.music.model.OnlineMusic;
import com.share.shareapp.music.model.OnlineMusicList;
import com.share.shareapp.music.enums.LoadState;
import com.share.shareapp.music.task.ShareLinkTask;
import com.share.shareapp.music.utils.ListViewUtils;
import com.share.shareapp.music.utils.MusicFileUtils;
import com.share.shareapp.music.utils.annotation.ViewBind;
import com.share.shareapp.music2.MusicPlayer2;
import com.share.shareapp.music2.RingtoneHelper;
import com.share.shareapp.search.AccentInsensitiveSearch;
import com.share.shareapp.search.SearchEngine;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.wallpaper.NetworkHelper;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.util.DialogUtils;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;
import com.video.api.ApiClient;
import com.video.api.ResultCallback;
import com.video.utils.AesEncodeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own list-item listener, search-query listener, billing listener and
 * more-button listener, so events from all four sources arrive at methods of this class.
 */
public class SearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, GoogleIABListener,
        OnMoreClickListener {
    /**
     * The three bound views are always passed together to ListViewUtils.setLoadState, with
     * LOADING, LOAD_SUCCESS or LOAD_FAIL.
     */
    @ViewBind(R.id.lv_search_music_list)
    private ListView musicListView_;
    @ViewBind(R.id.ll_loading)
    private LinearLayout loadingLayout_;
    @ViewBind(R.id.ll_load_fail)
    private LinearLayout loadFailLayout_;

    /**
     * Catalogue parsed in onCreate. It is replaced by an empty list when nothing parses, so the
     * loops over it never see null.
     */
    private List<OnlineMusicList> musicLists_;
    /**
     * The adapter is built over this exact list object. Results reach the screen by clearing and
     * refilling onlineMusics_ and then calling notifyDataSetChanged; the field itself is never
     * reassigned.
     */
    private List<OnlineMusic> onlineMusics_ = new ArrayList<OnlineMusic>();
    private MusicListAdapter musicAdapter_ = new MusicListAdapter(onlineMusics_);

    /**
     * Latest results from the search callback, indexed by onItemClick and showSongMenu, and null
     * until the first search returns. A successful search copies them in order into onlineMusics_,
     * so adapter positions match indices here.
     */
    private ArrayList<OnlineMusic> searchResults_;
    /**
     * Holds the songs passed to updateSongList. searchMusic cancels any pending query on it before
     * starting a new one.
     */
    protected SearchEngine searchManager_;

    /**
     * Built in onCreate after the engine and the views exist, because it writes both to the
     * adapter list and to the load-state views.
     */
    protected SearchEngine.SearchCallback searchCallback_;

    /**
     * Shared by SearchRingThread and SetRingThread. They check it for null because onDestroy
     * releases it and clears it while a thread may still reach the activity.
     */
    private MusicPlayer2 musicDownloader_;

    // 缓存
    private SharedPreferences prefs_;
    /**
     * Editor owned by MyApplication. Every write in this class is followed by commit, so each
     * value is stored synchronously.
     */
    private SharedPreferences.Editor prefsEditor_;
    /**
     * Set only when the contacts request is denied and no rationale may be shown. From then on,
     * requestContactsAccess shows a dialog that leads to the app settings instead of asking again.
     */
    private boolean permissionDenied;
    /**
     * Song chosen by the last download or ringtone action. The worker threads, onResume and the
     * contact-picker result read these later, so a newer action overwrites what an unfinished
     * older one will use.
     */
    public String ringUrl, ringTitle;

    /**
     * Single slot shared by the ringtone dialog and the support dialog. Each builder dismisses
     * whatever the slot holds before replacing it.
     */
    public AlertDialog dialog;

    // google play
    private GoogleIabManager iabHelper = null;
    /**
     * Holds only AppConfig.productId and is handed to GoogleIabManager in onCreate.
     */
    private ArrayList<String> productIds = null;

    // tip
    private String tipMessage;
    /**
     * messageHandler shows tipMessage through this helper. The Message that is sent carries no
     * text, so tipMessage must be set before sendMessage.
     */
    private ToastHelper tipHelper;

    public void onPurchaseUpdated() {

    }

    @Override
    protected void onDestroy() {

        // onCreate can return after checkPreconditions before fullScreenAdvert or musicDownloader_ exist.
        // The try blocks keep cleanup going so super.onDestroy always runs.
        try {
            fullScreenAdvert.destroy();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            if (musicDownloader_ != null) {
                musicDownloader_.release();
                musicDownloader_ = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        musicDownloader_ = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_music);
        // When checkServiceAlive returns false, the rest of setup is skipped and every field set
        // below stays null.
        if (!checkServiceAlive())
            return;

        // Must run before getCachedMusicJson, which reads prefs_. With prefs_ null, that call
        // catches the exception and returns an empty string.
        prefs_ = ((MyApplication) getApplicationContext()).preferences;
        prefsEditor_ = ((MyApplication) getApplicationContext()).editor;

        // getCachedMusicJson may also start a network fetch, but the fetched list is only written
        // to preferences. This screen keeps searching the data read here until it is created
        // again.
        musicLists_ = (List<OnlineMusicList>) JsonUtil.fromJsonList(getCachedMusicJson(),
                new TypeToken<List<OnlineMusicList>>() {
                }.getType());
        // "" (nothing cached, no built-in list) parses to null: nothing to search then.
        if (musicLists_ == null) {
            musicLists_ = new ArrayList<>();
        }

        // Titles are replaced in place by the output of AesEncodeUtil.testDecrypt before the songs
        // reach the search engine, so queries match the processed text. correctTitle is processed
        // only when present.
        for (OnlineMusicList list : musicLists_) {
            for (OnlineMusic music : list.getSong_list()) {
                music.title = AesEncodeUtil.testDecrypt(music.title);
                if (music.correctTitle != null) {
                    music.correctTitle = AesEncodeUtil.testDecrypt(music.correctTitle);
                }
            }
        }


        List<OnlineMusic> songList = new ArrayList<>();
        // Each song's type becomes its list's billboard name. If reading the billboard throws, the
        // error is reported and that list's songs are still added with type unchanged, because
        // addAll sits outside the try.
        for (OnlineMusicList onlineMusicList : musicLists_) {
            try {
                for (OnlineMusic onlineMusic : onlineMusicList.getSong_list()) {
                    onlineMusic.type = onlineMusicList.getBillboard().getName();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            songList.addAll(onlineMusicList.getSong_list());
        }


        // The engine is created before updateSongList, which gives it the flat list of every song
        // from every catalogue list.
        searchManager_ = new AccentInsensitiveSearch<OnlineMusic>();
        updateSongList(songList);

        musicListView_.setAdapter(musicAdapter_);

        ((TextView) loadFailLayout_.findViewById(R.id.tv_load_fail_text)).setText(R.string.none);

        try {
            // Progress markers for logging. A logging failure is reported and does not stop
            // onCreate.
            EventReporter.logInfo(getLocalClassName() + " 2100");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }


        searchCallback_ = new SearchEngine.SearchCallback<OnlineMusic>() {

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchResult(String query, ArrayList<OnlineMusic> results) {

                searchResults_ = results;

                // A non-empty result replaces the adapter contents. A null or empty result keeps
                // the old rows in onlineMusics_, switches to the failure view and shows a toast;
                // searchResults_ already holds the new value by then.
                if (results != null && results.size() > 0) {
                    ListViewUtils.setLoadState(musicListView_, loadingLayout_,
                            loadFailLayout_,
                            LoadState.LOAD_SUCCESS);
                    onlineMusics_.clear();
                    onlineMusics_.addAll(results);

                    musicAdapter_.notifyDataSetChanged();
                    musicListView_.requestFocus();
                } else {
                    ListViewUtils.setLoadState(musicListView_, loadingLayout_,
                            loadFailLayout_,
                            LoadState.LOAD_FAIL);
                    Toast.makeText(SearchActivity.this, "No Result", Toast.LENGTH_SHORT).show();
                }
            }
        };

        musicDownloader_ = new MusicPlayer2(this);
        // adHelper is only created while hasBought is false.
        if (!AppConfig.hasBought) {
            adHelper = SettingsManager.getInstance(getApplicationContext());
        }
        try {
            EventReporter.logInfo(getLocalClassName() + " 2200");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }


        // The activity, a GoogleIABListener, is passed in, and the billing methods below that are
        // marked @Override answer that interface.
        productIds = new ArrayList<String>(); //所有商品的id
        productIds.add(AppConfig.productId);
        iabHelper = new GoogleIabManager(this, productIds);
        tipHelper = new ToastHelper(this);

        // The fullScreenAdvert is created last, after the billing helper, so startTracking before this
        // point only reports an error.
        fullScreenAdvert = new FullScreenAdvert(this, "SearchActivity", 0.1f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This completes applyRingtone after the write-settings screen. The flag is cleared first
        // so the check runs once per request. The dialog opens only if write permission is now
        // granted, using the stored ringTitle and ringUrl; otherwise nothing is shown and the user
        // has to start again.
        if (pendingRingSet) {
            pendingRingSet = false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(SearchActivity.this)) {
                    showRingDialog(ringTitle, ringUrl);
                }
            }
        }
    }

    /**
     * Set by applyRingtone only after startActivityForResult returns without throwing, so a failed
     * launch never opens the dialog on resume.
     */
    private boolean pendingRingSet = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests with this code are forwarded to the billing helper. Code 100 is the contact
        // picker started by the contact button in showRingDialog.
        if (requestCode == 10001) {
            // iab
            try {
                if (iabHelper != null && iabHelper.getHelper() != null)
                    iabHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } else if (requestCode == 100) {
            // Only a successful pick that carries data is handled; a cancelled pick does nothing.
            if (resultCode == RESULT_OK && data != null) {
                // Get the URI that points to the selected contact
                try {
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        // managedQuery ties the cursor to the activity's lifecycle, so the cursor
                        // is not closed here.
                        Cursor cursor = managedQuery(contactUri,
                                null, null, null, null);

                        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                            // move cursor to first row
                            cursor.moveToFirst();

                            // lookupKey receives the value of the picked contact's _ID column and
                            // goes to RingtoneHelper unchanged.
                            String lookupKey = cursor.getString(
                                    cursor.getColumnIndex(ContactsContract.Contacts._ID));

                            // contactRingtonePath was set by the contact button just before the
                            // picker opened. An empty id or path skips this whole step, the advert
                            // included.
                            String musicPath = ThemeSelection.contactRingtonePath;
                            if (lookupKey != null && !lookupKey.isEmpty() && musicPath != null && !musicPath.isEmpty()) {
                                File f = new File(musicPath);
                                // An existing file is applied at once. Otherwise ringUrl is
                                // downloaded to that path and applied when the download completes.
                                if (f.exists()) {

                                    RingtoneHelper.setRingtoneForContact(SearchActivity.this, -1,
                                            musicPath, musicPath, lookupKey);
                                    Toast.makeText(this, R.string.legacy_ringtone_added, Toast.LENGTH_SHORT).show();

                                } else {
                                    downloadRingtoneFile(ringUrl, musicPath, lookupKey);
                                }

                                startTracking();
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
     * Only the engine's data is replaced. The rows on screen change at the next search callback.
     */
    public void updateSongList(List<OnlineMusic> songList) {
        searchManager_.setBeans(songList);
    }

    @Override
    protected void bindListeners() {
        musicListView_.setOnItemClickListener(this);
        musicAdapter_.setOnMoreClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_music, menu);
        try {

            MenuItem searchItem = menu.findItem(R.id.action_search);
            // onActionViewExpanded opens the search field at once. The hint joins two string
            // resources with an ideographic comma.
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.onActionViewExpanded();
            searchView.setQueryHint(getString(R.string.apn_name) + "、" + getString(R.string.artist));

            searchView.setOnQueryTextListener(this);

            searchView.setSubmitButtonEnabled(true);

            // swap the icon of the private submit button
            Class<?> argClass = searchView.getClass();
            // If the field is absent, the exception is reported, the SearchView settings made
            // above stay applied and the menu is still returned.
            Field ownField = argClass.getDeclaredField("mGoButton");
            ownField.setAccessible(true);
            ImageView mGoButton = (ImageView) ownField.get(searchView);
            mGoButton.setImageResource(R.drawable.ic_menu_search);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The loading view appears before the query starts; the callback then replaces it with the
        // success or failure state. Returning false leaves the SearchView's own submit handling in
        // place.
        ListViewUtils.setLoadState(musicListView_, loadingLayout_,
                loadFailLayout_,
                LoadState.LOADING);

        searchMusic(query);

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    private void searchMusic(String query) {
        searchManager_.cancelPending(false);
        // Every query goes through the same engine and the shared callback, so searchCallback_ is
        // the one place where results land.
        searchManager_.searchAsync(query, searchCallback_);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playFromList(searchResults_, position + 1);
    }


    public void playFromList(List<OnlineMusic> songs, int songPosition) {

        // Any exception from getPlayService or setOnlineList is reported and swallowed, so a
        // failed tap shows nothing to the user.
        try {
            getPlayService().setOnlineList(songs, songPosition);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


    @Override
    public void showSongMenu(final int position) {

        // position indexes searchResults_. The success path copied that list in order into the
        // adapter's list, so the index matches the row whose more button was tapped.
        final OnlineMusic music = searchResults_.get(position);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(searchResults_.get(position).getTitle());
        String relativePath = MusicFileUtils.buildFileName(music.getArtist_name(), music.getTitle());

        String absolutePath = MusicFileUtils.getMusicDirectory() + relativePath;

        File file = new File(absolutePath);

        builder.setItems(R.array.online_music_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in R.array.online_music_dialog, so these
                // four cases must stay in the same order as that array's entries.
                switch (which) {
                    case 0:
                        shareSong(music);
                        break;
                    case 1:
                        // Download and ringtone both use the song's local file name as ringTitle
                        // and its song link as ringUrl.
                        downloadMusic(music.getLocalFileName(), music.getSongLink());
                        break;
                    case 2:
                        setMusicRingtone(music.getLocalFileName(), music.getSongLink());
                        break;
                    case 3:
                        showSupportDialog();
                        break;
                }
            }
        });

        DialogUtils.showDialog(this, builder);
    }

    /**
     * 发送分享
     */
    public void shareSong(OnlineMusic music) {
        // ShareLinkTask works from the title, the id and the share link. The three overrides are
        // empty, so this screen shows nothing on start, success or failure.
        new ShareLinkTask(this, music.getTitle(), music.getSong_id(), music.getShareLink()) {

            @Override
            public void onPrepare() {

            }

            @Override
            public void onExecuteSuccess(Void result) {

            }

            @Override
            public void onExecuteFail(Exception e) {

            }
        }.execute();
    }

    /**
     * Returns the JSON the caller parses now. Any fetch started here only updates preferences for
     * a later launch. Any exception yields an empty string.
     */
    public String getCachedMusicJson() {
        try {
            String musicData = null;
            musicData = prefs_.getString("MusicPreferences", "");

            if (TextUtils.isEmpty(musicData)) {
                // 本地缓存没有的话从本地文件取
                musicData = JniUtils.getMusicLocal();
                // 同时从网络更新
                if (NetworkHelper.isNetworkConnected(MyApplication.getInstance())) {
                    fetchOnlineMusic();
                }
            } else {
                // 如果网络可用且缓存超过一天则从网络更新
                long musicTime = MyApplication.getInstance().preferences.getLong("MusicTime",
                        System.currentTimeMillis());
                // Example: a cache saved 25 hours ago gives 90,000,000 ms, which is more than
                // 86,400,000 ms (24 hours), so fetchOnlineMusic runs. With no MusicTime stored,
                // the default is the current time, the difference is about 0, and no refresh
                // happens.
                if (NetworkHelper.isNetworkConnected(MyApplication.getInstance()) && (System.currentTimeMillis() - musicTime) > 86400000L) {
                    fetchOnlineMusic();
                }
            }

            return musicData;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return "";
        }

    }

    /**
     * Load the data from remote server
     */
    public void fetchOnlineMusic() {
        // ApiClient does the loading. On success, the list is serialised back to JSON under
        // MusicPreferences with a fresh MusicTime, the same keys that getCachedMusicJson reads.
        ApiClient.loadOnlineMusic(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                saveMusicList((List<OnlineMusicList>) result);
            }

            @Override
            public void onFail(Exception t) {
                EventReporter.reportError(t);
            }

            private void saveMusicList(List<OnlineMusicList> musicList) {
                // A null result leaves the old cache and timestamp untouched.
                if (musicList == null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    if (prefsEditor_ != null) {
                        prefsEditor_.putString("MusicPreferences", gson.toJson(musicList));
                        prefsEditor_.commit();
                        prefsEditor_.putLong("MusicTime", System.currentTimeMillis());
                        prefsEditor_.commit();
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });
    }


    public void requestStoragePermission(final Runnable onPermissionGranted,
                                         final Runnable onPermissionDenied,
                                         final Runnable onPermissionCanceled, boolean showRationale,
                                         final boolean runOnMain) {
        // Asks for external storage read and write through PermissionsUtil. The outcome goes to
        // one of three runnables: granted, denied while a rationale is still allowed, or denied
        // with no rationale allowed, which uses the canceled runnable. With runOnMain true, the
        // runnable is posted to the activity's handler and dropped when that handler is null; with
        // false, it runs on a new thread.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        PermissionsUtil.TipInfo request = new PermissionsUtil.TipInfo(
                getString(R.string.bgj),
                getString(R.string.ard),
                getString(R.string.my_people_color_cancel),
                getString(R.string.arm));
        PermissionsUtil.requestPermission(this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                if (onPermissionGranted != null) {
                    if (!runOnMain) {
                        new Thread(onPermissionGranted).start();
                    } else {

                        if (SearchActivity.this.handler != null) {
                            SearchActivity.this.handler.post(onPermissionGranted);
                        }
                    }
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                // Only the first requested permission decides this check. When the system would no
                // longer show a rationale, the canceled runnable runs instead of the denied one.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SearchActivity.this, permission[0])) {
                    permissionNeverAsked(permission);
                    return;
                }
                if (onPermissionDenied != null) {

                    if (!runOnMain) {
                        new Thread(onPermissionDenied).start();
                    } else {

                        if (SearchActivity.this.handler != null) {
                            SearchActivity.this.handler.post(onPermissionDenied);
                        }
                    }
                }
            }

            // Not an interface override; it is a helper called from permissionDenied.
            public void permissionNeverAsked(@NonNull String[] permission) {
                if (onPermissionCanceled != null) {
                    if (!runOnMain) {
                        new Thread(onPermissionCanceled).start();
                    } else {

                        if (SearchActivity.this.handler != null) {
                            SearchActivity.this.handler.post(onPermissionCanceled);
                        }
                    }
                }
            }
        }, permissions, showRationale, request);
    }


    /**
     * When READ_CONTACTS is already held, onPermissionGranted runs directly on the calling thread.
     * showRationale and runOnMain are not used in this method. After a refusal recorded in
     * permissionDenied, it offers the app settings instead; otherwise it goes through
     * runWithContactsPermission.
     */
    public void requestContactsAccess(final Runnable onPermissionGranted,
                                      boolean showRationale, final boolean runOnMain) {
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        boolean granted = PermissionsUtil.hasPermission(this, permissions);
        if (!granted) {
            if (permissionDenied) {
                String message = getString(R.string.settings_my_people_desc);
                showPermissionRationale(message, new Runnable() {
                    @Override
                    public void run() {
                        PermissionsUtil.gotoSetting(SearchActivity.this);
                    }
                });
            } else {
                runWithContactsPermission(onPermissionGranted);
            }
        } else {
            onPermissionGranted.run();
        }

    }

    /**
     * When the system says a rationale should be shown, the explanation dialog comes first and the
     * request starts only from its positive button; otherwise the request starts at once. In both
     * cases a grant runs the action through the main handler.
     */
    public void runWithContactsPermission(@NonNull final Runnable action) {
        final String permission = Manifest.permission.READ_CONTACTS;
        String[] permissions = new String[]{permission};
        boolean granted = PermissionsUtil.hasPermission(this, permissions);
        if (!granted) {
            // we may want to show rationale
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (shouldShowRationale) {
                String message = getString(R.string.settings_my_people_desc);
                showPermissionRationale(message, new Runnable() {
                    @Override
                    public void run() {
                        requestContactsSilently(action, false, true);
                    }
                });
            } else {
                requestContactsSilently(action, false, true);
            }
        } else {
            action.run();
        }
    }

    public void requestContactsSilently(final Runnable onPermissionGranted,
                                        boolean showRationale, boolean runOnMain) {
        // When USE_AND_PERMISSION is set on com.share.BaseActivity, this returns without asking,
        // so onPermissionGranted never runs from here. WRITE_CONTACTS is requested along with
        // READ_CONTACTS.
        if (com.share.BaseActivity.USE_AND_PERMISSION) {
            return;
        }
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        PermissionsUtil.TipInfo request = new PermissionsUtil.TipInfo(
                getString(R.string.bgj),
                getString(R.string.ard),
                getString(R.string.my_people_color_cancel),
                getString(R.string.arm));
        PermissionsUtil.requestPermission(this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                if (onPermissionGranted != null) {
                    if (!runOnMain) {
                        new Thread(onPermissionGranted).start();
                    } else {

                        if (SearchActivity.this.handler != null) {
                            SearchActivity.this.handler.post(onPermissionGranted);
                        }
                    }
                }
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                // A denial with no rationale allowed records permissionDenied. A denial with
                // rationale only prints a stack trace, and the action is not run.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(SearchActivity.this, permission[0])) {
                    permissionNeverAsked(permission);
                    return;
                }
                new Exception().printStackTrace();
            }

            public void permissionNeverAsked(@NonNull String[] permission) {
                permissionDenied = true;
            }
        }, permissions, showRationale, request);
    }

    /**
     * The negative button only dismisses, and onStartNow runs only from the positive button.
     * Nothing is shown while the activity is finishing, so onStartNow then never runs.
     */
    public void showPermissionRationale(String message, final Runnable onStartNow) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        String title = getString(R.string.sview_led_cover_select_contact) + " " + getString(R.string.permissions_title);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.off),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.setPositiveButton(getString(R.string.on),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onStartNow.run();
                    }
                });
        if (!isFinishing()) {
            builder.show();
        }
    }


    private static void onDownloadCancelled() {
        // media storage permission canceled
    }

    private static void onDownloadDenied() {
        // media storage permission denied
    }

    /**
     * The URL is logged as a Music event first, then storage access is requested. Only a grant
     * reaches startDownload, posted to the main handler because runOnMain is true.
     */
    public void downloadMusic(final String name, final String url) {

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("downMusic", url);
            EventReporter.logEventWithParams("Music", params);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        requestStoragePermission(() -> runDownload(name, url), () -> onDownloadDenied(), () -> onDownloadCancelled(), false, true);

    }

    private void runDownload(String name, String url) {
        startDownload(name, url);
    }

    /**
     * ringTitle and ringUrl must be set before the thread starts, because SearchRingThread reads
     * them from the activity when it runs. The advert is triggered right away, without waiting for
     * the download.
     */
    public void startDownload(String name, final String url) {
        ringTitle = name;
        ringUrl = url;

        new SearchRingThread(this).start();
        startTracking();
    }

    /**
     * Same flow as downloadMusic, except that a grant leads to applyRingtone.
     */
    public void setMusicRingtone(String name, final String url) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("setMusicRing", url);
            EventReporter.logEventWithParams("Music", params);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        requestStoragePermission(() -> runSetRingtone(name, url), () -> onRingtoneDenied(), () -> onRingtoneCancelled(), false, true);
    }

    private static void onRingtoneCancelled() {
        // media storage permission canceled
    }

    private static void onRingtoneDenied() {
        // media storage permission denied
    }

    private void runSetRingtone(String name, final String url) {
        applyRingtone(name, url);
    }


    /**
     * ringTitle and ringUrl are stored first. Without system write permission on API 23+, the user
     * is then sent to the settings screen; otherwise the dialog opens.
     */
    public void applyRingtone(String name, final String url) {
        ringTitle = name;
        ringUrl = url;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(SearchActivity.this)) {
                try {
                    Intent intent1 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent1.setData(Uri.parse("package:" + getPackageName()));
                    // Completion is picked up in onResume through pendingRingSet, not in
                    // onActivityResult.
                    startActivityForResult(intent1, 1234);
                    pendingRingSet = true;
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                return;
            }
        }
        showRingDialog(name, url);
    }

    /**
     * The alarm, notification and all-ring buttons start SetRingThread with types 4, 2 and 1,
     * which setAsRingtone interprets. Those threads read ringTitle and ringUrl rather than
     * fileName and url, so the fields must still hold this dialog's song when a button is tapped.
     */
    public void showRingDialog(final String fileName, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.set_ring_dialog, null);
        builder.setView(dialogView);
        // The old dialog is dismissed before the field is reassigned. Listeners are attached after
        // show; this works because dialogView is the same object the dialog displays.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        if (!isFinishing()) {

            dialog.show();
        }
        dialogView.findViewById(R.id.alarm_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRingThread thread = new SetRingThread(SearchActivity.this, 4);
                thread.start();

                try {
                    // The field is read at tap time, so this dismisses whatever the shared slot
                    // then holds.
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                startTracking();
            }
        });
        dialogView.findViewById(R.id.notifcation_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRingThread thread = new SetRingThread(SearchActivity.this, 2);
                thread.start();

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                startTracking();
            }
        });

        View setToContacts = dialogView.findViewById(R.id.contact_bnt);

        setToContacts.setVisibility(View.VISIBLE);

        setToContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactsAccess(new Runnable() {
                    @Override
                    public void run() {
                        // The path is built from fileName under the app's storage directory in
                        // SmartMusic. onActivityResult for request 100 reads it from
                        // ThemeSelection.contactRingtonePath after the picker returns.
                        String musicPath = MyApplication.getInstance().getStorageDirectory().getAbsolutePath()
                                + "/SmartMusic/" + fileName;

                        String result = musicPath;

                        ThemeSelection.contactRingtonePath = result;

                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        try {
                            startActivityForResult(intent, 100);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                }, false, true);

                // The dialog closes right away, without waiting for the permission result or the
                // picker.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }
        });


        dialogView.findViewById(R.id.all_ring_bnt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRingThread thread = new SetRingThread(SearchActivity.this, 1);
                thread.start();

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

                startTracking();
            }
        });

        // This button is forced visible and leads to the support dialog, which then takes over the
        // shared dialog slot.
        dialogView.findViewById(R.id.time_limit_bnt3).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.time_limit_bnt3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                showSupportDialog();
            }
        });

    }

    /**
     * Downloads contactImg (ringUrl when called from onActivityResult) to musicPath and, on
     * completion, sets it as the contact's ringtone with a toast. The parent folder is created
     * first because the destination may sit in a folder that does not exist yet. Each call makes a
     * new manager and releases it on completion or failure. Progress is ignored, and Throwable is
     * caught, so a bad URI or path is only reported.
     */
    protected void downloadRingtoneFile(String contactImg, String musicPath, String lookupKey) {
        try {
            Uri uri = Uri.parse(contactImg);
            Uri folder = Uri.parse(musicPath);

            File outputDir = new File(musicPath).getParentFile();
            if (outputDir != null && !outputDir.exists()) {
                outputDir.mkdirs();
            }

            com.thin.downloadmanager.DownloadRequest request = new com.thin.downloadmanager.DownloadRequest(uri)
                    .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                    .setDestinationURI(folder)
                    .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH);
            final com.thin.downloadmanager.ThinDownloadManager downloadManager = new com.thin.downloadmanager.ThinDownloadManager();
            request.setStatusListener(new com.thin.downloadmanager.DownloadStatusListenerV1() {

                @Override
                public void onProgress(final com.thin.downloadmanager.DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, final int progress) {

                }

                @Override
                public void onDownloadComplete(final com.thin.downloadmanager.DownloadRequest downloadRequest) {
                    try {

                        RingtoneHelper.setRingtoneForContact(SearchActivity.this, -1,
                                musicPath, musicPath, lookupKey);
                        Toast.makeText(SearchActivity.this, R.string.legacy_ringtone_added, Toast.LENGTH_SHORT).show();


                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    downloadManager.release();
                }

                @Override
                public void onDownloadFailed(final com.thin.downloadmanager.DownloadRequest downloadRequest,
                                             int errorCode, final String errorMessage) {
                    downloadManager.release();
                }
            });

            downloadManager.add(request);


        } catch (Throwable t) {
            EventReporter.reportError(t);
        }


    }


    /**
     * Assigned at the end of onCreate, with 0.1f passed through to FullScreenAdvert. It is null
     * before that or after an early return; startTracking and onDestroy catch the resulting
     * exceptions.
     */
    private FullScreenAdvert fullScreenAdvert;
    private SettingsManager adHelper;

    /**
     * Exceptions, including a fullScreenAdvert that was never created, are reported and not thrown.
     */
    public void startTracking() {
        try {
            // Called after starting a download, after setting a ring type and after applying a
            // contact ringtone.
            fullScreenAdvert.showWithDelay();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Lists the support option and six settings entries as coloured HTML lines. Its button starts
     * billing: iabReady is cleared, the helper is initialised with the key string, and the
     * GoogleIABListener callbacks below carry on from there. Throwable is caught, so a layout or
     * resource error is only reported.
     */
    public void showSupportDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.activity_time_limit, null);
            builder.setView(dialogView);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = builder.create();
            if (!isFinishing()) {
                dialog.show();
            }
            TextView line = dialogView.findViewById(R.id.time_limit_text);
            String themePrice = "  " + getString(R.string.action_support_the_development);
            String settingsPrice = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_people_stripe);
            String settingsPrice2 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_apps_edge);
            String settingsPrice3 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.color_title);
            String settingsPrice4 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.theme_settings);
            String settingsPrice5 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.wallpaper);
            String settingsPrice6 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.ringtone_title);


            // Html.fromHtml turns the font tag and the br breaks into styled text. Each line is a
            // string resource preceded by two spaces.
            line.setText(Html.fromHtml("<font color=\"#484848\"> "
                    + themePrice
                    + "       ^ _ ^<br/> "
                    + settingsPrice
                    + "       ^ _ ^<br/> "
                    + settingsPrice2
                    + "       ^ _ ^<br/> "
                    + settingsPrice3
                    + "       ^ _ ^<br/> "
                    + settingsPrice4
                    + "       ^ _ ^<br/> "
                    + settingsPrice5
                    + "       ^ _ ^<br/> "
                    + settingsPrice6
                    + "       ^ _ ^<br/>"
                    + "       ^ _ ^</font>"));

            dialogView.findViewById(R.id.time_limit_bnt).setOnClickListener(view -> {
                try {
                    EventReporter.logEventWithValue("Advance",
                            "click",
                            "SearchActivity");
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                try {
                    // iabReady is cleared before init, and queryProductsCall sets it again only
                    // when product querying finishes.
                    AppConfig.iabReady = false;
                    iabHelper.init(getString(R.string.key));
                    onPurchaseUpdated();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                // Reads the shared slot at tap time, like the ringtone dialog's buttons do.
                dialog.dismiss();
            });

        } catch (Throwable t) {
            EventReporter.reportError(t);
        }

    }

    /**
     * Returns false when the helper is null or throws, so a billing failure reads as not bought.
     */
    public boolean hasPurchased(String pid) {
        try {
            return iabHelper != null ? iabHelper.isPurchased(pid) : false;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }

    }


    @Override
    public void initIABCall(boolean isOK) {

        // On failure, the text is stored in tipMessage and an empty Message makes messageHandler
        // show it. On success nothing happens here, and the flow continues in queryProductsCall.
        if (!isOK) {
            tipMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" +
                    "</font>" + " and connect network" + " ,  ^ _ ^";

            Message message = Message.obtain();
            messageHandler.sendMessage(message);
            return;
        }
    }

    @Override
    public void queryProductsCall(boolean isFinish, String skuDetail) {
        try {
            // A finished query sets iabReady, reads ownership from the helper and persists it as
            // have_buy_static. If the product is not owned and setup is done, the purchase starts
            // and its outcome arrives in buyProductCall. A missing helper or incomplete setup
            // leaves the Google Play tip instead.
            if (isFinish) {
                AppConfig.iabReady = true;
                AppConfig.hasBought = hasPurchased(AppConfig.productId);
                prefsEditor_.putBoolean("have_buy_static", AppConfig.hasBought);
                prefsEditor_.commit();

                if (AppConfig.hasBought) {
                    onPurchaseUpdated();
                }

                if (iabHelper != null) {
                    if (iabHelper.isSetupDone() && AppConfig.iabReady) {
                        if (!hasPurchased(AppConfig.productId)) {
                            iabHelper.buyProduct(AppConfig.productId);
                        }
                    } else {
                        tipMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" +
                                "</font>" + " and connect network" + ", ^ _ ^";
                        Message message = Message.obtain();
                        messageHandler.sendMessage(message);

                    }
                } else {
                    tipMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" +
                            "</font>" + " and connect network" + " ,  ^ _ ^";
                    Message message = Message.obtain();
                    messageHandler.sendMessage(message);
                }

            } else {
                AppConfig.iabReady = false;
                tipMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" +
                        "</font>" + " and connect network" + " ,  ^ _ ^";

                Message message = Message.obtain();
                messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // Any exception in this method, including a null prefsEditor_, is reported and ends
            // with iabReady false.
            EventReporter.reportError(e);
            AppConfig.iabReady = false;
        }
    }

    @Override
    public void buyProductCall(boolean isFinish, String orderId) {

        try {
            // The outcome is persisted either way. Success stores true and logs an event, failure
            // stores false, and each case posts an HTML tip.
            if (isFinish) {
                AppConfig.hasBought = true;
                prefsEditor_.putBoolean("have_buy_static", AppConfig.hasBought);
                prefsEditor_.commit();
                tipMessage = "<font color=\"#00bf12\">" + "Buy Success" + "</font>"
                        + " " + " ,  ^ _ ^";
                Message message = Message.obtain();
                messageHandler.sendMessage(message);

                try {
                    EventReporter.logEventWithValue("Advance",
                            "success",
                            "SearchActivity "
                    );
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } else {
                AppConfig.hasBought = false;
                prefsEditor_.putBoolean("have_buy_static", AppConfig.hasBought);
                prefsEditor_.commit();
                tipMessage = "<font color=\"#00bf12\">" + "Buy Fail,please try again" + "</font>"
                        + " " + " ,  ^ _ ^";

                Message message = Message.obtain();
                messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    @Override
    public void destroyOrderCall(boolean isOK, String orderId) {
        // When isOK is true, the bought flag is cleared in memory and, if the editor exists, in
        // preferences. False changes nothing.
        if (isOK) {
            AppConfig.hasBought = false;

            if (prefsEditor_ != null) {
                prefsEditor_.putBoolean("have_buy_static", AppConfig.hasBought);
                prefsEditor_.commit();
            }

        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on that thread's looper. tipMessage is reset to an empty string after display, so a repeated
     * message shows no second toast.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (tipMessage != null && tipHelper != null && !TextUtils.isEmpty(tipMessage)) {
                    tipHelper.showToast(tipMessage);
                    tipMessage = "";
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };

    /**
     * Holds the activity weakly, so a running thread does not keep a closed activity alive; if the
     * activity was collected, run returns. ringTitle and ringUrl are read when the thread runs,
     * and '#' in the title becomes '_' before checkAndDownload.
     */
    public static class SearchRingThread extends Thread {
        WeakReference<SearchActivity> activityRef;

        public SearchRingThread(final SearchActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }
            final SearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                // A missing player, title or URL skips the download without any message.
                if (activity.musicDownloader_ != null && activity.ringTitle != null && activity.ringUrl != null) {
                    activity.musicDownloader_.checkAndDownload(activity.ringTitle.replace("#", "_"), activity.ringUrl, true);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }


        }
    }

    /**
     * Same weak-reference pattern as SearchRingThread. ringType comes from the dialog button and
     * reaches setAsRingtone unchanged; -1 is only the field's starting value.
     */
    public static class SetRingThread extends Thread {
        WeakReference<SearchActivity> activityRef;
        int ringType = -1;

        public SetRingThread(final SearchActivity activity, int ringType) {
            this.activityRef = new WeakReference<>(activity);
            this.ringType = ringType;
        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }
            final SearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            try {
                // A missing player, title or URL skips the ringtone step without any message.
                if (activity.musicDownloader_ != null && activity.ringTitle != null && activity.ringUrl != null) {
                    activity.musicDownloader_.setAsRingtone(ringType, activity.ringTitle, activity.ringUrl);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }
}
