/*
 * Builds 15 falling rocket_clean image animations through Drop, each starting within 0.9 s and
 * repeating with a count of 5, and removes the child views when the whole set ends. sX and sY are
 * the screen's ratios to a 1440×2560 reference, times four, divided by density; on a 1080×1920
 * screen at density 3 both come to 1.0.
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
 * 描述：清洗
 * </p>
 */

public class Clean extends WeatherEffectView {

    public Clean(Context context) {
        super(context);
    }

    public Clean(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Clean(Context context, AttributeSet attrs, int defStyleAttr) {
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

        for (int i = 0; i < 15; i++) {
            int startX = (int) (random.nextInt((int) convertDpToPixel(700)) * sX);
            int startTime = random.nextInt(900);
            int endX = (int) (random.nextInt(maxX) * sY );
            int alpha = random.nextInt(maxAlpha);

            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.rocket_clean);
            addView(iv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The value named alpha becomes a negative start Y, so each image begins up to
            // convertDpToPixel(100) pixels above the top. Its start X is shifted left by 0.1·maxY,
            // and it travels endX + maxY downward.
            ax.add(new Drop(iv, 0.1f, startX - 0.1f * maxY, -alpha, endX + maxY, startTime, 900, 5).getAnimatorSet());
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(ax);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without this, the 15 finished images would stay attached to the view.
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
