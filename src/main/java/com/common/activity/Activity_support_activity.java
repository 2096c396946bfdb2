/*
 * Builds a settings screen of on/off switches. Each switch reads its value from the shared
 * preferences held by the application object, copies it into a static AppConfig field, and draws
 * its checkbox from that field. Each click listener flips or sets the field, commits it back to
 * preferences, redraws the checkbox and passes the clicked view to clickTracker.handleClick.
 * onCreate prepares the window, layout and preferences before setupSettingItems wires the rows.
 * clickTracker and features are assigned after that, and the listeners only read them when a click
 * happens. onDestroy drops the fields and forwards to lifecycleHelper.
 */
package com.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.AppConfig;
import com.common.AppEventHelper;
import com.common.data.app.EasyController;
import com.common.tool.b.LifecycleHelper;
import com.common.tool.e.AdManager;
import com.common.tool.facebook.MyFacebookNativeAdvert;
import com.common.tool.g.HtmlMessageSender;
import com.common.tool.h.ActionLogger;
import com.smart.edge_screen_song.R;

/**
 * The annotation only silences API-level lint; the newer window calls in onCreate are still
 * guarded by runtime SDK_INT checks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Activity_support_activity extends Activity implements OnClickListener {

    /**
     * Shows the support_3d_contact state, but clicking it only reaches clickTracker through
     * onClick; this class never flips or writes that preference.
     */
    private Button contactButton = null;
    /**
     * Shows the on or off string for support_3d_contact, set once when the screen is built.
     */
    private TextView enableText = null;
    /**
     * Assigned only when the user is not premium, so it stays null for premium users; the rocket
     * listener reads it only after checking isPremium first.
     */
    private AdManager features;
    /**
     * Looked up twice from the same top bar; its label follows AppConfig.rocketOpen ("PREVIEW"
     * when on, "Done" when off), but a click always finishes the activity.
     */
    private Button previewButton;

    /**
     * Both come from the application object rather than being created here, so every write in this
     * screen goes to the same store the rest of the app reads.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Created in onCreate only after setupSettingItems has registered listeners that use it; this
     * works because those listeners read the field at click time, not at registration.
     */
    private AppEventHelper clickTracker;
    /**
     * Constructed last in onCreate and told about onResume and onDestroy; it is the only field
     * onDestroy does not null out.
     */
    private LifecycleHelper lifecycleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws because
        // content has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* STATUSBAR */
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 23) {
            // On API 19 to 22 the translucent flags let the layout draw under the status and
            // navigation bars.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 23) {
            try {
                Window window = getWindow();
                // On API 23 and later the translucent flags are swapped for layout flags plus
                // transparent bar colors; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
                // setStatusBarColor and setNavigationBarColor to have any effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_support_app);

        // The status_bar view is made visible only from API 19 up, the levels where both branches
        // above let content draw under the status bar.
        View statusBar = (View)findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar.setVisibility(View.VISIBLE);
        }

        LinearLayout contentView = (LinearLayout)findViewById(R.id.root);
        if (AppConfig.fixBottomMargin) {
            LinearLayout.LayoutParams m = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            // The margin is the real screen height minus the usable height; for example 1920 real
            // and 1794 usable pixels give a bottom margin of 126, which keeps the content above
            // the area the usable height leaves out.
            m.bottomMargin = AppConfig.realScreenHeight - getResources().getDisplayMetrics().heightPixels;
            contentView.setLayoutParams(m);
        }

        // Both preference fields must be set before setupSettingItems, which reads prefs at once;
        // the cast throws ClassCastException if the application class is not EasyController.
        prefs = ((EasyController) getApplicationContext()).preferences;
        prefsEditor = ((EasyController) getApplicationContext()).editor;

        setupSettingItems();

        if (!AppConfig.isPremium) {
            // AdManager is fetched with the application context, so the instance is not tied to
            // this activity.
            features = AdManager.getInstance(getApplicationContext());
        }

        clickTracker = new AppEventHelper();

        try {
            // Logging is wrapped so that a failure in ActionLogger cannot stop onCreate before the
            // remaining setup runs.
            ActionLogger.logEvent(this.getLocalClassName() + " 1400");
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* 如果为false，则隐藏“主题商店”按钮 */
        try {
            // The stored value wins, and the current static value is only the fallback when the
            // key is absent; the result stays in AppConfig for other screens.
            AppConfig.useContextMenu = prefs.getBoolean("use_context_menu", AppConfig.useContextMenu);
            boolean enabled = AppConfig.useContextMenu;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When the flag is false the theme store entry is hidden; if that view is missing, the
            // resulting exception is caught and the rest of onCreate continues.
            if (!AppConfig.useContextMenu) { //如果为false，则隐藏“主题商店”按钮
                findViewById(R.id.menu_for_theme_store).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            View heart = (View)findViewById(R.id.heart);
            // The switch and the frequency both come from preferences, falling back to the current
            // static values when the keys are absent.
            AppConfig.showSupportGiftAdvert = prefs.getBoolean("show_activity_support_gift_advert", AppConfig.showSupportGiftAdvert);//以决定是否试验开关
            AppConfig.supportGiftAdvertFrequency = prefs.getInt("show_activity_support_gift_advert_frequent", AppConfig.supportGiftAdvertFrequency);//以决定频率
            int showTime = prefs.getInt("activity_support_activity_enter_time", 1);//记录进入SupportActivity的次数
            // The heart shows only for non-premium users with the switch on, on visits whose count
            // divides evenly; with a frequency of 3, visit counts 3, 6 and 9 show it and 1, 2, 4
            // and 5 do not. A frequency of 0 throws ArithmeticException, which the catch absorbs,
            // leaving the heart at its layout visibility and the counter unchanged.
            if (!AppConfig.isPremium && AppConfig.showSupportGiftAdvert && showTime % AppConfig.supportGiftAdvertFrequency == 0) {//试验开关开着，并且进入次数是频率的倍数，则显示广告
                heart.setVisibility(View.VISIBLE);
            } else {
                heart.setVisibility(View.GONE);
            }
            // The pre-increment stores the next visit's count, so the first visit is checked with
            // the default 1 and saves 2.
            prefsEditor.putInt("activity_support_activity_enter_time", ++showTime);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        lifecycleHelper = new LifecycleHelper(this);
    }

    /**
     * Binds every switch row: it reads each stored value, draws the initial checkbox state and
     * registers listeners that persist changes immediately with commit, which writes synchronously
     * before returning.
     */
    void setupSettingItems() {
        // The native advert row is only configured for non-premium users with native adverts
        // enabled; otherwise its view is left as the layout defines it.
        if (AppConfig.showNativeAdvert && !AppConfig.isPremium) {
            MyFacebookNativeAdvert advert_native= (MyFacebookNativeAdvert) findViewById(R.id.advert_layout);
            AppConfig.showSupportNativeAdvert = prefs.getBoolean("show_activity_support_advert_native", AppConfig.showSupportNativeAdvert);//从配置文件，决定是否打开开关
            if (AppConfig.showSupportNativeAdvert) {//如果开着
                advert_native.setShowAdvert(true);
            } else {//如果是关着的
                advert_native.setShowAdvert(false);
            }
        }

        enableText = findViewById(R.id.enable_txt);
        contactButton = findViewById(R.id.btn_3d_contact_enable);
        contactButton.setOnClickListener(this);
        // Reads support_3d_contact once to pick both the label text and the checkbox drawable.
        AppConfig.support3dContact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);
        if (AppConfig.support3dContact) {
            enableText.setText(R.string.settings_subappbar_switch_on);
        } else {
            enableText.setText(R.string.settings_subappbar_switch_off);
        }
        if (AppConfig.support3dContact) {
            contactButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            contactButton.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        contactButton.setOnClickListener(this);

        /* ************************* 边缘图标设置 开始 *******************************/

        View topBar = findViewById(R.id.edge_icon_setting_ll);
        // This lookup returns the same view as topBar, so the later child lookups in both are
        // searches under one parent.
        final View settingsView = findViewById(R.id.edge_icon_setting_ll);
        settingsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the whole settings block changes nothing here; it is only reported to
                // clickTracker.
                clickTracker.handleClick(settingsView);
            }
        });

        /* 预览 Button */
        previewButton = (Button)topBar.findViewById(R.id.preview_button);
        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*   S6 和 S7 效果开关  */
        final View s6_layout = settingsView.findViewById(R.id.s6_layout);
        final Button s6_button = (Button)settingsView.findViewById(R.id.s6_button);
        final View s7_layout = settingsView.findViewById(R.id.s7_layout);
        final Button s7_button = (Button)settingsView.findViewById(R.id.s7_button);
        // S6 and S7 share the single flag isS6Effect, so exactly one of the two checkboxes shows
        // as on; the initial state comes from the in-memory static value, not from preferences.
        if (AppConfig.isS6Effect) {
            s6_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
            s7_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        } else {
            s6_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
            s7_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        }
        s6_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row always sets the flag to true instead of toggling it, so tapping an
                // already selected row just rewrites the same value.
                AppConfig.isS6Effect = true;
                prefsEditor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
                prefsEditor.commit();
                clickTracker.handleClick(v);
                if (AppConfig.isS6Effect) {
                    s6_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    s7_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                } else {
                    s6_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    s7_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                }
            }
        });
        s7_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the mirror of the S6 row and always sets the flag to false.
                AppConfig.isS6Effect = false;
                prefsEditor.putBoolean("is_s6_effect", AppConfig.isS6Effect);
                prefsEditor.commit();
                clickTracker.handleClick(v);
                if (AppConfig.isS6Effect) {
                    s6_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    s7_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                } else {
                    s6_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    s7_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                }
            }
        });

		/*   各应用开关  */
        final RelativeLayout phone_layout = (RelativeLayout)settingsView.findViewById(R.id.phone_layout);
        final Button phone_button = (Button)settingsView.findViewById(R.id.phone_button);
        final RelativeLayout message_layout = (RelativeLayout)settingsView.findViewById(R.id.message_layout);
        final Button message_button = (Button)settingsView.findViewById(R.id.message_button);
        final RelativeLayout email_layout = (RelativeLayout)settingsView.findViewById(R.id.email_layout);
        final Button email_button = (Button)settingsView.findViewById(R.id.email_button);
        final RelativeLayout whatsapp_layout = (RelativeLayout)settingsView.findViewById(R.id.whatsapp_layout);
        final Button whatsapp_button = (Button)settingsView.findViewById(R.id.whatsapp_button);
        final RelativeLayout skype_layout = (RelativeLayout)settingsView.findViewById(R.id.skype_layout);
        final Button skype_button = (Button)settingsView.findViewById(R.id.skype_button);
        final RelativeLayout viber_layout = (RelativeLayout)settingsView.findViewById(R.id.viber_layout);
        final Button viber_button = (Button)settingsView.findViewById(R.id.viber_button);
        final RelativeLayout tele_layout = (RelativeLayout)settingsView.findViewById(R.id.tele_layout);
        final Button tele_button = (Button)settingsView.findViewById(R.id.tele_button);

        // All seven per-app flags are read up front so each checkbox starts from the stored state,
        // falling back to the current static value.
        AppConfig.skypeHot = prefs.getBoolean("skype_hot", AppConfig.skypeHot);//从配置文件，决定是否打开开关
        AppConfig.phoneHot = prefs.getBoolean("phone_hot", AppConfig.phoneHot);
        AppConfig.emailHot = prefs.getBoolean("email_hot", AppConfig.emailHot);
        AppConfig.messageHot = prefs.getBoolean("message_hot", AppConfig.messageHot);
        AppConfig.whatsappHot = prefs.getBoolean("whatsapp_hot", AppConfig.whatsappHot);
        AppConfig.viberHot = prefs.getBoolean("viber_hot", AppConfig.viberHot);
        AppConfig.teleHot = prefs.getBoolean("tele_hot", AppConfig.teleHot);
        if (AppConfig.viberHot) {
            viber_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            viber_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.teleHot) {
            tele_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            tele_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.skypeHot) {
            skype_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            skype_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.phoneHot) {
            phone_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            phone_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.messageHot) {
            message_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            message_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.emailHot) {
            email_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            email_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.whatsappHot) {
            whatsapp_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            whatsapp_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        // This row is hidden and its stored value is reset to false every time the screen is
        // built, while AppConfig.viberHot keeps the value read above until something else writes
        // it.
        viber_layout.setVisibility(View.GONE);
        prefsEditor.putBoolean("viber_hot", false);
        prefsEditor.commit();
        viber_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(viber_layout);
                // The toggle happens only if the package is found; otherwise the flag stays as it
                // was and an HTML-formatted notice is shown through HtmlMessageSender.
                boolean b = isPackageInstalled(getApplicationContext(), "com.viber.voip");

                if (b) {
                    AppConfig.viberHot = !AppConfig.viberHot;
                    prefsEditor.putBoolean("viber_hot", AppConfig.viberHot);
                    prefsEditor.commit();
                    if (AppConfig.viberHot) {
                        viber_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        viber_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                } else {
                    String errorMsg = "<font color=\"" + "#00bf12" + "\">" + " Please Install Viber  ,  ^ _ ^ " + "</font>";
                    HtmlMessageSender sender = new HtmlMessageSender(Activity_support_activity.this);
                    sender.showMessage(errorMsg);
                }
            }
        });

        // This row is handled like the one before it: it is hidden and its stored value is forced
        // to false on each build, and it toggles only when its package is installed.
        tele_layout.setVisibility(View.GONE);
        prefsEditor.putBoolean("tele_hot", false);
        prefsEditor.commit();
        tele_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(tele_layout);
                boolean b = isPackageInstalled(getApplicationContext(), "org.telegram.messenger");

                if (b) {
                    AppConfig.teleHot = !AppConfig.teleHot;
                    prefsEditor.putBoolean("tele_hot", AppConfig.teleHot);
                    prefsEditor.commit();
                    if (AppConfig.teleHot) {
                        tele_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        tele_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                } else {
                    String errorMsg = "<font color=\"" + "#00bf12" + "\">" + " Please Install Telegram  ,  ^ _ ^ " + "</font>";
                    HtmlMessageSender sender = new HtmlMessageSender(Activity_support_activity.this);
                    sender.showMessage(errorMsg);
                }
            }
        });

        skype_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(skype_layout);
                boolean b = isPackageInstalled(getApplicationContext(), "com.skype.raider");
                boolean a = isPackageInstalled(getApplicationContext(), "com.skype.polaris");
                boolean c = isPackageInstalled(getApplicationContext(), "com.skype.rover");

                // The switch may flip if any one of the three package names is installed; only
                // when all three are missing does the install notice appear.
                if (b || a || c) {
                    AppConfig.skypeHot = !AppConfig.skypeHot;
                    prefsEditor.putBoolean("skype_hot", AppConfig.skypeHot);
                    prefsEditor.commit();
                    if (AppConfig.skypeHot) {
                        skype_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        skype_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                } else {
                    String errorMsg = "<font color=\"" + "#00bf12" + "\">" + " Please Install skype  ,  ^ _ ^ " + "</font>";
                    HtmlMessageSender sender = new HtmlMessageSender(Activity_support_activity.this);
                    sender.showMessage(errorMsg);
                }
            }
        });

        phone_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(phone_layout);
                // Phone, message and email toggle without any install check, so they always flip
                // on click.
                AppConfig.phoneHot = !AppConfig.phoneHot;
                prefsEditor.putBoolean("phone_hot", AppConfig.phoneHot);
                prefsEditor.commit();
                if (AppConfig.phoneHot) {
                    phone_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    phone_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
            }
        });

        message_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(message_layout);
                AppConfig.messageHot = !AppConfig.messageHot;
                prefsEditor.putBoolean("message_hot", AppConfig.messageHot);
                prefsEditor.commit();
                if (AppConfig.messageHot) {
                    message_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    message_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
            }
        });

        email_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(email_layout);
                AppConfig.emailHot = !AppConfig.emailHot;
                prefsEditor.putBoolean("email_hot", AppConfig.emailHot);
                prefsEditor.commit();
                if (AppConfig.emailHot) {
                    email_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    email_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
            }
        });

        whatsapp_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                clickTracker.handleClick(whatsapp_layout);
                boolean b = isPackageInstalled(getApplicationContext(), "com.whatsapp");

                // As with the other app-gated rows, an absent package leaves whatsappHot and its
                // stored value untouched.
                if (b) {
                    AppConfig.whatsappHot = !AppConfig.whatsappHot;
                    prefsEditor.putBoolean("whatsapp_hot", AppConfig.whatsappHot);
                    prefsEditor.commit();
                    if (AppConfig.whatsappHot) {
                        whatsapp_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        whatsapp_button.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                } else {
                    String errorMsg = "<font color=\"" + "#00bf12" + "\">" + " Please Install WhatsApp  ,  ^ _ ^ " + "</font>";
                    HtmlMessageSender sender = new HtmlMessageSender(Activity_support_activity.this);
                    sender.showMessage(errorMsg);
                }

            }
        });

        /*  其他效果 */
        final LinearLayout button1_layout = (LinearLayout)findViewById(R.id.button1_layout);
        final Button button1 = (Button)findViewById(R.id.button1);
        final TextView button1_txt2 = findViewById(R.id.button1_txt2);
        final RelativeLayout button2_layout = (RelativeLayout)findViewById(R.id.button2_layout);
        final RelativeLayout edge_rocket_layout = (RelativeLayout)findViewById(R.id.edge_rocket_layout);
        final Button button2 = (Button)findViewById(R.id.button2);
        final TextView button2_txt = findViewById(R.id.button2_txt);
        final Button button_edge_rocket = (Button)findViewById(R.id.button_edge_rocket);
        final RelativeLayout power_saving_layout = (RelativeLayout)findViewById(R.id.power_saving_layout);
        final Button button_power_saving = (Button)findViewById(R.id.button_power_saving);

        // The sound effect flag is stored under the key have_yinxiao, which later code must keep
        // using to read the same value.
        AppConfig.haveSoundEffect = prefs.getBoolean("have_yinxiao", AppConfig.haveSoundEffect);//从配置文件，决定是否打开开关
        AppConfig.rocketOpen = prefs.getBoolean("rocket_is_open_or_not", AppConfig.rocketOpen);//从配置文件,决定是否开着,默认是关的
        // A stored true is reset to false on every build, so the cleaning switch always starts off
        // and the labels below always begin as "Clean On" and "Done".
        if (AppConfig.rocketOpen) {//默认是关的
            AppConfig.rocketOpen = false;
            prefsEditor.putBoolean("rocket_is_open_or_not", AppConfig.rocketOpen);
            prefsEditor.commit();
        }
        AppConfig.powerSavingMode = prefs.getBoolean("power_saving_mode", AppConfig.powerSavingMode);
        AppConfig.haveEdgeRocket = prefs.getBoolean("have_edge_rocket", AppConfig.haveEdgeRocket);
        if (AppConfig.haveEdgeRocket) {
            button_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            button_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.powerSavingMode) {
            button_power_saving.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            button_power_saving.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }
        if (AppConfig.rocketOpen) {//默认是关的
            button1_txt2.setText("Clean Off");
            button1.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            button1_txt2.setText("Clean On");
            button1.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        // The preview button is looked up again to set its label from rocketOpen, which the reset
        // above has just forced to false.
        previewButton = (Button)topBar.findViewById(R.id.preview_button);
        if (AppConfig.rocketOpen) {
            previewButton.setText("PREVIEW");
        } else {
            previewButton.setText("Done");
        }

		/*底部显示滚动旋转动画*/
        final View v = (View) findViewById(R.id.rocket_bottom);
        v.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tap sends an implicit broadcast with this action to whatever receivers are
                // registered, then spins the view; the linear interpolator keeps the rotation
                // speed constant instead of easing in and out.
                Intent i = new Intent("com.sampledev.edge.rocket_preview");
                sendBroadcast(i);
                try {
                    Animation rotationAnim = AnimationUtils.loadAnimation(Activity_support_activity.this, R.anim.innjoo_rotate);
                    rotationAnim.setInterpolator(new LinearInterpolator());
                    v.startAnimation(rotationAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (AppConfig.haveSoundEffect) {
            button2_txt.setText("Ring Open");
            button2.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
        } else {
            button2_txt.setText("Ring Off");
            button2.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
        }

        button1_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.handleClick(button1_layout);
                // Short-circuit order matters: premium users never reach features, which is null
                // for them. Non-premium users toggle only when AdManager reports the rocket type
                // as unlocked or unlockable; otherwise the click is only reported and nothing
                // changes.
                if (AppConfig.isPremium
                        || features.isUnlocked(AdManager.EdgeType.rocket_type)
                        || features.canUnlock(AdManager.EdgeType.rocket_type)) {
                    AppConfig.rocketOpen = !AppConfig.rocketOpen;
                    prefsEditor.putBoolean("rocket_is_open_or_not", AppConfig.rocketOpen);
                    prefsEditor.commit();
                    if (AppConfig.rocketOpen) {
                        button1_txt2.setText("Clean Off");
                        button1.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                    } else {
                        button1_txt2.setText("Clean On");
                        button1.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                    }
                    // The preview label changes together with the switch, so turning cleaning on
                    // shows "PREVIEW" and turning it off shows "Done".
                    if (AppConfig.rocketOpen) {
                        previewButton.setText("PREVIEW");
                    } else {
                        previewButton.setText("Done");
                    }
                }
            }
        });

        button2_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.handleClick(button2_layout);
                AppConfig.haveSoundEffect = !AppConfig.haveSoundEffect;
                prefsEditor.putBoolean("have_yinxiao", AppConfig.haveSoundEffect);
                prefsEditor.commit();
                if (AppConfig.haveSoundEffect) {
                    button2_txt.setText("Ring Open");
                    button2.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    button2_txt.setText("Ring Off");
                    button2.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                try {
                    // The new value is logged as the string "true" or "false"; a logging failure
                    // is caught so the already committed toggle stands.
                    ActionLogger.logEvent("Power Saving", "have_yinxiao", "" + AppConfig.haveSoundEffect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        edge_rocket_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.handleClick(edge_rocket_layout);
                // Unlike the cleaning switch, this flag is read from preferences without any reset
                // and toggles with no unlock check.
                AppConfig.haveEdgeRocket = !AppConfig.haveEdgeRocket;
                prefsEditor.putBoolean("have_edge_rocket", AppConfig.haveEdgeRocket);
                prefsEditor.commit();
                if (AppConfig.haveEdgeRocket) {
                    button_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    button_edge_rocket.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                try {
                    ActionLogger.logEvent("Power Saving", "have_edge_rocket", "" + AppConfig.haveEdgeRocket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        power_saving_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTracker.handleClick(power_saving_layout);
                // Power saving toggles freely, and its log entry uses the same category as the
                // other two effect switches.
                AppConfig.powerSavingMode = !AppConfig.powerSavingMode;
                prefsEditor.putBoolean("power_saving_mode", AppConfig.powerSavingMode);
                prefsEditor.commit();
                if (AppConfig.powerSavingMode) {
                    button_power_saving.setBackgroundResource(R.drawable.innjoo_preference_checkbox_on);
                } else {
                    button_power_saving.setBackgroundResource(R.drawable.innjoo_preference_checkbox_off);
                }
                try {
                    ActionLogger.logEvent("Power Saving", "power_saving_mode", "" + AppConfig.powerSavingMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        /* ************************* 其他效果设置 结束 *******************************/
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume is forwarded after the framework's own handling so the helper sees a fully
        // resumed activity.
        lifecycleHelper.onResume();
    }

    @Override
    public void onPause() {
        // clickTracker is told about the pause before the framework's onPause runs.
        clickTracker.onPause();
        super.onPause();
    }

    /**
     * Null or empty names return false without calling PackageManager. A missing package makes
     * getApplicationInfo throw, which is caught and turned into false. GET_UNINSTALLED_PACKAGES
     * also matches packages that were uninstalled but kept their data, so such a package counts as
     * installed.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            ApplicationInfo app_info = context.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (app_info != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Fields are cleared after the framework's onDestroy so that this object stops holding
        // views, preferences and helpers; lifecycleHelper is still non-null when it gets the last
        // call.
        super.onDestroy();
        contactButton = null;
        enableText = null;
        features = null;
        previewButton = null;
        prefs = null;
        prefsEditor = null;
        clickTracker = null;
        lifecycleHelper.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs only when the garbage collector finalizes this instance, which happens on the
        // finalizer thread at an unpredictable time, if at all.
        Log.d("cj0407", "====Activity Support has been recycled!");
    }

    @Override
    public void onClick(View v) {
        // Only the 3D contact switch is routed here; clicks from any other view id fall through
        // the switch and do nothing.
        switch (v.getId()) {
            case R.id.btn_3d_contact_enable:
                clickTracker.handleClick(contactButton);
                break;
        }
    }
}
