/*
 * Runs a lucky-wheel screen that ends in an interstitial ad. A tap on the button, the "go" text or
 * the panel starts the panel spinning. Three seconds later it stops at a random slot, and 2.3
 * seconds after that an ad is shown if the Facebook helper or the AdMob interstitial reports
 * loaded; otherwise a "try again" toast appears. Each delayed step lives on its own Handler, and
 * onPause clears all three. The shared AppConfig.advSuccess flag is stored under "adv_success"
 * when an ad is shown or the user leaves the app through one.
 */
package com.common.tool.gift;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.AppConfig;
import com.common.data.app.EasyController;
import com.common.tool.ads.AdManager;
import com.common.tool.facebook.FacebookAdHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smart.edge_screen_song.R;

import java.util.Random;

public class MainActivityGift extends AppCompatActivity
{

    /**
     * AdMob interstitial, created in onCreate, loaded again after every close, and set to null in
     * onDestroy.
     */
    private InterstitialAd interstitialAd;

    private AdRequest adRequest;

    /**
     * Tried first by showInterstitial; AdMob is used only when its show() returns false.
     */
    private FacebookAdHelper facebookInterstitial;

    /**
     * Both preference objects come from the EasyController application, so writes here go through
     * that shared editor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private LuckyMonkeyPanelView luckyPanel;
    private Button actionButton;
    private Handler buttonAnimHandler = new Handler();

    /**
     * Reposts itself every 5000 ms, so once onResume starts it the button pulses until onPause
     * clears buttonAnimHandler.
     */
    private Runnable buttonAnimRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Animation luck_button_scale_anim = AnimationUtils.loadAnimation(MainActivityGift.this, R.anim.luck_button_scale);
                actionButton.startAnimation(luck_button_scale_anim);
                // Clearing before reposting keeps at most one pulse pending, even when onResume
                // has also scheduled this runnable.
                buttonAnimHandler.removeCallbacksAndMessages(null);
                buttonAnimHandler.postDelayed(buttonAnimRunnable, 5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds only the pending spinRunnable that stops the panel.
     */
    private Handler clickHandler = new Handler();

    /**
     * Holds only the pending resultRunnable that shows the ad after the panel stops.
     */
    private Handler resultHandler = new Handler();
    private Runnable resultRunnable = new Runnable() {
        @Override
        public void run() {


            try {
                try {

                    // Only checks that some ad is ready; showInterstitial decides which one is
                    // shown.
                    if((facebookInterstitial != null && facebookInterstitial.isLoaded()) || (interstitialAd != null && interstitialAd.isLoaded())) {
                        showInterstitial();
                        // Requests more ads only for screens opened with the contactOrApp extra
                        // set true. adManager is null when ads are disabled, hence the null check.
                        if (contactOrApp && !AppConfig.adsDisabled && adManager != null) {
                            adManager.loadAds(1);
                        }

                        // Written only on the first change from false to true, so repeated ads do
                        // not commit again.
                        if (AppConfig.advSuccess == false) {
                            AppConfig.advSuccess = true;

                            preferencesEditor.putBoolean("adv_success", AppConfig.advSuccess);
                            preferencesEditor.commit();
                        }
                    } else {
                        Toast.makeText(MainActivityGift.this, "Thank you,please try again :)", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 随机选择一个位置
                Random random = new Random();
                // nextInt(8) yields 0 to 7, so the panel is stopped at one of eight slots; a draw
                // of 5 calls stopAt(5).
                int randomPos = random.nextInt(8);
                luckyPanel.stopAt(randomPos);

                resultHandler.removeCallbacksAndMessages(null);
                // Timing from the tap is 3000 ms of spinning, then 2300 ms for the panel to
                // settle, so the ad comes about 5.3 s after the tap.
                resultHandler.postDelayed(resultRunnable, 2300);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // On API 19 to 22 the bars are made translucent. On 23 and later the layout flags let
        // content draw behind the bars, which are then given transparent colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_main_luck);

        // The placeholder under the status bar is shown on KitKat and later, the same versions
        // where the branches above let content draw under that bar.
        View statusbar = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusbar.setVisibility(View.VISIBLE);
        }


        // Defaults to false when the launching intent has no such extra.
        contactOrApp = getIntent().getBooleanExtra("contactOrApp", false);

        preferences = ((EasyController)getApplicationContext()).sharedPreferences;
        preferencesEditor = ((EasyController)getApplicationContext()).sharedPreferencesEditor;
        // When ads are disabled, adManager stays null.
        if (!AppConfig.adsDisabled) {
            this.adManager = AdManager.getInstance(getApplicationContext());
        }


        ((TextView) findViewById(R.id.title_suggest)).setText(Html.fromHtml(getString(R.string.hk, "100K")));


        luckyPanel = (LuckyMonkeyPanelView) findViewById(R.id.lucky_panel);
        actionButton = (Button) findViewById(R.id.btn_action);
        // All three listeners share the same logic. The isSpinning guard ignores taps while the
        // wheel turns, and clearing clickHandler first ensures only one stop is scheduled.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!luckyPanel.isSpinning()) {
                        luckyPanel.startSpinning();

                        clickHandler.removeCallbacksAndMessages(null);
                        clickHandler.postDelayed(spinRunnable, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.tv_action_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!luckyPanel.isSpinning()) {
                        luckyPanel.startSpinning();

                        clickHandler.removeCallbacksAndMessages(null);
                        clickHandler.postDelayed(spinRunnable, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        luckyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!luckyPanel.isSpinning()) {
                        luckyPanel.startSpinning();

                        clickHandler.removeCallbacksAndMessages(null);
                        clickHandler.postDelayed(spinRunnable, 3000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        facebookInterstitial = new FacebookAdHelper(this, true);
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id_contact_app));
        loadInterstitial();
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Loads a fresh ad after each close, so the next spin can find one ready.
                loadInterstitial();
            }

            // Remember once that the user clicked through an ad
            @Override
            public void onAdLeftApplication() {
                try {
                    if (AppConfig.advSuccess == false) {
                        AppConfig.advSuccess = true;

                        preferencesEditor.putBoolean("adv_success", AppConfig.advSuccess);
                        preferencesEditor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new request on every call and keeps it in adRequest until onDestroy clears it.
     * Failures are only logged.
     */
    public void loadInterstitial()
    {
        try {
            adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        try {
            // Passing zero for both animations suppresses the activity transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            buttonAnimHandler.removeCallbacksAndMessages(null);
            // The first pulse comes 1000 ms after resuming, and each later one every 5000 ms.
            buttonAnimHandler.postDelayed(buttonAnimRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onPause() {


        try {
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onPause();

        // Drops any pending pulse, stop or ad step. onResume restarts only the button pulse, not a
        // stop or ad step dropped here.
        try {
            buttonAnimHandler.removeCallbacksAndMessages(null);
            clickHandler.removeCallbacksAndMessages(null);
            resultHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onDestroy() {
        try {
            // Destroys the Facebook helper before clearing the reference.
            if (facebookInterstitial != null) {
                facebookInterstitial.destroy();
                facebookInterstitial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (interstitialAd != null) {
                // Detaching the listener keeps onAdClosed and onAdLeftApplication from calling
                // back into this finished activity.
                interstitialAd.setAdListener(null);
                interstitialAd = null;
            }

            if (adRequest != null) {
                adRequest = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Set from the intent extra in onCreate and read by resultRunnable to decide whether to
     * request more ads.
     */
    boolean contactOrApp = false;
    AdManager adManager;

    /**
     * Facebook is tried first; if its show() returns false, the AdMob ad is shown when loaded,
     * otherwise a toast. Because resultRunnable calls this only when one ad is loaded, the toast
     * appears here only when Facebook fails to show and AdMob is not ready.
     */
    public void showInterstitial() {
        try {
            if(!facebookInterstitial.show()) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Toast.makeText(this, "Thank you,please try again :)", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
