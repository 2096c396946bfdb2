/*
 * Mirrors the x-direction mover. Each frame sets y from the constructor's start/end range at the
 * animator's fraction and reads x from the animator's current value, while evaluate scales and
 * shifts a linear interpolation.
 */
package com.common.tool.weather.weathereffect.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 向y方向移动动画
 * 通过属性动画产生移动
 */
public class LinearEvaluatorY extends ObjectEvaluator {

    private float scale;
    private float offset;

    public LinearEvaluatorY(float scale, float offest, float start, float end) {
        super(start, end);
        this.scale = scale;
        this.offset = offest;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Uses the start and end given to the constructor, not the startValue/endValue arguments;
        // e.g. start 10, end 30 and fraction 0.25 give 15 before scaling.
        float currValue = start + (end - start) * fraction;
        return currValue * scale + offset;
    }

    @Override
    public void onAnimationUpdate(View view,ValueAnimator animation) {
        float currX = (float) animation.getAnimatedValue();
        float currY = start + animation.getAnimatedFraction()*(end-start);
        view.setX(currX);
        view.setY(currY);
    }
}
