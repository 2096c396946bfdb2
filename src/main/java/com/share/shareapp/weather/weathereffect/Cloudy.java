/*
 * Builds the cloudy-sky effect: one ImageView per row of a parameter table, each driven by a Cloud
 * animation, all played together in mAnimatorSet. isEdge selects the smaller table, which holds
 * the last four rows of the full one, and must be set before lockAndLoad. No listener is added, so
 * the views stay attached after the set ends.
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
 * 描述：多云
 * </p>
 */

public class Cloudy extends WeatherEffectView {
    /**
     * Read only in lockAndLoad; changing it afterwards does not affect views already added.
     */
    public boolean isEdge = false;

    public Cloudy(Context context) {
        super(context);
    }

    public Cloudy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Cloudy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * id为drawable的id，k为振幅上限，y为Y轴中值，startX, endX为X轴移动范围， interval为动画周期
     */

    private static final int[][] cloudParameter = {
            {
                    R.drawable.cloudy_day_cloud2, 0, 200, -500, 500, 60000
            },
            {
                    R.drawable.cloudy_day_cloud6, 0, 230, -550, 550, 60000
            },
            {
                    R.drawable.cloudy_day_cloud3, 0, 205, -150, 150, 25000
            },
            {
                    R.drawable.cloudy_day_cloud1, 0, 225, -170, 170, 27000
            },
            {
                    R.drawable.cloudy_day_cloud5, 0, 235, -120, 120, 35000
            },
            {
                    R.drawable.cloudy_day_cloud7, 0, 225, -200, 200, 27000
            },
    };

    private static final int[][] cloudParameterForEdge = {
            {
                    R.drawable.cloudy_day_cloud3, 0, 205, -150, 150, 25000
            },
            {
                    R.drawable.cloudy_day_cloud1, 0, 225, -170, 170, 27000
            },
            {
                    R.drawable.cloudy_day_cloud5, 0, 235, -120, 120, 35000
            },
            {
                    R.drawable.cloudy_day_cloud7, 0, 225, -200, 200, 27000
            },
    };

    @Override
    public void lockAndLoad() {
        Random random = new Random();
        ArrayList<Animator> alAnimator = new ArrayList<>(); // alAnimator包含所有要执行的动画
        // Simplifies to getDensity(), so each cloud image is scaled by the screen density.
        float d = 4 * getDensity() / 4;
        float sX = getScreenWidth() / (float) 1440 * 4 / getDensity();
        float sY = getScreenHeight() / (float) 2560 * 4 / getDensity();
        if (!isEdge) {
            int delta = 1;
            for (int[] i : cloudParameter) {
                // Each cloud gets a wider delay range: the first starts within 1000 ms, the second
                // within 2000 ms, up to 6000 ms for the sixth.
                int startTime = random.nextInt(delta++ * 1000);
                // Stretches the row's period by the ratio of this screen's travel span in dp to
                // the span on a 360 dp screen. For row (-500, 500, 60000) on a 411 dp screen:
                // (500+411+500)·60000/(500+360+500) ≈ 62250 ms; on 360 dp it stays 60000.
                long interval = (long) ((i[4] + getScreenWidth() / getDensity() - i[3]) * i[5] / (i[4] + 360 - i[3]));
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(i[0]);
                imageView.setScaleX(d);
                imageView.setScaleY(d);
                addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Start X is the row's start dp scaled by sX. The end is its end dp scaled by sX
                // plus the full screen width, and the y value scaled by sY sets the height.
                alAnimator.add(new Cloud(imageView, i[1], convertDpToPixel(i[2]) * sY, convertDpToPixel(i[3]) * sX, (int) (convertDpToPixel(i[4]) * sX + getScreenWidth()), startTime, interval).getAnimatorSet());
            }
        } else {
            int delta = 1;

            for (int[] i : cloudParameterForEdge) {
                // The edge branch repeats the same steps over the four-row table, so at most four
                // delays and clouds are created.
                int startTime = random.nextInt(delta++ * 1000);
                long interval = (long) ((i[4] + getScreenWidth() / getDensity() - i[3]) * i[5] / (i[4] + 360 - i[3]));
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(i[0]);
                imageView.setScaleX(d);
                imageView.setScaleY(d);
                addView(imageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                alAnimator.add(new Cloud(imageView, i[1], convertDpToPixel(i[2]) * sY, convertDpToPixel(i[3]) * sX, (int) (convertDpToPixel(i[4]) * sX + getScreenWidth()), startTime, interval).getAnimatorSet());
            }
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(alAnimator);
    }
}
