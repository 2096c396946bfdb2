/*
 * Drives a home-screen activity that layers a GL or looping-video wallpaper view under a shared
 * home view. It opens edge, control-center and bottom-sheet popups, and gates paid features behind
 * in-app billing, a time limit and adverts. Most screen state lives in static fields of
 * DesktopConfig and AppConfig, which touch handling, popups and lifecycle methods read and reset,
 * while preferences carry purchase, advert and wallpaper state across launches. onCreate must run
 * first: it installs the skin inflater factory before any inflation and builds the billing,
 * weather, clock and receiver objects the later methods use. onResume re-evaluates wallpaper mode,
 * time limit, advert frequency and notification extras on every return, and onPause saves the
 * video position and tears popups down.
 */
package com.allarel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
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

import androidx.core.view.LayoutInflaterCompat;

import com.android.iab.GoogleIABListener;
import com.cloud.www.GL2JNILib;
import com.cloud.www.GL2JNIView;
import com.allarel.util.DesktopConfig;
import com.allarel.model.AppDataManager;
import com.allarel.opengl.ClockRenderer;
import com.allarel.receiver.ScreenOffReceiver;
import com.allarel.ui.ContactEdgePopup;
import com.allarel.ui.EdgePopupWindow;
import com.allarel.ui.menu.LauncherMenu;
import com.share.AppConfig;
import com.share.BaseActivity;
import com.share.ControlCenterEdge;
import com.share.data.app.MyApplication;
import com.share.data.contacts.Contact;
import com.share.data.contacts.PeopleProvider;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.facebook.MyFacebookNativeAdvert;
import com.share.shareapp.gift.GiftActivity;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.music.utils.RomUtils;
import com.share.shareapp.setdefault.SetDefaultReminder;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.shareapp.weather.WeatherActivity;
import com.share.shareapp.weather.WidgetWeather;
import com.share.ui.DraggableFlagView;
import com.share.ui.dialog.BottomSheetDialogHelper;
import com.share.ui.dialog.LayoutBottomSheet;
import com.share.util.BitmapUtils;
import com.share.shareapp.StackBlur;
import com.share.util.DateUtils;
import com.share.util.DialogUtils;
import com.share.util.PrefsHelper;
import com.talvator.SettingForEdge;
import com.smart.edge_screen_song.R;
import com.universalvideoview.UniversalVideoView;
import com.video.ui.VideoPlayActivity;
import com.video.ui.VideoRingWallpaperTabActivity;
import com.video.ui.VideoWallpaper;
import com.video.utils.AesEncodeUtil;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * The activity takes billing callbacks, the edge popup's dismiss callback, weather refresh
 * requests, the draggable flag callback and the skin library's dynamic-view and theme-update
 * hooks. Other components therefore call back into this one activity rather than into separate
 * listener objects.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LauncherActivity extends BaseActivity implements View.OnClickListener, GoogleIABListener, EdgePopupWindow.PopupListener, BaseActivity.RefreshWeatherListener, DraggableFlagView.OnDraggableFlagViewListener, IDynamicNewView, ISkinUpdate {

    /**
     * Static flags set by flows that leave or cover the home screen. onResume skips its delayed
     * default-launcher and rate-prompt check while pendingEdgeDialog or most of the flags below
     * are raised.
     */
    public static boolean pendingEdgeDialog = false;
    /**
     * Count of time-limit dialog requests. showTimeLimitDialog reloads it from the
     * show_time_limit_time preference before incrementing, so this static value only serves as the
     * default for that read.
     */
    public static int timeLimitCount = 0;
    public static boolean wallpaperPickerOpen;
    public static boolean settingsLaunched;
    public static boolean pendingPermissionRequest;
    /**
     * Raised before the contact picker or the gift screen is launched, so that returning to
     * onResume does not trigger the rate prompt on top of that flow.
     */
    public static boolean contactFlowActive;
    /**
     * Raised when the edge settings button opens SettingForEdge, which also keeps the rate prompt
     * away on return.
     */
    public static boolean settingsActivityOpen;
    public static boolean helpShown;
    public static boolean rateDialogOpen;

    /**
     * GL wallpaper view, created lazily in onResume when the device supports OpenGL ES 2.0 and no
     * live wallpaper is set. It is removed and nulled when the video path takes over, so a
     * non-null value means GL mode was entered since the last switch.
     */
    public GL2JNIView glView;
    /**
     * Receives every event at the end of onTouchEvent; its FlingGestureListener turns long
     * vertical flings into popups.
     */
    public GestureDetector gestureDetector;
    private UniversalVideoView videoView;
    /**
     * Position saved in onPause while the video plays and restored by a delayed seek in onResume,
     * so the looping wallpaper continues where it stopped instead of restarting.
     */
    private int videoSeekPosition;
    /**
     * Captured once in onCreate; its reqGlEsVersion decides both whether onResume creates the GL
     * view and whether onTouchEvent forwards touches to it.
     */
    private ConfigurationInfo deviceConfig;
    private ActivityManager activityManager;
    /**
     * Main menu shown inside the bottom sheet; createMainPopup replaces it on each call and
     * dismissPopups clears it.
     */
    public LauncherMenu primaryPopup;
    /**
     * Anchored menu kept across createBottomMenu calls until dismissPopups clears it, so
     * openBottomMenu toggles one instance instead of stacking new ones.
     */
    public LauncherMenu secondaryPopup;
    /**
     * Contact panel controller inside the edge popup. buildEdgeViews sets it, closeEdgeMenu
     * releases and nulls it, and the back key consults it before anything else.
     */
    public ContactEdgePopup menuController = null;
    public GoogleIabManager billingManager = null;
    /**
     * Single-entry list holding AppConfig.productId, handed to the billing manager when it is
     * constructed.
     */
    public ArrayList<String> productIds = null;

    /**
     * Overlay inside the edge popup that offers purchase or a reward advert. Its tag carries the
     * button that asked for it, which the purchase click later reveals with a bounce.
     */
    public RelativeLayout suggestOrAdvertLayout;
    /**
     * Indicator images from the edge layout, sized by AppConfig.indicatorCount. buildEdgeViews
     * fills eight slots, in a different order when the edge sits on the right.
     */
    public ImageView[] indicatorIcons;
    public TextView edgeTitleText;
    public LinearLayout bottomSettingLayout;
    public RelativeLayout edgeDialogLayout;
    public Animation gridCellAnimation;
    TextView suggestText;
    LinearLayout timeLimitLayout;
    ImageView timeLimitIcon;
    TextView timeLimitText;
    LinearLayout advertLayout;
    TextView advertSuggestText;
    LinearLayout advertTimeLimitLayout;
    ImageView advertTimeLimitIcon;
    TextView advertTimeLimitText;
    MyFacebookNativeAdvert nativeAdView;
    private TextView playStoreButton;
    private FullScreenAdvert interstitialAds;
    SettingsManager advertHelper;
    public boolean advertClicked = false;

    public WidgetWeather weatherWidget;
    /**
     * Time of the last ACTION_DOWN handled by onTouchEvent while touchHandling is on, in whichever
     * of the three modes is active.
     */
    public long lastTouchTime;

    public FrameLayout rootContainer;

    private PeopleProvider contactStore;
    WallpaperChangeReceiver wallpaperReceiver;

    public BottomSheetDialogHelper bottomDialog;

    public ClockRenderer clockRenderer;
    FrameLayout edgeRootView = null;
    /**
     * Edge wallpaper bitmap owned by this activity. loadEdgeWallpaper recycles the previous one
     * before decoding a replacement, so only one is held at a time.
     */
    Bitmap wallpaperBitmap = null;
    /**
     * Main-thread handler that setStatusBarFullscreen uses to delay clearing the fullscreen flag.
     */
    Handler uiHandler = new Handler();

    /**
     * Fullscreen edge popup. rebuildEdgeMenu creates it through buildEdgeViews and closeEdgeMenu
     * nulls it; showEdgeMenu checks for null before showing.
     */
    private EdgePopupWindow edgePopup;
    private ImageView wallpaperBlurView;
    private ToastHelper mHelper;
    /**
     * Both start true. edgeEnabled gates the advert counters in onCreate and onResume, and
     * timeLimitEnabled gates the elapsed-time check in onResume.
     */
    boolean edgeEnabled = true;
    boolean timeLimitEnabled = true;
    private ScreenOffReceiver screenOffReceiver = null;
    /**
     * Shared by the pre-draw listeners of the main popup and the control center. It is raised
     * before showing and cleared after the first frame's background capture, so later frames draw
     * without capturing again.
     */
    private boolean measurePending = false;

    /**
     * Holds the time-limit or settings-lock dialog currently shown. Each show method dismisses the
     * previous one before replacing it, and a successful product query dismisses it when the
     * product is owned.
     */
    private AlertDialog timeLimitDialog = null;
    /**
     * Text waiting for messageHandler to show, possibly containing font markup; emptied once
     * shown.
     */
    private String pendingMessage = "";
    /**
     * Created on the thread that constructs the activity, so toasts are shown from that thread's
     * looper. Posting an empty Message is only the trigger: the text itself travels through
     * pendingMessage.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // An empty pending text means there is nothing to show. The catch keeps a failing
            // toast from propagating out of the looper.
            try {
                if (TextUtils.isEmpty(pendingMessage))
                    return;
                if (mHelper != null && pendingMessage != null) {
                    if (!TextUtils.isEmpty(pendingMessage)) {
                        // The text is cleared only after showing. If two messages are posted
                        // before this runs, the later text overwrites the first, the first message
                        // shows it, and the second finds the field empty and does nothing.
                        mHelper.showToast(pendingMessage);
                        pendingMessage = "";
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };

    /**
     * Posted 200 ms after an edge popup closes through setStatusBarFullscreen(true). Errors are
     * reported rather than thrown because it runs from the handler.
     */
    private final Runnable clearFullscreenRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };

    /**
     * Skin-aware inflater factory: installed in onCreate, reapplied in onThemeUpdate, told about
     * code-created views through the dynamicAdd methods, and cleaned in onDestroy.
     */
    private SkinInflaterFactory skinFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The factory has to be attached to the layout inflater before super.onCreate and
        // setContentView inflate anything. An inflater accepts a factory only once and before use,
        // and views inflated without it would not be tracked for skin changes.
        skinFactory = new SkinInflaterFactory();
        skinFactory.setAppCompatActivity(this);
        LayoutInflaterCompat.setFactory(getLayoutInflater(), skinFactory);
        super.onCreate(savedInstanceState);
        // Colors the status bar from the current skin before any content is shown.
        applyStatusBarColor();
        weatherWidget = new WidgetWeather(this);
        // Loads persisted values through PrefsHelper before the code below reads AppConfig fields.
        PrefsHelper.loadPreferences(preferences, editor);
        // Publishes this activity through a static field so other launcher classes can reach it.
        DesktopConfig.launcherActivity = this;
        try {
            // Display metrics are initialized once per process. The static flag keeps later
            // instances of this activity from repeating the work.
            if (!DesktopConfig.initialized) {
                DesktopConfig.initDisplay();
                DesktopConfig.initialized = true;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // First-launch wallpaper setup runs while is_first_for_wallpaper is true. The flag is
        // written false after the block even if a step threw, so the setup is attempted only once.
        AppConfig.isFirstForWallpaper = preferences.getBoolean("is_first_for_wallpaper", AppConfig.isFirstForWallpaper);
        if (AppConfig.isFirstForWallpaper) {
            try {

                // Decodes the bundled wallpaper chosen by AppConfig.wallpaperId. Screens narrower
                // than 720 px get it scaled to the full screen size before it becomes the system
                // wallpaper.
                Bitmap bundledWallpaper = AppConfig.decodeSampledBitmapFromResource(getResources(), AppConfig.wallpaperIcons[AppConfig.wallpaperId]);


                if (AppConfig.screenWidth < 720) {
                    bundledWallpaper = AppConfig.scaleBitmap(bundledWallpaper, AppConfig.screenWidth, AppConfig.screenHeight, true);
                }

                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplication());
                wallpaperManager.setBitmap(bundledWallpaper);

                // The blur copy is 60 px wide and keeps the aspect ratio. For example, a 1080 x
                // 1920 source gives 60 x 106 (1920 * 60 / 1080 = 106.7, truncated). It is saved as
                // blur_pro, the name getBlurredWallpaper builds its default path from.
                int dstWidth = 60;
                int dstHeight = (int) (bundledWallpaper.getHeight() * 60.0F / bundledWallpaper.getWidth());
                Bitmap bmp = AppConfig.scaleBitmap(bundledWallpaper, dstWidth, dstHeight, true);
                DesktopConfig.copyToSdForWallpaper(bmp, "blur_pro");
                bmp.recycle();
                // The GL wallpaper copy is rotated 270 degrees before saving. bundledWallpaper is
                // recycled only after both derived bitmaps are made from it.
                Bitmap bmp3 = GL2JNIView.adjustPhotoRotation(bundledWallpaper, 270);
                bundledWallpaper.recycle();
                DesktopConfig.copyToSdForWallpaper(bmp3, "for_jni_wallpaper_pro");
                bmp3.recycle();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            editor.putBoolean("is_first_for_wallpaper", false);
            editor.commit();
        }

        // The layout must be set before the findViewById calls that follow. The status bar spacer
        // is made visible only on KitKat and newer.
        setContentView(R.layout.activity_main);
        View statusBarVw = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarVw.setVisibility(View.VISIBLE);
        }
        rootContainer = findViewById(R.id.container);
        try {
            // The home view is stored statically. Later lifecycle methods, touch handling and
            // popups all dereference DesktopConfig.homeView, so if this lookup fails, those calls
            // end in their catches.
            DesktopConfig.homeView = findViewById(R.id.homeview);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        String devModel = Build.MODEL;
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        deviceConfig = activityManager.getDeviceConfigurationInfo();

        DesktopConfig.homeView.setFocusableInTouchMode(false);
        DesktopConfig.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registers a close-system-dialogs receiver that resets the home mode and a
        // wallpaper-change receiver that sets a static flag. Both are unregistered in onDestroy.
        registerScreenReceiver(this);
        registerWallpaperReceiver();
        // The clock renderer registers here. onDestroy unregisters it only if its registered flag
        // is still set.
        clockRenderer = new ClockRenderer(this);
        clockRenderer.register();
        MyApplication app = (MyApplication) getApplicationContext();
        AppDataManager appModel = AppDataManager.getInstance();
        // App loading starts unless a load is already running, which avoids two refreshes in
        // parallel.
        if (!appModel.isLoading()) {
            appModel.refreshApps();
        }

        advertHelper = SettingsManager.getInstance(getApplicationContext());
        productIds = new ArrayList<>();
        productIds.add(AppConfig.productId);
        // The billing manager starts from the single-product list. The key-based init happens
        // later, in the purchase prompts further down.
        billingManager = new GoogleIabManager(this, productIds);
        if (!AppConfig.hasBought) {
            advertHelper = SettingsManager.getInstance(getApplicationContext());
        }

        // Purchase state is reloaded from preferences before the advert decision. The daily
        // counters below only apply to users who have not bought.
        AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
        if (AppConfig.advertEnabled && edgeEnabled && (!AppConfig.hasBought)) {
            // Daily reset of the advert click count. When today's day of the month differs from
            // the stored one, the new day and a zero count are written back. For example, stored
            // day 14 with today 15 resets the count to 0, while a second launch on day 15 keeps
            // it.
            int day = DateUtils.getDayOfMonth();
            AppConfig.dayInPreference = preferences.getInt("day_in_preference", AppConfig.dayInPreference);
            AppConfig.todayAdvClickCount = preferences.getInt("today_adv_click_in_time", AppConfig.todayAdvClickCount);
            if (day != AppConfig.dayInPreference) {
                AppConfig.dayInPreference = day;
                AppConfig.todayAdvClickCount = 0;
                editor.putInt("today_adv_click_in_time", AppConfig.todayAdvClickCount);
                editor.commit();
                editor.putInt("day_in_preference", AppConfig.dayInPreference);
                editor.commit();
            }

        }
        // The toast helper must exist before messageHandler can show anything, so it is created
        // before any flow that queues a message.
        mHelper = new ToastHelper(this);
        PrefsHelper.checkDailyReset(getApplicationContext(), preferences, editor);
        videoView = findViewById(R.id.videoView);
        // The video wallpaper loops. Its onStart callback re-reads LiveWallpaperRing each time
        // playback starts, muting unless the preference is true.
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
                boolean ringWallpaper = LauncherActivity.this.preferences.getBoolean("LiveWallpaperRing", false);
                if (ringWallpaper)
                    videoView.setMute(false);
                else videoView.setMute(true);

            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {

            }
        });
        // Schedules a one-time delayed location refresh unless an earlier run has already marked
        // it done.
        scheduleLocationRefresh();
        try {
            // The gesture detector is created under a guard. onTouchEvent hands every event to it
            // and returns its result.
            gestureDetector = new GestureDetector(this, new FlingGestureListener());
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // The interstitial is created last. maybeShowAd and handleJustShowAdvert show it, and
        // onDestroy destroys it.
        interstitialAds = new FullScreenAdvert(this, "LauncherActivity");
    }

    @Override
    public void refreshWeather() {
        // Each call starts a new background thread, so the weather widget's refresh does not block
        // the caller. The null check covers a widget that is absent when the thread runs.
        try {
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (weatherWidget != null)
                        weatherWidget.refreshWeather();
                }
            };
            Thread t = new Thread(refreshRunnable);
            t.start();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Builds a new main menu on each call, replacing primaryPopup. It returns null and reports the
     * error if construction fails; showMainPopupWithLayout then fails inside its own catch.
     */
    public LauncherMenu createMainPopup() {
        try {
            primaryPopup = new LauncherMenu(this);
            return primaryPopup;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }

    }

    /**
     * Creates the anchored menu only once. Later calls return the same instance whatever anchor
     * they pass, until dismissPopups nulls it.
     */
    public LauncherMenu createBottomMenu(View anchor) {
        try {
            if (secondaryPopup == null)
                secondaryPopup = new LauncherMenu(this, anchor);
            return secondaryPopup;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }

    }

    /**
     * Only one bottom sheet exists at a time: any previous one is dismissed before a new one is
     * built around bottomView. Returns null for a null view or when building fails.
     */
    public BottomSheetDialogHelper showBottomDialog(View bottomView, boolean landscape) {
        if (bottomView == null) return null;
        try {
            if (bottomDialog != null) {
                bottomDialog.dismiss();
                bottomDialog = null;
            }

            bottomDialog = new BottomSheetDialogHelper(this, R.style.BottomViewTheme_Defalut_transparent_control, bottomView);
            bottomDialog.setAnimationRes(com.solderia.lib_base.R.style.BottomToTopAnim);

            bottomDialog.showDialog(true, landscape);
            return bottomDialog;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * Shows the main menu in a bottom sheet and blurs what lies behind it. measurePending is
     * raised first so the pre-draw listener captures the background exactly once, on the first
     * frame after the content has been measured.
     */
    public void showMainPopupWithLayout() {
        try {
            measurePending = true;
            createMainPopup();

            // The listener stays attached after the capture and simply lets later frames draw.
            // Returning false on an error cancels that one frame's drawing.
            primaryPopup.contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        if (measurePending) {
                            int h = primaryPopup.contentView.getMeasuredHeight();
                            int w = primaryPopup.contentView.getMeasuredWidth();
                            captureEdgeBackground(primaryPopup.contentView, w, h);
                            measurePending = false;
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                        return false;
                    }
                    return true;
                }
            });
            // Passes false for landscape here; the control center passes true.
            showBottomDialog(primaryPopup.contentView, false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Shows the entertainment layout in a bottom sheet that animates from the top. A downward
     * fling reaches this through handleGesture.
     */
    public void showEntertainmentDialog() {
        try {
            new LayoutBottomSheet.Builder(this)
                    .setLayoutRes(R.layout.entertrainment_layout)
                    .setAnimationRes(R.style.TopToBottomAnim)
                    .build().show();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Null anchors are ignored. Otherwise the shared anchored menu is toggled open or closed.
     */
    public void openBottomMenu(View currentView) {
        if (currentView != null) {
            try {
                createBottomMenu(currentView).toggle();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * Clears existing popups first, then refuses to open while gestures are blocked, an action is
     * pending, a popup is open or the desktop is busy. popupOpen is raised before inflation so
     * that a second request made meanwhile is refused.
     */
    public void showControlCenter() {
        dismissPopups();
        if (DesktopConfig.gestureBlocked || DesktopConfig.actionPending ||
                DesktopConfig.popupOpen || DesktopConfig.busy) {
            return;
        }
        DesktopConfig.popupOpen = true;
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated root is a ControlCenterEdge marked as the main screen. Its down arrow
            // is made visible and closes all popups through onArrowClick.
            final ControlCenterEdge v = (ControlCenterEdge) inflater.inflate(R.layout.control_layout, null, false);
            v.mainScreen = true;
            v.setIsMainScreen(true);
            View downArrowIv = v.findViewById(R.id.arrow_down);
            downArrowIv.setVisibility(View.VISIBLE);
            downArrowIv.setOnClickListener((view -> onArrowClick(view)));

            // Same one-shot background capture as the main popup, sized from the control view's
            // measured width and height.
            measurePending = true;
            v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    try {
                        if (measurePending) {
                            int h = v.getMeasuredHeight();
                            int w = v.getMeasuredWidth();
                            captureEdgeBackground(v, w, h);
                            measurePending = false;
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                        return false;
                    }
                    return true;
                }
            });
            showBottomDialog(v, true);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void onArrowClick(View view) {
        dismissPopups();
    }

    /**
     * Called before opening new popups and from onResume, onPause and the control center's arrow.
     * It must therefore cope with any mix of absent and live popups, which is why each popup is
     * handled under its own guard.
     */
    public void dismissPopups() {
        try {
            // clearItems and the null reset run even when the dismiss throws, so a failed hide can't
            // leave a stale menu behind. popupOpen is cleared at the end.
            if (primaryPopup != null) {
                try {
                    primaryPopup.popupWindow.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                primaryPopup.clearItems();
                primaryPopup = null;
            }
            if (secondaryPopup != null) {
                try {
                    secondaryPopup.popupWindow.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                secondaryPopup.clearItems();
                secondaryPopup = null;
            }

            if (bottomDialog != null) {
                try {
                    bottomDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                bottomDialog = null;
            }
            DesktopConfig.popupOpen = false;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    @Override
    protected void onResume() {
        // Pauses the video wallpaper's sound and marks the activity resumed before anything else.
        // Delayed runnables here and in handleNotificationIntent check resumed and give up if the
        // activity paused meanwhile.
        super.onResume();
        VideoWallpaper.pauseSound(MyApplication.getInstance());
        resumed = true;
        SkinManager.getInstance().attach(this);
        // The default-launcher and rate checks run only when no popup, contact flow, permission
        // request, help, settings screen, wallpaper picker, edge dialog or rate dialog is in
        // progress. Even then they run 600 ms later, and only if the activity is still resumed.
        if (!DesktopConfig.popupOpen && !contactFlowActive && !pendingPermissionRequest
                && !helpShown && !settingsActivityOpen && !wallpaperPickerOpen && !pendingEdgeDialog && !rateDialogOpen) {
            try {
                baseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!resumed) {
                            return;
                        }
                        boolean showRateDialog = true;
// Make sure this app is set to default launcher
                        try {
                            // When this app is not the default home app, the reminder state is
                            // reset. If the reminder then decides to show, the rate prompt is
                            // skipped for this resume so the two prompts do not stack.
                            if (!isDefaultLauncher()) {
                                SetDefaultReminder.resetDefaultLauncher(LauncherActivity.this);
                                if (SetDefaultReminder.shouldShowSetDefault(LauncherActivity.this)) {
                                    showRateDialog = false;
                                }
                            }
                        } catch (Exception e) {
                            // A failure here is logged as an event rather than reported as an
                            // error. showRateDialog stays true, so the rate prompt still runs.
                            try {
                                EventReporter.logEventWithValue("DefaultLauncher", "Exception", "Happen Exception");
                            } catch (Exception e2) {
                            }
                        }
                        if (showRateDialog) {
                            try {
                                // The minimum number of days before the rate prompt appears comes
                                // from show_apprate_main.
                                AppConfig.showAppRateMain = preferences.getInt("show_apprate_main",
                                        AppConfig.showAppRateMain);
                                showAppRateDialog(AppConfig.showAppRateMain);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }
                    }
                }, 600);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
        try {
            // Purchase state is refreshed. On a new day of the month, the check day is stored and
            // the purchase flag read again.
            AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
            int day = DateUtils.getDayOfMonth();
            AppConfig.dayForCheckBuy = preferences.getInt("day_in_preference_for_check_buy", AppConfig.dayForCheckBuy);
            if (day != AppConfig.dayForCheckBuy) {
                editor.putInt("day_in_preference_for_check_buy", day);
                editor.commit();
                AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        AppConfig.checkBuy = preferences.getBoolean("check_buy_static", AppConfig.checkBuy);
        AppConfig.advSuccess = preferences.getBoolean("adv_success", AppConfig.advSuccess);
        AppConfig.isFirst = preferences.getBoolean("is_first", AppConfig.isFirst);
        try {
            // On the first launch, is_first is cleared and the current time is stored as
            // start_time. That value is the reference for the time limit below and for
            // updateAdVisibility.
            if (AppConfig.isFirst) {
                AppConfig.isFirst = false;
                editor.putBoolean("is_first", AppConfig.isFirst);
                editor.commit();
                long t = System.currentTimeMillis();
                editor.putLong("start_time", t);
                editor.commit();

            } else {
                // Later launches compare the milliseconds elapsed since start_time with
                // time_limit. For example, with a limit of 86,400,000, a start one hour ago
                // (3,600,000 ms) stays below the limit and nothing further happens.
                long t = System.currentTimeMillis();
                long pre = preferences.getLong("start_time", t);
                AppConfig.timeLimit = preferences.getInt("time_limit", AppConfig.timeLimit);

                if (timeLimitEnabled && (t - pre) > AppConfig.timeLimit) {
                    AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                    if (!AppConfig.hasBought) {


                        // maybeShowAd is asked on every advertFrequency-th resume, counted by the
                        // static resumeCount. With frequency 2, resumes 0, 2 and 4 ask and 1 and 3
                        // do not. A zero frequency throws ArithmeticException, which the outer
                        // catch reports.
                        if (AppConfig.advertEnabled && edgeEnabled && (!AppConfig.hasBought)) {

                            if (AppConfig.resumeCount % AppConfig.advertFrequency == 0)
                                maybeShowAd(AppConfig.resumeCount);
                            AppConfig.resumeCount++;

                        }

                        // The expiry date is stored per package in yyyy-MM-dd form. Whether or not
                        // adv_success is set, the time-limit dialog appears when that date has
                        // passed or cannot be parsed; a parse failure leaves date null.
                        AppConfig.expirationDate = preferences.getString("next_10_day_time_str" + getPackageName(), AppConfig.expirationDate);

                        if (!AppConfig.advSuccess) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = null;
                            try {
                                date = format.parse(AppConfig.expirationDate);
                            } catch (ParseException e) {
                                EventReporter.reportError(e);
                            }
                            if (date != null && t > date.getTime()) {
                                showTimeLimitDialog();
                            } else if (date == null) {
                                showTimeLimitDialog();
                            }
                        } else {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = null;
                            try {
                                date = format.parse(AppConfig.expirationDate);
                            } catch (ParseException e) {
                                EventReporter.reportError(e);
                            }

                            if (date != null && t > date.getTime()) {

                                showTimeLimitDialog();
                            } else if (date == null) {

                                showTimeLimitDialog();
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            // Weather resumes only after a successful location fix has been recorded.
            locate_success = preferences.getBoolean("locate_success", locate_success);
            if (locate_success) {
                weatherWidget.onResume();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            // A non-null WallpaperInfo means a live wallpaper is active, in which case the blurred
            // copy is refreshed.
            if (wallpaperManager.getWallpaperInfo() != null) {
                DesktopConfig.updateWallpaperBlur();
            }
            // Any edge menu and popups left from before the pause are closed, and the GL and touch
            // flags reset, so the home view starts from a clean state.
            closeEdgeMenu();
            dismissPopups();

            DesktopConfig.glActive = false;
            DesktopConfig.gestureBlocked = false;

            DesktopConfig.touchHandling = false;

            // The GL path needs all of these: a device not on PrefsHelper's special list, OpenGL
            // ES 2.0 or later (0x20000 in reqGlEsVersion), the have_water preference, and no live
            // wallpaper.
            String phone = Build.MODEL;
            boolean waterSmoke = preferences.getBoolean("have_water", true);
            int gl2esversion = deviceConfig.reqGlEsVersion;
            if (!PrefsHelper.isSpecialDevice(phone) && gl2esversion >= 0x20000 && waterSmoke &&
                    WallpaperManager.getInstance(this).getWallpaperInfo() == null) {
                // The first counter rises on every GL-eligible resume, and before_is_ok is set
                // true only after this branch completes. If GL setup throws, the next resume sees
                // a count above 1 with before_is_ok false and skips the GL view. For example,
                // count 1 tries GL; a failure then makes count 2 skip it.
                int count = preferences.getInt("first", 1);
                editor.putInt("first", count + 1);
                editor.commit();
                boolean beforeIsSucc = preferences.getBoolean("before_is_ok", false);
                if (!beforeIsSucc) {
                    editor.putBoolean("before_is_ok", false);
                    editor.commit();
                }
                if (count == 1 || beforeIsSucc) {
                    // The GL view is added to the container only once. bringToFront keeps the home
                    // view drawn above it.
                    if (glView == null) {
                        glView = new GL2JNIView(this, getResources());
                        glView.setFocusableInTouchMode(false);
                        glView.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams glParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        glView.setLayoutParams(glParams);
                        rootContainer.addView(glView);
                        glView.requestLayout();
                        DesktopConfig.homeView.bringToFront();
                        rootContainer.requestLayout();
                        rootContainer.invalidate();
                    }
                    DesktopConfig.delayMs = 4000;
                    glView.onResume();
                    if (glView != null) {
                        glView.setVisibility(View.VISIBLE);
                    }
                    // GL and video wallpapers are exclusive: whenever GL is active, the video
                    // player is closed and hidden.
                    if (videoView != null) {
                        try {
                            videoView.closePlayer();
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                        videoView.setVisibility(View.GONE);
                    }
                }
                if (!beforeIsSucc) {
                    editor.putBoolean("before_is_ok", true);
                    editor.commit();
                }

            } else {
                // On the video path, the stored URL is decrypted with AesEncodeUtil. It plays only
                // if LiveWallpaperEnable is set and the decrypted result is non-empty.
                String surl = preferences.getString("LiveWallpaperUrl", "");
                surl = AesEncodeUtil.testDecrypt(surl);
                boolean liveNotNull = preferences.getBoolean("LiveWallpaperEnable", false);
                boolean liveChange = preferences.getBoolean("LiveWallpaperChange", false);


                if (liveNotNull && (!TextUtils.isEmpty(surl))) {
                    videoView.setVideoURI(Uri.parse(surl));
                    // A newly chosen video (LiveWallpaperChange) starts from the beginning and the
                    // change flag is cleared. Otherwise playback restarts and, 300 ms later, seeks
                    // to the position saved in onPause, skipping the seek when that position is 0.
                    if (liveChange) {
                        videoView.start();

                        editor.putBoolean("LiveWallpaperChange", false);
                        editor.commit();
                    } else {
                        videoView.start();
                        if (videoView != null) {
                            videoView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (videoSeekPosition > 0)
                                        videoView.seekTo(videoSeekPosition);
                                }
                            }, 300);
                        }
                    }
                    videoView.setVisibility(View.VISIBLE);
                }
                // Leaving GL mode frees the native GL resources through GL2JNILib before the view
                // is removed and dropped. A later GL-eligible resume therefore builds a new view.
                if (glView != null && !PrefsHelper.isSpecialDevice(phone)) {
                    GL2JNILib.free();
                    glView.setVisibility(View.GONE);
                    rootContainer.removeView(glView);
                    glView = null;
                }
                DesktopConfig.delayMs = 3000;
            }
            // The home view resumes only after the wallpaper mode has been settled.
            DesktopConfig.homeView.onResume();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // customSkinValue is reset to -1 on every resume. It is read from the skin-path preference
        // only when neither web nor local edge wallpaper is enabled and wallpapers are supported.
        AppConfig.customSkinValue = -1;
        if (!AppConfig.edgeWallpaperWebEnable && !AppConfig.localWallpaperEnable && AppConfig.supportWallpaper) {
            try {
                String customSkinPath = SkinConfig.getCustomSkinPath(this);
                AppConfig.customSkinValue = preferences.getInt(customSkinPath, -1);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
        // Notification extras are checked on every resume. handleNotificationIntent clears the
        // intent after handling a typed bundle, so each notification acts once.
        handleNotificationIntent();
    }

    /**
     * Performs the same reset as the back key. In edge or secondary mode with the home overlay
     * hidden, it switches to default mode, redraws, zeroes the scroll state and requests a
     * refresh; other states are left alone. The close-system-dialogs receiver calls it.
     */
    public void returnToDefaultMode() {
        try {
            if (!DesktopConfig.homeVisible && (DesktopConfig.currentMode == DesktopConfig.MODE_EDGE || DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY)) {
                DesktopConfig.returnPending = true;
                DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
                DesktopConfig.homeView.redraw();
                DesktopConfig.scrollState = 0;
                DesktopConfig.needsRefresh = true;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onPause() {
        // LiveWallpaperRing, defaulting to true here, chooses between resuming and pausing the
        // video wallpaper's sound while this activity goes to the background.
        if (preferences.getBoolean("LiveWallpaperRing", true)) {
            VideoWallpaper.resumeSound(MyApplication.getInstance());
        } else {
            VideoWallpaper.pauseSound(MyApplication.getInstance());
        }
        super.onPause();
        resumed = false;

        // The position is saved before pausing so the delayed seek in onResume can return to it.
        if (videoView != null && videoView.isPlaying()) {
            videoSeekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
        try {
            closeEdgeMenu();
            dismissPopups();
            // The GL view is paused only when it exists, is not hidden and the device is not on
            // the special list.
            if (!PrefsHelper.isSpecialDevice(Build.MODEL) && glView != null && glView.getVisibility() != View.GONE)
                glView.onPause();
            DesktopConfig.touchHandling = false;
            DesktopConfig.glActive = false;

            DesktopConfig.homeView.onPause();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the video player, clock renderer, both receivers, billing, skin registration,
        // skin factory and interstitial before super.onDestroy. The clock, receivers and billing
        // each sit under their own catch, so a failure among them does not skip the others.
        if (videoView != null) {
            videoView.closePlayer();

        }
        try {
            if (clockRenderer != null) {
                if (clockRenderer.registered)
                    clockRenderer.unregister();
            }
            clockRenderer = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            unregisterScreenReceiver(this);
            unregisterWallpaperReceiver();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            if (billingManager != null) {
                billingManager.destroy();
                billingManager = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        SkinManager.getInstance().detach(this);
        skinFactory.clean();
        interstitialAds.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public void onArrangeCall() {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // The back key is consumed whatever happens, so it never closes the home screen. All other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // First priority is the edge menu: an open contact panel animates out,
                    // otherwise an edge menu with no open panel is closed. Either case ends the
                    // handling.
                    if (menuController != null && ContactEdgePopup.panelShown) {
                        menuController.animateOutCurrent();
                        return true;
                    } else if (menuController != null && !ContactEdgePopup.panelShown) {
                        closeEdgeMenu();
                        return true;
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }


            try {
                // Without an edge menu: outside the home overlay, edge or secondary mode returns
                // to default, and any other mode resets the home view with shortSwipeRight set.
                // With the overlay visible, a long swipe on either side is folded into the short
                // one.
                if (!DesktopConfig.homeVisible) {
                    if (DesktopConfig.currentMode == DesktopConfig.MODE_EDGE || DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY) {
                        DesktopConfig.returnPending = true;
                        DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
                        DesktopConfig.homeView.redraw();
                        DesktopConfig.scrollState = 0;
                        DesktopConfig.needsRefresh = true;
                    } else {
                        DesktopConfig.homeView.shortSwipeRight = 1;
                        DesktopConfig.homeView.resetState();
                    }
                } else {
                    if (DesktopConfig.homeView.shortSwipeRight == 1 || DesktopConfig.homeView.longSwipeRight == 1) {
                        DesktopConfig.homeView.shortSwipeRight = 1;
                        DesktopConfig.homeView.longSwipeRight = 0;
                    }
                    if (DesktopConfig.homeView.shortSwipeLeft == 1 || DesktopConfig.homeView.longSwipeLeft == 1) {
                        DesktopConfig.homeView.shortSwipeLeft = 1;
                        DesktopConfig.homeView.longSwipeLeft = 0;
                    }

                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 returns from app editing. A valid EditPosition reloads apps from the
        // database, while -1 (also the default when the extra is missing) does nothing.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    int position = data.getIntExtra("EditPosition", -1);
                    if (position == -1) {
                        return;
                    }
                    AppDataManager.getInstance().appLoadFromDb();

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }
            return;
        } else if (requestCode == 10001) {
            // Pass onActivityResult to the billing helper
            try {
                // Request 10001 belongs to the billing flow. A helper that is not set up yet is
                // skipped.
                if (billingManager.getHelper() == null)
                    return;
                if (billingManager.getHelper().handleActivityResult(requestCode, resultCode, data)) {
                    Log.d("iab", "onActivityResult handled by IABUtil.");
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } else {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        // managedQuery ties the cursor to this activity's lifecycle. Only the
                        // first row is read.
                        Cursor c = managedQuery(contactData, null, null, null, null);
                        if (c != null && !c.isClosed() && c.getCount() > 0) {
                            c.moveToFirst();
                            saveContactFromCursor(c, requestCode - 1);
                        }
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the dialog buttons registered with this activity as their listener.
        int id = v.getId();
        // Purchase button. Without a finished billing setup and a successful product query, a
        // store-availability toast is queued; otherwise the product is bought unless already
        // owned. The dialog is dismissed in either case.
        if (id == R.id.time_limit_bnt) {
            try {
                if (billingManager != null) {
                    if (!billingManager.isSetupDone() || !AppConfig.iabReady) {
                        pendingMessage = "Please install and open " + "<font color=\"#00bf12\">" +
                                "Google Play" + "</font>" + " and connect network, ^ _ ^";

                        Message msg = Message.obtain();
                        messageHandler.sendMessage(msg);
                    } else {
                        if (!isPurchased(AppConfig.productId))
                            billingManager.buyProduct(AppConfig.productId);
                    }
                } else {
                    pendingMessage = "Please install and open " + "<font color=\"#00bf12\">" +
                            "Google Play" + "</font>" + " and connect network ,  ^ _ ^";

                    Message msg = Message.obtain();
                    messageHandler.sendMessage(msg);
                }
                try {
                    timeLimitDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } else if (id == R.id.time_limit_bnt_191011) {
            // Opens the store page named by the whenCloseGoto_<package> preference, falling back
            // to this app's own package name.
            try {
                String file_name = "whenCloseGoto_" + getPackageName();
                String clickUrl = preferences.getString(file_name, getPackageName());
                if (!TextUtils.isEmpty(clickUrl)) {
                    AppConfig.openStorePage(this, clickUrl);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } else if (id == R.id.buy_layout) {
            // Follows the same steps as checkPurchaseOrPrompt, apart from small differences in the
            // toast markup.
            try {
                AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                if (!AppConfig.hasBought) {
                    AppConfig.iabReady = false;
                    String key = getString(R.string.key);
                    billingManager.init(key);
                    showSettingsLockDialog();
                } else {
                    pendingMessage = "<font color=\"#00bf12\">" + "Have Buy" + "</font>" + " ,  ^ _ ^";
                    Message msg = Message.obtain();
                    messageHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * When not yet bought, iabReady is dropped, billing is initialized with the key resource, and
     * the settings-lock dialog lists what buying unlocks. queryProductsCall later sets iabReady
     * again and closes the dialog if the product turns out to be owned. When already bought, only
     * a toast is queued.
     */
    public void checkPurchaseOrPrompt() {
        try {
            AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
            if (!AppConfig.hasBought) {
                AppConfig.iabReady = false;
                String key = getString(R.string.key);
                billingManager.init(key);
                showSettingsLockDialog();
            } else {
                pendingMessage = "<font color=\"#00bf12\">" + "Have Buy" + " ,  ^ _ ^" + "</font>";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Configures the rating prompt library with a minimum delay of days days. High ratings open
     * this app's store page with a thank-you toast; low ratings thank and hide the prompt. When
     * the prompt shows, its view becomes the anchor for the bottom menu.
     */
    private void showAppRateDialog(int days) {
        try {
            fr.nicolaspomepuy.discreetapprate.AppRate.with(this)
                    .minDaysUntilPrompt(days)
                    .showStars(true)
                    .setOnRatingListener(new fr.nicolaspomepuy.discreetapprate.AppRate.OnRatingListener() {
                        @Override
                        public void onRateHigh(int which) {
                            try {
                                AppConfig.openOwnStorePage(LauncherActivity.this);
                                Toast.makeText(LauncherActivity.this, R.string.toast_thanks_rate,
                                        Toast.LENGTH_LONG)
                                        .show();
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }

                        @Override
                        public void onRateLow(int which, fr.nicolaspomepuy.discreetapprate.AppRate appRater) {
                            try {
                                Toast.makeText(LauncherActivity.this, R.string.toast_thanks,
                                        Toast.LENGTH_LONG)
                                        .show();
                                appRater.hide();
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }
                    }).setOnShowListener(new fr.nicolaspomepuy.discreetapprate.AppRate.OnShowListener() {
                @Override
                public void onRateAppShowing(fr.nicolaspomepuy.discreetapprate.AppRate appRater, View view) {
                    try {
                        openBottomMenu(view);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }

                @Override
                public void onRateAppDismissed() {
                }

                @Override
                public void onRateAppClicked() {
                }
            })
                    .checkAndShow(false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Shows the interstitial when times is a multiple of fullAdvertFrequency, read from
     * show_full_advert_frequent_main. With frequency 3, times 0, 3 and 6 show and the others do
     * not; combined with onResume's advertFrequency 2, resume counts 0 and 6 show. A zero
     * frequency throws and is reported.
     */
    public void maybeShowAd(int times) {
        try {
            AppConfig.fullAdvertFrequency = preferences.getInt("show_full_advert_frequent_main",
                    AppConfig.fullAdvertFrequency);
            if (times % AppConfig.fullAdvertFrequency == 0) {
                interstitialAds.showWithDelay();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onThemeUpdate() {
        // Reapplies skin attributes and the status bar color, then reloads all app data after the
        // new skin is in place.
        Log.i("LauncherSkin", "onThemeUpdate");
        skinFactory.applySkin();
        applyStatusBarColor();
        try {
            AppDataManager.getInstance().reloadAll(false);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
        // Registers views created in code with the skin factory, so later theme changes restyle
        // them too.
        skinFactory.dynamicAddSkinEnableView(this, view, pDAttrs);
    }

    @Override
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        skinFactory.dynamicAddSkinEnableView(this, view, attrName, attrValueResId);
    }

    @Override
    public void dynamicAddFontView(TextView textView) {
        skinFactory.dynamicAddFontEnableView(textView);
    }

    /**
     * Stops the factory from restyling a view, for views being taken out of the hierarchy.
     */
    public final void removeSkinView(View view) {
        skinFactory.removeSkinView(view);
    }

    /**
     * Adding a contact to a slot is allowed when the user has bought, when there is no advert
     * helper, or when that slot is unlocked or free. In that case the advert overlay is hidden,
     * contactFlowActive is raised and the picker starts. Otherwise the advert overlay is shown,
     * tagged with the tapped button.
     */
    public void handleContactResult(int container, View button) {
        try {


            if (AppConfig.hasBought || advertHelper == null || advertHelper.isUnlocked(container)
                    || advertHelper.isFree(container)) {
                hideAdvertLayout();
                contactFlowActive = true;
                // The picker request code is container + 1. onActivityResult subtracts 1 to
                // recover the slot.
                pickContact(container + 1);
            } else {
                showAdvertSection().setTag(button);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Hands the picker launch to the base class's contact-permission helper. line becomes the
     * request code, so the result can be routed back to the right slot.
     */
    public void pickContact(final int line) {
        gotoRequestContactPermission(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                try {
                    startActivityForResult(intent, line);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }, false, true);
    }

    /**
     * Reads the picked contact. Only contacts flagged as having a phone number are queried
     * further, collecting photo URIs, the last non-empty email and every phone row. Contacts left
     * without a name or number end in a toast instead of a save.
     */
    private void saveContactFromCursor(Cursor c, int line) {
        try {
            int columnIndex = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int hasPhone = c.getInt(columnIndex);

            Bitmap photo = null;
            String id_cont = "";
            String nameZz = "";
            String mails = "";
            Uri u = null;
            String rawNumbers = "";
            String firstNumber = "";
            String photoLargerUriStr = null;
            String photoUriString = null;
            if (hasPhone > 0) {
                // The contact id is concatenated into the selection strings of the phone, photo
                // and email queries.
                id_cont = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id_cont, null, null);

                String[] projection = new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};
                Cursor photoCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection,
                        ContactsContract.Contacts._ID + " = " + id_cont, null, null);
                // Column 1 is PHOTO_URI and column 2 is PHOTO_THUMBNAIL_URI, following the
                // projection order.
                if (photoCursor != null) {
                    if (photoCursor.moveToFirst()) {
                        photoUriString = photoCursor.getString(1);
                        photoLargerUriStr = photoCursor.getString(2);
                    }
                }
                photoCursor.close();

                Cursor emailsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id_cont, null, null);
                // Each non-empty email overwrites the previous one, so the last one in the cursor
                // is kept.
                while (emailsCursor.moveToNext()) {
                    String email = emailsCursor
                            .getString(emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                    if (TextUtils.isEmpty(email))
                        continue;
                    mails = email;
                }

                emailsCursor.close();

                // Phone rows build rawNumbers as type&number entries joined by #. For example, a
                // mobile and a home number give 2&5550101#1&5550102. The first number becomes the
                // default, while the name, contact URI and photo come from the last row read.
                if (phones.moveToFirst()) {
                    while (phones.isAfterLast() == false) {


                        nameZz = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        int pColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                        int pType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String pPhone = phones.getString(pColumnIndex);
                        if (firstNumber.isEmpty())
                            firstNumber = pPhone;
                        if (rawNumbers.isEmpty()) {
                            rawNumbers += pType + "&" + pPhone;
                        } else {
                            rawNumbers += "#" + pType + "&" + pPhone;

                        }
                        Long idP = phones.getLong(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        u = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idP);
                        // The stream is null for contacts without a photo, in which case
                        // decodeStream returns null and photo stays empty for that row.
                        InputStream iis = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), u);
                        photo = BitmapFactory.decodeStream(iis);
                        if (iis != null) {
                            try {
                                iis.close();
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }


                        phones.moveToNext();
                    }

                }
                if (!phones.isClosed()) {
                    phones.close();
                }

            }
            if (contactStore == null) {
                contactStore = new PeopleProvider(this);
            }

            // The slot entry is created on demand. An out-of-range line throws and ends in the
            // catch without saving.
            if (AppConfig.appItems[line] == null) {
                AppConfig.appItems[line] = new Contact();
            }
            if (!TextUtils.isEmpty(nameZz) && !TextUtils.isEmpty(rawNumbers)) {



                AppConfig.appItems[line].id = id_cont;
                AppConfig.appItems[line].line = line;
                AppConfig.appItems[line].name = nameZz;
                AppConfig.appItems[line].email = mails;

                // Every messaging channel starts with the first number. When rawNumbers holds more
                // than one entry, the chooser lets the user replace all of them.
                AppConfig.appItems[line].number = firstNumber;
                AppConfig.appItems[line].numMessage = firstNumber;
                AppConfig.appItems[line].numWhatsapp = firstNumber;
                AppConfig.appItems[line].numViber = firstNumber;
                AppConfig.appItems[line].numTele = firstNumber;

                AppConfig.appItems[line].numberAlls = rawNumbers;
                if (rawNumbers.contains("#")) {
                    showPhoneChooser(line, rawNumbers);
                }

                AppConfig.appItems[line].photo = photo;
                if (photo != null)
                    Log.i("0802", "photo size " + photo.getWidth());
                AppConfig.appItems[line].photoUri = u;

                // The larger photo URI prefers PHOTO_URI and falls back to the thumbnail URI.
                if (photoUriString != null && !photoUriString.isEmpty()) {
                    AppConfig.appItems[line].photoLargerUri = Uri.parse(photoUriString);
                } else if (photoLargerUriStr != null && !photoLargerUriStr.isEmpty()) {
                    AppConfig.appItems[line].photoLargerUri = Uri.parse(photoLargerUriStr);
                }
                // The contact is saved with the first number right away. A choice made in the
                // chooser later saves it again.
                AppConfig.contactCount++;

                contactStore.saveContact(AppConfig.appItems[line]);
            } else {
                Toast.makeText(this, R.string.have_not_phone_number, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Builds chooser labels from rawNumbers. Types 1, 2 and 3 are ContactsContract's home, mobile
     * and work and get those labels; other types show as Other, and parts that do not split into
     * exactly two pieces are shown unchanged. pCpparts and parts share indexes, so a clicked index
     * maps back to its raw entry.
     */
    public void showPhoneChooser(final int line, String rawNumbers) {
        try {
            final String[] parts = rawNumbers.split("#");
            final String[] pCpparts = new String[parts.length];
            int pCIndex = 0;
            for (String part : parts) {
                String[] abs = part.split("&");
                if (abs.length == 2) {
                    if ("1".equals(abs[0])) {
                        pCpparts[pCIndex] = "Home           " + abs[1];
                    } else if ("2".equals(abs[0])) {
                        pCpparts[pCIndex] = "Mobile         " + abs[1];
                    } else if ("3".equals(abs[0])) {
                        pCpparts[pCIndex] = "Work            " + abs[1];
                    } else {
                        pCpparts[pCIndex] = "Other           " + abs[1];
                    }
                    pCIndex++;
                } else {
                    pCpparts[pCIndex] = part;
                    pCIndex++;
                }
            }

            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Select Default Phone")
                    .setIcon(R.drawable.ic_launcher_little)
                    .setItems(pCpparts, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Toast.makeText(LauncherActivity.this, pCpparts[which], Toast.LENGTH_SHORT).show();
                                // The number after the & is copied into all five number fields,
                                // then the contact is saved again.
                                if (parts[which].contains("&")) {
                                    AppConfig.appItems[line].numMessage = parts[which].split("&")[1];
                                    AppConfig.appItems[line].numWhatsapp = parts[which].split("&")[1];
                                    AppConfig.appItems[line].numViber = parts[which].split("&")[1];
                                    AppConfig.appItems[line].numTele = parts[which].split("&")[1];
                                    AppConfig.appItems[line].number = parts[which].split("&")[1];
                                } else {
                                    AppConfig.appItems[line].number = parts[which];
                                    AppConfig.appItems[line].numMessage = parts[which];
                                    AppConfig.appItems[line].numWhatsapp = parts[which];
                                    AppConfig.appItems[line].numViber = parts[which];
                                    AppConfig.appItems[line].numTele = parts[which];
                                }
                                contactStore.saveContact(AppConfig.appItems[line]);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }
                    }).create();
            // The dialog cannot be cancelled and the search key is swallowed, so neither back nor
            // search closes it.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            DialogUtils.showDialog(this, dialog);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Rebuilds the edge views from scratch on every call. Fullscreen is entered before the popup
     * is shown at the container's top-left corner.
     */
    public void showEdgeMenu() {
        try {
            rebuildEdgeMenu();
            if (edgePopup == null)
                return;
            // The edge popup shows fullscreen; closeEdgeMenu schedules the flag to be cleared.
            setStatusBarFullscreen(false);
            edgePopup.showAtLocation((View) findViewById(R.id.container), Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Resets edge state even when no popup is showing: views and popup are dropped, homeVisible
     * and edgeActive cleared, the contact controller released, and the home view redrawn. Leaving
     * fullscreen is scheduled only when a popup was actually showing.
     */
    public void closeEdgeMenu() {
        try {
            if (edgePopup != null && edgePopup.isShowing()) {
                setStatusBarFullscreen(true);
                try {
                    edgePopup.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            edgeRootView = null;
            edgePopup = null;
            DesktopConfig.homeVisible = false;
            DesktopConfig.edgeActive = false;

            if (menuController != null) {
                menuController.release();
            }
            menuController = null;
            if (DesktopConfig.homeView != null) {
                DesktopConfig.homeView.redraw();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Any existing popup is dismissed and edgeActive cleared before the rebuild, so only one edge
     * popup exists at a time.
     */
    private void rebuildEdgeMenu() {
        try {
            if (edgePopup != null) {
                try {
                    edgePopup.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                DesktopConfig.edgeActive = false;

                edgePopup = null;
                buildEdgeViews();
            } else {
                buildEdgeViews();
            }


        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Inflates the edge layout, wires its title, settings button, indicators and advert overlay,
     * and creates the popup window. If a step fails before the window exists, edgePopup stays null
     * and showEdgeMenu returns without showing.
     */
    protected void buildEdgeViews() {
        try {
            edgeRootView = (FrameLayout) getLayoutInflater().inflate(R.layout.pop_edge_main, null, false);
            edgeRootView.setFocusable(true);
            edgeRootView.setFocusableInTouchMode(true);
            edgeRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            nativeAdView = edgeRootView.findViewById(R.id.advert_layout);
            edgeDialogLayout = edgeRootView.findViewById(R.id.edge_dialog_0321);
            playStoreButton = edgeRootView.findViewById(R.id.time_limit_bnt3);
            try {
                loadEdgeWallpaper(edgeRootView);
            } catch (Exception e) {

                EventReporter.reportError(e);
            }
            // Fades the edge content in over 300 ms.
            AlphaAnimation fadeInAni = new AlphaAnimation(0, 1);
            fadeInAni.setDuration(300);
            edgeRootView.startAnimation(fadeInAni);
            FrameLayout container_edge_main = edgeRootView.findViewById(R.id.container_edge_main);
            // Eight slots are filled below, so an indicatorCount under eight throws and ends in
            // the catch. The right-side layout maps the same slots in a different order.
            indicatorIcons = new ImageView[AppConfig.indicatorCount];
            ImageButton settingBtn;

            if (!AppConfig.edgeOnRight) {
                edgeTitleText = edgeRootView.findViewById(R.id.edge_title);
                bottomSettingLayout = edgeRootView.findViewById(R.id.setting_bottom_layout);
                settingBtn = edgeRootView.findViewById(R.id.setting_bottom_btn);
                indicatorIcons[0] = edgeRootView.findViewById(R.id.indicator_0);
                indicatorIcons[1] = edgeRootView.findViewById(R.id.indicator_1);
                indicatorIcons[2] = edgeRootView.findViewById(R.id.indicator_2);
                indicatorIcons[3] = edgeRootView.findViewById(R.id.indicator_3);
                indicatorIcons[4] = edgeRootView.findViewById(R.id.indicator_4);
                indicatorIcons[5] = edgeRootView.findViewById(R.id.indicator_5);
                indicatorIcons[6] = edgeRootView.findViewById(R.id.indicator_6);
                indicatorIcons[7] = edgeRootView.findViewById(R.id.indicator_7);
            } else {
                edgeTitleText = edgeRootView.findViewById(R.id.edge_title_right);
                bottomSettingLayout = edgeRootView.findViewById(R.id.setting_bottom_layout_right);
                settingBtn = edgeRootView.findViewById(R.id.setting_bottom_btn_right);
                indicatorIcons[0] = edgeRootView.findViewById(R.id.indicator_7_right);
                indicatorIcons[1] = edgeRootView.findViewById(R.id.indicator_6_right);
                indicatorIcons[2] = edgeRootView.findViewById(R.id.indicator_4_right);
                indicatorIcons[3] = edgeRootView.findViewById(R.id.indicator_3_right);
                indicatorIcons[4] = edgeRootView.findViewById(R.id.indicator_2_right);
                indicatorIcons[5] = edgeRootView.findViewById(R.id.indicator_1_right);
                indicatorIcons[6] = edgeRootView.findViewById(R.id.indicator_0_right);
                indicatorIcons[7] = edgeRootView.findViewById(R.id.indicator_5_right);
            }
            edgeTitleText.setVisibility(View.VISIBLE);
            edgeTitleText.getLayoutParams();
            bottomSettingLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomSettingLayout.getLayoutParams();
            // The bottom settings bar takes 10% of the screen height plus the navigation bar, and
            // is padded by that bar. For example, 1920 px and a 126 px bar give 192 + 126 = 318 px
            // with 126 px of bottom padding.
            if (AppConfig.hasNavigationBar) {
                layoutParams.height = (int) (AppConfig.screenHeight * 0.1f) + AppConfig.navigationBarHeight;
            } else {
                layoutParams.height = (int) (AppConfig.screenHeight * 0.1f);
            }
            bottomSettingLayout.setLayoutParams(layoutParams);
            if (AppConfig.hasNavigationBar) {
                bottomSettingLayout.setPadding(0, 0, 0, AppConfig.navigationBarHeight);
            }
            // Raises settingsActivityOpen before opening the edge settings screen, so the return
            // does not trigger the rate prompt.
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        settingsActivityOpen = true;
                        Intent settingsIntent = new Intent(LauncherActivity.this, SettingForEdge.class);
                        startActivity(settingsIntent);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

            // The contact panel controller lives in the edge container; closeEdgeMenu releases it.
            menuController = new ContactEdgePopup(LauncherActivity.this, container_edge_main);

            // Popup height depends on the device. One brand whose notch property is 1 loses 85 px;
            // two brands lose the navigation bar height when they report one; all others use the
            // full screen height.
            if ("xiaomi".equalsIgnoreCase(Build.BRAND) && "1".equals(RomUtils.getSystemProperty("ro.miui.notch"))) {
                edgePopup = new EdgePopupWindow(edgeRootView, AppConfig.screenWidth, AppConfig.screenHeight - 85, false);
            } else if (!("HONOR".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.BRAND)) || !RomUtils.hasNavigationBar(LauncherActivity.this)) {
                edgePopup = new EdgePopupWindow(edgeRootView, AppConfig.screenWidth, AppConfig.screenHeight, false);
            } else {
                edgePopup = new EdgePopupWindow(edgeRootView, AppConfig.screenWidth, AppConfig.screenHeight - RomUtils.getNavigationBarSize(LauncherActivity.this)[1], false);
            }
            // This activity is the listener, and its onPopupDismiss closes the edge menu.
            edgePopup.setListener(this);


            // The animation style follows the side the edge sits on.
            if (!AppConfig.edgeOnRight) {
                edgePopup.setAnimationStyle(R.style.AnimationFade);
            } else {
                edgePopup.setAnimationStyle(R.style.AnimationFadeLeft);
            }

            suggestOrAdvertLayout = edgeRootView.findViewById(R.id.advance_suggest_or_advert);
            suggestOrAdvertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        hideAdvertLayout();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                }
            });
            suggestText = edgeRootView.findViewById(R.id.suggest_tv_2);
            timeLimitLayout = edgeRootView.findViewById(R.id.time_limit_ll_2);
            timeLimitIcon = edgeRootView.findViewById(R.id.time_limit_iv_2);
            timeLimitText = edgeRootView.findViewById(R.id.time_limit_tv_2);
            advertLayout = edgeRootView.findViewById(R.id.ll_advert_2);
            advertSuggestText = edgeRootView.findViewById(R.id.suggest_tv_advert_2);

            advertTimeLimitLayout = edgeRootView.findViewById(R.id.time_limit_ll_advert_2);
            advertTimeLimitIcon = edgeRootView.findViewById(R.id.time_limit_iv_advert_2);
            advertTimeLimitText = edgeRootView.findViewById(R.id.time_limit_tv_advert_2);

            // Purchase row inside the overlay. It hides the overlay, then buys or queues the store
            // toast as the dialog button does, and finally reveals the button stored as the
            // overlay's tag with a 500 ms bouncing scale-in.
            timeLimitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        advertClicked = true;
                        hideAdvertLayout();
                        if (billingManager != null) {
                            if (!billingManager.isSetupDone() ||
                                    !AppConfig.iabReady) {
                                pendingMessage = "Please install and open " + "<font color=\"#00bf12\">" +
                                        "Google Play" + "</font>" + " and connect network, ^ _ ^";

                                Message msg = Message.obtain();
                                messageHandler.sendMessage(msg);
                            } else {
                                if (!isPurchased(AppConfig.productId))
                                    billingManager.buyProduct(AppConfig.productId);
                            }
                        } else {
                            pendingMessage = "Please install and open " + "<font color=\"#00bf12\">" +
                                    "Google Play" + "</font>" + " and connect network ,  ^ _ ^";

                            Message msg = Message.obtain();
                            messageHandler.sendMessage(msg);
                        }
                        try {
                            // The tag is set by handleContactResult. Without one, the cast yields
                            // null and the reveal ends in the inner catch.
                            View v2 = (View) suggestOrAdvertLayout.getTag();

                            v2.setVisibility(View.VISIBLE);
                            ScaleAnimation scaleAni = new ScaleAnimation(0, 1, 0, 1);
                            scaleAni.setDuration(500);

                            scaleAni.setInterpolator(new BounceInterpolator());
                            v2.startAnimation(scaleAni);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

            suggestOrAdvertLayout = edgeRootView.findViewById(R.id.advance_suggest_or_advert);
            // The advert row runs the reward or gift flow, then hides the overlay.
            advertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        handleJustShowAdvert();
                        hideAdvertLayout();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }

            });

            // The suggestion text lists settings that buying unlocks, as green HTML.
            String people = "  " + getString(R.string.more_settings_title) + " > 6 " + getString(R.string.settings_people_stripe);
            String apps = "  " + getString(R.string.more_settings_title) + " > 10 " + getString(R.string.settings_apps_edge);
            String helpedText = "<font color=\"#00bf12\"> " + people + "       ^ _ ^  <br/> " + apps + "       ^ _ ^  <br/>   Go to buy       ^ _ ^  " + "</font>";
            suggestText.setText(Html.fromHtml(helpedText));

            String text3 = "<font color=\"#00bf12\"> " + getString(R.string.sview_led_cover_caller_id_type_gift) + "       ^ _ ^  " + "</font>";
            advertSuggestText.setText(Html.fromHtml(text3));
            suggestOrAdvertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        hideAdvertLayout();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }


    @Override
    public void onPopupDismiss() {
        closeEdgeMenu();
    }

    /**
     * Reloads edge wallpaper settings and decodes the chosen image into wallpaperBitmap. A
     * web-downloaded file is preferred, then a local file, then the bundled wallpaper; either file
     * falls back to the bundled one when it decodes to null.
     */
    public void loadEdgeWallpaper(FrameLayout container) {
        try {
            AppConfig.edgeWallpaperWeb = preferences.getString(
                    "edge_wallpaper_web", "");
            AppConfig.edgeWallpaperWebEnable = preferences.getBoolean(
                    "edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);

            AppConfig.supportWallpaper = preferences.getBoolean("support_wallpaper",
                    AppConfig.supportWallpaper);
            AppConfig.wallpaperId = preferences.getInt("wallpaper_id", AppConfig.wallpaperId);
            AppConfig.localWallpaper = preferences.getString(
                    "local_wallpaper", AppConfig.localWallpaper);
            AppConfig.localWallpaperEnable = preferences
                    .getBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);

            // A web wallpaper whose file has disappeared is switched off and that setting saved,
            // so it is not retried on later loads.
            if (AppConfig.edgeWallpaperWebEnable) {
                File file = new File(AppConfig.edgeWallpaperWeb);
                if (!file.exists()) {
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable",
                            AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                }
            }

            boolean support_wallpaper = AppConfig.supportWallpaper;
            // The previous bitmap is recycled before a replacement is decoded. When wallpapers are
            // unsupported it stays null and the blur view is hidden.
            if (wallpaperBitmap != null && (!wallpaperBitmap.isRecycled())) {
                wallpaperBitmap.recycle();
                wallpaperBitmap = null;
            }
            if (AppConfig.supportWallpaper) {
                if (AppConfig.edgeWallpaperWebEnable
                        && !(AppConfig.edgeWallpaperWeb == null || AppConfig.edgeWallpaperWeb.isEmpty())) {
                    try {
                        wallpaperBitmap = DesktopConfig.decodeSampledBitmap(
                                AppConfig.edgeWallpaperWeb, 800);
                        if (wallpaperBitmap == null) {

                            wallpaperBitmap = AppConfig
                                    .decodeSampledBitmapFromResource(getResources(), AppConfig.wallpaperIcons[AppConfig.wallpaperId]);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                } else if (AppConfig.localWallpaperEnable
                        && !(AppConfig.localWallpaper == null || AppConfig.localWallpaper.isEmpty())) {
                    try {
                        wallpaperBitmap = DesktopConfig.decodeSampledBitmap(
                                AppConfig.localWallpaper, 800);
                        if (wallpaperBitmap == null) {

                            wallpaperBitmap = AppConfig
                                    .decodeSampledBitmapFromResource(getResources(), AppConfig.wallpaperIcons[AppConfig.wallpaperId]);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                } else {

                    wallpaperBitmap = AppConfig
                            .decodeSampledBitmapFromResource(getResources(), AppConfig.wallpaperIcons[AppConfig.wallpaperId]);
                }
            }

            wallpaperBlurView = (ImageView) container
                    .findViewById(R.id.wallpaper_blur);
            if (wallpaperBitmap != null) {
                wallpaperBlurView.setVisibility(View.VISIBLE);
                wallpaperBlurView.setImageDrawable(new BitmapDrawable(getResources(),
                        wallpaperBitmap));
            } else {
                wallpaperBlurView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Fades the edge dialog in from 30% to full opacity over 250 ms and refreshes advert
     * visibility. Returns the layout, or null if no edge view has been built.
     */
    public RelativeLayout showPopupAnimated() {
        try {
            if (edgeDialogLayout != null) {
                edgeDialogLayout.setVisibility(View.VISIBLE);
                try {
                    AlphaAnimation fadeInAni = new AlphaAnimation(0.3f, 1);
                    fadeInAni.setDuration(250);
                    edgeDialogLayout.startAnimation(fadeInAni);
                    updateAdVisibility();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            return edgeDialogLayout;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }

    }

    /**
     * Hides the dialog only when the 250 ms fade-out ends. If the animation setup throws, the
     * layout is hidden at once instead.
     */
    public void hideEdgeDialog() {
        if (edgeDialogLayout != null) {
            try {
                AlphaAnimation fadeOutAni = new AlphaAnimation(1f, 0);
                fadeOutAni.setDuration(250);
                edgeDialogLayout.startAnimation(fadeOutAni);
                fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        edgeDialogLayout.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                edgeDialogLayout.setVisibility(View.GONE);
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * Builds a blurred popup background. It asks the home renderer for a snapshot and polls for
     * it, then draws a cropped, scaled part of the blurred wallpaper and of that snapshot into a w
     * x h bitmap. The result is scaled to 100 px wide, blurred with radius 6 and set as the
     * container's background.
     */
    private void captureEdgeBackground(final View container, int w, int h) {
        try {
            // captureRequested asks the renderer to fill cachedBitmap; redraw triggers the draw
            // that does so.
            DesktopConfig.homeView.renderer.captureRequested = true;
            DesktopConfig.homeView.redraw();
            int t = 0;
            // Wait up to about 300 ms for the renderer to provide a snapshot
            while (DesktopConfig.homeView.renderer.cachedBitmap == null) {
                // Each pass waits 10 ms on this activity's monitor. The counter ends the loop
                // after 31 passes even if no snapshot has arrived.
                synchronized (this) {
                    t++;
                    try {
                        wait(10);
                        if (t > 30) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        EventReporter.reportError(e);
                    }
                    notifyAll();
                }
            }
            Bitmap picLauncher = null;
            if (DesktopConfig.homeView.renderer.cachedBitmap != null) {
                // The snapshot is shrunk to 60 px wide at the screen's aspect ratio (1440 x 2560
                // gives 60 x 106), then recycled and cleared so the next capture starts fresh.
                // Without a snapshot, the capture request is withdrawn.
                int width = 60;
                int height =
                        (int) ((float) AppConfig.screenHeight / AppConfig.screenWidth * 60.0F);
                picLauncher = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(picLauncher);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Rect src = new Rect(0, 0, DesktopConfig.homeView.renderer.cachedBitmap.getWidth(), DesktopConfig.homeView.renderer.cachedBitmap.getHeight());
                Rect dest = new Rect(0, 0, 60, (int) ((float) AppConfig.screenHeight / AppConfig.screenWidth * 60.0F));
                canvas.drawBitmap(DesktopConfig.homeView.renderer.cachedBitmap, src, dest, paint);
                DesktopConfig.homeView.renderer.cachedBitmap.recycle();
                DesktopConfig.homeView.renderer.cachedBitmap = null;
            } else {
                DesktopConfig.homeView.renderer.captureRequested = false;
            }

            Bitmap background;
            // A container not yet measured gets a 200 x 300 bitmap instead.
            if (w > 0 && h > 0) {
                background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } else {
                background = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(background);
            canvas.translate(-container.getLeft(), -container.getTop());
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);

            int[] pos = new int[2];
            container.getLocationOnScreen(pos);
            Bitmap wallpaperbm = getBlurredWallpaper();
            // Only the part of the wallpaper from the container's screen top downward is drawn,
            // stretched over the whole background. For a 400 px tall image and a container at y =
            // 1280 on a 2560 px screen, rows 200 to 400 are used.
            if (wallpaperbm != null) {
                Rect src = new Rect(0, (int) ((float) (wallpaperbm.getHeight() * pos[1]) / AppConfig.screenHeight), wallpaperbm.getWidth(), wallpaperbm.getHeight());
                Rect dest = new Rect(0, 0, w, h);
                canvas.drawBitmap(wallpaperbm, src, dest, paint);
            }

            // The launcher snapshot is overlaid with the same vertical crop. In the same layout, a
            // 106 px tall snapshot contributes rows 53 to 106.
            if (picLauncher != null) {
                Rect src = new Rect(0, (int) ((float) (picLauncher.getHeight() * pos[1]) / AppConfig.screenHeight), picLauncher.getWidth(), picLauncher.getHeight());
                Rect dest = new Rect(0, 0, w, h);
                canvas.drawBitmap(picLauncher, src, dest, paint);
            }
            // Blurring works on a 100 px wide copy rather than the full bitmap. A null copy ends
            // the method without setting any background.
            int dstWidth = 100;
            Bitmap cpyBitmap = BitmapUtils.scaleByWidth(background, dstWidth);
            if (cpyBitmap == null)
                return;
            int blurRadius = 6;
            Bitmap outputBitmap = StackBlur.blur(cpyBitmap, blurRadius, true);
            if (outputBitmap != null) {
                container.setBackgroundDrawable(new BitmapDrawable(getResources(), outputBitmap));
            }
            // The snapshot and wallpaper copies are recycled after drawing; the background and its
            // scaled copy are not recycled here.
            if (picLauncher != null)
                picLauncher.recycle();
            if (wallpaperbm != null)
                wallpaperbm.recycle();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Loads the small blur_pro image from the path stored in blur_pro_path, or a default under the
     * app's fallback directory, falling back to BitmapUtils. The result is a mutable ARGB_8888
     * copy owned by the caller, which recycles it.
     */
    private Bitmap getBlurredWallpaper() {
        try {
            String path = MyApplication.getInstance().getFallbackDirectory().getAbsolutePath();
            String dstPath = path + "/" + "3D_Launcher_wallpaper";
            String jpgPath = dstPath + "/" + "blur_pro" + ".jpg";
            String perfPath = preferences.getString("blur_pro_path", jpgPath);
            Bitmap wallpaperBitmap = DesktopConfig.decodeSampledBitmap(perfPath, 400);
            if (wallpaperBitmap == null)
                wallpaperBitmap = BitmapUtils.getBlurredWallpaper(this);
            if (wallpaperBitmap != null) {
                Bitmap bitmap2 = wallpaperBitmap.copy(Bitmap.Config.ARGB_8888, true);
                wallpaperBitmap.recycle();
                wallpaperBitmap = bitmap2;
            }
            return wallpaperBitmap;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
    }

    /**
     * Starts a 250 ms fade-out and hides the overlay when it ends. Returns true only when a
     * visible overlay was found, and false when it is absent or already hidden.
     */
    public boolean hideAdvertLayout() {
        if (suggestOrAdvertLayout != null) {
            try {
                if (suggestOrAdvertLayout.getVisibility() == View.VISIBLE) {
                    AlphaAnimation fadeOutAni = new AlphaAnimation(1F, 0);
                    fadeOutAni.setDuration(250);
                    suggestOrAdvertLayout.startAnimation(fadeOutAni);
                    fadeOutAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            suggestOrAdvertLayout.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }
            } catch (Exception e) {
                suggestOrAdvertLayout.setVisibility(View.GONE);
                EventReporter.reportError(e);
            }
        }
        return false;
    }

    /**
     * When contact_app_show_dialog_when_adding is set, billing is initialized for non-buyers and a
     * hidden overlay fades in with its purchase and advert rows; buyers see no purchase row.
     * Otherwise only a buy-the-advanced-version toast is queued. Returns the overlay, which is
     * null before any edge menu has been built.
     */
    public RelativeLayout showAdvertSection() {
        AppConfig.showContactDialog =
                preferences.getBoolean("contact_app_show_dialog_when_adding",
                        AppConfig.showContactDialog);
        if (AppConfig.showContactDialog) {
            try {
                AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                if (!AppConfig.hasBought) {
                    AppConfig.iabReady = false;
                    String key = getString(R.string.key);
                    billingManager.init(key);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            if (suggestOrAdvertLayout != null && suggestOrAdvertLayout.getVisibility() == View.GONE) {
                suggestOrAdvertLayout.setVisibility(View.VISIBLE);
                try {
                    AlphaAnimation fadeInAni = new AlphaAnimation(0.3f, 1);
                    fadeInAni.setDuration(250);
                    suggestOrAdvertLayout.startAnimation(fadeInAni);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                try {
                    if (AppConfig.hasBought) {
                        timeLimitLayout.setVisibility(View.GONE);
                    } else {
                        timeLimitLayout.setVisibility(View.VISIBLE);
                        // The scale animation is loaded once and reused to pulse the icon in the
                        // advert row.
                        if (gridCellAnimation == null) {
                            gridCellAnimation = AnimationUtils.loadAnimation(LauncherActivity.this, R.anim.weather_grid_view_cell_scale);
                        }
                        if (gridCellAnimation != null) {
                            advertTimeLimitIcon.startAnimation(gridCellAnimation);
                        }
                        advertLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }
        } else {
            try {
                String advance = getString(R.string.allshare_category_advanced);
                String text = "Please buy " + advance + " version :\uff09";
                pendingMessage = "<font color=\"#00bf12\">" + text + "</font>";

                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
        return suggestOrAdvertLayout;
    }

    /**
     * Buyers get neither the native advert nor the store button. Others get a purchase click
     * handler, and the native advert shows on every third call while today's advert clicks stay
     * under maxAdvClicks: counter values 0, 3 and 6 show it, while 1, 2, 4 and 5 hide it.
     */
    public void updateAdVisibility() {
        try {
            if (AppConfig.hasBought) {
                nativeAdView.setVisibility(View.GONE);
                playStoreButton.setVisibility(View.GONE);
            } else {
                playStoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (billingManager != null) {
                                if (!billingManager.isSetupDone() ||
                                        !AppConfig.iabReady) {
                                    pendingMessage = "Please install and open " + "<font color=\"#00bf12\">" +
                                            "Google Play" + "</font>" + " and connect network, ^ _ ^";

                                    Message msg = Message.obtain();
                                    messageHandler.sendMessage(msg);
                                } else {
                                    if (!isPurchased(AppConfig.productId))
                                        billingManager.buyProduct(AppConfig.productId);
                                }
                            } else {
                                pendingMessage = "Please install and open " + "<font color=\"#00bf12\">" +
                                        "Google Play" + "</font>" + " and connect network ,  ^ _ ^";

                                Message msg = Message.obtain();
                                messageHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                });

                Long t = System.currentTimeMillis();
                long pre = preferences.getLong("start_time", t);
                // The advert is considered only when start_time lies in the past. A missing
                // start_time defaults to now, giving 0 and hiding the advert.
                if ((t - pre) > 0) {
                    AppConfig.todayAdvClickCount = preferences.getInt("today_adv_click_in_time", AppConfig.todayAdvClickCount);
                    AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                    if (AppConfig.advertEnabled && (!AppConfig.hasBought) && AppConfig.todayAdvClickCount < AppConfig.maxAdvClicks) {

                        if (AppConfig.nativeAdvertCount % 3 == 0) {
                            AppConfig.nativeAdvertCount++;
                            nativeAdView.setVisibility(View.VISIBLE);
                        } else {
                            AppConfig.nativeAdvertCount++;
                            nativeAdView.setVisibility(View.GONE);
                        }
                    } else {
                        nativeAdView.setVisibility(View.GONE);
                    }
                } else {
                    nativeAdView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * With just_show_advert set, a non-buyer's advert helper gets markRewarded(1), adv_success is
     * stored once, and the interstitial is shown. Otherwise the gift screen opens with
     * contactOrApp true, after raising contactFlowActive so the return does not trigger the rate
     * prompt.
     */
    public void handleJustShowAdvert() {
        try {
            AppConfig.justShowAdvert =
                    preferences.getBoolean("just_show_advert", AppConfig.justShowAdvert);

            if (AppConfig.justShowAdvert) {
                if (!AppConfig.hasBought) {
                    advertHelper.markRewarded(1);
                }
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    editor.putBoolean("adv_success", AppConfig.advSuccess);
                    editor.commit();
                }
                try {
                    interstitialAds.showWithDelay();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } else {
                contactFlowActive = true;
                Intent toGift = new Intent(this, GiftActivity.class);
                toGift.putExtra("contactOrApp", true);
                startActivity(toGift);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Counts each request in show_time_limit_time, replaces any limit dialog already showing, and
     * shows one with a purchase button and a free-version link.
     */
    public void showTimeLimitDialog() {
        try {
            timeLimitCount = preferences.getInt("show_time_limit_time", timeLimitCount);
            if (timeLimitCount % 1 != 0) {
                timeLimitCount++;
                editor.putInt("show_time_limit_time", timeLimitCount);
                editor.commit();
                return;
            }
            timeLimitCount++;
            editor.putInt("show_time_limit_time", timeLimitCount);
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
            View mContentView = getLayoutInflater().inflate(R.layout.activity_time_limit_adv, null);

            builder.setView(mContentView);
            if (timeLimitDialog != null && timeLimitDialog.isShowing())
            {
                try {
                    timeLimitDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            // The dialog is shown before its views are wired. The content view was inflated
            // separately, so findViewById works on it directly.
            timeLimitDialog = builder.create();
            DialogUtils.showDialog(this, timeLimitDialog);
            TextView timeLimitText = mContentView.findViewById(R.id.time_limit_text);
            timeLimitText.setText(Html.fromHtml(
                    "<font color=\"#00bf12\">" + "Dear friends , " + "</font>" +
                            "<font color=\"#00bf12\">" + " please download New Free Version from Google Play or buy Advance Version, " + "</font>" +
                            " thank you ^ _ ^"));

            ((TextView) mContentView.findViewById(R.id.time_limit_bnt_191011)).setOnClickListener((view -> onTimeLimitClick(view)));
            ((TextView) mContentView.findViewById(R.id.free_version)).setOnClickListener((view -> openWhenCloseLink(view)));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Opens the purchase prompt from the time-limit dialog, reporting any failure instead of
     * letting the click crash.
     */
    private void onTimeLimitClick(View view) {
        try {
            checkPurchaseOrPrompt();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Store link taken from the whenCloseGoto_<package> preference, defaulting to this app's own
     * package. An empty stored value does nothing.
     */
    private void openWhenCloseLink(View view) {
        try {
            String file_name = "whenCloseGoto_" + getPackageName();
            String clickUrl = preferences.getString(file_name, getPackageName());
            if (!TextUtils.isEmpty(clickUrl)) {
                AppConfig.openStorePage(this, clickUrl);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Lists the settings that buying unlocks and wires time_limit_bnt to onClick, which starts the
     * purchase. It shares timeLimitDialog with showTimeLimitDialog, so only one of the two is
     * showing.
     */
    public void showSettingsLockDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
            View mContentView = getLayoutInflater().inflate(R.layout.activity_time_limit, null);

            builder.setView(mContentView);
            if (timeLimitDialog != null && timeLimitDialog.isShowing()) {
                try {
                    timeLimitDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            timeLimitDialog = builder.create();
            DialogUtils.showDialog(this, timeLimitDialog);
            TextView timeLimitText = mContentView.findViewById(R.id.time_limit_text);
            String people = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_people_stripe);
            String apps = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_apps_edge);

            String color = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.color_title);

            String theme = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.theme_settings);

            String blur = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.wallpaper);

            timeLimitText.setText(Html.fromHtml("<font color=\"#484848\"> " + people + "       ^ _ ^<br/> "
                    + apps + "       ^ _ ^<br/> " + color + "       ^ _ ^<br/> " + theme + "       ^ _ ^<br/> " + blur
                    + "       ^ _ ^<br/>       ^ _ ^" + "</font>"));

            ((TextView) mContentView.findViewById(R.id.time_limit_bnt)).setOnClickListener(this);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends in several cases, including
     * a press of the home key. The callback returns the screen to default mode.
     */
    private void registerScreenReceiver(Context context) {
        try {
            screenOffReceiver = new ScreenOffReceiver();
            screenOffReceiver.setCallback(() -> onSystemDialogsClosed());
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(screenOffReceiver, filter);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void onSystemDialogsClosed() {
        returnToDefaultMode();
    }

    /**
     * Unregisters only a receiver that was actually created.
     */
    private void unregisterScreenReceiver(Context context) {
        try {
            if (screenOffReceiver != null) {
                context.unregisterReceiver(screenOffReceiver);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Resolves the activity that would handle a HOME intent. When no default home app has been
     * chosen, this is the system chooser, whose package is not ours. Returns an empty string on
     * failure.
     */
    public String getHomePackageName() {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfo.activityInfo.packageName;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return "";
    }

    /**
     * True only when this package is the resolved home app.
     */
    public boolean isDefaultLauncher() {
        try {
            String pName = this.getPackageName();
            String homePackageName = getHomePackageName();
            return pName.equals(homePackageName);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        return false;
    }

    /**
     * False when there is no billing manager or the query throws.
     */
    public boolean isPurchased(String sku) {
        try {
            if (billingManager != null) {
                return billingManager.isPurchased(sku);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    @Override
    public void initIABCall(boolean b) {
    }

    /**
     * Product query result. Success marks billing ready and stores whether the product is owned;
     * if it is, an open time-limit or lock dialog and the advert overlay are closed. Failure or an
     * exception marks billing not ready, which makes the purchase buttons show the store toast.
     */
    @Override
    public void queryProductsCall(boolean b, String sku) {
        try {
            if (b) {
                AppConfig.iabReady = true;
                boolean purchased = AppConfig.hasBought = isPurchased(AppConfig.productId);
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }
                if (purchased && timeLimitDialog != null && timeLimitDialog.isShowing()) {
                    try {
                        timeLimitDialog.dismiss();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    hideAdvertLayout();
                }
            } else {
                AppConfig.iabReady = false;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
            AppConfig.iabReady = false;
        }
    }

    /**
     * The purchase result is persisted in have_buy_static in both cases and reported by a toast;
     * only success also logs an event.
     */
    @Override
    public void buyProductCall(boolean b, String sku) {
        try {
            if (b) {
                AppConfig.hasBought = true;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }
                pendingMessage = "<font color=\"#00bf12\">" + "Buy Success" + "</font>" + "  ,  ^ _ ^";

                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
                try {
                    EventReporter.logEventWithValue("Advance", "success", "LauncherActivity");
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } else {
                AppConfig.hasBought = false;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }

                pendingMessage = "<font color=\"#00bf12\">" + "Buy Fail,please try again" + "</font>" + "  ,  ^ _ ^";

                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void destroyOrderCall(boolean b, String sku) {
        // A successful destroy-order callback clears the stored purchase; a failed one changes
        // nothing.
        if (b) {
            try {
                AppConfig.hasBought = false;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * exitFullscreen=true schedules clearing FLAG_FULLSCREEN after 200 ms, cancelling any pending
     * clear first so only one is queued. false sets the flag at once and, on Android P and later,
     * lets content extend into the cutout. Devices with the notch property and the two
     * navigation-bar brands are skipped, matching their shortened popup heights.
     */
    protected void setStatusBarFullscreen(boolean exitFullscreen) {
        try {
            if ("xiaomi".equalsIgnoreCase(Build.BRAND) && "1".equals(RomUtils.getSystemProperty("ro.miui.notch")))
                return;
            if (("HONOR".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.BRAND)) &&
                    RomUtils.hasNavigationBar(LauncherActivity.this))
                return;
            if (exitFullscreen) {
                uiHandler.removeCallbacks(clearFullscreenRunnable);
                uiHandler.postDelayed(clearFullscreenRunnable, 200);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {


                    try {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();


                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        getWindow().setAttributes(lp);
                    } catch (Throwable e) {
                        EventReporter.reportError(e);
                    }
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void applyStatusBarColor() {
        try {
            // The status bar follows the skin's primary dark color on Lollipop and later. It is
            // left alone when the skin config forbids changing it or the color is -1.
            if (!SkinConfig.isCanChangeStatusColor()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (SkinManager.getInstance().getColorPrimaryDark() == -1) {
                    return;
                }
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(SkinManager.getInstance().getColorPrimaryDark());
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touchHandling is on, touches are routed by desktop mode. Events then go to the GL
        // view when it is active and ready, and finally to the gesture detector, whose result is
        // returned.
        try {
            float eX = event.getX();
            float eY = event.getY();

            if (DesktopConfig.touchHandling) {
                if (DesktopConfig.currentMode == DesktopConfig.MODE_DEFAULT) {
                    try {
                        DesktopConfig.homeView.handleDefaultTouch(event);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                    // A new touch clears popupOpen and gestureBlocked and drops any cached
                    // renderer snapshot, so a later capture takes a fresh one.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        try {
                            lastTouchTime = System.currentTimeMillis();
                            DesktopConfig.popupOpen = false;
                            DesktopConfig.gestureBlocked = false;
                            DesktopConfig.actionPending = DesktopConfig.actionPending;

                            DesktopConfig.popupOpen = false;
                            try {
                                if (DesktopConfig.homeView.renderer.cachedBitmap != null) {
                                    DesktopConfig.homeView.renderer.cachedBitmap.recycle();
                                    DesktopConfig.homeView.renderer.cachedBitmap = null;
                                }
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }

                } else if (DesktopConfig.currentMode == DesktopConfig.MODE_SECONDARY) {

                    try {
                        DesktopConfig.homeView.handleSecondaryTouch(event);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            try {
                                lastTouchTime = System.currentTimeMillis();
                                DesktopConfig.popupOpen = false;
                                DesktopConfig.gestureBlocked = false;
                                DesktopConfig.actionPending = DesktopConfig.actionPending;

                                DesktopConfig.popupOpen = false;
                                try {
                                    if (DesktopConfig.homeView.renderer.cachedBitmap != null) {
                                        DesktopConfig.homeView.renderer.cachedBitmap.recycle();
                                        DesktopConfig.homeView.renderer.cachedBitmap = null;
                                    }
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                } else if (DesktopConfig.currentMode == DesktopConfig.MODE_EDGE) {
                    try {
                        // Edge mode picks a touch handler by appsEffectType. Values 2 and 4 share
                        // one handler, and values outside 0 to 6 are not dispatched.
                        if (DesktopConfig.appsEffectType == 0) {
                            DesktopConfig.homeView.handleEdgeTouch(event);
                        } else if (DesktopConfig.appsEffectType == 1) {
                            DesktopConfig.homeView.handleTouchInput(event);
                        } else if (DesktopConfig.appsEffectType == 2 || DesktopConfig.appsEffectType == 4) {
                            DesktopConfig.homeView.handleEdgePairTouch(event);
                        } else if (DesktopConfig.appsEffectType == 3) {
                            DesktopConfig.homeView.handleTouchInputStrict(event);
                        } else if (DesktopConfig.appsEffectType == 5) {
                            DesktopConfig.homeView.handleTouch(event);
                        } else if (DesktopConfig.appsEffectType == 6) {
                            DesktopConfig.homeView.handleEdgeExtraTouch(event);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    try {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                try {
                                    lastTouchTime = System.currentTimeMillis();
                                    DesktopConfig.popupOpen = false;
                                    DesktopConfig.gestureBlocked = false;
                                    DesktopConfig.actionPending = DesktopConfig.actionPending;

                                    DesktopConfig.popupOpen = false;
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                    break;
                                }

                                try {
                                    if (DesktopConfig.homeView.renderer.cachedBitmap != null) {
                                        DesktopConfig.homeView.renderer.cachedBitmap.recycle();
                                        DesktopConfig.homeView.renderer.cachedBitmap = null;
                                    }
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                try {
                                    // Tap on the top-right hot spot opens the main popup
                                    if (eX >= AppConfig.screenWidth * 1262 / 1440 &&
                                            eX <= AppConfig.screenWidth * 1402 / 1440 &&
                                            eY >= AppConfig.screenWidth * 100 / 1440 &&
                                            eY <= AppConfig.screenWidth * 240 / 1440) {
                                        // The bounds scale from a 1440 px wide layout, and the
                                        // vertical bounds scale with the width too. At 1440 x 2560
                                        // the spot covers x 1262 to 1402 and y 100 to 240; at 1080
                                        // px wide, roughly x 946 to 1051 and y 75 to 180. The
                                        // popup opens only when nothing blocks it.
                                        if (!DesktopConfig.gestureBlocked && !DesktopConfig.actionPending &&
                                                !DesktopConfig.popupOpen && !DesktopConfig.busy) {
                                            DesktopConfig.popupOpen = true;
                                            showMainPopupWithLayout();
                                        }
                                    }
                                } catch (Exception e) {
                                    EventReporter.reportError(e);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }
            String phone = Build.MODEL;
            // Touches reach the GL view only under the same ES 2.0 check used to create it, and
            // only when glReady is set and the view exists.
            if (DesktopConfig.glActive && !PrefsHelper.isSpecialDevice(phone)) {
                int gl2esversion = deviceConfig.reqGlEsVersion;
                if (gl2esversion >= 0x20000 && DesktopConfig.glReady && glView != null) {
                    try {
                        glView.processEvent(event);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one, so handleNotificationIntent reads its extras.
        setIntent(intent);
        handleNotificationIntent();
    }

    /**
     * Maps a notification's type extra to a screen. weather, wallpaper, theme, ring, music and
     * video start activities, while web, suggest, rate and advance post delayed actions; unknown
     * types open the theme store. The intent is cleared after any typed bundle, handled or failed,
     * and the method returns true only when a type was handled.
     */
    public boolean handleNotificationIntent() {
        try {

            if (getIntent() == null)
                return false;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String type = bundle.getString("type");
                String id = bundle.getString("id");
                bundle.getString("title");
                bundle.getString("body");
                if (!TextUtils.isEmpty(type)) {
                    Intent i = new Intent(this, ThemeStoreActivity.class);
                    int messageType = -1;
                    // Types become numbers 0 to 9 first. An unknown type stays -1 and falls
                    // through to the default branch.
                    switch (type) {
                        case "suggest":
                            messageType = 7;
                            break;
                        case "advance":
                            messageType = 9;
                            break;
                        case "web":
                            messageType = 6;
                            break;
                        case "rate":
                            messageType = 8;
                            break;
                        case "ring":
                            messageType = 3;
                            break;
                        case "music":
                            messageType = 4;
                            break;
                        case "theme":
                            messageType = 2;
                            break;
                        case "video":
                            messageType = 5;
                            break;
                        case "weather":
                            messageType = 0;
                            break;
                        case "wallpaper":
                            messageType = 1;
                            break;
                        default:
                            break;
                    }
                    switch (messageType) {
                        case 0:
                            i = new Intent(this, WeatherActivity.class);
                            break;
                        case 1:// Wallpaper
                            // Without an id, the store opens at tab 2 with no section flagged.
                            if (TextUtils.isEmpty(id)) {
                                i = new Intent(this, ThemeStoreActivity.class);
                                ThemeSelection.openThemes = false;
                                ThemeSelection.openRingtones = false;
                                ThemeSelection.openWallpapers = false;
                                ThemeSelection.openVideos = false;
                                ThemeSelection.startTab = 2;
                            } else {
                                i = new Intent(this, ThemeStoreActivity.class);
                                ThemeSelection.openThemes = false;
                                ThemeSelection.openRingtones = false;
                                ThemeSelection.openWallpapers = false;
                                ThemeSelection.openVideos = false;
                                // The id must be numeric here. Anything else throws, and the outer
                                // catch reports it, clears the intent and returns false.
                                ThemeSelection.startTab = Integer.parseInt(id);
                            }
                            break;
                        case 2:
                            // A theme without an id opens the store with themes flagged. With an
                            // id, the id is stored in ThemeSelection.currentTheme and that theme's
                            // category screen opens.
                            if (TextUtils.isEmpty(id)) {
                                i = new Intent(this, ThemeStoreActivity.class);
                                ThemeSelection.openThemes = true;
                                ThemeSelection.openRingtones = false;
                                ThemeSelection.openWallpapers = false;
                                ThemeSelection.openVideos = false;
                                ThemeSelection.startTab = 2;
                            } else {
                                ThemeSelection.currentTheme = id;
                                i = new Intent(this, Activity_CategoryItem_Theme.class);
                            }
                            break;
                        case 3:
                            i = new Intent(this, ThemeStoreActivity.class);
                            ThemeSelection.openThemes = false;
                            ThemeSelection.openRingtones = true;
                            ThemeSelection.openWallpapers = false;
                            ThemeSelection.openVideos = false;
                            ThemeSelection.startTab = 2;
                            break;
                        case 4:
                            i = new Intent(this, MusicAllActivity.class);
                            i.putExtra("which", 1);
                            break;
                        case 5:
                            // A video without an id opens the video tab screen. With an id, the id
                            // is passed to the player as its URL.
                            if (TextUtils.isEmpty(id)) {
                                i = new Intent(this, VideoRingWallpaperTabActivity.class);
                            } else {
                                i = new Intent(this, VideoPlayActivity.class);
                                i.putExtra("category", "FCM");
                                i.putExtra("url", id);
                                i.putExtra("isLive", false);
                                i.putExtra("smallUrl", "FCM");
                            }
                            break;
                        case 6:
                            // Types 6 to 9 start nothing directly. Each posts an action 1000 ms
                            // later that runs only if the activity is still resumed, using id as
                            // the URL or store page where one is needed.
                            i = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resumed) {
                                            return;
                                        }
                                        AppConfig.openUrl(LauncherActivity.this, id);
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            break;
                        case 7: //Suggest
                            i = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resumed) {
                                            return;
                                        }
                                        AppConfig.openStorePage(LauncherActivity.this, id);
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            break;
                        case 8: //Show Rate Dialog
                            i = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resumed) {
                                            return;
                                        }
                                        showAppRateDialog(1);
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            break;
                        case 9: //Show AdvanceDialog
                            i = null;
                            try {
                                baseHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!resumed) {
                                            return;
                                        }
                                        checkPurchaseOrPrompt();
                                    }
                                }, 1000);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            break;
                        default:
                            i = new Intent(this, ThemeStoreActivity.class);
                            break;
                    }
                    if (i != null) {
                        startActivity(i);
                    }
                    // Clearing the intent keeps later resumes from handling the same extras again.
                    setIntent(null);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            EventReporter.reportError(e);
            setIntent(null);
            return false;
        }
    }

    /**
     * Turns vertical flings into gesture codes: 2 for downward (entertainment sheet) and 3 for
     * upward (main popup). Horizontal flings are measured, but the method returns false for them.
     */
    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int mFlingDistance = 166;

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onFling(MotionEvent start, MotionEvent finish, float velocityX, float velocityY) {
            try {
                // The minimum distance is a quarter of the screen height, but not less than 166
                // px: 1920 gives 480, while 600 gives 150, raised to 166. The velocity along the
                // fling's axis must also exceed 35 px/s.
                mFlingDistance = (int) (AppConfig.screenHeight * 0.25f);
                if (mFlingDistance < 166) {
                    mFlingDistance = 166;
                }
                if (finish != null) {
                    final float yDistance = finish.getY() - start.getY();
                    final float xDistance = finish.getX() - start.getX();
                    if (Math.abs(xDistance) > Math.abs(yDistance)) {
                        if (Math.abs(xDistance) > mFlingDistance && Math.abs(velocityX) > 35) {
                            int gesture = xDistance > 0 ? 1 : xDistance == 0 ? 0 : -1;
                        }
                    } else {
                        if (Math.abs(yDistance) > mFlingDistance && Math.abs(velocityY) > 35) {
                            int gesture = yDistance > 0 ? 2 : 3;
                            return handleGesture(gesture);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Does nothing when the video-ring version check reports an outdated version. Otherwise it
     * opens the matching popup, logs the gesture code and returns true.
     */
    private boolean handleGesture(int gesture) {
        try {
            if (VideoRingWallpaperTabActivity.isVersionOutdated()) {
                return false;
            }
            if (gesture == 2 || gesture == 3) {
                if (gesture == 2) {
                    showEntertainmentDialog();
                } else {
                    // popupOpen is raised before showing, as in the touch hot spot, so that
                    // concurrent requests are refused.
                    DesktopConfig.popupOpen = true;
                    showMainPopupWithLayout();
                }
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("gesture", "" + gesture);
                    EventReporter.logEventWithParams("gestureAction", params);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }

    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The receiver only records the change
     * in DesktopConfig.wallpaperChanged.
     */
    private void registerWallpaperReceiver() {
        try {
            wallpaperReceiver = new WallpaperChangeReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            registerReceiver(wallpaperReceiver, filter);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private void unregisterWallpaperReceiver() {
        try {
            unregisterReceiver(wallpaperReceiver);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DesktopConfig.wallpaperChanged = true;
        }
    }

    @Override
    public void onFlagDropped(DraggableFlagView v) {
    }


    /**
     * True between onResume and onPause. Delayed runnables check it, so work scheduled before a
     * pause is dropped instead of running in the background.
     */
    private boolean resumed = false;


    /**
     * Registers this activity as the weather refresh listener, then refreshes the location once,
     * 1000 ms later, if still resumed. The refresh's completion callback writes
     * cancelEdgeRefreshLocation true, after which later launches return early here.
     */
    public void scheduleLocationRefresh() {
        try {
            boolean canceled = preferences.getBoolean("cancelEdgeRefreshLocation", false);
            if (canceled)
                return;
            setRefreshWeatherListener(this);
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!resumed) {
                        return;
                    }
                    refreshLocation(false, new Runnable() {
                        @Override
                        public void run() {
                            editor.putBoolean("cancelEdgeRefreshLocation", true);
                            editor.commit();
                        }
                    });
                }
            }, 1000);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
