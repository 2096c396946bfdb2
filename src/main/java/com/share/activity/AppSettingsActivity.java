/*
 * Shows a grid of 15 edge slots. Empty slots are filled through OtherAppsActivity, and filled
 * slots are cleared through per-slot delete buttons. Locked slots are gated behind an in-app
 * purchase, a star rating or an advert. Slot contents are read straight from
 * AppDataManager.edgeApps by position, while SettingsManager decides which positions are unlocked
 * or free. A tap on a locked empty slot opens a suggest dialog whose rows start the purchase, the
 * rating prompt or the advert unlock, and each path writes its result back through
 * SettingsManager, AppConfig or the shared preferences editor. Text for the user is staged in
 * pendingMessage and shown as a toast by a Handler bound to the main thread.
 */
package com.share.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.iab.GoogleIABListener;
import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.share.AppConfig;
import com.share.ViewEffectAnimator;
import com.share.data.app.MyApplication;
import com.share.data.app.OtherAppsActivity;
import com.share.shareapp.GoogleIabManager;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.dialog.ToastHelper;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.RoundedImageView;
import com.share.ui.DraggableFlagView;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.ArrayList;

import solid.ren.skinlibrary.loader.SkinManager;

/**
 * Settings screen for the 15 edge slots. Tapping an empty slot opens OtherAppsActivity when it is
 * unlocked; otherwise it offers purchase, rating or advert unlocks. The Google IAB callbacks keep
 * AppConfig.hasBought and the "have_buy_static" pref in step.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AppSettingsActivity extends AppCompatActivity implements OnClickListener, OnLongClickListener , GoogleIABListener{
    private GridView appGridView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private AppGridAdapter appAdapter;
    /**
     * True while at least one delete button has been shown by toggleAppEditMode or highlightItem.
     * It decides whether the next edit toggle shows buttons or hides them all.
     */
    private boolean itemShown;
    /**
     * Every ViewHolder inflated by the adapter is appended here and never removed. The edit
     * methods walk this list and pair holder j with edgeApps entry j.
     */
    private ArrayList editItems;
    private TextView editText;
    private Animation scaleAnimation;
    private Animation scaleInverseAnimation;
    /**
     * Holds which slot positions are unlocked. The rating and advert paths add unlocks here, and
     * openAppEditor reads it through its own getInstance call.
     */
    private SettingsManager appSlotStore;
    public LinearLayout fiveStarLayout;
    public TextView fiveStarText;
    public RelativeLayout dialogLayout;
    LinearLayout gotoFiveStarLayout;
    TextView gotoFiveStarText;
    /**
     * Stays null if AppRate.with throws in onCreate. onKeyDown checks for that, and the five-star
     * click relies on the surrounding catch.
     */
    fr.nicolaspomepuy.discreetapprate.AppRate rateHelper;
    ImageView advertImage;
    LinearLayout advertLayout;
    /**
     * Created at the end of onCreate and destroyed in onDestroy. The suggest dialog asks it
     * whether an advert is ready before offering the advert row.
     */
    private FullScreenAdvert adManager;
    private View timeLimitLayout;
    /**
     * Loaded lazily the first time the purchase row is shown, then reused for later openings of
     * the dialog.
     */
    private Animation advertAnimation;
    private ViewEffectAnimator viewEffectAnimator;
    private ToastHelper toastHelper;
    /**
     * Built in onCreate but initialised only when the purchase row is tapped. It is set to null
     * after destroy in onDestroy, so later isProductPurchased calls return false.
     */
    public GoogleIabManager purchaseManager = null;
    public ArrayList<String> productIds = null;
    /**
     * Single slot shared by every message sender: a sender writes the text here, then posts an
     * empty Message. If two senders write before the handler runs, only the later text is shown.
     * The second message then finds an empty string and does nothing.
     */
    private String pendingMessage;
    private LinearLayout columnLayout;
    private TextView columnText;
    private RelativeLayout oneLayout;
    private RoundedImageView oneImage;
    private TextView oneText;
    private Button oneButton;
    private RelativeLayout twoLayout;
    private RoundedImageView twoImage;
    private TextView twoText;
    private Button twoButton;

    /**
     * Created with the no-argument constructor during construction, so it is bound to the main
     * looper. The toast is therefore shown on the UI thread whichever thread posted the message.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message)
        {
            try
            {
                // The message itself carries no data; the text comes from pendingMessage. Null or
                // empty text is skipped so a duplicate message is harmless.
                if (null != pendingMessage && null != toastHelper && !TextUtils.isEmpty(pendingMessage)) {
                    toastHelper.showToast(pendingMessage);
                    // Clearing the text after showing it makes any extra queued message a no-op.
                    pendingMessage = "";
                }
            }
            catch (Exception e)
            {
                EventReporter.reportError(e);
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On KitKat up to Lollipop the bars are made translucent. From Marshmallow the translucent
        // flags are cleared and the bars are drawn transparent instead, with content laid out
        // behind them.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            try{
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            }catch (Exception ex){
                EventReporter.reportError(ex);
            }
        }
        setContentView(R.layout.app_edge_setting_layout);
        // The status_bar view is made visible only on KitKat and later, where the window content
        // extends under the status bar.
        View statusBar = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }
        try{
            EventReporter.logInfo(AppSettingsActivity.this.getLocalClassName() + " 1900");
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        viewEffectAnimator = new ViewEffectAnimator();
        // Preferences and the editor are the ones held by MyApplication, so writes here share
        // state with the rest of the app.
        prefs = ((MyApplication) getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) getApplicationContext()).editor;
        columnLayout = findViewById(R.id.column_layout);
        columnText = findViewById(R.id.column_txt);

        oneLayout = findViewById(R.id.one_layout);
        oneImage = findViewById(R.id.one_image);
        oneText = findViewById(R.id.one_text);
        oneText.setText("2 Columns");
        oneButton = findViewById(R.id.one_button);

        twoLayout = findViewById(R.id.two_layout);
        twoImage = findViewById(R.id.two_image);
        twoText = findViewById(R.id.two_text);
        twoText.setText("3 Columns");
        twoButton = findViewById(R.id.two_button);

        // Must exist before the adapter is attached, because getView appends holders to it.
        editItems = new ArrayList();
        scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.weather_grid_view_cell_scale);
        scaleInverseAnimation = AnimationUtils.loadAnimation(this, R.anim.weather_grid_view_cell_scale_inverse);
        appGridView = findViewById(R.id.app_grid_view);
        appGridView.setTextFilterEnabled(true);
        appAdapter = new AppGridAdapter(this);
        appGridView.setAdapter(appAdapter);
        // A transparent selector stops the grid from drawing its default press highlight over the
        // cells.
        appGridView.setSelector(new ColorDrawable(0));
        editText = findViewById(R.id.edit_text);
        // Both the edit text and the edit control run the same toggle, so either one shows or
        // hides all delete buttons.
        editText.setOnClickListener(new OnClickListener() {
            public void onClick(View view)
            {
                toggleAppEditMode();
            }
        });

        findViewById(R.id.edit).setOnClickListener(new OnClickListener() {
            public void onClick(View view)
            {

                toggleAppEditMode();
            }
        });
        appSlotStore = SettingsManager.getInstance(getApplicationContext());
        dialogLayout = findViewById(R.id.edge_dialog_0321);
        timeLimitLayout = findViewById(R.id.time_limit_ll);
        TextView tv = findViewById(R.id.suggest_tv);
        TextView tvAdvert = findViewById(R.id.suggest_tv_advert);
        advertImage = findViewById(R.id.time_limit_iv_advert);
        advertLayout = findViewById(R.id.ll_advert);
        // The advert is only started when adManager reports ready, but the dialog closes in both
        // cases.
        advertLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (adManager.isReady()) {
                            unlockAdvert();
                        }
                        hideSuggestDialog();
                    } catch (Exception e) {
                            EventReporter.reportError(e);
                    }
            }
        });

        // Builds the green hint text for the purchase row from string resources, with two lines
        // naming settings sections and a final buy prompt.
        String contentStr0= "  " + getString(R.string.more_settings_title) + " > 6 " + getString(R.string.settings_people_stripe);
        String contentStr1= "  " + getString(R.string.more_settings_title) + " > 10 " + getString(R.string.settings_apps_edge);
        tv.setText(Html.fromHtml("<font color=\"#00bf12\"> " + contentStr0 + "       ^ _ ^  <br/> " +
                contentStr1 + "       ^ _ ^  <br/>   Go to buy       ^ _ ^  </font>"));
        String contentStr2= getString(R.string.sview_led_cover_caller_id_type_gift);
        tvAdvert.setText(Html.fromHtml("<font color=\"#00bf12\"> " +contentStr2+ "       ^ _ ^  </font>"));

        try{
            rateHelper = fr.nicolaspomepuy.discreetapprate.AppRate.with(this);
        }catch (Exception e){
                EventReporter.reportError(e);
        }

        fiveStarLayout = findViewById(R.id.ll_five_star);
        fiveStarText = findViewById(R.id.tv_five_star);
        gotoFiveStarLayout = findViewById(R.id.goto_ll_five_star);
        gotoFiveStarText= findViewById(R.id.goto_tv_five_star);
        String str1 =  "<font color=\"#00bf12\">" + "   " + "Rate 5 star,unlock one app edge" +
                "       ^ _ ^  </font>";
        fiveStarText.setText(Html.fromHtml(str1));

        // Opens the rating bar. A high rating opens the store page and unlocks five slots; a low
        // rating unlocks as many slots as stars given. For example, 3 stars calls unlockSlots(3).
        // Buyers get no extra unlocks because every slot is already open to them.
        fiveStarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    rateHelper.showStars(true)
                            .setOnRatingListener(new fr.nicolaspomepuy.discreetapprate.AppRate.OnRatingListener() {
                                @Override
                                public void onRateHigh(int rating) {
                                    try {
                                        AppConfig.openOwnStorePage(AppSettingsActivity.this);
                                        Toast.makeText(AppSettingsActivity.this,
                                                "Thank you , all app edge unlocked , please rate the app on play store :)",
                                                Toast.LENGTH_SHORT).show();
                                        if (!AppConfig.hasBought) {
                                            appSlotStore.unlockSlots(5);
                                        }
                                        try {
                                            EventReporter.logEventWithValue("Rate","Up",""+rating);
                                        } catch (Exception e) {
                                                EventReporter.reportError(e);
                                        }
                                    }catch (Exception e){
                                            EventReporter.reportError(e);
                                    }
                                }
                                @Override
                                public void onRateLow(final int rating, fr.nicolaspomepuy.discreetapprate.AppRate prompter) {
                                    try {
                                        Toast.makeText(AppSettingsActivity.this,
                                                "Thank you , " + rating + " app edge unlocked :)",Toast.LENGTH_SHORT).show();
                                        prompter.hide();
                                        if (!AppConfig.hasBought) {
                                            appSlotStore.unlockSlots(rating);
                                        }
                                        try {
                                            EventReporter.logEventWithValue("Rate","Low",""+rating);
                                        } catch (Exception e) {
                                                EventReporter.reportError(e);
                                        }
                                    }catch (Exception e){
                                            EventReporter.reportError(e);
                                    }
                                }
                            })
                            .forceShow();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                // Runs even if the rating prompt failed to open, so the dialog never stays up
                // behind the rating bar.
                hideSuggestDialog();
            }
        });

        // Tapping anywhere on the dialog's backdrop that no child consumes closes it.
        dialogLayout.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View arg0) {
                hideSuggestDialog();
            }

        });
        // Only AppConfig.productId is queried, and the purchase callbacks check and buy that same
        // id.
        this.productIds = new ArrayList<>();
        this.productIds.add(AppConfig.productId);
        purchaseManager = new GoogleIabManager(this,this.productIds);
        // Starts the purchase flow with the key string resource. Its result arrives later through
        // initIABCall and queryProductsCall.
        timeLimitLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    EventReporter.logEventWithValue("Advance", "click", "AppSettingsActivity");
                } catch (Exception e) {
                        EventReporter.reportError(e);
                }
                try{
                    // iabReady is cleared before init and is set back to true only by a successful
                    // queryProductsCall. A failed or thrown query leaves it false.
                    AppConfig.iabReady=false;
                    purchaseManager.init(getString(R.string.key));
                    hideSuggestDialog();
                }catch(Exception e){
                        EventReporter.reportError(e);
                }
            }

        });
        toastHelper = new ToastHelper(this);
        try {
            // The stored preference wins; the current AppConfig value is only the default when no
            // preference is saved.
            AppConfig.useContextMenu = prefs.getBoolean("use_context_menu", AppConfig.useContextMenu);
        } catch (Exception e) {
                EventReporter.reportError(e);
        }

        try {
            // The theme-store menu entry is kept only when use_context_menu is on; otherwise it is
            // removed from layout.
            if(AppConfig.useContextMenu){
                findViewById(R.id.menu_for_theme_store).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            }else {
                findViewById(R.id.menu_for_theme_store).setVisibility(View.GONE);
            }
        } catch (Exception e) {
                EventReporter.reportError(e);
        }
        // Created last, after every view it interacts with has been looked up.
        adManager = new FullScreenAdvert(this, "AppSettingsActivity",0.1f);
    }

    /**
     * Back is offered first to rateHelper while its bar is showing, then to the suggest dialog.
     * Only when neither consumes it does default handling run. Non-back keys go straight to the
     * superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            try
            {
                if (rateHelper != null && rateHelper.isShowing()) {
                    rateHelper.hide();
                    return true;
                }
            } catch (Exception e)
            {
                EventReporter.reportError(e);
            }
            // Reached only when the rating bar was not showing; back is consumed only if a visible
            // dialog starts fading out.
            if (hideSuggestDialog())
            {
                return true;
            }
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the suggest dialog for a locked slot, choosing which unlock rows to show. When the
     * contact-dialog preference is off, it queues a buy-prompt toast instead. The dialog is
     * returned even when it was not shown.
     */
    public RelativeLayout showSuggestDialog() {
        // Re-read on every call, so a preference change takes effect without restarting the
        // screen.
        AppConfig.showContactDialog = prefs.getBoolean("contact_app_show_dialog_when_adding", AppConfig.showContactDialog);
        if(AppConfig.showContactDialog) {
            // A dialog that is already visible is left untouched, so repeated taps do not restart
            // the fade-in.
            if (dialogLayout != null && dialogLayout.getVisibility() == View.GONE) {
                dialogLayout.setVisibility(View.VISIBLE);
                try {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
                    alphaAnimation.setDuration(250);
                    dialogLayout.startAnimation(alphaAnimation);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                try {
                    // Buyers see no unlock rows at all, since nothing is locked for them.
                    if (AppConfig.hasBought) {
                        timeLimitLayout.setVisibility(View.GONE);
                    } else {
                        timeLimitLayout.setVisibility(View.VISIBLE);
                        if (advertAnimation == null)
                            advertAnimation = AnimationUtils.loadAnimation(this, R.anim.weather_grid_view_cell_scale);
                        if (advertAnimation != null) {
                            advertImage.startAnimation(advertAnimation);
                        }
                        // The advert row appears only when an advert is loaded.
                        if (adManager.isReady()) {
                            advertLayout.setVisibility(View.VISIBLE);
                        } else {
                            advertLayout.setVisibility(View.GONE);
                        }
                        try {
                            AppConfig.showFiveStar = prefs.getBoolean("show_ll_five_star", AppConfig.showFiveStar);
                            // The five-star row takes the advert row's place while the app is
                            // unrated and the preference allows it. So at most one of the two is
                            // visible; the purchase row shows alongside it.
                            if (!rateHelper.isRated() && AppConfig.showFiveStar) {
                                fiveStarLayout.setVisibility(View.VISIBLE);
                                advertLayout.setVisibility(View.GONE);
                            } else {
                                fiveStarLayout.setVisibility(View.GONE);
                            }
                        }catch (Exception e){
                            EventReporter.reportError(e);
                        }
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }else{
            try{
                // Wraps the advanced-category string in a buy prompt; the handler shows it on the
                // main thread.
                String tmp = "Please buy " + getString(R.string.allshare_category_advanced) + " version :\uff09";
                pendingMessage="<font color=\"#00bf12\">" +tmp+ "</font>";
                Message message=Message.obtain();
                messageHandler.sendMessage(message);
            }catch (Exception ex)
            {
                EventReporter.reportError(ex);
            }
        }
        return dialogLayout;
    }

    /**
     * Starts a 250 ms fade-out of a visible dialog and returns true, which lets onKeyDown consume
     * back. The view becomes GONE only in onAnimationEnd, so it stays VISIBLE during the fade. A
     * second call in that window starts another fade and also returns true.
     */
    public boolean hideSuggestDialog() {
        if (dialogLayout != null) {
            try {
                if (dialogLayout.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(250);
                    dialogLayout.startAnimation(alphaAnimation);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding happens here rather than right after startAnimation, so the
                            // fade is seen before the view disappears.
                            dialogLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    return true;
                }
            } catch (Exception e) {
                // If the animation setup throws, the dialog is hidden at once and false is
                // returned.
                dialogLayout.setVisibility(View.GONE);
                EventReporter.reportError(e);
            }
        }
        return false;
    }

    /**
     * Flips edit mode for the whole grid. Entering edit mode clears every delete button, then
     * shows one on each slot whose app name is non-empty. Leaving it hides them all.
     */
    public void toggleAppEditMode()
    {try {
        if (!itemShown) {
            if (editItems.size() > 0) {
                for (int j = 0; j < editItems.size(); j++) {
                    ViewHolder viewholder = (ViewHolder) editItems.get(j);
                    viewholder.deleteButton.clearAnimation();
                    viewholder.deleteButton.setVisibility(View.GONE);
                    AppInfo item = null;
                    try {
                        item = AppDataManager.edgeApps.get(j);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    // Only filled slots get a delete button. itemShown becomes true only if at
                    // least one slot qualifies, so an empty grid stays out of edit mode.
                    if (item != null && item.getAppName() != null && !item.getAppName().isEmpty()) {
                        // Even and odd positions use opposite scale animations so neighbouring
                        // buttons move out of phase; for example, slot 0 gets the inverse scale
                        // and slot 1 the normal one.
                        if (j % 2 == 0) {
                            viewholder.deleteButton.startAnimation(scaleInverseAnimation);
                        } else {
                            viewholder.deleteButton.startAnimation(scaleAnimation);
                        }
                        viewholder.deleteButton.setVisibility(View.VISIBLE);
                        itemShown = true;
                    }
                }
            }
        } else {
            if (editItems.size() > 0) {
                for (int k = 0; k < editItems.size(); k++) {
                    ViewHolder viewholder1 = (ViewHolder) editItems.get(k);
                    viewholder1.deleteButton.clearAnimation();
                    viewholder1.deleteButton.setVisibility(View.GONE);
                }
            }
            // Leaving edit mode always clears the flag, even when no holders exist yet.
            itemShown = false;
        }
    }
    catch (Exception e)
    {
        EventReporter.reportError(e);
    }
    }

    /**
     * Handles a tap on a filled slot: every visible delete button is hidden, and the tapped slot's
     * button is toggled. Tapping slot 3 once shows its button; tapping it again hides it and
     * clears itemShown.
     */
    public void highlightItem(int index) {
        try {
            if (editItems.size() > 0) {
                for (int j = 0; j < editItems.size(); j++) {
                    ViewHolder viewholder = (ViewHolder) editItems.get(j);
                    boolean deleteWasShown = false;

                    if (viewholder.deleteButton.getVisibility() == View.VISIBLE) {
                        viewholder.deleteButton.setVisibility(View.GONE);
                        viewholder.deleteButton.clearAnimation();
                        // Records whether the tapped slot's own button was visible before this
                        // tap, which decides whether it is toggled off or on.
                        if(j == index){
                            deleteWasShown = true;
                        } else {
                            deleteWasShown = false;
                        }
                    } else {
                        deleteWasShown = false;
                    }

                    // The button is shown only if the slot still holds an app with a non-empty
                    // name at this moment.
                    if (j == index && deleteWasShown == false) {
                        AppInfo item = null;
                        try {
                            item = AppDataManager.edgeApps.get(j);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                        if (item != null && item.getAppName() != null && !item.getAppName().isEmpty()) {
                            if (j % 2 == 0) {
                                viewholder.deleteButton.startAnimation(scaleInverseAnimation);
                            } else {
                                viewholder.deleteButton.startAnimation(scaleAnimation);
                            }
                            viewholder.deleteButton.setVisibility(View.VISIBLE);
                            itemShown = true;
                        }
                    } else if (j == index) {
                        itemShown = false;
                    }
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void onClick(View view)
    {
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        Log.d("cj0407", "====AppSettingsActivity has been recycled!");
    }

    protected void onResume()
    {
        super.onResume();
    }

    protected void onPause()
    {
        super.onPause();
        // Animations tracked by viewEffectAnimator are stopped whenever the screen leaves the
        // foreground.
        viewEffectAnimator.stopAll();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try{
            // adManager is released before super.onDestroy; a failure is reported and does not
            // stop the rest of the cleanup.
            adManager.destroy();
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        try {
            if(messageHandler!=null) {
                // Dropping queued messages stops a toast from being shown after the activity is
                // gone.
                messageHandler.removeCallbacksAndMessages(null);
            }
        }catch (Exception e){
            EventReporter.reportError(e);
        }
        super.onDestroy();
        // The manager is destroyed after the superclass, then nulled so purchase checks return
        // false afterwards.
        if (purchaseManager!=null){
            purchaseManager.destroy();
            purchaseManager=null;
        }
    }

    /**
     * Returns false when the manager is gone or the lookup throws, so callers treat errors as not
     * purchased.
     */
    public  boolean isProductPurchased(String id){
        try{
            return  purchaseManager != null && purchaseManager.isPurchased(id);
        }catch(Exception e){
            EventReporter.reportError(e);
            return false;
        }
    }

    @Override
    public void initIABCall(boolean success) {
        if (success){
            Log.i("0415","init success");
        }else{
            Log.i("0415","init fail");
                     pendingMessage="Please "+ "<font color=\"#00bf12\">" + "install and open Google Play"+
                             "</font>" +" and connect network ,  ^ _ ^" ;
                     Message message = Message.obtain();
                     messageHandler.sendMessage(message);
        }

    }

    @Override
    public void queryProductsCall(boolean success, String productId) {
       try{
            if (success){

                    AppConfig.iabReady=true;
                    AppConfig.hasBought=isProductPurchased(AppConfig.productId);
                    prefsEditor.putBoolean("have_buy_static",AppConfig.hasBought);
                    // commit writes synchronously, so the stored flag matches AppConfig.hasBought
                    // before any later callback runs.
                    prefsEditor.commit();
                    if(AppConfig.hasBought){
                        // A confirmed purchase closes the dialog, since no slot is locked any
                        // more.
                        hideSuggestDialog();
                    }
                    if (purchaseManager!=null){
                        // iabReady was set to true a few lines above, so this test depends only on
                        // isSetupDone at this point.
                        if(purchaseManager.isSetupDone()&&AppConfig.iabReady){
                            if(!isProductPurchased(AppConfig.productId)) {
                                purchaseManager.buyProduct(AppConfig.productId);
                            }

                        }else{
                            pendingMessage="Please "+ "<font color=\"#00bf12\">" + "install and open Google Play"+
                                    "</font>" +" and connect network, ^ _ ^" ;
                            Message message = Message.obtain();
                            messageHandler.sendMessage(message);
                        }
                    }else{
                        pendingMessage="Please "+ "<font color=\"#00bf12\">" + "install and open Google Play"+
                                "</font>" +" and connect network ,  ^ _ ^" ;
                        Message message = Message.obtain();
                        messageHandler.sendMessage(message);
                    }
                }else{
                    // A failed query marks billing as not ready and asks the user to check Google
                    // Play and the network.
                    AppConfig.iabReady=false;
                        pendingMessage="Please "+ "<font color=\"#00bf12\">" + "install and open Google Play"+
                                "</font>" +" and connect network ,  ^ _ ^" ;
                        Message message = Message.obtain();
                        messageHandler.sendMessage(message);
                }
            }catch(Exception e){
                EventReporter.reportError(e);
                AppConfig.iabReady=false;
            }


    }

    @Override
    public void buyProductCall(boolean success,String productId) {
            try {
                 if(success){
                        AppConfig.hasBought = true;
                        prefsEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                        prefsEditor.commit();
                    pendingMessage="<font color=\"#00bf12\">" + "Buy Success"+
                            "</font>" +"  ,  ^ _ ^" ;
                          Message message=Message.obtain();
                          messageHandler.sendMessage(message);
                        try {
                            // The success event is logged separately so a logging error cannot
                            // undo the stored purchase.
                            EventReporter.logEventWithValue("Advance", "success", "AppSettingsActivity");
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }else{
                        AppConfig.hasBought = false;
                        prefsEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                        prefsEditor.commit();
                        pendingMessage="<font color=\"#00bf12\">" + "Buy Fail,please try again"+
                                "</font>" +"  ,  ^ _ ^" ;
                        Message message=Message.obtain();
                        messageHandler.sendMessage(message);
                    }
            }catch(Exception e){
                EventReporter.reportError(e);
            }

    }

    /**
     * Consuming the order on success clears the purchase flag; a failed consume leaves the state
     * as it was.
     */
    @Override
    public void destroyOrderCall(boolean success,  String productId) {
        if(success){
            AppConfig.hasBought=false;
            if(prefsEditor!= null) {
                prefsEditor.putBoolean("have_buy_static", AppConfig.hasBought);
                prefsEditor.commit();
            }
        }
    }

    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * A slot can be edited when the product is bought, or when SettingsManager reports the
     * position unlocked or free. Otherwise the suggest dialog is offered instead. The chosen
     * position travels as the EditPosition extra under request code 100.
     */
    private void openAppEditor(int position)
    {
        SettingsManager slots = SettingsManager.getInstance(this);
        if (AppConfig.hasBought || slots.isUnlocked(position) || slots.isFree(position)){
            hideSuggestDialog();
            Intent intent = new Intent();
            intent.setClass(this, OtherAppsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("EditPosition", position);
            startActivityForResult(intent, 100);
        } else {
            showSuggestDialog();
        }
    }

    /**
     * Request code 10001 is forwarded to the purchase helper. Code 100 is the result of
     * openAppEditor. A returned position of -1 means the extra was absent and nothing is reloaded.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == 10001)
        {
            try
            {
                if (null != purchaseManager && null != purchaseManager.getHelper() && purchaseManager.getHelper().handleActivityResult(requestCode, resultCode, result)){
                    Log.d("iab", "onActivityResult handled by IABUtil.");
                }
            }
            catch (Exception e)
            {
                EventReporter.reportError(e);
            }
        }
        else if (requestCode == 100)
        {
            if (resultCode == RESULT_OK)
            {
                int appPosition = result.getIntExtra("EditPosition", -1);
                if (appPosition == -1)
                {
                    return;
                }
                // Edge apps are reloaded from the database before the grid refreshes, because
                // getView reads edgeApps directly.
                AppDataManager.getInstance().appLoadFromDb();
                appAdapter.notifyDataSetChanged();
                if (AppConfig.advertEnabled) {
                    if (!AppConfig.hasBought) {
                        int row = appPosition % AppConfig.appEdgeColumns;
                    }
                }
                try {
                    EventReporter.logEventWithValue("App Edge","addApp",""+appPosition);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }
    }
    /**
     * Grants one rewarded slot unless already bought, and stores advSuccess once. It then either
     * tries a delayed advert or opens VideoRingWallpaperTabActivity directly, depending on
     * just_show_advert.
     */
    public void unlockAdvert() {
        try {
            if (!AppConfig.hasBought) {
                appSlotStore.markRewarded(1);
            }
            if (!AppConfig.advSuccess) {
                // The flag and preference are written only on the first success; later calls skip
                // the write.
                AppConfig.advSuccess = true;
                prefsEditor.putBoolean("adv_success", AppConfig.advSuccess);
                prefsEditor.commit();
            }
            AppConfig.justShowAdvert=prefs.getBoolean("just_show_advert",AppConfig.justShowAdvert);
            if(AppConfig.justShowAdvert){
                try {
                    // If the delayed advert cannot be shown, the wallpaper screen opens instead,
                    // so the tap still leads somewhere.
                    if(!adManager.showWithDelay()){
                        Intent intent = new Intent(AppSettingsActivity.this, VideoRingWallpaperTabActivity.class);
                        startActivity(intent);
                    }
                } catch(Exception e) {
                    EventReporter.reportError(e);
                }
            }else {
                Intent intent = new Intent(AppSettingsActivity.this, VideoRingWallpaperTabActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Binds the 15 grid cells to AppDataManager.edgeApps by position, and wires each cell's tap
     * and delete actions.
     */
    public class AppGridAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;

        public AppGridAdapter(Context context)
        {
            this.context = context;
        }

        // Fixed number of edge slots shown in the grid
        public int getCount()
        {
            return 15;
        }

        public Object getItem(int position)
        {
            // Item data is not served through the adapter; getView and the click handlers read
            // edgeApps by position.
            return null;
        }

        public long getItemId(int position)
        {
            return (long) position;
        }

        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        public View getView(final int position, View convertView, ViewGroup viewgroup)
        {
            ViewHolder viewHolder;
            AppInfo item = null;
            // Only newly inflated cells get a holder, and each new holder is added to editItems so
            // the edit methods can reach its delete button.
            if (convertView == null)
            {
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.app_edge_setting_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.app_icon);
                viewHolder.label = convertView.findViewById(R.id.app_name);
                viewHolder.deleteButton = convertView.findViewById(R.id.delete);
                convertView.setTag(viewHolder);
                editItems.add(viewHolder);
            } else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            try {
                // A missing entry, such as a position past the list's end, is reported and leaves
                // item null, so the cell shows no app data.
                item = AppDataManager.edgeApps.get(position);

            } catch (Exception ex) {
                EventReporter.reportError(ex);
            }

            if (item != null && null != item.getAppName()) {
                viewHolder.label.setText(item.getAppName());
            }
            viewHolder.label.setSingleLine();
            // Labels either end with an ellipsis or scroll as a marquee; a repeat limit of -1
            // makes the marquee repeat without end.
            if(AppConfig.ellipsizeLabels){
                viewHolder.label.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                viewHolder.label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                viewHolder.label.setMarqueeRepeatLimit(-1);
            }

            viewHolder.label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            viewHolder.label.setTextColor(Color.DKGRAY);
            // A drawableId other than -1 means the icon comes from a resource. Otherwise the
            // item's own icon drawable is used if it has one.
            if (null != item && item.drawableId != -1) {
                try{
                    // The skin manager's bitmap is tried first. Only when it returns null is the
                    // app resource decoded, with add_new swapped for add_app.
                    Bitmap tmpBitmap=SkinManager.getInstance().getBigBitmap(item.drawableId);
                    if(tmpBitmap==null) {
                        int drawableId = item.drawableId;
                        if (drawableId == R.drawable.add_new) {
                            drawableId = R.drawable.add_app;
                        }
                        tmpBitmap= AppConfig.decodeSampledBitmapFromResource(context.getResources(), drawableId);
                    }
                    if(tmpBitmap!=null){
                        // Icons are padded to a 120 by 120 bitmap so every cell draws at the same
                        // size.
                        Bitmap bitmap = DraggableFlagView.createPaddedBitmap(tmpBitmap, 120, 120, true);
                        viewHolder.icon.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                    // tmpBitmap is recycled once the drawable has been set on the icon.
                    if(tmpBitmap!=null && !tmpBitmap.isRecycled()){
                        tmpBitmap.recycle();
                        tmpBitmap = null;
                    }
                } catch (Exception e) {
                        EventReporter.reportError(e);
                }
            } else if (null != item && item.getAppIcon() != null) {
                try {
                    viewHolder.icon.setImageDrawable(item.getAppIcon());
                } catch (Exception e) {
                        EventReporter.reportError(e);
                }
            }
            // The entry is looked up again at tap time, so a slot filled or cleared since binding
            // is handled by its current state: an empty slot opens the editor, and a filled one
            // toggles its delete button.
            convertView.setOnClickListener(new OnClickListener() {

                public void onClick(View view) {
                    AppInfo item = null;
                    try {
                        item = AppDataManager.edgeApps.get(position);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    if (item == null || item.getAppName() == null || item.getAppName().isEmpty()) {
                        openAppEditor(position);
                    } else {
                        highlightItem(position);
                    }
                }
            });

            viewHolder.deleteButton.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Clears the slot's entry in edgeApps, hides the button and redraws the grid
                    // so the cell shows as empty.
                    AppDataManager.getInstance().resetEdgeItem(AppDataManager.edgeApps, position, 2);
                    view.clearAnimation();
                    view.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            });
            return convertView;

        }
    }


    /**
     * Caches the three views of a cell. It is stored as the cell's tag and also kept in editItems.
     */
    class ViewHolder
    {
        ImageView icon;
        TextView label;
        Button deleteButton;
    }
}
