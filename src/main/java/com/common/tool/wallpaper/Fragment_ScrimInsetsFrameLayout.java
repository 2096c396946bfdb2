/*
 * Frame layout that paints a drawable over the strips covered by system window insets.
 * fitSystemWindows records the insets, turns drawing on when a drawable exists, and notifies an
 * optional callback. draw then paints the four inset strips over the children.
 */
package com.common.tool.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smart.edge_screen_song.R;

public class Fragment_ScrimInsetsFrameLayout extends FrameLayout {

    private Drawable insetDrawable;
    private Rect lastInsets;
    private Rect drawBounds = new Rect();
    private InsetsCallback insetsCallback;

    public Fragment_ScrimInsetsFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public Fragment_ScrimInsetsFrameLayout(Context context, AttributeSet set) {
        super(context, set);
        init(context, set, 0);
    }

    public Fragment_ScrimInsetsFrameLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        init(context, set, defStyle);
    }

    private void init(Context context, AttributeSet set, int defStyle) {
        // Index 0 of R.styleable.ScrimInsetsView supplies the scrim drawable; drawing stays off
        // until insets arrive.
        final TypedArray a = context.obtainStyledAttributes(set, R.styleable.ScrimInsetsView, defStyle, 0);
        if (a == null) {
            return;
        }

        insetDrawable = a.getDrawable(0);
        a.recycle();
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        lastInsets = new Rect(insets);
        // Drawing is turned on only when a drawable exists. Returning true consumes the insets, so
        // children do not apply them.
        setWillNotDraw(insetDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);
        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        return true;
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        int w = getWidth();
        int h = getHeight();
        if (lastInsets != null && insetDrawable != null) {
            int sc = c.save();
            // Translating by the scroll offset keeps the strips fixed to the visible area while
            // content scrolls.
            c.translate(getScrollX(), getScrollY());

            /** Top */
            drawBounds.set(0, 0, w, lastInsets.top);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(c);

            /** Bottom */
            drawBounds.set(0, h - lastInsets.bottom, w, h);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(c);

            /** left */
            drawBounds.set(0, lastInsets.top, lastInsets.left, h - lastInsets.bottom);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(c);

            /** Right */
            drawBounds.set(w - lastInsets.right, lastInsets.top, w, h - lastInsets.bottom);
            insetDrawable.setBounds(drawBounds);
            insetDrawable.draw(c);

            c.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (insetDrawable != null) {
            // Registering this view as the drawable's callback lets an animated drawable
            // invalidate it; the callback is cleared on detach.
            insetDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (insetDrawable != null) {
            insetDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {
        void onInsetsChanged(Rect insets);
    }
}
