/*
 * Presents a tabbed catalogue whose mode number, 0 to 5, decides what fills the ViewPager: video
 * and live-wallpaper categories, 4K wallpapers, ringtones or notification sounds. Each mode reads
 * JSON cached in SharedPreferences, falls back to bundled data when the cache is empty, parses it
 * with Gson and appends one page fragment per category to the shared fragments list, which
 * setupViewPager then binds. Background downloads only rewrite the cache and its timestamp. Ring
 * actions hand their target through the pending* fields to short worker threads that drive
 * MusicPlayer2, while search, trial and purchase dialogs, push deep links and native ads run
 * alongside.
 */
package com.video.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.iab.GoogleIABListener;
import com.allarel.LauncherActivity;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.share.AppConfig;
import com.share.BaseActivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music2.MusicPlayer2;
import com.share.shareapp.music2.RingtoneHelper;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.music.utils.DimenUtils;
import com.share.shareapp.search.ExtendedEditText;
import com.share.shareapp.search.AccentInsensitiveSearch;
import com.share.shareapp.search.SearchEngine;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.IntCallback;
import com.share.shareapp.wallpaper.NetworkHelper;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.shareapp.wallpaper.WallpaperDetailActivity;
import com.share.shareapp.weather.WeatherActivity;
import com.share.ui.FlowLayout;
import com.share.ui.PopupDialog;
import com.share.util.DateUtils;
import com.share.util.DialogUtils;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;
import com.fenvilin.tools.recyclerview.BaseViewHolder;
import com.fenvilin.tools.recyclerview.RecyclerItemDelegate;
import com.fenvilin.tools.recyclerview.RecyclerViewUtils;
import com.video.adapter.CX_Adapter;
import com.video.api.ApiClient;
import com.video.api.ResultCallback;
import com.video.bean.BaseSearchBean;
import com.video.bean.Category;
import com.video.bean.Categorys;
import com.video.bean.CountryServer;
import com.video.bean.CountryServers;
import com.video.bean.LiveWallpaper;
import com.video.bean.SearchBean;
import com.video.bean.VideoItemBean;
import com.video.fragment.BaseViewPagerAdapter;
import com.video.fragment.CategoryFragment;
import com.video.fragment.FlowCategorysFragment;
import com.video.utils.AesEncodeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher, OnEditorActionListener and OnBackKeyListener for the search box,
 * GoogleIABListener for the purchase callbacks, and IntCallback, whose onResult codes switch the
 * catalogue mode or open a dialog.
 */
public class VideoRingWallpaperTabActivity extends BaseActivity implements TextWatcher,
        TextView.OnEditorActionListener, GoogleIABListener,
        ExtendedEditText.OnBackKeyListener, IntCallback {
    /**
     * Request code for the system write-settings screen. The result is never read in
     * onActivityResult; onResume instead checks pendingWriteSettings and asks
     * Settings.System.canWrite again.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1234;
    /**
     * Static, so it keeps its value across activity instances; onBackPressed reloads it from the
     * ShowDialogWhenBack preference before every use, so the stored preference decides.
     */
    public static boolean shouldShowQuitDialog = false;
    /**
     * Last vertical offset reported by the app bar listener registered in onCreate, updated on
     * every collapse or expand step.
     */
    public int appBarOffset;
    /**
     * Base URL put in front of ring file names and decrypted video ids. The ring and video page
     * builders return without adding any page while it is empty, so loadServerUrl has to run
     * before the first switchVideoMode.
     */
    public String serverUrl = "";
    /**
     * Current catalogue mode: 0 and 2 build video categories (2 also filters some and adds live
     * wallpaper pages), 1 live wallpapers, 3 4K wallpapers, 4 ring files, 5 notification sounds.
     * The stored VideoFromType preference supplies the default, 2 when it is absent.
     */
    public int videoFromType = 2;
    /**
     * Either 0 or 1, reread from CX_ADAPTER_YU by the video and ring page builders. Encrypted-id
     * thumbnails use the animated preview at positions whose remainder mod 8 equals this value.
     */
    public int alternateIndex = 0;
    /**
     * Launch flags read from intent extras in onCreate. They are checked in this order and the
     * first true one fixes the start mode: 3, then 4, then 5.
     */
    public boolean is4KWallpaper = false;
    public boolean isEdgeRing = false;
    public boolean isNotificationRing = false;
    /**
     * Ads delivered by NativeAdLoadedListener are appended here; onDestroy destroys each one and
     * then sets the list to null.
     */
    public List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * Categories of the video and live modes. switchVideoMode replaces it with an empty list for
     * modes 0 to 2, the parse methods fill it, and refreshSearchData uses it for hot tags in every
     * mode except 3, 4 and 5.
     */
    protected Categorys allCategorys = new Categorys();
    /**
     * Parsed feeds of the ring, notification and 4K modes, kept so refreshSearchData can build
     * search data and hot tags for whichever of these modes is current.
     */
    protected Categorys ringCategorys;
    protected Categorys notificationCategorys;
    protected Categorys wallpaperCategorys;
    /**
     * Latest result list from the search callback; null until a search returns, and dropped each
     * time initializeSearch rebuilds the search layout.
     */
    protected ArrayList<BaseSearchBean> searchResults;
    protected TextView searchButton;
    protected RecyclerView searchRecyclerView;
    /**
     * Suggestion list under the search box, created only in modes 4 and 5.
     */
    protected BaseRecyclerViewAdapter<BaseSearchBean> searchAdapter;
    protected RecyclerView doneSearchRecyclerView;
    /**
     * Grid of full ring cards that showDoneSearch builds from the current results.
     */
    protected BaseRecyclerViewAdapter<SearchBean> doneSearchAdapter;
    /**
     * Cached cell height for the result grid; 0 until the first card is bound, after which every
     * card reuses it.
     */
    protected int itemHeight;
    public AdLoader adLoader;
    /**
     * Nine gradient backgrounds for ring cards; each bind picks one from a random int modulo 9, so
     * a card's colour can change when it is rebound.
     */
    public static final int[] ringGradientDrawables = {R.drawable.ring_shape_gradient1, R.drawable.ring_shape_gradient2,
            R.drawable.ring_shape_gradient3, R.drawable.ring_shape_gradient4, R.drawable.ring_shape_gradient5,
            R.drawable.ring_shape_gradient6, R.drawable.ring_shape_gradient7, R.drawable.ring_shape_gradient8, R.drawable.ring_shape_gradient9};
    public static final int[] ringHeaderDrawables = {R.drawable.ring_shape_gradient_header1, R.drawable.ring_shape_gradient_header2,
            R.drawable.ring_shape_gradient_header3, R.drawable.ring_shape_gradient_header4};
    /**
     * Localized ring category names, applied by position to the parsed ring feed. The feed must
     * list its categories in this order and no more than these 29, or parseEdgeRings throws inside
     * its loop and no ring page is built.
     */
    public static final int[] ringCategoryTitles = new int[]{R.string.ringall, R.string.ringclassical, R.string.ringsound_effets,
            R.string.ringcomedy, R.string.ringmessgae_tones,
            R.string.ringsayings, R.string.ringregge, R.string.ringother,
            R.string.ringchildren, R.string.ringalternative,
            R.string.ringcountry, R.string.ringentertainment,
            R.string.ringrbsoul, R.string.ringhip_hop, R.string.ringdance,
            R.string.ringcontact_ringtones, R.string.ringworld,
            R.string.ringelectronica, R.string.ringpets__politics,
            R.string.ringchristian__gospel, R.string.ringholiday,
            R.string.ringrock, R.string.ringlatin, R.string.ringgames,
            R.string.ringpop, R.string.ringjazz,
            R.string.ringnews__politics, R.string.ringblues,
            R.string.ringbollywood};
    /**
     * Localized notification category names, applied by position in parseEdgeNotifications; the
     * same ordering rule holds, with a limit of 28 categories.
     */
    public static final int[] notificationCategoryTitles = new int[]{R.string.notificationall, R.string.notificationmessage_tones,
            R.string.notificationcomedy, R.string.notificationgames, R.string.notificationsound_effects,
            R.string.notificationentertainment, R.string.notificationsayings, R.string.notificationhip_hop,
            R.string.notificationother, R.string.notificationdance, R.string.notificationchildren,
            R.string.notificationpets__animals, R.string.notificationrock, R.string.notificationcountry,
            R.string.notificationlatin, R.string.notificationworld, R.string.notificationalternative,
            R.string.notificationelectronica, R.string.notificationclassical, R.string.notificationrbsoul,
            R.string.notificationjazz, R.string.notificationpop, R.string.notificationblues,
            R.string.notificationchristian__gospel, R.string.notificationholiday, R.string.notificationbollywood,
            R.string.notificationreggae, R.string.notificationnews__politics};
    /**
     * Localized 4K wallpaper category names, applied by position in parseUhdWallpapers; the feed
     * may list at most these 23 categories in this order.
     */
    public static final int[] wallpaperCategoryTitles = new int[]{R.string.wallpaperabstract, R.string.wallpapernature, R.string.wallpaperocean, R.string.wallpaperanimals,
            R.string.wallpapers10, R.string.wallpapers10plus, R.string.wallpapervehicles, R.string.wallpaperwomen, R.string.wallpaperarchitecture,
            R.string.wallpaperminimalist, R.string.wallpapergalaxy, R.string.wallpaperflowers, R.string.wallpapermusic, R.string.wallpapermacro,
            R.string.wallpaperbokeh, R.string.wallpaperaircrafts, R.string.wallpapermen,
            R.string.wallpaperwinter, R.string.wallpaperavenue, R.string.wallpapermaterial_designs, R.string.wallpaperfood,
            R.string.wallpaperwatercrafts, R.string.wallpaperbirds_eye_view};
    /**
     * Captures the text between leading and trailing runs of whitespace or space characters;
     * trimText replaces the whole match with that group, so an input of only spaces becomes empty.
     */
    private static final Pattern SPACE_TRIM_PATTERN = Pattern
            .compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");
    /**
     * Pages of the pager in display order. Every page builder appends to this one list and
     * setupViewPager hands it to a new adapter, so switchVideoMode must clear it before a new mode
     * is built or the old pages would stay in front.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Rating prompt helper, created again on every onResume by initRateDialog.
     */
    public fr.nicolaspomepuy.discreetapprate.AppRate rateHelper;
    protected InputMethodManager inputMethodManager;
    protected LinearLayout searchLayout;
    protected View searchBar;
    protected FlowLayout hotCityContainer;
    protected ImageView searchIcon;
    protected String searchText;
    /**
     * Bottom popup that holds searchLayout; replaced on every showSearchDialog and set to null by
     * hideSearchDialog.
     */
    protected PopupDialog searchDialog;
    protected SearchEngine.SearchCallback<BaseSearchBean> searchListener;
    protected ExtendedEditText searchInput;
    /**
     * Search engine over ring file names. It is created only in modes 4 and 5, the same modes in
     * which refreshSearchData feeds it, so no other mode touches it.
     */
    protected SearchEngine searchHelper;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FullScreenAdvert fullScreenAdvert;
    private BaseViewPagerAdapter pagerAdapter;
    /**
     * Hand-off to the worker threads: the main thread sets these four fields just before starting
     * a thread, and the thread reads them when it runs, so a second tap in between replaces the
     * first request.
     */
    private ImageView pendingView;
    private String pendingName;
    private String pendingUrl;
    private boolean pendingFlag;
    /**
     * Player for ring previews, downloads and assignment. It exists only in modes 4 and 5, and is
     * released on every mode switch, paused in onPause and released in onDestroy.
     */
    private MusicPlayer2 ringPlayer;
    private RecyclerView tabRecyclerView;
    private BaseRecyclerViewAdapter tabAdapter;
    private AppBarLayout appBarLayout;
    /**
     * One dialog slot shared by the set-ring dialog and both time-limit dialogs; each opener
     * dismisses whatever is showing before it replaces the slot, so only one of them is on screen
     * at a time.
     */
    private AlertDialog alertDialog = null;
    /**
     * Built in onCreate with the single product id from AppConfig. unlockAdvance starts its setup,
     * and the GoogleIABListener callbacks below report each step back to this activity.
     */
    private GoogleIabManager billingHelper = null;
    private ArrayList<String> productIds = null;
    /**
     * HTML text waiting for handler to show it; the billing callbacks set it and then post an
     * empty message as the trigger.
     */
    private String dialogMessage;
    private ToastHelper adHelper;
    private NavigationDrawerFragmentWallpaper navigationDrawer;
    private Toolbar toolbar;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * billing callbacks can post here and have the toast shown on that thread. The message carries
     * no data; dialogMessage is the payload.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Nothing queued means nothing to show; after each show the text is cleared, so a
                // second message without new text shows nothing.
                if (dialogMessage == null || adHelper == null || TextUtils.isEmpty(dialogMessage)) {
                    return;
                }
                adHelper.showToast(dialogMessage);
                dialogMessage = "";
            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        }
    };
    /**
     * Set once the write-settings screen has been opened. onResume clears it and, when permission
     * has now been granted, continues with the stored pendingName and pendingUrl; otherwise the
     * request is dropped.
     */
    private boolean pendingWriteSettings = false;
    /**
     * autoCheckEnabled gates the elapsed-time trial check in onResume, and trialCheckEnabled gates
     * the launch counter inside it.
     */
    private boolean autoCheckEnabled = true;
    private boolean trialCheckEnabled = true;

    /**
     * Reads new_versiontime_str (defaulting to, and overwriting, AppConfig.releaseDate) as a
     * yyyy-MM-dd date at midnight in the default time zone, and returns true while the current
     * time is at or before it. An unparsable date or any other exception returns false.
     * parseVideoCategoriesFiltered keeps the Top and Gril categories only when this returns false.
     */
    public static boolean isVersionOutdated() {
        try {
            final long nowTime = System.currentTimeMillis();
            Date startDate = null;
            SimpleDateFormat prettyFormat = new SimpleDateFormat("yyyy-MM-dd");
            AppConfig.releaseDate = MyApplication.getInstance().preferences.getString("new_versiontime_str", AppConfig.releaseDate);
            try {
                startDate = prettyFormat.parse(AppConfig.releaseDate);
            } catch (ParseException e) {
                EventReporter.reportError(e);
                return false;
            }
            if (startDate == null || nowTime <= startDate.getTime()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout and drawer come first, serverUrl is resolved before any
        // page is built, the start mode is chosen and built, and only then are the advert, billing
        // and ad helpers created.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_badge_tab_example_layout);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Expects the layout to hold the drawer fragment under fragment_drawer; setUp links it to
        // the DrawerLayout and the toolbar so the toolbar button opens it.
        navigationDrawer = (NavigationDrawerFragmentWallpaper) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        navigationDrawer.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);

        // Must come before switchVideoMode, because the ring and video page builders add no pages
        // while serverUrl is empty.
        loadServerUrl();

        View statusBar = findViewById(R.id.status_bar);
        // The status bar spacer is made visible only from KitKat on; below that it keeps the
        // visibility it was inflated with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);

        tabRecyclerView = findViewById(R.id.recyclerview_desired);

        appBarLayout = findViewById(R.id.app_bar_layout);

        searchIcon = findViewById(R.id.search_image);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AppLog", "search_image onClick");
                showSearchDialog();

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
            }
        });

        // Start mode: the stored preference first, then the first true intent flag overrides it.
        // Example: a stored 0 with isEdgeRing true and is4KWallpaper false gives mode 4.
        videoFromType = preferences.getInt("VideoFromType", videoFromType);
        is4KWallpaper = getIntent().getBooleanExtra("is4KWallpaper", is4KWallpaper);
        isEdgeRing = getIntent().getBooleanExtra("isEdgeRing", isEdgeRing);
        isNotificationRing = getIntent().getBooleanExtra("isNotificationRing", isNotificationRing);

        if (is4KWallpaper == true) {
            videoFromType = 3;
        } else if (isEdgeRing == true) {
            videoFromType = 4;
        } else if (isNotificationRing == true) {
            videoFromType = 5;
        }

        switchVideoMode(videoFromType);

        // Only the video modes refresh location, one second later on baseHandler; locationSuccess
        // then resolves serverUrl again from the stored country.
        if (videoFromType == 0
                || videoFromType == 2) {
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLocation(false, null);
                }
            }, 1000);
        }

        // Created after the first page build but before onResume, which calls showWithDelay on it;
        // refreshPageTracker also depends on it being set.
        fullScreenAdvert = new FullScreenAdvert(this, "VideoRingWallpaperTabActivity");

        // Single-product list for the billing manager; the resulting purchase state is later
        // stored under have_buy_static.
        productIds = new ArrayList<String>();
        productIds.add(AppConfig.productId);
        billingHelper = new GoogleIabManager(this, productIds);
        adHelper = new ToastHelper(this);

        loadNativeAds();


    }

    /**
     * Returns true only when this is not the first run, more than time_limit milliseconds have
     * passed since start_time, nothing is bought, and the expiration string is in the past or
     * cannot be parsed. The very first call stamps start_time and returns false. Example: start
     * one hour ago, limit 30 minutes, not bought, unparsable date → endDate stays null → true.
     */
    public static boolean isTrialExpired() {
        try {
            Date endDate = null;

            SharedPreferences preferences = MyApplication.getInstance().preferences;
            SharedPreferences.Editor editor = MyApplication.getInstance().editor;

            AppConfig.isFirst = preferences.getBoolean("is_first", AppConfig.isFirst);

            // First run: is_first is committed as false and the start time stamped both in
            // AppConfig and in storage, so every later call takes the else branch.
            if (AppConfig.isFirst) {
                AppConfig.isFirst = false;
                editor.putBoolean("is_first", false);
                editor.commit();
                AppConfig.startTime = System.currentTimeMillis();
                editor.putLong("start_time", AppConfig.startTime);
                editor.commit();
            } else {
                final long nowtime = System.currentTimeMillis();
                // A missing start_time defaults to now, which makes the elapsed time 0 and the
                // answer false.
                AppConfig.startTime = preferences.getLong("start_time", nowtime);
                AppConfig.timeLimit = preferences.getInt("time_limit", AppConfig.timeLimit);
                if (nowtime - AppConfig.startTime > AppConfig.timeLimit) {

                    AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                    if (!AppConfig.hasBought) {
                        SimpleDateFormat prettyFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The key carries the package name as a suffix, so each package keeps its
                        // own expiration string.
                        AppConfig.expirationDate = preferences.getString("next_10_day_time_str"+MyApplication.getInstance().getPackageName(), AppConfig.expirationDate);
                        try {
                            endDate = prettyFormat.parse(AppConfig.expirationDate);
                        } catch (ParseException e) {
                            EventReporter.reportError(e);
                        }
                        // A date in the past and a date that could not be parsed both count as
                        // expired.
                        if (endDate != null && nowtime > endDate.getTime()) {
                            return true;
                        } else if (endDate == null) {
                            return true;
                        }
                    }

                }
            }


            return false;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume: the delayed interstitial, the rating prompt and any push deep link
        // still attached to the intent.
        fullScreenAdvert.showWithDelay();
        initRateDialog();

        // Checked here on every resume as well as in onNewIntent, so a link that arrives with the
        // launch intent is handled too.
        handleNotificationIntent();

        // Continues the set-ring flow after the write-settings screen; if permission is still
        // missing the flag is dropped and the user must tap set again.
        if (pendingWriteSettings) {
            pendingWriteSettings = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    showSetRingDialog(pendingName, pendingUrl);
                }
            }
        }


        try {
            // Once per day of the month the stored day is refreshed and the purchase flag read
            // again; on the same day no write happens. Example: stored 14, today 15 → 15 is
            // committed and have_buy_static reloaded.
            AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
            int day_in_preference_for_check_buy = DateUtils.getDayOfMonth();
            AppConfig.dayForCheckBuy = preferences.getInt("day_in_preference_for_check_buy", AppConfig.dayForCheckBuy);
            if (day_in_preference_for_check_buy != AppConfig.dayForCheckBuy) {
                editor.putInt("day_in_preference_for_check_buy", day_in_preference_for_check_buy);
                editor.commit();
                AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        // Reloads the flags that the trial check below depends on from storage.
        AppConfig.checkBuy = preferences.getBoolean("check_buy_static", AppConfig.checkBuy);
        AppConfig.advSuccess = preferences.getBoolean("adv_success", AppConfig.advSuccess);
        AppConfig.isFirst = preferences.getBoolean("is_first", AppConfig.isFirst);

        try {
            // Same first-run stamp as isTrialExpired, except that here the start time goes only to
            // storage and AppConfig.startTime is left as it was.
            if (AppConfig.isFirst) {
                AppConfig.isFirst = false;
                editor.putBoolean("is_first", false);
                editor.commit();
                final long nowtime = System.currentTimeMillis();
                editor.putLong("start_time", nowtime);
                editor.commit();
            } else {
                final long nowtime = System.currentTimeMillis();
                AppConfig.startTime = preferences.getLong("start_time", nowtime);
                AppConfig.timeLimit = preferences.getInt("time_limit", AppConfig.timeLimit);
                // Trial time used up and nothing bought: a past or unparsable expiration date
                // shows the time-limit advert dialog; the adv_success flag only selects which of
                // two identical checks runs.
                if (autoCheckEnabled && (nowtime - AppConfig.startTime) > AppConfig.timeLimit) {

                    AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                    if (!AppConfig.hasBought) {
                        // Counts launches after the trial period while launch counting is enabled
                        // and nothing is bought.
                        if (AppConfig.countLaunches && trialCheckEnabled && !AppConfig.hasBought) {
                            int tmpValue = AppConfig.launchCount % AppConfig.launchCycle;
                            AppConfig.launchCount++;
                        }

                        Date endDate = null;
                        SimpleDateFormat prettyFormat = new SimpleDateFormat("yyyy-MM-dd");
                        AppConfig.expirationDate = preferences.getString("next_10_day_time_str"+ getPackageName(), AppConfig.expirationDate);

                        if (!AppConfig.advSuccess) {
                            try {
                                endDate = prettyFormat.parse(AppConfig.expirationDate);
                            } catch (ParseException e) {
                                EventReporter.reportError(e);
                            }
                            if (endDate != null && nowtime > endDate.getTime()) {
                                showTimeLimitAdvDialog();
                            } else if (endDate == null) {
                                showTimeLimitAdvDialog();
                            }
                        } else {
                            try {
                                endDate = prettyFormat.parse(AppConfig.expirationDate);
                            } catch (ParseException e) {
                                EventReporter.reportError(e);
                            }

                            if (endDate != null && nowtime > endDate.getTime()) {
                                showTimeLimitAdvDialog();
                            } else if (endDate == null) {
                                showTimeLimitAdvDialog();
                            }

                        }
                    }

                }
            }


        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }


    }

    @Override
    public void onPause() {

        super.onPause();


        try {

            // Pauses a running preview so sound stops while the activity is not in front; errors
            // from the player are only reported.
            if (ringPlayer != null) {
                ringPlayer.pause(true);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i("AppLog", "finalize");

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        try {
            // Destroys every loaded native ad before the list and loader are dropped; a failure is
            // reported and teardown continues with the advert and player.
            for (UnifiedNativeAd adit : nativeAds) {
                adit.destroy();
            }

            nativeAds.clear();
            nativeAds = null;

            adLoader = null;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }


        fullScreenAdvert.destroy();

        try {
            // Releases the ring player, if any, so its resources are freed with the activity.
            if (ringPlayer != null) {
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        ringPlayer = null;
        try {
            // Drops any queued billing toast so none fires after destruction, then clears the
            // handler field.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in layers: close the drawer, return to page 0, leave a non-video mode for
        // the stored one, and only then finish or ask through the quit dialog.
        try {
            if (navigationDrawer.isDrawerOpen()) {
                navigationDrawer.closeDrawer();
                return;
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        if (viewPager != null) {
            if (viewPager.getCurrentItem() != 0) {
                viewPager.setCurrentItem(0);
                return;
            } else {
                // Modes 0 to 2 go on to quitting; modes 3 to 5 switch back to the stored mode
                // (default 2) and keep the activity open.
                if (videoFromType == 0
                        || videoFromType == 1
                        || videoFromType == 2) {
                } else {
                    videoFromType = preferences.getInt("VideoFromType", 2);
                    switchVideoMode(videoFromType);
                    return;
                }
            }
        }

        // The quit dialog appears only when the ShowDialogWhenBack preference is true; otherwise
        // the default back handling finishes the activity.
        shouldShowQuitDialog = preferences.getBoolean("ShowDialogWhenBack", shouldShowQuitDialog);
        if (!shouldShowQuitDialog) {
            super.onBackPressed();
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.a_0);
            builder.setMessage("Are you sure want to quit?");
            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    VideoRingWallpaperTabActivity.this.finish();
                }
            });
            // The negative button does not cancel; it opens the more-apps link stored in
            // resources, and a failure to start it is only reported.
            builder.setNegativeButton(R.string.more_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }

                }
            });

            // The neutral button opens the shared rating dialog from AppConfig.
            builder.setNeutralButton(R.string.settings_rate, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    AppConfig.showRateDialog(VideoRingWallpaperTabActivity.this);
                }
            });

            builder.show();
        } catch (Exception ex) {
            EventReporter.reportError(ex);
            super.onBackPressed();
        }
    }

    /**
     * Called after a location refresh; only serverUrl is updated here, pages already built are not
     * rebuilt until the next mode switch.
     */
    @Override
    public void locationSuccess() {
        loadServerUrl();
    }

    /**
     * Chooses serverUrl. The useCdn preference selects JniUtils.getDefaultServerPro; otherwise the
     * SLMap JSON (defaulting to JniUtils.getCountryServer) is searched for the stored COUNTRY, and
     * an empty match falls back to JniUtils.getDefaultServer. A blank COUNTRY therefore always
     * ends on that fallback.
     */
    public void loadServerUrl() {
        boolean useCDN = preferences.getBoolean("useCdn", false);

        if (useCDN) {
            serverUrl = JniUtils.getDefaultServerPro();
        } else {
            Gson gson = new Gson();
            CountryServers countryServers = gson.fromJson(preferences.getString("SLMap", JniUtils.getCountryServer()), CountryServers.class);

            serverUrl = findServerForCountry(preferences.getString("COUNTRY", ""), countryServers);
            if (TextUtils.isEmpty(serverUrl)) {
                serverUrl = JniUtils.getDefaultServer();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is routed to the billing helper; 100 is the contact picker started by the contact
        // button of the set-ring dialog.
        if (requestCode == 10001) {
            try {
                if (billingHelper == null || billingHelper.getHelper() == null) {
                    return;
                }
                // Pass on the activity result to the billing helper
                billingHelper.getHelper().handleActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            try {
                Uri contactData = data.getData();
                if (contactData != null) {
                    // managedQuery leaves the cursor to the activity to manage, which is why it is
                    // not closed here.
                    @SuppressWarnings("deprecation")
                    Cursor c = managedQuery(contactData, null, null, null,
                            null);
                    // A null, closed or empty cursor means no usable contact; nothing is assigned.
                    if (c == null || c.isClosed() || c.getCount() <= 0) {
                        return;
                    }
                    c.moveToFirst();

                    int column = c.getColumnIndex(ContactsContract.Contacts._ID);
                    String contactId = c.getString(column);
                    final String path = ThemeSelection.contactRingtonePath;
                    if (contactId != null && !contactId.isEmpty() && path != null && !path.isEmpty()) {
                        File sdfile = new File(path);
                        // A file already on disk is assigned at once; otherwise the remote name is
                        // rebuilt and the file downloaded before assignment.
                        if (sdfile.exists()) {
                            RingtoneHelper.setRingtoneForContact(this, -1, path, path, contactId);
                            Toast toast = Toast.makeText(this, R.string.legacy_ringtone_added, Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // The local file name stores the two # separators as _, so the first
                            // two _ are turned back into %23. Example: x_1200_Song_Name.mp3
                            // becomes x%231200%23Song_Name.mp3, appended to the ring base URL in
                            // mode 4 or the notification base URL otherwise.
                            String path4MusicPath = videoFromType == 4 ? JniUtils.getRingRawURL() : JniUtils.getNotificationRawURL();
                            String fromMusicPath = path4MusicPath + sdfile.getName();
                            fromMusicPath = fromMusicPath.replaceFirst("_", "%23").replaceFirst("_", "%23");

                            downloadAndSetRingtone(fromMusicPath, path, contactId);
                        }

                        // Shows the delayed interstitial after an assignment starts.
                        refreshPageTracker();
                    }
                }

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        }

    }

    /**
     * Rebuilds the four-entry tab strip on every mode switch. Tab positions map to modes: 0 the
     * stored video mode, 1 ring mode 4, 2 notification mode 5, 3 4K mode 3.
     */
    private void setupTabs(final int mode) {
        tabAdapter = new BaseRecyclerViewAdapter<String>();

        tabAdapter.setDelegate(new RecyclerItemDelegate<String>() {
            // Highlighted tab index, owned by this delegate; each setupTabs call creates a new
            // delegate, so it always starts from the current mode.
            private int selectedPosition = 0;

            @Override
            public boolean areItemsTheSame(String objectA, String objectB) {
                return itemsEqual(objectA, objectB);
            }

            @Override
            public boolean areContentsTheSame(String objectA, String objectB) {
                return contentsEqual(objectA, objectB);
            }

            {
                // Instance initializer: mode 3 highlights tab 3, mode 4 tab 1, mode 5 tab 2, and
                // every other mode keeps tab 0.
                if(VideoRingWallpaperTabActivity.this.videoFromType == 3) {
                    selectedPosition = 3;
                } else if(VideoRingWallpaperTabActivity.this.videoFromType == 4) {
                    selectedPosition = 1;
                } else if(VideoRingWallpaperTabActivity.this.videoFromType == 5) {
                    selectedPosition = 2;
                }
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.item_desired_job_title;
            }

            // Item ids are positions, which holds because the tab list is fixed at four entries.
            @Override
            public long getItemIdFor(String item,int position) {
                return getItemIdAt(item, position);
            }

            public long getItemIdAt(String item, int position) {
                return position;
            }



            @Override
            public void bindViewHolder(BaseViewHolder holder, final int position, String item) {
                bindTabView(holder, position, item);
            }

            public void bindTabView(BaseViewHolder holder, final int position, String item) {
                final TextView toolbarTitle = holder.getView(R.id.tv_item_name);
                toolbarTitle.setText(item);
                toolbarTitle.setTextColor(Color.WHITE);

                // The selected tab gets the first header drawable and white text; the others get
                // the second drawable and dark grey 0xff484848 text.
                if (selectedPosition == position) {
                    toolbarTitle.setBackgroundResource(R.drawable.media_header1);
                    toolbarTitle.setTextColor(Color.WHITE);
                } else {
                    toolbarTitle.setBackgroundResource(R.drawable.media_header2);
                    toolbarTitle.setTextColor(0xff484848);
                }

                holder.itemView.setOnClickListener(v -> onTabSelected(position, v));
            }

            // Redraws the old and the new tab, then maps the position to a mode and rebuilds
            // everything through switchVideoMode, which in turn replaces this adapter.
            private void onTabSelected(int position, View v) {
                tabAdapter.notifyItemChanged(selectedPosition);
                selectedPosition = position;
                tabAdapter.notifyItemChanged(selectedPosition);


                videoFromType = preferences.getInt("VideoFromType", videoFromType);

                if(selectedPosition == 3) {
                    videoFromType = 3;
                } else if(selectedPosition == 1) {
                    videoFromType = 4;
                } else if(selectedPosition == 2) {
                    videoFromType = 5;
                } else if(selectedPosition == 0) {
                    // Tab 0 returns to the stored video mode, defaulting to 2.
                    videoFromType = preferences.getInt("VideoFromType", 2);
                }

                switchVideoMode(videoFromType);
                tabRecyclerView.smoothScrollToPosition(position);
            }

            public boolean itemsEqual(String objectA, String objectB) {
                try {
                    return objectA.equals(objectB);
                } catch (Exception ex) {
                    return false;
                }
            }

            public boolean contentsEqual(String objectA, String objectB) {
                try {
                    return objectA.equals(objectB);
                } catch (Exception ex) {
                    return false;
                }
            }
        });

        List<String> tabs = new ArrayList<String>();
        tabs.add(getString(R.string.a4f));
        tabs.add(getString(R.string.ringtone_title));
        tabs.add(getString(R.string.quick_settings_notifications_label));
        tabs.add(getString(R.string.wallpaper));
        tabAdapter.setItems(tabs);


        // setupTabs runs on every mode switch, so the spacing decoration is added only once.
        if (tabRecyclerView.getItemDecorationCount() == 0) {
            tabRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 20, 5, 5));
        }

        tabRecyclerView.setLayoutManager(new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabRecyclerView.setAdapter(tabAdapter);

        // In 4K mode the last tab is highlighted, so the strip scrolls to bring it into view.
        if(this.videoFromType == 3) {
            tabRecyclerView.scrollToPosition(3);
        }
    }

    /**
     * Tears down every page of the current mode and builds the given one. Removal runs in one
     * fragment transaction that is executed at once, so the old fragments are gone before new ones
     * are added to the same pager; an error during teardown is reported and building still goes
     * ahead.
     */
    public void switchVideoMode(int videoFromType) {


        try {
            // Logs each mode switch as an analytics event with the mode number as its value.
            EventReporter.logEventWithValue("VideoFromType", "w", "" + videoFromType);
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        try {

            if (fragments != null) {
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commit();
                getSupportFragmentManager().executePendingTransactions();
            }

            tabLayout.removeAllTabs();
            viewPager.removeAllViews();

            pagerAdapter.clearFragments();

            fragments.clear();
        } catch (Throwable ex) {
            EventReporter.reportError(ex);
        }

        searchIcon.setVisibility(View.VISIBLE);

        // Video modes start from a fresh, empty allCategorys that the parse methods fill; modes 3
        // to 5 keep their own category fields instead.
        if (videoFromType == 0) {
            allCategorys = new Categorys();
            allCategorys.setItems(new ArrayList<Category>());
            loadVideoCategories();

            releaseRingPlayer();
        } else if (videoFromType == 1) {
            allCategorys = new Categorys();
            allCategorys.setItems(new ArrayList<Category>());
            loadLiveWallpapers();
            releaseRingPlayer();
        } else if (videoFromType == 2) {
            allCategorys = new Categorys();
            allCategorys.setItems(new ArrayList<Category>());
            loadVideoCategoriesCached();
            releaseRingPlayer();
        } else if (videoFromType == 3) {
            loadUhdWallpapers();
            releaseRingPlayer();
        } else if (videoFromType == 4) {
            searchIcon.setVisibility(View.VISIBLE);
            loadEdgeRings();
            releaseRingPlayer();

            try {
                ringPlayer = new MusicPlayer2(getApplicationContext());
            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }

        } else if (videoFromType == 5) {
            searchIcon.setVisibility(View.VISIBLE);
            loadEdgeNotifications();
            releaseRingPlayer();
            try {
                ringPlayer = new MusicPlayer2(getApplicationContext());
            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }

        }

        // Refreshes the adapter that the builders have just installed through setupViewPager.
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }


        setupTabs(videoFromType);
    }

    /**
     * Cache-first load used by every mode: an empty VideoCategorys cache parses the bundled
     * JniUtils.getCategory data and downloads if online, or toasts if not; a filled cache is
     * parsed and downloaded again once videoTime is more than 24 hours (86,400,000 ms) old.
     * Downloads only rewrite the cache, so new data appears the next time the mode is built.
     */
    public void loadVideoCategories() {

        try {
            String categoryCache = preferences.getString("VideoCategorys", "");

            if (TextUtils.isEmpty(categoryCache) == true) {

                parseVideoCategories(JniUtils.getCategory());

                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                    downloadVideoCategories();
                } else {
                    Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }
            } else {
                parseVideoCategories(categoryCache);

                // A missing videoTime defaults to now, which never triggers a refresh. Example: a
                // stamp 25 hours old gives 90,000,000 ms, above the limit, so a download starts.
                long videoTime = MyApplication.getInstance().preferences.getLong("videoTime", System.currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                    downloadVideoCategories();
                }
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Writes the text back to the cache, so bundled data becomes the cache on the first run, adds
     * every parsed category to allCategorys and builds one page per category. An empty argument
     * falls back to the bundled text; a parse error is reported and no page is added.
     */
    public void parseVideoCategories(String categoryCache) {

        try {
            if (TextUtils.isEmpty(categoryCache)) {
                categoryCache = JniUtils.getCategory();
            }

            editor.putString("VideoCategorys", categoryCache);
            editor.commit();
            Gson gson = new Gson();
            Categorys categorys = gson.fromJson(categoryCache, Categorys.class);

            allCategorys.getItems().addAll(categorys.getItems());

            addVideoCategoryPages(categorys);
        } catch (Throwable ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Same cache rule for the LiveWallpapers key with bundled ApiClient.liveWallpaperLocal. It
     * shares the videoTime stamp with the video categories, so a download of either one resets the
     * age of both.
     */
    public void loadLiveWallpapers() {

        try {
            String wallpapers = preferences.getString("LiveWallpapers", "");

            if (TextUtils.isEmpty(wallpapers)) {
                parseLiveWallpapers(ApiClient.liveWallpaperLocal);

                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                    downloadLiveWallpapers();
                } else {
                    Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }
            } else {

                long videoTime = MyApplication.getInstance().preferences.getLong("videoTime", System.currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                    downloadLiveWallpapers();
                }

                parseLiveWallpapers(wallpapers);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Parses a JSON array of LiveWallpaper entries, converts them with toCategorys and builds
     * pages with an empty type string; the text is stored back to the cache first.
     */
    public void parseLiveWallpapers(String wallpaperText) {
        try {
            if (TextUtils.isEmpty(wallpaperText)) {
                wallpaperText = ApiClient.liveWallpaperLocal;
            }

            editor.putString("LiveWallpapers", wallpaperText);
            editor.commit();
            Gson gson = new Gson();
            List<LiveWallpaper> liveWallpapers = gson.fromJson(wallpaperText, new TypeToken<List<LiveWallpaper>>() {
            }.getType());

            Categorys categorys = toCategorys(liveWallpapers);


            try {

                addLiveWallpaperPages(liveWallpapers, categorys, "");

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Same cache rule with the UHDWallpapers key, bundled ApiClient.uhdLocalData and its own
     * UHDTime stamp.
     */
    public void loadUhdWallpapers() {
        try {
            String wallpaperText = preferences.getString("UHDWallpapers", "");

            if (TextUtils.isEmpty(wallpaperText)) {

                parseUhdWallpapers(ApiClient.uhdLocalData);

                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                    downloadUhdWallpapers();
                } else {
                    Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }

            } else {

                long videoTime = MyApplication.getInstance().preferences.getLong("UHDTime", System.currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                    downloadUhdWallpapers();
                }

                parseUhdWallpapers(wallpaperText);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Parses the 4K categories into wallpaperCategorys, renames them by position from the title
     * array and builds the 4K pages with the type none; an empty argument uses the bundled data.
     */
    public void parseUhdWallpapers(String wallpaperText) {
        try {
            if (TextUtils.isEmpty(wallpaperText)) {
                wallpaperText = ApiClient.uhdLocalData;
            }

            editor.putString("UHDWallpapers", wallpaperText);
            editor.commit();
            Gson gson = new Gson();
            wallpaperCategorys = gson.fromJson(wallpaperText, Categorys.class);
            int i = 0;
            // Positional rename: item i gets wallpaperCategoryTitles[i], so the feed order must
            // match the order of that array.
            for (Category category : wallpaperCategorys.getItems()) {
                category.setName(getString(wallpaperCategoryTitles[i]));
                i++;
            }


            try {

                addUhdCategoryPages(wallpaperCategorys, "none");

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Same cache rule with the EdgeRings key, bundled ApiClient.ringLocal and the EdgeRingTime
     * stamp.
     */
    public void loadEdgeRings() {
        try {
            String wallpaperText = preferences.getString("EdgeRings", "");

            if (TextUtils.isEmpty(wallpaperText)) {

                parseEdgeRings(ApiClient.ringLocal);

                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                    downloadEdgeRings();
                } else {
                    Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }

            } else {

                long videoTime = MyApplication.getInstance().preferences.getLong("EdgeRingTime", System.currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                    downloadEdgeRings();
                }

                parseEdgeRings(wallpaperText);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Parses ring categories into ringCategorys, renames them by position from ringCategoryTitles
     * and builds ring pages of type ring; the text is cached first.
     */
    public void parseEdgeRings(String wallpaperText) {
        try {
            if (TextUtils.isEmpty(wallpaperText)) {
                wallpaperText = ApiClient.ringLocal;
            }

            editor.putString("EdgeRings", wallpaperText);
            editor.commit();
            Gson gson = new Gson();
            ringCategorys = gson.fromJson(wallpaperText, Categorys.class);
            int i = 0;
            for (Category category : ringCategorys.getItems()) {
                category.setName(getString(ringCategoryTitles[i]));
                i++;
            }


            try {

                addRingCategoryPages(ringCategorys, "ring");

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Same cache rule with the EdgeNotifications key, bundled ApiClient.notificationLocal and the
     * EdgeNotificationTime stamp.
     */
    public void loadEdgeNotifications() {

        try {
            String wallpaperText = preferences.getString("EdgeNotifications", "");

            if (TextUtils.isEmpty(wallpaperText)) {

                parseEdgeNotifications(ApiClient.notificationLocal);

                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                    downloadEdgeNotifications();
                } else {
                    Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }

            } else {

                long videoTime = MyApplication.getInstance().preferences.getLong("EdgeNotificationTime", System.currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                    downloadEdgeNotifications();
                }

                parseEdgeNotifications(wallpaperText);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Mirrors parseEdgeRings for notificationCategorys with type notification; both feed
     * addRingCategoryPages, so they share the same card layout and actions.
     */
    public void parseEdgeNotifications(String wallpaperText) {
        try {
            if (TextUtils.isEmpty(wallpaperText)) {
                wallpaperText = ApiClient.notificationLocal;
            }

            editor.putString("EdgeNotifications", wallpaperText);
            editor.commit();
            Gson gson = new Gson();
            notificationCategorys = gson.fromJson(wallpaperText, Categorys.class);
            int i = 0;
            for (Category category : notificationCategorys.getItems()) {
                category.setName(getString(notificationCategoryTitles[i]));
                i++;
            }


            try {

                addRingCategoryPages(notificationCategorys, "notification");

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Mode 2 form of loadVideoCategories: same cache key and refresh rule, but parsing goes
     * through parseVideoCategoriesFiltered.
     */
    private void loadVideoCategoriesCached() {

        try {
            String categoryCache = preferences.getString("VideoCategorys", "");

            if (TextUtils.isEmpty(categoryCache) == true) {

                parseVideoCategoriesFiltered(JniUtils.getCategory());

                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                    downloadVideoCategories();
                } else {
                    Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                }
            } else {
                parseVideoCategoriesFiltered(categoryCache);

                long videoTime = MyApplication.getInstance().preferences.getLong("videoTime", System.currentTimeMillis());
                if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                    downloadVideoCategories();
                }
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Keeps in allCategorys every category except film and All; Top and Gril are kept only while
     * isVersionOutdated returns false. Pages are then built from the full parsed list by
     * loadLiveWallpaperTabs, which also adds the live wallpaper pages and binds the pager.
     */
    public void parseVideoCategoriesFiltered(String categoryCache) {

        try {
            if (TextUtils.isEmpty(categoryCache)) {
                categoryCache = JniUtils.getCategory();
            }

            editor.putString("VideoCategorys", categoryCache);
            editor.commit();
            Gson gson = new Gson();
            Categorys categorys = gson.fromJson(categoryCache, Categorys.class);

            for (Category category : categorys.getItems()) {
                if (category.getName().equals("film")) {

                } else if (category.getName().equals("All")) {

                } else if (category.getName().equals("Top")) {
                    if (!isVersionOutdated()) {
                        allCategorys.getItems().add(category);
                    }
                } else if (category.getName().equals("Gril")) {
                    if (!isVersionOutdated()) {
                        allCategorys.getItems().add(category);
                    }
                } else {
                    allCategorys.getItems().add(category);
                }
            }

            loadLiveWallpaperTabs(categorys);

        } catch (Throwable ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Builds page 0 as a tag overview listing every category's icon and name, then one
     * CategoryFragment per category whose cards play, download or assign ring files. Returns
     * without pages when the list is null or serverUrl is empty; outside mode 2 it finishes by
     * binding the pager.
     */
    private void addRingCategoryPages(final Categorys categorys, final String type) {
        if (categorys == null || TextUtils.isEmpty(serverUrl)) {
            return;
        }

        // Reads the alternating index, then stages the flipped value (0 becomes 1, 1 becomes 0) on
        // the application editor; no commit follows in this method.
        alternateIndex = MyApplication.getInstance().preferences.getInt("CX_ADAPTER_YU", 0);
        MyApplication.getInstance().editor.putInt("CX_ADAPTER_YU", (alternateIndex + 1) % 2);

        Category iconCateogry = buildIconTagCategory(categorys);
        fragments.add(FlowCategorysFragment.newInstance(type, iconCateogry, serverUrl, 1, new CX_Adapter.AdapterCallback() {

            @Override
            public void onItemClick(View v, List<String> items, int position, String categoryId) {

                // Tag p opens page 1 + p mod n, page 0 being this overview. Example: 29 categories
                // and p = 3 → page 4.
                viewPager.setCurrentItem(1 + position % categorys.getItems().size());
            }

            @Override
            public String getImageUrl(int position, String categoryId) {
                return JniUtils.getUhdCover() + categoryId;
            }

            @Override
            public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                // Overview tiles get one of the nine gradients chosen at random; true is returned
                // after the image is set.
                pictureImageView.setImageResource(ringGradientDrawables[
                        Math.abs(new Random().nextInt()) % 9]);
                return true;
            }

            @Override
            public void bindTitle(TextView nameTextView, int position, String categoryId) {
                try {
                    // Titles wrap by position mod n and show underscores as spaces; a failure is
                    // reported and the view is still made visible.
                    nameTextView.setText(categorys.getItems().get(position % categorys.getItems().size()).getName().replace("_", " "));
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                nameTextView.setVisibility(View.VISIBLE);

            }

            @Override
            public int getItemHeight(float victualHeight) {
                // Overview tiles are half of victualHeight, while category cards below use 1.8
                // times it.
                return (int) (victualHeight * 0.5f);
            }
        }));

        for (final Category category : categorys.getItems()) {
            // The film and All filter only applies when the current mode is 2.
            if (videoFromType == 2) {
                if (category.getName().equals("film")) {
                    continue;
                }

                if (category.getName().equals("All")) {
                    continue;
                }
            }

            fragments.add(CategoryFragment.newInstance(type, category, serverUrl, 3, new CX_Adapter.LayoutCallback() {

                @Override
                public void onBindItem(final View v, final List<String> items, final int position, final String categoryId) {
                    // Remote file URL: serverUrl plus the id with # escaped as %23. Ids have the
                    // form prefix#count#name.ext and are split on # below.
                    final String ringUrl = serverUrl + categoryId.replace("#", "%23");

                    final ImageView ivPlay = v.findViewById(R.id.iv_play);
                    final View rlDown = v.findViewById(R.id.down_rl);
                    View rlFavorite = v.findViewById(R.id.favorite_rl);
                    // Buyers do not see the favorite button; for everyone else it opens the
                    // upgrade dialog.
                    if (AppConfig.hasBought) {
                        rlFavorite.setVisibility(View.GONE);
                    }

                    rlFavorite.setOnClickListener(view -> onFavoriteClick(view));
                    TextView downloadsView = v.findViewById(R.id.downloads);
                    try {
                        // Field 1 is the download count, shown compactly with integer division:
                        // 2500 → 2 K, 1500000 → 1 M, exactly 1000 stays 1000, exactly 1000000
                        // shows 1000 K. A non-numeric field is reported and the text is left as it
                        // was.
                        String downloadString = categoryId.split("#")[1].replace(".mp3", "").replace(".aac", "").replace("_", " ");
                        int downloads = Integer.parseInt(downloadString);
                        if (downloads > 1000000) {
                            downloads = downloads / 1000000;
                            downloadString = downloads + " M";
                        } else if (downloads > 1000) {
                            downloads = downloads / 1000;
                            downloadString = downloads + " K";
                        } else {
                            downloadString = downloads + "";
                        }

                        downloadsView.setText(downloadString);
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }

                    // All three actions pass the id with # replaced by _ as the local file name
                    // and the escaped remote URL as the source.
                    final View rlSet = v.findViewById(R.id.set_rl);
                    ivPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Play logs its analytics type as the page type and the category name
                            // joined by $.
                            requestPlayRing(ivPlay, categoryId.replace("#", "_"), ringUrl, true, type + "$" + category.getName());

                        }
                    });
                    rlDown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDownloadRing(ivPlay, categoryId.replace("#", "_"), ringUrl);

                        }
                    });
                    rlSet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestSetRingFromMenu(ivPlay, categoryId.replace("#", "_"), ringUrl);
                        }
                    });
                }

                @Override
                public void onItemClick(View v, List<String> items, int position, String categoryId) {
                }

                @Override
                public void bindTitle(TextView nameTextView, int position, String categoryId) {
                    try {
                        // Field 2 is the display name with its extension stripped and underscores
                        // shown as spaces; for example x#12#Rain_Drops.mp3 shows Rain Drops.
                        String ringName = categoryId.split("#")[2].replace(".mp3", "").replace(".aac", "").replace("_", " ");
                        nameTextView.setText(ringName);
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                    nameTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public String getImageUrl(int position, String categoryId) {
                    return JniUtils.getUhdSmall() + categoryId;
                }

                private void onFavoriteClick(View view) {
                    showTimeLimitDialog();
                }

                @Override
                public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                    pictureImageView.setImageResource(ringGradientDrawables[
                            Math.abs(new Random().nextInt()) % 9]);
                    return true;
                }

                @Override
                public int getLayoutRes() {
                    return R.layout.zedge_ringtone_item_pro;
                }

                @Override
                public int getItemHeight(float victualHeight) {
                    return (int) (victualHeight * 1.8F);
                }
            }));
        }

        // In mode 2 binding is left to addLiveWallpaperPages, which runs after all video pages
        // have been added.
        if (videoFromType != 2) {
            setupViewPager();
        }
    }

    /**
     * Adds one CategoryFragment per video category. A tap resolves the tapped item and every item
     * in the category into playable URLs, then opens VideoPlayActivity with the tapped URL plus
     * index-aligned URL, thumbnail and landscape arrays and the tapped position.
     */
    private void addVideoCategoryPages(final Categorys categorys) {
        if (categorys == null || TextUtils.isEmpty(serverUrl)) {
            return;
        }


        alternateIndex = MyApplication.getInstance().preferences.getInt("CX_ADAPTER_YU", 0);
        MyApplication.getInstance().editor.putInt("CX_ADAPTER_YU", (alternateIndex + 1) % 2);
        for (final Category category : categorys.getItems()) {
            if (videoFromType == 2) {
                if (category.getName().equals("film")) {
                    continue;
                }


                if (category.getName().equals("All")) {
                    continue;
                }

                if (!category.getName().equals("Top")) {
                    category.getName().equals("Gril");
                }

            }

            fragments.add(CategoryFragment.newInstance("livewallpaper", category, serverUrl, 3, new CX_Adapter.AdapterCallback() {

                @Override
                public void onItemClick(View v, final List<String> items, final int position, final String liveUrlOrId) {
                    // Items come in three forms, resolved the same way in the list loops below: an
                    // http(s) URL mapped by resolveVideoUrl, a JSON VideoItemBean starting with {,
                    // or an encrypted id passed through AesEncodeUtil.testDecrypt and wrapped with
                    // serverUrl and the mp4 suffix.
                    if (liveUrlOrId.startsWith("http://") || liveUrlOrId.startsWith("https://")) {

                        Intent intent = new Intent(VideoRingWallpaperTabActivity.this, VideoPlayActivity.class);
                        intent.putExtra("url", resolveVideoUrl(liveUrlOrId));
                        intent.putExtra("isLive", false);
                        intent.putExtra("category", category.getName());
                        intent.putExtra("smallUrl", getImageUrl(position, liveUrlOrId));
                        intent.putExtra("POSITION_ID", position);

                        String urls[] = new String[items.size()];
                        String imgUrls[] = new String[items.size()];
                        boolean showSys[] = new boolean[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            imgUrls[i] = getImageUrl(i, items.get(i));
                            if (items.get(i).startsWith("http://") || items.get(i).startsWith("https://")) {
                                urls[i] = resolveVideoUrl(items.get(i));
                                showSys[i] = false;

                            } else if (items.get(i).startsWith("{")) {
                                VideoItemBean item = JsonUtil.fromJson(items.get(i), VideoItemBean.class);
                                // VideoItemBean type 0 holds an encrypted id, type 1 a thumbnail
                                // URL turned into a video URL, type 2 a direct video URL; any
                                // other type leaves that array slot null.
                                switch (item.getType()) {
                                    case 0: {
                                        String id = AesEncodeUtil.testDecrypt(item.getVideoId());
                                        urls[i] = serverUrl + id + JniUtils.getMp4UrlEnd();
                                        showSys[i] = item.isLandscape();
                                        break;
                                    }
                                    case 1:
                                        urls[i] = resolveVideoUrl(item.getThumb());
                                        showSys[i] = item.isLandscape();
                                        break;
                                    case 2:
                                        urls[i] = item.getVideo();
                                        showSys[i] = item.isLandscape();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                String id = AesEncodeUtil.testDecrypt(items.get(i));
                                urls[i] = serverUrl + id + JniUtils.getMp4UrlEnd();
                                showSys[i] = false;
                            }
                        }

                        // The three arrays stay index-aligned with items, so POSITION_ID selects
                        // the same entry in each of them.
                        intent.putExtra("LANDSCAPE_ARRAY", showSys);
                        intent.putExtra("IMAGE_ARRAY", imgUrls);
                        intent.putExtra("URLS_ARRAY", urls);
                        intent.putExtra("needShowLandscape", false);
                        startActivity(intent);
                    } else if (liveUrlOrId.startsWith("{")) {
                        VideoItemBean item = JsonUtil.fromJson(liveUrlOrId, VideoItemBean.class);
                        Intent intent = new Intent(VideoRingWallpaperTabActivity.this, VideoPlayActivity.class);
                        switch (item.getType()) {
                            case 0: {
                                String id = AesEncodeUtil.testDecrypt(item.getVideoId());
                                intent.putExtra("url", serverUrl + id + JniUtils.getMp4UrlEnd());
                                break;
                            }
                            case 1:
                                intent.putExtra("url", resolveVideoUrl(item.getThumb()));
                                break;
                            case 2:
                                intent.putExtra("url", item.getVideo());
                                break;
                            default:
                                break;
                        }

                        // Only a JSON item can ask for landscape on the opened video itself; the
                        // other two forms pass false.
                        intent.putExtra("needShowLandscape", item.isLandscape());
                        intent.putExtra("isLive", false);
                        intent.putExtra("category", category.getName());
                        intent.putExtra("smallUrl", getImageUrl(position, liveUrlOrId));
                        intent.putExtra("POSITION_ID", position);

                        String urls[] = new String[items.size()];
                        String imgUrls[] = new String[items.size()];
                        boolean showSys[] = new boolean[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            imgUrls[i] = getImageUrl(i, items.get(i));
                            if (items.get(i).startsWith("http://") || items.get(i).startsWith("https://")) {
                                urls[i] = resolveVideoUrl(items.get(i));
                                showSys[i] = false;
                            } else if (items.get(i).startsWith("{")) {
                                VideoItemBean listItem = JsonUtil.fromJson(items.get(i), VideoItemBean.class);
                                switch (listItem.getType()) {
                                    case 0: {
                                        String id = AesEncodeUtil.testDecrypt(listItem.getVideoId());
                                        urls[i] = serverUrl + id + JniUtils.getMp4UrlEnd();
                                        showSys[i] = listItem.isLandscape();
                                        break;
                                    }
                                    case 1:
                                        urls[i] = resolveVideoUrl(listItem.getThumb());
                                        showSys[i] = listItem.isLandscape();
                                        break;
                                    case 2:
                                        urls[i] = listItem.getVideo();
                                        showSys[i] = listItem.isLandscape();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                String id = AesEncodeUtil.testDecrypt(items.get(i));
                                urls[i] = serverUrl + id + JniUtils.getMp4UrlEnd();
                                showSys[i] = false;
                            }

                        }

                        intent.putExtra("LANDSCAPE_ARRAY", showSys);
                        intent.putExtra("IMAGE_ARRAY", imgUrls);
                        intent.putExtra("URLS_ARRAY", urls);
                        startActivity(intent);
                    } else {
                        String id = AesEncodeUtil.testDecrypt(liveUrlOrId);

                        Intent intent = new Intent(VideoRingWallpaperTabActivity.this, VideoPlayActivity.class);
                        intent.putExtra("url", serverUrl + id + JniUtils.getMp4UrlEnd());
                        intent.putExtra("isLive", false);
                        intent.putExtra("category", category.getName());
                        intent.putExtra("smallUrl", getImageUrl(position, liveUrlOrId));
                        intent.putExtra("POSITION_ID", position);

                        String urls[] = new String[items.size()];
                        String imgUrls[] = new String[items.size()];
                        boolean showSys[] = new boolean[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            imgUrls[i] = getImageUrl(i, items.get(i));
                            if (items.get(i).startsWith("http://") || items.get(i).startsWith("https://")) {
                                urls[i] = resolveVideoUrl(items.get(i));
                                showSys[i] = false;
                            } else if (items.get(i).startsWith("{")) {
                                VideoItemBean item = JsonUtil.fromJson(items.get(i), VideoItemBean.class);
                                switch (item.getType()) {
                                    case 0: {
                                        String fileId = AesEncodeUtil.testDecrypt(item.getVideoId());
                                        urls[i] = serverUrl + fileId + JniUtils.getMp4UrlEnd();
                                        showSys[i] = item.isLandscape();
                                        break;
                                    }
                                    case 1:
                                        urls[i] = resolveVideoUrl(item.getThumb());
                                        showSys[i] = item.isLandscape();
                                        break;
                                    case 2:
                                        urls[i] = item.getVideo();
                                        showSys[i] = item.isLandscape();
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                id = AesEncodeUtil.testDecrypt(items.get(i));
                                urls[i] = serverUrl + id + JniUtils.getMp4UrlEnd();
                            }

                        }

                        intent.putExtra("LANDSCAPE_ARRAY", showSys);
                        intent.putExtra("IMAGE_ARRAY", imgUrls);
                        intent.putExtra("URLS_ARRAY", urls);
                        intent.putExtra("needShowLandscape", false);
                        startActivity(intent);
                    }

                }

                @Override
                public void bindTitle(TextView nameTextView, int position, String liveUrlOrId) {

                }

                // Thumbnail choice: URLs are used as given, JSON types 1 and 2 use their thumb
                // field, and encrypted ids build either the mini image URL or the animated one.
                // Example with alternateIndex 1: positions 1, 9 and 17 get the animated preview,
                // all others the mini image.
                @Override
                public String getImageUrl(int position, String liveUrlOrId) {
                    String thumb = "";
                    if (liveUrlOrId.startsWith("http://") || liveUrlOrId.startsWith("https://")) {
                        thumb = liveUrlOrId;
                    } else if (liveUrlOrId.startsWith("{")) {
                        VideoItemBean item = JsonUtil.fromJson(liveUrlOrId, VideoItemBean.class);
                        switch (item.getType()) {
                            case 0: {
                                String id = AesEncodeUtil.testDecrypt(item.getVideoId());

                                String mi = serverUrl + JniUtils.getMiniUrlBegin() + id + JniUtils.getMiniUrlEnd();
                                String gif = serverUrl + id + JniUtils.getGifUrlEnd();

                                // One item in eight shows the animated preview
                                if (position % 8 != alternateIndex) {
                                    thumb = mi;
                                } else {
                                    thumb = gif;
                                }
                                break;
                            }
                            case 1:
                                thumb = item.getThumb();
                                break;
                            case 2:
                                thumb = item.getThumb();
                                break;
                            default:
                                thumb = item.getThumb();
                        }
                    } else {

                        String id = AesEncodeUtil.testDecrypt(liveUrlOrId);

                        String mi = serverUrl + JniUtils.getMiniUrlBegin() + id + JniUtils.getMiniUrlEnd();
                        String gif = serverUrl + id + JniUtils.getGifUrlEnd();

                        if (position % 8 != alternateIndex) {
                            thumb = mi;
                        } else {
                            thumb = gif;
                        }

                    }

                    return thumb;
                }

                @Override
                public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                    return false;
                }

                @Override
                public int getItemHeight(float victualHeight) {
                    return (int) (victualHeight * 1.8F);
                }


            }));
        }

        if (videoFromType != 2) {
            setupViewPager();
        }
    }

    /**
     * Same shape as the ring pages for 4K wallpapers: an overview page, then one page per category
     * whose tap opens WallpaperDetailActivity. The type string is passed where the other builders
     * pass serverUrl, so an empty type skips the whole build.
     */
    private void addUhdCategoryPages(final Categorys categorys, final String type) {
        if (categorys == null || TextUtils.isEmpty(type)) {
            return;
        }


        alternateIndex = MyApplication.getInstance().preferences.getInt("CX_ADAPTER_YU", 0);
        MyApplication.getInstance().editor.putInt("CX_ADAPTER_YU", (alternateIndex + 1) % 2);

        Category iconCateogry = buildIconTagCategory(categorys);
        fragments.add(CategoryFragment.newInstance("UHD", iconCateogry, type, 1, new CX_Adapter.AdapterCallback() {

            @Override
            public void onItemClick(View v, List<String> items, int position, String categoryId) {

                viewPager.setCurrentItem(1 + position % categorys.getItems().size());
            }

            @Override
            public String getImageUrl(int position, String categoryId) {
                // Items are either full URLs, used as they are, or bare names that get the
                // JniUtils cover prefix.
                if (categoryId.startsWith("http")) {
                    return categoryId;
                } else {
                    return  JniUtils.getUhdCover() + categoryId;
                }
            }

            @Override
            public boolean isImageBound(String categoryId, ImageView pictureImageView) {

                if (categoryId.startsWith("http")) {
                    ImageLoader.getInstance().load(categoryId, pictureImageView);
                } else {
                    // Bare names are loaded from a space-separated server list that
                    // ImageLoader.loadFromServers receives as an array.
                    String uhdServer[] = JniUtils.getUhdServer().split(" ");
                    ImageLoader.getInstance().loadFromServers(uhdServer, categoryId, pictureImageView);
                }

                return true;
            }

            @Override
            public void bindTitle(TextView nameTextView, int position, String categoryId) {
                nameTextView.setText(categorys.getItems().get(position % categorys.getItems().size()).getName());
                nameTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public int getItemHeight(float victualHeight) {
                return (int) (victualHeight * 0.5f);
            }
        }));

        for (final Category category : categorys.getItems()) {
            if (videoFromType == 2) {
                if (category.getName().equals("film")) {
                    continue;
                }

                if (category.getName().equals("All")) {
                    continue;
                }
            }

            fragments.add(CategoryFragment.newInstance("UHD", category, type, 3, new CX_Adapter.AdapterCallback() {

                @Override
                public void onItemClick(View v, List<String> items, int position, String categoryId) {
                    try {
                        Intent intent = new Intent(VideoRingWallpaperTabActivity.this, WallpaperDetailActivity.class);
                        // Three index-aligned arrays go to the viewer: thumbnail URLs, the
                        // category name prefixed with 4K repeated per item, and full-size URLs.
                        intent.putExtra("IMAGE_ARRAY", toUhdThumbUrls(items));
                        intent.putExtra("IMAGE_CATNAME", repeatName(items, "4K " + category.getName()));
                        intent.putExtra("IMAGE_UHD", toUhdUrls(items));
                        intent.putExtra("POSITION_ID", position);
                        startActivity(intent);
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                }

                @Override
                public void bindTitle(TextView nameTextView, int position, String categoryId) {

                }

                @Override
                public String getImageUrl(int position, String categoryId) {
                    if (categoryId.startsWith("http")) {
                        return categoryId;
                    } else {
                        return JniUtils.getUhdSmall() + categoryId;
                    }
                }

                @Override
                public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                    if (categoryId.startsWith("http")) {
                        ImageLoader.getInstance().load(categoryId, pictureImageView);
                    } else {
                        String uhdServer[] = JniUtils.getUhdServer().split(" ");
                        ImageLoader.getInstance().loadFromServers(uhdServer, categoryId, pictureImageView);
                    }
                    return true;
                }

                @Override
                public int getItemHeight(float victualHeight) {
                    return (int) (victualHeight * 1.8F);
                }
            }));
        }

        if (videoFromType != 2) {
            setupViewPager();
        }
    }


    /**
     * Binds a new adapter over the shared fragments list and mirrors it in the scrollable
     * TabLayout. Modes 2, 4 and 5 open on page 1, the first page after the overview; mode 3 opens
     * on ThemeSelection.startTab; all others stay on page 0.
     */
    public void setupViewPager() {
        pagerAdapter = new BaseViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.setupWithViewPager(viewPager);
        if (videoFromType == 2
                || videoFromType == 4
                || videoFromType == 5
                ) {
            viewPager.setCurrentItem(1);
        }
        if (videoFromType == 3) {
            viewPager.setCurrentItem(ThemeSelection.startTab);
        }

    }

    /**
     * Walks the list in order and returns the decrypted server of the first entry whose decrypted
     * name equals countryName ignoring case and whose server is not empty. A blank country, a null
     * map, a null list or no match returns an empty string, which loadServerUrl treats as no
     * match.
     */
    public String findServerForCountry(String countryName, CountryServers countryServers) {
        if (TextUtils.isEmpty(countryName)) {
            return "";
        }

        if (countryServers == null) {
            return "";
        }

        List<CountryServer> servers = countryServers.getItems();
        if (servers == null) {
            return "";
        }

        for (CountryServer server : servers) {
            if (TextUtils.isEmpty(server.getName())) {
                continue;
            }
            String name = AesEncodeUtil.testDecrypt(server.getName());

            if (name.equalsIgnoreCase(countryName) == false) {
                continue;
            }

            if (TextUtils.isEmpty(server.getServer())) {
                continue;
            }

            return AesEncodeUtil.testDecrypt(server.getServer());
        }

        return "";
    }

    /**
     * Turns each LiveWallpaper into a Category named by its title whose items are its entries
     * joined by single spaces; null or empty input returns null, which addLiveWallpaperPages
     * treats as nothing to build.
     */
    public Categorys toCategorys(List<LiveWallpaper> liveWallpapers) {
        Gson gson = new Gson();

        if (liveWallpapers == null || liveWallpapers.size() <= 0) {
            return null;
        }

        Categorys categorys = new Categorys();
        List<Category> categoryList = new ArrayList<Category>();
        for (LiveWallpaper liveWallpaper : liveWallpapers) {
            Category category = new Category();
            category.setName(liveWallpaper.getTitle());
            category.setItems(joinWithSpaces(liveWallpaper.getItems()));

            categoryList.add(category);
        }
        categorys.setItems(categoryList);

        return categorys;
    }

    /**
     * Builds the overview category: icons joined by spaces, titles each followed by a space.
     * Example: entries A and B with icons a and b give items "a b" and names "A B " with a
     * trailing space. Null or empty input returns null.
     */
    public Category buildLiveTagCategory(List<LiveWallpaper> liveWallpapers) {
        Gson gson = new Gson();

        if (liveWallpapers == null || liveWallpapers.size() <= 0) {
            return null;
        }

        Category category = new Category();
        String names = "";
        String icons = "";
        category.setName(getString(R.string.tab_tag_categories));
        for (int i = 0; i < liveWallpapers.size(); i++) {
            if (i != liveWallpapers.size() - 1) {
                icons += liveWallpapers.get(i).getIcon() + " ";
                names += liveWallpapers.get(i).getTitle() + " ";
            } else {
                icons += liveWallpapers.get(i).getIcon();
                names += liveWallpapers.get(i).getTitle() + " ";
            }
        }
        category.setItems(icons);
        category.setItemsName(names);

        return category;
    }

    /**
     * Same overview builder over a Categorys list, using each category's icon and name; returns
     * null for a null list or an empty one.
     */
    public Category buildIconTagCategory(Categorys categorys) {

        if (categorys == null || categorys.getItems() == null || categorys.getItems().size() <= 0) {
            return null;
        }

        Category category = new Category();
        String names = "";
        String icons = "";
        category.setName(getString(R.string.tab_tag_categories));
        for (int i = 0; i < categorys.getItems().size(); i++) {
            if (i != categorys.getItems().size() - 1) {
                icons += categorys.getItems().get(i).getIcon() + " ";
                names += categorys.getItems().get(i).getName() + " ";
            } else {
                icons += categorys.getItems().get(i).getIcon();
                names += categorys.getItems().get(i).getName() + " ";
            }
        }
        category.setItems(icons);
        category.setItemsName(names);

        return category;
    }

    /**
     * Adds the live wallpaper overview page and one page per entry, then binds the pager. Entries
     * of type live open VideoPlayActivity with URLs and thumbnails derived from ids by
     * AesEncodeUtil; entries of type static open WallpaperDetailActivity with cover URLs.
     */
    private void addLiveWallpaperPages(final List<LiveWallpaper> liveWallpapers, final Categorys categorys, final String type) {
        if (liveWallpapers == null || categorys == null) {
            return;
        }

        // Also adds these categories to allCategorys, so the hot tags of the video modes include
        // them.
        allCategorys.getItems().addAll(categorys.getItems());

        // Flips and stages the stored alternating value, but leaves the alternateIndex field as it
        // was.
        int CX_ADAPTER_YU = MyApplication.getInstance().preferences.getInt("CX_ADAPTER_YU", 0);
        CX_ADAPTER_YU = (CX_ADAPTER_YU + 1) % 2;
        MyApplication.getInstance().editor.putInt("CX_ADAPTER_YU", CX_ADAPTER_YU);

        Category iconTagCategory = buildLiveTagCategory(liveWallpapers);
        // Outside mode 2 the overview is appended; in mode 2 it is inserted at index 0, in front
        // of the video pages already in the list.
        if (videoFromType != 2) {
            fragments.add(CategoryFragment.newInstance("livewallpaper", iconTagCategory, type, 1, new CX_Adapter.AdapterCallback() {


                @Override
                public void onItemClick(View v, List<String> items, int position, String categoryId) {

                    viewPager.setCurrentItem(1 + position % liveWallpapers.size());
                }

                @Override
                public String getImageUrl(int position, String categoryId) {
                    return AesEncodeUtil.getUrlFromId(categoryId);
                }

                @Override
                public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                    return false;
                }

                @Override
                public void bindTitle(TextView nameTextView, int position, String categoryId) {

                }

                @Override
                public int getItemHeight(float victualHeight) {
                    return (int) (victualHeight * 0.5f);
                }
            }));
        } else {
            // b counts the video pages before the insert, so tag p jumps past them. Example: 5
            // video pages and 3 entries, tag 1 → 1 + 1 + 5 = page 7, the second live page.
            final int b = fragments.size();
            fragments.add(0, CategoryFragment.newInstance("livewallpaper", iconTagCategory, type, 1, new CX_Adapter.AdapterCallback() {


                @Override
                public void onItemClick(View v, List<String> items, int position, String categoryId) {

                    viewPager.setCurrentItem(1 + position % liveWallpapers.size() + b);
                }

                @Override
                public String getImageUrl(int position, String categoryId) {
                    return AesEncodeUtil.getUrlFromId(categoryId);
                }

                @Override
                public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                    return false;
                }

                @Override
                public void bindTitle(TextView nameTextView, int position, String categoryId) {

                }

                @Override
                public int getItemHeight(float victualHeight) {
                    return (int) (victualHeight * 0.5f);
                }
            }));
        }

        for (int i = 0; i < liveWallpapers.size(); i++) {
            // Captures the entry index so the click handler checks that entry's type rather than
            // the loop's last value.
            final int b = i;
            fragments.add(CategoryFragment.newInstance("livewallpaper", categorys.getItems().get(i), type, 3, new CX_Adapter.AdapterCallback() {


                @Override
                public void onItemClick(View v, List<String> items, int position, String categoryId) {
                    // Type live opens the video player, type static the image viewer; any other
                    // type does nothing on tap.
                    if (liveWallpapers.get(b).getType().equals("live")) {

                        Intent intent = new Intent(VideoRingWallpaperTabActivity.this, VideoPlayActivity.class);
                        intent.putExtra("url", AesEncodeUtil.getVideoUrlFromId(categoryId));
                        intent.putExtra("isLive", false);
                        intent.putExtra("category", categorys.getItems().get(b).getName());
                        intent.putExtra("smallUrl", getImageUrl(position, categoryId));
                        intent.putExtra("POSITION_ID", position);

                        String urls[] = new String[items.size()];
                        String imgUrls[] = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            imgUrls[i] = getImageUrl(i, items.get(i));
                            urls[i] = AesEncodeUtil.getVideoUrlFromId(items.get(i));
                        }
                        intent.putExtra("IMAGE_ARRAY", imgUrls);
                        intent.putExtra("URLS_ARRAY", urls);
                        startActivity(intent);
                    } else if (liveWallpapers.get(b).getType().equals("static")) {
                        try {
                            Intent intent = new Intent(VideoRingWallpaperTabActivity.this, WallpaperDetailActivity.class);
                            intent.putExtra("IMAGE_ARRAY", toCoverUrls(items));
                            intent.putExtra("IMAGE_CATNAME", repeatName(items, "Walloop " + categorys.getItems().get(b).getName()));
                            intent.putExtra("POSITION_ID", position);
                            startActivity(intent);
                        } catch (Exception ex) {
                            EventReporter.reportError(ex);
                        }

                    }
                }

                @Override
                public void bindTitle(TextView nameTextView, int position, String categoryId) {

                }

                @Override
                public String getImageUrl(int position, String categoryId) {
                    return AesEncodeUtil.getThumbUrl(categoryId);
                }

                @Override
                public boolean isImageBound(String categoryId, ImageView pictureImageView) {
                    return false;
                }

                @Override
                public int getItemHeight(float victualHeight) {
                    return (int) (victualHeight * 1.8F);
                }
            }));
        }

        setupViewPager();
    }


    /**
     * Fetches the list asynchronously; a non-empty result is stored as JSON under LiveWallpapers
     * and videoTime is stamped, while a failure is ignored.
     */
    public void downloadLiveWallpapers() {

        ApiClient.loadLiveWallpapers(new ResultCallback<List<LiveWallpaper>>() {

            @Override
            public void onSuccess(List<LiveWallpaper> liveWallpapers) {
                saveLiveWallpapers(liveWallpapers);
            }

            @Override
            public void onFail(Exception ex) {
            }

            public void saveLiveWallpapers(List<LiveWallpaper> liveWallpapers) {
                Gson gson = new Gson();
                if (liveWallpapers != null && liveWallpapers.size() > 0) {
                    try {
                        if (editor != null) {
                            editor.putString("LiveWallpapers", gson.toJson(liveWallpapers));
                            editor.commit();
                            editor.putLong("videoTime", System.currentTimeMillis());
                            editor.commit();
                        }
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }

                }
            }
        });
    }

    /**
     * Mode 2 builder: adds the video pages first, then the live wallpaper pages from cache or
     * bundled data, whose builder binds the pager. The empty-cache branch stores the bundled text
     * and stamps videoTime at once, so the 24-hour age counts from that moment.
     */
    public void loadLiveWallpaperTabs(Categorys categoryList) {

        addVideoCategoryPages(categoryList);

        String wallpapers = preferences.getString("LiveWallpapers", "");
        Gson gson = new Gson();
        if (TextUtils.isEmpty(wallpapers)) {
            wallpapers = ApiClient.liveWallpaperLocal;
            editor.putString("LiveWallpapers", wallpapers);
            editor.commit();
            editor.putLong("videoTime", System.currentTimeMillis());
            editor.commit();


            List<LiveWallpaper> liveWallpapers = gson.fromJson(wallpapers, new TypeToken<List<LiveWallpaper>>() {
            }.getType());

            Categorys categorys = toCategorys(liveWallpapers);
            try {

                addLiveWallpaperPages(liveWallpapers, categorys, "");

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }

            if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this)) {
                downloadLiveWallpapers();
            } else {
                Toast.makeText(this, "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
            }
        } else {


            long videoTime = MyApplication.getInstance().preferences.getLong("videoTime", System.currentTimeMillis());
            if (NetworkHelper.isNetworkConnected(VideoRingWallpaperTabActivity.this) && (System.currentTimeMillis() - videoTime) > 1000 * 60 * 60 * 24) {
                downloadLiveWallpapers();
            }

            List<LiveWallpaper> liveWallpapers = gson.fromJson(wallpapers, new TypeToken<List<LiveWallpaper>>() {
            }.getType());

            Categorys categorys = toCategorys(liveWallpapers);
            try {

                addLiveWallpaperPages(liveWallpapers, categorys, "");

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }

        }

    }

    /**
     * Stores a non-null result under UHDWallpapers with the UHDTime stamp; a failure is ignored
     * and no page is rebuilt.
     */
    public void downloadUhdWallpapers() {

        ApiClient.loadUhd(new ResultCallback<Categorys>() {

            @Override
            public void onSuccess(Categorys sites) {
                saveUhdCategorys(sites);
            }

            @Override
            public void onFail(Exception ex) {
            }

            public void saveUhdCategorys(Categorys data) {
                if (data == null) {
                    return;
                }

                Gson gson = new Gson();
                try {
                    if (editor != null) {
                        editor.putString("UHDWallpapers", gson.toJson(data));
                        editor.commit();
                        editor.putLong("UHDTime", System.currentTimeMillis());
                        editor.commit();
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }

            }
        });
    }

    /**
     * Stores a non-null ring result under EdgeRings with the EdgeRingTime stamp; a failure is
     * ignored.
     */
    public void downloadEdgeRings() {

        ApiClient.loadRing(new ResultCallback<Categorys>() {

            @Override
            public void onSuccess(Categorys sites) {
                saveEdgeRings(sites);
            }

            @Override
            public void onFail(Exception ex) {
            }

            public void saveEdgeRings(Categorys data) {
                if (data == null) {
                    return;
                }

                Gson gson = new Gson();
                try {
                    if (editor != null) {
                        editor.putString("EdgeRings", gson.toJson(data));
                        editor.commit();
                        editor.putLong("EdgeRingTime", System.currentTimeMillis());
                        editor.commit();
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }

            }
        });
    }

    /**
     * Stores a non-null notification result under EdgeNotifications with the EdgeNotificationTime
     * stamp; a failure is ignored.
     */
    public void downloadEdgeNotifications() {

        ApiClient.loadNotification(new ResultCallback<Categorys>() {

            @Override
            public void onSuccess(Categorys sites) {
                saveEdgeNotifications(sites);
            }

            @Override
            public void onFail(Exception ex) {
            }

            public void saveEdgeNotifications(Categorys data) {
                if (data == null) {
                    return;
                }

                Gson gson = new Gson();
                try {
                    if (editor != null) {
                        editor.putString("EdgeNotifications", gson.toJson(data));
                        editor.commit();
                        editor.putLong("EdgeNotificationTime", System.currentTimeMillis());
                        editor.commit();
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }

            }
        });
    }

    /**
     * A null on either side counts as different, so two null items never compare equal.
     */
    public boolean stringsEqual(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Screen width minus one 1dp gap per column plus one, divided evenly. Example: 1080 px at
     * density 3 (1dp = 3 px) with 3 columns → (1080 − 12) / 3 = 356 px.
     */
    public int computeItemWidth(int column) {
        final float averageDividerWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.0f, getResources().getDisplayMetrics());

        int itemWidth = (int) ((DimenUtils.getScreenWidth() - (averageDividerWidth * (column + 1))) / column);
        return itemWidth;
    }

    /**
     * Returns null for null. An all-whitespace string becomes empty, which onBackKey uses to tell
     * a blank box from typed text.
     */
    public String trimText(CharSequence text) {
        if (text == null) {
            return null;
        }
        return SPACE_TRIM_PATTERN.matcher(text).replaceAll("$1");
    }

    /**
     * Example: a, b, c → "a b c" with no trailing space; an empty list gives an empty string.
     */
    public String joinWithSpaces(List<String> items) {
        String result = "";
        for (int i = 0; i < items.size(); i++) {
            if (i != items.size() - 1) {
                result += items.get(i) + " ";
            } else {
                result += items.get(i);
            }
        }
        return result;
    }

    /**
     * Bare names get the JniUtils thumbnail prefix, URLs lose every "mini" substring; any failure
     * is reported and null returned.
     */
    public String[] toUhdThumbUrls(List<String> items) {
        try {
            String urls[] = new String[items.size()];
            int i = 0;
            for (String item : items) {
                if (!item.startsWith("http")) {
                    urls[i++] = JniUtils.getUhdThumb() + item;
                } else {
                    urls[i++] = item.replace("mini", "");
                }
            }
            return urls;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        return null;
    }

    /**
     * Same mapping with the full-size JniUtils prefix for bare names; URLs again lose every "mini"
     * substring.
     */
    public String[] toUhdUrls(List<String> items) {
        try {
            String urls[] = new String[items.size()];
            int i = 0;
            for (String item : items) {
                if (!item.startsWith("http")) {
                    urls[i++] = JniUtils.getUhd() + item;
                } else {
                    urls[i++] = item.replace("mini", "");
                }
            }
            return urls;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        return null;
    }

    /**
     * Maps each id through AesEncodeUtil.getUrlFromId in order; a failure returns null.
     */
    public String[] toCoverUrls(List<String> items) {
        try {
            String urls[] = new String[items.size()];
            int i = 0;
            for (String item : items) {
                urls[i++] = AesEncodeUtil.getUrlFromId(item);
            }
            return urls;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        return null;
    }

    /**
     * Turns a preview image URL into its video URL, choosing a rewrite by the host the URL names;
     * any other URL simply has .jpg replaced by .mp4.
     */
    public String resolveVideoUrl(String url) {

        if (url.contains("dwstatic.com")) {
            return resolveDwstaticUrl(url);
        } else if (url.contains("bizhijingling.com")) {
            return resolveBizhiUrl(url);
        } else if (url.contains("https://i.imgur.com/")) {
            return resolveImgurUrl(url);
        } else {
            return url.replace(".jpg", ".mp4");
        }
    }

    /**
     * The first prefix drops pic/, the third turns pic/ into video/ and returns right away; every
     * other case then loses its query string and has .jpg changed to .mp4. Example under the first
     * prefix: …/pic/a.jpg?x=1 → …/a.mp4.
     */
    public String resolveDwstaticUrl(String url) {
        String vedioUrl;
        if (url.startsWith("http://v2.dwstatic.com/")) {
            vedioUrl = url.replace("pic/", "");
        } else if (url.startsWith("http://v2.dwstatic.com/n2/")) {
            vedioUrl = url;
        } else if (url.startsWith("http://v1.dwstatic.com/")) {
            vedioUrl = url.replace("pic/", "video/");
            return vedioUrl;
        } else {
            vedioUrl = url;
        }

        int index = vedioUrl.indexOf("?");
        String before = index >= 0 ? vedioUrl.substring(0, index) : vedioUrl;
        String after = before.replace(".jpg", ".mp4");
        return after;
    }

    /**
     * Inserts vedio/ right after uploadfile/ (11 characters), or 9 characters further when the URL
     * also contains userload/. Example: …/uploadfile/a.jpg → …/uploadfile/vedio/a.mp4.
     */
    public String resolveBizhiUrl(String url) {
        String after = url.replace(".jpg", ".mp4");

        int index = after.indexOf("uploadfile/") + 11 + (after.contains("userload/") ? 9 : 0);
        after = after.substring(0, index) + "vedio/" + after.substring(index);
        return after;
    }

    /**
     * Maps each image extension to .mp4, then removes an l just before it. Example: abcl.png →
     * abcl.mp4 → abc.mp4.
     */
    public String resolveImgurUrl(String url) {
        String after = url.replace(".jpg", ".mp4");

        after = after.replace(".png", ".mp4");
        after = after.replace(".jpeg", ".mp4");
        after = after.replace(".gif", ".mp4");
        after = after.replace("l.mp4", ".mp4");
        return after;
    }

    /**
     * Stores a non-null result under VideoCategorys with the videoTime stamp; a failure is
     * reported and the cache left untouched.
     */
    public void downloadVideoCategories() {

        ApiClient.loadCategories(new ResultCallback<Categorys>() {

            @Override
            public void onSuccess(Categorys categorys) {
                saveVideoCategories(categorys);
            }

            @Override
            public void onFail(Exception ex) {

                EventReporter.reportError(ex);
            }

            public void saveVideoCategories(Categorys categorys) {
                if (categorys == null) {
                    return;
                }

                try {
                    Gson gson = new Gson();
                    if (editor != null) {
                        editor.putString("VideoCategorys", gson.toJson(categorys));
                        editor.commit();
                        editor.putLong("videoTime", System.currentTimeMillis());
                        editor.commit();
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }

            }
        });
    }

    /**
     * Releases and drops the player; even when release throws, the field ends up null.
     */
    public void releaseRingPlayer() {
        try {
            if (ringPlayer != null) {
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Throwable ex) {
            EventReporter.reportError(ex);
        }

        ringPlayer = null;
    }

    /**
     * checkAndShow applies the rating library's own display rules; a high rating opens this app's
     * store page with a thank-you toast, a low one thanks and hides the prompt.
     */
    public void initRateDialog() {
        try {
            rateHelper = fr.nicolaspomepuy.discreetapprate.AppRate.with(this);

            rateHelper.showStars(true).setOnRatingListener(new fr.nicolaspomepuy.discreetapprate.AppRate.OnRatingListener() {

                @Override
                public void onRateHigh(int rate) {
                    try {

                        AppConfig.openOwnStorePage(VideoRingWallpaperTabActivity.this);

                        Toast.makeText(VideoRingWallpaperTabActivity.this, R.string.toast_thanks_rate, Toast.LENGTH_LONG).show();

                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                }

                @Override
                public void onRateLow(int rate, fr.nicolaspomepuy.discreetapprate.AppRate appRate) {
                    try {
                        Toast.makeText(VideoRingWallpaperTabActivity.this, R.string.toast_thanks, Toast.LENGTH_LONG).show();
                        appRate.hide();
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                }
            }).checkAndShow();
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * One copy of the name per item, index-aligned with the other detail arrays; a failure returns
     * null.
     */
    public String[] repeatName(List<String> items, String name) {
        try {
            String[] categoryNames = new String[items.size()];
            int i = 0;
            for (String item : items) {
                categoryNames[i++] = name;
            }
            return categoryNames;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        handleNotificationIntent();
    }

    /**
     * Routes a push deep link from the type and id extras: the type string picks an action code,
     * the code picks a target screen or a delayed action, and static ThemeSelection flags tell the
     * store screen what to open. Returns true when a type was present; no extras, an empty type or
     * any exception returns false.
     */
    public boolean handleNotificationIntent() {
        try {
            if (getIntent() == null) {
                return false;
            }
            Bundle bundle = getIntent().getExtras();
            Intent notoficationintent = null;
            if (bundle != null) {
                String type = bundle.getString("type");
                String id = bundle.getString("id");
                bundle.getString("title");
                bundle.getString("body");

                if (!TextUtils.isEmpty(type)) {
                    notoficationintent = new Intent(this, ThemeStoreActivity.class);
                    int action = -1;
                    // An unknown type becomes action -1, which falls to the default branch and
                    // opens the theme store.
                    switch (type) {
                        case "weather":
                            action = 0;
                            break;
                        case "wallpaper":
                            action = 1;
                            break;
                        case "theme":
                            action = 2;
                            break;
                        case "ring":
                            action = 3;
                            break;
                        case "music":
                            action = 4;
                            break;
                        case "video":
                            action = 5;
                            break;
                        case "web":
                            action = 6;
                            break;
                        case "suggest":
                            action = 7;
                            break;
                        case "rate":
                            action = 8;
                            break;
                        case "advance":
                            action = 9;
                            break;
                        default:
                            action = -1;
                            break;

                    }
                    switch (action) {
                        case 0:
                            notoficationintent = new Intent(this, WeatherActivity.class);
                            break;
                        case 1:
                            // Wallpaper link: no id opens the store on tab 2, otherwise on the tab
                            // number in id; a non-numeric id throws and the method returns false.
                            if (TextUtils.isEmpty(id)) {
                                notoficationintent = new Intent(this, ThemeStoreActivity.class);
                                ThemeSelection.openThemes = false;
                                ThemeSelection.openRingtones = false;
                                ThemeSelection.openVideos = false;

                                ThemeSelection.openEdgeThemes = false;
                                ThemeSelection.startTab = 2;
                            } else {
                                notoficationintent = new Intent(this, ThemeStoreActivity.class);
                                ThemeSelection.openThemes = false;
                                ThemeSelection.openRingtones = false;
                                ThemeSelection.openVideos = false;

                                ThemeSelection.openEdgeThemes = false;
                                ThemeSelection.startTab = Integer.parseInt(id);
                            }
                            break;
                        case 2:

                            // Theme link: no id opens the theme list; an id is stored in
                            // ThemeSelection.currentTheme before Activity_CategoryItem_Theme
                            // opens.
                            if (TextUtils.isEmpty(id)) {
                                notoficationintent = new Intent(this, ThemeStoreActivity.class);
                                ThemeSelection.openThemes = true;
                                ThemeSelection.openRingtones = false;
                                ThemeSelection.openVideos = false;

                                ThemeSelection.openEdgeThemes = false;
                                ThemeSelection.startTab = 2;
                            } else {
                                ThemeSelection.currentTheme = id;
                                notoficationintent = new Intent(this, Activity_CategoryItem_Theme.class);
                            }
                            break;
                        case 3:
                            notoficationintent = new Intent(this, ThemeStoreActivity.class);
                            ThemeSelection.openThemes = false;
                            ThemeSelection.openRingtones = true;
                            ThemeSelection.openVideos = false;

                            ThemeSelection.openEdgeThemes = false;
                            ThemeSelection.startTab = 2;
                            break;
                        case 4:
                            notoficationintent = new Intent(this, MusicAllActivity.class);
                            notoficationintent.putExtra("which", 1);
                            break;
                        // Video link: no id reopens this activity; an id is used as the video URL
                        // directly, with fixed category and thumbnail extras.
                        case 5:
                            if (TextUtils.isEmpty(id)) {
                                notoficationintent = new Intent(this, VideoRingWallpaperTabActivity.class);
                            } else {

                                notoficationintent = new Intent(this, VideoPlayActivity.class);
                                notoficationintent.putExtra("url", id);
                                notoficationintent.putExtra("isLive", false);
                                notoficationintent.putExtra("category", "FCM");
                                notoficationintent.putExtra("smallUrl", "FCM");
                            }
                            break;

                        // Web, suggest and rate run one second later on baseHandler, passing id to
                        // AppConfig.openUrl or openStorePage or showing the rating dialog; advance
                        // opens nothing.
                        case 6:
                            notoficationintent = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppConfig.openUrl(VideoRingWallpaperTabActivity.this, id);
                                    }
                                }, 1000);
                            } catch (Exception ex) {
                                EventReporter.reportError(ex);
                            }
                            break;
                        case 7:
                            notoficationintent = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppConfig.openStorePage(VideoRingWallpaperTabActivity.this, id);
                                    }
                                }, 1000);
                            } catch (Exception ex) {
                                EventReporter.reportError(ex);
                            }
                            break;

                        case 8:
                            notoficationintent = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppConfig.showRateDialog(VideoRingWallpaperTabActivity.this);
                                    }
                                }, 1000);
                            } catch (Exception ex) {
                                EventReporter.reportError(ex);
                            }
                            break;
                        case 9:
                            notoficationintent = null;
                            break;
                        default:
                            notoficationintent = new Intent(this, ThemeStoreActivity.class);
                            break;

                    }

                    if (notoficationintent != null) {
                        startActivity(notoficationintent);
                    }

                    // Clearing the intent is what keeps every later onResume from repeating the
                    // same link.
                    setIntent(null);

                    return true;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Used by the play button in the search result grid: after storage permission it stores the
     * request and starts the same play thread as requestPlayRing.
     */
    public void requestSetRing(ImageView v, final String songName, final String ringUrl, final boolean isNeedCheckWallpaper) {

        Runnable grantedRunnable = () -> {

            setRingWithPermission(v, songName, ringUrl, isNeedCheckWallpaper);
        };

        Runnable deniedRunnable = () -> {

            onRingSetDenied();
        };

        Runnable deniedWithOptionsRunnable = () -> {

            onRingSetNeverAsk();
        };
        requestStoragePermission(grantedRunnable, deniedRunnable, deniedWithOptionsRunnable, false, true);
    }

    private static void onRingSetNeverAsk() {
    }

    private static void onRingSetDenied() {
    }

    /**
     * Stores the request in the pending fields, then starts the thread that reads them.
     */
    private void setRingWithPermission(ImageView v, String songName, String ringUrl, boolean isNeedCheckWallpaper) {
        pendingView = v;
        pendingName = songName;
        pendingUrl = ringUrl;
        pendingFlag = isNeedCheckWallpaper;
        SetRingThread thread = new SetRingThread(VideoRingWallpaperTabActivity.this);
        thread.start();
    }

    /**
     * Runs playRingInBackground off the main thread. The weak reference lets the activity be
     * collected if it is gone before the thread runs, in which case nothing happens.
     */
    public static class SetRingThread extends Thread {
        WeakReference<VideoRingWallpaperTabActivity> activityRef;

        public SetRingThread(VideoRingWallpaperTabActivity activity) {
            activityRef = new WeakReference<VideoRingWallpaperTabActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }

            try {
                final VideoRingWallpaperTabActivity activity = activityRef.get();
                if (activity != null) {
                    activity.playRingInBackground();
                }
            } catch (Exception ex) {

                EventReporter.reportError(ex);
            }
        }
    }

    /**
     * Logs the file name (the text after the last /) together with the type, then plays the ring
     * once storage permission is granted.
     */
    public void requestPlayRing(final ImageView imageView, final String realSongName, final String songName, boolean needWallpaper, String type) {
        try {
            HashMap<String, String> playRingMap = new HashMap<>();
            playRingMap.put("url", songName.substring(songName.lastIndexOf("/") + 1));
            playRingMap.put("type", type);
            playRingMap.put("allInfo", type + " " + songName.substring(songName.lastIndexOf("/") + 1));
            EventReporter.logEventWithParams("playRing", playRingMap);
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        Runnable grantedRunnable = () -> {

            playRingWithPermission(imageView, realSongName, songName, needWallpaper);
        };

        Runnable deniedRunnable = () -> {

            onRingPlayDenied();
        };

        Runnable deniedWithOptionsRunnable = () -> {

            onRingPlayNeverAsk();
        };

        requestStoragePermission(grantedRunnable, deniedRunnable, deniedWithOptionsRunnable, false, true);


    }

    private static void onRingPlayNeverAsk() {
    }

    private static void onRingPlayDenied() {
    }

    /**
     * Stores the play request in the pending fields, then starts SetRingThread, which reads them
     * when it runs.
     */
    private void playRingWithPermission(ImageView imageView, String realSongName, String songName, boolean needWallpaper) {
        pendingView = imageView;
        pendingName = realSongName;
        pendingUrl = songName;
        pendingFlag = needWallpaper;
        SetRingThread thread = new SetRingThread(VideoRingWallpaperTabActivity.this);
        thread.start();
    }

    /**
     * Like SetRingThread, but calls checkAndDownload on the player; with no player, as outside
     * modes 4 and 5, a download does nothing.
     */
    public static class DownloadRingThread extends Thread {
        WeakReference<VideoRingWallpaperTabActivity> activityRef;

        public DownloadRingThread(VideoRingWallpaperTabActivity activity) {
            activityRef = new WeakReference<VideoRingWallpaperTabActivity>(activity);

        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }

            final VideoRingWallpaperTabActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    if (activity.ringPlayer != null && activity.pendingView != null && activity.pendingName != null && activity.pendingUrl != null) {

                        // # is replaced here too, so a name that already uses _ passes through
                        // unchanged.
                        activity.ringPlayer.checkAndDownload(activity.pendingName.replace("#", "_"), activity.pendingUrl, true);
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }
        }
    }

    /**
     * Plays the pending ring only when the player and all pending fields are set; errors from the
     * player are reported.
     */
    public void playRingInBackground() {
        try {
            if (ringPlayer != null && pendingView != null && pendingName != null && pendingUrl != null) {

                ringPlayer.play(pendingView, pendingName.replace("#", "_"), pendingUrl, pendingFlag);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Also shows the delayed interstitial as soon as the download thread starts.
     */
    public void downloadRingInBackground(ImageView v, String songName, String ringUrl) {
        pendingView = v;
        pendingName = songName;
        pendingUrl = ringUrl;

        DownloadRingThread thread = new DownloadRingThread(VideoRingWallpaperTabActivity.this);
        thread.start();

        refreshPageTracker();
    }

    /**
     * An expired trial with a suggested package configured sends the user to that package's store
     * page instead of downloading.
     */
    private void maybeShowSuggestThenDownload(ImageView imageView, String songName, String ringUrl) {
        AppConfig.suggestedApp = preferences.getString("app_suggest_new_"+getPackageName(), AppConfig.suggestedApp);

        if (isTrialExpired() && !TextUtils.isEmpty(AppConfig.suggestedApp)) {
            AppConfig.openStorePage(VideoRingWallpaperTabActivity.this, AppConfig.suggestedApp);
            return;
        }
        downloadRingInBackground(imageView, songName, ringUrl);
    }

    /**
     * Logs the file name, then after storage permission goes through the trial check to the
     * download.
     */
    public void requestDownloadRing(final ImageView imageView, final String songName, final String ringUrl) {
        try {
            EventReporter.logEventWithValue("downRing", "url", ringUrl.substring(ringUrl.lastIndexOf("/") + 1));
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        Runnable grantedRunnable = () -> {
            maybeShowSuggestThenDownload(imageView, songName, ringUrl);
        };

        Runnable deniedRunnable = () -> {
            onRingDownloadDenied();
        };

        Runnable deniedWithOptionsRunnable = () -> {
            onRingDownloadNeverAsk();
        };

        requestStoragePermission(grantedRunnable, deniedRunnable, deniedWithOptionsRunnable, false, true);
    }

    private static void onRingDownloadNeverAsk() {
    }

    private static void onRingDownloadDenied() {
    }

    /**
     * An expired trial with a suggested package opens that store page; otherwise the assignment
     * continues with the write-settings check.
     */
    private void maybeShowSuggestThenSetRing(ImageView imageView, String songName, String ringUrl) {

        AppConfig.suggestedApp = preferences.getString("app_suggest_new_"+getPackageName(), AppConfig.suggestedApp);

        if (isTrialExpired() && !TextUtils.isEmpty(AppConfig.suggestedApp)) {
            AppConfig.openStorePage(VideoRingWallpaperTabActivity.this, AppConfig.suggestedApp);
            return;
        }
        applyRingWithWriteSettings(imageView, songName, ringUrl);
    }

    /**
     * Set button path: log the file name, ask for storage permission, run the trial check, then
     * the write-settings check and the assignment dialog.
     */
    public void requestSetRingFromMenu(final ImageView imageView, final String songName, final String ringUrl) {
        try {
            EventReporter.logEventWithValue("setRing", "url", ringUrl.substring(ringUrl.lastIndexOf("/") + 1));
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        Runnable grantedRunnable = () -> {
            maybeShowSuggestThenSetRing(imageView, songName, ringUrl);
        };

        Runnable deniedRunnable = () -> {
            onRingAssignDenied();
        };

        Runnable deniedWithOptionsRunnable = () -> {
            onRingAssignNeverAsk();
        };

        requestStoragePermission(grantedRunnable, deniedRunnable, deniedWithOptionsRunnable, false, true);
    }

    private static void onRingAssignNeverAsk() {
    }

    private static void onRingAssignDenied() {
    }

    /**
     * From Build.VERSION_CODES.M on, assigning a ringtone needs permission to write system
     * settings; without it the system screen opens and the flow resumes in onResume. Earlier
     * versions show the dialog at once.
     */
    public void applyRingWithWriteSettings(ImageView temp, String songName, String ringUrl) {
        pendingView = temp;
        pendingName = songName;
        pendingUrl = ringUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                    // The flag is set only after the screen has opened; if starting it throws, the
                    // flag stays false.
                    pendingWriteSettings = true;
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                return;
            }
        }

        showSetRingDialog(songName, ringUrl);
    }


    /**
     * Calls setAsRingtone off the main thread with the type chosen in the set-ring dialog (4 from
     * the alarm button, 2 from notification, 1 from all rings) and the pending name and URL.
     */
    public static class RingTypeThread extends Thread {
        int ringType = -1;
        WeakReference<VideoRingWallpaperTabActivity> activityRef;

        public RingTypeThread(VideoRingWallpaperTabActivity activity, int type) {
            activityRef = new WeakReference<VideoRingWallpaperTabActivity>(activity);
            this.ringType = type;
        }

        @Override
        public void run() {
            if (activityRef == null) {
                return;
            }

            final VideoRingWallpaperTabActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    if (activity.ringPlayer != null && activity.pendingName != null && activity.pendingUrl != null) {
                        activity.ringPlayer.setAsRingtone(ringType, activity.pendingName, activity.pendingUrl);
                    }
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }
        }
    }

    /**
     * Downloads the ring to the given path with the default retry policy and high priority, then
     * assigns it to the contact and toasts. The parent folder is created first, the manager is
     * released after completion or failure, and progress is ignored.
     */
    protected void downloadAndSetRingtone(final String ringtoneUrl, final String ringtonePath, final String contactId) {
        try {
            Uri uri = Uri.parse(ringtoneUrl);
            Uri destUri = Uri.parse(ringtonePath);
            File destinationFolder = new File(ringtonePath).getParentFile();
            if (destinationFolder != null && !destinationFolder.exists()) {
                destinationFolder.mkdirs();
            }

            final com.thin.downloadmanager.DownloadRequest downloadRequest = new com.thin.downloadmanager.DownloadRequest(uri)
                    .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                    .setDestinationURI(destUri)
                    .setPriority(com.thin.downloadmanager.DownloadRequest.Priority.HIGH);


            final com.thin.downloadmanager.ThinDownloadManager downloadManager = new com.thin.downloadmanager.ThinDownloadManager();
            downloadRequest.setStatusListener(new com.thin.downloadmanager.DownloadStatusListenerV1() {
                @Override
                public void onDownloadComplete(com.thin.downloadmanager.DownloadRequest request) {
                    try {
                        RingtoneHelper.setRingtoneForContact(VideoRingWallpaperTabActivity.this, -1, ringtonePath, ringtonePath, contactId);
                        Toast toast = Toast.makeText(VideoRingWallpaperTabActivity.this, R.string.legacy_ringtone_added, Toast.LENGTH_SHORT);
                        toast.show();
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                    downloadManager.release();
                }

                @Override
                public void onDownloadFailed(com.thin.downloadmanager.DownloadRequest request, int errorCode, String errorMessage) {
                    downloadManager.release();
                }

                @Override
                public void onProgress(com.thin.downloadmanager.DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                }
            });

            downloadManager.add(downloadRequest);

        } catch (Throwable ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Builds the assignment dialog in the shared alertDialog slot. The contact button uses the
     * name argument for its path; the other buttons read pendingName and pendingUrl through
     * RingTypeThread.
     */
    public void showSetRingDialog(final String name, final String url) {
        AlertDialog.Builder builderSer = new AlertDialog.Builder(VideoRingWallpaperTabActivity.this);
        final View serverView = getLayoutInflater().inflate(
                R.layout.set_ring_dialog, null);
        builderSer.setView(serverView);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = builderSer.create();
        // Not shown while the activity is finishing, but the button listeners are still wired to
        // the dialog view.
        if (!this.isFinishing()) {
            alertDialog.show();
        }


        View tempView = serverView.findViewById(R.id.alarm_bnt);
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingTypeThread thread = new RingTypeThread(VideoRingWallpaperTabActivity.this, 4);
                thread.start();
                try {
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                refreshPageTracker();
                return;
            }
        });

        tempView = serverView.findViewById(R.id.notifcation_bnt);
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingTypeThread thread = new RingTypeThread(VideoRingWallpaperTabActivity.this, 2);
                thread.start();
                try {
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                refreshPageTracker();
                return;
            }
        });

        // Contact path: after contacts permission, stores the target file path and opens the
        // contact picker with request code 100; onActivityResult finishes the assignment.
        tempView = serverView.findViewById(R.id.contact_bnt);
        tempView.setVisibility(View.VISIBLE);
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gotoRequestContactPermission(new Runnable() {
                    @Override
                    public void run() {
                        // Example: name x_12_Rain.mp3 becomes the storage directory followed by
                        // /SmartMusic/x_12_Rain.mp3.
                        ThemeSelection.contactRingtonePath = MyApplication.getInstance().getStorageDirectory().getAbsolutePath() + "/SmartMusic/" + name;
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        try {
                            startActivityForResult(contactPickerIntent, 100);
                        } catch (Exception ex) {
                            EventReporter.reportError(ex);
                        }
                    }
                }, false, true);

                try {
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                return;
            }
        });

        tempView = serverView.findViewById(R.id.all_ring_bnt);
        tempView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RingTypeThread thread = new RingTypeThread(VideoRingWallpaperTabActivity.this, 1);
                thread.start();
                try {
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                refreshPageTracker();
                return;
            }
        });
        // Upgrade button: closes this dialog and opens the time-limit dialog in the same slot.
        tempView = serverView.findViewById(R.id.time_limit_bnt3);

        tempView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);

                }
                showTimeLimitDialog();
            }
        });
    }

    /**
     * Each ring action ends here to show the delayed interstitial.
     */
    public void refreshPageTracker() {
        fullScreenAdvert.showWithDelay();
    }

    /**
     * Rebuilds the search layout on every open so it matches the current mode, dismisses any
     * earlier popup, then shows the new one sliding up from the bottom.
     */
    protected void showSearchDialog() {
        Log.i("AppLog", "showSearchDialog");

        initializeSearch();
        hideSearchDialog();
        searchDialog = new PopupDialog(
                VideoRingWallpaperTabActivity.this,
                com.solderia.lib_base.R.style.BottomViewTheme_Defalut_transparent, searchLayout);
        searchDialog.setAnimStyle(com.solderia.lib_base.R.style.BottomToTopAnim);
        searchDialog.show(true);

        Log.i("AppLog", "showSearchDialog show");
    }

    /**
     * Requests five native ads only for users who have not bought and when show_native_admob_feed
     * allows it; each ad that loads is collected through NativeAdLoadedListener.
     */
    public void loadNativeAds() {
        try {
            AppConfig.showNativeAdmobFeed = MyApplication.getInstance().preferences.getBoolean("show_native_admob_feed", AppConfig.showNativeAdmobFeed);
            if (AppConfig.hasBought != true && AppConfig.showNativeAdmobFeed) {

                AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admob_native_test))
                        .forUnifiedNativeAd(new NativeAdLoadedListener(this));


                adLoader = builder.build();
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Inflates a fresh search layout. Modes 4 and 5 get the search bar, suggestion list, search
     * engine and listeners; other modes hide the bar and show only hot tags. refreshSearchData
     * then fills whichever parts exist.
     */
    public final void initializeSearch() {
        Log.i("AppLog", "initializeSearch");

        searchLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_layout, null);

        searchBar = searchLayout.findViewById(R.id.serach_bar);
        searchInput = searchLayout.findViewById(
                R.id.search_box_input);

        hotCityContainer = (FlowLayout) searchLayout
                .findViewById(R.id.hot_city_container);

        searchButton = (TextView) searchLayout
                .findViewById(R.id.search_button);
        searchRecyclerView = searchLayout.findViewById(R.id.recyclerview_search);
        doneSearchRecyclerView = searchLayout.findViewById(R.id.recyclerview_donesearch);

        if (videoFromType != 4 && videoFromType != 5) {
            searchBar.setVisibility(View.GONE);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchAdapter = new BaseRecyclerViewAdapter<BaseSearchBean>();

            searchAdapter.setDelegate(new RecyclerItemDelegate<BaseSearchBean>() {
                @Override
                public int getItemViewType(int position) {
                    return 0;
                }

                @Override
                public int getLayoutRes(int viewType) {
                    return R.layout.item_search;
                }

                @Override
                public long getItemIdFor(BaseSearchBean item,int position) {
                    return getItemIdAt(item, position);
                }

                public long getItemIdAt(BaseSearchBean item, int position) {
                    return position;
                }

                @Override
                public void bindViewHolder(BaseViewHolder holder, final int position, final BaseSearchBean item) {
                    bindSearchItem(holder, position, item);
                }

                public void bindSearchItem(BaseViewHolder holder, final int position, final BaseSearchBean item) {
                    TextView mTextView = holder.getView(R.id.search_text);


                    try {
                        String ringName = item.getTitle().split("#")[2].replace(".mp3", "").replace(".aac", "").replace("_", " ");

                        mTextView.setText(ringName);
                    } catch (Exception ex) {
                        EventReporter.reportError(ex);
                    }
                    mTextView.setOnClickListener(v -> onSearchItemClick(item, v));
                }

                private void onSearchItemClick(BaseSearchBean item, View v) {
                    // Tapping a suggestion opens the full grid of all current results, not only
                    // the tapped one.
                    if (searchResults != null && searchResults.size() > 0) {
                        showDoneSearch(searchResults, item);
                    }
                }

                public boolean contentsEqual(BaseSearchBean objectA, BaseSearchBean objectB) {

                    return false;
                }

                @Override
                public boolean areItemsTheSame(BaseSearchBean objectA, BaseSearchBean objectB) {
                    return itemsEqual(objectA, objectB);
                }

                @Override
                public boolean areContentsTheSame(BaseSearchBean objectA, BaseSearchBean objectB) {
                    return contentsEqual(objectA, objectB);
                }

                public boolean itemsEqual(BaseSearchBean objectA, BaseSearchBean objectB) {

                    return false;
                }
            });
            RecyclerViewUtils.setLinearLayout(this, searchRecyclerView, 1, false);
            RecyclerViewUtils.addDivider(this, searchRecyclerView, 1);
            searchRecyclerView.setAdapter(searchAdapter);

            // Results from an earlier dialog are dropped; the buttons act only once a new search
            // has returned.
            if (searchResults != null) {
                searchResults.clear();
                searchResults = null;
            }

            searchListener = new SearchEngine.SearchCallback<BaseSearchBean>() {
                @Override
                public void onSearchResult(final String pattern, ArrayList<BaseSearchBean> results) {
                    // Each result replaces the last one and hides the result grid until the user
                    // confirms; an empty result toasts No Result.
                    searchResults = results;
                    doneSearchRecyclerView.setVisibility(View.GONE);
                    if (results != null && results.size() > 0) {
                        searchRecyclerView.setVisibility(View.VISIBLE);
                        searchAdapter.setItems(results);
                    } else {
                        searchRecyclerView.setVisibility(View.GONE);

                        Toast.makeText(VideoRingWallpaperTabActivity.this, "No Result", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSearchStart() {

                }
            };

            // This activity serves as the text, editor and back-key listener of the input.
            searchInput.addTextChangedListener(this);

            searchInput.setOnEditorActionListener(this);

            searchInput.setOnBackKeyListener(this);
            inputMethodManager = (InputMethodManager) searchInput.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            searchHelper = new AccentInsensitiveSearch<>();

            searchButton.setOnClickListener(v -> onSearchButtonClick(v));
        }
        refreshSearchData();

    }

    /**
     * Confirms the search only when there are results to show.
     */
    private void onSearchButtonClick(View v) {

        if (searchResults != null && searchResults.size() > 0) {
            showDoneSearch(searchResults, (BaseSearchBean)null);
        }
    }

    public void setSearchData(List<BaseSearchBean> data) {
        Log.i("AppLog", "setSerachData");
        searchHelper.setBeans(data);
    }

    /**
     * Rebuilds the tag row: one TextView per category name, each capturing its index for the
     * click.
     */
    public void setHotData(List<String> data) {
        Log.i("AppLog", "setHotData");

        hotCityContainer.clearTags();
        for (int i = 0; i < data.size(); i++) {
            final int b = i;
            final TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_hot_city_tag, hotCityContainer, false);
            tv.setText(data.get(i));
            tv.setTag(data.get(i));
            tv.setOnClickListener(v -> onHotTagClick(b, v));
            hotCityContainer.addView(tv);
        }
        hotCityContainer.requestLayout();
        hotCityContainer.postInvalidate();
    }

    private void onHotTagClick(final int b, View v) {
        Log.i("AppLog", "tag onClick");

        hideSearchDialog();

        // Page 0 is the category overview, so category b lives at page b + 1
        viewPager.setCurrentItem(b + 1);


    }

    public void hideSearchDialog() {
        Log.i("AppLog", "hideSearchLayout");

        if (searchDialog != null) {
            searchDialog.dismiss();
            searchDialog = null;
        }
    }

    /**
     * Picks the category set for the mode. In modes 4 and 5 the search data is the first
     * category's space-separated item list, each entry wrapped in a SearchBean; every mode then
     * gets hot tags from its category names.
     */
    public void refreshSearchData() {
        Log.i("AppLog", "setSerachDataAndHotData");

        Categorys categorys = null;
        if (videoFromType == 3) {
            categorys = wallpaperCategorys;
        } else if (videoFromType == 4) {
            categorys = ringCategorys;
        } else if (videoFromType == 5) {
            categorys = notificationCategorys;
        } else {
            categorys = allCategorys;
        }

        if (videoFromType == 4 || videoFromType == 5) {
            try {
                // Example: items "a#1#x.mp3 b#2#y.mp3" give two SearchBeans. A missing list is
                // reported and the search data stays as it was.
                String[] full = categorys.getItems().get(0).getItems().split(" ");

                List<BaseSearchBean> searchDatas = new ArrayList<>();
                for (String name : full) {
                    searchDatas.add(new SearchBean(name));
                }

                setSearchData(searchDatas);
            } catch (Exception ex) {
                EventReporter.reportError(ex);

                Log.i("AppLog", "setSerachDataAndHotData Exception");
            }
        }


        List<String> categoryList = new ArrayList<>();

        for (Category category : categorys.getItems()) {
            categoryList.add(category.getName());
        }

        setHotData(categoryList);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        searchText = s.toString();
        if (searchText.isEmpty()) {
            searchRecyclerView.setVisibility(View.GONE);
            searchHelper.cancelPending(true);
            searchListener.onSearchStart();
        } else {
            searchHelper.cancelPending(false);
            searchHelper.searchAsync(searchText, searchListener);

        }
    }

    /**
     * Only the keyboard Done action, with text and results present, opens the full result grid;
     * other actions get default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        if (!TextUtils.isEmpty(v.getText().toString()) && searchResults != null && searchResults.size() > 0) {
            showDoneSearch(searchResults, (BaseSearchBean)null);
            return true;
        }

        return false;
    }


    /**
     * Back in the search box unwinds one layer: hide the result grid, else clear non-blank text
     * and consume the key; a blank box is cleared and false returned so back goes on.
     */
    @Override
    public boolean onBackKey() {
        if (doneSearchRecyclerView != null && doneSearchRecyclerView.getVisibility() == View.VISIBLE) {
            doneSearchRecyclerView.setVisibility(View.GONE);
            return true;
        }

        if (!trimText(searchInput.getEditableText().toString()).isEmpty()) {
            clearSearch();
            return true;
        }

        clearSearch();
        return false;
    }


    /**
     * Resets the search: focus, listener, text, suggestion list and keyboard, in that order.
     */
    public void clearSearch() {
        clearSearchFocus();
        searchListener.onSearchStart();
        searchInput.setText("");
        searchText = null;
        searchRecyclerView.setVisibility(View.GONE);
        hideKeyboard();
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * Hands focus to the next view below, if any, before clearing it from the input.
     */
    public void clearSearchFocus() {
        final View nextFocus = searchInput.focusSearch(View.FOCUS_DOWN);
        if (nextFocus != null) {
            nextFocus.requestFocus();
        }
        searchInput.clearFocus();
    }

    /**
     * Codes: 0 → 4K mode, 1 → theme store with themes selected, 2 → ring mode, 3 → notification
     * mode, 4 → upgrade dialog, 5 → stored video mode; other codes do nothing.
     */
    @Override
    public void onResult(int resultCode) {
        switch (resultCode) {
            case 0:
                videoFromType = 3;
                switchVideoMode(3);
                break;
            case 1:
                ThemeSelection.openThemes = true;
                ThemeSelection.openRingtones = false;
                ThemeSelection.openVideos = false;

                ThemeSelection.openEdgeThemes = false;
                ThemeSelection.startTab = 2;
                startActivity(new Intent(this, ThemeStoreActivity.class));
                break;
            case 2:
                videoFromType = 4;
                switchVideoMode(4);
                break;
            case 3:
                videoFromType = 5;
                switchVideoMode(5);
                break;
            case 4:
                showTimeLimitDialog();
                break;
            case 5:
                videoFromType = preferences.getInt("VideoFromType", videoFromType);
                switchVideoMode(videoFromType);
                break;

        }
    }

    /**
     * Shows every result as a full ring card in a three-column grid with 1dp spacing. Each result
     * must be a SearchBean, as refreshSearchData builds them, or the cast throws.
     */
    public void showDoneSearch(ArrayList<BaseSearchBean> results, final BaseSearchBean original) {
        try {
            EventReporter.logEventWithValue("doneSearch", "text", searchInput.getEditableText().toString());
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        List<SearchBean> donesearchDatas = new ArrayList<>();
        for (BaseSearchBean result : results) {
            donesearchDatas.add((SearchBean)result);
        }

        doneSearchRecyclerView.setVisibility(View.VISIBLE);

        hideKeyboard();

        doneSearchAdapter = new BaseRecyclerViewAdapter<SearchBean>();

        // Mode 4 uses the ring base URL, any other mode the notification base URL.
        final String ringHost = videoFromType == 4 ? JniUtils.getRingRawURL() : JniUtils.getNotificationRawURL();

        doneSearchAdapter.setDelegate(new RecyclerItemDelegate<SearchBean>() {
            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getLayoutRes(int viewType) {
                return R.layout.zedge_ringtone_item_pro;
            }

            @Override
            public long getItemIdFor(SearchBean item,int position) {
                return getItemIdAt(item, position);
            }

            public long getItemIdAt(SearchBean item, int position) {
                return position;
            }

            @Override
            public void bindViewHolder(BaseViewHolder holder, final int position, SearchBean item) {
                bindDoneItem(holder, position, item);
            }

            public boolean itemsEqual(SearchBean a, SearchBean b) {

                return stringsEqual(a.getItem(), b.getItem());
            }

            public boolean contentsEqual(SearchBean a, SearchBean b) {

                return stringsEqual(a.getItem(), b.getItem());
            }


            public void bindDoneItem(BaseViewHolder holder, final int position, SearchBean item) {

                final String categoryId = item.getItem();
                final String fromMusicPath = ringHost + categoryId.replace("#", "%23");

                final ImageView ivPlay = holder.getView(R.id.iv_play);
                final View rlDown = holder.getView(R.id.down_rl);
                TextView downloadsView = holder.getView(R.id.downloads);
                ImageView coverView = holder.getView(R.id.imageView2);
                TextView mTvName = holder.getView(R.id.name);
                FrameLayout fl = holder.getView(R.id.content_container);

                final View rlSet = holder.getView(R.id.set_rl);
                View rlFavorite = holder.getView(R.id.favorite_rl);
                if (AppConfig.hasBought) {
                    rlFavorite.setVisibility(View.GONE);
                }
                rlFavorite.setOnClickListener(view->onFavoriteClick(view));
                coverView.setImageResource(ringGradientDrawables[
                        Math.abs(new Random().nextInt()) % 9]);
                ViewGroup.LayoutParams vlp = fl.getLayoutParams();
                // The first bind sizes the cell to 1.8 × computeItemWidth(3) and caches it; later
                // binds reuse it. Example: 356 px width → 640 px height.
                if (vlp.height == 0 || vlp.height != itemHeight) {
                    vlp.height = itemHeight != 0 ? itemHeight
                            : (int) (1.8F * computeItemWidth(3));
                    itemHeight = vlp.height;
                    fl.setLayoutParams(vlp);
                }
                try {
                    String ringName = categoryId.split("#")[2].replace(".mp3", "").replace(".aac", "").replace("_", " ");

                    mTvName.setText(ringName);
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
                mTvName.setVisibility(View.VISIBLE);

                try {
                    String downloadString = categoryId.split("#")[1].replace(".mp3", "").replace(".aac", "").replace("_", " ");
                    int downloads = Integer.parseInt(downloadString);
                    if (downloads > 1000000) {
                        downloads = downloads / 1000000;
                        downloadString = downloads + " M";
                    } else if (downloads > 1000) {
                        downloads = downloads / 1000;
                        downloadString = downloads + " K";
                    } else {
                        downloadString = downloads + "";
                    }

                    downloadsView.setText(downloadString);
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }

                ivPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSetRing(ivPlay, categoryId.replace("#", "_"), fromMusicPath, true);
                    }
                });
                rlDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDownloadRing(ivPlay, categoryId.replace("#", "_"), fromMusicPath);
                    }
                });
                rlSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSetRingFromMenu(ivPlay, categoryId.replace("#", "_"), fromMusicPath);
                    }
                });

            }

            private void onFavoriteClick(View view) {
                showTimeLimitDialog();
            }

            @Override
            public boolean areItemsTheSame(SearchBean objectA, SearchBean objectB) {
                return itemsEqual(objectA, objectB);
            }

            @Override
            public boolean areContentsTheSame(SearchBean objectA, SearchBean objectB) {
                return contentsEqual(objectA, objectB);
            }
        });

        doneSearchAdapter.setItems(donesearchDatas);
        RecyclerViewUtils.setGridLayout(VideoRingWallpaperTabActivity.this, doneSearchRecyclerView, 3, 1, false);
        doneSearchRecyclerView.setNestedScrollingEnabled(true);

        final float averageDividerWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                getResources().getDisplayMetrics());

        HashMap<String, Integer> spacing = new HashMap<>();
        spacing.put("top_decoration", (int) averageDividerWidth);
        spacing.put("bottom_decoration", (int) averageDividerWidth);
        spacing.put("left_decoration", (int) averageDividerWidth);
        spacing.put("right_decoration", (int) averageDividerWidth);
        RecyclerViewSpacesItemDecoration decoration = new RecyclerViewSpacesItemDecoration(spacing);
        // The decoration is added once, although this method builds a new adapter on every
        // confirmed search.
        if (doneSearchRecyclerView.getItemDecorationCount() == 0) {
            doneSearchRecyclerView.addItemDecoration(decoration);
        }
        doneSearchRecyclerView.setPadding((int) averageDividerWidth, (int) averageDividerWidth, (int) averageDividerWidth, (int) averageDividerWidth);

        doneSearchRecyclerView.setAdapter(doneSearchAdapter);

    }

    /**
     * Upgrade dialog in the shared slot: lists seven feature lines as HTML and wires its button to
     * unlockAdvance.
     */
    public void showTimeLimitDialog() {
        try {
            AlertDialog.Builder builderSer = new AlertDialog.Builder(this);
            final View serverView = getLayoutInflater().inflate(R.layout.activity_time_limit, null);
            builderSer.setView(serverView);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = builderSer.create();
            if (!this.isFinishing()) {
                alertDialog.show();
            }


            TextView tv = serverView.findViewById(R.id.time_limit_text);


            String line1 = "  " + this.getString(R.string.action_support_the_development);
            String line2 = "  " + this.getString(R.string.more_settings_title) + " " + this.getString(R.string.settings_people_stripe);
            String line3 = "  " + this.getString(R.string.more_settings_title) + " " + this.getString(R.string.settings_apps_edge);
            String line4 = "  " + this.getString(R.string.more_settings_title) + " " + this.getString(R.string.color_title);
            String line5 = "  " + this.getString(R.string.more_settings_title) + " " + this.getString(R.string.theme_settings);
            String line6 = "  " + this.getString(R.string.more_settings_title) + " " + this.getString(R.string.wallpaper);
            String line7 = "  " + this.getString(R.string.more_settings_title) + " " + this.getString(R.string.ringtone_title);
            tv.setText(Html.fromHtml("<font color=\"#484848\"> " +
                    line1 + "       ^ _ ^<br/> " +
                    line2 + "       ^ _ ^<br/> " +
                    line3 + "       ^ _ ^<br/> " +
                    line4 + "       ^ _ ^<br/> " +
                    line5 + "       ^ _ ^<br/> " +
                    line6 + "       ^ _ ^<br/> " +
                    line7 + "       ^ _ ^<br/> " +
                    "      ^ _ ^</font>"));

            tv = serverView.findViewById(R.id.time_limit_bnt);
            tv.setOnClickListener(v -> unlockAdvance(v));
        } catch (Throwable ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Logs the click, marks billing as not ready and starts its setup with the key from resources;
     * the purchase flow itself is started later in queryProductsCall, then the dialog closes.
     */
    private void unlockAdvance(View v) {
        try {
            EventReporter.logEventWithValue("Advance", "click", "VideoRingWallpaperTabActivity");
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }

        try {
            AppConfig.iabReady = false;

            billingHelper.init(getString(R.string.key));
            onBuyFinished();
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        alertDialog.dismiss();
    }

    public void onBuyFinished() {

    }

    /**
     * A failed setup queues the install-and-connect prompt for handler; success waits for
     * queryProductsCall.
     */
    @Override
    public void initIABCall(boolean isSuccess) {

        if (isSuccess != true) {
            this.dialogMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network ,  ^ _ ^";
            Message msg = Message.obtain();
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * False when there is no helper or the check throws.
     */
    public boolean isPurchasedProduct(String productId) {
        try {
            if (billingHelper != null) {
                return billingHelper.isPurchased(productId);
            } else {
                return false;
            }

        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        return false;
    }

    /**
     * On success, stores the purchase state; if setup is done and the product is not owned, the
     * purchase flow starts. Every failure path queues the install-and-connect prompt for handler.
     */
    @Override
    public void queryProductsCall(boolean isSuccess, String productId) {

        try {
            if (isSuccess == true) {
                AppConfig.iabReady = true;
                AppConfig.hasBought = isPurchasedProduct(AppConfig.productId);
                editor.putBoolean("have_buy_static", AppConfig.hasBought);
                editor.commit();
                if (AppConfig.hasBought) {
                    onBuyFinished();
                }
                if (billingHelper != null) {
                    if (billingHelper.isSetupDone() && AppConfig.iabReady == true) {
                        if (!isPurchasedProduct(AppConfig.productId)) {
                            billingHelper.buyProduct(AppConfig.productId);
                        }
                    } else {

                        this.dialogMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network, ^ _ ^";

                        Message msg = Message.obtain();
                        handler.sendMessage(msg);
                    }
                } else {
                    this.dialogMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network ,  ^ _ ^";

                    Message msg = Message.obtain();
                    handler.sendMessage(msg);
                }

            } else {
                AppConfig.iabReady = false;

                this.dialogMessage = "Please " + "<font color=\"#00bf12\">" + "install and open Google Play" + "</font>" + " and connect network ,  ^ _ ^";

                Message msg = Message.obtain();
                handler.sendMessage(msg);

            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
            AppConfig.iabReady = false;
        }

    }

    /**
     * A successful order removal clears the stored purchase flag.
     */
    @Override
    public void destroyOrderCall(boolean isSuccess, String productId) {
        if (isSuccess == true) {
            AppConfig.hasBought = false;
            if (editor != null) {
                editor.putBoolean("have_buy_static", AppConfig.hasBought);
                editor.commit();
            }
        }
    }

    /**
     * Stores the purchase result either way and queues a success or retry message; success is also
     * logged as an analytics event.
     */
    @Override
    public void buyProductCall(boolean isSuccess, String productId) {
        try {
            if (isSuccess == true) {
                AppConfig.hasBought = true;
                editor.putBoolean("have_buy_static", AppConfig.hasBought);
                editor.commit();
                this.dialogMessage = "<font color=\"#00bf12\">" + "Buy Success" + "</font>" + "  ,  ^ _ ^";

                Message msg = Message.obtain();
                handler.sendMessage(msg);
                try {
                    EventReporter.logEventWithValue("Advance", "success", "VideoRingWallpaperTabActivity");
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            } else {
                AppConfig.hasBought = false;
                editor.putBoolean("have_buy_static", AppConfig.hasBought);
                editor.commit();
                this.dialogMessage = "<font color=\"#00bf12\">" + "Buy Fail,please try again" + "</font>" + "  ,  ^ _ ^";

                Message msg = Message.obtain();
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Counts each call in show_time_limit_time, then shows the advert dialog in the shared slot
     * through DialogUtils, with an upgrade button and a free-version button.
     */
    public void showTimeLimitAdvDialog() {

        try {
            LauncherActivity.timeLimitCount = preferences.getInt("show_time_limit_time", LauncherActivity.timeLimitCount);
            if (LauncherActivity.timeLimitCount % 1 == 0) {
                LauncherActivity.timeLimitCount += 1;
                editor.putInt("show_time_limit_time", LauncherActivity.timeLimitCount);
                editor.commit();
            } else {
                LauncherActivity.timeLimitCount += 1;
                editor.putInt("show_time_limit_time", LauncherActivity.timeLimitCount);
                editor.commit();
                return;
            }

            AlertDialog.Builder builderSer = new AlertDialog.Builder(this);
            final View serverView = getLayoutInflater().inflate(R.layout.activity_time_limit_adv, null);
            builderSer.setView(serverView);
            if (alertDialog != null && alertDialog.isShowing()) {
                try {
                    alertDialog.dismiss();
                } catch (Exception ex) {
                    EventReporter.reportError(ex);
                }
            }

            alertDialog = builderSer.create();

            DialogUtils.showDialog(this, alertDialog);

            TextView tv = serverView.findViewById(R.id.time_limit_text);

            tv.setText(Html.fromHtml("<font color=\"#00bf12\">" + "Dear friends , " + "</font>" + "<font color=\"#00bf12\">" + " please download New Free Version from Google Play or buy Advance Version, </font>" + " thank you ^ _ ^"));


            tv = serverView.findViewById(R.id.time_limit_bnt_191011);
            tv.setOnClickListener(v -> onTimeLimitAdvButtonClick(v));

            tv = serverView.findViewById(R.id.free_version);
            tv.setOnClickListener(v -> onFreeVersionClick(v));
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Upgrade button of the advert dialog: opens the time-limit dialog, which replaces it in the
     * shared slot.
     */
    private void onTimeLimitAdvButtonClick(View v) {
        try {
            showTimeLimitDialog();
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    /**
     * Opens the store page named by the whenCloseGoto_ key for this package, defaulting to this
     * package's own name.
     */
    private void onFreeVersionClick(View v) {
        try {
            String appUrl = preferences.getString("whenCloseGoto_"+getPackageName(), getPackageName());
            if (!TextUtils.isEmpty(appUrl)) {
                AppConfig.openStorePage(VideoRingWallpaperTabActivity.this, appUrl);
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }


    /**
     * Sets each side of every item's offset from the map; a missing key leaves that side at the
     * value RecyclerView passed in.
     */
    public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private HashMap<String, Integer> spacing;

        public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            if (spacing.get("top_decoration") != null) {
                outRect.top = spacing.get("top_decoration");
            }
            if (spacing.get("left_decoration") != null) {
                outRect.left = spacing.get("left_decoration");
            }
            if (spacing.get("right_decoration") != null) {
                outRect.right = spacing.get("right_decoration");
            }
            if (spacing.get("bottom_decoration") != null) {
                outRect.bottom = spacing.get("bottom_decoration");
            }
        }
    }

    /**
     * Holds the activity weakly so a pending ad load does not keep it alive; an ad that arrives
     * after the activity is gone is dropped.
     */
    public static class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        private WeakReference<VideoRingWallpaperTabActivity> activityRef;

        public NativeAdLoadedListener(VideoRingWallpaperTabActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUnifiedNativeAdLoaded(final UnifiedNativeAd unifiedNativeAd) {
            try {
                if (activityRef == null) {
                    return;
                }
                final VideoRingWallpaperTabActivity activity = activityRef.get();
                if (activity != null) {
                    activity.nativeAds.add(unifiedNativeAd);
                }
            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }

        }
    }
}
