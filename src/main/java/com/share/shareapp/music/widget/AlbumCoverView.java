/*
 * Draws the cover as a circle fitted to the view's shorter side, using a BitmapShader on the
 * paint. It turns the whole view through an ObjectAnimator on its rotation property. start begins
 * or resumes the turn and pause stops it at its current angle, so the disc continues from where it
 * stopped.
 */
package com.share.shareapp.music.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The now-playing cover: a round disc that turns while the music plays and stands still when
 * paused.
 */
public class AlbumCoverView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
    private Bitmap cover;

    public AlbumCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One full turn every 20 seconds at constant speed, repeated without end.
        rotation.setDuration(20000);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void setInitialState(boolean playing) {
        if (playing) {
            start();
        }
    }

    public void setCoverBitmap(Bitmap bitmap) {
        cover = bitmap;
        paint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    public void start() {
        // After pause the animator still counts as started, so this branch resumes from the paused
        // angle instead of starting again at 0.
        if (!rotation.isStarted()) {
            rotation.start();
        } else {
            rotation.resume();
        }
    }

    public void pause() {
        rotation.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cover == null) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.save();
        canvas.translate(getWidth() / 2f - radius, getHeight() / 2f - radius);
        // Maps the bitmap onto a square of side 2r: a 300x300 view with a 600x600 cover gives r =
        // 150 and a scale of 0.5. A non-square cover is stretched to fit the square.
        canvas.scale(2 * radius / cover.getWidth(), 2 * radius / cover.getHeight());
        canvas.drawCircle(cover.getWidth() / 2f, cover.getHeight() / 2f,
                Math.min(cover.getWidth(), cover.getHeight()) / 2f, paint);
        canvas.restore();
    }
}
