package com.share.shareapp.recycleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that fills its width, is drawn a little taller than the view and slides with the row's
 * place in its list: at the list's top it shows its top part, at the bottom its bottom part. The
 * listener (the row's holder) gives the bounds; translate() applies them.
 */
public class ParallaxImageView extends AppCompatImageView {

    public interface ParallaxListener {
        /** {row top on screen, list height, list top on screen}, or null when not in a list. */
        int[] getParallaxBounds();
    }

    /** How much taller than the view the image is drawn, for the slide. */
    private static final float EXTRA_HEIGHT = 0.2f;
    private ParallaxListener listener;

    public ParallaxImageView(Context context) {
        this(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setListener(ParallaxListener listener) {
        this.listener = listener;
    }

    /** Back to the middle position, for a recycled row before its new image arrives. */
    public void reset() {
        applyMatrix(0.5f);
    }

    public void translate() {
        int[] bounds = listener == null ? null : listener.getParallaxBounds();
        if (bounds == null || bounds[1] <= 0) {
            return;
        }
        float travel = bounds[1] + getHeight();
        float fraction = (bounds[0] - bounds[2] + getHeight()) / travel;
        applyMatrix(Math.max(0f, Math.min(1f, fraction)));
    }

    private void applyMatrix(float fraction) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(),
                getHeight() * (1 + EXTRA_HEIGHT) / drawable.getIntrinsicHeight());
        float extra = drawable.getIntrinsicHeight() * scale - getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f, -extra * fraction);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
        translate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
        translate();
    }
}
