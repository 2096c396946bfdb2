/*
 * Turns touches into progress on a vertical bar whose drawing and progress storage come from
 * ProgressBarView. onTouchEvent sends each down, move, up and cancel event to trackTouch, which
 * maps the finger's height to a progress value. Subclasses can override the two empty hooks to
 * react when a drag starts and ends.
 */
package com.share.shareapp.ControlCode.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical seek bar on ProgressBarView: a touch sets the progress from its height (bottom 0, top
 * max) as a user change, and brackets the gesture with onStartTrackingTouch/onStopTrackingTouch.
 */
public class BaseSeekBar extends ProgressBarView {

    public BaseSeekBar(Context context) {
        super(context);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onStartTrackingTouch() {
    }

    public void onStopTrackingTouch() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch goes on to the views beneath it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // Claiming the down event with true is what makes the later move and up events arrive
            // here.
            case MotionEvent.ACTION_DOWN:
                onStartTrackingTouch();
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event);
                onStopTrackingTouch();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void trackTouch(MotionEvent event) {
        int available = getHeight() - paddingTop - paddingBottom;
        if (available <= 0) {
            return;
        }
        // Height is measured upward from the bottom padding. For a 200-pixel view with 10 pixels
        // of padding at top and bottom and a touch at y 100, the fraction is (200 - 10 - 100) /
        // 180 = 0.5, which gives 50 on a max of 100.
        float fraction = (getHeight() - paddingBottom - event.getY()) / available;
        setProgressInternal(Math.round(fraction * getMax()), true);
    }
}
