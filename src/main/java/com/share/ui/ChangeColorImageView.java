/*
 * Tints the image by multiplying it with a colour chosen by the view's id, and can draw a blurred
 * copy of the image's outline, moved slightly down, beneath it.
 */
package com.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.share.AppConfig;

/**
 * ImageView that can take the preset colour of its id (AppConfig.getIconColor) and draw a soft
 * shadow under its image.
 */
public class ChangeColorImageView extends ImageView {
    private boolean mShadows = false;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChangeColorImageView(Context context) {
        this(context, null);
    }

    public ChangeColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 0x66 (about 40%), blurred with a 4 px radius.
        mShadowPaint.setColor(0x66000000);
        mShadowPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
    }

    public void setChangeColorEnable(boolean enable) {
        if (enable) {
            // MULTIPLY keeps dark pixels dark and gives white pixels the full preset colour.
            setColorFilter(AppConfig.getIconColor(getId()), PorterDuff.Mode.MULTIPLY);
        } else {
            clearColorFilter();
        }
    }

    public void setShadowsEnabled(boolean enable) {
        mShadows = enable;
        // BlurMaskFilter is drawn only on a software layer; turning shadows off returns the view
        // to no layer.
        setLayerType(enable ? LAYER_TYPE_SOFTWARE : LAYER_TYPE_NONE, null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShadows && getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
            // The image is first drawn into an offscreen bitmap. Its alpha is taken as a mask and
            // drawn 2 px lower with the blurred shadow paint, and then the image itself is drawn
            // over it.
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            super.onDraw(new Canvas(b));
            Bitmap alpha = b.extractAlpha();
            canvas.drawBitmap(alpha, 0, 2, mShadowPaint);
            alpha.recycle();
            b.recycle();
        }
        super.onDraw(canvas);
    }
}
