/*
 * Shows a memory-boost screen built from chained view animations. On each resume the scene is
 * rebuilt: a rocket pad and rocket slide into place, and a counter climbs to the share of RAM in
 * use, read from the activity manager and /proc/meminfo, then flips to a megabyte figure. A tap on
 * the rocket or the counter area posts a restart runnable on the main-thread handler. That
 * runnable launches the rocket, plays its sound, counts up a random freed percentage and ends on
 * an amount in megabytes. Each stage is started from the previous animation's end listener, so the
 * order of stages lives in those callbacks. Native ads load through a weakly held callback and are
 * drawn into the ad container; the sound pool is built on a worker thread and released with the
 * ads in onDestroy.
 */
package com.share.shareapp.clean;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.myfacebook.beans.AdLoader2;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.FlipAnimation;
import com.share.shareapp.advert2.FullScreenAdvert;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.weather.weathereffect.Clean;
import com.smart.edge_screen_song.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views and animations are bound once in onCreate, while onResume resets and replays the opening
 * scene, so every return to the screen starts the intro over.
 */
public class AppNeicunActivity extends AppCompatActivity {


    /**
     * Made visible from KitKat on so the content starts below the see-through status bar that
     * onCreate sets up.
     */
    private View statusBar;

    private View rocketContent;
    private View rocketPad;
    private ImageView rocketFire;
    private ImageView rocketPrepare;
    /**
     * These animations are loaded once and reused on every run, and their listeners are set again
     * on each run, so a later setAnimationListener call replaces the earlier one rather than
     * adding to it.
     */
    private Animation fireAnimation;
    private Animation fireBackgroundAnimation;
    private Animation afterFireBackgroundAnimation1;
    private Animation afterFireBackgroundAnimation2;
    private Animation afterFireBackgroundAnimation3;
    private Animation alphaInAnimation;
    private Animation alphaOutAnimation;
    private ImageView rocketBackground;
    private View desktopSmoke;
    private ImageView smokeArrow1;
    private ImageView smokeArrow2;
    private FrameLayout cleanContainer;
    /**
     * Kept paused by onResume and onPause, and resumed only when a restart runs.
     */
    private Clean cleanEffect;
    private TextView ratioText;
    private TextView ratioUnitText;
    private RelativeLayout ratioLayout;
    /**
     * Built anew each time the prepare animation ends; kept in a field so its own end listener can
     * detach the frame listener.
     */
    private FlipAnimation flipAnimation;

    RelativeLayout cleanAfterLayout;
    ImageView cleanAfterImage;
    TextView cleanAfterText;
    private ImageView rocketAfterBackground1;
    RelativeLayout cleanFinalLayout;
    TextView cleanFinalText;

    /**
     * Static, so it is shared by every instance and outlives activity recreation for as long as
     * the process lives; 0 means no reading has been taken yet.
     */
    public static long lastCleanTimeMillis = 0;

    /**
     * SoundPool is used to play sounds.
     */
    public SoundPool soundPool;

    /**
     * Sound ids for each sound.
     */
    public HashMap <Integer, Integer> soundIds;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on
     * that thread; onPause clears everything posted here.
     */
    private final Handler handler = new Handler();

    /**
     * Interpolates each ARGB channel linearly from a at f = 0 to b at f = 1 and truncates to int;
     * for example f = 0.25 with a red of 0 and b red of 200 gives red 50. If anything throws, the
     * error is reported and b is returned.
     */
    public static int blendColor(float f, int a, int b) {
        try {
            final int redA = Color.red(a), blueA = Color.blue(a), greenA = Color.green(a), alphaA = Color.alpha(a);
            final int redB = Color.red(b), blueB = Color.blue(b), greenB = Color.green(b), alphaB = Color.alpha(b);

            final float redOffset   = (redB   - redA)   * f;
            final float blueOffset  = (blueB  - blueA)  * f;
            final float greenOffset = (greenB - greenA) * f;
            final float alphaOffset = (alphaB - alphaA) * f;

            return Color.argb((int) (alphaA + alphaOffset), (int) (redA + redOffset), (int) (greenA + greenOffset), (int) (blueA + blueOffset));
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return b;
    }

    /**
     * 获得系统剩余内存，单位是byte
     */
    public static long getAvailableMemory(Context context) {
        // MemoryInfo.availMem is filled in by the activity manager and is already in bytes.
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    /**
     * 系统总内存，单位是byte
     */
    public static long getTotalMemory() {
        // Starts at 0 so that any read or parse failure makes the method return 0 * 1024 = 0.
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String string = reader.readLine();
            // The first line of /proc/meminfo has the form "MemTotal: <number> kB", so splitting
            // on runs of whitespace puts the number at index 1.
            String[] splitArr = string.split("\\s+");
            initial_memory = Integer.valueOf(splitArr[1]);  //获得系统总内存，单位是KB
            reader.close();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        // Multiplied as a long, so converting kB to bytes cannot overflow int here.
        return initial_memory * 1024;
    }

    /**
     * 获得使用内存的百分比
     */
    public static int getMemoryUsedPercent(Context context) {
        // Both readings are turned into whole megabytes by truncating integer division before they
        // are compared.
        int availableMemory = (int)(getAvailableMemory(context) / (1024 * 1024));   //   /1M
        int initial_memory = (int) (getTotalMemory() / (1024 * 1024));              //   /1M
        // The 1.0f forces float division; with ints the ratio would truncate to 0. Example: total
        // 4000 MB and free 1000 MB give 3000 / 4000 * 100 = 75.
        float percent = (initial_memory - availableMemory) * 1.0f / initial_memory * 100;
        return (int) percent;
    }

    /**
     * 获得已使用内存的一半，单位M
     */
    public static int getUsedMemoryMb(Context context) {
        int availableMemory = (int)(getAvailableMemory(context) / (1024 * 1024));   //   /1M
        int initial_memory = (int) (getTotalMemory() / (1024 * 1024));              //   /1M
        int usedMemoryMb = initial_memory - availableMemory;
        // Compound assignment casts the product back to int, truncating: 3071 MB used becomes
        // 1535.5 and then 1535.
        usedMemoryMb *= 0.5f;
        return usedMemoryMb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // KitKat up to, but not including, Marshmallow gets translucent bars; Marshmallow and
        // later clear those flags and draw fully transparent bars instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);    //清除透明状态栏
                View decorView = window.getDecorView();
                // These layout flags let the content extend under both system bars, which is why
                // the status bar spacer and the bottom padding below are needed.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        // Assumes the application object is MyApplication; the shared preferences and their editor
        // come from it.
        MyApplication application = (MyApplication)getApplicationContext();
        prefs = application.preferences;
        prefsEditor = application.editor;

        setContentView(R.layout.float_rocket_layout);

        statusBar = findViewById(R.id.status_bar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.setVisibility(View.VISIBLE);
        }

        try {
            EventReporter.logInfo(getLocalClassName() + " " + 2600);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        rocketContent = findViewById(R.id.rocket_content);
        // Started early so the worker thread has time to build the sound pool before the launch
        // sound is needed.
        loadSounds();

        rocketPad = rocketContent.findViewById(R.id.rocket_pad);
        rocketFire = rocketContent.findViewById(R.id.rocket_fire);
        rocketPrepare = rocketContent.findViewById(R.id.rocket_prepare);
        fireAnimation = AnimationUtils.loadAnimation(this, R.anim.rocket_clean_fire_animation);
        fireBackgroundAnimation = AnimationUtils.loadAnimation(this, R.anim.rocket_clean_fire_background_animation);
        afterFireBackgroundAnimation1 = AnimationUtils.loadAnimation(this, R.anim.rocket_clean_after_fire_background_animation1);
        afterFireBackgroundAnimation2 = AnimationUtils.loadAnimation(this, R.anim.rocket_clean_after_fire_background_animation2);
        afterFireBackgroundAnimation3 = AnimationUtils.loadAnimation(this, R.anim.rocket_clean_after_fire_background_animation3);
        alphaInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        alphaOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);

        rocketBackground = rocketContent.findViewById(R.id.rocket_background);
        desktopSmoke = rocketContent.findViewById(R.id.desktop_smoke_t);
        smokeArrow1 = rocketContent.findViewById(R.id.desktop_smoke_arrow1);
        smokeArrow2 = rocketContent.findViewById(R.id.desktop_smoke_arrow2);
        cleanContainer = findViewById(R.id.clean_cv);

        cleanEffect = findViewById(R.id.clean_effect);
        // Stays hidden until a restart makes it visible.
        cleanEffect.setVisibility(View.INVISIBLE);

        ratioText = findViewById(R.id.ratio);
        ratioUnitText = findViewById(R.id.ratio_);
        ratioLayout = findViewById(R.id.ratio_rl);
        cleanAfterLayout = findViewById(R.id.clean_after_rl);
        cleanAfterImage = rocketContent.findViewById(R.id.clean_after_image);
        cleanAfterText = findViewById(R.id.clean_after_text);
        rocketAfterBackground1 = rocketContent.findViewById(R.id.rocket_after_background1);
        cleanFinalLayout = findViewById(R.id.clean_final_rl);
        cleanFinalText = findViewById(R.id.clean_final_text);
        // Hidden or shown by populateAdView, which fills it once an ad has loaded.
        adContainer = findViewById(R.id.fb_advert);

        // The title and the back view both just close the screen.
        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNeicunActivity.this.finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNeicunActivity.this.finish();
            }
        });

        // Pads the bottom by the navigation bar height so the content is not covered, since the
        // window lets content draw behind that bar.
        if (AppConfig.hasNavigationBar) {
            RelativeLayout cleanationContainer = findViewById(R.id.clean_cv_rl);
            cleanationContainer.setPadding(0, 0, 0, AppConfig.navigationBarHeight);
        }

        // A stored preference overrides the static default, and the default is kept when the key
        // is absent.
        AppConfig.showCleanActivityAdvert = prefs.getBoolean("show_clean_activity_advert", AppConfig.showCleanActivityAdvert);
        // Native ads are requested only when nothing has been bought and the advert setting is on.
        if (!AppConfig.hasBought && AppConfig.showCleanActivityAdvert) {
            loadNativeAd();
        }

        // Created on every path, which onDestroy relies on because it calls destroy on it without
        // a null check.
        fullScreenAdvert = new FullScreenAdvert(this, "AppNeicunActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A zero enter and exit animation turns off the window transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            // Animations run with fill-after leave views in their end state, so they are cleared
            // before visibility is reset, or a rerun would start from the last run's positions.
            rocketFire.clearAnimation();
            smokeArrow1.clearAnimation();
            smokeArrow2.clearAnimation();
            rocketBackground.clearAnimation();
            desktopSmoke.clearAnimation();
            rocketPrepare.clearAnimation();
            rocketPad.clearAnimation();
            ratioText.clearAnimation();
            ratioUnitText.clearAnimation();
            ratioLayout.clearAnimation();
            cleanContainer.clearAnimation();
            cleanAfterLayout.clearAnimation();
            cleanAfterImage.clearAnimation();
            cleanAfterText.clearAnimation();
            rocketAfterBackground1.clearAnimation();
            cleanFinalLayout.clearAnimation();
            cleanFinalText.clearAnimation();

            rocketFire.setVisibility(View.INVISIBLE);
            rocketBackground.setVisibility(View.INVISIBLE);
            smokeArrow1.setVisibility(View.INVISIBLE);
            smokeArrow2.setVisibility(View.INVISIBLE);
            cleanEffect.setVisibility(View.INVISIBLE);
            cleanAfterLayout.setVisibility(View.INVISIBLE);
            cleanAfterImage.setVisibility(View.INVISIBLE);
            cleanAfterText.setVisibility(View.INVISIBLE);
            rocketAfterBackground1.setVisibility(View.INVISIBLE);
            cleanFinalLayout.setVisibility(View.INVISIBLE);
            cleanFinalText.setVisibility(View.INVISIBLE);
            ratioText.setVisibility(View.INVISIBLE);
            ratioUnitText.setVisibility(View.INVISIBLE);
            ratioLayout.setVisibility(View.INVISIBLE);
            // GONE takes the container out of layout until the pad animation ends and fades it
            // back in.
            cleanContainer.setVisibility(View.GONE);
            desktopSmoke.setVisibility(View.VISIBLE);
            rocketPad.setVisibility(View.VISIBLE);
            rocketPrepare.setVisibility(View.VISIBLE);

            // Blends the background from a fixed start color to palette[0] over 1600 ms, starting
            // after 800 ms; the listener reads the captured animator's value on each frame.
            final ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(0, 1);
            backgroundAnimator.setDuration(1600);
            backgroundAnimator.setInterpolator(new LinearInterpolator());
            backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    Float f = (Float) backgroundAnimator.getAnimatedValue();
                    AppNeicunActivity.this.rocketContent.setBackgroundColor(blendColor(f, 0xFF2196F3, AppConfig.colorPalette[0]));
                }
            });
            backgroundAnimator.setStartDelay(800);
            backgroundAnimator.start();

            try {
                // Fill-after keeps the pad at its final position; when the animation ends, the
                // clean container is made visible and faded in.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rocket_pad);
                animation.setFillAfter(true);
                rocketPad.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AppNeicunActivity.this.cleanContainer.setVisibility(View.VISIBLE);
                        AppNeicunActivity.this.cleanContainer.startAnimation(alphaInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            try {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rocket_smoke);
                animation.setFillAfter(true);
                desktopSmoke.startAnimation(animation);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            try {
                // The end of this animation triggers the reading stage: it shows the fire and
                // background and starts the counter and the flip.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rocket_perpare);
                animation.setFillAfter(true);
                rocketPrepare.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            rocketFire.setVisibility(View.VISIBLE);
                            rocketFire.startAnimation(fireAnimation);
                            rocketBackground.setVisibility(View.VISIBLE);
                            rocketBackground.startAnimation(fireBackgroundAnimation);

                            // Set true on the first reading in the process, or when more than 15
                            // minutes (900000 ms) have passed since the last one; the timestamp is
                            // refreshed in both branches.
                            boolean isRecentClean = false;
                            if (lastCleanTimeMillis == 0) {
                                isRecentClean = true;
                                lastCleanTimeMillis = System.currentTimeMillis();
                            } else {
                                if ((System.currentTimeMillis() - lastCleanTimeMillis) > 15 * 60 * 1000) {
                                    isRecentClean = true;
                                } else {
                                    isRecentClean = false;
                                }
                                lastCleanTimeMillis = System.currentTimeMillis();
                            }

                            int memoryUsedPercent = getMemoryUsedPercent(getApplicationContext());
                            // Readings taken within 15 minutes of the last one are scaled down;
                            // for example 80 becomes 60, truncated to int by the compound
                            // assignment.
                            if (!isRecentClean) {
                                memoryUsedPercent *= 0.75f;
                            }

                            ratioText.setVisibility(View.VISIBLE);
                            ratioUnitText.setVisibility(View.VISIBLE);
                            ratioUnitText.startAnimation(alphaInAnimation);
                            ratioLayout.setVisibility(View.VISIBLE);
                            final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                            animator.setDuration(1500);
                            animator.setInterpolator(new LinearInterpolator());
                            // A final copy is needed for the listener; the counter runs from 0 to
                            // this value over 1500 ms, so with 60 it shows 30 halfway.
                            final int percent = memoryUsedPercent;
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    Float ratio = (Float) animator.getAnimatedValue();
                                    ratioText.setText("" + (int) (percent * ratio.floatValue()));
                                }
                            });
                            animator.start();

                            // ratioLayout was INVISIBLE rather than GONE, so it has already been
                            // laid out and its size gives a usable center for the flip.
                            final float centerX = ratioLayout.getWidth() / 2.0f;
                            final float centerY = ratioLayout.getHeight() / 2.0f;
                            flipAnimation = new FlipAnimation(centerX, centerY, true);
                            if (flipAnimation != null) {
                                final boolean isRecentCleanCopy = isRecentClean;
                                flipAnimation.setInterpolatedTimeListener(new FlipAnimation.InterpolatedTimeListener() {
                                    @Override
                                    public void onInterpolatedTime(float interpolatedTime) {
                                        // Past the halfway point every frame recomputes used
                                        // memory in megabytes, which rereads /proc/meminfo each
                                        // time, and replaces the percent with it, scaled by 0.75
                                        // under the same 15-minute rule.
                                        if (interpolatedTime > 0.5f) {
                                            int mbCnt = getUsedMemoryMb(AppNeicunActivity.this);
                                            if (!isRecentCleanCopy) {
                                                mbCnt *= 0.75f;
                                            }
                                            ratioText.setText("" + mbCnt);
                                            ratioUnitText.setText("MB");
                                        }
                                    }
                                });
                                flipAnimation.setFillAfter(true);
                                // The 3000 ms offset starts the flip after the 1500 ms counter has
                                // finished.
                                flipAnimation.setStartOffset(3000);
                                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Detaching the listener stops further frames from
                                        // rewriting the text once the flip is over.
                                        flipAnimation.setInterpolatedTimeListener(null);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                ratioLayout.startAnimation(flipAnimation);
                            }
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            try {
                // The effect stays paused until a restart resumes it.
                cleanEffect.pauseWeatherEffect();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            // Both taps post the restart rather than calling it, so it runs on the next pass of
            // the main loop and onPause can drop it if the screen pauses first.
            rocketPrepare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(restartRunnable, 0);
                }
            });
            cleanContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.postDelayed(restartRunnable, 0);
                }
            });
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
        try {
            // A null token removes every pending callback and message, including any posted
            // restart.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            cleanEffect.pauseWeatherEffect();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Not guarded, so it depends on onCreate having reached the construction of
        // fullScreenAdvert.
        fullScreenAdvert.destroy();
        try {
            // Both ad objects are destroyed and nulled so they do not outlive the activity.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (pendingAd != null) {
                pendingAd.destroy();
                pendingAd = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            // Can still be null if the loader thread has not run; otherwise its native resources
            // are freed.
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Logs a debug line when the garbage collector finalizes this instance, which shows that
        // the activity was collected.
        Log.d("cj0407","====AppNeicunActivity has been recycled!");
    }

    /**
     * Load all the sounds.
     */
    public void loadSounds() {
        // The pool and the id map are assigned from this worker thread; until it finishes they are
        // null, and a playSound call then throws, reports the error and returns 0.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Up to five streams at once, on the notification stream; the final 0 is the
                // sample-rate quality argument.
                soundPool = new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
                soundIds = new HashMap<>();
                // Key 1 maps to the id returned by load; SoundPool loads asynchronously, so a play
                // issued before decoding finishes produces no sound.
                soundIds.put(1, soundPool.load(AppNeicunActivity.this, R.raw.rocket, 1));
            }
        });
        thread.start();
    }

    /**
     * Kept as one field instance so the handler can post it and onPause can cancel it.
     */
    private final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            resetScene();
        }
    };
    /**
     * Runs the launch: background fade, fade-out of the counter, smoke arrows, then rocket flight
     * with sound, freed-percent counter, three background stages and the final megabyte figure,
     * each stage started from the previous one's end listener.
     */
    private void resetScene() {
        try {
            // Blends palette[0] to palette[2] over 1600 ms; the second animator waits 1800 ms and
            // then blends palette[2] back to the fixed start color used in onResume, leaving a 200
            // ms hold between them.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            try {
                animator.setDuration(1600);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float f = (Float) animator.getAnimatedValue();
                        AppNeicunActivity.this.rocketContent.setBackgroundColor(blendColor(f, AppConfig.colorPalette[0], AppConfig.colorPalette[2]));
                    }
                });
                animator.start();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            try {
                ValueAnimator secondAnimator = ValueAnimator.ofFloat(0, 1);
                secondAnimator.setDuration(1600);
                secondAnimator.setStartDelay(1800);
                secondAnimator.setInterpolator(new LinearInterpolator());
                secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        Float f = (Float) animator.getAnimatedValue();
                        AppNeicunActivity.this.rocketContent.setBackgroundColor(blendColor(f, AppConfig.colorPalette[2], 0xFF2196F3));
                    }
                });
                secondAnimator.start();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            rocketBackground.clearAnimation();
            rocketBackground.setVisibility(View.INVISIBLE);
            desktopSmoke.setVisibility(View.INVISIBLE);
            rocketPad.setVisibility(View.INVISIBLE);
            rocketPrepare.setVisibility(View.VISIBLE);
            rocketFire.setVisibility(View.VISIBLE);
            cleanEffect.setVisibility(View.VISIBLE);
            smokeArrow1.setVisibility(View.VISIBLE);
            smokeArrow2.setVisibility(View.VISIBLE);

            try {
                ratioLayout.clearAnimation();
                cleanContainer.clearAnimation();
                // One shared alpha-out instance drives both views; its listener is attached after
                // starting but still receives the end, where it hides the ratio and removes the
                // container from layout.
                ratioLayout.startAnimation(alphaOutAnimation);
                cleanContainer.startAnimation(alphaOutAnimation);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AppNeicunActivity.this.ratioLayout.clearAnimation();
                    AppNeicunActivity.this.cleanContainer.clearAnimation();
                    AppNeicunActivity.this.ratioLayout.setVisibility(View.INVISIBLE);
                    AppNeicunActivity.this.cleanContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Only arrow1's end listener advances the sequence; arrow2's animation is not watched.
            Animation arrow1animation = AnimationUtils.loadAnimation(this, R.anim.animation_rocket_arrow1);
            Animation arrow2animation = AnimationUtils.loadAnimation(this, R.anim.animation_rocket_arrow2);
            try {
                arrow1animation.setFillAfter(true);
                smokeArrow1.startAnimation(arrow1animation);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            try {
                arrow2animation.setFillAfter(true);
                smokeArrow2.startAnimation(arrow2animation);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
            arrow1animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    smokeArrow1.clearAnimation();
                    smokeArrow2.clearAnimation();
                    smokeArrow1.setVisibility(View.GONE);
                    smokeArrow2.setVisibility(View.GONE);
                    smokeArrow1.setVisibility(View.INVISIBLE);
                    smokeArrow2.setVisibility(View.INVISIBLE);
                    rocketPrepare.setVisibility(View.VISIBLE);
                    rocketFire.setVisibility(View.VISIBLE);
                    // The same animation instance runs on both the fire and the rocket so they
                    // move together; at its start the rocket sound (key 1) is played once, with no
                    // loops, when sound is enabled.
                    final Animation animation2 = AnimationUtils.loadAnimation(AppNeicunActivity.this, R.anim.rocket_translate);
                    try {
                        animation2.setFillAfter(true);
                        rocketFire.startAnimation(animation2);
                        rocketPrepare.startAnimation(animation2);
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    animation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            if (AppConfig.soundEnabled) {
                                playSound(1, 0);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            cleanAfterLayout.setVisibility(View.VISIBLE);
                            cleanAfterImage.setVisibility(View.VISIBLE);
                            cleanAfterText.setVisibility(View.VISIBLE);
                            rocketPrepare.clearAnimation();
                            rocketPrepare.setVisibility(View.GONE);
                            cleanAfterLayout.startAnimation(alphaInAnimation);

                            // Math.random() is in [0, 1), so times 20 and truncated gives 0 to 19,
                            // and adding 20 gives 20 to 39.
                            final int targetPercent = (int) (Math.random() * 20) + 20;

                            try {
                                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                                animator.setDuration(1000);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animator) {
                                        Float ratio = (Float) animator.getAnimatedValue();
                                        // Counts up over 1000 ms; with a target of 30, the text
                                        // reads "15 %" halfway.
                                        cleanAfterText.setText((int) (targetPercent * ratio.floatValue()) + " %");
                                    }
                                });
                                animator.start();
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }

                            try {
                                rocketAfterBackground1.setVisibility(View.VISIBLE);
                                // Starts a chain in which each after-fire background animation's
                                // end starts the next, three in all, before the final figure
                                // appears.
                                rocketAfterBackground1.startAnimation(afterFireBackgroundAnimation1);
                            } catch (Exception e) {
                                EventReporter.reportError(e);
                            }
                            afterFireBackgroundAnimation1.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    try {
                                        rocketAfterBackground1.clearAnimation();
                                        rocketAfterBackground1.startAnimation(afterFireBackgroundAnimation2);
                                    } catch (Exception e) {
                                        EventReporter.reportError(e);
                                    }
                                    afterFireBackgroundAnimation2.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            rocketAfterBackground1.clearAnimation();
                                            rocketAfterBackground1.startAnimation(afterFireBackgroundAnimation3);
                                            afterFireBackgroundAnimation3.setAnimationListener(new Animation.AnimationListener() {
                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    rocketAfterBackground1.clearAnimation();
                                                    rocketAfterBackground1.setVisibility(View.GONE);
                                                    // A fresh alpha-out instance is loaded so that the
                                                    // shared field's listener, which hides the counter
                                                    // and container, is neither triggered nor replaced
                                                    // here.
                                                    Animation cleanAfterDelayShowAnimation = AnimationUtils.loadAnimation(AppNeicunActivity.this, R.anim.alpha_out);
                                                    try {
                                                        cleanAfterLayout.clearAnimation();
                                                        cleanAfterLayout.startAnimation(cleanAfterDelayShowAnimation);
                                                        cleanAfterDelayShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                cleanAfterLayout.setVisibility(View.GONE);
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        EventReporter.reportError(e);
                                                    }
                                                    cleanFinalLayout.setVisibility(View.VISIBLE);
                                                    cleanFinalText.setVisibility(View.VISIBLE);
                                                    int usedMemoryMb = getUsedMemoryMb(getApplicationContext());
                                                    // Multiplies before dividing with ints: 1536 MB used
                                                    // and a target of 30 give 46080 / 100 = 460, shown
                                                    // as "460 M".
                                                    int memTargetMb = usedMemoryMb * targetPercent / 100;
                                                    cleanFinalText.setText(memTargetMb + " M");
                                                    try {
                                                        Animation cleanFinalAnimation = AnimationUtils.loadAnimation(AppNeicunActivity.this, R.anim.final_animation);
                                                        // setAnimation attaches the animation to run when
                                                        // the view is next drawn, which happens because the
                                                        // layout has just been made visible.
                                                        cleanFinalLayout.setAnimation(cleanFinalAnimation);
                                                        cleanFinalAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // showNativeAd does nothing unless an ad has already
                                                                // arrived; the full-screen advert is then scheduled
                                                                // with its own delay.
                                                                showNativeAd();
                                                                fullScreenAdvert.showWithDelay();
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }
                                                        });
                                                    } catch (Resources.NotFoundException e) {
                                                        EventReporter.reportError(e);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            try {
                // The weather effect paused by onResume runs again from this point on.
                cleanEffect.resumeWeatherEffect();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        } catch (Exception e) {
            // Any exception here abandons the rest of the setup and is only reported.
            EventReporter.reportError(e);
        }
    }

    /**
     * Called both from the load callback as soon as an ad arrives and after the final stage, so
     * the container is filled again on the second call.
     */
    public void showNativeAd() {
        try {
            if (pendingAd != null) {
                populateAdView(adContainer, this, pendingAd);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    //  Advert --- begin  -----------------------------
    public NativeAd nativeAd;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private FullScreenAdvert fullScreenAdvert;
    private FrameLayout adContainer;
    NativeAd pendingAd;

    /**
     * The field instance is kept only so onDestroy can release it; the ad that is shown arrives
     * through the callback into pendingAd.
     */
    private void loadNativeAd() {
        try {
            nativeAd = new NativeAd(getApplicationContext(), AppConfig.getFacebookAdText(this));
            AdLoader2.load(
                    getApplicationContext(),
                    AppConfig.getFacebookAdText(this),
                    new AdLoadCallback(this)
            );
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void populateAdView(FrameLayout adContainer, Context context, NativeAd nativeAd) {
        try {
            adContainer.setVisibility(View.VISIBLE);
            // Unregistering first detaches the ad from any view it was bound to on an earlier call
            // before it is bound again.
            nativeAd.unregisterView();

            LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(com.myfacebook.advertlib.R.layout.fb_test_native_layout_font_white_weather_99version, adContainer, false);

            // Clearing the container makes repeated calls replace the ad view rather than stack
            // copies.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            LinearLayout adChoicesContainer = adView.findViewById(com.myfacebook.advertlib.R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(AppNeicunActivity.this, nativeAd, true);
            // Index 0 puts the AdChoices view first in its container.
            adChoicesContainer.addView(adChoicesView, 0);

            AdIconView nativeAdIcon = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(com.myfacebook.advertlib.R.id.native_ad_call_to_action);

            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdBody);
            clickableViews.add(nativeAdSocialContext);
            clickableViews.add(nativeAdCallToAction);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdIcon);

            // Register the ad view and its clickable views for interaction.
            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

        } catch (Exception e) {
            // On any failure the container is hidden so no half-filled ad shows.
            adContainer.setVisibility(View.GONE);
            EventReporter.reportError(e);
        }
    }

    /**
     * Holds the activity weakly, so a slow load does not keep a finished activity in memory; if it
     * has been collected, the result is dropped.
     */
    public static class AdLoadCallback implements AdLoader2.AdLoadListener {
        private WeakReference<AppNeicunActivity> activityRef;

        public AdLoadCallback(AppNeicunActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdLoaded(final NativeAd ad) {
            try {
                if (activityRef == null) {
                    return;
                }
                AppNeicunActivity activity = activityRef.get();
                if (activity == null || ad == null) {
                    return;
                }
                // Stores the ad so the end of the animation sequence can show it again, then shows
                // it at once.
                activity.pendingAd = ad;
                activity.showNativeAd();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }

        @Override
        public void onAdError(String s) {

        }
    }
    //    Advert ---  end  -----------------------------

    /**
     * Plays a sound on the sound pool.
     *
     * @param id ID of the sound.
     * @return Stream ID for the sound.
     */
    public int playSound(int id, int numLoops) {
        // The volume is the current music volume over its maximum, so 5 of 15 gives about 0.33 on
        // both channels; priority 1, rate 1.0, and numLoops 0 plays once. On any exception 0 is
        // returned.
        try {
            /** Get the sound id. */
            Integer soundId = soundIds.get(id);

            AudioManager aSystemService = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            /** Get the current streamVolume. */
            float streamVolume = aSystemService
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            streamVolume = aSystemService
                    .getStreamVolume(AudioManager.STREAM_MUSIC)
                    / streamVolume;

            /** Play the sound with the correct volume. */
            return soundPool.play(soundId, streamVolume, streamVolume, 1,
                    numLoops, 1f);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return 0;
    }

}
