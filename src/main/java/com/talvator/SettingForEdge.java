/*
 * Runs the main settings screen for the edge panels: each row either starts another settings
 * activity or opens a small dialog that writes one preference and updates the row's label. Saved
 * values are copied from SharedPreferences into static AppConfig fields in onCreate, initView, a
 * background load and onResume, and other screens read those fields. onResume also runs a usage
 * gate: after a stored time limit has passed and no purchase is recorded, it may show a
 * full-screen advert and a time-limit dialog. That dialog and the buy row start the in-app billing
 * flow through GoogleIabManager, whose results come back through the GoogleIABListener callbacks
 * and are saved under "have_buy_static". Short messages go through msgString and mHandler, which
 * shows them as toasts.
 */
package com.talvator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.iab.GoogleIABListener;
import com.allarel.LauncherActivity;
import com.allarel.model.AppDataManager;
import com.share.AppConfig;
import com.share.activity.AppSettingsActivity;
import com.share.activity.ContactSettingActivity;
import com.share.activity.EffectSettingactivity;
import com.share.activity.HelpForYourActivity;
import com.share.activity.IconSettingActivity;
import com.share.activity.PanelsSettingActivity;
import com.share.activity.SettingForSupportActivity;
import com.share.data.app.MyApplication;
import com.share.data.contacts.Contact;
import com.share.data.contacts.PeopleProvider;
import com.share.shareapp.BitmapTinter;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.StackBlur;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.util.DialogUtils;
import com.smart.edge_screen_song.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One object serves as the activity, the click listener and the billing listener. Every row, radio
 * button and dialog button registered with this lands in the single onClick switch. The billing
 * helper reports back through queryProductsCall, buyProductCall and destroyOrderCall.
 */
@TargetApi(16)
public class SettingForEdge extends Activity implements OnClickListener, GoogleIABListener {

    public ImageView edge_screen_image;
    public GoogleIabManager m_GoogleIAB = null;
    public ArrayList<String> productList = null;
    /**
     * Neither flag is changed anywhere in this class, so both stay true. show_adv gates the daily
     * advert-count reset in onCreate and the advert in onResume; enable_google_billing gates the
     * elapsed-time check in onResume.
     */
    boolean show_adv = true;
    boolean enable_google_billing = true;
    SettingsManager gold;
    View mWallpaperBlurView;
    private ToastHelper toastHelper;
    private SharedPreferences preferences;
    private Editor editor;
    private Button enable_button = null;
    private LinearLayout my_people_layout = null;
    private LinearLayout my_app_layout = null;
    private LinearLayout my_location_layout = null;
    private LinearLayout my_effect_layout = null;
    private LinearLayout color_notification_setting = null;
    private LinearLayout my_rocket_layout = null;
    private LinearLayout my_name_show_layout = null;
    private LinearLayout my_edge_icon_setting_layout = null;
    private LinearLayout hot_keys_layout = null;
    private LinearLayout share_layout = null;
    private LinearLayout help_layout = null;
    private LinearLayout buy_layout = null;
    private LinearLayout wallpaper_layout = null;
    private LinearLayout app_edge_btn = null;
    private TextView number_contacts = null;
    /**
     * One slot is shared by the handedness, show-name and time-limit dialogs. The cancel_bnt,
     * radio and time_limit_bnt cases dismiss whatever dialog it holds at that moment. The
     * time-limit builders dismiss a showing dialog before overwriting the slot, so an older dialog
     * is not left on screen without a reference.
     */
    private AlertDialog alertDialog = null;
    private TextView enable = null;
    private TextView app_edge_open_or_close = null;
    private TextView effect = null;
    private TextView location = null;
    private TextView rocket_clean_open_or_not = null;
    private TextView my_name_show_txt = null;
    private Bitmap mWallpaper = null;
    private LinearLayout header_ll;

    /**
     * Scales bitmap to exactly width by height, copies the result into a new ARGB_8888 bitmap and
     * passes that copy through StackBlur.blur. It returns null when bitmap is null, because
     * mWallpaperBmp is never assigned in that case, and it also returns null when any step throws.
     */
    public static Bitmap CutPicture(Bitmap bitmap, int width, int height, boolean isRecycle) {
        Bitmap mWallpaperBmp = null;
        if (bitmap != null) {
            try {
                // The horizontal and vertical factors are computed separately, so the aspect ratio
                // is not kept. For example, a 1080x1920 source cut to 540x960 gives 0.5 on both
                // axes, but a 1080x1920 source cut to 1080x1080 gives 1.0 and 0.5 and squashes the
                // image vertically.
                float scaleWidth = ((float) width) / bitmap.getWidth();
                float scaleHeight = ((float) height) / bitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // createBitmap with a matrix returns a new bitmap sized by the scale, here width
                // by height, apart from float rounding, while the source is left unchanged.
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                mWallpaperBmp = Bitmap.createBitmap(resizeBmp.getWidth(), resizeBmp.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(255);
                Canvas canvas = new Canvas(mWallpaperBmp);
                // The resized bitmap is drawn at the origin at full alpha onto a fresh mutable
                // ARGB_8888 bitmap, so the blur always works on a mutable 32-bit copy.
                canvas.drawBitmap(resizeBmp, 0, 0, paint);
                mWallpaperBmp = StackBlur.blur(mWallpaperBmp, 4, false);
                // The source is recycled only when isRecycle is false. A caller that passes false
                // must not draw or read the source bitmap after this call.
                if (bitmap != null && !isRecycle) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
                return null;
            }

        }
        return mWallpaperBmp;
    }

    /**
     * Reads wallpaper, icon type, hot-key and notification-strip settings from preferences into
     * AppConfig on a new thread. The method returns at once, so callers such as onCreate continue
     * while the thread runs, and nothing waits for it to finish. Any exception stops the remaining
     * reads and is reported. The AppConfig values for keys not yet read then stay at their
     * defaults.
     */
    public void load() {
        new Thread(new Runnable() {
            public void run() {
                try {

                    // This runs off the main thread. toastHelper may still be null when the first
                    // handler message arrives.
                    toastHelper = new ToastHelper(SettingForEdge.this);
                    // Each read passes the current AppConfig value as the default, so a missing
                    // key leaves the static unchanged rather than resetting it.
                    AppConfig.localWallpaper = preferences.getString("local_wallpaper", AppConfig.localWallpaper);

                    AppConfig.localWallpaperEnable = preferences.getBoolean("local_wallpaper_enable", AppConfig.localWallpaperEnable);

                    AppConfig.supportWallpaper = preferences.getBoolean("support_wallpaper",
                            AppConfig.supportWallpaper);

                    AppConfig.wallpaperId = preferences
                            .getInt("wallpaper_id", AppConfig.wallpaperId);

                    AppConfig.iconType = preferences.getInt("type_icon",
                            AppConfig.iconType);
                    AppConfig.skypeHot = preferences.getBoolean("skype_hot", AppConfig.skypeHot);
                    AppConfig.viberHot = preferences.getBoolean("viber_hot", AppConfig.viberHot);
                    AppConfig.teleHot = preferences.getBoolean("tele_hot", AppConfig.teleHot);
                    AppConfig.phoneHot = preferences.getBoolean("phone_hot", AppConfig.phoneHot);
                    AppConfig.emailHot = preferences.getBoolean("email_hot", AppConfig.emailHot);
                    AppConfig.messageHot = preferences.getBoolean("message_hot", AppConfig.messageHot);
                    AppConfig.whatsappHot = preferences.getBoolean("whatsapp_hot", AppConfig.whatsappHot);
                    // check_appp is started only after the seven hot-key flags have been read on
                    // this thread, so its clearing of flags for uninstalled apps applies on top of
                    // the stored values rather than being overwritten by them.
                    check_appp();

                    AppConfig.colorNotificationPosition = preferences.getInt("color_notification_position", AppConfig.colorNotificationPosition);

                    AppConfig.notificationWidth = preferences.getInt("notifaction_width", AppConfig.notificationWidth);
                    AppConfig.supportAlpha = preferences.getBoolean("support_alpha", AppConfig.supportAlpha);
                    AppConfig.supportWave = preferences.getBoolean("support_wave", AppConfig.supportWave);
                    AppConfig.supportInOut = preferences.getBoolean("support_in_out", AppConfig.supportInOut);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }

            }
        }).start();

    }

    /**
     * Starts a second thread that clears hot-key flags in AppConfig for messaging apps whose
     * packages are not installed. It only ever sets flags to false, never back to true, and it
     * does not write to preferences, so the stored values return on the next load. It is called
     * from load and from every onResume.
     */
    public void check_appp() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (!AppConfig.isPackageInstalled(SettingForEdge.this, "com.whatsapp")) {
                        AppConfig.whatsappHot = false;
                    }
                    // skypeHot is cleared only when none of the three package names checked here
                    // is installed. One installed variant keeps the flag as stored.
                    if (!AppConfig.isPackageInstalled(SettingForEdge.this, "com.skype.raider") && !AppConfig.isPackageInstalled(SettingForEdge.this, "com.skype.polaris") && !AppConfig.isPackageInstalled(SettingForEdge.this, "com.skype.rover")) {
                        AppConfig.skypeHot = false;
                    }
                    if (!AppConfig.isPackageInstalled(SettingForEdge.this, "com.viber.voip")) {
                        AppConfig.viberHot = false;
                    }
                    if (!AppConfig.isPackageInstalled(SettingForEdge.this, "org.telegram.messenger")) {
                        AppConfig.teleHot = false;
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }).start();
    }

    /**
     * Sets up the whole screen in a fixed order: entry animation, billing manager, screen metrics,
     * window flags, content view, background load, initView, then the daily advert-count reset and
     * the advert object.
     */
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The shared preferences and editor come from the application object. They are needed
        // before super.onCreate because edgeOnRight chooses the entry animation.
        preferences = ((MyApplication) this.getApplicationContext()).preferences;
        editor = ((MyApplication) this.getApplicationContext()).editor;
        AppConfig.edgeOnRight = preferences.getBoolean("right",
                AppConfig.edgeOnRight);
        if (AppConfig.edgeOnRight) {
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.base_slide_right_out);
        } else {
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.base_slide_left_out);
        }

        super.onCreate(savedInstanceState);

        // When construction fails, m_GoogleIAB stays null. time_limit_bnt, haveBuy and
        // onActivityResult check for null, but the buy row calls init on it directly; that call
        // then throws inside its try and is reported.
        try {
            productList = new ArrayList<String>();
            productList.add(AppConfig.productId);
            m_GoogleIAB = new GoogleIabManager(this, productList);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Display metrics can exclude system bars. For example, widthPixels 1080 with
            // heightPixels 2220 and a real height of 2340 sets screenHeight to 2340 and
            // hasNavigationBar to true. When the two heights are equal, both fields are left as
            // the metrics set them.
            AppConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
            AppConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
            AppConfig.realScreenHeight = AppConfig.getRealScreenHeight(this);
            // When the helper reports a value larger than the display-metrics height, that value
            // is taken as the screen height. hasNavigationBar then makes initView add the
            // difference as a bottom margin on the root.
            if (AppConfig.screenHeight < AppConfig.realScreenHeight) {
                AppConfig.screenHeight = AppConfig.realScreenHeight;
                AppConfig.hasNavigationBar = true;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // requestWindowFeature must run before setContentView; Android throws an
        // AndroidRuntimeException if a window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // API 19 to 22 get translucent status and navigation flags. From API 23 those flags are
        // cleared again, the layout is stretched under both bars with the layout flags, and the
        // bar backgrounds are drawn transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Window window = SettingForEdge.this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        setContentView(R.layout.activity_main_setting);

        // The status_bar view from the layout is made visible on the same API levels at which the
        // window bars above are made see-through.
        View status_bar = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bar.setVisibility(View.VISIBLE);
        }

        // load runs on its own thread while initView below runs on this thread; both read the same
        // preferences, so neither depends on the other finishing first.
        load();

        MyApplication application = (MyApplication) getApplicationContext();

        // refreshApps is started only when AppDataManager reports that no load is in progress.
        if (!AppDataManager.getInstance().isLoading()) {
            AppDataManager.getInstance().refreshApps();
        }

        initView();

        try {
            if (!AppConfig.hasBought) {
                gold = SettingsManager.getInstance(getApplicationContext());
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Resets the stored advert click count once per new day. getDay returns only the day
            // of the month, so the stored day is compared by number alone. For example, a stored
            // 14 and a current 15 reset todayAdvClickCount to 0 and store 15. A stored 5 with a
            // next visit on the 5th of a later month keeps the old count.
            AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
            if (AppConfig.advertEnabled && show_adv) {
                if (!AppConfig.hasBought) {
                    int day = getDay();
                    AppConfig.dayInPreference = preferences.getInt("day_in_preference", AppConfig.dayInPreference);

                    AppConfig.todayAdvClickCount = preferences.getInt("today_adv_click_in_time", AppConfig.todayAdvClickCount);

                    if (day != AppConfig.dayInPreference) {
                        AppConfig.dayInPreference = day;

                        AppConfig.todayAdvClickCount = 0;
                        editor.putInt("today_adv_click_in_time",
                                AppConfig.todayAdvClickCount);
                        editor.commit();
                        editor.putInt("day_in_preference", AppConfig.dayInPreference);
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // The static flag is set before startActivity so that it is already true when
        // LauncherActivity starts.
        findViewById(R.id.preview2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LauncherActivity.contactFlowActive = true;
                    startActivity(new Intent(SettingForEdge.this, LauncherActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });

        // The advert object is created last in onCreate. showAd, called from onResume, and
        // onDestroy both use it, and onResume always runs after onCreate has returned.
        fullScreenAdvert = new FullScreenAdvert(SettingForEdge.this, "SettingForEdge");

    }

    /**
     * Returns the Calendar day of the month in the default time zone, a value from 1 to 31, not a
     * running day count.
     */
    public int getDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DATE);
    }

    private FullScreenAdvert fullScreenAdvert;

    /**
     * Any failure inside, including a null fullScreenAdvert, is reported and otherwise ignored, so
     * onResume carries on.
     */
    public void showAd(int currentTimes) {
        try {
            if ((currentTimes % 1) == 0) {
                fullScreenAdvert.showWithDelay();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Refreshes the purchase flags and labels on every return to the screen, and on any resume
     * after the first it runs the time-limit gate. That gate covers an optional advert and, when
     * the stored expiration date has passed or cannot be parsed, the time-limit dialog.
     */
    public void onResume() {
        super.onResume();

        AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
        boolean have_buy_static_temp = AppConfig.hasBought;
        int day = getDay();
        // When the day of the month differs from the stored one, the new day is written to
        // preferences. AppConfig.dayForCheckBuy itself is not updated here; the next resume reads
        // it back from preferences.
        AppConfig.dayForCheckBuy = preferences.getInt("day_in_preference_for_check_buy", AppConfig.dayForCheckBuy);
        if (day != AppConfig.dayForCheckBuy) {
            editor.putInt("day_in_preference_for_check_buy", day);
            editor.commit();
            AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
        }


        AppConfig.checkBuy = preferences.getBoolean("check_buy_static", AppConfig.checkBuy);
        AppConfig.advSuccess = preferences.getBoolean("adv_success", AppConfig.advSuccess);

        check_appp();

        // contactCount was set by initView from the contacts provider. This line only reformats
        // that count; it does not reload the contacts.
        number_contacts.setText(String.format(getResources().getString(R.string.settings_people_count), AppConfig.contactCount));

        AppConfig.support3dContact = preferences.getBoolean("support_3d_contact", AppConfig.support3dContact);
        // The checkbox background is reset from the stored "support_3d_contact" value because
        // another screen may have changed it while this one was paused.
        if (AppConfig.support3dContact) {
            enable_button
                    .setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            enable_button
                    .setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        // The first resume ever only records start_time in milliseconds and skips the gate. Every
        // later resume measures elapsed time from that stored value.
        AppConfig.isFirst = preferences.getBoolean("is_first", AppConfig.isFirst);
        if (AppConfig.isFirst) {
            AppConfig.isFirst = false;
            editor.putBoolean("is_first", AppConfig.isFirst);
            editor.commit();

            long currentTime = System.currentTimeMillis();
            editor.putLong("start_time", currentTime);
            editor.commit();
            Log.i("0415", "< 30 minutes,first time");
        } else {
            long currentTime = System.currentTimeMillis();
            // When start_time is missing, the current time is the default, so the elapsed time is
            // 0 and the gate below does not run.
            long mFirstLuncherTime = preferences.getLong("start_time",
                    currentTime);

            AppConfig.timeLimit = preferences.getInt("time_limit",
                    AppConfig.timeLimit);

            // timeLimit is compared with a difference of currentTimeMillis values, so it is in
            // milliseconds. For example, with timeLimit 3,600,000 the gate starts one hour after
            // the first resume.
            if (enable_google_billing
                    && ((currentTime - mFirstLuncherTime) > AppConfig.timeLimit)) {

                AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                if (!AppConfig.hasBought) {
                    if (AppConfig.advertEnabled && show_adv) {
                        if (!AppConfig.hasBought) {
                            // An advert is shown when the running count is a multiple of
                            // advShowInterval, and the count rises on every gated resume. With an
                            // interval of 3, counts 0, 3 and 6 show adverts and 1, 2, 4 and 5 do
                            // not. advShowInterval must not be 0, because the remainder would
                            // throw ArithmeticException, and onResume has no catch around it.
                            if ((AppConfig.advShowCount % AppConfig.advShowInterval) == 0) {
                                showAd(AppConfig.advShowCount);
                            }
                            AppConfig.advShowCount++;
                        }
                    }
                    // The expiration key is built from the package name, so each installed package
                    // keeps its own stored date string in yyyy-MM-dd form.
                    AppConfig.expirationDate = preferences.getString("next_10_day_time_str" + getPackageName(), AppConfig.expirationDate);
                    if (!AppConfig.advSuccess) {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        Date date2 = null;
                        try {
                            // SimpleDateFormat.parse throws NullPointerException, not
                            // ParseException, on a null string. Only ParseException is caught
                            // here, so expirationDate must not be null. A parsed date is
                            // midnight at the start of that day in the default time zone.
                            date2 = formatter.parse(AppConfig.expirationDate);
                        } catch (ParseException e) {
                            EventReporter.reportError(e);
                        }
                        // The dialog opens when the current time is past midnight at the start of
                        // the stored day, or when parsing failed and date2 stayed null. Before
                        // that moment nothing is shown.
                        if (date2 != null && currentTime > date2.getTime()) {
                            showTimeLimitDialogAfter10Days();
                        } else if (date2 == null) {
                            showTimeLimitDialogAfter10Days();
                        }
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        Date date2 = null;
                        try {
                            date2 = formatter.parse(AppConfig.expirationDate);
                        } catch (ParseException e) {
                            EventReporter.reportError(e);
                        }
                        if (date2 != null && currentTime > date2.getTime()) {
                            showTimeLimitDialogAfter10Days();
                        } else if (date2 == null) {
                            showTimeLimitDialogAfter10Days();
                        }
                    }

                }

            }

        }

        // This local variable hides the location field. It updates people_edge_icon_setting_txt,
        // the active-area row, while the field points at handedness_txt, which the radio cases in
        // onClick update.
        TextView location = findViewById(R.id.people_edge_icon_setting_txt);
        if (AppConfig.edgeOnRight) {
            location.setText(R.string.edge_screen_position_right);
        } else {
            location.setText(R.string.edge_screen_position_left);
        }

    }

    public void onPause() {

        try {
            // The same direction-dependent animation pair as in onCreate is applied when leaving,
            // so the transitions match edgeOnRight.
            if (AppConfig.edgeOnRight) {
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.base_slide_right_out);
            } else {
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.base_slide_left_out);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        super.onPause();
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Looks up every row, binds it to onClick and fills its label from preferences. It also loads
     * the contacts into AppConfig.appItems and adjusts the root margin for a navigation bar. The
     * number_contacts, enable_button and row lookups sit outside any try, so a missing view id
     * here throws out of onCreate.
     */
    private void initView() {

        try {
            edge_screen_image = findViewById(R.id.edge_screen_image);
            // Each icon is a tinted copy of a drawable built by BitmapTinter with the same ARGB
            // constant, so every icon on the screen shares one tint.
            edge_screen_image.setImageBitmap(BitmapTinter.createTintedBitmap(this, R.drawable.ic_setting_system_advanced, 0xff00b09f));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            ImageView people_edge_peoples = findViewById(R.id.people_edge_peoples);
            people_edge_peoples.setImageBitmap(BitmapTinter.createTintedBitmap(this, R.drawable.people_edge_1, 0xff00b09f));

            ImageView people_edge_effect = findViewById(R.id.people_edge_effect);
            people_edge_effect.setImageBitmap(BitmapTinter.createTintedBitmap(this, R.drawable.people_edge_2, 0xff00b09f));

            ImageView share_image = findViewById(R.id.share_image);
            share_image.setImageBitmap(BitmapTinter.createTintedBitmap(this, R.drawable.ic_share, 0xff00b09f));

            ImageView app_edge_image = findViewById(R.id.app_edge_image);
            app_edge_image.setImageBitmap(BitmapTinter.createTintedBitmap(this, R.drawable.ic_group_work, 0xff00b09f));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            LinearLayout root = findViewById(R.id.root);
            // hasNavigationBar is set in onCreate only when the real height exceeds the metrics
            // height. For example, a real height of 2340 and heightPixels of 2220 give a bottom
            // margin of 120 pixels, which keeps the content above the navigation bar.
            if (AppConfig.hasNavigationBar) {
                LinearLayout.LayoutParams mlp = (LinearLayout.LayoutParams) root
                        .getLayoutParams();
                mlp.bottomMargin = AppConfig.realScreenHeight
                        - getResources().getDisplayMetrics().heightPixels;
                root.setLayoutParams(mlp);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Loads all saved contacts and places each one in AppConfig.appItems at the index
            // given by its line field. contactCount is the size of the full list, not the number
            // of slots filled.
            PeopleProvider peopleProvider = new PeopleProvider(SettingForEdge.this.getApplicationContext());
            ArrayList<Contact> all_cache = peopleProvider.getAllContacts();
            AppConfig.contactCount = all_cache.size();
            // Every slot is first filled with an empty Contact whose line equals its index, so
            // slots without a saved contact are never null and old entries from an earlier load do
            // not remain.
            for (int i = 0; i < AppConfig.appItems.length; i++) {
                AppConfig.appItems[i] = new Contact();
                AppConfig.appItems[i].line = i;
            }

            if (all_cache.size() != 0) {
                for (int i = 0; i < all_cache.size(); i++) {
                    AppConfig.appItems[all_cache.get(i).line] = all_cache
                            .get(i);
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // contactsLoaded is set after the catch, so it becomes true even when loading the contacts
        // failed.
        AppConfig.contactsLoaded = true;

        number_contacts = findViewById(R.id.number_of_people_txt);
        number_contacts.setText(String.format(getResources().getString(R.string.settings_people_count), AppConfig.contactCount));

        enable_button = findViewById(R.id.btn_3d_contact_enable);
        enable_button.setOnClickListener(this);

        my_people_layout = findViewById(R.id.my_people_btn);
        my_people_layout.setOnClickListener(this);
        my_app_layout = findViewById(R.id.my_app_btn);
        my_app_layout.setOnClickListener(this);
        my_location_layout = findViewById(R.id.handedness_btn);
        my_location_layout.setOnClickListener(this);

        my_effect_layout = findViewById(R.id.effect_btn);
        my_effect_layout.setOnClickListener(this);

        color_notification_setting = findViewById(R.id.color_notification_setting);
        color_notification_setting.setOnClickListener(this);

        my_rocket_layout = findViewById(R.id.yinxiao_btn);
        my_rocket_layout.setOnClickListener(this);

        my_name_show_layout = findViewById(R.id.people_show_name_check);
        my_name_show_layout.setOnClickListener(this);

        my_edge_icon_setting_layout = findViewById(R.id.people_edge_icon_setting);
        my_edge_icon_setting_layout.setOnClickListener(this);

        hot_keys_layout = findViewById(R.id.hot_keys_layout);
        hot_keys_layout.setOnClickListener(this);

        share_layout = findViewById(R.id.share_layout);
        share_layout.setOnClickListener(this);

        help_layout = findViewById(R.id.help_layout);
        help_layout.setOnClickListener(this);

        buy_layout = findViewById(R.id.buy_layout);
        buy_layout.setOnClickListener(this);

        wallpaper_layout = findViewById(R.id.wallpaper_layout);
        wallpaper_layout.setOnClickListener(this);

        TextView edge_icon_setting_title = findViewById(R.id.edge_icon_setting_title);
        edge_icon_setting_title.setText(getResources().getString(R.string.settings_active_area));

        TextView edge_position_txt = findViewById(R.id.people_edge_icon_setting_txt);
        if (AppConfig.edgeOnRight) {
            edge_position_txt.setText(R.string.edge_screen_position_right);
        } else {
            edge_position_txt.setText(R.string.edge_screen_position_left);
        }

        TextView edge_panels_text = findViewById(R.id.edge_panels_text);

        // The panel summary joins four string resources and one literal entry with " , "
        // separators.
        edge_panels_text.setText(getResources().getString(R.string.settings_people_stripe)
                + " , " + getResources().getString(R.string.settings_apps_edge)
                + " , Weather" + " , " + getResources().getString(R.string.quick_tools)
                + " , " + getResources().getString(R.string.application_name_splanner));

        app_edge_btn = findViewById(R.id.app_edge_btn);
        app_edge_btn.setOnClickListener(this);
        app_edge_open_or_close = findViewById(R.id.app_edge_open_or_close);

        // The app-edge row and its divider line are shown when either the stored
        // "show_app_screen_setting" flag or the purchase flag is true, and both are hidden
        // otherwise.
        try {
            AppConfig.showAppScreenSetting = preferences.getBoolean("show_app_screen_setting", AppConfig.showAppScreenSetting);
            if (AppConfig.showAppScreenSetting || AppConfig.hasBought) {
                app_edge_btn.setVisibility(View.VISIBLE);
                findViewById(R.id.app_edge_line).setVisibility(View.VISIBLE);
            } else {
                app_edge_btn.setVisibility(View.GONE);
                findViewById(R.id.app_edge_line).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }


        // Ripple backgrounds are applied only from API 21; below that, each row keeps the
        // background from its layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                my_people_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                my_app_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                my_location_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                my_effect_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                color_notification_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                my_rocket_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                my_name_show_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                my_edge_icon_setting_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                hot_keys_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                share_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                help_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                buy_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                wallpaper_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
                app_edge_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ripple_bg));
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        }

        try {
            enable = findViewById(R.id.enable_txt);
            rocket_clean_open_or_not = findViewById(R.id.rocket_clean_open_or_not);
            AppConfig.support3dContact = preferences.getBoolean("support_3d_contact", AppConfig.support3dContact);
            if (AppConfig.support3dContact) {
                enable.setText(R.string.settings_subappbar_switch_on);
            } else {
                enable.setText(R.string.settings_subappbar_switch_off);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // haveSoundEffect is only copied into AppConfig here; no label on this screen depends on
        // it.
        AppConfig.haveSoundEffect = preferences.getBoolean("have_yinxiao", AppConfig.haveSoundEffect);

        try {
            AppConfig.rocketIsOpen = preferences.getBoolean("rocket_is_open_or_not", AppConfig.rocketIsOpen);
            if (AppConfig.rocketIsOpen) {
                rocket_clean_open_or_not.setText(R.string.settings_subappbar_switch_on);
            } else {
                rocket_clean_open_or_not.setText(R.string.settings_subappbar_switch_off);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            location = findViewById(R.id.handedness_txt);
            if (AppConfig.edgeOnRight) {
                location.setText(R.string.edge_screen_position_right);
            } else {
                location.setText(R.string.edge_screen_position_left);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            effect = findViewById(R.id.effect_txt);
            AppConfig.isS6Effect = preferences.getBoolean("is_s6_effect", AppConfig.isS6Effect);
            if (AppConfig.isS6Effect) {
                effect.setText("Samsung S6 Edge ");
            } else {
                effect.setText("Samsung S7 Edge ");
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            my_name_show_txt = findViewById(R.id.people_show_name_check_txt);
            AppConfig.showName = preferences.getBoolean("show_name", AppConfig.showName);
            if (AppConfig.showName) {
                my_name_show_txt.setText(R.string.settings_subappbar_switch_on);
            } else {
                my_name_show_txt.setText(R.string.settings_subappbar_switch_off);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // When 3D contacts are enabled, isWorked is called after the checkbox is drawn; its
            // boolean result is not used here.
            AppConfig.support3dContact = preferences.getBoolean("support_3d_contact", AppConfig.support3dContact);
            if (AppConfig.support3dContact) {
                enable_button
                        .setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                isWorked();
            } else {
                enable_button
                        .setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Dispatches by view id for the rows bound in initView and for dialog buttons bound to this.
     * Each case wraps its work in a try and reports failures, so a failed click leaves the screen
     * as it was.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.my_app_btn: {
                try {
                    startActivity(new Intent(SettingForEdge.this,
                            PanelsSettingActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            case R.id.my_people_btn: {
                try {
                    startActivity(new Intent(SettingForEdge.this,
                            ContactSettingActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;


            // The current value is read back from preferences before being flipped, so the toggle
            // follows the stored value even when AppConfig was changed elsewhere. It is committed
            // before the label is changed.
            case R.id.btn_3d_contact_enable:
                try {
                    AppConfig.support3dContact = preferences.getBoolean("support_3d_contact", AppConfig.support3dContact);
                    AppConfig.support3dContact = !AppConfig.support3dContact;
                    editor.putBoolean("support_3d_contact", AppConfig.support3dContact);
                    editor.commit();

                    if (AppConfig.support3dContact) {
                        enable.setText(R.string.settings_subappbar_switch_on);
                        enable_button
                                .setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                        // With no contacts saved, a toast asks the user to add people; isWorked
                        // runs in both branches.
                        if (AppConfig.contactCount != 0) {
                            isWorked();
                        } else {
                            Toast.makeText(SettingForEdge.this, R.string.add_people, Toast.LENGTH_LONG)
                                    .show();
                            isWorked();
                        }
                    } else {
                        enable.setText(R.string.settings_subappbar_switch_off);
                        enable_button
                                .setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);

                    }

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            // Opens the left or right choice in the shared dialog slot, with the current side
            // checked. The two radios and cancel_bnt are bound to this, so their clicks arrive in
            // the right_radio, left_radio and cancel_bnt cases below.
            case R.id.handedness_btn: {
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            SettingForEdge.this);
                    View set_view = getLayoutInflater().inflate(
                            R.layout.activity_handedness, null);

                    builder.setView(set_view);
                    alertDialog = builder.create();
                    DialogUtils.showDialog(SettingForEdge.this, alertDialog);

                    RadioButton right = (RadioButton) set_view
                            .findViewById(R.id.right_radio);
                    RadioButton left = (RadioButton) set_view
                            .findViewById(R.id.left_radio);
                    TextView cancel_bnt = (TextView) set_view
                            .findViewById(R.id.cancel_bnt);

                    if (AppConfig.edgeOnRight) {
                        right.setChecked(true);
                    } else {
                        left.setChecked(true);
                    }

                    right.setOnClickListener(this);
                    left.setOnClickListener(this);
                    cancel_bnt.setOnClickListener(this);

                    // Swallow clicks on the dialog body
                    set_view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            case R.id.effect_btn: {
                try {
                    startActivity(new Intent(SettingForEdge.this,
                            EffectSettingactivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            // Without a recorded purchase, iabReady is reset to false and billing is initialised
            // again. The purchase button in showTimeLimitDialog2 then only buys after
            // queryProductsCall has set iabReady back to true.
            case R.id.buy_layout: {
                try {
                    AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                    if (!AppConfig.hasBought) {
                        AppConfig.iabReady = false;
                        m_GoogleIAB.init(getString(R.string.key));
                        showTimeLimitDialog2();
                    } else {
                        // The text is placed in msgString first and an empty message is then sent.
                        // The handler reads msgString, not the message, when it runs.
                        msgString = "<font color=\"#00bf12\">"
                                + "Have Buy" + "</font>"
                                + " ," + " " + " ^ _ ^";
                        Message msg = Message.obtain();
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            // Dismisses whichever dialog currently occupies alertDialog, because every dialog that
            // binds cancel_bnt to this shares that slot.
            case R.id.cancel_bnt: {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            // Writes the "right" preference that onCreate reads before super.onCreate to choose
            // the slide animation, so the new side takes effect on the next launch of this screen.
            // The location field updated here is the handedness_txt label.
            case R.id.left_radio: {
                try {
                    AppConfig.edgeOnRight = false;
                    editor.putBoolean("right", AppConfig.edgeOnRight);
                    editor.commit();
                    boolean support_3d_contact_bkp = AppConfig.support3dContact;
                    if (AppConfig.edgeOnRight) {
                        location.setText(R.string.edge_screen_position_right);
                    } else {
                        location.setText(R.string.edge_screen_position_left);
                    }

                    alertDialog.dismiss();

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            case R.id.right_radio: {
                try {
                    AppConfig.edgeOnRight = true;
                    editor.putBoolean("right", AppConfig.edgeOnRight);
                    editor.commit();
                    boolean support_3d_contact_bkp = AppConfig.support3dContact;
                    if (AppConfig.edgeOnRight) {
                        location.setText(R.string.edge_screen_position_right);
                    } else {
                        location.setText(R.string.edge_screen_position_left);
                    }

                    alertDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;

            case R.id.people_edge_icon_setting:
                try {
                    startActivity(new Intent(SettingForEdge.this,
                            IconSettingActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            // Opens the shared on/off dialog layout with its title set to the show-name option. It
            // writes only the "show_name" preference and the my_name_show_txt label.
            case R.id.people_show_name_check:
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            SettingForEdge.this);
                    View set_view = getLayoutInflater().inflate(
                            R.layout.app_edge_dialog, null);

                    builder.setView(set_view);
                    alertDialog = builder.create();
                    DialogUtils.showDialog(SettingForEdge.this, alertDialog);

                    TextView pref_app_edge_size = (TextView) set_view
                            .findViewById(R.id.title);
                    pref_app_edge_size
                            .setText("People Show Name");

                    RadioButton on_radio_btn = (RadioButton) set_view
                            .findViewById(R.id.on_radio);
                    RadioButton off_radio_btn = (RadioButton) set_view
                            .findViewById(R.id.off_radio);
                    TextView cancel_bnt = (TextView) set_view
                            .findViewById(R.id.cancel_bnt);

                    if (AppConfig.showName) {
                        on_radio_btn.setChecked(true);
                    } else {
                        off_radio_btn.setChecked(true);
                    }

                    // The radios in this dialog get their own listeners, so the on_radio and
                    // off_radio cases further down are not reached from this dialog.
                    on_radio_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppConfig.showName = true;
                            editor.putBoolean("show_name", AppConfig.showName);
                            editor.commit();

                            if (AppConfig.showName) {
                                my_name_show_txt
                                        .setText(R.string.settings_subappbar_switch_on);
                            } else {
                                my_name_show_txt
                                        .setText(R.string.settings_subappbar_switch_off);
                            }
                            alertDialog.dismiss();
                        }
                    });

                    off_radio_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppConfig.showName = false;
                            editor.putBoolean("show_name", AppConfig.showName);
                            editor.commit();
                            if (AppConfig.showName) {
                                my_name_show_txt
                                        .setText(R.string.settings_subappbar_switch_on);
                            } else {
                                my_name_show_txt
                                        .setText(R.string.settings_subappbar_switch_off);
                            }
                            alertDialog.dismiss();
                        }
                    });
                    cancel_bnt.setOnClickListener(this);

                    // Swallow clicks on the dialog body
                    set_view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            case R.id.hot_keys_layout:
                try {
                    startActivity(new Intent(SettingForEdge.this,
                            SettingForSupportActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            case R.id.share_layout:
                try {
                    shareapp();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            case R.id.app_edge_btn:
                try {
                    startActivity(new Intent(SettingForEdge.this, AppSettingsActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            case R.id.help_layout:
                try {
                    startActivity(new Intent(SettingForEdge.this,
                            HelpForYourActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            // Saves support_app_edge as true and sets the app-edge label. It runs only when a view
            // with this id is bound to this listener, which the show-name dialog above does not
            // do.
            case R.id.on_radio:
                try {
                    AppConfig.supportAppEdge = true;
                    editor.putBoolean("support_app_edge", AppConfig.supportAppEdge);
                    editor.commit();

                    if (AppConfig.supportAppEdge) {
                        app_edge_open_or_close.setText(R.string.settings_subappbar_switch_on);
                    } else {
                        app_edge_open_or_close.setText(R.string.settings_subappbar_switch_off);
                    }
                    alertDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            case R.id.off_radio:
                try {
                    AppConfig.supportAppEdge = false;
                    editor.putBoolean("support_app_edge", AppConfig.supportAppEdge);
                    editor.commit();

                    if (AppConfig.supportAppEdge) {
                        app_edge_open_or_close.setText(R.string.settings_subappbar_switch_on);
                    } else {
                        app_edge_open_or_close.setText(R.string.settings_subappbar_switch_off);
                    }
                    alertDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            // A purchase starts only when the manager exists, its setup has finished,
            // queryProductsCall has set iabReady, and haveBuy reports no purchase. In every other
            // case a toast asks the user to open the store and connect to the network.
            case R.id.time_limit_bnt:
                try {
                    if (m_GoogleIAB != null) {
                        if (m_GoogleIAB.isSetupDone() && AppConfig.iabReady) {
                            boolean have_buy = haveBuy(AppConfig.productId);
                            if (!have_buy) {
                                m_GoogleIAB.buyProduct(AppConfig.productId);
                            }
                        } else {
                            msgString = "Please install and open " + "<font color=\"#00bf12\">" + "Google Play" + "</font>" + " and connect network, ^ _ ^";
                            Message msg = Message.obtain();
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        msgString = "Please install and open "
                                + "<font color=\"#00bf12\">"
                                + "Google Play" + "</font>"
                                + " and connect network ," + " " + " ^ _ ^";
                        Message msg = Message.obtain();
                        mHandler.sendMessage(msg);
                    }
                    // The dialog is dismissed on every path through this case that does not throw,
                    // including the paths that only show a toast.
                    alertDialog.dismiss();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            // The target package comes from a per-package "whenCloseGoto_" preference and defaults
            // to this app's own package name; the store page opens only for a non-empty value.
            case R.id.time_limit_bnt_191011:
                try {
                    String myPackageName = preferences.getString("whenCloseGoto_" + getPackageName(), getPackageName());
                    if (!TextUtils.isEmpty(myPackageName)) {
                        AppConfig.openStorePage(SettingForEdge.this, myPackageName);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                break;

            // The four ThemeSelection flags are cleared before launching, so ThemeStoreActivity
            // does not start with values left over from an earlier launch.
            case R.id.wallpaper_layout: {
                try {
                    ThemeSelection.openThemes = false;
                    ThemeSelection.openEdgeThemes = false;
                    ThemeSelection.openRingtones = false;
                    ThemeSelection.openNotificationSounds = false;
                    startActivity(new Intent(SettingForEdge.this,
                            ThemeStoreActivity.class));
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
            break;


        }

    }

    /**
     * Releases in order the advert, any queued handler messages and the billing manager, then
     * calls free after super.onDestroy. After free, preferences and editor are null, which is why
     * the billing callbacks check editor for null.
     */
    public void onDestroy() {

        try {
            fullScreenAdvert.destroy();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Passing null removes every pending message and callback, so a toast queued just
            // before closing is never shown on a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            if (m_GoogleIAB != null) {
                m_GoogleIAB.destroy();
                m_GoogleIAB = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        super.onDestroy();
        free();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Drops references to preferences, the editor and a few views. Any code that runs after
     * onDestroy and still uses preferences or editor without a null check will throw.
     */
    private void free() {
        try {

            enable_button = null;
            preferences = null;
            editor = null;
            my_people_layout = null;
            number_contacts = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public boolean isWorked() {

        try {
            ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) SettingForEdge.this
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningServices(30);

            // The running services are fetched but not inspected
            for (int i = 0; i < runningService.size(); i++) {
            }
            return false;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }
    }

    /**
     * Forwards purchase-flow results to the billing helper. It returns early when the manager was
     * never created or has been destroyed, or when it has no helper yet.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (m_GoogleIAB == null || m_GoogleIAB.getHelper() == null) {
                return;
            }
            if (m_GoogleIAB.getHelper().handleActivityResult(requestCode,
                    resultCode, data)) {
                Log.d("iab", "onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Shows the "download new version" dialog from onResume and increments the persisted
     * "show_time_limit_time" counter each time it is called. Its first button starts the same
     * purchase path as the buy row, and its second opens the store page.
     */
    public void showTimeLimitDialogAfter10Days() {
        try {
            LauncherActivity.timeLimitCount = preferences.getInt("show_time_limit_time", LauncherActivity.timeLimitCount);
            if ((LauncherActivity.timeLimitCount % 1) != 0) {
                LauncherActivity.timeLimitCount = LauncherActivity.timeLimitCount + 1;
                editor.putInt("show_time_limit_time", LauncherActivity.timeLimitCount);
                editor.commit();
                return;
            }

            LauncherActivity.timeLimitCount = LauncherActivity.timeLimitCount + 1;
            editor.putInt("show_time_limit_time", LauncherActivity.timeLimitCount);
            editor.commit();

            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    SettingForEdge.this);
            View set_view = getLayoutInflater().inflate(
                    R.layout.activity_time_limit_adv, null);
            builder.setView(set_view);

            // Any dialog still showing is dismissed before alertDialog is replaced, so at most one
            // dialog from this slot stays on screen.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = builder.create();
            DialogUtils.showDialog(SettingForEdge.this, alertDialog);

            TextView time_limit_text = (TextView) set_view
                    .findViewById(R.id.time_limit_text);

            time_limit_text.setText(Html.fromHtml("<font color=\"#00bf12\">"
                    + "Dear friends , " + "</font>" + "<font color=\"#00bf12\">"
                    + " please download New Version from Google Play, </font>" + " thank you ^ _ ^"));

            TextView time_limit_bnt_191011 = (TextView) set_view
                    .findViewById(R.id.time_limit_bnt_191011);

            // This listener replaces the onClick route for time_limit_bnt_191011 in this dialog.
            // Here the button starts billing init and showTimeLimitDialog2, not the store page.
            time_limit_bnt_191011.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AppConfig.hasBought = preferences.getBoolean("have_buy_static", AppConfig.hasBought);
                        if (!AppConfig.hasBought) {
                            AppConfig.iabReady = false;
                            m_GoogleIAB.init(getString(R.string.key));
                            showTimeLimitDialog2();
                        } else {
                            msgString = "<font color=\"#00bf12\">"
                                    + "Have Buy" + "</font>"
                                    + " ," + " " + " ^ _ ^";
                            Message msg = Message.obtain();
                            mHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

            TextView free_version = (TextView) set_view
                    .findViewById(R.id.free_version);

            // Opens the store page for the package stored under "whenCloseGoto_" plus this package
            // name, falling back to this app's own package.
            free_version.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String myPackageName = preferences.getString("whenCloseGoto_" + getPackageName(), getPackageName());
                        if (!TextUtils.isEmpty(myPackageName)) {
                            AppConfig.openStorePage(SettingForEdge.this, myPackageName);
                        }
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                }
            });

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Shows the purchase dialog with a list of features built from string resources. It replaces
     * any dialog currently showing, and its button reaches the time_limit_bnt case in onClick.
     */
    public void showTimeLimitDialog2() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    SettingForEdge.this);
            View set_view = getLayoutInflater().inflate(
                    R.layout.activity_time_limit, null);
            builder.setView(set_view);

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = builder.create();
            DialogUtils.showDialog(SettingForEdge.this, alertDialog);

            TextView time_limit_text = (TextView) set_view
                    .findViewById(R.id.time_limit_text);

            String support_developer_title = "  " + getString(R.string.action_support_the_development);
            String wallpaper_title = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_people_stripe);
            String people_titels = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.settings_apps_edge);
            String app_titels = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.color_title);
            String themeSettingsTitle = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.theme_settings);
            String theme_settings_titels = "  " + getString(R.string.more_settings_title) + " " + getString(R.string.wallpaper);

            time_limit_text.setText(Html.fromHtml("<font color=\"#00bf12\"> "
                    + support_developer_title + "       ^ _ ^" + "<br/> "
                    + wallpaper_title + "       ^ _ ^" + "<br/> "

                    + people_titels + "       ^ _ ^" + "<br/> "
                    + app_titels + "       ^ _ ^" + "<br/> "
                    + themeSettingsTitle + "       ^ _ ^" + "<br/> "
                    + theme_settings_titels + "       ^ _ ^" + "<br/> "
                    + "       ^ _ ^" + "</font>"));

            TextView time_limit_bnt = (TextView) set_view
                    .findViewById(R.id.time_limit_bnt);

            // Bound to this, so the purchase attempt and its network or store checks happen in
            // onClick's time_limit_bnt case.
            time_limit_bnt.setOnClickListener(this);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Shows the usage-time dialog with one button, which is bound to this and opens the store page
     * through the time_limit_bnt_191011 case.
     */
    public void showTimeLimitDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    SettingForEdge.this);
            View set_view = getLayoutInflater().inflate(
                    R.layout.activity_time_limit_adv, null);
            builder.setView(set_view);

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = builder.create();
            DialogUtils.showDialog(SettingForEdge.this, alertDialog);

            TextView time_limit_text = (TextView) set_view
                    .findViewById(R.id.time_limit_text);

            String time_limit_text_txt = " please " + getString(R.string.action_support_the_development) + " , </font>";

            time_limit_text.setText(Html.fromHtml("<font color=\"#00bf12\">"
                    + "Dear friends , " + "</font>" + "this app can free use 60 Minutes , you need" + "<font color=\"#00bf12\">" + " click in advertisement 1 time " + "</font>" + "or" + "<font color=\"#00bf12\">" + time_limit_text_txt + " thank you ^ _ ^"));

            TextView time_limit_bnt_191011 = (TextView) set_view
                    .findViewById(R.id.time_limit_bnt_191011);
            time_limit_bnt_191011.setOnClickListener(this);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void requestNewInterstitial() {

    }

    /**
     * Returns the billing manager's purchase state for sku. The result is false when the manager
     * is null or when the query throws. Every result is also logged as an event.
     */
    public boolean haveBuy(String sku) {
        boolean is_have = false;
        try {
            if (m_GoogleIAB != null) {
                is_have = m_GoogleIAB.isPurchased(sku);
            }

            try {
                EventReporter.logEventWithValue("Advance", "SettingForEdge haveBuy " + is_have,
                        "haveBuy " + is_have);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return is_have;
    }

    /**
     * Holds the one pending toast text. Each sender overwrites it before posting, so two sends
     * close together show only the later text, and the second message then finds it empty.
     */
    private String msgString = "";
    /**
     * Handler with no Looper argument binds to the looper of the thread that creates the activity,
     * so handleMessage runs on that thread and can show toasts. The message itself carries no
     * data.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // toastHelper is created inside load()'s background thread. A message handled
                // before that thread assigns it is dropped, but msgString is kept, so the next
                // message can still show it.
                if (msgString != null && toastHelper != null
                        && !TextUtils.isEmpty(msgString)) {
                    toastHelper.showToast(msgString);
                    msgString = "";
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };

    public void initIABCall(boolean isSetupDone) {

    }

    /**
     * Called by the billing helper when the product query ends. On success it sets iabReady, reads
     * the purchase state, saves it under "have_buy_static" and, if the product is owned, closes
     * any open dialog. Any failure leaves iabReady false.
     */
    public void queryProductsCall(boolean isSetupDone, String message) {
        try {
            if (isSetupDone) {
                AppConfig.iabReady = true;
                AppConfig.hasBought = haveBuy(AppConfig.productId);
                // editor becomes null after free in onDestroy, so a billing callback that arrives
                // late only updates AppConfig and does not write to preferences.
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }

                if (AppConfig.hasBought) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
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
     * Saves the purchase result under "have_buy_static", true on success and false on failure, and
     * queues a matching toast through mHandler. Only success is logged as an event.
     */
    public void buyProductCall(boolean isBuy, String message) {
        try {
            if (isBuy) {
                AppConfig.hasBought = true;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }
                msgString = "<font color=\"#00bf12\">" + "Buy Success"
                        + "</font>" + "  " + ", " + " ^ _ ^";
                Message msg = Message.obtain();
                mHandler.sendMessage(msg);
                try {
                    EventReporter.logEventWithValue("Advance", "success", "SettingForEdge");
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } else {
                AppConfig.hasBought = false;
                if (editor != null) {
                    editor.putBoolean("have_buy_static", AppConfig.hasBought);
                    editor.commit();
                }

                msgString = "<font color=\"#00bf12\">"
                        + "Buy Fail,please open Google Paly,then try again"
                        + "</font>" + "  " + ", " + " ^ _ ^";
                Message msg = Message.obtain();
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * When the helper reports the order as destroyed, the purchase flag is cleared in AppConfig
     * and, while the editor still exists, in preferences. With isDestroy false, nothing changes.
     */
    public void destroyOrderCall(boolean isDestroy, String message) {

        if (isDestroy) {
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
     * Opens the system share chooser with a plain-text subject and body that name the app and add
     * a store link built from getPackageName(). A failure, such as no app able to handle the
     * intent, is reported.
     */
    public void shareapp() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "I am using " + getString(R.string.app_name_s8)
                            + "，it is wanderful，^ _ ^");
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    "I am using "
                            + getString(R.string.app_name_s8)
                            + "，it is wanderful， ^ _ ^ "
                            + "https://play.google.com/store/apps/details?id="
                            + getPackageName());
            startActivity(Intent.createChooser(share,
                    getString(R.string.app_name_s8)));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
