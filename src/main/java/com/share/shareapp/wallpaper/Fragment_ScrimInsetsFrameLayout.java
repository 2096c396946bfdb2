/*
 * Frame layout that keeps a copy of the window insets it receives. After its children are drawn,
 * it paints a scrim drawable, read from its ScrimInsetsView attributes, over the four inset
 * strips. fitSystemWindows stores the insets, turns drawing on only when a drawable exists, and
 * passes the insets to an optional InsetsCallback; draw then uses the stored insets.
 */
package com.share.shareapp.wallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.smart.edge_screen_song.R;

/**
 * A layout that draws something in the insets passed to {@link #fitSystemWindows(Rect)}, i.e. the
 * area above UI chrome (status and navigation bars, overlay action bars).
 */
public class Fragment_ScrimInsetsFrameLayout extends FrameLayout {

    /**
     * Drawable from attribute index 0 of ScrimInsetsView; null when not set, which keeps drawing
     * off.
     */
    private Drawable scrimDrawable;
    private Rect insets;
    private Rect scrimBounds = new Rect();

    private InsetsCallback insetsCallback;

    public Fragment_ScrimInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public Fragment_ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);

    }

    public Fragment_ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }


    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ScrimInsetsView, defStyle, 0);
        if (a == null)
            return;

        scrimDrawable = a.getDrawable(0);
        a.recycle();

        // Drawing stays off until insets arrive, since there is nothing to paint before then.
        setWillNotDraw(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {

        // Copied so that later changes the caller makes to its Rect do not move the scrim.
        this.insets = new Rect(insets);
        this.setWillNotDraw(scrimDrawable == null);
        ViewCompat.postInvalidateOnAnimation(this);

        //fire an call back or interface
        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }
        return true; // consume insets
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The side strips span only between the top and bottom insets, so corners are painted
        // once. Example: height 1920 with top 63 and bottom 126 gives a top strip 0–63, a bottom
        // strip 1794–1920 and side strips 63–1794.
        int width = getWidth();
        int height = getHeight();

        if (insets != null && scrimDrawable != null) {
            // Translating by the scroll offset keeps the strips fixed on screen while content
            // scrolls; the saved count restores the canvas afterwards.
            int sc = canvas.save();
            canvas.translate(getScrollX(), getScrollY());


            // Top
            scrimBounds.set(0, 0, width, insets.top);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Bottom
            scrimBounds.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Left
            scrimBounds.set(0, insets.top, insets.left, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            // Right
            scrimBounds.set(
                    width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(scrimBounds);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets the drawable's invalidations redraw this view; the callback is cleared on
            // detach so the drawable stops referring to the view.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    /**
     * The listener receives the insets on each fitSystemWindows call; null removes it.
     */
    public void setOnInsetsCallback(InsetsCallback listener) {
        insetsCallback = listener;
    }


    /**
     * Notified when the window insets change.
     */
    public interface InsetsCallback {
        public void onInsetsChanged(Rect insets);
    }

}
