/*
 * Screen where the user picks an edge effect, an icon style and wallpaper options. Each choice is
 * stored both in static AppConfig or DesktopConfig fields and through the inherited preferences
 * editor. onCreate sets the layout, the navigation-bar margin, the license checker and the advert.
 * Each onResume then calls initViews, which re-reads stored settings, sets every checkbox
 * background, attaches the click handlers and ends with loadRandomTags to build the category tags.
 * Gated selections proceed only when SettingsManager reports the feature unlocked or still on
 * trial, unless hasBought is set. When launched with a select_wallpaper extra, picking an effect,
 * one of the wired icon styles or a gallery image broadcasts the edge-show intent and finishes.
 */
package com.share.activity;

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

import com.allarel.model.AppDataManager;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.BaseActivity;
import com.share.ViewEffectAnimator;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.search.InnTagView;
import com.share.shareapp.search.TagClickListener;
import com.share.shareapp.search.TagItem;
import com.share.shareapp.wallpaper.RoundedImageView;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.SkinConfig;
import solid.ren.skinlibrary.loader.SkinManager;

@TargetApi(16)
public class EffectSettingactivity extends BaseActivity implements OnClickListener, TagClickListener {

    /**
     * Queried per SettingsManager.EdgeType through isUnlocked and isTrialAvailable before a gated
     * selection is applied; a locked type with no trial left makes the handler return with nothing
     * stored.
     */
    SettingsManager edgeChecker;
    /**
     * Runs the press animation on tapped rows; onPause calls stopAll on it so no animation keeps
     * running while the screen is paused.
     */
    private ViewEffectAnimator viewEffectAnimator;

    /**
     * Static, so the flag is shared by every instance of this activity rather than held per
     * screen.
     */
    public static boolean resumed = false;
    /**
     * Only the length of this array is read here: loadRandomTags makes one tag per entry and takes
     * each tag's text from wallpaperCategoryTitles at the same index, so that array needs at least
     * seven entries.
     */
    public static String[] categories = {"Abstract", "Animal", "Building", "Airplane", "Car", "Road", "iPhone7"};
    Button nativeButton;
    Button previewButton;
    Button previewOnlineButton;
    private List tags;
    private InnTagView tagView;
    /**
     * Request code for the gallery pick; onActivityResult acts on a result only when its code
     * equals this value, so any other request returning here is ignored.
     */
    private static int pickRequestCode = 1;
    RoundedImageView s6Preview;
    RoundedImageView s7Preview;
    Button waterButton;
    /**
     * Copy of the select_wallpaper extra, -1 when the caller sent none. Any other value makes a
     * finished selection broadcast notifyEdgeShow and close the screen.
     */
    public int from_which = -1;
    private TextView enableText = null;
    private Button enableButton = null;
    TextView fLabel;
    private FullScreenAdvert fullScreenAdvert;
    private static int[] colors = new int[]{
            -955103, -1396735, -9392626, -16732001, -15750429,
            -971158, -1, -6543440, -12758069
    };
    View themeIconLayout;
    View blurLayout;
    View waterLayout;
    Button blurButton;
    View selectIconLayout;
    View selectIconLayout2;
    View nativeIconLayout;

    /**
     * Shows the full-screen advert after its delay. Any exception is reported through
     * EventReporter instead of propagating, so a failing advert cannot break the s7 click handler
     * that calls this after its selection is already stored.
     */
    public void showAdvert() {
        try {

            fullScreenAdvert.showWithDelay();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Preview images for the icon styles; in initViews only categoryNone and categorySamsung
     * receive an image, from drawable resources.
     */
    RoundedImageView categorySamsung, categoryIos, categoryLove, categoryS, categoryA, categoryF, categoryNone;

    /**
     * Runs once per instance. View lookups, settings reads and listener wiring are left to
     * initViews in onResume, so this method only prepares the layout, the license checker, the
     * launch mode and the advert.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect_select);
        final View statusBar = findViewById(R.id.status_bar);
        // The status bar view is made visible only on API 19 and later; on older releases it keeps
        // whatever visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }
        LinearLayout rootView = findViewById(R.id.root);
        // Only devices flagged with a navigation bar get the extra bottom margin; elsewhere the
        // root keeps its layout margin.
        if (AppConfig.hasNavigationBar) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            // The bottom margin is the gap between AppConfig.realScreenHeight and the current display height.
            // For example, realScreenHeight 1920 with heightPixels 1800 gives 120 px. A realScreenHeight below the
            // display height gives a negative margin.
            lp.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
            rootView.setLayoutParams(lp);
        }

        // The title joins two string resources with a single space between them.
        TextView title = ((TextView) findViewById(R.id.title));
        title.setText(getString(R.string.search_tab_themes) + " " + getString(R.string.wallpaper));
        // edgeChecker stays null when hasBought is set. Every handler that uses it checks hasBought
        // and null first.
        if (!AppConfig.hasBought)
            edgeChecker = SettingsManager.getInstance(getApplicationContext());
        // Read once here; the click handlers re-read the same extra from the same launch intent,
        // so they see this same value.
        from_which = getIntent().getIntExtra("select_wallpaper", -1);

        viewEffectAnimator = new ViewEffectAnimator();
        // Created here rather than in onResume so that onResume's showWithDelay and onDestroy's
        // destroy both have an instance to work on.
        fullScreenAdvert = new FullScreenAdvert(this, "EffectSelectActivity");
    }

    /**
     * Builds the full image address by prefixing the fixed preview host to the given file name,
     * then hands address and target view to ImageLoader to fetch and display.
     */
    void loadPreview(ImageView imageView, String path) {
        ImageLoader.getInstance().load("http://previews.example/" + path, imageView);
    }

    /**
     * Called from every onResume, so each return to this screen re-reads stored settings, redraws
     * every checkbox and attaches fresh listeners that replace the earlier ones. Handlers created
     * in the inner block use blurButton and tagView, which are assigned further down in this
     * method; that works only because clicks arrive after this method has returned.
     */
    void initViews() {

        {
            themeIconLayout = findViewById(R.id.select_icon_theme);
            categorySamsung = findViewById(R.id.image_category_samsung);

            categoryIos = findViewById(R.id.image_category_ios);
            categoryLove = findViewById(R.id.image_category_love);
            categoryS = findViewById(R.id.image_category_s);
            categoryA = findViewById(R.id.image_category_a);
            categoryF = findViewById(R.id.image_category_f);
            categoryNone = findViewById(R.id.image_category_none);
            s6Preview = findViewById(R.id.image_s6_layout);
            s7Preview = findViewById(R.id.image_s7_layout);
            categoryNone.setImageResource(R.drawable.ic_launcher4);
            loadPreview(s6Preview, "preview4.PNG");
            categorySamsung.setImageResource(R.drawable.iphonex);
            loadPreview(s7Preview, "preview16.png");


            enableText = findViewById(R.id.enable_txt);
            enableButton = findViewById(R.id.btn_3d_contact_enable);

            enableButton.setOnClickListener(this);
            selectIconLayout = findViewById(R.id.select_icon);
            selectIconLayout2 = findViewById(R.id.select_icon2);
            nativeIconLayout = findViewById(R.id.native_icon);
            fLabel = findViewById(R.id.f_text);


            // Stored values take precedence; the current static value is used only as the fallback
            // when the key has never been written.
            AppConfig.support3dContact = preferences.getBoolean("support_3d_contact", AppConfig.support3dContact);
            AppConfig.iconType = preferences.getInt("type_icon", AppConfig.iconType);
            // Both the label and the checkbox background are derived from support3dContact as just
            // read from preferences, so they always agree when the screen is shown.
            if (AppConfig.support3dContact)
                enableText.setText(R.string.settings_subappbar_switch_on);
            else
                enableText.setText(R.string.settings_subappbar_switch_off);
            if (AppConfig.support3dContact)
                enableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            else
                enableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            enableButton.setOnClickListener(this);
            final View edgeIconLayout = findViewById(R.id.edge_icon_setting_ll);


            // Tapping the row itself only animates it; no setting changes until one of its inner
            // buttons is pressed.
            edgeIconLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEffectAnimator.animatePress(edgeIconLayout);

                }
            });


            nativeButton = edgeIconLayout.findViewById(R.id.native_button);
            nativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The gallery pick is started inside the Runnable passed to
                    // requestStoragePermission; its result comes back to onActivityResult under
                    // pickRequestCode.
                    requestStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, pickRequestCode);
                        }
                    }, false, true);

                }
            });

            previewButton = edgeIconLayout.findViewById(R.id.preview_button);

            previewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ThemeSelection fields are static and keep their values between screens,
                    // so every caller clears all four open flags and sets startTab explicitly
                    // before opening the picker rather than relying on earlier values.
                    try {
                        ThemeSelection.openEdgeThemes = false;
                        ThemeSelection.openThemes = false;
                        ThemeSelection.openNotificationSounds = false;
                        ThemeSelection.openVideos = false;
                        ThemeSelection.startTab = 2;
                        openWallpaperPicker();
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

            previewOnlineButton = edgeIconLayout.findViewById(R.id.preview_button2);
            previewOnlineButton.setText(getString(R.string.wallpaper) + " Online");
            // Sets the same flags and tab 2 as the preview button, then opens the same picker, but
            // without a try/catch around the call.
            previewOnlineButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ThemeSelection.openEdgeThemes = false;
                    ThemeSelection.openThemes = false;
                    ThemeSelection.openNotificationSounds = false;
                    ThemeSelection.openVideos = false;
                    ThemeSelection.startTab = 2;
                    openWallpaperPicker();

                }
            });

            final View s6Layout, s7Layout;
            s6Layout = edgeIconLayout.findViewById(R.id.s6_layout);
            final Button s6Button = edgeIconLayout.findViewById(R.id.s6_button);
            s7Layout = edgeIconLayout.findViewById(R.id.s7_layout);
            final Button s7Button = edgeIconLayout.findViewById(R.id.s7_button);


            // isS6Effect picks between the two mutually exclusive effect rows: true checks s6Button,
            // false checks s7Button.
            if (AppConfig.isS6Effect) {
                s6Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            } else {
                s6Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            }

            // The s6 choice is not gated: it stores true, redraws both checkboxes from the new
            // value, then closes the screen when launched with select_wallpaper.
            s6Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.isS6Effect = true;
                    editor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
                    editor.commit();
                    viewEffectAnimator.animatePress(v);

                    // isS6Effect was set to true just above, so only the first branch runs in this
                    // handler.
                    if (AppConfig.isS6Effect) {
                        s6Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    } else {
                        s6Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                        s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    }


                    // getIntent returns the launch intent, so this re-read yields the same value
                    // onCreate stored in from_which.
                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }
                }
            });

            // Gated choice. The press animates first, then a non-bought user with a checker
            // returns here unless the s7 type is unlocked or has a trial left. Example: locked
            // with no trial leaves isS6Effect and both checkboxes unchanged.
            s7Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEffectAnimator.animatePress(v);
                    if (!AppConfig.hasBought)
                        if (edgeChecker != null && !edgeChecker.isUnlocked(SettingsManager.EdgeType.s7_edge_type) && !edgeChecker.isTrialAvailable(SettingsManager.EdgeType.s7_edge_type)) {
                            return;
                        }
                    // Reached only when the gate passed or hasBought is set; the false value is
                    // committed before the checkboxes are redrawn from it.
                    AppConfig.isS6Effect = false;
                    editor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
                    editor.commit();


                    if (AppConfig.isS6Effect) {
                        s6Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    } else {
                        s6Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                        s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    }


                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    // finish only schedules the close; execution continues, so the advert check
                    // below still runs within the same click.
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }

                    // The advert is shown only after the s7 effect is chosen, and only when
                    // advertEnabled is set and hasBought is not.
                    if (AppConfig.advertEnabled && !AppConfig.hasBought)
                        showAdvert();

                }
            });


            // Rows and checkboxes for the eight icon styles, indexed by icon type in the buttons
            // array below. f_layout is hidden at once, so index 7 has no visible row and is only
            // checked as the non-default-skin marker.
            final View samsungLayout, iosLayout, cartoonLayout, noneLayout, loveLayout, sLayout, aLayout, fLayout;
            samsungLayout = findViewById(R.id.samsung_layout);
            final Button samsungButton = findViewById(R.id.samsung_button);
            iosLayout = findViewById(R.id.ios_layout);
            final Button iosButton = findViewById(R.id.ios_button);
            cartoonLayout = findViewById(R.id.cartoon_layout);
            final Button cartoonButton = findViewById(R.id.cartoon_button);
            noneLayout = findViewById(R.id.none_layout);
            final Button noneButton = findViewById(R.id.none_button);
            loveLayout = findViewById(R.id.love_layout);
            final Button loveButton = findViewById(R.id.love_button);
            sLayout = findViewById(R.id.s_layout);
            final Button sButton = findViewById(R.id.s_button);
            aLayout = findViewById(R.id.a_layout);
            final Button aButton = findViewById(R.id.a_button);
            fLayout = findViewById(R.id.f_layout);
            fLayout.setVisibility(View.GONE);
            final Button fButton = findViewById(R.id.f_button);


            final Button previewThemeButton;
            previewThemeButton = findViewById(R.id.preview_button_theme);
            previewThemeButton.setText(getString(R.string.search_tab_themes) + " Online");
            // Only the online theme button sets openEdgeThemes to true, and it opens ThemeStoreActivity
            // instead of the wallpaper picker.
            previewThemeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEffectAnimator.animatePress(v);
                    try {
                        ThemeSelection.openEdgeThemes = true;
                        ThemeSelection.openThemes = false;
                        ThemeSelection.openNotificationSounds = false;
                        ThemeSelection.openVideos = false;
                        startActivity(new Intent(EffectSettingactivity.this, ThemeStoreActivity.class));
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }

                }
            });


            // Index in this array is the stored icon type (index 7 marks a non-default skin)
            final Button[] buttons = new Button[]{
                    samsungButton, iosButton, noneButton, cartoonButton, loveButton, sButton, aButton, fButton
            };

            // Checks exactly one button from iconType and the skin state. Example: iconType 0 with
            // the default skin checks index 0; iconType 0 with another skin checks index 7;
            // iconType 5 checks index 5; every other index is unchecked.
            for (int i = 0; i < buttons.length; i++) {

                if (AppConfig.iconType == 0 && 0 == i && SkinConfig.isDefaultSkin(this))
                    buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                else if (AppConfig.iconType == 0 && 7 == i && !SkinConfig.isDefaultSkin(this))
                    buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                else if (AppConfig.iconType != 0 && AppConfig.iconType == i)
                    buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                else
                    buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

            }
            // The theme icon row appears only for type 0 under a non-default skin, the same case
            // in which index 7 is checked above.
            if (AppConfig.iconType == 0 && !SkinConfig.isDefaultSkin(this))
                themeIconLayout.setVisibility(View.VISIBLE);
            else
                themeIconLayout.setVisibility(View.GONE);
            samsungLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 and type 2 are the only icon choices that also update
                    // DesktopConfig.themeType through saveThemeType.
                    AppConfig.iconType = 0;
                    saveThemeType();
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();

                    // Choosing type 0 asks SkinManager to restore the default theme when another
                    // skin is active; nothing is restored when the default is already in use.
                    if (!SkinConfig.isDefaultSkin(EffectSettingactivity.this)) {
                        SkinManager.getInstance().restoreDefaultTheme();
                    }


                    viewEffectAnimator.animatePress(v);

                    // Unlike the other icon handlers, this loop tests the skin state instead of
                    // iconType, so it checks index 0 when the skin now reports default and index 7
                    // otherwise.
                    for (int i = 0; i < buttons.length; i++) {
                        if (0 == i && SkinConfig.isDefaultSkin(EffectSettingactivity.this))
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else if (7 == i && !SkinConfig.isDefaultSkin(EffectSettingactivity.this))
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }
                    if (AppConfig.iconType == 0 && !SkinConfig.isDefaultSkin(EffectSettingactivity.this))
                        themeIconLayout.setVisibility(View.VISIBLE);
                    else
                        themeIconLayout.setVisibility(View.GONE);

                    // reloadAll runs after type_icon is committed; it receives true here and in
                    // every icon handler that keeps wallpaper support on, and false only in the
                    // none handler.
                    AppDataManager.getInstance().reloadAll(true);

                    // Picking this style turns wallpaper support on, so the blur checkbox is drawn
                    // unchecked; local and web wallpaper are then both switched off and their rows
                    // hidden.
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();
                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    // Both flags were set to false just above, so this branch always runs and
                    // resets the stored wallpaper id to 0.
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }


                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }

                }
            });

            // Gated by the iphone edge type. The press animates before the check, so a locked tap
            // still animates but stores nothing.
            iosLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEffectAnimator.animatePress(v);
                    if (!AppConfig.hasBought)
                        if (edgeChecker != null && !edgeChecker.isUnlocked(SettingsManager.EdgeType.iphone) && !edgeChecker.isTrialAvailable(SettingsManager.EdgeType.iphone)) {
                            return;
                        }
                    // Type 1 is not mapped through saveThemeType here, so DesktopConfig.themeType
                    // keeps its earlier value after this choice.
                    AppConfig.iconType = 1;
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();


                    viewEffectAnimator.animatePress(v);

                    // Type 1 is iosButton's index, so the loop checks only that button and clears
                    // the rest, including index 7.
                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.iconType == i)
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }


                    AppDataManager.getInstance().reloadAll(true);

                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }
                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);

                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }
                }
            });


            // Not gated; sets type 3, which indexes cartoonButton, and then applies the same
            // wallpaper reset as the other wallpaper-keeping styles.
            cartoonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.iconType = 3;
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();


                    viewEffectAnimator.animatePress(v);

                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.iconType == i)
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }


                    AppDataManager.getInstance().reloadAll(true);

                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    // Both flags are false at this point, so the id is always reset to 0 and the
                    // tag view's selection is moved to it; this handler alone updates the tag
                    // selection.
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                        tagView.setSelectView(AppConfig.wallpaperId);
                    }
                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }

                }
            });

            // Type 2 turns wallpaper support off as well as the local and web sources, and calls
            // saveThemeType, which maps it to theme 5. Unlike the other icon handlers, it leaves
            // the stored wallpaper id as it was.
            noneLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppConfig.iconType = 2;
                    saveThemeType();
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();


                    viewEffectAnimator.animatePress(v);

                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.iconType == i)
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }
                    // Passes false to reloadAll, the only icon handler to do so, matching the
                    // wallpaper support it turns off below.
                    AppDataManager.getInstance().reloadAll(false);

                    AppConfig.localWallpaperEnable = false;
                    AppConfig.edgeWallpaperWebEnable = false;
                    AppConfig.supportWallpaper = false;
                    editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                    editor.commit();
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();

                    // supportWallpaper is now false, so the blur checkbox is always drawn checked
                    // here.
                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    nativeIconLayout.setVisibility(View.GONE);

                    selectIconLayout2.setVisibility(View.GONE);

                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }


                }
            });

            // Gated by the cartoon edge type before any state changes or animation; a locked tap
            // with no trial left does nothing at all.
            loveLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppConfig.hasBought)
                        if (edgeChecker != null && !edgeChecker.isUnlocked(SettingsManager.EdgeType.cartoon) && !edgeChecker.isTrialAvailable(SettingsManager.EdgeType.cartoon)) {
                            return;
                        }
                    // Type 4 indexes loveButton, so the loop below checks only that button.
                    AppConfig.iconType = 4;
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();


                    viewEffectAnimator.animatePress(v);

                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.iconType == i)
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }


                    AppDataManager.getInstance().reloadAll(true);

                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }
                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }
                }
            });

            // Gated by the song edge type; as with the love row, the return happens before the
            // press animation.
            sLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppConfig.hasBought)
                        if (edgeChecker != null && !edgeChecker.isUnlocked(SettingsManager.EdgeType.song) && !edgeChecker.isTrialAvailable(SettingsManager.EdgeType.song)) {
                            return;
                        }
                    // Type 5 indexes sButton, so the loop below checks only that button.
                    AppConfig.iconType = 5;
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();

                    viewEffectAnimator.animatePress(v);

                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.iconType == i)
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }
                    AppDataManager.getInstance().reloadAll(true);

                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }

                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }


                }
            });

            // Gated by the aroma edge type before any change is stored.
            aLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppConfig.hasBought)
                        if (edgeChecker != null && !edgeChecker.isUnlocked(SettingsManager.EdgeType.aroma) && !edgeChecker.isTrialAvailable(SettingsManager.EdgeType.aroma)) {
                            return;
                        }
                    // Type 6 indexes aButton, so the loop below checks only that button.
                    AppConfig.iconType = 6;
                    editor.putInt("type_icon", AppConfig.iconType);
                    editor.commit();

                    viewEffectAnimator.animatePress(v);

                    for (int i = 0; i < buttons.length; i++) {
                        if (AppConfig.iconType == i)
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        else
                            buttons[i].setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }
                    AppDataManager.getInstance().reloadAll(true);

                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", true);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);
                    AppConfig.localWallpaperEnable = false;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    nativeIconLayout.setVisibility(View.GONE);
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    selectIconLayout2.setVisibility(View.GONE);
                    if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                        AppConfig.wallpaperId = 0;
                        editor.putInt("wallpaper_id", AppConfig.wallpaperId);
                        editor.commit();
                    }

                    Intent intent = getIntent();
                    from_which = intent.getIntExtra("select_wallpaper", -1);
                    Log.i("1021", "from_which " + from_which);
                    if (from_which != -1) {
                        notifyEdgeShow();
                        finish();
                    }


                }
            });

            fLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }


        // Runs on every resume, replacing the static AppConfig values with stored ones before the
        // blur, water and tag views are drawn from them.
        AppConfig.supportWallpaper = preferences.getBoolean("support_wallpaper", AppConfig.supportWallpaper);
        AppConfig.wallpaperId = preferences.getInt("wallpaper_id", AppConfig.wallpaperId);
        AppConfig.localWallpaper = preferences.getString("local_wallpaper", AppConfig.localWallpaper);
        AppConfig.localWallpaperEnable = preferences.getBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
        AppConfig.wallpaperWater = preferences.getBoolean("wallpaperWater", AppConfig.wallpaperWater);
        blurLayout = findViewById(R.id.blur_layout);
        blurButton = findViewById(R.id.blur_button);


        // The blur checkbox shows the inverse of supportWallpaper: checked means wallpaper support
        // is off.
        if (!AppConfig.supportWallpaper)
            blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        else
            blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);


        waterLayout = findViewById(R.id.water_layout);
        waterButton = findViewById(R.id.water_button);


        if (AppConfig.wallpaperWater)
            waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        else
            waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        // Each tap flips wallpaperWater, commits it and redraws the checkbox from the new value;
        // no other setting changes.
        waterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEffectAnimator.animatePress(v);

                AppConfig.wallpaperWater = !AppConfig.wallpaperWater;

                editor.putBoolean("wallpaperWater", AppConfig.wallpaperWater);
                editor.commit();
                if (AppConfig.wallpaperWater)
                    waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                else
                    waterButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

            }
        });

        // Each tap flips supportWallpaper. Example: stored true, one tap gives false, which is
        // committed and draws the blur checkbox checked.
        blurLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewEffectAnimator.animatePress(v);

                AppConfig.supportWallpaper = !AppConfig.supportWallpaper;

                editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                editor.commit();
                if (!AppConfig.supportWallpaper)
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                else
                    blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);


                if (AppConfig.supportWallpaper)
                    tagView.setVisibility(View.VISIBLE);


            }
        });

        // Must be assigned before loadRandomTags runs, since that method skips all its work when
        // tagView is null.
        tagView = findViewById(R.id.wallpapers);
        tagView.setInnTagClickListem(this);

        // All three wallpaper-source rows start hidden; loadRandomTags then shows at most one of
        // them, chosen by the stored local and web flags.
        selectIconLayout.setVisibility(View.GONE);
        selectIconLayout2.setVisibility(View.GONE);
        nativeIconLayout.setVisibility(View.GONE);
        loadRandomTags();

        if (AppConfig.supportWallpaper)
            tagView.setVisibility(View.VISIBLE);
    }

    /**
     * Normal tag colors; loadRandomTags only ever picks indices 0 through 5 from this array.
     */
    private int[] tagColors = new int[]{
            -955103, -1396735, -9392626, -16732001, -15750429,
            -971158, -1, -6543440, -12758069
    };

    /**
     * Read at the same index as tagColors, so a tag's normal and pressed colors come from one
     * palette position.
     */
    private int[] tagBackgrounds = new int[]{
            -955103, -1396735, -9392626, -16732001, -15750429,
            -971158, -1, -6543440, -12758069
    };


    // Builds one tag per wallpaper category, colored from the first six palette entries
    private void loadRandomTags() {
        if (tagView != null) {
            // The list is kept across resumes and cleared before refilling, so repeated onResume
            // calls do not pile up duplicate tags.
            if (tags == null) {
                tags = new ArrayList();
            } else {
                tags.clear();
            }
            int randomInt;
            int length = categories.length;
            for (int i = 0; i < length; i++) {
                // tagColors.length - 3 is 6, so the product lies in [0, 6), truncates to 0..5 and
                // becomes 1..6 after adding 1. Example: Math.random() returning 0.5 gives 3.0,
                // then 3, then 4, and index 3 is used below.
                randomInt = (int) (Math.random() * (tagColors.length - 3)) + 1;
                Math.random();

                TagItem tag = new TagItem();
                tag.setText(getString(VideoRingWallpaperTabActivity.wallpaperCategoryTitles[i]));
                tag.setNormalColor(tagColors[randomInt - 1]);
                // The AND keeps the three color bytes and only the alpha bits present in 0x99.
                // Example: an opaque color's alpha 0xFF becomes 0x99, so the pressed color is a
                // partly transparent version of the normal one.
                tag.setPressedColor(tagBackgrounds[randomInt - 1] & 0x99ffffff);
                // onTagClick adds 1 to this zero-based position to get
                // ThemeSelection.startTab, so the first tag opens index 1.
                tag.position = i;
                tags.add(tag);
            }
            // Tags are rebuilt with fresh random colors on every resume, so their colors may
            // change each time the screen returns.
            tagView.setTags(tags);

            // Local only shows the native icon row, web only shows select_icon2, neither hides all
            // three. With both flags true no branch matches and the rows keep the hidden state
            // initViews gave them.
            if (!AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                selectIconLayout.setVisibility(View.GONE);
                selectIconLayout2.setVisibility(View.GONE);
                nativeIconLayout.setVisibility(View.GONE);

            } else if (AppConfig.localWallpaperEnable && !AppConfig.edgeWallpaperWebEnable) {
                selectIconLayout.setVisibility(View.GONE);
                selectIconLayout2.setVisibility(View.GONE);
                nativeIconLayout.setVisibility(View.VISIBLE);
            } else if (!AppConfig.localWallpaperEnable && AppConfig.edgeWallpaperWebEnable) {
                selectIconLayout2.setVisibility(View.VISIBLE);
                selectIconLayout.setVisibility(View.GONE);
                nativeIconLayout.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Calls initViews on every resume so that settings changed on other screens, such as the local
     * wallpaper or skin, are redrawn on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        initViews();

        // resumed and effectSelectShown are set here and never cleared in this class.
        AppConfig.effectSelectShown = true;

        fullScreenAdvert.showWithDelay();


    }

    /**
     * Stopping the animator here means no press animation keeps running while the activity is in
     * the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        viewEffectAnimator.stopAll();
    }

    @Override
    protected void onDestroy() {
        // fullScreenAdvert is created in onCreate, so it is never null here.
        fullScreenAdvert.destroy();
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;

        }
    }


    /**
     * Maps the tag's zero-based position to a one-based picker tab. Example: the tag at position 2
     * sets startTab 3 before the picker opens; any exception from opening it is reported.
     */
    @Override
    public void onTagClick(TagItem tag) {

        try {
            ThemeSelection.openEdgeThemes = false;
            ThemeSelection.openThemes = false;
            ThemeSelection.openNotificationSounds = false;
            ThemeSelection.openVideos = false;
            ThemeSelection.startTab = tag.position + 1;
            openWallpaperPicker();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Handles the gallery pick started from nativeButton. A successful pick switches the wallpaper
     * source to the chosen local file and may close the screen, as the click handlers do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("1225", "onActivityResult 1111");
        // Cancelled picks, other request codes and a missing data intent are ignored entirely.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && null != data) {
            Cursor cursor = null;
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // If the query returns null or no rows, the following calls throw; the catch below
                // reports it and the rest of this block, including the launch-mode check, is
                // skipped.
                cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Only a non-empty path changes settings. A null or empty DATA value leaves every
                // setting as it was, though the launch-mode check below still runs.
                if (cursor.getString(columnIndex) != null && !cursor.getString(columnIndex).isEmpty()) {
                    AppConfig.localWallpaper = cursor.getString(columnIndex);
                    // Local and web sources are kept exclusive: local is turned on and web off,
                    // with both committed before the path itself is stored.
                    AppConfig.localWallpaperEnable = true;
                    editor.putBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);
                    editor.commit();
                    AppConfig.edgeWallpaperWebEnable = false;
                    editor.putBoolean("edge_wallpaper_web_enable", AppConfig.edgeWallpaperWebEnable);
                    editor.commit();
                    editor.putString("local_wallpaper", AppConfig.localWallpaper);
                    editor.commit();
                    Log.i("1021", "local_wallpaper " + AppConfig.localWallpaper);
                    try {
                        // Re-fetched and wrapped in its own try so that a failure here is reported
                        // without skipping the tag and blur updates that follow.
                        nativeIconLayout = findViewById(R.id.native_icon
                        );
                        nativeIconLayout.setVisibility(
                                View.VISIBLE);

                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    // Passing -1 clears the tag selection, since the wallpaper now comes from the
                    // local file rather than a category.
                    tagView.setSelectView(-1);
                    // A local wallpaper turns wallpaper support on, so the blur checkbox is
                    // redrawn unchecked.
                    AppConfig.supportWallpaper = true;
                    editor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                    editor.commit();

                    if (!AppConfig.supportWallpaper)
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    else
                        blurButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    if (AppConfig.supportWallpaper)
                        tagView.setVisibility(View.VISIBLE);

                }

                // Runs after a successful query whether or not a path was found, so a
                // select_wallpaper launch closes even when no path was stored.
                Intent intent = getIntent();
                from_which = intent.getIntExtra("select_wallpaper", -1);
                Log.i("1021", "from_which " + from_which);
                if (from_which != -1) {
                    notifyEdgeShow();
                    finish();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            } finally {
                // The cursor is closed on every path through the try, including after an
                // exception, whenever a query returned one.
                if (cursor != null)
                    cursor.close();
            }

        }
    }

    /**
     * Only logs when the garbage collector finalizes this instance; it changes no state.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d("tag0407", "====Effect has been recycled!");

    }


    /**
     * Passes only is4KWallpaper to the picker; the tab and open flags travel through the static
     * ThemeSelection fields that each caller sets first.
     */
    public void openWallpaperPicker() {
        Intent intent = new Intent(EffectSettingactivity.this, VideoRingWallpaperTabActivity.class);
        intent.putExtra("is4KWallpaper", true);
        startActivity(intent);
    }

    /**
     * Sends a broadcast with the action com.smart.show_edge and no extras; no receiver for it is
     * registered in this class.
     */
    public void notifyEdgeShow() {
        sendBroadcast(new Intent("com.smart.show_edge"));
    }


    // Maps the selected icon type to the desktop theme id and stores it
    public void saveThemeType() {
        // Icon types 0..7 map to themes 0, 1, 5, 2, 2, 3, 4, 6, so types 3 and 4 share theme 2.
        // Example: type 2 stores theme 5. Any other value keeps the current DesktopConfig.themeType
        // but still writes it to the theme key. Only the type 0 and type 2 handlers call this.
        switch (AppConfig.iconType) {
            case 0:
                DesktopConfig.themeType = 0;
                break;
            case 1:
                DesktopConfig.themeType = 1;
                break;
            case 2:
                DesktopConfig.themeType = 5;
                break;
            case 3:
                DesktopConfig.themeType = 2;
                break;
            case 4:
                DesktopConfig.themeType = 2;
                break;
            case 5:
                DesktopConfig.themeType = 3;
                break;
            case 6:
                DesktopConfig.themeType = 4;
                break;
            case 7:
                DesktopConfig.themeType = 6;
                break;
            default:
                break;
        }
        editor.putInt("theme", DesktopConfig.themeType);
        editor.commit();
    }
}
