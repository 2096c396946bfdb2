/*
 * Full-screen prompt that asks the user to make this app the default launcher. After a short delay
 * the go-now block slides up 175dp, and only when that slide ends are click listeners attached and
 * a small bobbing animation played on the advantage view. A click on either go-now view hands off
 * to DefaultLauncherResolver, and the activity finishes itself as soon as it is paused.
 */
package com.share.shareapp.setdefault;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.solderia.setdefault.setdefault.DefaultLauncherResolver;
import com.share.shareapp.weather.WeatherEdge;
import com.smart.edge_screen_song.R;

public class SetttingForSetDefaultActivity extends Activity implements View.OnClickListener {
    private ImageView setDefaultImage;
    private View advantageView;
    private View goNowButton, llGoNow;
    private ValueAnimator translateAnimator;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setdefault_activity_layout);

        goNowButton = findViewById(R.id.go_now);
        llGoNow = findViewById(R.id.ll_go_now);
        advantageView = findViewById(R.id.abc_advantage);

        setDefaultImage = findViewById(R.id.set_default_image);
        Drawable iconDrawable = WeatherEdge.makeBackgroundImage(getApplicationContext());
        setDefaultImage.setImageDrawable(iconDrawable);


        // Runs from -8dp to +8dp and back to 0 in one linear 1000 ms pass with no repeat; at
        // density 2 that is -16px to 16px. It is started only from the slide's end listener.
        translateAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("translateY", -8 * getResources().getDisplayMetrics().density,
                        8 * getResources().getDisplayMetrics().density, 0f));
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue("translateY");
                advantageView.setTranslationY(translationY);
            }
        });
        translateAnimator.setInterpolator(new LinearInterpolator());
        translateAnimator.setDuration(1000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The 100 ms delay starts the slide on the main thread shortly after onStart returns.
        llGoNow.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSlideAnimation();
            }
        }, 100);
    }


    private void startSlideAnimation() {
        final ValueAnimator slideAnimator = ValueAnimator.ofFloat(0, 1f);

        // Slide distance in pixels: at density 3, 175dp is 525px, applied upward because the
        // animated value is negated.
        final int offset = (int) (175 * getResources().getDisplayMetrics().density);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reads the captured animator rather than the callback argument; both are the same
                // object.
                float value1 = (float) slideAnimator.getAnimatedValue();
                value1 = -value1 * offset;
                llGoNow.setTranslationY(value1);
            }
        });

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Listeners are attached only after the slide, so taps while it runs do nothing.
                goNowButton.setOnClickListener(SetttingForSetDefaultActivity.this);
                llGoNow.setOnClickListener(SetttingForSetDefaultActivity.this);

                translateAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        slideAnimator.setDuration(500);
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.start();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // The button and its container both make the same DefaultLauncherResolver call with
            // the application context.
            case R.id.go_now:
            case R.id.ll_go_now:
                DefaultLauncherResolver.start(getApplicationContext());
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the prompt whenever it loses the foreground, so it is never
        // resumed from the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }
}
