// Replacement for AVLoadingIndicatorView (com.wang.avi), not served by Maven Central; written from its
// callers: a loading indicator of three balls pulsing in turn, in the indicator colour, animated
// while attached to a window.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs go only to View: the library's indicatorName, indicatorColor and size attributes
        // are not read, so every instance draws the same three pulsing balls in white until
        // setIndicatorColor is called.
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
                resolveSize((int) (20 * density), heightMeasureSpec));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / 3f;
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < 3; i++) {
            float t = (phase + i / 3f) % 1f;
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
