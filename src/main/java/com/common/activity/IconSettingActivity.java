/*
 * Builds a settings screen for the edge icon, where the user picks one of three icon styles, a
 * side, a colour swatch, a size and a transparency. Each choice is committed at once through the
 * shared SharedPreferences editor and mirrored into static AppConfig fields, and most choices are
 * followed by a broadcast with no extras so a receiver can redraw from that saved state. initViews
 * wires every control, and the style handlers and the grid adapter all funnel into
 * setupColorPicker, which rebuilds both swatch panels and the previews for whichever style is
 * current. The style is held in two flags: edgeTypeIsCircle wins, then edgeTypeIsPinkLove, and
 * both false means the plain edge style. Styles and grid icons other than the first are gated
 * through AdManager unless AppConfig.allUnlocked is set.
 */
package com.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.common.AppConfig;
import com.common.data.app.EasyController;
import com.common.tool.BitmapHelper;
import com.common.tool.ads.AdManager;
import com.common.tool.facebook.MyFacebookNativeAdvert;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;

/**
 * Lint is told the class targets JELLY_BEAN; the newer window calls such as setStatusBarColor are
 * still guarded by the SDK_INT checks in onCreate.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class IconSettingActivity extends Activity implements OnClickListener {
    /**
     * Drawable ids for the icon grid, one per cell; EdgeIconAdapter takes its row count from this
     * array's length, and position 0 is the one cell that needs no unlock.
     */
    public static int[] iconResIds = {
                    R.drawable.btn_assistivetouch_pressed
            };
    /**
     * Display names shown in loveText, indexed by grid position. There is an entry for
     * every row getCount() reports.
     */
    public static String[] iconNames = {
                    "Pink Love",
                    "Crystal",
                    "Crystal",
                    "Crystal",
                    "Crystal",
                    "iPhone",
                    "Rainbow",
                    "Hello Kitty",
                    "Captain America",
                    "Hippo",
                    "Butterfly",
                    "Butterfly",
                    "Rabbit",
                    "Mikey",
                    "Doraemon",
                    "lotus flower",
                    "Rose",
                    "Rose",
                    "Rose",
                    "Rose"
            };
    public static int flagIconRes = R.drawable.float_used_flag;

    /**
     * Order matters here: the no-title feature is requested before setContentView, the window
     * flags are set before the layout is inflated, and prefs and prefsEditor are fetched before
     * initViews, which reads them throughout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature throws if it is called after content has been added, so it must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // From KITKAT up to just below M the bars are only made translucent; from M up they are
        // made fully transparent instead, with the layout extended beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Any exception from the M-and-up window calls is only printed, so the screen still
            // loads with the default bars.
            try {

                Window window = getWindow();
                // The translucent flags are cleared first because the status and navigation bar
                // colours set below are not honoured while those flags are on.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION );
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor and
                // setNavigationBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

        setContentView(R.layout.icon_setting_activity);
        // The status_bar view is shown only on KITKAT and up, the same versions where the branches
        // above let content run under the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View title = findViewById(R.id.status_bar);
            title.setVisibility(View.VISIBLE);
        }

        // Screen metrics are cached in static AppConfig fields; screenHeight is raised to the full
        // height from computeFullHeight when the display metrics report less.
        AppConfig.baseSize = getResources().getDisplayMetrics().widthPixels;
        AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppConfig.fullHeight = AppConfig.computeFullHeight(this.getApplicationContext());
        // needsBottomMargin is static and this class only ever sets it to true, so once set it
        // stays set for later launches in the same process and the margin below is applied again
        // each time.
        if (AppConfig.screenHeight < AppConfig.fullHeight) {
            AppConfig.screenHeight = AppConfig.fullHeight;
            AppConfig.needsBottomMargin = true;
        }

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.root);

        if (AppConfig.needsBottomMargin) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            // The margin is the height the display metrics leave out: with heightPixels 1920 and
            // fullHeight 2040 the root gets a bottom margin of 2040 - 1920 = 120 px.
            lp.bottomMargin = AppConfig.fullHeight - this.getResources().getDisplayMetrics().heightPixels;
            mainLayout.setLayoutParams(lp);
        }

        // Preferences come from the Application object, which must be an EasyController or this
        // cast throws ClassCastException; every read and write on this screen goes through this
        // one prefs and prefsEditor pair.
        prefs = ((EasyController) this.getApplicationContext()).preferences;
        prefsEditor = ((EasyController) this.getApplicationContext()).editor;

        // initViews runs before iconChecker is assigned; that works because iconChecker is only
        // read inside click handlers, which cannot fire until onCreate has returned.
        initViews();

        // iconChecker stays null when everything is unlocked; every handler tests
        // AppConfig.allUnlocked first and consults iconChecker only in the locked branch.
        if (!AppConfig.allUnlocked) {
            iconChecker = AdManager.from(this.getApplicationContext());
        }

        if (!AppConfig.allUnlocked)
            iconChecker = AdManager.from(this.getApplicationContext());

    }

    /**
     * Wires every control from saved state. Three ordering rules hold: initial checkbox and
     * SeekBar values are set before their listeners are attached, so startup fires no broadcasts
     * and rewrites no preferences; setupColorPicker runs only after the preview views are found;
     * and iconGrid gets its adapter last, before any click can reach the handlers that call
     * iconGrid.getAdapter().
     */
    void initViews() {

        // The advert block runs only when adverts are enabled and not everything is unlocked; the
        // saved show_icon_setting_advert_native flag, falling back to the current
        // AppConfig.showAdvert, decides whether the native advert view shows.
        if (AppConfig.advertEnabled && !AppConfig.allUnlocked) {
            MyFacebookNativeAdvert native_advert_ll = (MyFacebookNativeAdvert) findViewById(R.id.advert_layout);
            AppConfig.showAdvert = prefs.getBoolean("show_icon_setting_advert_native", AppConfig.showAdvert);
            if (AppConfig.showAdvert) {
                native_advert_ll.setShowAdvert(true);
            } else {
                native_advert_ll.setShowAdvert(false);
            }
        }

        // An empty listener still makes the settings view clickable, so taps on it are consumed
        // rather than passed to views behind it.
        findViewById(R.id.settings).setOnClickListener(new OnClickListener () {

            @Override
            public void onClick(View v) {

            }

        });

        enableText = (TextView) findViewById(R.id.enable_txt);
        contactEnableButton = (Button) findViewById(R.id.btn_3d_contact_enable);
        contactEnableButton.setOnClickListener(this);
        // The 3D-contact switch shows the saved support_3d_contact value, falling back to the
        // in-memory AppConfig value when no key is stored; its clicks go to this activity's
        // onClick.
        AppConfig.support3dContact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);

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

        // Registering the activity again replaces the identical listener set above, so the button
        // still has a single listener.
        contactEnableButton.setOnClickListener(this);


        // The style flags are loaded once here; because the circle flag is tested first
        // everywhere, the screen behaves as the circle style if both flags were saved true.
        AppConfig.edgeTypeIsCircle = prefs.getBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
        AppConfig.edgeTypeIsPinkLove = prefs.getBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);


        // edgeIconSettingsView is the container every later lookup is scoped to, so ids resolve
        // inside this block even if the same id appears elsewhere in the layout.
        edgeIconSettingsView = (View) findViewById(R.id.edge_icon_setting_ll);



        edgeIconSettingsView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The preview button only closes the screen; every setting has already been committed by
        // the time it is pressed.
        previewButton = (Button) edgeIconSettingsView.findViewById(R.id.preview_button);
        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IconSettingActivity.this.finish();
            }
        });


        toggleLayout = (RelativeLayout) edgeIconSettingsView.findViewById(R.id.edge_icon_setting_relative_layout);
        colorImagesPanel = (LinearLayout) edgeIconSettingsView.findViewById(R.id.color_select_images);
        colorImagesPanel2 = (LinearLayout) edgeIconSettingsView.findViewById(R.id.color_select_images2);
        colorSelectIcon = (ImageView) edgeIconSettingsView.findViewById(R.id.color_select);

        settingsTitle = (TextView) edgeIconSettingsView.findViewById(R.id.edge_icon_setting_txt);

        settingsTitle.setText(getResources().getString(R.string.tts_icon));

        edgeIconPreview = (ImageView) edgeIconSettingsView.findViewById(R.id.edge_icon_1);
        circleIconPreview = (ImageView) edgeIconSettingsView.findViewById(R.id.edge_icon_2);
        circleRadio = (RadioButton) edgeIconSettingsView.findViewById(R.id.circle_radio);
        edgeRadio = (RadioButton) edgeIconSettingsView.findViewById(R.id.edge_radio);

        iphoneLayout = (RelativeLayout) edgeIconSettingsView.findViewById(R.id.iphone_layout);
        s7Layout = (RelativeLayout) edgeIconSettingsView.findViewById(R.id.s7_layout);
        loveLayout = (RelativeLayout) edgeIconSettingsView.findViewById(R.id.love_layout);

        loveText = (TextView) edgeIconSettingsView.findViewById(R.id.love_text);

        iphoneButton = (Button) edgeIconSettingsView.findViewById(R.id.iphone_button);
        s7Button = (Button) edgeIconSettingsView.findViewById(R.id.s7_button);
        loveButton = (Button) edgeIconSettingsView.findViewById(R.id.love_button);

        rightLayout = (RelativeLayout) edgeIconSettingsView.findViewById(R.id.right_layout);
        leftLayout = (RelativeLayout) edgeIconSettingsView.findViewById(R.id.left_layout);
        rightButton = (Button) edgeIconSettingsView.findViewById(R.id.right_button);
        leftButton = (Button) edgeIconSettingsView.findViewById(R.id.left_button);

        // The side checkbox images follow AppConfig.rightSide as it stands in memory; this screen
        // writes the "right" key but does not read it back.
        if (AppConfig.rightSide) {
            rightButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            leftButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        } else {
            rightButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            leftButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        }
        // Tapping a side sets the flag, swaps the two checkbox images and commits "right"; no
        // broadcast is sent, and the edge preview drawable, which depends on the side, is only
        // re-picked when setupColorPicker next runs.
        rightLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppConfig.rightSide = true;
                if (AppConfig.rightSide) {
                    rightButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    leftButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                } else {
                    rightButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    leftButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                }
                // "right" is committed on every tap, even when the side is already the one tapped.
                prefsEditor.putBoolean("right", AppConfig.rightSide);
                prefsEditor.commit();
            }
        });
        leftLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppConfig.rightSide = false;
                if (AppConfig.rightSide) {
                    rightButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    leftButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                } else {
                    rightButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    leftButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                }
                prefsEditor.putBoolean("right", AppConfig.rightSide);
                prefsEditor.commit();

            }
        });

        // Initial style state. Circle shows the round preview and checks circleRadio; pink love
        // only sets the checkbox images and leaves both previews at the visibility the layout
        // declares; the plain edge style shows the edge preview and checks edgeRadio.
        if (AppConfig.edgeTypeIsCircle) {
            edgeIconPreview.setVisibility(View.GONE);
            circleIconPreview.setVisibility(View.VISIBLE);
            circleRadio.setChecked(true);
            edgeRadio.setChecked(false);
            iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        } else if (AppConfig.edgeTypeIsPinkLove) {
            iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            circleIconPreview.setVisibility(View.GONE);
            edgeIconPreview.setVisibility(View.VISIBLE);
            circleRadio.setChecked(false);
            edgeRadio.setChecked(true);
            iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        // Row that switches to the circle style. It is allowed when everything is unlocked or
        // AdManager reports its EdgeType as unlocked or rewarded; otherwise the tap does nothing
        // and shows no message.
        iphoneLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean canIphoneIcon = false;
                if (AppConfig.allUnlocked) {
                    canIphoneIcon = true;
                } else {
                    if (iconChecker.isUnlocked(AdManager.EdgeType.iphone7)
                            || iconChecker.isRewarded(AdManager.EdgeType.iphone7))
                        canIphoneIcon = true;
                }
                if (canIphoneIcon) {
                    iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    // Both flags are written so the three styles stay exclusive; each put is
                    // committed on its own, so one tap causes two synchronous preference writes.
                    AppConfig.edgeTypeIsCircle = true;
                    AppConfig.edgeTypeIsPinkLove = false;
                    prefsEditor.putBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
                    prefsEditor.commit();
                    prefsEditor.putBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
                    prefsEditor.commit();
                    // The change broadcast carries no extras, so a receiver has to read the new
                    // style from the preferences committed just above.
                    Intent i = new Intent("com.example.edge.icon.change");
                    sendBroadcast(i);

                    // progressBar3 is the same SeekBar that later gets the size listener, so
                    // setProgress here fires onProgressChanged whenever the value changes, and
                    // that listener writes the size back after rounding through the int progress.
                    SeekBar sizeBar3 = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar3);

                    if (AppConfig.edgeTypeIsCircle) {
                        edgeIconPreview.setVisibility(View.GONE);
                        circleIconPreview.setVisibility(View.VISIBLE);
                    } else if (!AppConfig.edgeTypeIsPinkLove) {
                        circleIconPreview.setVisibility(View.GONE);
                        edgeIconPreview.setVisibility(View.VISIBLE);
                    }
                    if (AppConfig.edgeTypeIsCircle) {
                        AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                        params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                        params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                        circleIconPreview.setLayoutParams(params);
                        // Example: a saved circle size of 30.1 gives progress (int)(10.1 * 5) =
                        // 50; if that changes the bar, the listener stores 20 + 50 * 0.2 = 30.0,
                        // so sizes end up on steps of 0.2.
                        sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                    } else {

                        if (AppConfig.edgeTypeIsPinkLove) {

                        } else {
                            AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                            params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeEdge);
                            edgeIconPreview.setLayoutParams(params);
                            sizeBar3.setProgress((int)((AppConfig.sizeEdge-40)*1.25f));
                        }

                    }
                    // Both swatch panels are rebuilt because the selected index, the click wiring
                    // and the preview drawable all depend on the style just chosen; the grid is
                    // then redrawn so its selection marks disappear, since getView shows them only
                    // in pink-love mode.
                    setupColorPicker(colorImagesPanel, colorSelectIcon, edgeIconPreview, circleIconPreview);
                    setupColorPicker(colorImagesPanel2, colorSelectIcon, edgeIconPreview, circleIconPreview);
                    EdgeIconAdapter adapter = (EdgeIconAdapter) iconGrid.getAdapter();
                    adapter.notifyDataSetChanged();
                }

            }
        });
        // Same flow as the row above, but for the plain edge style: it is gated by its own
        // EdgeType and ends with both flags false, so the edge preview shows and the edge size
        // mapping is used.
        s7Layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean canS7Icon = false;
                if (AppConfig.allUnlocked) {
                    canS7Icon = true;
                } else {
                    if (iconChecker.isUnlocked(AdManager.EdgeType.s7)
                            || iconChecker.isRewarded(AdManager.EdgeType.s7)) {
                        canS7Icon = true;
                    }
                }
                if (canS7Icon) {
                    iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    AppConfig.edgeTypeIsCircle = false;
                    AppConfig.edgeTypeIsPinkLove = false;
                    prefsEditor.putBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
                    prefsEditor.commit();
                    prefsEditor.putBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
                    prefsEditor.commit();
                    Intent i = new Intent("com.example.edge.icon.change");
                    sendBroadcast(i);

                    SeekBar sizeBar3 = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar3);

                    if (AppConfig.edgeTypeIsCircle) {
                        edgeIconPreview.setVisibility(View.GONE);
                        circleIconPreview.setVisibility(View.VISIBLE);
                    } else if (!AppConfig.edgeTypeIsPinkLove) {
                        circleIconPreview.setVisibility(View.GONE);
                        edgeIconPreview.setVisibility(View.VISIBLE);
                    }
                    if (AppConfig.edgeTypeIsCircle) {
                        AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                        params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                        params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                        circleIconPreview.setLayoutParams(params);
                        sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                    } else {
                        if (AppConfig.edgeTypeIsPinkLove) {

                        } else {
                            AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                            params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeEdge);
                            edgeIconPreview.setLayoutParams(params);
                            sizeBar3.setProgress((int)((AppConfig.sizeEdge-40)*1.25f));
                        }

                    }

                    setupColorPicker(colorImagesPanel, colorSelectIcon, edgeIconPreview, circleIconPreview);
                    setupColorPicker(colorImagesPanel2, colorSelectIcon, edgeIconPreview, circleIconPreview);
                    EdgeIconAdapter adapter = (EdgeIconAdapter) iconGrid.getAdapter();
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // The pink-love row needs no unlock check. Pink love reuses sizeCircle and the round
        // preview, so its size branch matches the circle one; the grid is not redrawn here, so
        // cell marks update on the next bind or grid tap.
        loveLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                AppConfig.edgeTypeIsCircle = false;
                AppConfig.edgeTypeIsPinkLove = true;
                prefsEditor.putBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
                prefsEditor.commit();
                prefsEditor.putBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
                prefsEditor.commit();
                Intent i = new Intent("com.example.edge.icon.change");
                sendBroadcast(i);

                SeekBar sizeBar3 = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar3);

                if (AppConfig.edgeTypeIsCircle) {
                    edgeIconPreview.setVisibility(View.GONE);
                    circleIconPreview.setVisibility(View.VISIBLE);
                } else if (!AppConfig.edgeTypeIsPinkLove) {

                    circleIconPreview.setVisibility(View.GONE);
                    edgeIconPreview.setVisibility(View.VISIBLE);
                }
                if (AppConfig.edgeTypeIsCircle) {
                    AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                    params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                    params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                    circleIconPreview.setLayoutParams(params);
                    sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                } else {
                    if (AppConfig.edgeTypeIsPinkLove) {
                        AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                        params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                        params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                        circleIconPreview.setLayoutParams(params);
                        sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                    } else {
                        AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                        params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeEdge);
                        edgeIconPreview.setLayoutParams(params);
                        sizeBar3.setProgress((int)((AppConfig.sizeEdge-40)*1.25f));
                    }

                }

                setupColorPicker(colorImagesPanel, colorSelectIcon, edgeIconPreview, circleIconPreview);
                setupColorPicker(colorImagesPanel2, colorSelectIcon, edgeIconPreview, circleIconPreview);
            }
        });


        // circleRadio writes only edgeTypeIsCircle and leaves edgeTypeIsPinkLove as it was; with
        // the radio unchecked, the size branch below follows edgeTypeIsPinkLove.
        circleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    edgeIconPreview.setVisibility(View.GONE);
                    circleIconPreview.setVisibility(View.VISIBLE);
                    AppConfig.edgeTypeIsCircle = true;
                } else {
                    circleIconPreview.setVisibility(View.GONE);
                    edgeIconPreview.setVisibility(View.VISIBLE);
                    AppConfig.edgeTypeIsCircle = false;
                }
                prefsEditor.putBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
                prefsEditor.commit();
                Intent i = new Intent("com.example.edge.icon.change");
                sendBroadcast(i);

                SeekBar sizeBar3 = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar3);

                if (AppConfig.edgeTypeIsCircle) {
                    AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                    params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                    params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                    circleIconPreview.setLayoutParams(params);
                    sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                } else {
                    if (AppConfig.edgeTypeIsPinkLove) {

                    } else {
                        AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                        params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeEdge);
                        edgeIconPreview.setLayoutParams(params);
                        sizeBar3.setProgress((int)((AppConfig.sizeEdge-40)*1.25f));
                    }

                }

                setupColorPicker(colorImagesPanel, colorSelectIcon, edgeIconPreview, circleIconPreview);
                setupColorPicker(colorImagesPanel2, colorSelectIcon, edgeIconPreview, circleIconPreview);
            }
        });

        // The cancel view is routed to this activity's onClick, whose switch has a case only for
        // the 3D-contact button, so a tap here falls to the default case and does nothing.
        TextView canceltxt = (TextView) edgeIconSettingsView.findViewById(R.id.cancel_bnt);
        canceltxt.setOnClickListener(this);
        // This replaces the earlier empty listener on the same container with another empty one;
        // either way the container stays clickable and swallows taps.
        edgeIconSettingsView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        // First build of both swatch panels. This also loads the three saved colour positions into
        // AppConfig, which the alpha setup further down relies on for colorEdgePositionForEdge.
        setupColorPicker(colorImagesPanel, colorSelectIcon, edgeIconPreview, circleIconPreview);
        setupColorPicker(colorImagesPanel2, colorSelectIcon, edgeIconPreview, circleIconPreview);

        // Only the first panel toggles; colorImagesPanel2 keeps the visibility the layout gives
        // it.
        toggleLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                togglePanel(settingsTitle, colorImagesPanel, colorSelectIcon);
            }
        });

        // The size bar's progress is set before its listener is attached in the next block, so
        // this startup step does not write the size back to preferences.
        final SeekBar sizeBar = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar3);

        // circle size maps to progress as (size - 20) * 5, edge size as (size - 40) * 1.25
        if (AppConfig.edgeTypeIsCircle) {
            AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
            params.width = AppConfig.toPixels(this, AppConfig.sizeCircle);
            params.height = AppConfig.toPixels(this, AppConfig.sizeCircle);
            circleIconPreview.setLayoutParams(params);

            sizeBar.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
        } else {
            if (AppConfig.edgeTypeIsPinkLove) {
                AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                params.width = AppConfig.toPixels(this, AppConfig.sizeCircle);
                params.height = AppConfig.toPixels(this, AppConfig.sizeCircle);
                circleIconPreview.setLayoutParams(params);
                sizeBar.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
            } else {
                AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                params.height = AppConfig.toPixels(this, AppConfig.sizeEdge);
                edgeIconPreview.setLayoutParams(params);
                // Example: a saved edge size of 80 gives progress (int)((80 - 40) * 1.25) = 50,
                // and the listener maps 50 back to 40 + 50 * 0.8 = 80.
                sizeBar.setProgress((int)(( AppConfig.sizeEdge-40)*1.25f)  );
            }

        }

        sizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {


            // Size is broadcast only when the finger lifts, while the preference and the preview
            // update on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Intent i = new Intent("com.example.edge.icon.change_size_circle");
                sendBroadcast(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (AppConfig.edgeTypeIsCircle) {
                    // Inverse of the circle mapping: progress 50 gives 20 + 50 * 0.2 = 30. The
                    // value is committed on each step, including steps caused by setProgress calls
                    // elsewhere in this class.
                    AppConfig.sizeCircle = 20+progress*0.2f;
                    prefsEditor.putFloat("size_circle", AppConfig.sizeCircle);
                    prefsEditor.commit();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                    params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                    params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                    circleIconPreview.setLayoutParams(params);

                    // The round preview is rebuilt as two layers, the avatar from
                    // drawAvatarDrawable for the chosen colour under
                    // handler_circle_drawable_layer; for index 6 no avatar is made and only the
                    // top layer is shown.
                    Drawable drawable =null;


                    if (AppConfig.colorEdgePosition != 6) {

                        drawable = AppConfig.drawAvatarDrawable(true, AppConfig.colorEdgePosition, IconSettingActivity.this, circleIconPreview, "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                    }
                    final Drawable[] drawables = new Drawable[2];
                    Drawable circleLayerDrawable = getResources().getDrawable(R.drawable.handler_circle_drawable_layer);
                    drawables[0] = drawable;
                    drawables[1] = circleLayerDrawable;
                    if (AppConfig.colorEdgePosition != 6) {
                        drawable = new LayerDrawable(drawables);
                    } else {
                        drawable = drawables[1];
                    }
                    circleIconPreview.setImageDrawable(drawable);

                } else {
                    // Pink love stores its size in sizeCircle but resizes no preview while
                    // dragging; the round preview only picks up the new size when a handler or
                    // startup reloads it.
                    if (AppConfig.edgeTypeIsPinkLove) {
                        AppConfig.sizeCircle = 20+progress*0.2f;
                        prefsEditor.putFloat("size_circle", AppConfig.sizeCircle);
                        prefsEditor.commit();
                    } else {
                        // The edge style sets only the height: progress 0 gives 40, each step adds
                        // 0.8, and toPixels converts the result for the preview.
                        AppConfig.sizeEdge = 40+progress*0.8f;
                        prefsEditor.putFloat("size_edge", AppConfig.sizeEdge);
                        prefsEditor.commit();
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                        params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeEdge);
                        edgeIconPreview.setLayoutParams(params);
                    }

                }
            }
        });

        // Alpha comes from alpha_edge, falling back to the in-memory value; its bar is set before
        // the listener exists, so startup does not rewrite the preference.
        AppConfig.alphaEdge = prefs.getInt("alpha_edge", AppConfig.alphaEdge);

        final SeekBar alphaBar = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar2);
        final int alphaQQQ= AppConfig.alphaEdge;

        alphaBar.setProgress(alphaQQQ);
        // the alpha value goes into the top byte of the chosen colour
        applyColorFilter(edgeIconPreview, ((((int)AppConfig.alphaEdge)<<24|0xFFFFFF) & colorPalette[AppConfig.colorEdgePositionForEdge]));
        // The round preview takes the same alpha through AppConfig.applyEdgeAlpha rather than
        // through a colour filter.
        AppConfig.applyEdgeAlpha(circleIconPreview, alphaQQQ );

        alphaBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Alpha is broadcast on release only; the preview and the preference follow every
                // step.
                Intent i = new Intent("com.example.edge.icon.change_alpha");
                sendBroadcast(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step re-reads the edge colour position from preferences, so the filter uses
                // the swatch last committed. Example: alpha 128 on the white swatch gives
                // (0x80000000 | 0xFFFFFF) & 0xFFFFFFFF = 0x80FFFFFF. Only the low 8 bits of the
                // alpha survive the shift, so a progress of 256 would give alpha 0.
                AppConfig.alphaEdge = progress;
                Log.i("0511", "alpha_edge " + AppConfig.alphaEdge);
                Log.i("0511", "((int)alpha_edge<<12) " + ((AppConfig.alphaEdge<<24)|0xFFFFFF));
                AppConfig.colorEdgePositionForEdge = prefs.getInt("color_edge_position_for_edge", AppConfig.colorEdgePositionForEdge);
                applyColorFilter(edgeIconPreview, (((AppConfig.alphaEdge<<24)|0xFFFFFF) & colorPalette[AppConfig.colorEdgePositionForEdge]));
                AppConfig.applyEdgeAlpha(circleIconPreview, progress);
                prefsEditor.putInt("alpha_edge", AppConfig.alphaEdge);
                prefsEditor.commit();
            }
        });

        // The grid is built last; the style handlers above read iconGrid.getAdapter() only when
        // clicked, which is after this assignment.
        iconGrid = (GridView) findViewById(R.id.float_icon_grid);
        iconGrid.setTextFilterEnabled(true);

        EdgeIconAdapter adapter = new EdgeIconAdapter(this);
        iconGrid.setAdapter(adapter);
        // A fully transparent selector removes the default press highlight from grid cells.
        iconGrid.setSelector(new ColorDrawable(0x00000000));

    }

    /**
     * These lifecycle overrides add nothing beyond the superclass; every setting is committed as
     * its control changes, so nothing needs saving on pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Scans at most 30 running services and reports true when any class name contains
     * EdgePeopleService. From API 26 getRunningServices lists only the caller's own services, so
     * there the check covers only this app.
     */
    public boolean isEdgeServiceRunning() {
        boolean b=false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList list = (ArrayList) am.getRunningServices(30);
        for (int i = 0; i < list.size(); i++) {
            ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) list.get(i);
            if (info.service.getClassName().toString().contains("EdgePeopleService")) {
                b=true;
                break;
            }
        }
        return b;
    }

    /**
     * Views of the 3D-contact switch, found in initViews and updated together by onClick.
     */
    private TextView enableText = null;
    private Button contactEnableButton = null;
    /**
     * Shared click handler for the 3D-contact button and the cancel view; only the button's id has
     * a case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_3d_contact_enable:
                // The saved value is re-read before flipping, so the toggle starts from the stored
                // state even if AppConfig holds another value; the new value is committed before
                // the views are updated.
                AppConfig.support3dContact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);
                AppConfig.support3dContact = !AppConfig.support3dContact;

                prefsEditor.putBoolean("support_3d_contact", AppConfig.support3dContact);
                prefsEditor.commit();
                if (AppConfig.support3dContact) {
                    enableText.setText(R.string.settings_subappbar_switch_on);
                    contactEnableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    // Turning the switch on while AppConfig.peopleCount is 0 shows a long reminder
                    // toast; turning it off only updates the text and checkbox image.
                    if (AppConfig.peopleCount == 0) {
                        Toast.makeText(this, R.string.add_people, Toast.LENGTH_LONG).show();

                        isEdgeServiceRunning();

                    } else {
                        isEdgeServiceRunning();
                    }
                } else {
                    enableText.setText(R.string.settings_subappbar_switch_off);
                    contactEnableButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }


                break;

            default:
                break;
        }
    }

    // index 6 is white, the colourless choice
    static private int[] colorPalette = {
                    -955103,
                    -1396735,
                    -9392626,
                    -16732001,
                    -15750429,
                    -971158,
                    -1,
                    -6543440,
                    -12758069
            };

    /**
     * Rebuilds one swatch panel for the current style: each of the seven swatches is painted, the
     * one at the saved position gets the color_view_select overlay, the rest are cleared, and the
     * previews, previewButton and selected-colour icon are set to match. Each swatch's click
     * listener is installed again, replacing any from earlier calls, so after a style change
     * clicks write the right key. The edgeIconSettingsView parameter shadows the field and here
     * means the panel passed in.
     */
    void setupColorPicker(View edgeIconSettingsView, ImageView colorSelect,ImageView iconView, final ImageView circleIconView) {
        final ImageView[] colors = {(ImageView) edgeIconSettingsView.findViewById(R.id.color_0),
                        (ImageView) edgeIconSettingsView.findViewById(R.id.color_1),
                        (ImageView) edgeIconSettingsView.findViewById(R.id.color_2),
                        (ImageView) edgeIconSettingsView.findViewById(R.id.color_3),
                        (ImageView) edgeIconSettingsView.findViewById(R.id.color_4),
                        (ImageView) edgeIconSettingsView.findViewById(R.id.color_5),
                        (ImageView) edgeIconSettingsView.findViewById(R.id.color_6)
                        };


        // The eighth swatch's container is hidden, yet color7Icon is still painted below in step
        // with colorSelect.
        edgeIconSettingsView.findViewById(R.id.color_7_ll).setVisibility(View.GONE);
        final ImageView color7Icon = (ImageView) edgeIconSettingsView.findViewById(R.id.color_7);
        color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this, R.drawable.homescreen_folder_color, Color.GRAY) );

        // All three colour positions are reloaded on every call, one per style: colorEdgePosition
        // for circle, colorEdgePositionForPink for pink love and colorEdgePositionForEdge for the
        // edge style. The swatch clicks only ever store 0 to 6, the range the seven swatches
        // cover.
        final int colorEdgePosition = prefs.getInt("color_edge_position", AppConfig.colorEdgePosition);
        AppConfig.colorEdgePosition = colorEdgePosition;
        AppConfig.colorEdgePositionForEdge = prefs.getInt("color_edge_position_for_edge", AppConfig.colorEdgePositionForEdge);
        AppConfig.colorEdgePositionForPink = prefs.getInt("color_edge_position_for_pink", AppConfig.colorEdgePositionForPink);

        // Circle style: each pass of the loop both draws swatch i and wires its click.
        if (AppConfig.edgeTypeIsCircle) {
            for (int i =0;i<7;i++) {
                colors[i].setVisibility(View.VISIBLE);
                ContactActivity.drawDefaultAvatar(true, i, this, colors[i], "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                if(i==AppConfig.colorEdgePosition) {
                    if(AppConfig.colorEdgePosition==6){
                        color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color, colorPalette[i]) );
                        colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color, colorPalette[i]) );
                    } else {
                        color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color,  Color.WHITE) );
                        colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this, R.drawable.homescreen_folder_color, Color.WHITE) );
                    }
                    colors[i].setImageResource(R.drawable.color_view_select);
                    // Same two-layer build as in the size listener, keyed to colorEdgePosition;
                    // for index 6 only the top layer is set on the round preview.
                    Drawable avatar = null;

                    if (AppConfig.colorEdgePosition != 6) {

                        avatar = AppConfig.drawAvatarDrawable(true, AppConfig.colorEdgePosition, this, circleIconView, "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                    }
                    final Drawable[] drawables = new Drawable[2];
                    Drawable gridDrawable = getResources().getDrawable(R.drawable.handler_circle_drawable_layer);
                    drawables[0] = avatar;
                    drawables[1] = gridDrawable;
                    if (AppConfig.colorEdgePosition != 6) {
                        avatar = new LayerDrawable(drawables);
                    } else {
                        avatar = drawables[1];
                    }
                    circleIconView.setImageDrawable(avatar);

                } else {
                    colors[i].setImageDrawable(null);
                }
                // previewButton takes the chosen colour as its background; when index 6 is chosen
                // its text switches from white to colorPalette[2], so the text does not match the
                // background.
                previewButton.setBackgroundColor(colorPalette[AppConfig.colorEdgePosition]);
                if(AppConfig.colorEdgePosition == 6){
                    previewButton.setTextColor(colorPalette[2]);
                } else {
                    previewButton.setTextColor(Color.WHITE);
                }
                // index copies i for the listener, since the loop variable itself cannot be
                // captured by the anonymous class.
                final int index = i;
                colors[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A circle swatch click commits color_edge_position, repaints the preview
                        // button, sets its own mark and clears the other six, rebuilds the round
                        // preview and broadcasts the colour change with no extras.
                        AppConfig.colorEdgePosition = index;
                        prefsEditor.putInt("color_edge_position", AppConfig.colorEdgePosition);
                        prefsEditor.commit();
                        previewButton.setBackgroundColor(colorPalette[AppConfig.colorEdgePosition]);
                        if (AppConfig.colorEdgePosition == 6) {
                            previewButton.setTextColor(colorPalette[2]);
                        } else {
                            previewButton.setTextColor(Color.WHITE);
                        }
                        colors[index].setImageResource(R.drawable.color_view_select);
                        Drawable avatar = null;
                        if (index == 6) {
                            color7Icon.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this, R.drawable.homescreen_folder_color, colorPalette[index]));
                            colorSelect.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this, R.drawable.homescreen_folder_color, colorPalette[index]));
                        } else {
                            color7Icon.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this, R.drawable.homescreen_folder_color, Color.WHITE));
                            colorSelect.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this, R.drawable.homescreen_folder_color, Color.WHITE));
                        }
                        for (int j = 0; j < 7; j++) {
                            if (j == index) {
                            } else {
                                colors[j].setImageDrawable(null);
                            }
                        }
                        if (AppConfig.colorEdgePosition != 6) {

                            avatar = AppConfig.drawAvatarDrawable(true, AppConfig.colorEdgePosition, IconSettingActivity.this, circleIconView, "", getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                        }
                        Drawable circleRerDrawable = null;
                        final Drawable[] drawables = new Drawable[2];
                        Drawable gridDrawable = getResources().getDrawable(R.drawable.handler_circle_drawable_layer);
                        drawables[0] = avatar;
                        drawables[1] = gridDrawable;
                        if (AppConfig.colorEdgePosition != 6) {
                            circleRerDrawable = new LayerDrawable(drawables);
                        } else {
                            circleRerDrawable = drawables[1];
                        }
                        circleIconView.setImageDrawable(circleRerDrawable);

                        Intent i = new Intent("com.example.edge.icon.change_color");
                        sendBroadcast(i);
                    }
                });
            }

        } else {

            // Inside this else branch the circle flag is false, so this test passes and the real
            // split is pink love against the edge style.
            if (!AppConfig.edgeTypeIsCircle) {
                // Pink love follows the circle swatch flow but is keyed to
                // colorEdgePositionForPink and color_edge_position_for_pink, and it also drives
                // the round preview.
                if(AppConfig.edgeTypeIsPinkLove){
                    color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this, R.drawable.homescreen_folder_color, Color.WHITE) );
                    colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this, R.drawable.homescreen_folder_color, Color.WHITE) );

                    for (int i =0;i<7;i++) {
                        colors[i].setVisibility(View.VISIBLE);
                        ContactActivity.drawDefaultAvatar(true, i, this, colors[i], "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                        if(i==AppConfig.colorEdgePositionForPink) {
                            if(AppConfig.colorEdgePositionForPink==6){
                                color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color, colorPalette[i]) );
                                colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color, colorPalette[i]) );
                            } else {
                                color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color,  Color.WHITE  ) );
                                colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this, R.drawable.homescreen_folder_color, Color.WHITE) );
                            }
                            colors[i].setImageResource(R.drawable.color_view_select);
                            Drawable avatar = null;

                            if (AppConfig.colorEdgePositionForPink != 6) {

                                avatar = AppConfig.drawAvatarDrawable(true, AppConfig.colorEdgePositionForPink, this, circleIconView, "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                            }
                            final Drawable[] drawables = new Drawable[2];
                            Drawable gridDrawable = getResources().getDrawable(R.drawable.handler_circle_drawable_layer);
                            drawables[0] = avatar;
                            drawables[1] = gridDrawable;
                            if (AppConfig.colorEdgePositionForPink != 6) {
                                avatar = new LayerDrawable(drawables);
                            } else {
                                avatar = drawables[1];
                            }
                            circleIconView.setImageDrawable(avatar);

                        } else {
                            colors[i].setImageDrawable(null);
                        }
                        previewButton.setBackgroundColor(colorPalette[AppConfig.colorEdgePositionForPink]);
                        if(AppConfig.colorEdgePositionForPink == 6){
                            previewButton.setTextColor(colorPalette[2]);
                        } else {
                            previewButton.setTextColor(Color.WHITE);
                        }
                        final int index = i;
                        colors[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppConfig.colorEdgePositionForPink = index;
                                prefsEditor.putInt("color_edge_position_for_pink", AppConfig.colorEdgePositionForPink);
                                prefsEditor.commit();
                                previewButton.setBackgroundColor(colorPalette[AppConfig.colorEdgePositionForPink]);
                                if(AppConfig.colorEdgePositionForPink == 6){
                                    previewButton.setTextColor(colorPalette[2]);
                                } else {
                                    previewButton.setTextColor(Color.WHITE);
                                }
                                colors[index].setImageResource(R.drawable.color_view_select);
                                Drawable avatar = null;
                                if (index==6) {
                                    color7Icon.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this,  R.drawable.homescreen_folder_color, colorPalette[index]) );
                                    colorSelect.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this,  R.drawable.homescreen_folder_color, colorPalette[index]) );
                                } else {
                                    color7Icon.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this,  R.drawable.homescreen_folder_color,  Color.WHITE  ) );
                                    colorSelect.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this, R.drawable.homescreen_folder_color, Color.WHITE) );
                                }
                                for (int j = 0; j < 7; j++) {
                                    if (j == index) {
                                    } else {
                                        colors[j].setImageDrawable(null);
                                    }
                                }
                                if (AppConfig.colorEdgePositionForPink != 6) {

                                    avatar = AppConfig.drawAvatarDrawable(true, AppConfig.colorEdgePositionForPink, IconSettingActivity.this, circleIconView, "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                                }
                                Drawable circleRerDrawable = null;
                                final Drawable[] drawables = new Drawable[2];
                                Drawable gridDrawable = getResources().getDrawable(R.drawable.handler_circle_drawable_layer);
                                drawables[0] = avatar;
                                drawables[1] = gridDrawable;
                                if (AppConfig.colorEdgePositionForPink != 6) {
                                    circleRerDrawable = new LayerDrawable(drawables);
                                } else {
                                    circleRerDrawable = drawables[1];
                                }
                                circleIconView.setImageDrawable(circleRerDrawable);

                                Intent i = new Intent("com.example.edge.icon.change_color");
                                sendBroadcast(i);
                            }
                        });
                    }
                } else {
                    // Edge style: the preview changed is iconView, the edge preview, and the
                    // swatches keep whatever visibility they already have.
                    for (int i =0;i<7;i++) {
                        ContactActivity.drawDefaultAvatar(true, i, this, colors[i], "",getResources().getDimensionPixelSize(R.dimen.people_comm_tool_container_size));
                        if(i==AppConfig.colorEdgePositionForEdge) {
                            if(AppConfig.colorEdgePositionForEdge==6){
                                color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color, colorPalette[i]) );
                                colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color, colorPalette[i]) );
                            } else {
                                color7Icon.setImageBitmap(BitmapHelper.colorBitmap(this,  R.drawable.homescreen_folder_color,  Color.WHITE  ) );
                                colorSelect.setImageBitmap(BitmapHelper.colorBitmap(this, R.drawable.homescreen_folder_color, Color.WHITE) );
                            }
                            colors[i].setImageResource(R.drawable.color_view_select);
                            // The edge preview drawable depends on both colour and side: index 6
                            // uses handler_drawable_layer or its _left form, any other colour the
                            // only_color right or left form; the colour itself is applied
                            // afterwards by a multiply filter.
                            if(AppConfig.colorEdgePositionForEdge==6){
                                if (AppConfig.rightSide) {
                                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));
                                } else {
                                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer_left));
                                }
                            } else {
                                if (AppConfig.rightSide) {
                                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer_only_color_right));
                                } else {
                                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer_only_color_left));
                                }
                            }
                            // The filter keeps the palette colour's RGB and takes
                            // AppConfig.alphaEdge as its alpha byte, built the same way as in the
                            // alpha listener.
                            applyColorFilter(iconView, ((((int)AppConfig.alphaEdge)<<24|0xFFFFFF) & colorPalette[i]));
                        } else {
                            colors[i].setImageDrawable(null);
                        }
                        previewButton.setBackgroundColor(colorPalette[AppConfig.colorEdgePositionForEdge]);
                        if(AppConfig.colorEdgePositionForEdge == 6){
                            previewButton.setTextColor(colorPalette[2]);
                        } else {
                            previewButton.setTextColor(Color.WHITE);
                        }
                        final int index = i;
                        colors[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An edge swatch click commits color_edge_position_for_edge, swaps
                                // the preview drawable for the current side, moves the mark and
                                // reapplies the filter; because the alpha listener re-reads this
                                // key, later alpha drags use the new colour.
                                AppConfig.colorEdgePositionForEdge = index;
                                prefsEditor.putInt("color_edge_position_for_edge", AppConfig.colorEdgePositionForEdge);
                                prefsEditor.commit();
                                previewButton.setBackgroundColor(colorPalette[AppConfig.colorEdgePositionForEdge]);
                                if(AppConfig.colorEdgePositionForEdge == 6){
                                    previewButton.setTextColor(colorPalette[2]);
                                } else {
                                    previewButton.setTextColor(Color.WHITE);
                                }
                                if(AppConfig.colorEdgePositionForEdge==6){
                                    if (AppConfig.rightSide) {
                                        iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer));
                                    } else {
                                        iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer_left));
                                    }
                                } else {
                                    if (AppConfig.rightSide) {
                                        iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer_only_color_right));
                                    } else {
                                        iconView.setImageDrawable(getResources().getDrawable(R.drawable.handler_drawable_layer_only_color_left));
                                    }
                                }

                                colors[index].setImageResource(R.drawable.color_view_select);
                                if (index==6) {
                                    color7Icon.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this,  R.drawable.homescreen_folder_color, colorPalette[index]) );
                                    colorSelect.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this,  R.drawable.homescreen_folder_color, colorPalette[index]) );
                                } else {
                                    color7Icon.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this,  R.drawable.homescreen_folder_color,  Color.WHITE  ) );
                                    colorSelect.setImageBitmap(BitmapHelper.colorBitmap(IconSettingActivity.this, R.drawable.homescreen_folder_color, Color.WHITE) );
                                }
                                for (int j = 0; j < 7; j++) {
                                    if (j == index) {
                                    } else {
                                        colors[j].setImageDrawable(null);
                                    }
                                }
                                applyColorFilter(iconView, ((((int)AppConfig.alphaEdge)<<24|0xFFFFFF) & colorPalette[index]));

                                Intent i = new Intent("com.example.edge.icon.change_color");
                                sendBroadcast(i);

                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * View references filled by initViews and shared by the handlers and setupColorPicker; they
     * stay null until initViews runs.
     */
    TextView settingsTitle;
    Button previewButton;
    RelativeLayout toggleLayout;
    /**
     * Each panel holds its own color_0 to color_7 views, and every call site rebuilds both panels
     * together.
     */
    LinearLayout colorImagesPanel,colorImagesPanel2;
    /**
     * colorSelectIcon mirrors the selected colour; edgeIconPreview shows the edge style and
     * circleIconPreview serves both the circle and pink-love styles.
     */
    ImageView colorSelectIcon,edgeIconPreview,circleIconPreview;

    RadioButton circleRadio,edgeRadio;

    RelativeLayout iphoneLayout,s7Layout,loveLayout,rightLayout,leftLayout;
    Button rightButton,leftButton,iphoneButton,s7Button,loveButton;
    TextView loveText;
    View edgeIconSettingsView;
    /**
     * Application-wide instances taken from EasyController in onCreate; every write on this screen
     * is followed by a synchronous commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * MULTIPLY multiplies each pixel by the colour, alpha included, so a lower alpha byte fades
     * the preview and opaque white leaves the drawable unchanged.
     */
    private void applyColorFilter(ImageView target, int color_ff6767) {
        target.setColorFilter(color_ff6767, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Swaps the swatch panel with the title and selected-colour icon. It decides from the panel's
     * visibility, which dismiss changes only when its animation ends, so a second tap
     * mid-animation still sees the panel visible and dismisses it again.
     */
    private void togglePanel(TextView settingsTitle2, LinearLayout imagesPanel2, ImageView colorSelectIcon2) {
        if(imagesPanel2.getVisibility() == View.VISIBLE){
            dismiss(imagesPanel2);
            appear(colorSelectIcon2);
            appear(settingsTitle2);
        }else{
            appear(imagesPanel2);
            dismiss(colorSelectIcon2);
            dismiss(settingsTitle2);
        }
    }


    /**
     * Visibility is set before the animation starts so the view is drawn while it animates in; a
     * null view is ignored.
     */
    public void appear(View view2){
        if(view2!=null){
            view2.setVisibility(View.VISIBLE);
            view2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.color_picker_appear));
        }
    }

    /**
     * GONE is applied in onAnimationEnd rather than up front, so the view stays drawn while
     * color_picker_dismiss plays; a null view is ignored.
     */
    public void dismiss(final View view2){
        if(view2!=null){
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.color_picker_dismiss);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view2.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view2.startAnimation(animation);
        }
    }

    private GridView iconGrid;
    AdManager iconChecker;

    /**
     * Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
     */
    class EdgeIconViewHolder {
        TextView appName;
        ImageView appIcon;
        ImageView selectIcon;
    }
    /**
     * Feeds the icon grid from iconResIds and turns a tap on an unlocked cell into a switch to the
     * pink-love style with that icon selected.
     */
    public class EdgeIconAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        /**
         * Loads the saved select_which_edge_icon index so getView can mark the selected cell.
         */
        public EdgeIconAdapter(Context context) {
            this.context = context;
            AppConfig.selectWhichEdgeIcon = prefs.getInt("select_which_edge_icon", AppConfig.selectWhichEdgeIcon);
        }

        @Override
        public int getCount() {
            // One row per entry in iconResIds.
            return iconResIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the cell's drawable id, boxed as an Integer.
            return iconResIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only forwards to BaseAdapter; the click handlers call it to rebind every visible cell so
         * the selection mark moves.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Recycles convertView through the holder; the selection mark shows only in pink-love mode
         * on the saved position, and each bind installs a fresh click listener that captures this
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup container) {
            EdgeIconViewHolder holder;
            if (convertView == null) {
                inflater = LayoutInflater.from(context);
                // Inflating with a null parent means layout params on the item's root are not
                // applied, so the grid's defaults size the cell.
                convertView = inflater.inflate(R.layout.edge_icon_item, null);
                holder = new EdgeIconViewHolder();
                holder.appIcon = (ImageView) convertView.findViewById(R.id.app_ioc);
                holder.appName = (TextView) convertView.findViewById(R.id.app_name);
                // appName is hidden, so the text set on it below never shows.
                holder.appName.setVisibility(View.GONE);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
                convertView.setTag(holder);
            } else {
                holder = (EdgeIconViewHolder) convertView.getTag();
            }
            if(AppConfig.edgeTypeIsPinkLove) {
                if(AppConfig.selectWhichEdgeIcon==position) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            // The cell image is set on every bind, so a recycled view never keeps another
            // position's icon.
            holder.appIcon.setImageResource(iconResIds[position]);
            holder.appName.setText("test");

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Position 0 is free; any other cell needs AdManager to report that position
                    // unlocked or rewarded unless everything is unlocked. A tap on a locked cell
                    // does nothing.
                    boolean canIphoneIcon = false;
                    if (AppConfig.allUnlocked) {
                        canIphoneIcon = true;
                    } else {

                        if (position == 0) {
                            canIphoneIcon = true;
                        } else {
                            if (iconChecker.isIconUnlocked(position) || iconChecker.isIconRewarded(position))
                                canIphoneIcon = true;
                        }
                    }
                    if (canIphoneIcon) {
                        iphoneButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                        s7Button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                        loveButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        // Selecting a cell forces the pink-love style; flags, checkbox images, the
                        // size bar and both swatch panels follow as in the pink-love row handler.
                        AppConfig.edgeTypeIsCircle = false;
                        AppConfig.edgeTypeIsPinkLove = true;
                        prefsEditor.putBoolean("edge_type_is_circle", AppConfig.edgeTypeIsCircle);
                        prefsEditor.commit();
                        prefsEditor.putBoolean("edge_type_is_pink_love", AppConfig.edgeTypeIsPinkLove);
                        prefsEditor.commit();

                        SeekBar sizeBar3 = (SeekBar)edgeIconSettingsView.findViewById(R.id.progressBar3);

                        if (AppConfig.edgeTypeIsCircle) {
                            edgeIconPreview.setVisibility(View.GONE);
                            circleIconPreview.setVisibility(View.VISIBLE);
                        } else if (!AppConfig.edgeTypeIsPinkLove) {
                            circleIconPreview.setVisibility(View.GONE);
                            edgeIconPreview.setVisibility(View.VISIBLE);
                        }
                        if (AppConfig.edgeTypeIsCircle) {
                            AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                            params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                            params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                            circleIconPreview.setLayoutParams(params);
                            sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                        } else {
                            if (AppConfig.edgeTypeIsPinkLove) {
                                AppConfig.sizeCircle = prefs.getFloat("size_circle", AppConfig.sizeCircle);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) circleIconPreview.getLayoutParams();
                                params.width = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                                params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeCircle);
                                circleIconPreview.setLayoutParams(params);
                                sizeBar3.setProgress((int)((AppConfig.sizeCircle - 20)*5) );
                            } else {
                                AppConfig.sizeEdge = prefs.getFloat("size_edge", AppConfig.sizeEdge);
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) edgeIconPreview.getLayoutParams();
                                params.height = AppConfig.toPixels(IconSettingActivity.this, AppConfig.sizeEdge);
                                edgeIconPreview.setLayoutParams(params);
                                sizeBar3.setProgress((int)((AppConfig.sizeEdge-40)*1.25f));
                            }

                        }
                        setupColorPicker(colorImagesPanel, colorSelectIcon, edgeIconPreview, circleIconPreview);
                        setupColorPicker(colorImagesPanel2, colorSelectIcon, edgeIconPreview, circleIconPreview);
                        // The name label changes only here, on a successful cell tap; the chosen
                        // position is then committed and broadcast, and the whole grid is rebound
                        // so the mark moves to this cell.
                        loveText.setText(iconNames[position]);
                        AppConfig.selectWhichEdgeIcon = position;
                        prefsEditor.putInt("select_which_edge_icon", AppConfig.selectWhichEdgeIcon);
                        prefsEditor.commit();
                        Intent i = new Intent("com.example.edge.icon.change");
                        sendBroadcast(i);
                        EdgeIconAdapter adapter = EdgeIconAdapter.this;
                        adapter.notifyDataSetChanged();
                    }

                }

            });
            return convertView;
        }
    }

}
