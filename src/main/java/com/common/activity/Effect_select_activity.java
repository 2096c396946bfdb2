/*
 * Drives the settings screen for edge effect, icon type and wallpaper. Each tapped row writes a
 * choice into the static AppConfig fields, saves it through the inherited preferences editor, and
 * redraws the checkbox-style buttons from that state. onCreate sets up the layout and an
 * interstitial ad that reloads after every close. onResume calls bindViews, which looks up the
 * views, reloads stored state, attaches all listeners and builds the category tags through
 * refreshTags. When the screen was opened with a "select_wallpaper" extra other than -1, a
 * successful choice sends the show-edge broadcast and closes the activity; otherwise the screen
 * stays open.
 */
package com.common.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AppConfig;
import com.common.AppEventHelper;
import com.common.BaseActivity;
import com.common.data.app.EasyController;
import com.common.tool.ads.AdManager;
import com.common.tool.facebook.MyFacebookNativeAdvert;
import com.common.tool.glide.ImageLoader;
import com.common.tool.search.InnTag;
import com.common.tool.search.InnTagClickListener;
import com.common.tool.search.InnTagView;
import com.common.tool.wallpaper.NavigationDrawerMain;
import com.common.tool.wallpaper.RoundedImageView;
import com.common.tool.wallpaper.WallpaperConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.edge_screen_song.R;
import com.smart.my3dlauncher6.state.AppState;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Real click handling lives in anonymous listeners attached in bindViews. onTagClick receives taps
 * on the wallpaper category tags, and onActivityResult receives the gallery pick.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Effect_select_activity extends BaseActivity implements OnClickListener, InnTagClickListener {
    /**
     * Titles for the category tags. refreshTags reads indices 0 through 6 directly, so the array
     * needs at least seven entries. A tag's index later picks the start page in onTagClick.
     */
    public static String[] themeNames = new String[]{
            "Abstract",
            "Galaxy",
            "Sea",
            "Nature",
            "Animal",
            "Building",
            "iPhone7",
    };
    /**
     * Static flag that onResume sets to true, so it can be read without a reference to this
     * instance.
     */
    public static boolean isActive = false;
    /**
     * Request code for the gallery pick started from nativeButton. onActivityResult acts only on
     * results that carry this code.
     */
    private static int pickRequestCode = 1;
    /**
     * Rebuilt on each loadInterstitialAd call and cleared in onDestroy.
     */
    AdRequest adRequest;
    /**
     * Created in onCreate only for non-premium users, so it stays null when premium. Each unlock
     * gate below tests for null before using it.
     */
    AdManager themeChecker;
    /**
     * Marker for an active local gallery wallpaper. refreshTags and onActivityResult show it, and
     * the icon-type rows hide it.
     */
    View nativeIcon;
    View blurLayout;
    Button blurButton;
    View waterLayout;
    Button waterButton;
    View selectIcon;
    /**
     * Shown only when the web edge wallpaper flag is set without the local one.
     */
    View selectIcon2;
    TextView fText;
    /**
     * Visible only when the icon type is 0 and a non-default skin is active. This is checked at
     * bind time and again after the type 0 row is tapped.
     */
    View selectIconTheme;
    /**
     * In bindViews only noneImage, samsungImage, s6Image and s7Image get content, and the last two
     * are loaded remotely through loadPreviewImage.
     */
    RoundedImageView iosImage,
            loveImage,
            sImage,
            aImage,
            fImage,
            noneImage,
            samsungImage,
            s6Image,
            s7Image;
    Button previewButton;
    Button nativeButton;
    Button previewButton2;
    InterstitialAd interstitialAd;
    /**
     * Copy of the "select_wallpaper" intent extra, defaulting to -1. Each selection handler reads
     * it again and, when it is not -1, broadcasts and finishes the activity.
     */
    public int selectedWallpaper = -1;
    private InnTagView tagView;
    /**
     * Raw list of InnTag objects given to tagView. After the first build, refreshTags clears and
     * refills it instead of creating a new list.
     */
    private List tags;
    /**
     * Created once in onCreate and released in onPause. Listeners call performFeedback on the
     * tapped view.
     */
    private AppEventHelper clickFeedback;
    private TextView enableText = null;
    private Button contactEnableButton = null;
    /**
     * Text colours for tags. refreshTags picks a random index in the range 0 to 5 into this array.
     */
    private int[] tagColors = {
            0xFFF16D21,
            0xFFEAB001,
            0xFF70AE0E,
            0xFF00B09F,
            0xFF0FAAE3,
            0xFFF12E6A,
            0xFFFFFFFF,
            0xFF9C27B0,
            0xFF3D53CB
    };
    /**
     * Holds the same value as tagColors at each index, and refreshTags uses one random index for
     * both. The background then has its alpha lowered, for example 0xFFF16D21 & 0x99FFFFFF gives
     * 0x99F16D21, which is the same RGB with alpha 0x99.
     */
    private int[] tagBackgroundColors = {
            0xFFF16D21,
            0xFFEAB001,
            0xFF70AE0E,
            0xFF00B09F,
            0xFF0FAAE3,
            0xFFF12E6A,
            0xFFFFFFFF,
            0xFF9C27B0,
            0xFF3D53CB
    };
    private static int[] themeColors = new int[]{
            0xFFF16D21,
            0xFFEAB001,
            0xFF70AE0E,
            0xFF00B09F,
            0xFF0FAAE3,
            0xFFF12E6A,
            0xFFFFFFFF,
            0xFF9C27B0,
            0xFF3D53CB
    };

    /**
     * Shows the ad only once it has finished loading, so a tap before then shows nothing. Any
     * exception is printed and ignored, including the null field left after onDestroy.
     */
    public void showInterstitialAd() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh AdRequest and starts loading. It is called once in onCreate and again from
     * onAdClosed, so the next show finds a loaded ad.
     */
    public void loadInterstitialAd() {
        try {
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_select);
        View statusBar = findViewById(R.id.status_bar);
        // The status bar spacer is made visible only from API 19. Below that it keeps the
        // visibility set in the layout.
        if(Build.VERSION.SDK_INT>=19){
            statusBar.setVisibility(View.VISIBLE);
        }
        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        // With a navigation bar, the root's bottom margin equals the part of the real screen
        // height that the display metrics leave out. Example: realScreenHeight 2340 and
        // heightPixels 2214 give a 126-pixel margin, which keeps content above the bar.
        if (AppConfig.hasNavigationBar) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
            lp.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
            root.setLayoutParams(lp);
        }
        TextView centerText = (TextView) findViewById(R.id.title);
        centerText.setText(getString(R.string.search_tab_themes) + " " + getString(R.string.wallpaper));
        // Premium users get no AdManager, so themeChecker stays null and every unlock gate below
        // is skipped.
        if (!AppConfig.isPremium)
            themeChecker = AdManager.getInstance(getApplicationContext());
        // Read here once, and read again from getIntent() inside each selection handler.
        selectedWallpaper = this.getIntent().getIntExtra("select_wallpaper", -1);
        clickFeedback = new AppEventHelper();
        // Loading starts right after the unit id is set. The listener attached below reloads the
        // ad after every close and rewards leaving the app through it.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadInterstitialAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                if (!AppConfig.isPremium) {
                    themeChecker.addPoints(1);
                }
                if (!AppConfig.advSuccess) {
                    AppConfig.advSuccess = true;
                    editor.putBoolean("adv_success", AppConfig.advSuccess);
                    editor.commit();
                }
            }
        });
    }

    void loadPreviewImage(ImageView view, String url) {
        // Prefixes the file name with a fixed base address and hands it to the shared ImageLoader.
        // The name is passed with its case unchanged, as in "preview4.PNG".
        ImageLoader.getInstance().load("http://cdn.example/" + url, view);
    }

    /**
     * Runs on every onResume, so each return to the screen repeats the view lookups, the reload
     * from preferences and the attaching of listeners. Listeners below use blurButton and tagView,
     * which are assigned near the end of this method. Clicks can only arrive after the method
     * returns, so those fields are set by then.
     */
    void bindViews() {
        MyFacebookNativeAdvert advert = (MyFacebookNativeAdvert) findViewById(R.id.advert_layout);
        // Advert visibility is decided only for non-premium users with ads enabled, from the
        // stored show flag. Otherwise setShowAdvert is not called and the view keeps its own
        // state.
        if (AppConfig.adsEnabled && !AppConfig.isPremium) {
            AppConfig.showEffectSelectNativeAd = preferences.getBoolean("show_effect_select_advert_native", AppConfig.showEffectSelectNativeAd);
            if (AppConfig.showEffectSelectNativeAd) {
                advert.setShowAdvert(true);
            } else {
                advert.setShowAdvert(false);
            }
        }
        selectIconTheme = findViewById(R.id.select_icon_theme);
        samsungImage = (RoundedImageView) findViewById(R.id.image_category_samsung);
        iosImage = (RoundedImageView) findViewById(R.id.image_category_ios);
        loveImage = (RoundedImageView) findViewById(R.id.image_category_love);
        sImage = (RoundedImageView) findViewById(R.id.image_category_s);
        aImage = (RoundedImageView) findViewById(R.id.image_category_a);
        fImage = (RoundedImageView) findViewById(R.id.image_category_f);
        noneImage = (RoundedImageView) findViewById(R.id.image_category_none);
        s6Image = (RoundedImageView) findViewById(R.id.image_s6_layout);
        s7Image = (RoundedImageView) findViewById(R.id.image_s7_layout);
        // noneImage and samsungImage use bundled drawables, while s6Image and s7Image fetch remote
        // previews by file name.
        noneImage.setImageResource(R.drawable.ic_launcher4);
        loadPreviewImage(s6Image, "preview4.PNG");
        samsungImage.setImageResource(R.drawable.iphonex);
        loadPreviewImage(s7Image, "preview16.png");
        enableText = (TextView) findViewById(R.id.enable_txt);

        contactEnableButton = (Button) findViewById(R.id.btn_3d_contact_enable);
        contactEnableButton.setOnClickListener(this);
        selectIcon = findViewById(R.id.select_icon);
        selectIcon2 = findViewById(R.id.select_icon2);
        nativeIcon = findViewById(R.id.native_icon);
        fText = (TextView) findViewById(R.id.f_text);
        // Stored values win over the current field values, which serve only as defaults. This
        // picks up changes saved elsewhere on each resume.
        AppConfig.support3dContact = preferences.getBoolean("support_3d_contact", AppConfig.support3dContact);
        AppConfig.typeIcon = preferences.getInt("type_icon", AppConfig.typeIcon);
        // The label and the checkbox background both mirror support3dContact.
        if (AppConfig.support3dContact) {
            enableText.setText(R.string.settings_subappbar_switch_on);
        } else {
            enableText.setText(R.string.settings_subappbar_switch_off);
        }
        if (AppConfig.support3dContact) {
            contactEnableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            contactEnableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        contactEnableButton.setOnClickListener(this);
        View tollLayout = findViewById(R.id.edge_icon_setting_ll);
        // tollLayout and L_native look up the same view id. The native, preview and s6/s7 controls
        // are therefore all found inside one container.
        final View L_native = findViewById(R.id.edge_icon_setting_ll);
        // Tapping the container only plays click feedback; the child rows carry their own
        // handlers.
        L_native.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                clickFeedback.performFeedback(L_native);
            }

        });
        nativeButton = (Button) tollLayout.findViewById(R.id.native_button);
        nativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery pick is passed as a Runnable to the base class's
                // requestStoragePermission. Its result returns to onActivityResult under
                // pickRequestCode.
                requestStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, pickRequestCode);
                    }
                }, false, true);

            }
        });
        previewButton = (Button) tollLayout.findViewById(R.id.preview_button);
        previewButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Clears the four WallpaperConfig display flags and sets start page 9 before
                // launching NavigationDrawerMain. Page 9 is also the page onTagClick gives the tag
                // at index 6. A launch exception is printed and the screen stays.
                try {
                    WallpaperConfig.showThemes = false;
                    WallpaperConfig.showLocal = false;
                    WallpaperConfig.showFavorites = false;
                    WallpaperConfig.showDownloads = false;
                    WallpaperConfig.startPage = 9;
                    startActivity(new Intent(Effect_select_activity.this, NavigationDrawerMain.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        previewButton2 = (Button) tollLayout.findViewById(R.id.preview_button2);
        previewButton2.setText(getString(R.string.wallpaper) + " Online");
        previewButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Same launch as previewButton but with start page 2, one below the lowest page a
                // tag opens, which is 3.
                WallpaperConfig.showThemes = false;
                WallpaperConfig.showLocal = false;
                WallpaperConfig.showFavorites = false;
                WallpaperConfig.showDownloads = false;
                WallpaperConfig.startPage = 2;
                startActivity(new Intent(Effect_select_activity.this, NavigationDrawerMain.class));
            }
        });
        View s6 = L_native.findViewById(R.id.s6_layout);
        final Button s6_b = (Button) L_native.findViewById(R.id.s6_button);
        View s7 = L_native.findViewById(R.id.s7_layout);
        final Button s7_b = (Button) L_native.findViewById(R.id.s7_button);
        // The s6 and s7 rows act as a radio pair: isS6Effect decides which one of the two
        // checkboxes is on.
        if (AppConfig.isS6Effect) {
            s6_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            s7_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        } else {
            s6_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            s7_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        }
        s6.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                // The s6 effect needs no unlock. Since isS6Effect was just set to true, the branch
                // below always turns s6 on and s7 off.
                AppConfig.isS6Effect = true;
                editor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
                editor.commit();
                clickFeedback.performFeedback(v);
                if (AppConfig.isS6Effect) {
                    s6_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    s7_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                } else {
                    s6_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    s7_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                }
                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                // The choice broadcasts the show-edge action and closes the screen only when it
                // was launched with a select_wallpaper extra. Otherwise the user stays here to
                // keep editing.
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            }
        });
        s7.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                clickFeedback.performFeedback(v);
                // A non-premium user must already have the s7 effect unlocked, or unlock it now
                // through tryUnlock. If both fail, the tap ends after feedback and nothing is
                // saved.
                if (!AppConfig.isPremium && themeChecker != null) {
                    if (!themeChecker.isUnlocked(AdManager.EdgeType.s7_edge_type)
                            && !themeChecker.tryUnlock(AdManager.EdgeType.s7_edge_type)) {
                        return;
                    }
                }
                AppConfig.isS6Effect = false;
                editor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
                editor.commit();
                if (AppConfig.isS6Effect) {
                    s6_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    s7_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                } else {
                    s6_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    s7_b.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                }
                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
                // After a successful s7 choice, non-premium users with ads enabled see the
                // interstitial, provided one has loaded.
                if (AppConfig.adsEnabled && !AppConfig.isPremium)
                    showInterstitialAd();
            }
        });
        View samsung = findViewById(R.id.samsung_layout);
        Button samsung_b = (Button) findViewById(R.id.samsung_button);
        View ios = findViewById(R.id.ios_layout);
        Button ios_b = (Button) findViewById(R.id.ios_button);
        // The variable none is bound to cartoon_layout and nones to none_layout. Below, none's row
        // writes type 3 and nones's row writes type 2.
        View none = findViewById(R.id.cartoon_layout);
        Button none_b = (Button) findViewById(R.id.cartoon_button);

        View nones = findViewById(R.id.none_layout);
        Button nones_b = (Button) findViewById(R.id.none_button);

        View love = findViewById(R.id.love_layout);
        Button love_b = (Button) findViewById(R.id.love_button);

        View s = findViewById(R.id.s_layout);
        Button s_b = (Button) findViewById(R.id.s_button);

        View a = findViewById(R.id.a_layout);
        Button a_b = (Button) findViewById(R.id.a_button);

        View f = findViewById(R.id.f_layout);
        f.setVisibility(View.GONE);
        Button f_b = (Button) findViewById(R.id.f_button);
        // Opens NavigationDrawerMain with showThemes set. It does not set startPage, so the value
        // left by an earlier tag or preview tap still applies.
        Button preview_theme = (Button) findViewById(R.id.preview_button_theme);
        preview_theme.setText(getString(R.string.search_tab_themes) + " Online");
        preview_theme.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                clickFeedback.performFeedback(view);
                try {
                    WallpaperConfig.showThemes = true;
                    WallpaperConfig.showLocal = false;
                    WallpaperConfig.showFavorites = false;
                    WallpaperConfig.showDownloads = false;
                    startActivity(new Intent(Effect_select_activity.this, NavigationDrawerMain.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each array index equals the typeIcon value its row writes: 0 samsung, 1 ios, 2 nones, 3
        // none, 4 love, 5 s, 6 a. Index 7, f_b, is lit instead of index 0 when type 0 is combined
        // with a non-default skin.
        final Button[] buttons = new Button[]{
                samsung_b, ios_b, nones_b, none_b, love_b, s_b, a_b, f_b
        };
        // Worked cases: typeIcon 3 lights only buttons[3], and typeIcon 0 with the default skin
        // lights only buttons[0]. typeIcon 0 with another skin lights only buttons[7]. The third
        // branch turns every other button off.
        for (int i = 0; i < buttons.length; i++) {
            if (AppConfig.typeIcon == 0 && i == 0 && SkinConfig.isDefaultSkin(this)) {
                buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            } else if (AppConfig.typeIcon == 0 && 7 == i && !SkinConfig.isDefaultSkin(this)) {
                buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            } else if (AppConfig.typeIcon == 0 || AppConfig.typeIcon != i) {
                buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            } else {
                buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            }

        }
        if (AppConfig.typeIcon == 0 && !SkinConfig.isDefaultSkin(this)) {//連系統主題都是預設的時候,不現實設置選項
            selectIconTheme.setVisibility(View.VISIBLE);
        } else {
            selectIconTheme.setVisibility(View.GONE);
        }
        // Rows 0 and 2 are the only ones here that call applyIconTheme. AppState.themeId and the
        // stored "theme" value therefore change only when one of them is chosen. Row 0 also
        // restores the default skin when another skin is active.
        samsung.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig.typeIcon = 0;
                applyIconTheme();
                editor.putInt("type_icon", AppConfig.typeIcon);
                editor.commit();
                if (!SkinConfig.isDefaultSkin(Effect_select_activity.this)) {
                    SkinManager.getInstance().restoreDefaultTheme();
                }
                clickFeedback.performFeedback(v);
                // The skin is checked again after restoreDefaultTheme, so index 0 or index 7
                // lights depending on which skin is now reported.
                for (int i = 0; i < buttons.length; i++) {
                    if (i == 0 && SkinConfig.isDefaultSkin(Effect_select_activity.this)) {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else if (7 == i && !SkinConfig.isDefaultSkin(Effect_select_activity.this)) {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                }
                if (AppConfig.typeIcon == 0 && !SkinConfig.isDefaultSkin(Effect_select_activity.this)) {//連系統主題都是預設的時候,不現實設置選項
                    selectIconTheme.setVisibility(View.VISIBLE);
                } else {
                    selectIconTheme.setVisibility(View.GONE);
                }
                ((EasyController) getApplication()).setWallpaperSupport(true);
                AppConfig.supportWallpaper = true;
                editor.putBoolean("support_wallpaper", true);
                editor.commit();
                // The blur checkbox is drawn checked when supportWallpaper is false.
                // supportWallpaper was just set true, so here the checkbox always turns off.
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                if (AppConfig.supportWallpaper) {
                    tagView.setVisibility(View.VISIBLE);
                }
                AppConfig.localWallpaperEnable = false;

                editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                editor.commit();
                nativeIcon.setVisibility(View.GONE);
                AppConfig.edgeWallpaperWebEnable = false;
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                editor.commit();
                selectIcon2.setVisibility(View.GONE);
                // Both flags were cleared just above, so wallpaperId is always reset to 0 and
                // saved here.
                if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                    AppConfig.wallpaperId = 0;
                    editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    editor.commit();
                }

                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            }
        });
        ios.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFeedback.performFeedback(v);
                // This row plays feedback before the unlock check, so a refused tap still gives
                // feedback. The gate has the same shape as the s7 one, using the iphone edge type.
                if (!AppConfig.isPremium && themeChecker != null) {
                    if (!themeChecker.isUnlocked(AdManager.EdgeType.iphone)
                            && !themeChecker.tryUnlock(AdManager.EdgeType.iphone)) {
                        return;
                    }
                }
                AppConfig.typeIcon = 1;
                editor.putInt("type_icon", AppConfig.typeIcon);
                editor.commit();

                for (int i = 0; i < buttons.length; i++) {
                    if (AppConfig.typeIcon == i) {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                }
                ((EasyController) getApplication()).setWallpaperSupport(true);
                AppConfig.supportWallpaper = true;
                editor.putBoolean("support_wallpaper", true);
                editor.commit();
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                if (AppConfig.supportWallpaper) {
                    tagView.setVisibility(View.VISIBLE);
                }
                AppConfig.localWallpaperEnable = false;
                editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                editor.commit();
                nativeIcon.setVisibility(View.GONE);
                AppConfig.edgeWallpaperWebEnable = false;
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                editor.commit();
                selectIcon2.setVisibility(View.GONE);
                if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                    AppConfig.wallpaperId = 0;
                    editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    editor.commit();
                }

                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            }
        });
        nones.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 2 is the one row that switches wallpaper support off. It clears all three
                // wallpaper flags and draws the blur checkbox checked. It leaves wallpaperId and
                // tagView untouched.
                AppConfig.typeIcon = 2;
                applyIconTheme();
                editor.putInt("type_icon", AppConfig.typeIcon);
                editor.commit();
                clickFeedback.performFeedback(v);
                for (int i = 0; i < buttons.length; i++) {
                    if (AppConfig.typeIcon == i) {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                }
                ((EasyController) getApplication()).setWallpaperSupport(false);
                AppConfig.localWallpaperEnable = false;
                AppConfig.edgeWallpaperWebEnable = false;
                AppConfig.supportWallpaper = false;
                editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                editor.commit();
                editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                editor.commit();
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                editor.commit();
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                nativeIcon.setVisibility(View.GONE);
                selectIcon2.setVisibility(View.GONE);
                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            }
        });
        none.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 3 turns wallpaper support on and clears the local and web modes. It then
                // writes the same values a second time, so the end state is the same as after one
                // pass.
                AppConfig.typeIcon = 3;
                editor.putInt("type_icon", AppConfig.typeIcon);
                editor.commit();
                clickFeedback.performFeedback(v);
                for (int i = 0; i < buttons.length; i++) {
                    if (AppConfig.typeIcon == i) {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                }
                ((EasyController) getApplication()).setWallpaperSupport(true);
                AppConfig.supportWallpaper = true;
                editor.putBoolean("support_wallpaper", true);
                editor.commit();
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                if (AppConfig.supportWallpaper) {
                    tagView.setVisibility(View.VISIBLE);
                }
                AppConfig.localWallpaperEnable = false;

                editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                editor.commit();
                nativeIcon.setVisibility(View.GONE);
                AppConfig.edgeWallpaperWebEnable = false;
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                editor.commit();
                selectIcon2.setVisibility(View.GONE);

                AppConfig.supportWallpaper = true;
                editor.putBoolean("support_wallpaper", true);
                editor.commit();
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                if (AppConfig.supportWallpaper) {
                    tagView.setVisibility(View.VISIBLE);
                }
                AppConfig.localWallpaperEnable = false;

                editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                editor.commit();
                nativeIcon.setVisibility(View.GONE);
                AppConfig.edgeWallpaperWebEnable = false;
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                editor.commit();
                selectIcon2.setVisibility(View.GONE);
                if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                    AppConfig.wallpaperId = 0;
                    editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    editor.commit();
                    // Unlike the other rows, type 3 also moves the tag selection to wallpaperId,
                    // which is now 0.
                    tagView.setSelectView(AppConfig.wallpaperId);
                }

                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            }
        });

        love.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gate runs before feedback, so a refused tap is silent. Unlocking uses the
                // cartoon edge type.
                if (!AppConfig.isPremium && themeChecker != null) {
                    if (!themeChecker.isUnlocked(AdManager.EdgeType.cartoon)
                            && !themeChecker.tryUnlock(AdManager.EdgeType.cartoon)) {
                        return;
                    }
                }
                AppConfig.typeIcon = 4;
                editor.putInt("type_icon", AppConfig.typeIcon);
                editor.commit();
                clickFeedback.performFeedback(v);
                for (int i = 0; i < buttons.length; i++) {
                    if (AppConfig.typeIcon == i) {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                }
                ((EasyController) getApplication()).setWallpaperSupport(true);
                AppConfig.supportWallpaper = true;
                editor.putBoolean("support_wallpaper", true);
                editor.commit();
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                if (AppConfig.supportWallpaper) {
                    tagView.setVisibility(View.VISIBLE);
                }
                AppConfig.localWallpaperEnable = false;
                editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                editor.commit();
                nativeIcon.setVisibility(View.GONE);
                AppConfig.edgeWallpaperWebEnable = false;
                editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                editor.commit();
                selectIcon2.setVisibility(View.GONE);
                if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                    AppConfig.wallpaperId = 0;
                    editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    editor.commit();
                }

                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            }
        });

        s.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // The gate is written as one positive condition: premium, no AdManager, already
                // unlocked, or unlocked now. Because of short-circuit order, tryUnlock runs only
                // when the first three checks fail.
                if (AppConfig.isPremium || themeChecker == null || themeChecker.isUnlocked(AdManager.EdgeType.song)
                        || themeChecker.tryUnlock(AdManager.EdgeType.song)) {
                    AppConfig.typeIcon = 5;
                    editor.putInt("type_icon", AppConfig.typeIcon);
                    editor.commit();
                    clickFeedback.performFeedback(v);
                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.typeIcon == i) {
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        } else {
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                        }
                    }
                    ((EasyController) getApplication()).setWallpaperSupport(true);
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();
                    if (!AppConfig.supportWallpaper) {
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                    if (AppConfig.supportWallpaper) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIcon.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIcon2.setVisibility(View.GONE);
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }

                    Intent intent = getIntent();
                    selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which "+selectedWallpaper);
                    if (selectedWallpaper != -1) {
                        sendShowEdgeBroadcast();
                        finish();
                    }
                }
            }
        });

        a.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Same gate as the s row, using the aroma edge type. This row writes type 6 but
                // does not call applyIconTheme.
                if (AppConfig.isPremium || themeChecker == null || themeChecker.isUnlocked(AdManager.EdgeType.aroma)
                        || themeChecker.tryUnlock(AdManager.EdgeType.aroma)) {
                    AppConfig.typeIcon = 6;
                    editor.putInt("type_icon", AppConfig.typeIcon);
                    editor.commit();
                    clickFeedback.performFeedback(v);
                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.typeIcon == i) {
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        } else {
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                        }
                    }
                    ((EasyController) getApplication()).setWallpaperSupport(true);
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();
                    if (!AppConfig.supportWallpaper) {
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                    if (AppConfig.supportWallpaper) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIcon.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIcon2.setVisibility(View.GONE);
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }

                    Intent intent = getIntent();
                    selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which "+selectedWallpaper);
                    if (selectedWallpaper != -1) {
                        sendShowEdgeBroadcast();
                        finish();
                    }
                }
            }
        });

        f.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
            }
        });
        // Wallpaper state is reloaded from preferences before the blur and water checkboxes below
        // are drawn, so both show stored values.
        AppConfig.supportWallpaper = preferences.getBoolean("support_wallpaper", AppConfig.supportWallpaper);
        //wallpaper set
        AppConfig.wallpaperId = preferences.getInt("wallpaper_id", AppConfig.wallpaperId);
        AppConfig.localWallpaper = preferences.getString("local_wallpaper", AppConfig.localWallpaper);
        AppConfig.localWallpaperEnable = preferences.getBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
        AppConfig.wallpaperWater = preferences.getBoolean("wallpaperWater", AppConfig.wallpaperWater);
        blurLayout = findViewById(R.id.blur_layout);
        blurButton = (Button) findViewById(R.id.blur_button);
        if (!AppConfig.supportWallpaper) {
            blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        waterLayout = findViewById(R.id.water_layout);
        waterButton = (Button) findViewById(R.id.water_button);
        if (AppConfig.wallpaperWater) {
            waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        // Toggles wallpaperWater, saves it, and redraws its checkbox. Here checked means true,
        // which is the opposite of the blur row.
        waterLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickFeedback.performFeedback(v);
                AppConfig.wallpaperWater = !AppConfig.wallpaperWater;
                editor.putBoolean("wallpaperWater", AppConfig.wallpaperWater);
                editor.commit();
                if (AppConfig.wallpaperWater) {
                    waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
            }

        });
        // Toggles supportWallpaper, and the checkbox shows checked when support is off. Turning
        // support on shows tagView, while turning it off leaves tagView as it is.
        blurLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickFeedback.performFeedback(v);
                AppConfig.supportWallpaper = !AppConfig.supportWallpaper;
                editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                editor.commit();
                if (!AppConfig.supportWallpaper) {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                if (AppConfig.supportWallpaper) {
                    tagView.setVisibility(View.VISIBLE);
                }
            }

        });
        // tagView is assigned only here, after the listeners above that use it. refreshTags still
        // checks it for null.
        tagView = (InnTagView) findViewById(R.id.wallpapers);
        tagView.setInnTagClickListem(this);
        // All three markers start hidden, and refreshTags then shows at most one of them from the
        // stored flags.
        selectIcon.setVisibility(View.GONE);
        selectIcon2.setVisibility(View.GONE);
        nativeIcon.setVisibility(View.GONE);
        refreshTags();
        if (AppConfig.supportWallpaper) {
            tagView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds seven tags with random colours on each call, so the colours change every time the
     * screen resumes. It then sets the wallpaper mode markers from the stored flags.
     */
    private void refreshTags() {
        if (tagView != null) {
            if (this.tags == null) {
                this.tags = new ArrayList();
            } else {
                this.tags.clear();
            }
            for (int i = 0; i < 7; i++) {
                // Math.random() lies in [0,1), so the expression gives 1 to 6 after the cast and 0
                // to 5 after subtracting 1. Example: 0.95 gives 6.7, the cast gives 6, and the
                // index is 5.
                int colorIndex = (int) (Math.random() * 6.0D + 1.0D) - 1;
                int themeIndex = (int) (Math.random() * themeNames.length + 1.0D) - 1;
                InnTag localInnTag = new InnTag();
                // Titles follow array order, so tag i always carries themeNames[i] and index i.
                // onTagClick turns that index into page i + 3.
                localInnTag.setTitle(themeNames[i]);
                localInnTag.setColor(this.tagColors[colorIndex]);
                localInnTag.setBackgroundColor(0x99FFFFFF & this.tagBackgroundColors[colorIndex]);
                localInnTag.index = i;
                this.tags.add(localInnTag);
            }
            tagView.setTags(this.tags);
            // Markers by mode: with neither flag set, all three are hidden. Local only shows
            // nativeIcon, and web only shows selectIcon2. With both flags true no branch runs, and
            // the markers keep their previous visibility.
            if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                selectIcon.setVisibility(View.GONE);
                selectIcon2.setVisibility(View.GONE);
                nativeIcon.setVisibility(View.GONE);
            } else if (AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                selectIcon.setVisibility(View.GONE);
                selectIcon2.setVisibility(View.GONE);
                nativeIcon.setVisibility(View.VISIBLE);
            } else if (!AppConfig.localWallpaperEnable && AppConfig.edgeWallpaperWebEnable) {
                selectIcon2.setVisibility(View.VISIBLE);
                selectIcon.setVisibility(View.GONE);
                nativeIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bindViews runs here rather than in onCreate, so the bindings and the tag colours are
        // rebuilt on every return to the screen.
        isActive = true;
        bindViews();
        AppConfig.effectSelectShown = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the feedback helper each time the screen pauses.
        clickFeedback.release();
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener drops the ad's link to the anonymous AdListener, which holds this
        // activity. After this, the ad methods meet a null field and fall into their catch blocks.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
    }

    @Override
    public void onTagClick(InnTag tag) {
        try {
            WallpaperConfig.showThemes = false;
            WallpaperConfig.showLocal = false;
            WallpaperConfig.showFavorites = false;
            WallpaperConfig.showDownloads = false;
            WallpaperConfig.startPage = 2 + (tag.index + 1);
            startActivity(new Intent(this, NavigationDrawerMain.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("1225", "onActivityResult 1111");
        // Acts only on a successful gallery pick that carries data. Cancelled picks and other
        // request codes do nothing beyond the log line.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            Cursor cursor = null;
            try {
                Uri selectedImage = data.getData();
                // Asks the content provider for the file-system path column of the picked image.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                // A null cursor or an empty result throws inside the try. The catch below swallows
                // it, so the select_wallpaper check is skipped and the activity stays open. The
                // finally block still closes the cursor.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A null or empty path leaves every setting unchanged, but the select_wallpaper
                // check below still runs.
                if (cursor.getString(columnIndex) != null && !cursor.getString(columnIndex).isEmpty()) {
                    AppConfig.localWallpaper = cursor.getString(columnIndex);
                    // A local pick turns the web mode off, so this path never leaves both modes
                    // set. The path is stored in preferences for later reads.
                    AppConfig.localWallpaperEnable = true;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    editor.putString("local_wallpaper", AppConfig.localWallpaper);
                    editor.commit();
                    Log.i("1021","local_wallpaper "+AppConfig.localWallpaper);
                    try {
                        // onActivityResult runs before onResume, so the marker is shown here
                        // before bindViews and refreshTags run again. With only the local flag
                        // set, refreshTags then keeps nativeIcon visible.
                        nativeIcon = findViewById(R.id.native_icon);
                        nativeIcon.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // -1 clears the tag selection, since the wallpaper now comes from the gallery
                    // rather than a category.
                    tagView.setSelectView(-1);
                    // Picking an image forces wallpaper support on, which draws the blur checkbox
                    // unchecked.
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                    editor.commit();
                    if (!AppConfig.supportWallpaper) {
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                    if (AppConfig.supportWallpaper) {
                        tagView.setVisibility(View.VISIBLE);
                    }
                }

                // Closed here on the normal path. The finally block closes the cursor only if it
                // is still open, so it is not closed twice.
                cursor.close();
                Intent intent = getIntent();
                selectedWallpaper = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which "+selectedWallpaper);
                if (selectedWallpaper != -1) {
                    sendShowEdgeBroadcast();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs when the garbage collector reclaims the instance, and only logs that fact.
        Log.d("jyl0407", "====Effect has been recycled!");
    }

    public void sendShowEdgeBroadcast() {
        // Sends an implicit broadcast with the show-edge action, which reaches any receiver
        // registered for it.
        sendBroadcast(new Intent("com.smart.show_edge"));
    }

    /**
     * Types 3 and 4 share theme id 2, and type 2 maps to 5. Example: typeIcon 6 gives themeId 4. A
     * value outside 0 to 7 leaves themeId unchanged, yet that value is still written to the
     * "theme" preference.
     */
    public void applyIconTheme() {
        // maps the selected icon type to the launcher theme id
        switch (AppConfig.typeIcon) {
            case 0: {
                AppState.themeId = 0;
                break;
            }
            case 1: {
                AppState.themeId = 1;
                break;
            }
            case 2: {
                AppState.themeId = 5;
                break;
            }
            case 3: {
                AppState.themeId = 2;
                break;
            }
            case 4: {
                AppState.themeId = 2;
                break;
            }
            case 5: {
                AppState.themeId = 3;
                break;
            }
            case 6: {
                AppState.themeId = 4;
                break;
            }
            case 7: {
                AppState.themeId = 6;
                break;
            }
            default:
                break;
        }
        editor.putInt("theme", AppState.themeId);
        editor.commit();
    }
}
