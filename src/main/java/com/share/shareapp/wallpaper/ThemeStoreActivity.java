/*
 * Hosts a store screen with a drawer. Drawer selections arrive through onResult, which swaps
 * tagged fragments into R.id.container or starts a separate video activity, and the back key goes
 * first to the drawer and then to the current fragment. Native ads from adPool are moved into the
 * nativeAds queue and announced to the listener given through registerCallback. The interstitial
 * is loaded at creation and loaded again after each close. When a contact is picked, the ringtone
 * at ThemeSelection.contactRingtonePath is given to that contact, after a download if the file is
 * missing, and a toast is posted through messageHandler.
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.share.AppConfig;
import com.share.BaseActivity;
import com.share.activity.HelpForYourActivity;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.feedback.FeedActivity;
import com.share.shareapp.music2.RingtoneHelper;
import com.share.shareapp.wallpaper.notification.Notification_Fragment;
import com.share.shareapp.wallpaper.ring.Ring_Fragment;
import com.solderia.logging.Logger;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.edge_screen_song.R;
import com.talvator.JniUtils;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadRequest.Priority;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import com.video.ui.VideoRingWallpaperTabActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ThemeStoreActivity extends BaseActivity implements IntCallback, CallbackRegistrar {
    private Toolbar toolbar;
    private NavigationDrawerFragment drawerFragment;
    private ToastHelper messenger;

    /**
     * Inserts copies after every 8 items by calling arrangeItems with a spacing of 8.
     */
    public static List<Category2> prepareCategories(List<Category2> mItem) {
        return arrangeItems(mItem, 8);
    }

    /**
     * Changes the given list in place and returns it; it returns the list unchanged once the app
     * has been bought. The number of inserts is the original size divided by offset, rounded down,
     * so a list shorter than offset, or an empty one, gets none. An offset of 0 throws
     * ArithmeticException.
     */
    public static List<Category2> arrangeItems(List<Category2> mItem, int offset) {
        if (AppConfig.hasBought) {
            return mItem;
        }
        int size = mItem.size();
        int limit = size / offset;
        int n;
        // The generator is seeded with the current time, so the chosen items differ from run to
        // run.
        Random mRandom = new Random(System.currentTimeMillis());
        for (int index = 0; index < limit; index++) {
            // nextFloat is below 1 and the cast truncates, so n runs from 0 to size minus 2. Size
            // counts copies already inserted, so a copy can itself be copied. For example, with 16
            // items, n ranges over 0 to 14.
            n = (int) ((mItem.size() - 1) * mRandom.nextFloat());
            // Each insert shifts the later items by one, so the stride is offset plus 1. With 16
            // items and offset 8, the copies land at indexes 7 and 16, and every ninth slot holds
            // a copy. A copy keeps the id, name and image of the chosen item, with the two flags
            // set to false and true.
            mItem.add((index * (offset + 1)) + offset - 1, new Category2(mItem.get(n).getCatId(), mItem.get(n).getCatName(), mItem.get(n).getCatImage(), false, true));
        }
        return mItem;
    }

    /**
     * Created in onCreate before loadAds and set to null in onDestroy.
     */
    public NativeAdsManager adPool;
    /**
     * Filled by WeakAdCallback when ads load; it is cleared and set to null in onDestroy.
     */
    public ConcurrentLinkedQueue<NativeAd> nativeAds = new ConcurrentLinkedQueue<NativeAd>();
    /**
     * The single listener set through registerCallback; it is called after a load that leaves the
     * queue non-empty.
     */
    public VoidCallback adReadyListener = null;


    private Fragment currentFragment;
    InterstitialAd interstitialAd;
    AdRequest adRequest;


    /**
     * Does nothing when no ad has loaded yet. It relies on onCreate having created interstitialAd.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Shows the waiting interstitial after a download or a set; an interstitial not loaded yet is
     * loaded for the next time.
     */
    public void reloadAds() {
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Each call builds a new request; any exception during the load is caught and printed.
     */
    public void loadInterstitialAd() {
        try {
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The preference is read again on each call and overwrites AppConfig.showThemeStoreAdvert.
     * Nothing loads when the app is bought, when the advert is turned off, or when adPool is null.
     */
    public void loadAds() {
        AppConfig.showThemeStoreAdvert = preferences.getBoolean("show_theme_store_advert", AppConfig.showThemeStoreAdvert);
        if (!AppConfig.hasBought && AppConfig.showThemeStoreAdvert) {
            if (adPool != null) {
                adPool.setListener(new WeakAdCallback(this));
                adPool.loadAds();
            }
        }

    }

    /**
     * Holds the activity weakly, so a pending ad callback does not keep a closed activity in
     * memory; if the activity is gone, the callback does nothing.
     */
    private static class WeakAdCallback implements NativeAdsManager.Listener {
        private WeakReference<Activity> activityRef;

        public WeakAdCallback(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAdsLoaded() {
            ThemeStoreActivity mActivity = (ThemeStoreActivity) activityRef.get();
            if (mActivity != null) {
                // Takes as many ads as the pool reports as unique; for example, a count of 3 means
                // three nextNativeAd calls, each added to the queue.
                for (int i = mActivity.adPool.getUniqueNativeAdCount(); i > 0; i--) {
                    NativeAd mad = mActivity.adPool.nextNativeAd();
                    mActivity.nativeAds.add(mad);
                }
                try {
                    // The listener is notified only when at least one ad is queued; an exception
                    // it throws is caught here.
                    if (!mActivity.nativeAds.isEmpty() && mActivity.adReadyListener != null) {
                        mActivity.adReadyListener.onComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAdError(AdError error) {

        }
    }




    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The drawer is set up before its header is filled in.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_drawer);
        DrawerLayout drawerLayout = findViewById(R.id.drawer);
        drawerFragment.setUp(R.id.fragment_drawer, drawerLayout, toolbar);

        // The header reads "Theme" when either ThemeSelection theme flag is set, and the app name
        // otherwise.
        String headerTitle = ThemeSelection.openThemes || ThemeSelection.openEdgeThemes ? "Theme" : getResources().getString(R.string.app_name_s8);
        drawerFragment.setHeader(headerTitle, getResources().getString(R.string.app_email), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher2));

        messenger = new ToastHelper(this);
        // Created before loadAds, which skips loading while adPool is null.
        adPool = new NativeAdsManager(getApplicationContext(), AppConfig.getFacebookAdText(this), 1);
        loadAds();



        // The interstitial is created before the first load and before its listener is set.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Loading again after each close means the next showInterstitial can find a loaded
                // ad.
                loadInterstitialAd();
            }

            public void onAdLeftApplication() {
                // The first time an ad leads out of the app is saved as "adv_success" and
                // committed once; later click-outs write nothing.
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    editor.putBoolean("adv_success", AppConfig.advSuccess);
                    editor.commit();
                }
            }
        });

        
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key press going down is handled here; every other key goes to the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        try {
            // An open drawer takes the back press first. Each check below runs in its own try, so
            // an exception moves on to the next check.
            if (drawerFragment.isDrawerOpen()) {
                drawerFragment.closeDrawer();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (currentFragment != null && currentFragment instanceof Ring_Fragment) {
                // The current fragment handles back itself first; if it returns false, the default
                // back handling runs.
                if (((Ring_Fragment) currentFragment).returnToFirstPage()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (currentFragment != null && currentFragment instanceof Notification_Fragment) {
                if (((Notification_Fragment) currentFragment).handleBackPress()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            if (currentFragment != null && currentFragment instanceof Activity_Theme_Fragment) {
                if (((Activity_Theme_Fragment) currentFragment).handleBackPress()) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other results are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1234) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Logger.info("ThemeStoreActivity", "Success");
                    }
                }
            } else if (intent != null) {
                try {
                    Uri contentUri = intent.getData();
                    if (contentUri != null) {
                        // Reads the first row of the returned contact and uses its "_id" column as
                        // the contact id.
                        Cursor cursor = managedQuery(contentUri, null, null, null, null);
                        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String sid = cursor.getString(cursor.getColumnIndex("_id"));
                            String rPath = ThemeSelection.contactRingtonePath;
                            // Does nothing unless both the contact id and the ringtone path from
                            // ThemeSelection are non-empty.
                            if (sid != null && !sid.isEmpty() && rPath != null && !rPath.isEmpty()) {
                                File mFile = new File(rPath);
                                // An existing file is given to the contact at once and a toast is
                                // posted. A missing file is downloaded from the server category
                                // folder by its file name, with each '+' replaced by "%23", and
                                // given to the contact when the download completes.
                                if (mFile.exists()) {
                                    RingtoneHelper.setRingtoneForContact(this, -1, rPath, rPath, sid);
                                    pendingMessage = "<font color=\"#00bf12\">" + getString(R.string.legacy_ringtone_added) + "</font>  ,  ^ _ ^";
                                    Message msg = Message.obtain();
                                    messageHandler.sendMessage(msg);
                                } else {
                                    String ringImgUrl = (JniUtils.getSERVERIMAGEUPFOLDERCATEGORY() + mFile.getName()).replace("+", "%23");
                                    downloadRingtone(ringImgUrl, rPath, sid);
                                }
                                // The interstitial is shown in both cases, even while a download
                                // is still running.
                                showInterstitial();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the parent folder if needed, then queues a high-priority request with the default
     * retry policy on a new download manager for each call. That manager is released on completion
     * or on failure.
     */
    protected void downloadRingtone(String ringNotificationUrl, final String mFileName, final String sid) {
        try {
            Uri downloadUri = Uri.parse(ringNotificationUrl);
            Uri destinationUri = Uri.parse(mFileName);
            File destinationFile = new File(mFileName);
            File rdir = destinationFile.getParentFile();
            if (rdir != null && !rdir.exists()) {
                rdir.mkdirs();
            }
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri)
                    .setPriority(Priority.HIGH);

            final ThinDownloadManager thinDownloadManager = new ThinDownloadManager();
            downloadRequest.setStatusListener(new DownloadStatusListenerV1() {
                // Progress is ignored and a failure only releases the manager; the ringtone is
                // added only after a complete download.
                public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                    thinDownloadManager.release();
                }

                public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                }

                // Does the same contact assignment and toast as the existing-file branch in
                // onActivityResult. The toast goes through messageHandler rather than being shown
                // directly.
                public void onDownloadComplete(DownloadRequest downloadRequest) {
                    try {
                        RingtoneHelper.setRingtoneForContact(ThemeStoreActivity.this, -1, mFileName, mFileName, sid);
                        pendingMessage = "<font color=\"#00bf12\">" + getString(R.string.legacy_ringtone_added) + "</font>  ,  ^ _ ^";
                        Message msg = Message.obtain();
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    thinDownloadManager.release();
                }
            });
            thinDownloadManager.add(downloadRequest);
        } catch (Throwable e2) {
            e2.printStackTrace();

        }
    }


    /**
     * The positions follow the drawer order: 0 wallpapers, 1 themes, 2 ringtones, 3 notifications,
     * and 4 starts a separate activity without replacing the fragment. A fragment already
     * registered under its tag is reused, otherwise a new one is made, and currentFragment is
     * updated so onKeyDown can route back presses to it. Failures in cases 2 and 3 are ignored
     * without printing.
     */
    @Override
    public void onResult(int position) {
        switch (position) {
            case 0:
                try {
                    setTitle(R.string.wallpaper);
                    currentFragment = getSupportFragmentManager().findFragmentByTag("Activity_Latest_Category_Fragment");
                    if (currentFragment == null) {
                        currentFragment = new Activity_Latest_Category_Fragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment, "Activity_Latest_Category_Fragment").commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    setTitle(R.string.search_tab_themes);
                    currentFragment = getSupportFragmentManager().findFragmentByTag("Activity_Theme_Fragment");
                    if (currentFragment == null) {
                        currentFragment = new Activity_Theme_Fragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment, "Activity_Theme_Fragment").commit();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 2:
                try {
                    setTitle(R.string.ringtone_title);
                    currentFragment = getSupportFragmentManager().findFragmentByTag("Ring_Category");
                    if (currentFragment == null) {
                        currentFragment = new Ring_Fragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment, "Ring_Category").commit();
                } catch (Exception e3) {
                }
                break;
            case 3:
                try {
                    setTitle(R.string.quick_settings_notifications_label);
                    currentFragment = getSupportFragmentManager().findFragmentByTag("Notification_Category");
                    if (currentFragment == null) {
                        currentFragment = new Notification_Fragment();
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, currentFragment, "Notification_Category").commit();
                } catch (Exception e32) {
                }
                break;
            case 4:
                try {
                    startActivity(new Intent(this, VideoRingWallpaperTabActivity.class));
                } catch (Exception e4) {
                    try {
                        e4.printStackTrace();

                    } catch (Exception e5) {
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * An open drawer is closed instead of leaving the activity.
     */
    public void onBackPressed() {
        if (this.drawerFragment.isDrawerOpen()) {
            this.drawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated only while the drawer is closed.
        if (!this.drawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_feedback:
                startActivity(new Intent((Context) this, FeedActivity.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent((Context) this, HelpForYourActivity.class));
                return true;
            case R.id.menu_moreapp:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.play_more_apps))));
                return true;
            case R.id.menu_rateapp:
                AppConfig.showRateDialog(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * handleMessage runs on the thread whose looper was current when the activity was constructed.
     * It shows pendingMessage once and then empties it, so a second message with no new text shows
     * nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (pendingMessage != null && messenger != null && !TextUtils.isEmpty(pendingMessage)) {
                    messenger.showToast(pendingMessage);
                    pendingMessage = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set just before each message is sent to messageHandler; the handler empties it after showing
     * the toast.
     */
    private String pendingMessage = "";

    public boolean needTransparentBar() {
        return false;
    }


    @Override
    public void onDestroy() {
        // Removes the ad listeners and drops the ad references, so no load or close callback
        // reaches this activity afterwards.
        super.onDestroy();
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }

        if (adRequest != null) {
            adRequest = null;
        }
        if (adPool != null) {
            adPool.setListener((NativeAdsManager.Listener) null);
            adPool = null;
        }
        if (nativeAds != null) {
            nativeAds.clear();
            nativeAds = null;
        }
        
    }


    @Override
    public void registerCallback(VoidCallback listener) {
        // Replaces any listener set before; only the latest one is notified.
        this.adReadyListener = listener;
    }


}
