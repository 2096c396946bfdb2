package com.share.shareapp.weather.weathereffect.utils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Evaluator of a MoveItem path: start and end bound the axis the item moves along steadily, the
 * evaluated value is its other coordinate, and onAnimationUpdate places the view from both.
 */
public abstract class ObjectEvaluator implements TypeEvaluator<Object> {

    protected float start, end;

    public ObjectEvaluator(float startVal, float endVal) {
        this.start = startVal;
        this.end = endVal;
    }

    public abstract void onAnimationUpdate(View view, ValueAnimator animation);
}
