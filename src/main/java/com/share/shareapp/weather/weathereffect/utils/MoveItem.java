package com.share.shareapp.weather.weathereffect.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * One view moved along a path by a float animator from start to end, which its evaluator turns
 * into the view's position on every frame. Subclasses (Cloud, Drop) set it up in their constructor.
 */
public class MoveItem {

    protected AnimatorSet mAnimatorSet;

    /**
     * repeatMode is a ValueAnimator mode (1 = RESTART). The view is shown when the move starts, so
     * a view added invisible stays hidden through the start delay.
     */
    protected void initAnimator(final View view, float start, float end, long startDelay, long duration,
                                int repeatMode, int repeatCount, final ObjectEvaluator evaluator) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setEvaluator(evaluator);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        animator.setRepeatMode(repeatMode);
        animator.setRepeatCount(repeatCount);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                evaluator.onAnimationUpdate(view, animation);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(animator);
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }
}
