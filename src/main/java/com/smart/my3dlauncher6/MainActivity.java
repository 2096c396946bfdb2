/*
 * Runs the launcher's home screen. It wires a skin-aware inflater, the 3D home view, an optional
 * GL water layer or video wallpaper, and an edge popup panel, and it publishes itself and much of
 * its state through the static AppState and AppConfig holders that other classes read. onCreate
 * sets up the shortcut database, receivers, billing and interstitial ads. onResume re-reads
 * preferences to decide on the rate and default-launcher prompts, purchase re-checks, trial-time
 * adverts and time-limit dialogs, then chooses between the GL layer and the video wallpaper before
 * it handles notification extras. loadApps fills the dock slots, side slots, sorted app list and
 * folders from the installed launcher activities and the shortcut database, while purchase state
 * lives in AppConfig.haveBuy mirrored to the have_buy_static preference.
 */
package com.smart.my3dlauncher6;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.LayoutInflaterCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iab.GoogleIABListener;
import com.cloud.www.GL2JNILib;
import com.cloud.www.GL2JNIView;
import com.common.AppConfig;
import com.common.BaseActivity;
import com.common.ControlCenterEdge;
import com.common.data.app.EasyController;
import com.common.data.contact.ContactDatabase;
import com.common.data.contact.ContactInfo;
import com.common.tool.BillingService;
import com.common.tool.advert.AdManager;
import com.common.tool.analytics.ActionLogger;
import com.common.tool.analytics.EventTracker;
import com.common.tool.facebook.FacebookAdHelper;
import com.common.tool.facebook.MyFacebookNativeAdvert;
import com.common.tool.gift.MainActivityGift;
import com.common.tool.message.HtmlMessageSender;
import com.common.tool.music.activity.MusicActivity;
import com.common.tool.music.util.NotchUtils;
import com.common.tool.setdefault.DefaultLauncherHelper;
import com.common.tool.wallpaper.Activity_CategoryItem_Theme;
import com.common.tool.wallpaper.NavigationDrawerMain;
import com.common.tool.wallpaper.WallpaperConfig;
import com.common.tool.weather.CitiesWeatherActivity;
import com.common.tool.weather.WidgetWeather;
import com.common.ui.DraggableFlagView;
import com.common.utils.BitmapUtils;
import com.common.utils.BlurUtils;
import com.common.utils.DayUtils;
import com.common.utils.DialogUtils;
import com.common.utils.NotificationChannelHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.smart.edge_screen_song.R;
import com.smart.my3dlauncher6.common.AppState;
import com.smart.my3dlauncher6.common.ResolveInfoComparator;
import com.smart.my3dlauncher6.common.ResolveInfoUtils;
import com.smart.my3dlauncher6.control.DragTarget;
import com.smart.my3dlauncher6.control.EdgeController;
import com.smart.my3dlauncher6.control.HomeView;
import com.smart.my3dlauncher6.data.DefaultApps;
import com.smart.my3dlauncher6.edge.EdgeDragController;
import com.smart.my3dlauncher6.edge.EdgePopupWindow;
import com.smart.my3dlauncher6.menu.BottomMenu;
import com.fenvilin.edge8.EdgeContactHelper;
import com.fenvilin.edge8.MainActivityEdge;
import com.universalvideoview.UniversalVideoView;

import midevia.com.shipin.ui.BadgeTabExampleActivity;
import midevia.com.shipin.ui.PlayerActivity;
import midevia.com.shipin.ui.VideoWallpaper;
import midevia.com.shipin.utils.AesEncodeUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.IDynamicNewView;
import solid.ren.skinlibrary.ISkinUpdate;
import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.attr.base.DynamicAttr;
import solid.ren.skinlibrary.loader.SkinInflaterFactory;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Acts as the single target for billing results (the IAB callbacks), weather refresh requests,
 * popup dismissal and skin updates. onCreate stores the instance in AppState.mainActivity, and
 * several methods read, synchronize on or wait on that reference. For that reason only one live
 * instance is expected at a time.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends BaseActivity implements View.OnClickListener, GoogleIABListener, BaseActivity.RefreshWeatherListener,
        DraggableFlagView.OnFlagDismissListener, EdgePopupWindow.OnPopupDismissListener, IDynamicNewView, ISkinUpdate {
    /**
     * Static, so it outlives the instance. It is set true before the gift activity opens and
     * before a contact pick starts. While it is true, onResume skips the delayed default-launcher
     * and rate prompts.
     */
    public static boolean adFlowActive = false;
    /**
     * Read by onResume together with rateDialogShown and resumeSuppressed. Any one of these being
     * true suppresses the delayed default-launcher and rate prompts for that resume.
     */
    public static boolean setupPending = false;
    /**
     * In-memory copy of the show_time_limit_time preference. Both time-limit dialogs reload it,
     * increment it and write it back, so they share one counter.
     */
    public static int timeLimitCount = 0;
    public static boolean rateDialogShown = false;
    public static boolean resumeSuppressed = false;
    public static boolean externalLaunch = false;
    /**
     * Ad bookkeeping object obtained from the application context. It gets recordClick when an
     * interstitial sends the user out of the app and recordShow when a gift advert is shown.
     * requestContact asks it for per-slot rewards.
     */
    AdManager billingManager;
    WallpaperChangeReceiver wallpaperReceiver;
    /**
     * Created only when AppConfig.adsEnabled and the local adsEnabled switch are both true and no
     * purchase is stored. Otherwise it stays null, and every use has to tolerate that.
     */
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Views of the suggestion panel inside the edge popup. createEdgePopupView looks them up again
     * each time it inflates a new popup, so references from a dismissed popup are replaced rather
     * than reused.
     */
    TextView suggestText;
    LinearLayout timeLimitLayout;
    ImageView timeLimitIcon;
    TextView timeLimitText;
    LinearLayout advertLayout;
    TextView advertSuggestText;
    LinearLayout advertTimeLimitLayout;
    ImageView advertTimeLimitIcon;
    TextView advertTimeLimitText;
    /**
     * showGiftAdvert tries this helper first and falls back to the interstitial only when the
     * helper's show returns false.
     */
    FacebookAdHelper facebookHelper;
    MyFacebookNativeAdvert nativeAdvert;
    /**
     * Inflater factory that records skinnable views so applySkin can restyle them later. onDestroy
     * detaches from the skin manager and then calls clean on it.
     */
    private SkinInflaterFactory skinFactory;
    private UniversalVideoView videoView;
    private int videoPosition;
    private TextView popupButton;
    private EdgeContactHelper edgeHelper;
    private ContactDatabase contactDatabase;
    private ActivityManager activityManager;
    private ConfigurationInfo configInfo;//判断设备是否支持OpenGL ES
    /**
     * Shortcut and folder database, created in onCreate and read by loadApps, which closes it at
     * the end of each completed pass.
     */
    private ShortcutDatabase shortcutDatabase;
    /**
     * The current edge popup window. hideEdgePopup and recreateEdgePopup null it before a new
     * window is created, so null means no popup has been built.
     */
    private EdgePopupWindow edgePopup;
    private ImageView blurWallpaperView;
    private HtmlMessageSender messageSender;
    public TextView edgeTitleView;
    /**
     * Indicator image views of the current popup, stored in display order for the chosen side;
     * createEdgePopupView refills the array for every popup.
     */
    public ImageView[] indicators;
    public LinearLayout settingBottomLayout;
    public RelativeLayout dialogLayout;
    /**
     * Created at the start of onCreate, so onResume and refreshWeather can use it before any
     * weather data exists.
     */
    public WidgetWeather weatherWidget;
    /**
     * The GL water layer. It exists only while the GL branch of onResume is active and is nulled
     * when the video branch takes over, so every use checks for null first.
     */
    public GL2JNIView glView;
    /**
     * Wall-clock time of the last ACTION_DOWN seen by onTouchEvent, in any of the three screen
     * modes.
     */
    public long lastTouchTime;
    /**
     * Parent of the GL view, which is added to and removed from it. The edge popup is anchored to
     * the same container id.
     */
    public FrameLayout containerLayout;
    /**
     * 弹窗底部view，用于在全局显示
     */
    public BottomMenu bottomMenuView;
    /**
     * 弹窗底部view，用于在全局显示
     */
    public BottomMenu anchoredMenuView;
    /**
     * Created and started in onCreate. onDestroy stops it only when its started flag is set, then
     * drops the reference.
     */
    public EdgeController edgeController;
    public RelativeLayout suggestLayout;
    /**
     * Scale animation that showSuggestLayout loads on first need and reuses on later calls.
     */
    public Animation cellAnimation;
    /**
     * Leaves fullscreen mode again after the edge popup is closed.
     */
    private final Runnable hideStatusBarTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Clearing FLAG_FULLSCREEN is the counterpart of the setFlags call in
                // updateFullscreen(false). The statement runs on statusBarHandler 200 ms after a
                // popup is closed.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    /**
     * Read by onResume through AppState.mainActivity. When it is true, the delayed prompts are
     * skipped.
     */
    public boolean popupOpen = false;
    public boolean settingsPending = false;
    /**
     * Set when the settings button of the edge popup opens MainActivityEdge. Because nothing here
     * resets it, onResume keeps skipping its prompts after the return.
     */
    public boolean openedEdgeSettings = false;
    /**
     * Drag and folder controller of the current edge popup. It is created in createEdgePopupView
     * and released and nulled by hideEdgePopup, and onKeyDown treats a non-null value as an open
     * popup.
     */
    public EdgeDragController edgeDragController = null;
    public BillingService billingService = null;
    /**
     * Product ids passed to BillingService; it holds only AppConfig.skuAdvanced.
     */
    public ArrayList<String> skuList = null;
    /**
     * Set to true when the purchase entry of the suggestion panel is tapped.
     */
    public boolean contactPickFromDialog = false;
    FrameLayout popupLayout = null;
    /**
     * Decoded wallpaper shown blurred behind the popup. loadPopupWallpaper recycles it before
     * decoding a new one, so at most one such bitmap is kept.
     */
    Bitmap popupWallpaper = null;
    /**
     * Main-thread handler used only for hideStatusBarTask, so removeCallbacks on it cancels
     * exactly that task.
     */
    Handler statusBarHandler = new Handler();
    /**
     * Local switches that are ANDed with the global flags. adsEnabled gates interstitial creation
     * and display, and checkEnabled gates the purchase check and the trial-time logic in onResume.
     */
    boolean adsEnabled = true;
    boolean checkEnabled = true;
    /**
     * Receiver for ACTION_CLOSE_SYSTEM_DIALOGS. It stays null if it was never created, and
     * unregisterSystemDialogReceiver checks for that.
     */
    private SystemDialogReceiver systemDialogReceiver = null;
    /**
     * Shared by both pre-draw listeners. It is set true before a menu is laid out and cleared
     * after the first blurred background is captured, so each opening captures only once.
     */
    private boolean measuring = false;
    /**
     * Holds whichever of the three dialogs was shown last. Each show method dismisses the previous
     * one first, and the purchase callbacks and the button handler close it.
     */
    private AlertDialog timeLimitDialog = null;
    /**
     * Text for the next HtmlMessageSender note. Writers set it and send an empty Message;
     * handleMessage shows the text and clears it. If two notes are posted before the handler runs,
     * only the later text appears, and the second message finds an empty string and does nothing.
     */
    private String pendingMessage = "";
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // Clearing the text after it is shown keeps a second queued message from showing
                // the same note again.
                if (pendingMessage != null && messageSender != null && !TextUtils.isEmpty(pendingMessage)) {
                    messageSender.show(pendingMessage);
                    pendingMessage = "";
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    };
    /**
     * True between onResume and onPause. Delayed runnables check it, so they do nothing once the
     * activity has left the foreground.
     */
    private boolean resumed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The factory is installed before super.onCreate and before setContentView, so every view
        // inflated afterwards passes through it. A LayoutInflater accepts only one factory, so
        // this has to come before any other code sets its own.
        skinFactory = new SkinInflaterFactory();
        skinFactory.setAppCompatActivity(this);
        LayoutInflaterCompat.setFactory(getLayoutInflater(), skinFactory);
        super.onCreate(savedInstanceState);

        // Colors the status bar from the current skin before the layout exists; onThemeUpdate
        // repeats this call after each skin change.
        applyStatusBarColor();

        weatherWidget = new WidgetWeather(this);

        // Hands BaseActivity's preferences and editor to the channel helper. initChannels later in
        // onCreate uses the same pair.
        NotificationChannelHelper.initPreferences(preferences, editor);


        // Published before the wallpaper block below, which already reads resources through
        // AppState.mainActivity. loadApps, captureBlurBackground and loadBlurWallpaper rely on it
        // as well.
        AppState.mainActivity = this;
        try {
            // An IOException from createDatabase becomes an Error that the outer catch logs. Any
            // other exception is dropped silently. In both cases onCreate continues with the
            // database in whatever state it reached.
            shortcutDatabase = new ShortcutDatabase(this);
            try {
                shortcutDatabase.createDatabase();
            } catch (IOException ioe) {
                throw new Error("Unable to create database");
            } catch (Exception e) {

            }
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            // AppState.init runs once per process. The static flag is set only after init returns
            // without throwing, so a failed init is tried again by the next onCreate.
            if (!AppState.initialized) {
                AppState.init();
                AppState.initialized = true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // First-run wallpaper setup, guarded by the is_first_for_wallpaper preference. The flag is
        // cleared after the try whether or not setup succeeded, so a failure is not retried on
        // later launches.
        AppConfig.firstWallpaper = preferences.getBoolean("is_first_for_wallpaper", AppConfig.firstWallpaper);
        if (AppConfig.firstWallpaper) {//设置主屏幕背景
            try {
                Bitmap bitmapOld = AppConfig.decodeBitmap(AppState.mainActivity.getResources(), AppConfig.wallpaperIds[AppConfig.wallpaperId]);
                Bitmap bitmap;
                // Screens narrower than 720 px get the drawable scaled to the exact screen size.
                // Wider screens use the bitmap as decoded.
                if (AppConfig.screenWidth < 720) {
                    bitmap = AppConfig.scaleBitmap(bitmapOld, AppConfig.screenWidth, AppConfig.screenHeight, true);
                } else {
                    bitmap = bitmapOld;
                }
                WallpaperManager wpm = WallpaperManager.getInstance(AppState.mainActivity.getApplication());
                wpm.setBitmap(bitmap);

                // The small copy is 60 px wide and keeps the aspect ratio. For a 1080 x 1920
                // bitmap the ratio is 1.777..., which gives 60 x 106. It is saved under the name
                // blur_pro, the same base name as the default file loadBlurWallpaper reads.
                int desiredWidth = 60;
                float ratio = 1.0f * bitmap.getHeight() / bitmap.getWidth();
                int desiredHeight = (int) (desiredWidth * ratio);
                Bitmap blurBitmap = AppConfig.scaleBitmap(bitmap, desiredWidth, desiredHeight, true);
                AppState.saveBitmap(blurBitmap, "blur_pro");
                blurBitmap.recycle();

                // The rotated copy is made before bitmap is recycled, because rotation reads the
                // source. When no scaling happened, bitmap is the decoded drawable itself, so that
                // bitmap is recycled here too.
                Bitmap rotateBp = GL2JNIView.adjustPhotoRotation(bitmap, 270);
                bitmap.recycle();
                AppState.saveBitmap(rotateBp, "for_jni_wallpaper_pro");
                rotateBp.recycle();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            editor.putBoolean("is_first_for_wallpaper", false);
            editor.commit();
        }
        // Views can be looked up only after setContentView. The status bar placeholder is made
        // visible on API 19 and above.
        setContentView(R.layout.activity_main);
        View statusBarView = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= 19) {
            statusBarView.setVisibility(View.VISIBLE);
        }

        containerLayout = (FrameLayout) findViewById(R.id.container);
        try {
            AppState.homeView = (HomeView) findViewById(R.id.homeview);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        //phone model
        String model = Build.MODEL;

        //Device whether support opengl es
        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Kept for its reqGlEsVersion field, which onResume and onTouchEvent compare with 0x20000,
        // the encoding of OpenGL ES 2.0.
        configInfo = activityManager.getDeviceConfigurationInfo();

        AppState.homeView.setFocusableInTouchMode(false);

        AppState.sensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);

        // Listen for package changes
        IntentFilter localIntentFilter = new IntentFilter(
                "android.intent.action.PACKAGE_ADDED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        localIntentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        localIntentFilter
                .addAction("com.android.phone.NotificationMgr.MissedCall_intent");
        localIntentFilter.addDataScheme("package");
        // The package receiver is a shared static object. onDestroy unregisters it inside its own
        // try. Missed calls are also registered in a filter of their own without a data scheme.
        registerReceiver(AppState.packageReceiver, localIntentFilter);
        registerReceiver(AppState.packageReceiver, new IntentFilter("com.android.phone.NotificationMgr.MissedCall_intent"));
        //System dialog btn
        registerSystemDialogReceiver(this);
        // The receivers registered here are unregistered in onDestroy.
        registerWallpaperReceiver();
        edgeController = new EdgeController(this);
        edgeController.start();

        // The edge helper gets the shared AppConfig.contacts array, the same array that
        // loadContact fills when a contact is picked.
        edgeHelper = new EdgeContactHelper(this, AppConfig.contacts);

        EasyController controller = (EasyController) getApplicationContext();
        // The application object is reinitialized only for a recreated activity whose application
        // has not been initialized.
        if (savedInstanceState != null && !controller.isInitialized()) {
            controller.init();
        }
        billingManager = AdManager.getInstance(getApplicationContext());


        // Google Play billing
        skuList = new ArrayList<String>();
        skuList.add(AppConfig.skuAdvanced);
        billingService = new BillingService(this, skuList);

        // billingManager was already obtained above. The preference read right after this replaces
        // the in-memory purchase flag, so the ad block below sees the stored value.
        if (!AppConfig.haveBuy) {
            billingManager = AdManager.getInstance(getApplicationContext());
        }
        AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);

        // Interstitial setup needs ads enabled at both levels and no stored purchase. Otherwise
        // interstitialAd stays null.
        if (AppConfig.adsEnabled && adsEnabled && !AppConfig.haveBuy) {//自行决定是否调用广告
            interstitialAd = new InterstitialAd(this);
            // Set the adUnitId (defined in values/strings.xml)
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
            // The first request goes out as soon as the ad unit id is set. The listener registered
            // next asks for a replacement each time an ad is closed.
            loadInterstitial();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    loadInterstitial();
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the app from an interstitial counts as a click for billingManager.
                    // It also sets the persisted adv_success flag the first time; later clicks
                    // skip that write.
                    if (!AppConfig.haveBuy) {
                        billingManager.recordClick(1);
                    }
                    if (!AppConfig.advSuccess) {
                        AppConfig.advSuccess = true;
                        editor.putBoolean("adv_success", AppConfig.advSuccess);
                        editor.commit();
                    }
                }
            });
            // Daily reset: when the stored day differs from DayUtils.today, the per-day click
            // count returns to 0 and billing setup starts so purchases are queried again. Both
            // values are committed before setup runs.
            int day = DayUtils.today();
            AppConfig.dayInPreference = preferences.getInt("day_in_preference", AppConfig.dayInPreference);
            AppConfig.todayAdvClicks = preferences.getInt("today_adv_click_in_time", AppConfig.todayAdvClicks);
            if (day != AppConfig.dayInPreference) {
                AppConfig.dayInPreference = day;
                AppConfig.todayAdvClicks = 0;
                editor.putInt("today_adv_click_in_time", AppConfig.todayAdvClicks);
                editor.commit();
                editor.putInt("day_in_preference", AppConfig.dayInPreference);
                editor.commit();

                AppConfig.billingReady = false;
                billingService.setup(getString(R.string.key));
            }

        }
        messageSender = new HtmlMessageSender(this);

        // Notification channels are created with the same preferences and editor that were handed
        // over at the top of onCreate.
        NotificationChannelHelper.initChannels(getApplicationContext(), preferences, editor);

        videoView = (UniversalVideoView) findViewById(R.id.videoView);
        // The video view is configured here, but onResume gives it a source only when a video
        // wallpaper is enabled.
        videoView.e();
        videoView.setVideoViewCallback(new UniversalVideoView.b_2() {
            @Override
            public void a(boolean isFullscreen) {

            }

            @Override
            public void a(MediaPlayer mediaPlayer) {

            }

            @Override
            public void b(MediaPlayer mediaPlayer) {
                // The only effect of this callback is the mute state. Sound stays on only when the
                // LiveWallpaperRing preference is true; the default here is false.
                if (preferences.getBoolean("LiveWallpaperRing", false)) {
                    videoView.setMute(false);
                } else {
                    videoView.setMute(true);
                }
            }

            @Override
            public void c(MediaPlayer mediaPlayer) {

            }

            @Override
            public void d(MediaPlayer mediaPlayer) {

            }
        });

        // Registers this activity as the weather listener, so refreshWeather below is the callback
        // for weather updates.
        setRefreshWeatherListener(this);

        // The first location refresh waits one second. It is skipped if the activity was paused in
        // the meantime.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    refreshLocation(false);
                }
            }
        }, 1000L);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any video wallpaper sound started by onPause is stopped when the home screen comes back.
        VideoWallpaper.stopSound(EasyController.getInstance());
        resumed = true;
        // Attaching on every resume and detaching in onDestroy keeps this activity registered for
        // onThemeUpdate for as long as it exists.
        SkinManager.getInstance().attach(this);

        // The prompts are considered only when no bottom menu, ad flow, popup, setup, edge
        // settings or rate dialog is active. They run 600 ms later, and the runnable checks
        // resumed again so nothing appears after the user has left.
        if (!AppState.bottomMenuShowing
                && !adFlowActive && !AppState.mainActivity.popupOpen
                && !setupPending && !AppState.mainActivity.openedEdgeSettings && !AppState.mainActivity.settingsPending
                && !rateDialogShown && !resumeSuppressed) {
            //弹出好评窗
            try {
                baseHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The default-launcher request takes priority over the rate dialog. When
                        // showSetDefault reports that it showed something, showRate becomes false
                        // for this resume. An exception only records an analytics event, and the
                        // rate dialog can still run.
                        boolean showRate = true;
                        if (resumed) {
                            // Ask to become the default launcher first
                            try {
                                if (!isDefaultLauncher()) {
                                    DefaultLauncherHelper.init(MainActivity.this);
                                    if (DefaultLauncherHelper.showSetDefault(MainActivity.this)) {
                                        showRate = false;
                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    EventTracker.getInstance().track("DefaultLauncher", "Exception", "Happen Exception");
                                } catch (Exception e1) {
                                }
                            }

                            if (showRate) {
                                try {
                                    // The stored show_apprate_main value becomes the layout
                                    // argument of showRateDialog.
                                    AppConfig.showAppRateMain = preferences.getInt("show_apprate_main", AppConfig.showAppRateMain);
                                    //弹出好评窗
                                    showRateDialog(AppConfig.showAppRateMain);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        }
                    }
                }, 600);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        try {
            // Daily purchase re-check: on the first resume of a new day, a stored purchase
            // triggers billing setup again. haveBuy is queried at once only if the service already
            // reports ready and billingReady is set; otherwise queryProductsCall updates the state
            // when results arrive.
            AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
            int day = DayUtils.today();
            AppConfig.dayForCheckBuy = preferences.getInt("day_in_preference_for_check_buy", AppConfig.dayForCheckBuy);
            if (day != AppConfig.dayForCheckBuy) {
                //如果换了日期，则重新检测一次是否购买。
                AppConfig.dayForCheckBuy = day;
                editor.putInt("day_in_preference_for_check_buy", AppConfig.dayForCheckBuy);
                editor.commit();
                //如果有购买，再次验证一次。
                AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
                if (billingService != null && AppConfig.haveBuy) {
                    AppConfig.billingReady = false;
                    billingService.setup(getString(R.string.key));
                    if (billingService.isReady() && AppConfig.billingReady) {
                        haveBuy(AppConfig.skuAdvanced);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


        // These flags are reloaded from preferences on every resume, so changes written by other
        // screens take effect here.
        AppConfig.checkBuy = preferences.getBoolean("check_buy_static", AppConfig.checkBuy);
        AppConfig.advSuccess = preferences.getBoolean("adv_success", AppConfig.advSuccess);
        AppConfig.isFirst = preferences.getBoolean("is_first", AppConfig.isFirst);
        try {
            // First resume ever: start_time is saved, and both the trial window and
            // refreshAdvertViews measure from it. If no purchase is known and no check was done,
            // purchases are queried once. check_buy_static becomes true only when that query could
            // run.
            if (AppConfig.isFirst) {
                AppConfig.isFirst = false;
                editor.putBoolean("is_first", false);
                editor.commit();
                long start_time = System.currentTimeMillis();
                editor.putLong("start_time", start_time);
                editor.commit();
                if (checkEnabled && billingService != null && !AppConfig.haveBuy && !AppConfig.checkBuy) {
                    billingService.setup(getString(R.string.key));
                    if (billingService.isReady() && AppConfig.billingReady) {
                        haveBuy(AppConfig.skuAdvanced);
                        AppConfig.checkBuy = true;
                        editor.putBoolean("check_buy_static", AppConfig.checkBuy);
                        editor.commit();
                    }
                }
            } else {
                // Later resumes: a missing start_time defaults to now, which gives an elapsed time
                // of 0 and no trial expiry. Once more than AppConfig.trialTime milliseconds have
                // passed without a purchase, interstitials and the limit-date dialogs apply.
                long end_time = System.currentTimeMillis();
                long start_time = preferences.getLong("start_time", end_time);
                if (checkEnabled && end_time - start_time > AppConfig.trialTime) {
                    AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
                    if (!AppConfig.haveBuy) {
                        if (AppConfig.adsEnabled && adsEnabled && !AppConfig.haveBuy) {
                            // An interstitial is tried when the resume counter is a multiple of
                            // interstitialInterval, and showInterstitial then also needs a
                            // multiple of fullAdvertFrequency. With an interval of 3 and a
                            // frequency of 2, counts 0, 6 and 12 qualify but 3 and 9 do not. The
                            // counter lives in memory and is not saved to preferences here.
                            if (AppConfig.resumeCount % AppConfig.interstitialInterval == 0) {//确定是否该显示广告
                                showInterstitial(AppConfig.resumeCount);
                            }
                            AppConfig.resumeCount++;
                        }
                        // Both adv_success branches run the same date check. AppConfig.limitDate
                        // is parsed as yyyy-MM-dd. After that date, showTimeLimitDialog appears;
                        // an unparsable date leads to showTimeLimitDialogAlt; before the date
                        // nothing is shown.
                        if (!AppConfig.advSuccess) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date requestDate = null;
                            try {
                                requestDate = dateFormat.parse(AppConfig.limitDate);
                            } catch (ParseException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            // A parsed date means local midnight at the start of that day, so the
                            // dialog applies from that moment on.
                            if (requestDate != null && end_time > requestDate.getTime()) {
                                AppConfig.billingReady = false;
                                billingService.setup(getString(R.string.key));
                                showTimeLimitDialog();
                            } else if (requestDate == null) {
                                AppConfig.billingReady = false;
                                billingService.setup(getString(R.string.key));
                                showTimeLimitDialogAlt();
                            }
                        } else {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date requestDate = null;
                            try {
                                requestDate = dateFormat.parse(AppConfig.limitDate);
                            } catch (ParseException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            if (requestDate != null && end_time > requestDate.getTime()) {
                                AppConfig.billingReady = false;
                                billingService.setup(getString(R.string.key));
                                showTimeLimitDialog();
                            } else if (requestDate == null) {
                                AppConfig.billingReady = false;
                                billingService.setup(getString(R.string.key));
                                showTimeLimitDialogAlt();
                            }
                        }
                    }
                } else if (checkEnabled && billingService != null && !AppConfig.haveBuy && !AppConfig.checkBuy) {
                    billingService.setup(getString(R.string.key));
                    if (billingService.isReady() && AppConfig.billingReady) {
                        haveBuy(AppConfig.skuAdvanced);
                        AppConfig.checkBuy = true;
                        editor.putBoolean("check_buy_static", AppConfig.checkBuy);
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            // The weather widget resumes only after a location was obtained at least once, as
            // recorded in locate_success.
            locate_success = preferences.getBoolean("locate_success", locate_success);
            if (locate_success) {
                weatherWidget.onResume();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            // When a system live wallpaper is active, AppState.applyLiveWallpaper is called. The
            // same condition later rules out the GL water layer.
            if (WallpaperManager.getInstance(MainActivity.this).getWallpaperInfo(

            ) != null) {
                AppState.applyLiveWallpaper();
            }


            //关闭设置
            hideEdgePopup();
            // Any edge popup and bottom menus are closed on resume, and the touch and switching
            // flags are reset, so the home screen comes back in its plain state.
            dismissBottomMenus();

            // 重置所有设置
            AppState.glTouchActive = false;
            AppState.switching = false;
            AppState.touchEnabled = false;

            String model = Build.MODEL;
            // have_water defaults to true, so the GL layer stays on unless it has been turned off.
            boolean have_water = preferences.getBoolean("have_water", true);
            // Start the GL water animation when no live wallpaper is set
            if (!NotificationChannelHelper.isUnsupportedModel(model) && (configInfo.reqGlEsVersion >= 0x20000) && have_water && (WallpaperManager.getInstance(MainActivity.this).getWallpaperInfo() == null)) {
                // The first counter and before_is_ok guard the GL start together. The first
                // qualifying resume has a count of 1 and starts GL, and before_is_ok is set true
                // only after the whole block completes. If GL creation throws that first time, the
                // outer catch skips that write, the count is already 2, and later resumes leave GL
                // off.
                int open_times = preferences.getInt("first", 1);
                editor.putInt("first", open_times + 1);
                editor.commit();
                boolean before_is_ok = preferences.getBoolean("before_is_ok", false);
                if (!before_is_ok) {
                    editor.putBoolean("before_is_ok", false);
                    editor.commit();
                }

                if (open_times == 1 || before_is_ok) {
                    if (have_water) {

                        // The GL view is created once and kept across resumes. It is added to the
                        // container, and the home view is then brought to the front so the
                        // launcher draws above the water.
                        if (glView == null) {
                            glView = new GL2JNIView(this, getResources());
                            glView.setFocusableInTouchMode(false);

                            glView.setVisibility(View.VISIBLE);
                            FrameLayout.LayoutParams gl_view_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                            glView.setLayoutParams(gl_view_params);
                            containerLayout.addView(glView);
                            glView.requestLayout();
                            AppState.homeView.bringToFront();
                            containerLayout.requestLayout();
                            containerLayout.invalidate();
                        }

                        // animationDuration is 4000 while the GL layer runs and 3000 in the other
                        // branch.
                        AppState.animationDuration = 4000;
                        glView.onResume();

                        if (glView != null) {
                            glView.setVisibility(View.VISIBLE);
                        }

                        // The GL layer and the video wallpaper are exclusive, so starting GL hides
                        // the video view.
                        if (videoView != null) {
                            try {
                                videoView.f();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            videoView.setVisibility(View.GONE);
                        }
                    }

                }


                if (!before_is_ok) {
                    editor.putBoolean("before_is_ok", true);
                    editor.commit();
                }

            } else {
                // Video wallpaper branch: the stored URL is decrypted, and playback is set up only
                // when LiveWallpaperEnable is true and the decrypted result is not empty.
                String s1 = preferences.getString("LiveWallpaperUrl", "");
                String s2 = AesEncodeUtil.testDecrypt(s1);
                boolean ring = preferences.getBoolean("LiveWallpaperEnable", false);
                boolean isChange = preferences.getBoolean("LiveWallpaperChange", false);
                if (ring && !TextUtils.isEmpty(s2)) {
                    videoView.setVideoURI(Uri.parse(s2));
                    // A changed video is started without a seek, and the change flag is cleared.
                    // An unchanged one gets videoPosition 300 ms later; a position of 0 means no
                    // seek.
                    if (isChange) {
                        videoView.a();
                        editor.putBoolean("LiveWallpaperChange", false);
                        editor.commit();
                    } else {
                        videoView.a();
                        if (videoView != null) {
                            videoView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoPosition > 0) {
                                        videoView.a(videoPosition);
                                    }
                                }
                            }, 300);
                        }
                    }
                    videoView.setVisibility(View.VISIBLE);
                }
                // Leaving GL mode frees the native state, removes the view and nulls it, so the
                // next qualifying resume builds a fresh view.
                if (glView != null && !NotificationChannelHelper.isUnsupportedModel(model)) {
                    GL2JNILib.free();
                    glView.setVisibility(View.GONE);
                    containerLayout.removeView(glView);

                    glView = null;
                }

                AppState.animationDuration = 3000;
            }

            AppState.homeView.onResume();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The skin color is reset on each resume. It is read from the skin-path key only when no
        // web or local wallpaper is enabled and wallpapers are supported; -1 means no skin color.
        AppConfig.skinColor = -1;
        if (!AppConfig.webWallpaperEnabled && !AppConfig.localWallpaperEnabled && AppConfig.supportWallpaper) {
            try {
                String key = SkinConfig.getCustomSkinPath(this);
                AppConfig.skinColor = preferences.getInt(key, -1);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        // Notification extras are handled last, after the screen state above has been restored.
        handleNotificationIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is the one
        // handleNotificationIntent reads.
        setIntent(intent);
        handleNotificationIntent();
    }

    @Override
    protected void onPause() {

        // While the home screen is hidden, the video wallpaper sound follows LiveWallpaperRing;
        // the default here is true.
        if (preferences.getBoolean("LiveWallpaperRing", true)) {
            VideoWallpaper.playSound(EasyController.getInstance());
        } else {
            VideoWallpaper.stopSound(EasyController.getInstance());
        }
        super.onPause();
        // resumed becomes false right after super.onPause, so runnables posted with a delay
        // earlier do nothing when they fire.
        resumed = false;
        // The playback position is kept only when c() reports true. The next resume hands it back.
        if (videoView != null && videoView.c()) {
            videoPosition = videoView.getCurrentPosition();
            videoView.b();
        }
        try {
            hideEdgePopup();
            dismissBottomMenus();

            String model = Build.MODEL;
            // The GL view is paused only if it exists and is visible, on a supported model.
            if (!NotificationChannelHelper.isUnsupportedModel(model) && (glView != null) && glView.getVisibility() != View.GONE) {
                glView.onPause();
            }

            AppState.touchEnabled = false;
            AppState.glTouchActive = false;

            // The home view is paused last, after the popups, menus and touch flags.
            AppState.homeView.onPause();

        } catch (Exception localException) {
            ThrowableExtension.printStackTrace(localException);
        }
    }


    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.f();
        }

        try {
            // Each teardown step has its own try, so one failure does not skip the rest.
            // super.onDestroy comes last.
            if (edgeController != null && edgeController.started) {
                edgeController.stop();
            }
            edgeController = null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            unregisterReceiver(AppState.packageReceiver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            unregisterSystemDialogReceiver(this);

            // Unregister receiver
            unregisterWallpaperReceiver();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            if (edgeHelper != null) {
                edgeHelper.release();
            }
            edgeHelper = null;

            // Billing is disposed and nulled, so haveBuy returns false from here on and the
            // purchase paths show their store note instead.
            if (billingService != null) {
                billingService.dispose();
                billingService = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        try {
            if (facebookHelper != null) {
                facebookHelper.destroy();
                facebookHelper = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Skin detach and factory cleanup run after the receivers and helpers have been released.
        SkinManager.getInstance().detach(this);
        skinFactory.clean();//移除记录动态View集合
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back is always consumed by this method, so the launcher never finishes on Back. Other
        // keys go to the superclass.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            try {
                if (keycode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // When a popup controller exists, Back first closes an open folder and
                    // otherwise closes the whole popup. Only without a popup does Back reach the
                    // home view logic below.
                    if (edgeDragController != null && EdgeDragController.folderOpen) {
                        edgeDragController.closeFolder();
                        return true;
                    } else if (edgeDragController != null && !EdgeDragController.folderOpen) {
                        hideEdgePopup();
                        return true;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            try {

                // Without an edge menu, dock or secondary mode goes back to normal mode with the
                // back animation restarted at frame 0. In normal mode, spinForward is set to 1 and
                // startClearing is called.
                if (!AppState.edgeMenuActive) {
                    if (AppState.screenMode == AppState.modeDock || AppState.screenMode == AppState.modeSecondary) {
                        AppState.backPressed = true;
                        AppState.screenMode = AppState.modeNormal;
                        AppState.homeView.requestRedraw();
                        AppState.backFrame = 0;
                        AppState.backAnimation = true;
                    } else {
                        AppState.homeView.spinForward = 1;
                        AppState.homeView.startClearing();

                    }
                } else {
                    // With the edge menu active, a set bigRightFlag becomes spinForward 1 and is
                    // cleared, and a set bigLeftFlag becomes reverseSpin 1 and is cleared.
                    if (AppState.homeView.spinForward == 1 || AppState.homeView.bigRightFlag == 1) {
                        AppState.homeView.spinForward = 1;
                        AppState.homeView.bigRightFlag = 0;
                    }
                    if (AppState.homeView.reverseSpin == 1 || AppState.homeView.bigLeftFlag == 1) {
                        AppState.homeView.reverseSpin = 1;
                        AppState.homeView.bigLeftFlag = 0;

                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }


        } else {
            return super.onKeyDown(keycode, event);
        }
        return true;
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is an edit result and 10001 belongs to the billing helper. Any other
        // code with RESULT_OK is a contact pick whose slot index is the code minus one:
        // pickContact adds one to the slot, so slot 0 uses code 1, and slots 99 and 10000 would
        // collide with the reserved codes.
        if (requestCode == 100) {
            try {
                if (resultCode == RESULT_OK) {
                    // Position id
                    int position = data.getIntExtra("EditPosition", -1);
                    // Any EditPosition other than -1 marks the application state as edited.
                    if (position != -1) {
                        ((EasyController) getApplication()).setEdited(true);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (requestCode == 10001) {
            try {
                if (billingService.getIabHelper() != null && billingService.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
                    Log.d("iab", "onActivityResult handled by IABUtil.");
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (resultCode == RESULT_OK) {
            if (data != null) {
                //Pick Contacts
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // managedQuery ties the cursor to the activity's lifecycle, so it is not
                        // closed here. loadContact reads its first row.
                        Cursor c = managedQuery(uri, null, null, null, null);
                        if (c != null && !c.isClosed() && c.getCount() > 0) {
                            c.moveToFirst();
                            loadContact(c, requestCode - 1);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void refreshWeather() {
        try {
            // Each call starts a new thread, so the widget refresh runs off the main thread, and
            // overlapping calls can run at the same time.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (weatherWidget != null) {
                        weatherWidget.refreshWeather();
                    }
                }

            };
            new Thread(runnable).start();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onFlagDismiss(DraggableFlagView view) {

    }

    public void refreshState() {

    }

    /**
     * 获取底部弹窗的ContentView，主要是获取其弹窗中的widget, 是在第一次打开的时候赋值的。
     */
    public BottomMenu getBottomMenuView() {
        // Creates the menu on first use and returns the cached one afterwards. dismissBottomMenus
        // nulls it, so the next call builds a new menu. The result is null only if construction
        // throws.
        try {
            if (bottomMenuView == null) {
                bottomMenuView = new BottomMenu(MainActivity.this);
            }
            return bottomMenuView;
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public BottomMenu getAnchoredMenuView(View anchor) {
        try {
            // Created with the first anchor passed in. Later calls return that same instance and
            // ignore the new anchor until dismissBottomMenus clears it.
            if (anchoredMenuView == null) {
                anchoredMenuView = new BottomMenu(MainActivity.this, anchor);
            }
            return anchoredMenuView;
        } catch (final Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * 更新底部弹窗控件布局, 然后再次提交动画.
     */
    public void measureBottomMenu() {
        try {
            // measuring is set before the listener is added, so the first pre-draw after show
            // captures the blurred background at the laid-out size.
            measuring = true;
            //监听控件View的布局
            getBottomMenuView().content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    boolean proceed = false;
                    try {
                        if (measuring) {
                            int h = getBottomMenuView().content.getMeasuredHeight();
                            int w = getBottomMenuView().content.getMeasuredWidth();
                            captureBlurBackground(getBottomMenuView().content, w, h);
                            measuring = false;
                        }
                        getBottomMenuView().content.getViewTreeObserver().removeOnPreDrawListener(this);
                        proceed = true;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Returning false cancels that frame's draw, which happens only when the
                    // capture threw. The listener removes itself once a pre-draw passes without
                    // an error.
                    return proceed;
                }
            });
            // show is called only after the listener is registered, so the menu's first frame
            // triggers the capture.
            getBottomMenuView().show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Opens the anchored menu for the given view; a null view does nothing.
     */
    public void openBottomMenu(View view) {
        if (view != null) {
            try {
                getAnchoredMenuView(view).show();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void showBottomMenu() {
        // Any open menu is torn down first, which also clears bottomMenuShowing. The guard below
        // therefore blocks only while switching, dragging or editing.
        dismissBottomMenus();

        if (!AppState.switching && !AppState.dragging && !AppState.bottomMenuShowing && !AppState.editing) {
            // The flag is set before inflation, so an exception after this point leaves
            // bottomMenuShowing true until the next dismissBottomMenus.
            AppState.bottomMenuShowing = true;

            try {
                // The control layout is inflated without a parent and passed to openBottomMenu as
                // the anchor. Its arrow view closes all menus.
                final ControlCenterEdge layout = (ControlCenterEdge) LayoutInflater.from(MainActivity.this).inflate(R.layout.control_layout, null, false);
                layout.showWidget = true;
                View view = layout.findViewById(R.id.arrow_down);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(v -> dismissBottomMenus());

                measuring = true;
                // Unlike the listener in measureBottomMenu, this one stays registered. After the
                // first capture, measuring is false and later frames just return true.
                layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        boolean proceed = false;
                        try {
                            if (measuring) {
                                int h = layout.getMeasuredHeight();
                                int w = layout.getMeasuredWidth();
                                captureBlurBackground(layout, w, h);
                                measuring = false;
                            }
                            proceed = true;
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        return proceed;
                    }
                });
                openBottomMenu(layout);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void dismissBottomMenus() {
        try {
            // Each menu is hidden inside its own try so release still runs. The field is then
            // nulled so the getters create a fresh menu next time.
            if (bottomMenuView != null) {
                try {
                    bottomMenuView.hide();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                bottomMenuView.release();
                bottomMenuView = null;
            }
            if (anchoredMenuView != null) {
                try {
                    anchoredMenuView.hide();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                anchoredMenuView.release();
                anchoredMenuView = null;
            }
            AppState.bottomMenuShowing = false;

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // The coordinates are read once here and used only by the dock-mode corner test.
            final float actionX = ev.getX();
            final float actionY = ev.getY();
            // Events go to the home view only while touchEnabled is set: normal mode to
            // handleTouch3, secondary mode to handleTouch4, and dock mode according to dockType.
            // GL forwarding after this chain is decided separately.
            if (AppState.touchEnabled && AppState.screenMode == AppState.modeNormal) {

                try {
                    AppState.homeView.handleTouch3(ev);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            // On each ACTION_DOWN the touch time is stored, the menu and switch
                            // flags are cleared, and any pending renderer screenshot is recycled
                            // and dropped so the next capture starts from a new one. The dragging
                            // branches leave that flag unchanged.
                            lastTouchTime = System.currentTimeMillis();
                            AppState.bottomMenuShowing = false;
                            AppState.switching = false;

                            if (!AppState.dragging) {
                                AppState.dragging = false;

                            } else {

                                AppState.dragging = true;
                            }

                            AppState.bottomMenuShowing = false;

                            // 重置壁纸
                            try {
                                if (AppState.homeView.renderer.screenshot != null) {
                                    AppState.homeView.renderer.screenshot.recycle();
                                    AppState.homeView.renderer.screenshot = null;
                                }

                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        } catch (Exception e2) {
                            ThrowableExtension.printStackTrace(e2);
                        }

                        break;
                }

            } else if (AppState.touchEnabled && AppState.screenMode == AppState.modeSecondary) {

                try {
                    AppState.homeView.handleTouch4(ev);

                } catch (Exception e3) {
                    ThrowableExtension.printStackTrace(e3);
                }

                try {

                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            try {
                                lastTouchTime = System.currentTimeMillis();
                                AppState.bottomMenuShowing = false;
                                AppState.switching = false;

                                if (!AppState.dragging) {

                                    AppState.dragging = false;
                                } else {
                                    AppState.dragging = true;

                                }
                                AppState.bottomMenuShowing = false;


                                //重置壁纸
                                try {
                                    if (AppState.homeView.renderer.screenshot != null) {
                                        AppState.homeView.renderer.screenshot.recycle();
                                        AppState.homeView.renderer.screenshot = null;
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }

                            } catch (Exception e2) {
                                ThrowableExtension.printStackTrace(e2);
                            }

                            break;
                    }
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }

            } else if (AppState.touchEnabled && AppState.screenMode == AppState.modeDock) {
                // Dispatch by dock type

                try {
                    // dockType chooses the handler: 0 handleTouch2, 1 processTouch, 2 and 4
                    // handleTouch6, 3 handleTouch5, 5 handleTouch and 6 handleTouch7. Any other
                    // value sends the event to no handler.
                    if (AppState.dockType == 0) {
                        AppState.homeView.handleTouch2(ev);

                    } else if (AppState.dockType == 1) {
                        AppState.homeView.processTouch(ev);
                    } else if (AppState.dockType == 2
                            || AppState.dockType == 4) {
                        AppState.homeView.handleTouch6(ev);
                    } else if (AppState.dockType == 3) {
                        AppState.homeView.handleTouch5(ev);
                    }
                    else if (AppState.dockType == 5) {
                        AppState.homeView.handleTouch(ev);
                    }else if (AppState.dockType == 6) {
                        AppState.homeView.handleTouch7(ev);
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                try {


                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            try {
                                lastTouchTime = System.currentTimeMillis();
                                AppState.bottomMenuShowing = false;
                                AppState.switching = false;

                                if (!AppState.dragging) {

                                    AppState.dragging = false;
                                } else {

                                    AppState.dragging = true;

                                }
                                AppState.bottomMenuShowing = false;


                                //重置壁纸
                                try {
                                    if (AppState.homeView.renderer.screenshot != null) {
                                        AppState.homeView.renderer.screenshot.recycle();
                                        AppState.homeView.renderer.screenshot = null;
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }


                            } catch (Exception e2) {
                                ThrowableExtension.printStackTrace(e2);
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            try {
                                // Tap on the top-right corner opens the bottom menu
                                if (actionX >= AppConfig.screenWidth * 1262 / 1440
                                        && actionX <= AppConfig.screenWidth * 1402 / 1440
                                        && actionY >= AppConfig.screenWidth * 100 / 1440
                                        && actionY <= AppConfig.screenWidth * 240 / 1440) {
                                    // All four bounds scale with the screen width, the vertical
                                    // ones included. On a 1080 px wide screen, integer arithmetic
                                    // gives x from 946 to 1051 and y from 75 to 180.
                                    if (!AppState.switching && !AppState.dragging && !AppState.bottomMenuShowing && !AppState.editing) {
                                        AppState.bottomMenuShowing = true;
                                        // measureBottomMenu shows the global menu and captures its
                                        // blurred background on the first frame.
                                        measureBottomMenu();
                                    }
                                }
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            break;
                    }
                } catch (Exception e2) {
                    ThrowableExtension.printStackTrace(e2);
                }

            }
            String model = Build.MODEL;
            // GL events are forwarded only while glTouchActive is set, on supported models with
            // OpenGL ES 2.0 or later, once AppState.glReady is set and a GL view exists.
            if (AppState.glTouchActive && !NotificationChannelHelper.isUnsupportedModel(model) && (configInfo.reqGlEsVersion >= 0x20000)) {
                if (AppState.glReady && glView != null) {
                    try {
                        glView.processEvent(ev);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // The superclass result is returned in every case, so the handlers above never mark the
        // event as consumed here.
        return super.onTouchEvent(ev);
    }

    /**
     * Returns a bundled icon bitmap for a logical app name, or null. Style 0 reads
     * AppConfig.iconIds as rows of two, and style 5 returns null at once. For any other style ids
     * stays null, so the first ten names hit a null array, the exception is logged and null is
     * returned; names from extraIconIds still resolve. Unknown names also give null.
     */
    public Bitmap loadIconForPackage(int index, String name) {
        Bitmap drawable = null;
        try {

            int[][] ids = null;

            switch (index) {
                case 0:
                    ids = AppConfig.iconIds;
                    break;
                case 5:
                    return drawable;
                default:
                    break;
            }

            // The first ten names map onto iconIds row by row: people and message in row 0, phone
            // and picture in row 1, and so on through myfile and calendar in row 4.
            if (name.equals("people")) {
                drawable = AppState.decodeResource(getResources(), ids[0][0]);
            } else if (name.equals("message")) {
                drawable = AppState.decodeResource(getResources(), ids[0][1]);
            } else if (name.equals("phone")) {
                drawable = AppState.decodeResource(getResources(), ids[1][0]);
            } else if (name.equals("picture")) {
                drawable = AppState.decodeResource(getResources(), ids[1][1]);
            } else if (name.equals("internet")) {
                drawable = AppState.decodeResource(getResources(), ids[2][0]);
            } else if (name.equals("email")) {
                drawable = AppState.decodeResource(getResources(), ids[2][1]);
            } else if (name.equals("setting")) {
                drawable = AppState.decodeResource(getResources(), ids[3][0]);
            } else if (name.equals("camera")) {
                drawable = AppState.decodeResource(getResources(), ids[3][1]);
            } else if (name.equals("myfile")) {
                drawable = AppState.decodeResource(getResources(), ids[4][0]);
            } else if (name.equals("calendar")) {
                drawable = AppState.decodeResource(getResources(), ids[4][1]);
            } else if (name.equals("video")) {
                // The remaining names use row 0 of AppConfig.extraIconIds, with one fixed column
                // for each name, from column 1 up to 21.
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][1]);
            } else if (name.equals("computer")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][2]);
            } else if (name.equals("health")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][3]);
            } else if (name.equals("record")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][4]);
            } else if (name.equals("clock")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][5]);
            } else if (name.equals("market")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][6]);
            } else if (name.equals("svoice")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][7]);
            } else if (name.equals("theme")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][8]);
            } else if (name.equals("music")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][9]);
            } else if (name.equals("facebook")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][10]);
            } else if (name.equals("whatsapp")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][11]);
            } else if (name.equals("twitter")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][12]);
            } else if (name.equals("maps")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][13]);
            } else if (name.equals("com.android.chrome")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][14]);
            } else if (name.equals("com.google.android.youtube")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][15]);
            } else if (name.equals("com.google.android.googlequicksearchbox")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][16]);
            } else if (name.equals("com.google.android.apps.plus")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][17]);
            } else if (name.equals("com.google.android.gm")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][18]);
            } else if (name.equals("com.android.vending")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][19]);
            } else if (name.equals("com.android.vending")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][20]);
            } else if (name.equals("com.linkedin.android")) {
                drawable = AppState.decodeResource(getResources(), AppConfig.extraIconIds[0][21]);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return drawable;
    }

    //获取手机中所有应用app
    public void loadApps() {
        try {
            // Builds the dock slots, side slots, sorted list and folder list in one pass while
            // holding AppState.mainActivity's monitor. Everything is written into static AppState
            // fields that other code reads. One exception anywhere ends the pass and leaves those
            // fields partly rebuilt.
            synchronized (AppState.mainActivity) {
                Intent localIntent = new Intent("android.intent.action.MAIN", null);
                localIntent.addCategory("android.intent.category.LAUNCHER");
                // Only activities with MAIN and LAUNCHER are considered, and every later step
                // works from this list.
                AppState.launcherApps = getPackageManager().queryIntentActivities(
                        localIntent, 0);
                List<ResolveInfo> categoryOthersList = new ArrayList<ResolveInfo>();
                List<ResolveInfo> categoryAppNameList = new ArrayList<ResolveInfo>();
                AppConfig.showLiveWallpaper = EasyController.getInstance().preferences.getBoolean(
                        "show_live_wallpaper", AppConfig.showLiveWallpaper);
                String[] array = null;
                if (AppConfig.showLiveWallpaper) {
                    array = new String[]{"twitter", "theme", "picture",
                            "camera", "facebook", "whatsapp", "video", "setting"};
                } else {
                    array = new String[]{"twitter", "theme", "picture",
                            "camera", "facebook", "whatsapp", "myfile", "setting"};
                }


                //首先初始化前四个
                for (int i = 0; i < AppState.launcherApps.size(); i++) {
                    // Exact component matches from DefaultApps take the four dock slots first; the
                    // icon names are phone, people, message and internet for slots 0 to 3. The
                    // heuristic pass below fills only slots that are still null.
                    if (ResolveInfoUtils.matches(
                            AppState.launcherApps.get(i),
                            DefaultApps.dockComponents.get(0))) {
                        AppState.dockApps[0] = AppState.launcherApps.get(i);
                        AppState.dockAppSet.add(AppState.dockApps[0]);
                        AppState.dockIcons[0] = loadIconForPackage(AppState.iconStyle,
                                "phone");
                    }
                    if (ResolveInfoUtils.matches(
                            AppState.launcherApps.get(i),
                            DefaultApps.dockComponents.get(1))) {
                        AppState.dockApps[1] = AppState.launcherApps.get(i);
                        AppState.dockAppSet.add(AppState.dockApps[1]);
                        AppState.dockIcons[1] = loadIconForPackage(AppState.iconStyle,
                                "people");
                    }
                    if (ResolveInfoUtils.matches(
                            AppState.launcherApps.get(i),
                            DefaultApps.dockComponents.get(2))) {
                        AppState.dockApps[2] = AppState.launcherApps.get(i);
                        AppState.dockAppSet.add(AppState.dockApps[2]);
                        AppState.dockIcons[2] = loadIconForPackage(AppState.iconStyle,
                                "message");
                    }
                    if (ResolveInfoUtils.matches(
                            AppState.launcherApps.get(i),
                            DefaultApps.dockComponents.get(3))) {
                        AppState.dockApps[3] = AppState.launcherApps.get(i);
                        AppState.dockAppSet.add(AppState.dockApps[3]);
                        AppState.dockIcons[3] = loadIconForPackage(AppState.iconStyle,
                                "internet");
                    }
                }

                for (ResolveInfo app : AppState.launcherApps) {
                    //分开填充
                    if (ResolveInfoUtils.isSystemApp(app)
                            && !AppState.hiddenApps.contains(AppState.componentKey(app))) {
                        // System apps that are not hidden go to the system list and may also claim
                        // a slot by package substring. Because the chain is else-if, each app
                        // claims at most one slot, and each slot keeps the first app that matched
                        // it.
                        categoryAppNameList.add(app);
                        if (app != null && app.activityInfo != null) {
                            if (app.activityInfo.packageName != null) {
                                // Apps whose package contains contacts fill slots 0 and 1 in turn,
                                // but only if those slots are still empty after the exact matches.
                                // The first such app takes slot 0 with the people icon, and a
                                // second one takes slot 1 with the phone icon.
                                if (app.activityInfo.packageName
                                        .contains("contacts")
                                        && AppState.dockApps[0] == null) {
                                    AppState.dockApps[0] = app;
                                    AppState.dockAppSet.add(AppState.dockApps[0]);
                                    AppState.dockIcons[0] = loadIconForPackage(
                                            AppState.iconStyle, "people");
                                } else if (app.activityInfo.packageName
                                        .contains("contacts")
                                        && AppState.dockApps[1] == null) {
                                    AppState.dockApps[1] = app;
                                    AppState.dockAppSet.add(AppState.dockApps[1]);
                                    AppState.dockIcons[1] = loadIconForPackage(
                                            AppState.iconStyle, "phone");
                                } else if (app.activityInfo.packageName
                                        .contains("mms")
                                        && AppState.dockApps[2] == null) {
                                    AppState.dockApps[2] = app;
                                    AppState.dockAppSet.add(AppState.dockApps[2]);
                                    AppState.dockIcons[2] = loadIconForPackage(
                                            AppState.iconStyle, "message");

                                } else if (app.activityInfo.packageName
                                        .contains("rowser") //rowser  browser
                                        && AppState.dockApps[3] == null) {
                                    AppState.dockApps[3] = app;
                                    AppState.dockAppSet.add(AppState.dockApps[3]);
                                    AppState.dockIcons[3] = loadIconForPackage(
                                            AppState.iconStyle, "internet");
                                }
                                // 社交圈 QQ
                                else if (app.activityInfo.packageName
                                        .contains("com.tencent.mobileqq")
                                        && AppState.sideApps[0] == null) {
                                    // Side slots 0 and 1 each accept the first of three fixed
                                    // package names listed for them. Later matches for the same
                                    // slot are skipped because the slot is no longer null.
                                    AppState.sideApps[0] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[0]);
                                    AppState.sideIcons[0] = AppConfig.decodeBitmap(
                                            getResources(),
                                            R.drawable.i_com_tencent_mobileqq);
                                }
                                // Facebook
                                else if (app.activityInfo.packageName
                                        .contains("com.facebook.katana")
                                        && AppState.sideApps[0] == null) {
                                    AppState.sideApps[0] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[0]);
                                    AppState.sideIcons[0] = AppConfig.decodeBitmap(
                                            getResources(),
                                            R.drawable.ic_facebook);
                                }
                                // Line通讯应用
                                else if (app.activityInfo.packageName
                                        .contains("jp.naver.line.android")
                                        && AppState.sideApps[0] == null) {
                                    AppState.sideApps[0] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[0]);
                                    AppState.sideIcons[0] = AppState.decodeResource(
                                            getResources(),
                                            R.drawable.ic_line);
                                }
                                // 微信
                                else if (app.activityInfo.packageName
                                        .contains("com.tencent.mm")
                                        && AppState.sideApps[1] == null) {
                                    AppState.sideApps[1] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[1]);
                                    AppState.sideIcons[1] = AppConfig.decodeBitmap(getResources(),
                                            R.drawable.i_com_tencent_mm);
                                }
                                // WhatsApp
                                else if (app.activityInfo.packageName
                                        .contains("com.whatsapp")
                                        && AppState.sideApps[1] == null) {
                                    AppState.sideApps[1] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[1]);
                                    AppState.sideIcons[1] = AppConfig.decodeBitmap(getResources(),
                                            R.drawable.ic_whatsapp);
                                }
                                // twitter
                                else if (app.activityInfo.packageName
                                        .contains("com.twitter.android")
                                        && AppState.sideApps[1] == null) {
                                    AppState.sideApps[1] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[1]);
                                    AppState.sideIcons[1] = AppConfig.decodeBitmap(getResources(),
                                            R.drawable.ic_twitter);
                                }
                                // 照片
                                else if (app.activityInfo.name
                                        .contains("allery")
                                        && AppState.sideApps[2] == null) {
                                    // Slots 2 and 3 are matched on the activity class name rather
                                    // than the package; the other side slots use the package name.
                                    AppState.sideApps[2] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[2]);
                                    AppState.sideIcons[2] = loadIconForPackage(
                                            AppState.iconStyle, "picture");
                                }
                                // 相机
                                else if (app.activityInfo.name
                                        .contains("amera")
                                        && AppState.sideApps[3] == null) {
                                    AppState.sideApps[3] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[3]);
                                    AppState.sideIcons[3] = loadIconForPackage(
                                            AppState.iconStyle, "camera");
                                }
                                // 我的文件
                                else if (app.activityInfo.packageName
                                        .contains("ile")
                                        && AppState.sideApps[4] == null) {
                                    // These substrings are short and match any package that
                                    // contains them. For example, a package ending in .mobile
                                    // contains ile and could take slot 4 before any other
                                    // candidate.
                                    AppState.sideApps[4] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[4]);
                                    AppState.sideIcons[4] = loadIconForPackage(
                                            AppState.iconStyle, "myfile");
                                }
                                // Music Player
                                else if (app.activityInfo.packageName
                                        .contains("usic")
                                        && AppState.sideApps[5] == null) {
                                    AppState.sideApps[5] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[5]);
                                    AppState.sideIcons[5] = loadIconForPackage(
                                            AppState.iconStyle, "music");
                                }

                                // 邮箱
                                else if (app.activityInfo.packageName
                                        .contains("mail")
                                        && AppState.sideApps[6] == null) {
                                    AppState.sideApps[6] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[6]);
                                    AppState.sideIcons[6] = loadIconForPackage(
                                            AppState.iconStyle, "email");
                                }
                                // 设置
                                else if (app.activityInfo.packageName
                                        .contains("etting")
                                        && AppState.sideApps[7] == null) {
                                    AppState.sideApps[7] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[7]);
                                    AppState.sideIcons[7] = loadIconForPackage(
                                            AppState.iconStyle, "setting");
                                }
                            }
                        }
                    } else if (!AppState.hiddenApps.contains(AppState.componentKey(app))) {
                        // Non-system apps go to the others list and can claim only side slots 0, 1
                        // and 5. In the classic icon style, slots 0 and 1 use
                        // AppState.decodeResource; otherwise they use AppConfig.decodeBitmap.
                        categoryOthersList.add(app);
                        if (app != null && app.activityInfo != null) {
                            if (app.activityInfo.packageName != null) {
                                if (app.activityInfo.packageName
                                        .contains("com.tencent.mobileqq")
                                        && AppState.sideApps[0] == null) {
                                    AppState.sideApps[0] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[0]);
                                    if (AppState.iconStyle == AppState.iconStyleClassic) {
                                        AppState.sideIcons[0] = AppState.decodeResource(
                                                getResources(),
                                                R.drawable.i_com_tencent_mobileqq);
                                    } else {
                                        AppState.sideIcons[0] = AppConfig.decodeBitmap(
                                                getResources(),
                                                R.drawable.i_com_tencent_mobileqq);
                                    }
                                } else if (app.activityInfo.packageName
                                        .contains("com.tencent.mm")
                                        && AppState.sideApps[1] == null) {
                                    AppState.sideApps[1] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[1]);
                                    if (AppState.iconStyle == AppState.iconStyleClassic) {
                                        AppState.sideIcons[1] = AppState.decodeResource(
                                                getResources(),
                                                R.drawable.i_com_tencent_mm);
                                    } else {
                                        AppState.sideIcons[1] = AppConfig.decodeBitmap(getResources(),
                                                R.drawable.i_com_tencent_mm);
                                    }
                                } else if (app.activityInfo.packageName
                                        .contains("usic")
                                        && AppState.sideApps[5] == null) {
                                    AppState.sideApps[5] = app;
                                    AppState.sideAppSet.add(AppState.sideApps[5]);
                                    AppState.sideIcons[5] = loadIconForPackage(
                                            AppState.iconStyle, "music");
                                }
                            }
                        }
                    }
                }

                // Second pass for empty slots 0 to 3. The first launcher app that is not hidden,
                // not already placed and whose package contains one of the eight substrings is
                // taken, first for the dock slot and then for the side slot with the same index.
                // No icon is loaded for slots filled this way.
                for (int index = 0; index < 4; index++) {
                    if (AppState.dockApps[index] == null) {
                        for (ResolveInfo app : AppState.launcherApps) {
                            // 过滤掉不合适的 4个
                            if (!AppState.hiddenApps.contains(AppState.componentKey(app))
                                    && !AppState.dockAppSet.contains(app)
                                    && !AppState.sideAppSet.contains(app)) {
                                if (app != null
                                        && app.activityInfo != null) {
                                    if (app.activityInfo.packageName != null) {
                                        // is_ok ends true only when one of the eight substrings is
                                        // found; the chain does nothing else than choose true or
                                        // false.
                                        boolean is_ok = true;
                                        if (app.activityInfo.packageName
                                                .contains("mail")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("ideo")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("alcu")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("oice")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("clock")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("samsungapps")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("vlingo")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("themechooser")) {
                                            is_ok = true;
                                        } else {
                                            is_ok = false;
                                        }
                                        if (is_ok) {
                                            AppState.dockApps[index] = app;
                                            AppState.dockAppSet.add(app);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (AppState.sideApps[index] == null) {
                        for (ResolveInfo app : AppState.launcherApps) {
                            // 过滤掉不合适的 4个
                            if (!AppState.hiddenApps.contains(AppState.componentKey(app))
                                    && !AppState.dockAppSet.contains(app)
                                    && !AppState.sideAppSet.contains(app)) {
                                if (app != null
                                        && app.activityInfo != null) {
                                    if (app.activityInfo.packageName != null) {
                                        boolean is_ok = true;
                                        if (app.activityInfo.packageName
                                                .contains("mail")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("ideo")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("alcu")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("oice")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("clock")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("samsungapps")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("vlingo")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("themechooser")) {
                                            is_ok = true;
                                        } else {
                                            is_ok = false;
                                        }
                                        if (is_ok) {
                                            AppState.sideApps[index] = app;
                                            AppState.sideAppSet.add(app);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                // Side slots 4 to 7 use the same substring test, but only non-system apps qualify.
                for (int index = 4; index < 8; index++) {

                    if (AppState.sideApps[index] == null) {
                        for (ResolveInfo app : AppState.launcherApps) {
                            // 过滤掉不合适的 4个
                            if (!AppState.hiddenApps.contains(AppState.componentKey(app))
                                    && !ResolveInfoUtils.isSystemApp(app)
                                    && !AppState.dockAppSet.contains(app)
                                    && !AppState.sideAppSet.contains(app)) {
                                if (app != null
                                        && app.activityInfo != null) {
                                    if (app.activityInfo.packageName != null) {
                                        boolean is_ok = true;
                                        if (app.activityInfo.packageName
                                                .contains("mail")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("ideo")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("alcu")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("oice")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("clock")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("samsungapps")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("vlingo")) {
                                            is_ok = true;
                                        } else if (app.activityInfo.packageName
                                                .contains("themechooser")) {
                                            is_ok = true;
                                        } else {
                                            is_ok = false;
                                        }
                                        if (is_ok) {
                                            AppState.sideApps[index] = app;
                                            AppState.sideAppSet.add(app);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Last fallback: an empty dock slot takes the first unplaced visible system app,
                // and an empty side slot from 0 to 3 takes the first unplaced visible non-system
                // app. A slot can still stay null when no candidate remains.
                for (int i = 0; i < 4; i++) {
                    if (AppState.dockApps[i] == null) {
                        for (int j = 0; j < AppState.launcherApps.size(); j++) {
                            if (!AppState.hiddenApps
                                    .contains(AppState.componentKey(AppState.launcherApps
                                            .get(j)))
                                    && ResolveInfoUtils.isSystemApp(AppState.launcherApps.get(j))
                                    && !AppState.dockAppSet.contains(AppState.launcherApps.get(j))
                                    && !AppState.sideAppSet.contains(AppState.launcherApps.get(j))) {
                                AppState.dockApps[i] = AppState.launcherApps.get(j);
                                AppState.dockAppSet.add(AppState.launcherApps.get(j));
                                break;
                            }
                        }
                    }
                    if (AppState.sideApps[i] == null) {
                        for (int j = 0; j < AppState.launcherApps.size(); j++) {
                            if (!AppState.hiddenApps
                                    .contains(AppState.componentKey(AppState.launcherApps
                                            .get(j)))
                                    && !ResolveInfoUtils.isSystemApp(AppState.launcherApps.get(j))
                                    && !AppState.dockAppSet.contains(AppState.launcherApps.get(j))
                                    && !AppState.sideAppSet.contains(AppState.launcherApps.get(j))) {
                                AppState.sideApps[i] = AppState.launcherApps.get(j);
                                AppState.sideAppSet.add(AppState.launcherApps.get(j));
                                break;
                            }
                        }
                    }
                }
                // Side slots 4 to 7 get the same non-system fallback.
                for (int i = 4; i < 8; i++) {

                    if (AppState.sideApps[i] == null) {
                        for (int j = 0; j < AppState.launcherApps.size(); j++) {
                            if (!AppState.hiddenApps
                                    .contains(AppState.componentKey(AppState.launcherApps
                                            .get(j)))
                                    && !ResolveInfoUtils.isSystemApp(AppState.launcherApps.get(j))
                                    && !AppState.dockAppSet.contains(AppState.launcherApps.get(j))
                                    && !AppState.sideAppSet.contains(AppState.launcherApps.get(j))) {
                                AppState.sideApps[i] = AppState.launcherApps.get(j);
                                AppState.sideAppSet.add(AppState.launcherApps.get(j));
                                break;
                            }
                        }
                    }

                }

                // Sort the other apps
                Collections.sort(categoryOthersList, new ResolveInfoComparator());
                // sortedApps is built in this order: system dock apps, system side apps, launcher
                // apps matching the substring list, non-system dock and side apps, every visible
                // system app, and finally the other apps sorted by ResolveInfoComparator. The
                // contains checks keep each entry at most once.
                AppState.sortedApps = new ArrayList<ResolveInfo>();


                for (ResolveInfo Info : AppState.dockApps) {


                    if (!AppState.sortedApps.contains(Info)
                            && ResolveInfoUtils.isSystemApp(Info)
                            && !AppState.hiddenApps
                            .contains(AppState.componentKey(Info))) {
                        AppState.sortedApps.add(Info);
                    }
                }

                for (ResolveInfo Info : AppState.sideApps) {


                    if (!AppState.sortedApps.contains(Info)
                            && ResolveInfoUtils.isSystemApp(Info)
                            && !AppState.hiddenApps
                            .contains(AppState.componentKey(Info))) {
                        AppState.sortedApps.add(Info);
                    }
                }

                // This pass adds apps in launcher order, not in the order of the substrings; the
                // else-if chain only decides whether an app qualifies.
                for (ResolveInfo count : AppState.launcherApps) {
                    if (count != null
                            && count.activityInfo != null) {
                        if (count.activityInfo.packageName != null) {
                            if (count.activityInfo.packageName
                                    .contains("mail")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("ideo")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("alcu")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("oice")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("clock")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("samsungapps")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("vlingo")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            } else if (count.activityInfo.packageName
                                    .contains("themechooser")
                                    && !AppState.sortedApps
                                    .contains(count)
                                    && !AppState.hiddenApps.contains(AppState
                                    .componentKey(count))) {
                                AppState.sortedApps.add(count);
                            }

                        }
                    }
                }

                // 不是应用程序的放在后面
                for (ResolveInfo Info : AppState.dockApps) {


                    if (!AppState.sortedApps.contains(Info)
                            && !ResolveInfoUtils.isSystemApp(Info)
                            && !AppState.hiddenApps
                            .contains(AppState.componentKey(Info))) {
                        AppState.sortedApps.add(Info);
                    }
                }

                for (ResolveInfo Info : AppState.sideApps) {


                    if (!AppState.sortedApps.contains(Info)
                            && !ResolveInfoUtils.isSystemApp(Info)
                            && !AppState.hiddenApps
                            .contains(AppState.componentKey(Info))) {
                        AppState.sortedApps.add(Info);
                    }
                }

                for (ResolveInfo Info : categoryAppNameList) {

                    if (!AppState.sortedApps.contains(Info)
                            && !AppState.hiddenApps
                            .contains(AppState.componentKey(Info))) {
                        AppState.sortedApps.add(Info);
                    }
                }

                for (ResolveInfo Info : categoryOthersList) {

                    if (!AppState.sortedApps.contains(Info)
                            && !AppState.hiddenApps
                            .contains(AppState.componentKey(Info))) {
                        AppState.sortedApps.add(Info);
                    }
                }

                // The loop asks for keys 1 to size, so the stored folder ids are expected to run
                // from 1 without gaps. A gap would create a folder with a null name and leave out
                // the highest id.
                HashMap<Integer, String> folders = (HashMap<Integer, String>) shortcutDatabase.getFolders();

                // The folders from the previous pass are cleared under their own lock before the
                // list is replaced, so code still holding the old list sees empty folders instead
                // of stale ones.
                if (AppState.folders != null) {
                    try {
                        synchronized (AppState.folders) {
                            for (DragTarget target : AppState.folders) {
                                target.clear();
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                AppState.folders = new ArrayList<DragTarget>();

                for (int i = 1; i <= folders.size(); i++) {
                    String temp = folders.get(i);
                    DragTarget targetView = new DragTarget(temp);
                    AppState.folders.add(targetView);

                }
                // 系统默认文件夹
                DragTarget targetview = new DragTarget(
                        getResources().getString(
                                R.string.header_category_system));
                // The system and others folders are appended after the stored ones, so with n
                // stored folders they sit at indexes n and n+1.
                AppState.folders.add(targetview);
                DragTarget other = new DragTarget(getResources()
                        .getString(R.string.nfc_others_title));
                AppState.folders.add(other);

                //将数据库里的数据，加进来
                for (ResolveInfo Info : AppState.sortedApps) {

                    // Database category ids are one-based, so id k goes to AppState.folders index
                    // k-1. With three stored folders, id 2 fills the second stored folder, while 4
                    // and 5 land in the system and others folders. Apps without a category go to
                    // the system or others folder unless they already sit in a dock or side slot.
                    int packageId = shortcutDatabase.getPackageId(
                            ResolveInfoUtils.getPackageName(Info));
                    int categoryId = shortcutDatabase.getCategoryId(packageId);
                    if (categoryId != -1) {

                        AppState.folders
                                .get(categoryId - 1)
                                .add(Info);

                    } else {
                        if (ResolveInfoUtils.isSystemApp(Info)
                                && !AppState.dockAppSet.contains(Info)
                                && !AppState.sideAppSet.contains(Info)) {
                            targetview.add(Info);
                        } else if (!AppState.dockAppSet.contains(Info)
                                && !AppState.sideAppSet.contains(Info)) {
                            other.add(Info);
                        }

                    }

                }

                // Five screens of this app are offered as shortcuts in their own folder. The
                // folder is created unless the edge, clean and music entries all fail to resolve.
                ResolveInfo theme_info = getShortcutInfo(0);
                ResolveInfo badge_info = getShortcutInfo(1);
                ResolveInfo edge_info = getShortcutInfo(2);
                ResolveInfo battery_info = getShortcutInfo(3);
                ResolveInfo music_info = getShortcutInfo(4);


                if (edge_info == null && battery_info == null && music_info == null) {

                } else {
                    DragTarget sideActionTarget = new DragTarget(getString(R.string.theme_settings));

                    sideActionTarget.add(theme_info);
                    sideActionTarget.add(badge_info);
                    sideActionTarget.add(edge_info);
                    sideActionTarget.add(battery_info);
                    sideActionTarget.add(music_info);

                    AppState.sortedApps.add(theme_info);
                    AppState.sortedApps.add(badge_info);
                    AppState.sortedApps.add(edge_info);
                    AppState.sortedApps.add(battery_info);
                    AppState.sortedApps.add(music_info);

                    try {
                        synchronized (AppState.folders) {
                            AppState.folders.add(sideActionTarget);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);

                    }

                }

                try {
                    synchronized (AppState.folders) {
                        for (DragTarget t : AppState.folders) {
                            // Every folder is sorted under the list lock after all apps are
                            // placed.
                            t.sort();
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // The shortcut database is closed at the end of each completed pass; an exception
                // earlier in the pass skips this close.
                shortcutDatabase.close();
            }

        } catch (Exception e2) {
            ThrowableExtension.printStackTrace(e2);
        }
    }

    /**
     * Resolves one of five activities of this package by type: 0 NavigationDrawerMain, 1
     * BadgeTabExampleActivity, 2 MainActivityEdge, 3 CleanActivity and 4 MusicActivity. It returns
     * the first match, or null when the type is outside 0 to 4 (the intent stays null and the
     * query throws) or when nothing resolves.
     */
    public ResolveInfo getShortcutInfo(int type){
        ResolveInfo info = null;
        try{
            Intent themesIntent = new Intent();
            // The components are named by string, so a class that no longer exists under that name
            // makes its type resolve to nothing and return null.
            themesIntent.setClassName(getPackageName(), "com.common.tool.wallpaper.NavigationDrawerMain");
            Intent smileIntent = new Intent();
            smileIntent.setClassName(getPackageName(), "midevia.com.shipin.ui.BadgeTabExampleActivity");
            Intent phoneIntent = new Intent();
            phoneIntent.setClassName(getPackageName(), "com.common.tool.clean.CleanActivity");
            Intent contactActionIntent = new Intent();
            contactActionIntent.setClassName(getPackageName(), "com.fenvilin.edge8.MainActivityEdge");
            Intent messageIntent = new Intent();
            messageIntent.setClassName(getPackageName(), "com.common.tool.music.activity.MusicActivity");
            Intent appIntent = null;
            switch (type){
                case 0:{
                    appIntent = themesIntent;
                }
                break;

                case 1:{
                    appIntent = smileIntent;
                }
                break;

                case 2:{
                    appIntent = contactActionIntent;
                }
                break;

                case 3:{
                    appIntent = phoneIntent;
                }
                break;

                case 4:{
                    appIntent = messageIntent;
                }
                break;
            }

            // The first match is used; an empty result throws on get(0) and leads to null.
            List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(appIntent, 0);
            info = resolveInfos.get(0);
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return info;
    }

    /**
     * Opens the screen requested by the extras of the launching intent (e.g. from a notification).
     */
    public boolean handleNotificationIntent() {
        try {
            // Handles the extras of the launching intent once. A non-empty type selects a target,
            // the intent is cleared with setIntent(null) so later resumes do not repeat it, and
            // true is returned. Without extras or a type, false is returned and the intent is left
            // in place.
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String notifyAction = bundle.getString("type");
                    final String data = bundle.getString("id");
                    bundle.getString("title");
                    bundle.getString("body");
                    if (!TextUtils.isEmpty(notifyAction)) {

                        // A type that no case lists keeps this default, so it still opens
                        // NavigationDrawerMain with the wallpaper tab flags left as they were.
                        Intent intent = new Intent(MainActivity.this, NavigationDrawerMain.class);
                        switch (notifyAction) {
                            // For wallpaper, every tab flag is cleared. tabIndex is 2 when no id
                            // is given; otherwise it is the id parsed as a number, so an id of 3
                            // opens tab index 3.
                            case "wallpaper":
                                if (TextUtils.isEmpty(data)) {
                                    intent = new Intent(MainActivity.this, NavigationDrawerMain.class);
                                    WallpaperConfig.themeTab = false;

                                    WallpaperConfig.ringTab = false;
                                    WallpaperConfig.liveTab = false;
                                    WallpaperConfig.localTab = false;
                                    WallpaperConfig.tabIndex = 2;
                                } else {
                                    intent = new Intent(MainActivity.this, NavigationDrawerMain.class);
                                    WallpaperConfig.themeTab = false;

                                    WallpaperConfig.ringTab = false;
                                    WallpaperConfig.liveTab = false;
                                    WallpaperConfig.localTab = false;
                                    // A non-numeric id throws here. The outer catch then logs
                                    // it, clears the intent and returns false.
                                    WallpaperConfig.tabIndex = Integer.parseInt(data);
                                }
                                break;

                            case "ring":
                                intent = new Intent(MainActivity.this, NavigationDrawerMain.class);
                                WallpaperConfig.themeTab = false;

                                WallpaperConfig.ringTab = true;
                                WallpaperConfig.liveTab = false;
                                WallpaperConfig.localTab = false;
                                WallpaperConfig.tabIndex = 2;
                                break;



                            // Without an id, video opens the list screen. With an id, the id is
                            // passed as the url extra of a non-live player.
                            case "video":
                                if (TextUtils.isEmpty(data)) {
                                    intent = new Intent(MainActivity.this, BadgeTabExampleActivity.class);
                                } else {
                                    intent = new Intent(MainActivity.this, PlayerActivity.class);
                                    intent.putExtra("url", data);
                                    intent.putExtra("isLive", false);
                                }

                                break;

                            case "music":
                                intent = new Intent(MainActivity.this, MusicActivity.class);
                                intent.putExtra("which", 1);
                                break;
                            // With an id, theme stores it in WallpaperConfig.themeId for
                            // Activity_CategoryItem_Theme. Without one, the drawer opens with only
                            // the theme tab flag set.
                            case "theme":
                                if (TextUtils.isEmpty(data)) {
                                    intent = new Intent(MainActivity.this, NavigationDrawerMain.class);
                                    WallpaperConfig.themeTab = true;

                                    WallpaperConfig.ringTab = false;
                                    WallpaperConfig.liveTab = false;
                                    WallpaperConfig.localTab = false;
                                    WallpaperConfig.tabIndex = 2;
                                } else {
                                    WallpaperConfig.themeId = data;
                                    intent = new Intent(MainActivity.this, Activity_CategoryItem_Theme.class);
                                }
                                break;
                            case "weather":

                                intent = new Intent(MainActivity.this, CitiesWeatherActivity.class);
                                break;

                            // web, suggest, rate and advance run one second later and only if the
                            // activity is still resumed, and they start no activity here. Because
                            // the intent is cleared right away, an action skipped because of a
                            // pause is not tried again.
                            case "web":
                                try {
                                    baseHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resumed) {
                                                AppConfig.openWeb(MainActivity.this, data);
                                            }
                                        }
                                    }, 1000L);


                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                intent = null;
                                break;

                            case "suggest":
                                try {
                                    baseHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resumed) {
                                                AppConfig.openSuggest(MainActivity.this, data);
                                            }
                                        }
                                    }, 1000L);


                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                intent = null;
                                break;


                            case "rate":
                                try {
                                    baseHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resumed) {
                                                showRateDialog(1);
                                            }
                                        }
                                    }, 1000L);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                intent = null;
                                break;


                            case "advance":
                                try {
                                    baseHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (resumed) {
                                                buyOrShowAdvert();
                                            }
                                        }
                                    }, 1000L);
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                intent = null;
                                break;


                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                        setIntent(null);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            setIntent(null);
        }
        return false;
    }

    //广告管理模块

    public void loadInterstitial() {
        // A new request is built for each load. This runs once from onCreate and again each time
        // an interstitial is closed.
        try {
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows the interstitial only when num is a multiple of fullAdvertFrequency and an ad is
     * already loaded. The frequency is reloaded from show_full_advert_frequent_main on each call.
     * A frequency of 0 or a null ad throws, and the catch logs it.
     */
    public void showInterstitial(int num) {
        try {
            AppConfig.fullAdvertFrequency = preferences.getInt(
                    "show_full_advert_frequent_main", AppConfig.fullAdvertFrequency);
            if (num % AppConfig.fullAdvertFrequency == 0) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Updates the popup's advert views. With a purchase, the native advert and the popup button
     * are hidden. Without one, the button gets the purchase handler, and the native advert shows
     * on every third call while today's clicks stay below maxAdvClicks.
     */
    public void refreshAdvertViews() {
        try {
            if (AppConfig.haveBuy) {
                nativeAdvert.setVisibility(View.GONE);
                popupButton.setVisibility(View.GONE);
            } else {
                popupButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (billingService != null) {
                                if (billingService.isReady() && AppConfig.billingReady) {
                                    if (!haveBuy(AppConfig.skuAdvanced)) {
                                        billingService.purchase(AppConfig.skuAdvanced);
                                    }
                                } else {
                                    pendingMessage = "Please install and open " + "<font color=\"" + "#00bf12" + "\">" + "Google Play" + "</font>" + " and connect network, ^ _ ^";
                                    Message msg = Message.obtain();
                                    messageHandler.sendMessage(msg);
                                }
                            } else {
                                pendingMessage = "Please install and open " + "<font color=\"" + "#00bf12" + "\">" + "Google Play" + "</font>" + " and connect network , " + " ^ _ ^";
                                Message msg = Message.obtain();
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });
                Long end_time = System.currentTimeMillis();
                long start_time = preferences.getLong("start_time", end_time);

                // A missing start_time defaults to now, which gives 0 elapsed and a hidden advert.
                if (end_time - start_time > 0) {
                    AppConfig.todayAdvClicks = preferences.getInt("today_adv_click_in_time", AppConfig.todayAdvClicks);
                    AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
                    if (AppConfig.adsEnabled && !AppConfig.haveBuy && AppConfig.todayAdvClicks < AppConfig.maxAdvClicks) {
                        // nativeAdvertCount counts every call: counts 0, 3 and 6 show the advert,
                        // the others hide it, and the count goes up either way.
                        if (AppConfig.nativeAdvertCount % 3 == 0) {
                            AppConfig.nativeAdvertCount++;
                            nativeAdvert.setVisibility(View.VISIBLE);
                        } else {
                            AppConfig.nativeAdvertCount++;
                            nativeAdvert.setVisibility(View.GONE);
                        }
                    } else {
                        nativeAdvert.setVisibility(View.GONE);
                    }
                } else {
                    nativeAdvert.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * With justShowAdvert set, an advert is shown in place. Otherwise the gift activity opens, and
     * adFlowActive is set first so the return to this screen skips the prompts.
     */
    public void showGiftAdvert() {
        try {
            AppConfig.justShowAdvert = preferences.getBoolean("just_show_advert", AppConfig.justShowAdvert);
            if (AppConfig.justShowAdvert) {
                if (!AppConfig.haveBuy) {
                    billingManager.recordShow(1);
                }

                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    editor.putBoolean("adv_success", AppConfig.advSuccess);
                    editor.commit();
                }

                try {
                    // The interstitial is tried only when facebookHelper.show returns false and an
                    // interstitial is already loaded.
                    if (!facebookHelper.show()) {
                        if (interstitialAd != null) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            } else {
                adFlowActive = true;
                Intent intent = new Intent(MainActivity.this, MainActivityGift.class);
                intent.putExtra("contactOrApp", true);
                startActivity(intent);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Shows the limit dialog built from activity_time_limit_adv. Any integer modulo 1 is 0, so
     * every call takes the first branch, shows the dialog, and advances the shared counter by one.
     */
    public void showTimeLimitDialog() {
        try {
            timeLimitCount = preferences.getInt("show_time_limit_time", timeLimitCount);
            if (timeLimitCount % 1 == 0) {
                timeLimitCount++;
                editor.putInt("show_time_limit_time", timeLimitCount);
                editor.commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                View timeLimit = getLayoutInflater().inflate(R.layout.activity_time_limit_adv, null);
                builder.setView(timeLimit);
                // Only one dialog is kept: a showing one is dismissed before timeLimitDialog is
                // replaced.
                if (timeLimitDialog != null && timeLimitDialog.isShowing()) {
                    try {
                        timeLimitDialog.dismiss();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                timeLimitDialog = builder.create();
                DialogUtils.show(MainActivity.this, timeLimitDialog);


                String str2 = "<font color=\"" + "#00bf12" + "\">" + "Dear friends , " + "</font>" +
                        "<font color=\"" + "#00bf12" + "\">" + " please download New Version from Google Play, </font>"
                        + " thank you ^ _ ^";

                TextView txtTimeLimit = (TextView) timeLimit.findViewById(R.id.time_limit_text);
                txtTimeLimit.setText(Html.fromHtml(str2));

                TextView btnOk = (TextView) timeLimit.findViewById(R.id.time_limit_bnt);
                // The button is handled by onClick, case time_limit_bnt, which starts a purchase
                // or queues a note and then dismisses this dialog.
                btnOk.setOnClickListener(this);
            } else {
                timeLimitCount++;
                editor.putInt("show_time_limit_time", timeLimitCount);
                editor.commit();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Shows the same dialog with different text, but only when the shared counter is a multiple of
     * 20. Counts 0, 20 and 40 show it and advance the count; any other count is only advanced.
     * Since showTimeLimitDialog advances the same counter, calls to either method shift this
     * schedule.
     */
    public void showTimeLimitDialogAlt() {
        try {

            timeLimitCount = preferences.getInt("show_time_limit_time", timeLimitCount);

            if (timeLimitCount % 20 == 0) {//show every 20 times of loading
                timeLimitCount++;
                editor.putInt("show_time_limit_time", timeLimitCount);
                editor.commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

                View timeLimit = getLayoutInflater().inflate(R.layout.activity_time_limit_adv, null);
                builder.setView(timeLimit);
                if (timeLimitDialog != null && timeLimitDialog.isShowing()) {
                    try {
                        timeLimitDialog.dismiss();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                timeLimitDialog = builder.create();
                DialogUtils.show(MainActivity.this, timeLimitDialog);


                TextView txtTimeLimit = (TextView) timeLimit.findViewById(R.id.time_limit_text);

                String str1 = getString(R.string.action_support_the_development);
                String str2 = "<font color=\"" + "#00bf12" + "\">" + "Dear friends , " + "</font>";
                str2 += "you need";
                str2 += "<font color=\"" + "#00bf12" + "\">" + " click in advertisement 1 time " + "</font>";
                str2 += "or";


                str2 += "<font color=\"" + "#00bf12" + "\">" + " please " + str1 + " , </font>" + " thank you ^ _ ^";


                txtTimeLimit.setText(Html.fromHtml(str2));

                TextView btnOk = (TextView) timeLimit.findViewById(R.id.time_limit_bnt);
                btnOk.setOnClickListener(this);
            } else {
                timeLimitCount++;
                editor.putInt("show_time_limit_time", timeLimitCount);
                editor.commit();
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Lists the features that a purchase unlocks in one green HTML block, one per line. It uses
     * activity_time_limit and no counter, so it appears on every call.
     */
    public void showBuyDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            View timeLimit = getLayoutInflater().inflate(R.layout.activity_time_limit, null);
            builder.setView(timeLimit);
            if (timeLimitDialog != null && timeLimitDialog.isShowing()) {
                try {
                    timeLimitDialog.dismiss();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            timeLimitDialog = builder.create();
            DialogUtils.show(MainActivity.this, timeLimitDialog);

            TextView txtTimeLimit = (TextView) timeLimit.findViewById(R.id.time_limit_text);
            String str1 = "  " + getString(R.string.action_support_the_development);
            String str2 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_people_stripe);
            String str3 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_apps_edge);
            String str4 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.color_title);
            String str5 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.theme_settings);
            String str6 = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.wallpaper);


            txtTimeLimit.setText(Html.fromHtml(
                    "<font color=\"" + "#00bf12" + "\">" +
                            " " + str1 + "       ^ _ ^<br/> " +
                            str2 + "       ^ _ ^<br/> " +
                            str3 + "       ^ _ ^<br/> " +
                            str4 + "       ^ _ ^<br/> " +
                            str5 + "       ^ _ ^<br/> " +
                            str6 + "       ^ _ ^<br/>" +
                            "   Remove Advert " + "       ^ _ ^</font>"));


            TextView btnOk = (TextView) timeLimit.findViewById(R.id.time_limit_bnt);
            btnOk.setOnClickListener(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }


    /**
     * The receiver is registered on the context passed in; what happens on the broadcast is up to
     * SystemDialogReceiver.
     */
    private void registerSystemDialogReceiver(Context localContext) {
        try {
            systemDialogReceiver = new SystemDialogReceiver();
            IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            localContext.registerReceiver(systemDialogReceiver, localIntentFilter);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    private void unregisterSystemDialogReceiver(Context paramContext) {
        try {
            if (systemDialogReceiver != null) {
                paramContext.unregisterReceiver(systemDialogReceiver);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Resolves the current home activity with MATCH_DEFAULT_ONLY. When no default home has been
     * chosen, the system's chooser is returned instead, so its package differs from this app's. On
     * failure the result is an empty string, which matches no package name.
     */
    public String getHomePackageName() {
        String packageName = "";
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            packageName = resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            packageName = "";
        }
        return packageName;
    }

    /**
     * True only when the resolved home package equals this app's package.
     */
    public boolean isDefaultLauncher() {
        boolean default_launcher = false;
        try {
            default_launcher = getPackageName().equals(getHomePackageName());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return default_launcher;
    }

    /**
     * Returns the billing service's answer for the sku and logs it. The result is false when the
     * service is null or the call throws.
     */
    public boolean haveBuy(String sku) {
        boolean bought;
        try {
            if (billingService != null) {
                bought = billingService.hasPurchased(sku);
            } else {
                bought = false;
            }
            try {
                ActionLogger.log("Advance", "MainActivity haveBuy " + bought, "haveBuy " + bought);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            bought = false;
        }
        return bought;
    }


    @Override
    public void initIABCall(boolean isSetupDone) {
    }

    /**
     * Result of the product query. On success, billing is marked ready and the purchase state just
     * queried is stored in have_buy_static, even when it is false. If the purchase is found while
     * a limit dialog is showing, that dialog and the suggestion panel close.
     */
    @Override
    public void queryProductsCall(boolean isSuccess, String message) {
        try {
            if (isSuccess) {
                AppConfig.billingReady = true;
                boolean bought = AppConfig.haveBuy = haveBuy(AppConfig.skuAdvanced);

                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.haveBuy);
                    editor.commit();
                }
                if (bought && timeLimitDialog != null && timeLimitDialog.isShowing()) {
                    try {
                        timeLimitDialog.dismiss();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    hideSuggestLayout();
                }
            } else {
                AppConfig.billingReady = false;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            AppConfig.billingReady = false;
        }

    }

    /**
     * Result of a purchase. Success or failure is written to have_buy_static at once, and a
     * matching note is queued through pendingMessage.
     */
    @Override
    public void buyProductCall(boolean isSuccess, String message) {
        try {
            if (isSuccess) {
                AppConfig.haveBuy = true;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.haveBuy);
                    editor.commit();
                }
                pendingMessage = "<font color=\"" + "#00bf12" + "\">" + "Buy Success" + "</font>" + " " + " ,  ^ _ ^";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            } else {
                AppConfig.haveBuy = false;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.haveBuy);
                    editor.commit();
                }
                pendingMessage = "<font color=\"" + "#00bf12" + "\">" + "Buy Fail,please try again" + "</font>" + " " + " ,  ^ _ ^";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * A destroyed order clears the stored purchase; a failed call changes nothing.
     */
    @Override
    public void destroyOrderCall(boolean isSuccess, String message) {
        if (isSuccess) {
            try {
                AppConfig.haveBuy = false;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.haveBuy);
                    editor.commit();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the limit dialog button and the buy_layout view; every other id is ignored.
        switch (v.getId()) {
            case R.id.time_limit_bnt:
                try {
                    if (billingService != null) {
                        if (billingService.isReady() && AppConfig.billingReady) {
                            // A purchase starts only when billing is ready and the sku is not
                            // owned yet. When billing is not ready, the user is asked to install
                            // and open the store. The dialog is dismissed in every case.
                            if (!haveBuy(AppConfig.skuAdvanced)) {
                                billingService.purchase(AppConfig.skuAdvanced);
                            }
                        } else {
                            pendingMessage = "Please install and open " + "<font color=\"" + "#00bf12" + "\">" + "Google Play" + "</font>" + " and connect network, ^ _ ^";
                            Message msg = Message.obtain();
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        pendingMessage = "Please install and open " + "<font color=\"" + "#00bf12" + "\">" + "Google Play" + "</font>" + " and connect network ,  ^ _ ^";
                        Message msg = Message.obtain();
                        messageHandler.sendMessage(msg);
                    }
                    try {
                        timeLimitDialog.dismiss();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;

            case R.id.buy_layout:
                try {
                    // buy_layout reads the stored purchase again. Without one, it restarts billing
                    // setup and shows the buy dialog; with one, it only queues a note.
                    AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
                    if (!AppConfig.haveBuy) {
                        AppConfig.billingReady = false;
                        billingService.setup(getString(R.string.key));
                        showBuyDialog();

                    } else {
                        pendingMessage = "<font color=\"" + "#00bf12" + "\">" + "Have Buy" + "</font>" + " ,  ^ _ ^";
                        Message msg = Message.obtain();
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Same steps as the buy_layout click. The advance notification action calls this after its
     * delay.
     */
    public void buyOrShowAdvert() {
        try {
            AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
            if (!AppConfig.haveBuy) {
                AppConfig.billingReady = false;
                billingService.setup(getString(R.string.key));
                showBuyDialog();
            } else {
                pendingMessage = "<font color=\"" + "#00bf12" + "\">" + "Have Buy" + " ,  ^ _ ^" + "</font>";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Builds and shows the rate prompt through the imported rate builder, passing the layout
     * value. The callbacks call AppConfig.openRate with a thanks toast, show a thanks toast and
     * call d() on the prompt, or open the bottom menu anchored at the supplied arrow view.
     */
    private void showRateDialog(int layout) {
        try {
            fr.nicolaspomepuy.discreetapprate.a_2.a(MainActivity.this)
                    .a(layout)
                    .a(true)
                    .a(new fr.nicolaspomepuy.discreetapprate.a_2.b_2() {
                        @Override
                        public void a(int rating) {
                            try {
                                AppConfig.openRate(MainActivity.this);
                                // Small thank you, even if the user didn't rate enough
                                Toast.makeText(MainActivity.this, R.string.toast_thanks_rate, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }

                        }

                        @Override
                        public void a(final int rating, fr.nicolaspomepuy.discreetapprate.a_2 appRate) {
                            try {
                                Toast.makeText(MainActivity.this, R.string.toast_thanks, Toast.LENGTH_LONG).show();
                                appRate.d();
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }

                        }
                    })
                    .a(new fr.nicolaspomepuy.discreetapprate.a_2.a_3() {
                        @Override
                        public void a(fr.nicolaspomepuy.discreetapprate.a_2 appRate, View arrow) {
                            try {
                                openBottomMenu(arrow);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        @Override
                        public void a() {

                        }

                        @Override
                        public void b() {

                        }
                    })
                    .b(false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }


    }


    ///////////////////////////////////////////////    skin    通用的有关换肤  start       //////////////////////////////////////////////////////////

    @Override
    public void onThemeUpdate() {
        // Reapplies the skin to every recorded view, recolors the status bar, and asks the
        // application object to refresh the edge.
        Log.i("skin0919", "onThemeUpdate");
        skinFactory.applySkin();
        applyStatusBarColor();

        try {
            ((EasyController) (EasyController) getApplication()).refreshEdge(false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    //动态添加view
    @Override
    public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
        // Views created in code are registered with the factory so that later skin changes reach
        // them too.
        skinFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
    }

    @Override
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        skinFactory.dynamicAddSkinEnableView(this, view, attrName, attrValueResId);
    }

    //添加一些特殊的动态view
    @Override
    public void dynamicAddFontView(TextView view) {
        skinFactory.dynamicAddFontEnableView(view);
    }


    //     移除换肤的view
    public final void removeSkinView(View view) {
        // Removes a view from the factory's records, so skin updates stop touching it.
        skinFactory.removeSkinView(view);
    }

    /**
     * Shows the suggestion layout when adding is locked, otherwise picks a contact for the slot.
     */
    public void requestContact(int index, View view) {
        // A slot is locked when nothing is bought and the ad manager reports neither a click nor a
        // show reward for it. In that case the suggestion panel opens and keeps the slot's view as
        // its tag for the reveal animation. Otherwise the panel closes and a contact pick starts
        // with request code index + 1.
        try {
            if (!AppConfig.haveBuy && billingManager != null && !billingManager.hasClickReward(index) && !billingManager.hasShowReward(index)) {
                showSuggestLayout().setTag(view);
            } else {
                hideSuggestLayout();
                adFlowActive = true;
                pickContact(index + 1);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void pickContact(final int requestCode) {
        // The pick intent is started only from the runnable passed to
        // gotoRequestContactPermission; the two boolean arguments are passed unchanged.
        gotoRequestContactPermission(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                try {
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }, false, true);
    }

    /**
     * Reads the picked contact from the cursor's current row and stores it in
     * AppConfig.contacts[index] and in the contact database.
     */
    private void loadContact(Cursor cursor, int index) {
        try {
            // Contacts without a phone number skip every query and keep empty fields, which leads
            // to the toast at the end.
            int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
            String photoUri = null;
            String thumbUri = null;
            String contactId = "";
            String numbers;
            Bitmap photo;
            String name;
            String firstNumber;
            Uri contactUri;
            String email;
            if (hasPhoneNumber > 0) {
                contactId = cursor.getString(cursor.getColumnIndex("_id"));
                Cursor phones = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?",
                                new String[]{contactId}, null);
                // The photo query asks for the full and thumbnail photo URIs, which come back in
                // columns 1 and 2.
                Cursor photos = getContentResolver()
                        .query(ContactsContract.Contacts.CONTENT_URI,
                                new String[]{"_id", "photo_uri", "photo_thumb_uri"}, "_id = ?",
                                new String[]{contactId}, null);
                if (photos != null && photos.moveToFirst()) {
                    photoUri = photos.getString(1);
                    thumbUri = photos.getString(2);
                }
                photos.close();
                Cursor emails = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id = ?",
                                new String[]{contactId}, null);
                email = "";
                // All email rows are read, and the last non-empty address wins.
                while (emails.moveToNext()) {
                    String value = emails.getString(emails.getColumnIndex("data1"));
                    if (!TextUtils.isEmpty(value)) {
                        email = value;
                    }
                }
                emails.close();
                contactUri = null;
                photo = null;
                firstNumber = "";
                numbers = "";
                name = "";
                // Each phone row overwrites the name, contact URI and photo, so those come from
                // the last row, while firstNumber keeps the first number. For a row of type 2 with
                // 111 followed by one of type 1 with 222, numbers becomes 2&111#1&222 and
                // firstNumber becomes 111.
                if (phones.moveToFirst()) {
                    while (!phones.isAfterLast()) {
                        name = phones.getString(phones.getColumnIndex("display_name"));
                        int numberIndex = phones.getColumnIndex("data1");
                        int type = phones.getInt(phones.getColumnIndex("data2"));
                        String number = phones.getString(numberIndex);
                        if (firstNumber.isEmpty()) {
                            firstNumber = number;
                        }
                        // Numbers are stored as "type&number" joined by "#"
                        numbers = numbers.isEmpty() ? numbers + type + "&" + number : numbers + "#" + type + "&" + number;
                        Long id = phones.getLong(phones.getColumnIndex("contact_id"));
                        contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                        // A photo stream is opened and decoded for each row. A contact without a
                        // photo gives no stream, and photo stays null.
                        InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                                contactUri);
                        photo = BitmapFactory.decodeStream(photoStream);
                        if (photoStream != null) {
                            photoStream.close();
                        }
                        phones.moveToNext();
                    }
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            } else {
                thumbUri = null;
                photoUri = null;
                contactUri = null;
                photo = null;
                firstNumber = "";
                numbers = "";
                email = "";
                name = "";
            }
            if (contactDatabase == null) {
                contactDatabase = new ContactDatabase(this);
            }
            // The slot object is created on first use and updated in place after that.
            if (AppConfig.contacts[index] == null) {
                AppConfig.contacts[index] = new ContactInfo();
            }
            // A contact is stored only when it has both a name and at least one number. Every
            // number field starts as the first number; when there is more than one number, the
            // user picks the default in a dialog.
            if (name != null && !name.isEmpty() && numbers != null && !numbers.isEmpty()) {
                AppConfig.contacts[index].contactId = contactId;
                AppConfig.contacts[index].position = index;
                AppConfig.contacts[index].name = name;
                AppConfig.contacts[index].email = email;
                AppConfig.contacts[index].phone = firstNumber;
                AppConfig.contacts[index].callNumber = firstNumber;
                AppConfig.contacts[index].smsNumber = firstNumber;
                AppConfig.contacts[index].videoNumber = firstNumber;
                AppConfig.contacts[index].otherNumber = firstNumber;
                AppConfig.contacts[index].numbers = numbers;
                if (numbers.contains("#")) {
                    selectDefaultPhone(index, numbers);
                }
                AppConfig.contacts[index].photo = photo;
                if (photo != null) {
                    Log.i("0802", "photo size " + photo.getWidth());
                }
                AppConfig.contacts[index].contactUri = contactUri;
                // The full photo URI is preferred, with the thumbnail URI as the fallback.
                if (photoUri != null && !photoUri.isEmpty()) {
                    AppConfig.contacts[index].photoUri = Uri.parse(photoUri);
                } else if (thumbUri != null && !thumbUri.isEmpty()) {
                    AppConfig.contacts[index].photoUri = Uri.parse(thumbUri);
                }
                AppConfig.contactCount++;
                contactDatabase.save(AppConfig.contacts[index]);
            } else {
                Toast.makeText(this, R.string.have_not_phone_number, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shows a list of the contact's numbers that cannot be cancelled. Picking one copies it into
     * every number field of the slot and saves the slot again.
     */
    public void selectDefaultPhone(final int index, String numbers) {
        try {
            int count = 0;
            final String[] entries = numbers.split("#");
            final String[] labels = new String[entries.length];
            // Type codes 1, 2 and 3 follow the ContactsContract phone types home, mobile and work,
            // and any other code is labelled Other. Entries that do not split into exactly two
            // parts on & are shown as they are.
            for (String entry : entries) {
                String[] parts = entry.split("&");
                if (parts.length == 2) {
                    if (parts[0].equals("1")) {
                        labels[count] = "Home           " + parts[1];
                    } else if (parts[0].equals("2")) {
                        labels[count] = "Mobile         " + parts[1];
                    } else if (parts[0].equals("3")) {
                        labels[count] = "Work            " + parts[1];
                    } else {
                        labels[count] = "Other           " + parts[1];
                    }
                    count++;
                } else {
                    labels[count] = entry;
                    count++;
                }
            }
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Select Default Phone")
                    .setIcon(R.drawable.ic_launcher_little)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            try {
                                Toast.makeText(MainActivity.this, labels[which], Toast.LENGTH_SHORT).show();
                                if (entries[which].contains("&")) {
                                    AppConfig.contacts[index].callNumber = entries[which].split("&")[1];
                                    AppConfig.contacts[index].smsNumber = entries[which].split("&")[1];
                                    AppConfig.contacts[index].videoNumber = entries[which].split("&")[1];
                                    AppConfig.contacts[index].otherNumber = entries[which].split("&")[1];
                                    AppConfig.contacts[index].phone = entries[which].split("&")[1];
                                } else {
                                    AppConfig.contacts[index].phone = entries[which];
                                    AppConfig.contacts[index].callNumber = entries[which];
                                    AppConfig.contacts[index].smsNumber = entries[which];
                                    AppConfig.contacts[index].videoNumber = entries[which];
                                    AppConfig.contacts[index].otherNumber = entries[which];
                                }
                                contactDatabase.save(AppConfig.contacts[index]);
                            } catch (Exception e1) {
                                ThrowableExtension.printStackTrace(e1);
                            }
                        }
                    }).create();
            // setCancelable(false) keeps Back from closing the list, and the key listener consumes
            // only the search key, so the dialog ends only when a number is chosen.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                }
            });
            DialogUtils.show(this, dialog);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Rebuilds the popup on every show and enters fullscreen before showing it. The window is
     * anchored to the container at the top-left with gravity 0.
     */
    public void showEdgePopup() {
        try {
            recreateEdgePopup();
            if (edgePopup != null) {
                updateFullscreen(false);
                edgePopup.showAtLocation(findViewById(R.id.container), 0, 0, 0);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void hideEdgePopup() {
        try {
            // Fullscreen is left only if a popup was actually showing. The rest of the popup state
            // is reset in any case, so a call with nothing open only triggers a redraw.
            if (edgePopup != null && edgePopup.isShowing()) {
                updateFullscreen(true);
                try {
                    edgePopup.dismiss();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            popupLayout = null;
            edgePopup = null;
            AppState.edgeMenuActive = false;
            AppState.edgePopupVisible = false;
            // Releasing the drag controller here pairs with its creation in createEdgePopupView.
            if (edgeDragController != null) {
                edgeDragController.release();
            }
            edgeDragController = null;
            if (AppState.homeView != null) {
                AppState.homeView.requestRedraw();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void recreateEdgePopup() {
        try {
            // Both branches end in createEdgePopupView; an existing popup is dismissed and nulled
            // first.
            if (edgePopup != null) {
                try {
                    edgePopup.dismiss();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                AppState.edgePopupVisible = false;
                edgePopup = null;
                createEdgePopupView();
            } else {
                createEdgePopupView();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void createEdgePopupView() {
        try {
            // Builds the popup content: the layout, the wallpaper backdrop, the fade-in, the title
            // and settings bar for the chosen side, the indicators, the drag controller, the popup
            // window and the suggestion panel handlers. Everything sits in one try, so when called
            // through recreateEdgePopup a failure leaves edgePopup null, which showEdgePopup
            // checks.
            popupLayout = (FrameLayout) getLayoutInflater()
                    .inflate(R.layout.pop_edge_main, null, false);
            popupLayout.setFocusable(true);
            popupLayout.setFocusableInTouchMode(true);
            popupLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            // nativeAdvert, dialogLayout and popupButton are replaced here, so refreshAdvertViews
            // and the dialog methods act on the views of the most recently built popup.
            nativeAdvert = (MyFacebookNativeAdvert) popupLayout.findViewById(R.id.advert_layout);
            dialogLayout = (RelativeLayout) popupLayout.findViewById(R.id.edge_dialog_0321);
            popupButton = (TextView) popupLayout.findViewById(R.id.time_limit_bnt3);
            try {
                loadPopupWallpaper(popupLayout);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The content fades in over 300 ms each time the popup is built.
            AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
            animation.setDuration(300L);
            popupLayout.startAnimation(animation);
            FrameLayout layout = (FrameLayout) popupLayout.findViewById(R.id.container_edge_main);
            // The array length comes from AppConfig.indicatorCount, while both branches fill eight
            // entries. A count below 8 throws in this try, and the popup is not built.
            indicators = new ImageView[AppConfig.indicatorCount];
            ImageButton button;
            // edgeStandardSide uses the left ids in order 0 to 7. The other side maps positions 0
            // to 7 onto the right ids 7, 6, 4, 3, 2, 1, 0 and 5.
            if (AppConfig.edgeStandardSide) {
                edgeTitleView = (TextView) popupLayout.findViewById(R.id.edge_title);
                settingBottomLayout = (LinearLayout) popupLayout.findViewById(R.id.setting_bottom_layout);
                button = (ImageButton) popupLayout.findViewById(R.id.setting_bottom_btn);
                indicators[0] = (ImageView) popupLayout.findViewById(R.id.indicator_0);
                indicators[1] = (ImageView) popupLayout.findViewById(R.id.indicator_1);
                indicators[2] = (ImageView) popupLayout.findViewById(R.id.indicator_2);
                indicators[3] = (ImageView) popupLayout.findViewById(R.id.indicator_3);
                indicators[4] = (ImageView) popupLayout.findViewById(R.id.indicator_4);
                indicators[5] = (ImageView) popupLayout.findViewById(R.id.indicator_5);
                indicators[6] = (ImageView) popupLayout.findViewById(R.id.indicator_6);
                indicators[7] = (ImageView) popupLayout.findViewById(R.id.indicator_7);
            } else {
                edgeTitleView = (TextView) popupLayout.findViewById(R.id.edge_title_right);
                settingBottomLayout = (LinearLayout) popupLayout.findViewById(R.id.setting_bottom_layout_right);
                button = (ImageButton) popupLayout.findViewById(R.id.setting_bottom_btn_right);
                indicators[0] = (ImageView) popupLayout.findViewById(R.id.indicator_7_right);
                indicators[1] = (ImageView) popupLayout.findViewById(R.id.indicator_6_right);
                indicators[2] = (ImageView) popupLayout.findViewById(R.id.indicator_4_right);
                indicators[3] = (ImageView) popupLayout.findViewById(R.id.indicator_3_right);
                indicators[4] = (ImageView) popupLayout.findViewById(R.id.indicator_2_right);
                indicators[5] = (ImageView) popupLayout.findViewById(R.id.indicator_1_right);
                indicators[6] = (ImageView) popupLayout.findViewById(R.id.indicator_0_right);
                indicators[7] = (ImageView) popupLayout.findViewById(R.id.indicator_5_right);
            }
            edgeTitleView.setVisibility(View.VISIBLE);
            edgeTitleView.getLayoutParams();
            settingBottomLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) settingBottomLayout.getLayoutParams();
            // The bottom bar takes 10 percent of the screen height plus the navigation bar height,
            // with the bar height again as bottom padding. For a 1920 px screen and a 126 px bar,
            // that is 192 + 126 = 318 px with 126 px of padding.
            if (AppConfig.hasNavigationBar) {
                bottomParams.height = (int) (AppConfig.screenHeight * 0.1F) + AppConfig.navigationBarHeight;
            } else {
                bottomParams.height = (int) (AppConfig.screenHeight * 0.1F);
            }
            settingBottomLayout.setLayoutParams(bottomParams);
            if (AppConfig.hasNavigationBar) {
                settingBottomLayout.setPadding(0, 0, 0, AppConfig.navigationBarHeight);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // openedEdgeSettings stays set after the return, which keeps onResume from
                        // showing its prompts.
                        openedEdgeSettings = true;
                        Intent intent = new Intent(MainActivity.this, MainActivityEdge.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            // The drag controller works inside container_edge_main, and onKeyDown checks it for
            // open folders. For the window height, the first brand check (notch property 1) loses
            // a fixed 85 px. The next condition parses as (neither of the other two brands) or (no
            // notch), so only notched devices of those two brands subtract the notch height.
            edgeDragController = new EdgeDragController(this, layout);
            // Leave room for the notch on devices that have one
            if ("xiaomi".equalsIgnoreCase(Build.BRAND) && NotchUtils.getSystemProperty("ro.miui.notch").equals("1")) {
                edgePopup = new EdgePopupWindow(popupLayout, AppConfig.screenWidth, AppConfig.screenHeight - 85, false);
            } else if (!"HONOR".equalsIgnoreCase(Build.BRAND) && !"huawei".equalsIgnoreCase(Build.BRAND) || !NotchUtils.hasNotch(this)) {
                edgePopup = new EdgePopupWindow(popupLayout, AppConfig.screenWidth, AppConfig.screenHeight, false);
            } else {
                edgePopup = new EdgePopupWindow(popupLayout, AppConfig.screenWidth, AppConfig.screenHeight - NotchUtils.getNotchSize(this)[1], false);
            }
            // This activity is the dismiss listener, so closing the window runs hideEdgePopup
            // through onPopupDismiss.
            edgePopup.setDismissListener(this);
            // The animation style follows the side the popup appears on.
            if (AppConfig.edgeStandardSide) {
                edgePopup.setAnimationStyle(R.style.AnimationFade);
            } else {
                edgePopup.setAnimationStyle(R.style.AnimationFadeLeft);
            }
            // A tap on the panel background only closes the panel.
            suggestLayout = (RelativeLayout) popupLayout.findViewById(R.id.advance_suggest_or_advert);
            suggestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideSuggestLayout();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            // A new ad helper is created for each popup after the previous one is destroyed;
            // onDestroy destroys the one held last.
            try {
                if (facebookHelper != null) {
                    facebookHelper.destroy();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            facebookHelper = new FacebookAdHelper(this, true);
            suggestText = (TextView) popupLayout.findViewById(R.id.suggest_tv_2);
            timeLimitLayout = (LinearLayout) popupLayout.findViewById(R.id.time_limit_ll_2);
            timeLimitIcon = (ImageView) popupLayout.findViewById(R.id.time_limit_iv_2);
            timeLimitText = (TextView) popupLayout.findViewById(R.id.time_limit_tv_2);
            advertLayout = (LinearLayout) popupLayout.findViewById(R.id.ll_advert_2);
            advertSuggestText = (TextView) popupLayout.findViewById(R.id.suggest_tv_advert_2);
            advertTimeLimitLayout = (LinearLayout) popupLayout.findViewById(R.id.time_limit_ll_advert_2);
            advertTimeLimitIcon = (ImageView) popupLayout.findViewById(R.id.time_limit_iv_advert_2);
            advertTimeLimitText = (TextView) popupLayout.findViewById(R.id.time_limit_tv_advert_2);
            // The purchase entry starts a purchase when possible and closes the panel. It then
            // reveals the view stored as the panel's tag with a 500 ms bouncing scale from 0 to 1;
            // without a tag, the reveal throws and is logged.
            timeLimitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        contactPickFromDialog = true;
                        hideSuggestLayout();
                        if (billingService != null) {
                            if (billingService.isReady() && AppConfig.billingReady) {
                                if (!haveBuy(AppConfig.skuAdvanced)) {
                                    billingService.purchase(AppConfig.skuAdvanced);
                                }
                            } else {
                                pendingMessage = "Please install and open " + "<font color=\"" + "#00bf12" + "\">" + "Google Play" + "</font>" + " and connect network, ^ _ ^";
                                Message msg = Message.obtain();
                                messageHandler.sendMessage(msg);
                            }
                        } else {
                            pendingMessage = "Please install and open " + "<font color=\"" + "#00bf12" + "\">" + "Google Play" + "</font>" + " and connect network ,  ^ _ ^";
                            Message msg = Message.obtain();
                            messageHandler.sendMessage(msg);
                        }
                        try {
                            View tag = (View) suggestLayout.getTag();
                            tag.setVisibility(View.VISIBLE);
                            Animation scale = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
                            scale.setDuration(500L);
                            scale.setInterpolator(new BounceInterpolator());
                            tag.startAnimation(scale);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            suggestLayout = (RelativeLayout) popupLayout.findViewById(R.id.advance_suggest_or_advert);
            // The advert entry shows a gift advert and then closes the panel.
            advertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showGiftAdvert();
                        hideSuggestLayout();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
            String str1 = "  " + getString(R.string.more_settings_title) + " > 6 "
                    + getString(R.string.settings_people_stripe);
            String str2 = "  " + getString(R.string.more_settings_title) + " > 10 "
                    + getString(R.string.settings_apps_edge);
            String str3 = "<font color=\"#00bf12\"> " + str1 + "       ^ _ ^  <br/> " + str2
                    + "       ^ _ ^  <br/>   Remove Advert ,  Go to buy       ^ _ ^  </font>";
            suggestText.setText(Html.fromHtml(str3));
            String str4 = "<font color=\"#00bf12\"> "
                    + getString(R.string.sview_led_cover_caller_id_type_gift)
                    + "       ^ _ ^  </font>";
            advertSuggestText.setText(Html.fromHtml(str4));
            suggestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        hideSuggestLayout();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Loads the bitmap shown blurred behind the popup. The settings are reloaded from preferences,
     * and a web wallpaper whose file is missing is switched off and saved that way. The priority
     * is web, then local, then the built-in drawable at wallpaperId; a failed file decode falls
     * back to that drawable.
     */
    public void loadPopupWallpaper(FrameLayout layout) {
        try {
            AppConfig.webWallpaperPath = preferences.getString("edge_wallpaper_web", "");
            AppConfig.webWallpaperEnabled = preferences.getBoolean("edge_wallpaper_web_enable", AppConfig.webWallpaperEnabled);
            AppConfig.supportWallpaper = preferences.getBoolean("support_wallpaper", AppConfig.supportWallpaper);
            AppConfig.wallpaperId = preferences.getInt("wallpaper_id", AppConfig.wallpaperId);
            AppConfig.localWallpaperPath = preferences.getString("local_wallpaper", AppConfig.localWallpaperPath);
            AppConfig.localWallpaperEnabled = preferences.getBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnabled);
            if (AppConfig.webWallpaperEnabled && !new File(AppConfig.webWallpaperPath).exists()) {
                AppConfig.webWallpaperEnabled = false;
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.webWallpaperEnabled);
                editor.commit();
            }
            if (AppConfig.supportWallpaper) {
            }
            if (0 == 0) {
                // The previous bitmap is recycled first. When wallpapers are not supported,
                // nothing new is decoded and the view is hidden.
                if (popupWallpaper != null && !popupWallpaper.isRecycled()) {
                    popupWallpaper.recycle();
                    popupWallpaper = null;
                }
                if (AppConfig.supportWallpaper) {
                    if (AppConfig.webWallpaperEnabled && AppConfig.webWallpaperPath != null && !AppConfig.webWallpaperPath.isEmpty()) {
                        try {
                            popupWallpaper = AppState.decodeFile(AppConfig.webWallpaperPath, 800);
                            if (popupWallpaper == null) {
                                popupWallpaper = AppConfig.decodeBitmap(getResources(), AppConfig.wallpaperIds[AppConfig.wallpaperId]);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else if (AppConfig.localWallpaperEnabled && AppConfig.localWallpaperPath != null && !AppConfig.localWallpaperPath.isEmpty()) {
                        try {
                            popupWallpaper = AppState.decodeFile(AppConfig.localWallpaperPath, 800);
                            if (popupWallpaper == null) {
                                popupWallpaper = AppConfig.decodeBitmap(getResources(), AppConfig.wallpaperIds[AppConfig.wallpaperId]);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    } else {
                        popupWallpaper = AppConfig.decodeBitmap(getResources(), AppConfig.wallpaperIds[AppConfig.wallpaperId]);
                    }
                }
            }
            blurWallpaperView = (ImageView) layout.findViewById(R.id.wallpaper_blur);
            if (popupWallpaper != null && 0 == 0) {
                blurWallpaperView.setVisibility(View.VISIBLE);
                blurWallpaperView.setImageDrawable(new BitmapDrawable(getResources(), popupWallpaper));
            } else {
                blurWallpaperView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Fades dialogLayout in from 30 percent opacity over 250 ms and refreshes the advert views. It
     * returns the layout, or null when the popup has none.
     */
    public RelativeLayout showDialogLayout() {
        RelativeLayout layout;
        try {
            if (dialogLayout != null) {
                dialogLayout.setVisibility(View.VISIBLE);
                try {
                    AlphaAnimation animation = new AlphaAnimation(0.3F, 1.0F);
                    animation.setDuration(250L);
                    dialogLayout.startAnimation(animation);
                    refreshAdvertViews();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            layout = dialogLayout;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            layout = null;
        }
        return layout;
    }

    /**
     * Fades the layout out over 250 ms and hides it when the animation ends. If setting up the
     * animation throws, the layout is hidden at once.
     */
    public void hideDialogLayout() {
        if (dialogLayout != null) {
            try {
                AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(250L);
                dialogLayout.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dialogLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
                dialogLayout.setVisibility(View.GONE);
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Draws the wallpaper and a home screen snapshot behind the view and sets the blurred result as its background.
     */
    private void captureBlurBackground(View view, int width, int height) {
        // Two low-resolution layers are stacked into a bitmap the size of the view: the saved blur
        // wallpaper first, then a fresh home view snapshot on top. The result is shrunk, blurred
        // and set as the view's background. Runs inside onPreDraw, so it blocks the thread that
        // draws the menu while it polls.
        try {
            int tries = 0;
            // A snapshot is requested from the renderer, and the thread then polls for it. wait is
            // called on this activity, which works only because AppState.mainActivity is this same
            // instance and its monitor is held inside the block.
            AppState.homeView.renderer.captureRequested = true;
            AppState.homeView.requestRedraw();
            // Wait up to about 300 ms for the renderer to deliver a snapshot
            while (AppState.homeView.renderer.screenshot == null) {
                synchronized (AppState.mainActivity) {
                    tries++;
                    try {
                        wait(10L);
                        // The limit check comes after each wait, so the loop gives up after the
                        // 31st wait. An interruption is logged and the loop goes on.
                        if (tries > 30) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    AppState.mainActivity.notifyAll();
                }
            }
            Bitmap snapshot;
            if (AppState.homeView.renderer.screenshot != null) {
                // The snapshot is drawn into a 60 px wide bitmap with the screen's aspect ratio,
                // so a 1080 x 1920 screen gives 60 x 106. The renderer's bitmap is recycled and
                // cleared once it has been copied.
                snapshot = Bitmap.createBitmap(60, (int) ((float) AppConfig.screenHeight / AppConfig.screenWidth * 60.0F),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(snapshot);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Bitmap screenshot = AppState.homeView.renderer.screenshot;
                int shotWidth = AppState.homeView.renderer.screenshot.getWidth();
                int shotHeight = AppState.homeView.renderer.screenshot.getHeight();
                Rect rect = new Rect(0, 0, shotWidth, shotHeight);
                int scaledHeight = (int) ((float) AppConfig.screenHeight / AppConfig.screenWidth * 60.0F);
                canvas.drawBitmap(screenshot, rect, new Rect(0, 0, 60, scaledHeight), paint);
                AppState.homeView.renderer.screenshot.recycle();
                AppState.homeView.renderer.screenshot = null;
            } else {
                // Without a snapshot the capture request flag is cleared, and only the wallpaper
                // layer is used.
                AppState.homeView.renderer.captureRequested = false;
                snapshot = null;
            }
            Bitmap target;
            // The target matches the measured size, or 200 x 300 when the view has not been
            // measured.
            if (width > 0 && height > 0) {
                target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                target = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(target);
            canvas.translate(-view.getLeft(), -view.getTop());
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Bitmap wallpaper = loadBlurWallpaper();
            if (wallpaper != null) {
                // Each layer is cropped from a top row proportional to the view's screen y. With a
                // 106 px tall layer and a view at y 960 on a 1920 px screen, rows 53 to 106 are
                // stretched over the whole target.
                int top = (int) ((float) (wallpaper.getHeight() * location[1]) / AppConfig.screenHeight);
                int wallpaperWidth = wallpaper.getWidth();
                int wallpaperHeight = wallpaper.getHeight();
                canvas.drawBitmap(wallpaper, new Rect(0, top, wallpaperWidth, wallpaperHeight), new Rect(0, 0, width, height), paint);
            }
            if (snapshot != null) {
                int snapshotHeight = snapshot.getHeight();
                int top = (int) ((float) (location[1] * snapshotHeight) / AppConfig.screenHeight);
                int snapshotWidth = snapshot.getWidth();
                int bottom = snapshot.getHeight();
                canvas.drawBitmap(snapshot, new Rect(0, top, snapshotWidth, bottom), new Rect(0, 0, width, height), paint);
            }
            // A null result from resize returns before blurring and leaves the view's background
            // unchanged.
            Bitmap resized = BitmapUtils.resize(target, 100);
            if (resized == null) {
                return;
            }
            Bitmap blurred = BlurUtils.blur(resized, 6, true);
            if (blurred != null) {
                Resources resources = getResources();
                view.setBackgroundDrawable(new BitmapDrawable(resources, blurred));
            }
            // Both source layers are recycled after use; the blurred bitmap stays with the view's
            // background.
            if (snapshot != null) {
                snapshot.recycle();
            }
            if (wallpaper != null) {
                wallpaper.recycle();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reads the blurred wallpaper from the blur_pro_path preference, which defaults to
     * blur_pro.jpg in the 3D_Launcher_wallpaper folder of the storage directory, and falls back to
     * BitmapUtils.defaultBlur. It returns a mutable ARGB_8888 copy and recycles the decoded
     * source, so the caller owns the result and recycles it. The result is null when both sources
     * fail.
     */
    private Bitmap loadBlurWallpaper() {
        Bitmap bitmap;
        try {
            String dir = EasyController.getInstance().getStorageDir().getAbsolutePath() + "/3D_Launcher_wallpaper";
            String path = dir + "/blur_pro.jpg";
            Bitmap source = AppState.decodeFile(AppState.mainActivity.preferences.getString("blur_pro_path",
                    path), 400);
            if (source == null) {
                source = BitmapUtils.defaultBlur();
            }
            if (source != null) {
                bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
                source.recycle();
            } else {
                bitmap = source;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Starts a 250 ms fade-out and returns true only when the panel was visible. The view becomes
     * GONE when the animation ends; if setup throws, it becomes GONE at once and false is
     * returned.
     */
    public boolean hideSuggestLayout() {
        if (suggestLayout != null) {
            try {
                if (suggestLayout.getVisibility() == View.VISIBLE) {
                    AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
                    animation.setDuration(250L);
                    suggestLayout.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            suggestLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    return true;
                }
            } catch (Exception e) {
                suggestLayout.setVisibility(View.GONE);
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * Opens the suggestion panel when the add dialog is enabled; otherwise it queues a purchase
     * note. Either way the panel field is returned, possibly null, and requestContact tags it with
     * the slot's view.
     */
    public RelativeLayout showSuggestLayout() {
        AppConfig.showDialogWhenAdding = preferences.getBoolean("contact_app_show_dialog_when_adding", AppConfig.showDialogWhenAdding);
        if (AppConfig.showDialogWhenAdding) {
            try {
                AppConfig.haveBuy = preferences.getBoolean("have_buy_static", AppConfig.haveBuy);
                // Billing setup restarts when no purchase is stored, so queryProductsCall can
                // close the panel once a purchase is found.
                if (!AppConfig.haveBuy) {
                    AppConfig.billingReady = false;
                    billingService.setup(getString(R.string.key));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // The panel is shown and animated only when it is GONE, so calls while it is visible
            // or fading do nothing more.
            if (suggestLayout != null && suggestLayout.getVisibility() == View.GONE) {
                suggestLayout.setVisibility(View.VISIBLE);
                try {
                    AlphaAnimation animation = new AlphaAnimation(0.3F, 1.0F);
                    animation.setDuration(250L);
                    suggestLayout.startAnimation(animation);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                try {
                    // With a purchase, the purchase entry is hidden. Without one, it is shown, the
                    // advert icon plays the cached cell animation, and the advert entry is shown.
                    if (AppConfig.haveBuy) {
                        timeLimitLayout.setVisibility(View.GONE);
                    } else {
                        timeLimitLayout.setVisibility(View.VISIBLE);
                        if (cellAnimation == null) {
                            cellAnimation = AnimationUtils.loadAnimation(this,
                                    R.anim.weather_grid_view_cell_scale);
                        }
                        if (cellAnimation != null) {
                            advertTimeLimitIcon.startAnimation(cellAnimation);
                        }
                        advertLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            try {
                String text = "Please buy " + getString(R.string.allshare_category_advanced)
                        + " version :\uff09";
                pendingMessage = "<font color=\"#00bf12\">" + text + "</font>";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return suggestLayout;
    }

    @Override
    public void onPopupDismiss() {
        // Runs the same cleanup as a Back press with a popup open but no folder.
        hideEdgePopup();
    }

    /**
     * Enters fullscreen while the edge popup is shown and leaves it shortly after it closes,
     * except on devices with a notch.
     */
    protected void updateFullscreen(boolean exit) {
        // The condition mirrors the popup sizing, and the notched devices it excludes are left
        // alone. Otherwise, showing a popup enters fullscreen at once, and closing one removes any
        // pending exit task before posting a new one 200 ms later, so repeated closes leave
        // fullscreen only once.
        try {
            if ((!"xiaomi".equalsIgnoreCase(Build.BRAND) || !NotchUtils.getSystemProperty("ro.miui.notch").equals("1"))
                    && (!"HONOR".equalsIgnoreCase(Build.BRAND) && !"huawei".equalsIgnoreCase(Build.BRAND) || !NotchUtils.hasNotch(this))) {
                if (exit) {
                    statusBarHandler.removeCallbacks(hideStatusBarTask);
                    statusBarHandler.postDelayed(hideStatusBarTask, 200L);
                } else {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void applyStatusBarColor() {
        try {
            // The skin's dark primary color is applied only on API 21 and above, when the skin
            // allows status bar changes and gives a color other than -1.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to have an effect.
            if (SkinConfig.isCanChangeStatusColor() && Build.VERSION.SDK_INT >= 21
                    && SkinManager.getInstance().getColorPrimaryDark() != -1) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(SkinManager.getInstance().getColorPrimaryDark());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Listens for system wallpaper changes while the activity exists; onDestroy unregisters the
     * receiver.
     */
    private void registerWallpaperReceiver() {
        try {
            wallpaperReceiver = new WallpaperChangeReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
            registerReceiver(wallpaperReceiver, filter);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void unregisterWallpaperReceiver() {
        try {
            unregisterReceiver(wallpaperReceiver);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Only raises the static AppState.wallpaperChanged flag, leaving the reaction to whatever code
     * reads it, so no other work happens inside the broadcast callback.
     */
    class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppState.wallpaperChanged = true;
        }
    }
}
