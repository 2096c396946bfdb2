package com.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.share.AppConfig;

/**
 * Page-indicator image that can take the launcher's text colour (AppConfig.textColor) instead of
 * its own, and can draw a soft dark shadow under itself so it stays visible on light wallpapers.
 */
public class ChangeColorImageView extends AppCompatImageView {

    private boolean shadows;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChangeColorImageView(Context context) {
        this(context, null);
    }

    public ChangeColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadowPaint.setColor(0x66000000);
        shadowPaint.setMaskFilter(new BlurMaskFilter(2 * context.getResources().getDisplayMetrics().density,
                BlurMaskFilter.Blur.NORMAL));
    }

    public void setChangeColorEnable(boolean enable) {
        if (enable) {
            setColorFilter(AppConfig.textColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    public void setShadowsEnabled(boolean enable) {
        shadows = enable;
        // The blur needs a software layer.
        setLayerType(enable ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadows && getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
            Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(mask);
            super.onDraw(maskCanvas);
            Bitmap alpha = mask.extractAlpha();
            canvas.drawBitmap(alpha, 0, getResources().getDisplayMetrics().density, shadowPaint);
            alpha.recycle();
            mask.recycle();
        }
        super.onDraw(canvas);
    }
}
