/*
 * Screenshot button that, on click, marks itself clicked and asks the inherited start-activity
 * listener to launch the capture. The flag is reset on every attach, so only a click made during
 * the current attachment counts; on detach after such a click, hideAction is posted with a 200 ms
 * delay when both handler and it are set.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;

/**
 * Class for taking a screen capture
 */

public class ScreenshotActionView extends ImageViewClickAnimation implements View.OnClickListener {
    private Handler handler;
    private Runnable hideAction;
    private boolean clicked;

    public ScreenshotActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reset click state when attached
     */

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without this reset, a click from an earlier showing would trigger the delayed hide
        // action on the next detach.
        clicked = false;
    }

    @Override
    public void onClick(View view) {
        // The flag is set before the listener call, so it is already true if launching the
        // activity detaches this view.
        clicked = true;
        if (getOnStartActivityListener() != null)
            getOnStartActivityListener().onStartActivity();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All three conditions must hold; if handler or hideAction is null the detach does nothing
        // extra.
        if (clicked && handler != null && hideAction != null) {
            handler.postDelayed(hideAction, 200);
        }
    }
}
