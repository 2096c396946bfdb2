/*
 * Builds a rain effect of 150 raindrop images falling along Drop paths and plays them together.
 * Each starts after a random delay under 2 s, with a 2000 ms refresh interval and the default
 * repeat count of 10. When the set ends, every child view is removed. sX and sY use the same
 * 1440×2560 reference as Clean, e.g. 1.0 on a 1080×1920 screen at density 3.
 */
package com.share.shareapp.weather.weathereffect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 描述：下雨.
 * </p>
 */

public class Rain extends WeatherEffectView {
    public Rain(Context context) {
        super(context);
    }

    public Rain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void lockAndLoad() {
        Random random = new Random();
        ArrayList<Animator> ax = new ArrayList<>(); // ax包含所有要执行的动画
        float sX = getScreenWidth() / (float) 1440 * 4 / getDensity();
        float sY = getScreenHeight() / (float) 2560 * 4 / getDensity();
        int maxX = (int) convertDpToPixel(500);
        int maxAlpha = (int) convertDpToPixel(100);
        int maxY = (int) (convertDpToPixel(500) * sY);

        for (int i = 0; i < 150; i++) {
            // Start X is random in [0, convertDpToPixel(700)) times sX, then shifted left by
            // 0.1·maxY when passed to Drop. The random value named alpha becomes a negative start
            // Y above the top.
            int startX = (int) (random.nextInt((int) convertDpToPixel(700)) * sX);
            int startTime = random.nextInt(2000);
            int endX = (int) (random.nextInt(maxX) * sY );
            int alpha = random.nextInt(maxAlpha);

            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.raindrop_xl);
            // Widens each drop by the pixel value of 0.5 dp, so its horizontal scale grows with
            // density.
            iv.setScaleX(convertDpToPixel(0.5f));
            addView(iv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ax.add(new Drop(iv, 0.1f, startX - 0.1f * maxY, -alpha, endX + maxY, startTime, 2000).getAnimatorSet());
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ax);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this, the 150 finished ImageViews would stay attached to the view.
                removeAllViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
