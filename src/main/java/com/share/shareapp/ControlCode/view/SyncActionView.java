/*
 * Sync toggle icon that reflects the global master auto-sync setting from
 * ContentResolver.getMasterSyncAutomatically. On attach it fades over 300 ms to full opacity when
 * sync is on and to 0.3 when off. syncEnabled caches the setting at construction, and syncControl
 * only serves as a null check.
 */
package com.share.shareapp.ControlCode.view;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;

import com.share.shareapp.ControlCode.control.ContextHolder;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.log.EventReporter;

public class SyncActionView extends ImageViewClickAnimation {

    /**
     * Fade time in milliseconds for the attach animation.
     */
    private final int animationDuration = 300;
    public boolean syncEnabled = false;
    private String tag = "AirplaneActionView";
    public ContextHolder syncControl;

    public SyncActionView(Context context) {
        super(context);
        init(context);
    }

    public SyncActionView(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);
        init(context);
    }

    public SyncActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        // If either call throws, the error is reported; a null syncControl then makes
        // onAttachedToWindow show the dimmed state.
        try {
            this.syncControl = new ContextHolder(context);
            this.syncEnabled = ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // Reads the live setting, not syncEnabled, so each attach reflects any change made
            // since construction.
            if (this.syncControl != null && ContentResolver.getMasterSyncAutomatically()) {
                animate().setDuration(animationDuration).alpha(1.0f).start();
            } else {
                animate().setDuration(animationDuration).alpha(0.3f).start();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
}
