/*
 * Shows a swipeable pager of wallpaper images passed in through Intent extras and offers toolbar
 * actions on the visible page: save, share, set as wallpaper, zoom, toggle favorite and timed
 * auto-play. Save, share and set all go through requestAction, which asks for storage permission
 * and then calls runAction. Save and share run DownloadShareTask. Setting runs applyWallpaper and
 * then CropWallpaperTask, which downloads the file with Glide, opens UCrop, and finishes in
 * onActivityResult by applying the cropped image and queueing a toast and an interstitial advert.
 * The parallel arrays, the position field, pendingMessage and wallpaperTarget are shared across
 * these steps. Menu item 0 shows the favorite star, which is kept in sync with FavoriteDbHelper on
 * every page change.
 */
package com.share.shareapp.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.share.AppConfig;
import com.share.BaseActivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.glide.support.DataCallback;
import com.share.shareapp.log.EventReporter;
import com.allarel.util.DesktopConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.edge_screen_song.R;
import com.talvator.JniUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The editor field and requestStoragePermission are used here without being declared, so they come
 * from the superclass chain through BaseActivity.
 */
public class WallpaperDetailActivity extends BaseActivity {

    /**
     * Created and first loaded in onCreate, reloaded each time an ad is closed, and set to null in
     * onDestroy, after which loadAd and showInterstitial only reach their catch blocks.
     */
    InterstitialAd interstitialAd;
    FullScreenAdvert facebookAd;

    ViewPager viewPager;
    Toolbar toolbar;

    /**
     * Index of the page being acted on. It starts from the POSITION_ID extra, and most actions
     * refresh it from viewPager.getCurrentItem() before using it.
     */
    int position;
    /**
     * imageUrls.length - 1, so 5 images give 4. It stays 0 when IMAGE_ARRAY is missing. Auto-play
     * refuses to start at this index or beyond, and stops when it reaches it.
     */
    int lastIndex;
    /**
     * Both are used only by startAutoPlay and the play menu item. The runnable is replaced by a
     * new instance on every tick, so removeCallbacks always targets the most recently posted one.
     */
    Handler autoPlayHandler;
    Runnable autoPlayRunnable;
    String category;
    String currentUrl;
    public FavoriteDbHelper favorites;
    /**
     * Null until onCreateOptionsMenu runs. Item 0 carries the star icon, and items 0, 2 and 4 are
     * hidden during auto-play.
     */
    private Menu optionsMenu;

    /**
     * These three arrays, and uhdUrls, are read at the same page index, so entry i of each
     * describes page i.
     */
    String[] imageUrls;
    String[] imageCategories;
    String[] itemIds;
    /** Full-size images for the pages of IMAGE_ARRAY (4K lists send thumbnails there). */
    String[] uhdUrls;

    /**
     * Set from the UCrop result. Its file path is decoded into the system wallpaper and/or stored
     * as edgeWallpaperWeb.
     */
    private Uri cropOutputUri;
    /**
     * Modes compared with wallpaperTarget in onActivityResult: 300 sets only the system wallpaper,
     * 200 only records the path in AppConfig and preferences, and 100 does both.
     */
    private final int bitmapMode = 300;
    private final int pathMode = 200;
    private final int bitmapAndPathMode = 100;
    boolean autoPlaying = false;
    AdRequest adRequest;
    private AlertDialog dialog = null;

    /**
     * pendingMessage holds HTML-formatted toast text. Producers set it and send an empty Message,
     * and messageHandler shows it and resets it to "".
     */
    private ToastHelper toastHelper = new ToastHelper(this);
    private String pendingMessage = "";
    /**
     * Bound to the thread that builds the activity, which is the main thread, so toasts requested
     * from download callbacks are shown there. The Message content is ignored: whatever
     * pendingMessage holds at delivery time is shown, and an empty value makes the message a
     * no-op.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (pendingMessage != null && toastHelper != null && !TextUtils.isEmpty(pendingMessage)) {
                    toastHelper.showToast(pendingMessage);
                    pendingMessage = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Starts at 100, the same value as bitmapAndPathMode, and applyWallpaper sets it to that value
     * again before each crop.
     */
    private int wallpaperTarget = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with the wallpaper
        // theme.
        setTheme(R.style.ThemeWallpaper);
        setContentView(R.layout.image_slider);

        View statusBar = findViewById(R.id.status_bar);
        // The status-bar spacer view is made visible only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }

        // Adjust root View position
        View root = findViewById(R.id.root);
        // The bottom margin equals the real screen height minus the usable height. For example,
        // 2340 - 2214 = 126 px keeps the content above the navigation bar.
        if (AppConfig.hasNavigationBar) {
            LinearLayout.LayoutParams screenLayoutParams = (LinearLayout.LayoutParams) root.getLayoutParams();
            screenLayoutParams.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
            root.setLayoutParams(screenLayoutParams);
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // The toolbar becomes the action bar so that photo_menu inflates into it. The title is
        // blanked so only icons show over the transparent background.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        favorites = new FavoriteDbHelper(this);

        // Every array extra may be absent and come back as null. Later code relies on try/catch or
        // null checks instead of validating them here.
        Intent receivedIntent = getIntent();
        position = receivedIntent.getIntExtra("POSITION_ID", 0);
        imageUrls = receivedIntent.getStringArrayExtra("IMAGE_ARRAY");
        imageCategories = receivedIntent.getStringArrayExtra("IMAGE_CATNAME");
        itemIds = receivedIntent.getStringArrayExtra("ITEMID");
        uhdUrls = receivedIntent.getStringArrayExtra("IMAGE_UHD");
        try {
            if (imageUrls != null) {
                lastIndex = imageUrls.length - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = findViewById(R.id.image_slider);
        autoPlayHandler = new Handler();
        // The adapter creates one page per URL plus one trailing suggestion-only page, so the
        // pager has imageUrls.length + 1 pages.
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls, imageCategories);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // Only onPageSelected does any work. It keeps the star icon in step with the favorites
        // table as the user swipes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                try {
                    int currentPosition = viewPager.getCurrentItem();
                    // This check skips the trailing suggestion page, whose index equals
                    // imageUrls.length and has no URL.
                    if (currentPosition < imageUrls.length) {
                        currentUrl = imageUrls[currentPosition];
                        // An empty result means the page is not a favorite and gets the outline
                        // star. Otherwise the filled star is shown only when the first row's value
                        // matches the URL exactly.
                        List<LabeledValue> items = favorites.getFavoritesByUrl(currentUrl);

                        if (items.size() == 0) {
                            try {
                                if (optionsMenu != null && optionsMenu.getItem(0) != null && getResources() != null) {
                                    optionsMenu
                                            .getItem(0)
                                            .setIcon(
                                                    getResources().getDrawable(R.drawable.ic_star_outline));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (items.get(0).getValue().equals(currentUrl)) {
                            try {
                                if (optionsMenu != null && optionsMenu.getItem(0) != null && getResources() != null) {
                                    optionsMenu
                                            .getItem(0)
                                            .setIcon(
                                                    getResources().getDrawable(R.drawable.ic_star_white));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {


            }
        });

        // Created with the application context. The listener reloads an ad after each close, so
        // the next showInterstitial call can find one ready.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadAd();
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadAd();
            }

            public void onAdLeftApplication() {
                // The first time a user leaves the app through an ad, advSuccess is set in
                // AppConfig and persisted under adv_success. Later departures change nothing.
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    editor.putBoolean("adv_success", AppConfig.advSuccess);
                    editor.commit();
                }
            }
        });

        try {
            // Reports the activity's class name through EventReporter. A reporting failure is
            // printed and does not stop setup.
            EventReporter.logInfo("" + getLocalClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created last. showInterstitial tries this advert before the AdMob one.
        facebookAd = new FullScreenAdvert(this, "WallpaperDetailActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that other methods can swap icons and visibility. updateFavoriteIcon
        // then sets the star for the page opened from POSITION_ID.
        getMenuInflater().inflate(R.menu.photo_menu, menu);
        optionsMenu = menu;
        updateFavoriteIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each page action re-reads the current page and ignores the trailing suggestion page. The
        // action codes passed to requestAction are 0 for save, 1 for share and 2 for set as
        // wallpaper.
        switch (item.getItemId()) {
            case R.id.menu_save:
                try {
                    position = viewPager.getCurrentItem();
                    if (position < imageUrls.length) {
                        requestAction(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_share:
                try {
                    position = viewPager.getCurrentItem();
                    if (position < imageUrls.length) {
                        requestAction(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_setaswallaper:
                try {
                    position = viewPager.getCurrentItem();
                    if (position < imageUrls.length) {
                        requestAction(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_zoom:
                try {
                    position = viewPager.getCurrentItem();
                    if (position < imageUrls.length) {
                        // PinchZoom receives the whole URL and category arrays plus the index, not
                        // just the current image.
                        final Intent nextActivity = new Intent(getApplicationContext(), PinchZoom.class);
                        nextActivity.putExtra("ZOOM_IMAGE_URL", imageUrls);
                        nextActivity.putExtra("ZOOM_IMAGE_CATEGORY", imageCategories);
                        nextActivity.putExtra("POSITION_ID", position);
                        if (imageUrls != null) {
                            startActivity(nextActivity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_fav:
                try {
                    position = viewPager.getCurrentItem();
                    if (position < imageUrls.length) {
                        currentUrl = imageUrls[position];
                        List<LabeledValue> items = favorites.getFavoritesByUrl(currentUrl);
                        // Toggles the favorite: no stored row adds one, and a row whose value
                        // equals the URL is removed.
                        if (items.size() == 0) {
                            addFavorite(position);
                        } else if (items.get(0).getValue().equals(currentUrl)) {
                            removeFavorite(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_play:
                // While playing, the pending tick is cancelled, the play icon is restored and the
                // hidden items come back.
                if (autoPlaying) {
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                    try {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_play));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    autoPlaying = false;
                    showMenuItems();
                } else {
                    // Auto-play is refused when nothing follows the current page. With 5 images,
                    // lastIndex is 4, so starting on page 4 shows the toast.
                    if (viewPager.getCurrentItem() >= lastIndex) {
                        Toast.makeText(getApplicationContext(), "Currently Last Image!! Not Start Auto Play", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        startAutoPlay();
                        try {
                            item.setIcon(getResources().getDrawable(R.drawable.ic_stop));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        autoPlaying = true;
                        hideMenuItems();
                    }
                }
                break;
            case android.R.id.home:
                // Home is consumed and nothing else happens.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the adverts, cancels any pending auto-play tick so it cannot move a destroyed
        // pager, and closes the favorites database. Each part is guarded so one failure does not
        // skip the rest.
        try {
            if (facebookAd != null) {
                facebookAd.destroy();
                facebookAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }

        super.onDestroy();
        // autoPlayHandler is always created in onCreate, so this runs even if auto-play was never
        // started.
        autoPlayHandler.removeCallbacks(autoPlayRunnable);

        try {
            if (favorites != null && !favorites.isClosed()) {
                favorites.closeDatabase();
            }
            favorites = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Only a successful crop acts here. Because wallpaperTarget holds a single value, at most
        // one of the three branches below runs for a result.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            cropOutputUri = UCrop.getOutput(result);
            // System-wallpaper branch: the cropped file is decoded and passed to WallpaperManager.
            // Decode or set failures are only printed, and the success toast and interstitial
            // follow regardless.
            if (wallpaperTarget == bitmapMode && cropOutputUri != null) {
                Bitmap cropbitmap = BitmapFactory.decodeFile(cropOutputUri.getPath());
                WallpaperManager wallMgr = WallpaperManager.getInstance(getApplicationContext());
                if (cropbitmap != null) {
                    try {
                        wallMgr.setBitmap(cropbitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingMessage = "<font color=\"#00bf12\">"
                        + getString(R.string.set_wallpaper_success) + "  ,  ^ _ ^</font>";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
                showInterstitial();
            }
            // Path-only branch: the cropped file path becomes the web edge wallpaper. The web
            // wallpaper is enabled, wallpaper support is flagged, and the local wallpaper is
            // disabled, with each value mirrored to preferences.
            if (wallpaperTarget == pathMode && cropOutputUri != null) {
                String imgpath = cropOutputUri.getPath();
                if (imgpath != null && !imgpath.isEmpty()) {
                    AppConfig.edgeWallpaperWeb = imgpath;
                    editor.putString("edge_wallpaper_web", AppConfig.edgeWallpaperWeb);
                    editor.commit();
                    AppConfig.edgeWallpaperWebEnable = true;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                    editor.commit();
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                }
                pendingMessage = "<font color=\"#00bf12\">"
                        + getString(R.string.set_wallpaper_success) + "  ,  ^ _ ^</font>";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
                showInterstitial();
            }
            // Combined branch used by applyWallpaper: it sets the system wallpaper as in the 300
            // branch and also records the path as in the 200 branch.
            if (wallpaperTarget == bitmapAndPathMode && cropOutputUri != null) {
                Bitmap cropbitmap = BitmapFactory.decodeFile(cropOutputUri.getPath());
                WallpaperManager wallMgr = WallpaperManager.getInstance(getApplicationContext());
                if (cropbitmap != null) {
                    try {
                        wallMgr.setBitmap(cropbitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String imgpath = cropOutputUri.getPath();
                if (imgpath != null && !imgpath.isEmpty()) {
                    AppConfig.edgeWallpaperWeb = imgpath;
                    editor.putString("edge_wallpaper_web", AppConfig.edgeWallpaperWeb);
                    editor.commit();
                    AppConfig.edgeWallpaperWebEnable = true;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                    editor.commit();
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                }
                pendingMessage = "<font color=\"#00bf12\">"
                        + getString(R.string.set_wallpaper_success) + "  ,  ^ _ ^</font>";
                Message msg = Message.obtain();
                messageHandler.sendMessage(msg);
                showInterstitial();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error Throwable is fetched but discarded, so a failed crop ends silently.
            UCrop.getError(result);
        }
    }

    /**
     * All three callbacks run the same runAction, so the action proceeds whichever of them
     * requestStoragePermission invokes. Exceptions are absorbed so the menu handler cannot crash.
     */
    public void requestAction(final int requestCode) {
        try {
            requestStoragePermission(new Runnable() {
                @Override
                public void run() {
                    runAction(requestCode);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    runAction(requestCode);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    runAction(requestCode);
                }
            }, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void runAction(int actionType) {
        try {
            // A missing or empty URL array makes this a no-op. Otherwise the index is re-read and
            // bounds-checked before use.
            if (viewPager != null && imageUrls != null && imageUrls.length != 0) {
                String imageurl = "";
                position = viewPager.getCurrentItem();
                if (position >= 0 && position < imageUrls.length) {
                    // Entries starting with "http" are used as they are. Others are appended to
                    // JniUtils.getSERVERIMAGEDETAILS(). A uhdUrls entry at the same index then
                    // overrides either result, so with three UHD entries page 2 uses uhdUrls[2].
                    if (imageUrls[position].startsWith("http")) {
                        imageurl = imageUrls[position];
                    } else {
                        imageurl = JniUtils.getSERVERIMAGEDETAILS() + imageUrls[position];
                    }
                    if (uhdUrls != null && position < uhdUrls.length) {
                        imageurl = uhdUrls[position];
                    }
                    if (!TextUtils.isEmpty(imageurl)) {
                        // Save and share both run DownloadShareTask on a fresh cached thread pool,
                        // and the task branches on the code. Code 2 goes to applyWallpaper, which
                        // picks its own URL by the same rules.
                        if (actionType == 0) {
                            new DownloadShareTask(actionType).executeOnExecutor(
                                    Executors.newCachedThreadPool(),
                                    imageurl);
                        } else if (actionType == 1) {
                            new DownloadShareTask(actionType).executeOnExecutor(
                                    Executors.newCachedThreadPool(),
                                    imageurl);
                        } else if (actionType == 2) {
                            applyWallpaper();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitial() {
        try {
            // The full-screen advert goes first when it is ready; otherwise the AdMob one. After
            // onDestroy, facebookAd is null and the catch absorbs the call.
            if (facebookAd.isReady()) {
                facebookAd.showWithDelay();
            } else {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        try {
            // A fresh request is built for every load and kept in adRequest so onDestroy can drop
            // it.
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the image through Glide's cache and copies it to dest; the callback runs on the main
     * thread with dest, or with the failure.
     */
    private void download(String url, final File dest, final DataCallback<File> callback) {
        Glide.with(getApplicationContext()).asFile().load(url).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                // The Glide cache file is streamed into dest in 8 KB chunks. The loop stops once
                // read returns -1 at end of file.
                try (InputStream in = new FileInputStream(resource); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // A copy failure reports the IOException and returns, so onDataReady is never
                    // called with a partial file.
                    callback.onLoadFailed(e);
                    return;
                }
                callback.onDataReady(dest);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Glide gives no exception here, so one is built that names the URL.
                callback.onLoadFailed(new IOException("Download failed: " + url));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void applyWallpaper() {
        try {
            // Uses the position set by runAction. A category starting with "Theme" is split on '#'
            // and its third field is taken as an app package name. For example,
            // "Theme#x#com.example.app" gives "com.example.app", and the user is sent to that
            // app's store listing instead of getting a wallpaper.
            if (imageCategories != null && imageCategories[position] != null && imageCategories[position].startsWith("Theme")) {
                String wholeCategory = imageCategories[position];
                String[] parts = wholeCategory.split("#");
                String WA_PackageName = parts[2];

                String url;
                Intent intent;
                try {
                    // If the Play Store package is installed, a market: link aimed at it is used.
                    // If getPackageInfo throws, the web listing URL is opened by any handler
                    // instead.
                    getPackageManager().getPackageInfo("com.android.vending", 0);
                    url = "market://details?id=" + WA_PackageName;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage("com.android.vending");
                } catch (Exception e) {
                    url = "https://play.google.com/store/apps/details?id=" + WA_PackageName;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
            } else {
                position = viewPager.getCurrentItem();
                try {
                    EventReporter.logEventWithValue("Wallpaper", "set", imageUrls[position] + " " + imageCategories[position]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Forces onActivityResult to both set the system wallpaper and record the cropped
                // path for this crop.
                wallpaperTarget = bitmapAndPathMode;
                // URL priority: a UHD entry for this page wins, then an absolute http URL, and
                // otherwise the relative value is appended to the server prefix.
                if (uhdUrls != null && position < uhdUrls.length) {
                    new CropWallpaperTask().executeOnExecutor(
                            Executors.newCachedThreadPool(), uhdUrls[position]);
                } else if (imageUrls[position].startsWith("http")) {
                    new CropWallpaperTask().executeOnExecutor(
                            Executors.newCachedThreadPool(),
                            imageUrls[position]);
                } else {
                    new CropWallpaperTask().executeOnExecutor(
                            Executors.newCachedThreadPool(),
                            JniUtils.getSERVERIMAGEDETAILS() + imageUrls[position]);
                }

                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFavorite(int position) {
        // Stores the page's category together with its URL. removeFavorite matches on the URL
        // alone.
        category = imageCategories[position];
        currentUrl = imageUrls[position];
        favorites.addFavorite(new LabeledValue(category, currentUrl));
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT)
                .show();
        try {
            // Item 0 of photo_menu holds the favorite star. A null menu here is caught and
            // printed.
            optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_star_white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeFavorite(int position) {
        currentUrl = imageUrls[position];
        favorites.removeFavorite(new LabeledValue(currentUrl));
        Toast.makeText(getApplicationContext(), "Removed from Favorite", Toast.LENGTH_SHORT)
                .show();
        try {
            optionsMenu
                    .getItem(0)
                    .setIcon(getResources().getDrawable(R.drawable.ic_star_outline));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick first schedules the next tick through a recursive call, so autoPlayRunnable
     * already points at the newly posted runnable. That is why removeCallbacks at the end can
     * cancel the chain.
     */
    public void startAutoPlay() {
        autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                startAutoPlay();
                position = viewPager.getCurrentItem();
                position++;
                // The advance is clamped to lastIndex. With lastIndex 4 and the pager on page 3,
                // position becomes 4: the chain is cancelled, the play icon and menu items are
                // restored, and the pager still moves to page 4.
                if (position >= lastIndex) {
                    position = lastIndex;
                    autoPlayHandler.removeCallbacks(autoPlayRunnable);
                    Toast.makeText(getApplicationContext(), "Last Image Auto Play Stoped", Toast.LENGTH_SHORT)
                            .show();
                    try {
                        optionsMenu.findItem(R.id.menu_play).setIcon(
                                getResources().getDrawable(R.drawable.ic_play));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    autoPlaying = false;
                    showMenuItems();
                }
                viewPager.setCurrentItem(position);
            }
        };
        // Ticks run on the main thread every 1500 ms.
        autoPlayHandler.postDelayed(autoPlayRunnable, 1500);
    }

    public void showMenuItems() {
        // Shows the items at indices 0, 2 and 4 of photo_menu, which hideMenuItems hides during
        // auto-play. The indices depend on the menu resource's item order.
        this.optionsMenu.getItem(0).setVisible(true);
        this.optionsMenu.getItem(2).setVisible(true);
        this.optionsMenu.getItem(0).setVisible(true);
        this.optionsMenu.getItem(4).setVisible(true);
    }

    public void hideMenuItems() {
        this.optionsMenu.getItem(0).setVisible(false);
        this.optionsMenu.getItem(2).setVisible(false);
        this.optionsMenu.getItem(0).setVisible(false);
        this.optionsMenu.getItem(4).setVisible(false);
    }

    public void updateFavoriteIcon() {
        try {
            // Uses the same star rule as onPageSelected, applied once the menu exists. A null
            // array or database is caught by the outer try.
            int currentPosition = viewPager.getCurrentItem();
            if (position < imageUrls.length) {
                String url = imageUrls[currentPosition];
                List<LabeledValue> items = favorites.getFavoritesByUrl(url);
                if (items.size() == 0) {
                    try {
                        optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_star_outline));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (items.get(0).getValue().equals(url)) {
                    try {
                        optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_star_white));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save/share task. doInBackground only parses the URL into the url field and returns null. The
     * download itself starts from onPostExecute on the main thread through Glide, and the action
     * code picks what happens when the file arrives.
     */
    public class DownloadShareTask extends AsyncTask<String, Object, String> {
        private URL url;
        private File file;
        private int action;

        public DownloadShareTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return parseUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            saveOrShare(result);
        }

        protected String parseUrl(String... params) {
            try {
                // A malformed URL leaves url null. saveOrShare then fails on url.getPath() inside
                // its try, and nothing is saved.
                url = new URL(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressWarnings("unused")
        protected void saveOrShare(String parsed) {
            try {
                // The file name is the last path segment, so "/img/a/photo.jpg" becomes
                // "photo.jpg". It is saved under "Android Wallpaper3" in the app's storage
                // directory, and an existing file with that name is overwritten.
                String imageFileName = url.getPath();
                String fileName = imageFileName.substring(imageFileName
                        .lastIndexOf('/') + 1);
                File dir = MyApplication.getInstance().getStorageDirectory();
                File internalStorageDir = new File(dir.getAbsolutePath() + "/Android Wallpaper3/");
                internalStorageDir.mkdirs();
                file = new File(internalStorageDir, fileName);
                try {
                    download(url.toString(), file, new DataCallback<File>() {
                        @Override
                        public void onDataReady(File en) {
                            // The new file is handed to the media scanner first, so it appears in
                            // galleries for both save and share.
                            AppConfig.scanMediaFile(WallpaperDetailActivity.this, en.getAbsolutePath());
                            if (action == 0) {
                                // Save queues the green success toast through messageHandler and
                                // then tries an interstitial.
                                pendingMessage = "<font color=\"#00bf12\">"
                                        + getString(R.string.downloaded)
                                        + " at /Android Wallpaper3/"
                                        + " ,  ^ _ ^</font>";
                                Message msg = Message.obtain();
                                messageHandler.sendMessage(msg);
                                showInterstitial();
                            } else if (action == 1) {
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("image/jpeg");
                                Uri screenshotUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    final String[] requiredPermission = new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    if (com.github.dfqin.grantor.PermissionsUtil.hasPermission(WallpaperDetailActivity.this, requiredPermission)) {
                                        screenshotUri = FileProvider.getUriForFile(WallpaperDetailActivity.this,
                                                getPackageName() + ".fileProvider",
                                                file);
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        screenshotUri = FileProvider.getUriForFile(WallpaperDetailActivity.this,
                                                getPackageName() + ".fileProvider",
                                                file);
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                } else {
                                    screenshotUri = Uri.fromFile(file);
                                }
                                sendIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                startActivity(Intent.createChooser(sendIntent, "Share Image"));
                            }
                        }

                        @Override
                        public void onLoadFailed(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set-as-wallpaper task. It parses the URL in the background like DownloadShareTask, then on
     * the main thread downloads the image and opens UCrop on it. The crop result arrives later in
     * onActivityResult.
     */
    public class CropWallpaperTask extends AsyncTask<String, Object, String> {
        private URL url;
        private File file;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return parseUrl(params);
        }

        @Override
        protected void onPostExecute(String result) {
            downloadAndCrop(result);
        }

        protected String parseUrl(String... params) {
            try {
                url = new URL(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressWarnings("unused")
        protected void downloadAndCrop(String parsed) {
            try {
                String imageFileName = url.getPath();
                String fileName = imageFileName.substring(imageFileName
                        .lastIndexOf('/') + 1);
                File dir = MyApplication.getInstance().getStorageDirectory();
                File internalStorageDir = new File(dir.getAbsolutePath() + "/Android Wallpaper3/");
                internalStorageDir.mkdirs();
                file = new File(internalStorageDir, fileName);
                // The crop output goes beside the download with a "tmp" prefix, so "photo.jpg"
                // crops into "tmpphoto.jpg". This keeps the source file unchanged.
                File tmpfile = new File(internalStorageDir, "tmp" + fileName);
                try {
                    download(url.toString(), file, new DataCallback<File>() {
                        @Override
                        public void onDataReady(File en) {
                            AppConfig.scanMediaFile(WallpaperDetailActivity.this, en.getAbsolutePath());

                            try {
                                // Starting the crop only launches UCrop. The preference writes
                                // below run immediately and don't wait for the crop to succeed or
                                // be cancelled.
                                cropImage(en, tmpfile, 0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            //ENSURE NO LIVE WALLPAPER IS SET
                            editor.putString("LiveWallpaperUrl",
                                    "");
                            editor.commit();
                            editor.putBoolean("LiveWallpaperEnable", false);
                            editor.commit();
                            editor.putBoolean("LiveWallpaperChange",
                                    false);
                            editor.commit();
                            DesktopConfig.waterEnabled = true;
                            editor.putBoolean("have_water",
                                    DesktopConfig.waterEnabled);
                            editor.commit();
                        }

                        @Override
                        public void onLoadFailed(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void cropImage(File sourceFile, File destFile, int w, int h) {
            UCrop uCrop = UCrop.of(Uri.fromFile(sourceFile), Uri.fromFile(destFile));
            UCrop.Options options = new UCrop.Options();

            // The crop screen allows scaling, rotation and all gestures, with a free-style crop
            // box in the primary color.
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
            options.setToolbarColor(ActivityCompat.getColor(WallpaperDetailActivity.this, R.color.colorPrimary));
            options.setStatusBarColor(ActivityCompat.getColor(WallpaperDetailActivity.this, R.color.colorPrimary));
            options.setFreeStyleCropEnabled(true);

            uCrop.withOptions(options);
            // The crop starts at 3:4, and the output is capped at 1024 x 1365, which is 1024 * 4 /
            // 3 rounded down. UCrop returns to onActivityResult with UCrop.REQUEST_CROP.
            uCrop.withAspectRatio(3, 4);
            uCrop.withMaxResultSize(1024, 1365);
            uCrop.start(WallpaperDetailActivity.this);
        }
    }

    /**
     * Builds the pager pages: one image page per URL, plus a trailing page that holds only the
     * suggestion grid. Both kinds show every URL in shuffled order in a 3-column grid, and tapping
     * a thumbnail jumps to that image.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] imageUrls;
        private LayoutInflater inflater;
        private Activity activity;

        private int itemWidth;
        private int columnCount = 3;

        public ImagePagerAdapter(Activity activity, String[] imageUrls, String[] imageCategories) {
            inflater = activity.getLayoutInflater();
            this.imageUrls = imageUrls;
            this.activity = activity;
            computeItemWidth();
        }

        @Override
        public int getCount() {
            // The + 1 adds the trailing suggestion page. A null URL array yields no pages at all.
            return imageUrls == null ? 0 : imageUrls.length + 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so identity
            // comparison is enough here.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = null;
            try {
                if (position != imageUrls.length) {
                    imageLayout = inflater.inflate(R.layout.viewpager_item, view, false);
                    assert imageLayout != null;
                    ImageView imageView = imageLayout.findViewById(R.id.image);
                    // Same URL rule as runAction, without the UHD override, so pages show the
                    // regular image.
                    if (imageUrls[position].startsWith("http")) {
                        ImageLoader.getInstance().load(imageUrls[position], imageView);
                    } else {
                        ImageLoader.getInstance().load(JniUtils.getSERVERIMAGEDETAILS() + imageUrls[position], imageView);
                    }
                    View mFab = imageLayout.findViewById(R.id.fab);

                    mFab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The floating button on each image page uses code 2, the same as
                                // the set-as-wallpaper menu item.
                                requestAction(2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    view.addView(imageLayout, 0);

                    try {
                        RecyclerView recyclerView = imageLayout.findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, columnCount));
                        recyclerView.setNestedScrollingEnabled(false);

                        List<String> items = new ArrayList<>();
                        for (String url : imageUrls) {
                            items.add(url);
                        }
                        // Each page gets its own independently shuffled copy, so suggestion order
                        // differs between pages.
                        Collections.shuffle(items);

                        WallpaperSuggestAdapater myAdapter = new WallpaperSuggestAdapater(
                                this.activity, items, itemWidth,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The tag is the position in the shuffled list. It is
                                            // mapped back to a pager index by scanning imageUrls
                                            // for an equal string, and with duplicates the last
                                            // match wins. The jump is made without animation.
                                            int position = (int) v.getTag();
                                            String url = items.get(position);
                                            int index = -1;
                                            for (int i = 0; i < imageUrls.length; i++) {
                                                if (imageUrls[i].equals(url)) {
                                                    index = i;
                                                }
                                            }
                                            if (index != -1) {
                                                viewPager.setCurrentItem(index, false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        recyclerView.setAdapter(myAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The trailing page has no image or button, only the same shuffled suggestion
                    // grid.
                    imageLayout = inflater.inflate(R.layout.slide_facebook_layout, view, false);
                    assert imageLayout != null;
                    view.addView(imageLayout, 0);

                    try {
                        RecyclerView recyclerView = imageLayout.findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(new GridLayoutManager(this.activity, columnCount));
                        recyclerView.setNestedScrollingEnabled(false);

                        List<String> items = new ArrayList<>();
                        for (String url : imageUrls) {
                            items.add(url);
                        }
                        Collections.shuffle(items);

                        WallpaperSuggestAdapater myAdapter = new WallpaperSuggestAdapater(
                                this.activity, items, itemWidth,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            int position = (int) v.getTag();
                                            String url = items.get(position);
                                            int index = -1;
                                            for (int i = 0; i < imageUrls.length; i++) {
                                                if (imageUrls[i].equals(url)) {
                                                    index = i;
                                                }
                                            }
                                            if (index != -1) {
                                                viewPager.setCurrentItem(index, false);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        recyclerView.setAdapter(myAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        private void computeItemWidth() {
            try {
                Resources r = this.activity.getResources();
                // The value is one dp in pixels, used as the gap between and around the columns.
                // Width is (screenWidth - gap * 4) / 3. For example, 1080 px at density 3 gives
                // (1080 - 12) / 3 = 356 px per thumbnail.
                float pxFive = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
                itemWidth = (int) ((AppConfig.screenWidth - (pxFive * (columnCount + 1))) / columnCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
