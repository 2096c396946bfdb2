/*
 * Counterpart of LinearEvaluatorX that swaps axes, sending the scaled and offset value to X and
 * the linear fraction value to Y.
 */
package com.share.shareapp.weather.weathereffect.utils;

import android.animation.ValueAnimator;
import android.view.View;

public class LinearEvaluatorY extends ObjectEvaluator {

    private float scale , offset;

    public LinearEvaluatorY(float scale, float offset, float startVal, float endVal) {
        super(startVal, endVal);

        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Ignores startValue and endValue and interpolates between the constructor's start and end
        // fields instead.
        Float val = start + fraction * (end - start);
        return offset + val * scale;
    }

    @Override
    public void onAnimationUpdate(View view, ValueAnimator animation) {
        float xVal = start + animation.getAnimatedFraction() * (end - start);
        float yVal = (float) animation.getAnimatedValue();

        // yVal, the evaluated value, drives the horizontal position, and xVal drives the vertical
        // one.
        view.setX(yVal);
        view.setY(xVal);
    }
}
