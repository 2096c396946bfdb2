package com.share.shareapp.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * Gold coins falling through the view, for the reward toast. The parent gives the fall height
 * when the view itself has not been laid out yet.
 */
public class CoinsDropView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private ViewGroup parent;
    private float[] startX = new float[0];
    private float[] delay = new float[0];
    private float progress;

    public CoinsDropView(Context context) {
        super(context);
        paint.setColor(Color.rgb(255, 193, 7));
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    /**
     * Starts count coins falling, each from its own place and a little after the one before.
     */
    public void setDropCount(int count) {
        startX = new float[count];
        delay = new float[count];
        for (int i = 0; i < count; i++) {
            startX[i] = random.nextFloat();
            delay[i] = i * 0.5f / Math.max(count, 1);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.5f);
        animator.setDuration(1500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() > 0 ? getWidth() : parent != null ? parent.getWidth() : 0;
        int height = getHeight() > 0 ? getHeight() : parent != null ? parent.getHeight() : 0;
        float radius = Math.max(width, height) / 30f + 4;
        for (int i = 0; i < startX.length; i++) {
            float fall = Math.min(1f, Math.max(0f, progress - delay[i]));
            canvas.drawCircle(radius + startX[i] * (width - 2 * radius), -radius + fall * (height + radius), radius, paint);
        }
    }
}
