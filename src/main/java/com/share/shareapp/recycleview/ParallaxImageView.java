package com.share.shareapp.recycleview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fills its width with a picture taller than itself and shifts the picture up or
 * down as its row moves through the list, so the picture scrolls slower than the list.
 */
public class ParallaxImageView extends AppCompatImageView {

    /**
     * Tells the view where its row is: {row top on screen, list height, list top on screen}, or
     * null while the row is not in a list.
     */
    public interface ParallaxListener {
        int[] getParallaxBounds();
    }

    private static final float PARALLAX_RATIO = 1.2f;
    private ParallaxListener listener;

    public ParallaxImageView(Context context) {
        this(context, null);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setListener(ParallaxListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        translate();
        return changed;
    }

    /**
     * Back to the centred picture, before a recycled row shows a new one.
     */
    public void reset() {
        setImageMatrix(new Matrix());
        translate();
    }

    /**
     * Places the picture for the row's current position: at the list's top edge it shows the
     * picture's top, at the bottom edge its bottom.
     */
    public void translate() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) width / drawable.getIntrinsicWidth(),
                PARALLAX_RATIO * height / drawable.getIntrinsicHeight());
        float extra = drawable.getIntrinsicHeight() * scale - height;
        float fraction = 0.5f;
        int[] bounds = listener != null ? listener.getParallaxBounds() : null;
        if (bounds != null && bounds[1] + height > 0) {
            // 0 when the row's top is at the list's top minus its height, 1 at the list's bottom.
            fraction = (float) (bounds[0] - bounds[2] + height) / (bounds[1] + height);
            fraction = Math.max(0f, Math.min(1f, fraction));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2f, -extra * (1f - fraction));
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        translate();
    }
}
