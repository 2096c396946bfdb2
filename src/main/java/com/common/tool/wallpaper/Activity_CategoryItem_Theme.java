/*
 * Shows one theme's detail screen: it parses the theme descriptor held in
 * WallpaperConfig.currentCategoryItemName, fills a grid with preview image URLs and, on the
 * preview button, downloads and applies the theme's skin package. onCreate sets up the system
 * bars, the title, the grid, the ad objects and the click handler, in that order. The click path
 * resets live-wallpaper preferences, starts a SkinManager load, queues an HTML message through
 * messageHandler and tries to show an interstitial. Once the skin loads, ThemeSkinLoaderListener
 * saves icon, theme and wallpaper settings on a background thread. Shared state lives in static
 * AppConfig, AppState and WallpaperConfig fields and in the application's preference editor.
 */
package com.common.tool.wallpaper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AppConfig;
import com.common.activity.HelpActivity;
import com.common.data.app.EasyController;
import com.common.tool.analytics.ActionLogger;
import com.common.tool.feedback.FeedbackActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.edge_screen_song.R;
import com.smart.my3dlauncher6.config.AppState;
import com.fenvilin.encrypt.jnitest.JniUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.SkinLoaderListener;
import solid.ren.skinlibrary.loader.SkinManager;

public class Activity_CategoryItem_Theme extends AppCompatActivity {

    /**
     * Base name of the theme package last requested from the preview button; it is set just before
     * the skin download starts.
     */
    String currentTheme = "";
    GridView gridView;
    List<String> imageUrls;
    ScreenInfo screenInfo;
    ThemeGridAdapter adapter; //Wallpaper Adapter
    TextView nameView;
    /**
     * Pixel width of one grid column. setupGrid computes it, and bindAdapter and resizeGrid reuse
     * it, so it must be set before either of them runs.
     */
    private int columnWidth;

    Button previewButton;
    /**
     * Obtained only for non-premium users, so it stays null when AppConfig.isPremium is true;
     * every use must check premium first or test for null.
     */
    com.common.tool.ads.AdManager downloader;
    ProgressDialog progressDialog;
    ///---------------Ads---------------------------------
    InterstitialAd interstitialAd;

    /**
     * Both come from the EasyController application object rather than being created here, so
     * writes through them are shared with the rest of the app.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    //---Facebook-manager-UI------------------
    com.common.tool.facebook.FacebookAdHelper facebookHelper;
    private com.common.tool.message.HtmlMessageSender htmlSender;
    private com.common.AppEventHelper eventHelper;

    //---------------------------------------------------------------
    private String pendingHtml = "";

    //-------------Handle msg------------------------------------------
    private Handler messageHandler = new Handler() {
        // The Handler is built with the no-argument constructor while the activity is constructed,
        // so messages run on the main thread. The message content is ignored and the text comes
        // from pendingHtml, which is cleared after showing, so a repeated message shows nothing.
        @Override
        public void handleMessage(Message message) {
            try {
                if (pendingHtml != null && htmlSender != null && !TextUtils.isEmpty(pendingHtml)) {
                    htmlSender.showMessage(pendingHtml);
                    pendingHtml = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Theme package name taken from descriptor field 3 and passed to ThemeGridAdapter; it stays
     * empty for descriptors that do not start with "newTheme".
     */
    private String currentThemeId = "";
    AdRequest adRequest;

    //-------------Grow Popup--------------------------------------------
    public void showInterstitial() {
        // Skips the interstitial while facebookHelper reports an ad on screen, and shows one only
        // once it has finished loading; a null facebookHelper throws and is caught here.
        try {
            if (!facebookHelper.isAdShowing()) {
                if (interstitialAd != null && interstitialAd.isLoaded())
                    interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------Load Ad------------
    public void loadAd() {
        try {
            // A fresh request is built on each load; onAdClosed calls back here, so the next
            // interstitial is preloaded after each one is dismissed.
            adRequest = new AdRequest.Builder().build();
            // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Make status bar translucent-------------
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On KitKat through the last release before Marshmallow only the translucent flags are
            // available, so the status and navigation bars are made translucent.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow on, the translucent flags are cleared and the bars get transparent
            // colours, with the layout extended under both bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            // is needed for the bar colours to take effect.
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //-----------Status bar override-----------------------
        setContentView(R.layout.layout_item_by_category3);
        // The status_bar view is shown on KitKat and newer, where the content is laid out under
        // the translucent or transparent status bar.
        View statusBar = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }
        //--------Test root layout-------------------------
        AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
        AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
        // When the display-metrics height is smaller than the real height, the gap is treated as a
        // navigation bar, and screenHeight is replaced with the real height.
        AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(getApplicationContext());
        if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
            AppConfig.screenHeight = AppConfig.realScreenHeight;
            AppConfig.hasNavigationBar = true;
        }
        final LinearLayout root = (LinearLayout) findViewById(R.id.root);
        if (AppConfig.hasNavigationBar) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
            // The root is lifted above the navigation bar by the gap between the real and usable
            // heights. For example, a real height of 2340 px with 2208 px in the display metrics
            // gives a bottom margin of 132 px.
            params.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
            root.setLayoutParams(params);
        }
        //------------------------------------------------------
        prefs = ((EasyController) getApplicationContext()).preferences;
        prefsEditor = ((EasyController) getApplicationContext()).editor;
        nameView = (TextView) findViewById(R.id.name);
        // Descriptors starting with "newTheme" are split on '#': field 2 is the display name,
        // field 3 the theme package base name and field 4 a boolean flag. For example,
        // "newTheme#a#Ocean#ocean01#true" shows "Ocean". With fewer than three fields the whole
        // descriptor is shown.
        if (WallpaperConfig.currentCategoryItemName != null && WallpaperConfig.currentCategoryItemName.startsWith("newTheme")) {
            String[] infos = WallpaperConfig.currentCategoryItemName.split("#");
            if (infos != null && infos.length >= 3 && infos[2] != null) {
                nameView.setText(infos[2]);
            } else {
                //---currentCategoryItemName- Theme Name--------
                nameView.setText(WallpaperConfig.currentCategoryItemName);
            }
        } else {
            // Any other non-null descriptor is shown unchanged; a null one leaves the layout's
            // default text.
            if (WallpaperConfig.currentCategoryItemName != null)
                nameView.setText(WallpaperConfig.currentCategoryItemName);
        }
        //-------------------------------------
        gridView = (GridView) findViewById(R.id.category_grid);
        String imageTest1 = "";
        String imageTest2 = "";
        String imageTest3 = "";
        // The list stays empty unless the descriptor starts with "newTheme", so other categories
        // get an empty grid.
        imageUrls = new ArrayList<String>();
        if (WallpaperConfig.currentCategoryItemName != null && WallpaperConfig.currentCategoryItemName.startsWith("newTheme")) {
            String[] infos = WallpaperConfig.currentCategoryItemName.split("#");
            String currentThemeLocal = "";
            if (infos != null && infos.length >= 4 && infos[3] != null) {
                currentThemeLocal = infos[3];
            }
            //--------------
            imageTest1 = JniUtils.getThemeUrl() + currentThemeLocal + "1.jpg";
            imageTest2 = JniUtils.getThemeUrl() + currentThemeLocal + "2.jpg";
            imageTest3 = JniUtils.getThemeUrl() + currentThemeLocal + "3.jpg";
            //-------------------------
            imageUrls.add(imageTest1);
            // The literal "advert" entry takes the second grid position, between the first and
            // second previews, and is passed to ThemeGridAdapter like any URL.
            imageUrls.add("advert");
            //--------------------------
            imageUrls.add(imageTest2);
            //---------------------
            imageUrls.add(imageTest3);
            ///----------------Log_click---------------------------
            currentThemeId = currentThemeLocal;
            try {
                ActionLogger.logEvent("Theme", "detail", currentThemeLocal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Initialize window size
        screenInfo = new ScreenInfo(getApplicationContext());
        //------------------------------------------------------------------------
        setupGrid();
        //----------------------------------------------------------------------------
        if (!AppConfig.isPremium) {
            // Only free users get a downloader. The click handler's premium check short-circuits
            // before downloader is touched, so a premium user never reaches a null downloader
            // there.
            downloader = com.common.tool.ads.AdManager.getInstance(this.getApplicationContext());
        }
        //----------------------------------------------------------------------------
        previewButton = (Button) findViewById(R.id.preview_button);
        //--------------------------
        try {
            progressDialog = new ProgressDialog(Activity_CategoryItem_Theme.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //------------------------------------------------------------
                String zipName = "";
                // The package name is parsed again at click time from the static descriptor, so it
                // follows whatever WallpaperConfig holds when the button is pressed.
                if (WallpaperConfig.currentCategoryItemName != null && WallpaperConfig.currentCategoryItemName.startsWith("newTheme")) {
                    String[] infos = WallpaperConfig.currentCategoryItemName.split("#");
                    if (infos != null && infos.length >= 4 && infos[3] != null)
                        zipName = infos[3];
                }
                // With no package name, the click does nothing.
                if (!zipName.isEmpty()) {
                    // A theme counts as premium unless field 4 parses as true.
                    // Boolean.parseBoolean ignores case and returns false for any other text, so a
                    // missing or odd flag keeps the theme locked for free users; "true" gives
                    // isPremiumTheme false.
                    boolean isPremiumTheme = true;
                    if (WallpaperConfig.currentCategoryItemName != null && WallpaperConfig.currentCategoryItemName.startsWith("newTheme")) {
                        String[] infos = WallpaperConfig.currentCategoryItemName.split("#");
                        if (infos != null && infos.length >= 5 && infos[4] != null)
                            isPremiumTheme = !Boolean.parseBoolean(infos[4]);
                    }
                    // Premium users skip both checks. Otherwise either downloader.canUseTheme or
                    // an already unlocked theme lets the download go ahead; if neither holds, the
                    // click is ignored.
                    if (AppConfig.isPremium || downloader.canUseTheme(zipName, isPremiumTheme) || downloader.isThemeUnlocked(zipName)) {
                        //---------------------------
                        prefsEditor.putString("LiveWallpaperUrl", "");//Xoa bo truong hop set sticker હ╲ ☆ ╱ હ)
                        // Each put is followed by its own commit, so every value is written
                        // synchronously before the next one.
                        prefsEditor.commit();
                        //----------Loai bo che do Wallpaper to tranh xung dot------------
                        prefsEditor.putBoolean("LiveWallpaperEnable", false);
                        prefsEditor.commit();
                        //---------Dua ve che do Wallpaper tinh-------------
                        prefsEditor.putBoolean("LiveWallpaperChange", false);
                        prefsEditor.commit();
                        //-----Show water khi doi sang Wallpaper--------------------
                        AppState.haveWater = true;
                        // The static AppState.haveWater is set and mirrored into preferences, so
                        // the two stay in step.
                        prefsEditor.putBoolean("have_water", AppState.haveWater);
                        prefsEditor.commit();
                        //--------Download Theme------------------
                        final String themePackageFile = zipName;
                        currentTheme = themePackageFile;
                        // The skin URL is the theme base URL, then the package name, then ".skin".
                        // SkinManager loads it and reports to the listener, which receives only
                        // the application context.
                        String themePackageFolderUrl = JniUtils.getThemeUrl() + themePackageFile + ".skin";
                        //--------------Thread load async--------------------
                        SkinManager.getInstance().loadSkinFromUrl(themePackageFolderUrl, new ThemeSkinLoaderListener(getApplicationContext()));// Need to check get Context Application
                        //---------------log--------------------------------------------------
                        try {
                            ActionLogger.logEvent("Theme", "download", zipName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // The text is stored in pendingHtml and a blank Message is sent, so
                        // messageHandler shows it on the main thread after this click handler
                        // returns.
                        pendingHtml = "<font color=\"#00bf12\">" + getString(R.string.download_sticker_msg) + " ^ _ ^" + "</font>";
                        Message msg = Message.obtain();
                        messageHandler.sendMessage(msg);
                        //---------------------------------------------------------------
                        eventHelper.onViewClicked(v);
                        showInterstitial();
                    }
                }
            }
        });
        //---------Messaging---------------
        htmlSender = new com.common.tool.message.HtmlMessageSender(this);
        eventHelper = new com.common.AppEventHelper();
        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The first load is requested before the listener is attached; after that, onAdClosed
        // reloads after each dismissal.
        loadAd();
        // Set an AdListener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app from the ad gives free users one credit. It also sets the
                // adv_success flag, saving it only on the first change.
                if (!AppConfig.isPremium && downloader != null) {
                    downloader.addCredits(1);
                }
                ///------Reward user----
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    prefsEditor.putBoolean("adv_success", AppConfig.advSuccess);
                    prefsEditor.commit();
                }
            }
        });
        try {
            ActionLogger.logScreen("" + getLocalClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //-----------Facebook Ads------------------------
        facebookHelper = new com.common.tool.facebook.FacebookAdHelper(Activity_CategoryItem_Theme.this);
    }

    private void setupGrid() {
        // Spacing is 8 dp converted to pixels; at density 3 that is 24 px.
        float spacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8.0f, this.getResources()
                        .getDisplayMetrics());

        int screenWidth = screenInfo.getScreenWidth();
        // Column width is the screen width minus 2.5 spacings, divided by 1.5. On a 1080 px screen
        // with 24 px spacing that gives (1080 - 60) / 1.5 = 680 px, wider than half the screen.
        columnWidth = (int) ((screenWidth - spacing * 2.5f) / 1.5f);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) spacing, (int) spacing, (int) spacing,
                (int) spacing);
        gridView.setHorizontalSpacing((int) spacing);
        gridView.setVerticalSpacing((int) spacing);
        //--------------------Binding Adapter Here------------------------------
        bindAdapter();
    }

    public void resizeGrid(GridView objectGrid) {
        float spacing = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8.0f, this
                        .getResources().getDisplayMetrics());
        // The grid is widened to fit four columns and six spacings: with 680 px columns and 24 px
        // spacing that is 2720 + 144 = 2864 px.
        int totalWidth = (int) (spacing * 6.0f + columnWidth * 4.0f);

        ViewGroup.LayoutParams gObjectParam = objectGrid.getLayoutParams();

        gObjectParam.width = totalWidth;
        objectGrid.setLayoutParams(gObjectParam);
    }

    /**
     * Must run after columnWidth is set and imageUrls is filled, since both are passed to the
     * adapter; the grid is resized only after the adapter is attached.
     */
    public void bindAdapter(){
        adapter = new ThemeGridAdapter(this,
                R.layout.lsv_item_gridwallpaper, imageUrls, columnWidth, currentThemeId);
        gridView.setAdapter(adapter);
        resizeGrid(gridView);

    }

    //-------------------Nhan set icon tu parent---------------------------
    public static class ThemeSkinLoaderListener implements SkinLoaderListener {
        /**
         * Weak references to avoid leaking the Context.
         */
        private WeakReference<Context> contextRef, contextRef2;

        /**
         * Both references are built from the same argument; the second holds that argument's
         * application context.
         */
        public ThemeSkinLoaderListener(Context ctx) {
            contextRef = new WeakReference<>(ctx);
            contextRef2 = new WeakReference<>(ctx.getApplicationContext());
        }

        @Override
        public void onStart() {
        }

        /**
         * Maps AppConfig.typeIcon to AppState.theme (0→0, 1→1, 2→5, 3 and 4→2, 5→3, 6→4, 7→6) and
         * saves the result as "theme". Any other typeIcon leaves AppState.theme unchanged but
         * still saves it, and nothing happens once the context has been collected.
         */
        public void applyThemeSettings() {
            Context context = contextRef.get();
            if (context != null) {
                switch (AppConfig.typeIcon) {

                    case 0:
                        AppState.theme = 0;
                        break;
                    case 1:
                        AppState.theme = 1;
                        break;
                    case 2:
                        AppState.theme = 5;
                        break;
                    case 3:
                        AppState.theme = 2;
                        break;
                    case 4:
                        AppState.theme = 2;
                        break;
                    case 5:
                        AppState.theme = 3;
                        break;
                    case 6:
                        AppState.theme = 4;
                        break;

                    case 7:
                        AppState.theme = 6;
                        break;
                }

                ((EasyController)context.getApplicationContext()).editor.putInt("theme", AppState.theme);
                ((EasyController)context.getApplicationContext()).editor.commit();
            }



        }

        @Override
        public void onSuccess() {
            // Settings are written on a newly started thread, not on the thread that calls
            // onSuccess.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Context appContext = contextRef2.get();
                    Context mContext = contextRef.get();
                    if (appContext != null)
                    {
                        // typeIcon is reset to 0 before applyThemeSettings, so the mapping there
                        // gives theme 0 on this path.
                        AppConfig.typeIcon = 0;
                        applyThemeSettings();
                        ((EasyController)appContext.getApplicationContext()).editor.putInt("type_icon", AppConfig.typeIcon);
                        ((EasyController)appContext.getApplicationContext()).editor.commit();
                        // When themes carry their own wallpaper, the local and web wallpaper modes
                        // are turned off and wallpaper support is turned on. All three flags are
                        // saved whether or not this branch ran.
                        if (AppConfig.enableWallpaperWithTheme) {
                            AppConfig.localWallpaperEnable = false;
                            AppConfig.edgeWallpaperWebEnable = false;
                            AppConfig.supportWallpaper = true;
                        }
                        ((EasyController)appContext.getApplicationContext()).editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                        ((EasyController)appContext.getApplicationContext()).editor.commit();
                        ((EasyController)appContext.getApplicationContext()).editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                        ((EasyController)appContext.getApplicationContext()).editor.commit();
                        ((EasyController)appContext.getApplicationContext()).editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                        ((EasyController)appContext.getApplicationContext()).editor.commit();
                        // With both wallpaper sources off, the stored wallpaper id goes back to 0
                        // before settings are reloaded.
                        if (! AppConfig.localWallpaperEnable && ! AppConfig.edgeWallpaperWebEnable) {
                            //-------Reset Local Setting------------
                            AppConfig.wallpaperId = 0;//wallpaper id
                            ((EasyController)appContext.getApplicationContext()).editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                            ((EasyController)appContext.getApplicationContext()).editor.commit();
                        }

                        ((EasyController)appContext.getApplicationContext()).reloadSettings(true);
                    }
                }
            };
            new Thread(r).start();
        }

        @Override
        public void onFailed(String s) {
        }


        @Override
        public void onProgress(int i) {
        }
    }
    //-------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // eventHelper is created in onCreate, so onPause relies on onCreate having completed.
        eventHelper.pause();
    }

    @Override
    public void onDestroy() {
        try {
            ///-----Facebook Ads------------------------
            if (facebookHelper != null) {
                facebookHelper.destroy();
                facebookHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //-------Ads--------------
        if (interstitialAd != null) {
            // The listener is detached before the reference is dropped, so no further ad callbacks
            // reach this activity.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }
        //-----Msg------------
        try {
            // Removing queued messages stops a pending HTML message from being shown after the
            // activity is destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The try block lets super.onDestroy still run if releasing the adapter throws,
            // including when adapter is null.
            adapter.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is treated as handled with no action, since the method returns true after
                // the switch.
                break;

            case R.id.menu_rateapp: {
                AppConfig.rateApp(this);
                break;
            }
            case R.id.menu_moreapp: {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(getString(R.string.play_more_apps))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.menu_feedback: {
                Intent sendFeedBack = new Intent(this, FeedbackActivity.class);
                startActivity(sendFeedBack);
                break;
            }
            case R.id.menu_help: {
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            }

            default:
                // Unknown items go to the superclass instead of being reported as handled.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
