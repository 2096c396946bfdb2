/*
 * A TableLayout that zooms to a configurable scale while pressed and returns to normal size on
 * release or cancel, then hands each event to the standard TableLayout handling. It has no gesture
 * detection; the press scale comes from the ClickZoomAnimation attribute and defaults to 1.1.
 */
package com.share.shareapp.ControlCode.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TableLayout;

import com.smart.edge_screen_song.R;

public class TableLayoutClickAnimation extends TableLayout {

    private String tag = "TableLayoutClickAnimation";

    private float clickScale = 1.1f;

    /**
     * Used when the layout is created in code; no attributes are read, so the press scale stays
     * 1.1.
     */
    public TableLayoutClickAnimation(Context context) {
        super(context);
    }

    public TableLayoutClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
        // Reads index 0 of ClickZoomAnimation, falling back to 1.1; the value is copied out before
        // the TypedArray is recycled.
        clickScale = styledAttributes.getFloat(0,1.1f);
        styledAttributes.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Keeps parents from intercepting, so the up or cancel event that restores the scale still
        // arrives.
        requestDisallowInterceptTouchEvent(true);

        if (event != null) {
            event.getAction();
        }
        if (event == null )  {
            return super.onTouchEvent(event);
        }

        // Down zooms in, while up and cancel return to scale 1 over 150 ms; other actions leave
        // the scale alone.
        switch (event.getAction ()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(clickScale).scaleY(clickScale).setDuration(150);
                break;

            case MotionEvent.ACTION_UP:
                animate().scaleX(1f).scaleY(1f).setDuration(150);
                break;

            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(150);
                break;

            default: break;
        }

        return super.onTouchEvent(event);
    }
}
