/*
 * Abstract transparent FrameLayout base for weather animations, where each subclass builds its
 * child views and assigns mAnimatorSet inside lockAndLoad. Attaching to a window runs lockAndLoad
 * and starts the set. Detaching ends the set, cancels it and removes all children.
 * resumeWeatherEffect and pauseWeatherEffect let callers restart or end the effect while it stays
 * attached. Every lifecycle step catches exceptions and passes them to EventReporter rather than
 * letting them escape.
 */
package com.share.shareapp.weather.weathereffect;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.share.shareapp.log.EventReporter;

public abstract class WeatherEffectView extends FrameLayout {

    protected Context mContext;
    /**
     * Assigned by subclasses in lockAndLoad and left null if a subclass has no animation, so each
     * use checks for null first.
     */
    protected AnimatorSet mAnimatorSet;

    /**
     * Holds DisplayMetrics.density, read once at construction, so later changes to the display
     * metrics are not picked up.
     */
    private float mScaledDensity;
    private int mScreenWidth;
    private int mScreenHeight;


    public WeatherEffectView(Context context) {
        super(context);
        init(context);
    }

    public WeatherEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeatherEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        final Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        mScaledDensity = metrics.density;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            lockAndLoad();

            if(mAnimatorSet != null) {
                mAnimatorSet.start();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            pauseWeatherEffect();
            if(mAnimatorSet != null) {
                mAnimatorSet.cancel();
            }
            removeAllViews();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    protected float getDensity() {
        return mScaledDensity;
    }

    /**
     * Multiplies by density, so at density 2.0 a value of 16dp becomes 32 pixels.
     */
    protected float convertDpToPixel(float dp){
        return mScaledDensity * dp;
    }

    public abstract void lockAndLoad();

    public void resumeWeatherEffect() {
        try {
            // lockAndLoad runs again on every resume, so subclasses must tolerate repeated calls.
            lockAndLoad();
            if(mAnimatorSet != null) {
                // Skipping start on a running set avoids restarting it from the beginning.
                if(!mAnimatorSet.isStarted()) {
                    mAnimatorSet.start();
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void pauseWeatherEffect() {
        try {
            if(mAnimatorSet != null) {
                mAnimatorSet.end();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
