/*
 * Runs a lucky-draw screen in which tapping the action button, the go label or the panel starts a
 * spin. Three seconds later a random slot from 0 to 7 is chosen and the panel slows onto it. After
 * another 2.3 seconds a full-screen ad is shown if it is ready, otherwise the video wallpaper
 * screen opens. Ending or tapping the Lottie animation queues the same step after one second.
 * Three main-thread handlers hold the pending steps: onPause clears them all, and onResume
 * restarts the button pulse and re-queues a stop that was still waiting.
 */
package com.share.shareapp.gift;

import android.animation.Animator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.HashMap;
import java.util.Random;

public class GiftActivity extends AppCompatActivity {
    /**
     * Obtained only when AppConfig.hasBought is false during onCreate, so it can be null for the
     * rest of the activity's life.
     */
    SettingsManager adLoader;

    /**
     * Both come from the application object, so the adv_success write below goes into the app-wide
     * preferences.
     */
    private SharedPreferences appPrefs;
    private SharedPreferences.Editor prefsEditor;
    private LuckyMonkeyPanelView luckyPanel;
    private Button actionButton;
    LottieAnimationView animationView;
    /**
     * Handlers built during field initialisation bind to the main looper, so every runnable posted
     * here may touch views directly.
     */
    private Handler pulseHandler = new Handler();
    // Pulses the action button every 5 seconds
    private Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Animation anim = AnimationUtils.loadAnimation(GiftActivity.this, R.anim.luck_button_scale);
                actionButton.startAnimation(anim);
                // Removing before reposting keeps at most one pulse queued, even though onResume
                // also posts one.
                pulseHandler.removeCallbacksAndMessages(null);
                pulseHandler.postDelayed(pulseRunnable, 5000);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };
    /**
     * Holds only randomRunnable; onPause clears it, and onResume re-queues it when stopPending is
     * set.
     */
    private Handler spinHandler = new Handler();
    /**
     * Holds only showRunnable, posted 2.3 s after a stop is chosen or 1 s after the animation ends
     * or is tapped.
     */
    private Handler showHandler = new Handler();
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // tryShowAd checks readiness again and has its own fallback to the wallpaper
                // screen.
                if (rewardAd.isReady()) {
                    GiftActivity.this.tryShowAd();
                    // adLoader stays null when hasBought, and the reward is marked only for
                    // launches that set the contactOrApp extra.
                    if (contactOrApp && !AppConfig.hasBought && adLoader != null) {
                        adLoader.markRewarded(1);
                    }
                    // The flag is written and committed synchronously only the first time; later
                    // successes skip the write.
                    if (!AppConfig.advSuccess) {
                        AppConfig.advSuccess = true;
                        prefsEditor.putBoolean("adv_success", AppConfig.advSuccess);
                        prefsEditor.commit();
                    }
                } else {
                    // No ad is ready, so the user goes straight to the wallpaper screen.
                    GiftActivity.this.startActivity(new Intent(GiftActivity.this, VideoRingWallpaperTabActivity.class));
                }
            } catch (Exception e) {
                try {
                    EventReporter.reportError(e);
                } catch (Exception exception) {
                    EventReporter.reportError(exception);
                }
            }
        }
    };


    // Picks a random prize slot and lets the panel slow down onto it
    private Runnable randomRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Cleared before stopping so a later onResume does not queue this stop a second
                // time.
                stopPending = false;
                // nextInt(8) yields 0 to 7, one value per slot in the panel's ring; for example, 5
                // makes the panel land on ring position 5.
                int index = new Random().nextInt(8);
                luckyPanel.stopAt(index);
                showHandler.removeCallbacksAndMessages(null);
                // Deceleration adds 10 ms per step from 50 ms up to 150 ms (60+70+…+150 = 1050
                // ms), and then up to seven more 150 ms steps reach the target, roughly 2.1 s in
                // all before the ad step runs.
                showHandler.postDelayed(showRunnable, 2300);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    };
    private FullScreenAdvert rewardAd;
    /**
     * Read from the launch intent; false when the extra is absent.
     */
    boolean contactOrApp = false;
    // True from the moment a spin queues its stop until randomRunnable runs.
    private boolean stopPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On API 19 to 22 the bars are made translucent. On 23 and above the content is laid out
        // under transparent bars instead. In both cases the layout draws beneath the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//19,23
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//23
            try {
                Window window = getWindow();
                window.clearFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        setContentView(R.layout.activity_main_luck);
        // The placeholder view pads content below the status bar, since both window setups above
        // draw under it.
        View statusBarView = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(View.VISIBLE);
        }
        contactOrApp = getIntent().getBooleanExtra("contactOrApp", false);

        // Assumes the application class is MyApplication; any other application class would make
        // this cast throw.
        appPrefs = ((MyApplication) getApplicationContext()).preferences;
        prefsEditor = ((MyApplication) getApplicationContext()).editor;
        if (!AppConfig.hasBought) {
            adLoader = SettingsManager.getInstance(getApplicationContext());
        }
        TextView hk = findViewById(R.id.title_suggest);
        // The string resource is formatted with "100K" and then parsed as HTML so its markup is
        // rendered.
        hk.setText(Html.fromHtml(getString(R.string.hk, "100K")));

        luckyPanel = findViewById(R.id.lucky_panel);
        actionButton = findViewById(R.id.btn_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // isSpinning stays true until the panel lands, so taps during a spin or its
                    // slowdown are ignored.
                    if (!luckyPanel.isSpinning()) {
                        luckyPanel.startSpin();
                        spinHandler.removeCallbacksAndMessages(null);
                        // Clearing first drops any earlier stop still queued, leaving exactly one
                        // stop for this spin.
                        spinHandler.postDelayed(randomRunnable, 3000);
                        // Everything runs on the main thread, so setting the flag after posting
                        // cannot race the runnable.
                        stopPending = true;
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });
        View actionGo = findViewById(R.id.tv_action_go);
        actionGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same start sequence as the action button, so either control begins an
                    // identical spin.
                    if (!luckyPanel.isSpinning()) {
                        luckyPanel.startSpin();
                        spinHandler.removeCallbacksAndMessages(null);
                        spinHandler.postDelayed(randomRunnable, 3000);
                        stopPending = true;
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });
        luckyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tapping the panel itself also starts a spin through the same sequence.
                    if (!luckyPanel.isSpinning()) {
                        luckyPanel.startSpin();
                        spinHandler.removeCallbacksAndMessages(null);
                        spinHandler.postDelayed(randomRunnable, 3000);
                        stopPending = true;
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });
        animationView = findViewById(R.id.animation_view);
        // Tapping the animation has the same effect as the animation ending: showRunnable is
        // queued one second later.
        animationView.setOnClickListener(view -> onAnimationClick(view));
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                try {
                    // Replacing any pending showRunnable keeps a single ad attempt queued.
                    showHandler.removeCallbacksAndMessages(null);
                    showHandler.postDelayed(showRunnable, 1000);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Throwable is caught here so that a logging failure cannot abort the rest of onCreate.
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            {
                params.put("key", "onCreate");
            }
            EventReporter.logEventWithParams("GiftActivity", params);

        } catch (Throwable e) {
            EventReporter.reportError(e);
        }

        // Created last, but showRunnable only runs from the handler after onCreate has returned,
        // so rewardAd is already set by then.
        rewardAd = new FullScreenAdvert(this, "GiftActivity", 0.1F);
    }

    private void onAnimationClick(View view) {
        try {
            // Like onAnimationEnd, this replaces any queued ad step with one that runs after one
            // second.
            showHandler.removeCallbacksAndMessages(null);
            showHandler.postDelayed(showRunnable, 1000);
        } catch (Exception e) {
            try {
                EventReporter.reportError(e);
            } catch (Exception exception) {
                EventReporter.reportError(exception);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Passing zero for both resources turns off the window transition animation.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            pulseHandler.removeCallbacksAndMessages(null);
            // The first pulse comes one second after resume, and pulseRunnable then repeats every
            // five seconds.
            pulseHandler.postDelayed(pulseRunnable, 1000);
            // A spin whose stop was dropped by onPause would otherwise never end, because only
            // stopAt lets the panel land. Waiting the full three seconds again gives the spin its
            // normal run.
            if (stopPending) {
                spinHandler.removeCallbacksAndMessages(null);
                spinHandler.postDelayed(randomRunnable, 3000);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onPause() {
        try {
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onPause();
        try {
            // Clears the pulse, any queued stop and any queued ad step. The ad step is not
            // re-queued on resume, while a stop is.
            pulseHandler.removeCallbacksAndMessages(null);
            spinHandler.removeCallbacksAndMessages(null);
            showHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // The ad is released before the superclass tears down the activity.
            rewardAd.destroy();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    /**
     * Shows the ad when it is ready, otherwise opens the wallpaper screen; failures are only
     * reported.
     */
    public void tryShowAd() {
        try {
            if (rewardAd.isReady()) {
                rewardAd.showWithDelay();
            } else {
                startActivity(new Intent(this, VideoRingWallpaperTabActivity.class));
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
