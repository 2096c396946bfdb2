/*
 * Prepares a snowfall of 60 flakes. Each flake is an invisible, half-transparent ImageView at a
 * random spot just above the top edge, with a random image, scale and travel, and Drop builds its
 * animations. All flake animations join one AnimatorSet that plays them together and removes every
 * child view when it ends. Nothing here starts that set.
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
 * Snow flake weather view.
 */
public class Snow extends WeatherEffectView {

    /**
     * Two of the three entries are snowflower0, so about two thirds of the flakes use it.
     */
    private static final int[] inmSnowImageID =
            {R.drawable.weather_effect_snowflower0, R.drawable.weather_effect_snowflower1, R.drawable.weather_effect_snowflower0}; // 雪花图片

    public Snow(Context context) {
        super(context);
    }

    public Snow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Snow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void lockAndLoad() {
        ImageView imgSnow;
        Random random = new Random();
        int count = 60;
        ArrayList<Animator> arrayList = new ArrayList<Animator>();
        int screenWidth = getScreenWidth() + 100;
        // Both ratios are 1 at 1440 x 2560 with density 4, and they scale distances for other
        // screens.
        float xRatio = getScreenWidth() / 1440.0f * 4.0f / getDensity();
        float yRatio = getScreenHeight() / 2560.0f * 4.0f / getDensity();
        float densityRatio = getDensity() / 4.0f;
        int distx1 = (int) convertDpToPixel(200);
        int dist1 = (int) convertDpToPixel(60);
        int distance = (int) (yRatio * convertDpToPixel(400));
        for (int i = 0; i < count; i++) {
            // Start x ranges from -200 to screenWidth - 101 of the real width; e.g. width 1080
            // gives -200 to 979.
            int xn = random.nextInt(screenWidth) - 200;
            int randomDuration = random.nextInt(3500);
            int xoutn = (int) (random.nextInt(distx1) * xRatio) + distance;
            int yn = random.nextInt(dist1);
            imgSnow = new ImageView(mContext);
            imgSnow.setImageResource(inmSnowImageID[random.nextInt(inmSnowImageID.length)]);
            imgSnow.setX(xn);
            imgSnow.setY(-yn);
            // |u - 0.5| / 2 for uniform u gives 0 to 0.25, then times density / 4; e.g. u 0.9 at
            // density 3 gives 0.2 * 0.75 = 0.15.
            float snowflakeSize = Math.abs(random.nextFloat() - 0.5f) / 2;
            snowflakeSize *= densityRatio;
            imgSnow.setScaleX(snowflakeSize);
            imgSnow.setScaleY(snowflakeSize);
            imgSnow.setVisibility(INVISIBLE);
            imgSnow.setAlpha(0.5f);
            addView(imgSnow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Drop mDrop = new Drop(imgSnow, 0, xn, -yn, xoutn, randomDuration, 3500);
            arrayList.add(mDrop.getAnimatorSet());
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(arrayList);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears every flake added by lockAndLoad, so the next call starts from an empty
                // view.
                Snow.this.removeAllViews();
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
