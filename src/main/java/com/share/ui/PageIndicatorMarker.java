/*
 * Stacks an active and an inactive ChangeColorImageView in one frame and cross-fades between them
 * to mark whether a page is current. onFinishInflate looks up both child views by id, so the
 * marker must be inflated from a layout that contains both. animateToActive, animateToInactive and
 * setIconDrawables use the children without null checks, while the two enable setters skip a
 * missing child. activeShown records which state was last requested.
 */
package com.share.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smart.edge_screen_song.R;

public class PageIndicatorMarker extends FrameLayout {

    private ChangeColorImageView activeView;
    private boolean activeShown;
    private ChangeColorImageView inactiveView;

    public PageIndicatorMarker(Context context) {
        this(context, null);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorMarker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activeShown = false;
    }

    /**
     * With immediate true, running animations are cancelled first so a pending fade cannot
     * overwrite the values set here; otherwise both views animate over 175 ms.
     */
    void animateToActive(boolean immediate) {
        if (immediate) {
            activeView.animate().cancel();
            activeView.setAlpha(1.0F);
            activeView.setScaleX(1.0F);
            activeView.setScaleY(1.0F);
            inactiveView.animate().cancel();
            inactiveView.setAlpha(0.0F);
        } else {
            activeView.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(175L).start();
            inactiveView.animate().alpha(0.0F).setDuration(175L).start();
        }
        activeShown = true;
    }

    /**
     * The inactive state hides the active view and shrinks it to half size, so turning active
     * again grows it back to full scale while it fades in.
     */
    void animateToInactive(boolean immediate) {
        if (immediate) {
            inactiveView.animate().cancel();
            inactiveView.setAlpha(1.0F);
            activeView.animate().cancel();
            activeView.setAlpha(0.0F);
            activeView.setScaleX(0.5F);
            activeView.setScaleY(0.5F);
        } else {
            inactiveView.animate().alpha(1.0F).setDuration(175L).start();
            activeView.animate().alpha(0.0F).scaleX(0.5F).scaleY(0.5F).setDuration(175L).start();
        }
        activeShown = false;
    }

    protected void onFinishInflate() {
        activeView = ((ChangeColorImageView)findViewById(R.id.active));
        inactiveView = ((ChangeColorImageView)findViewById(R.id.inactive));
    }

    public void setChangeColorEnable(boolean enable) {
        if (activeView != null) activeView.setChangeColorEnable(enable);
        if (inactiveView != null) inactiveView.setChangeColorEnable(enable);
    }

    void setIconDrawables(int activeResId, int inactiveResId) {
        Resources resources = getResources();
        activeView.setImageDrawable(resources.getDrawable(activeResId));
        inactiveView.setImageDrawable(resources.getDrawable(inactiveResId));
    }

    public void setShadowEnable(boolean enable) {
        if (activeView != null) activeView.setShadowsEnabled(enable);
        if (inactiveView != null) inactiveView.setShadowsEnabled(enable);
    }
}
