/*
 * Moves a view in a straight line. evaluate interpolates linearly between two values and then
 * scales and shifts the result. Each animation frame sets x from the constructor's start/end range
 * at the animator's fraction, and reads y from the animator's current value.
 */
package com.common.tool.weather.weathereffect.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 向x方向移动动画
 * 通过属性动画产生移动
 */
public class LinearEvaluatorX extends ObjectEvaluator {
    private float scale;
    private float offset;

    public LinearEvaluatorX(float scale, float offest, float start, float end) {
        super(start, end);
        this.scale = scale;
        this.offset = offest;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float startFloat = ((Number) startValue).floatValue();
        // Example: start 0, end 100, fraction 0.5, scale 2 and offset 10 give (0 + 50) * 2 + 10 =
        // 110.
        return (startFloat + fraction * (((Number) endValue).floatValue() - startFloat)) * scale + offset;
    }

    @Override
    public void onAnimationUpdate(View view,ValueAnimator animation) {
        float currX = start + animation.getAnimatedFraction()*(end-start);
        float currY = (float) animation.getAnimatedValue();
        view.setX(currX);
        view.setY(currY);
    }
}
