/*
 * Evaluator that interpolates linearly, scales and offsets the result, and moves a view along a
 * straight line where x follows the fraction and y follows the evaluated value.
 */
package com.share.shareapp.weather.weathereffect.utils;

import android.animation.ValueAnimator;
import android.view.View;

public class LinearEvaluatorX extends ObjectEvaluator{

    private float scale , offset;

    public LinearEvaluatorX(float scale, float offset, float startVal, float endVal) {
        super(startVal, endVal);

        this.scale = scale;
        this.offset = offset;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Float startFloat = ((Number) startValue).floatValue();
        Float endFloat = ((Number) endValue).floatValue();
        // With start 0, end 100, fraction 0.5, scale 2 and offset 10, val is 50 and the result is
        // 110.
        Float val = startFloat + fraction * (endFloat - startFloat);
        return val * scale + offset;
    }

    @Override
    public void onAnimationUpdate(View view, ValueAnimator animation) {
        // start and end here are the superclass fields set through the constructor, not the
        // animator's own values.
        float xVal = start + animation.getAnimatedFraction() * (end - start);
        float yVal = (float) animation.getAnimatedValue();

        view.setX(xVal);
        view.setY(yVal);
    }
}
