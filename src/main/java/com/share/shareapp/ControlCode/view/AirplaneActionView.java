/*
 * Shows an airplane-mode tile as an image whose opacity tracks the current state. Each constructor
 * builds an AirplaneModeController and stores its state in airplaneEnabled. When the view is
 * attached it asks the controller again and fades to full opacity if airplane mode is on, or to
 * 0.3 otherwise.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.share.shareapp.ControlCode.control.AirplaneModeController;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;
import com.share.shareapp.log.EventReporter;

public class AirplaneActionView extends ImageViewClickAnimation {
    private final int animationDuration = 300;
    private String logTag = "AirplaneActionView";

    public AirplaneModeController airplaneController;
    public boolean airplaneEnabled = false;


    public AirplaneActionView(Context context) {
        super(context);
        initController(context);
    }


    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController(context);
    }

    public AirplaneActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initController(context);
    }

    private void initController(Context context) {
        // Building the controller or reading its state may throw. The error is reported and
        // airplaneController can then stay null, which onAttachedToWindow checks before using it.
        try {
            airplaneController = new AirplaneModeController(context);
            airplaneEnabled = airplaneController.isAirplaneModeOn();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // The view reads the live state instead of airplaneEnabled, so a change made while it
            // was detached shows on the next attach. A null controller falls to the dimmed branch.
            if (airplaneController != null && airplaneController.isAirplaneModeOn()) {
                animate().setDuration(this.animationDuration).alpha(1.0F).start();
            } else {
                animate().setDuration(this.animationDuration).alpha(0.3F).start();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

}
