/*
 * Reads the system airplane-mode flag through the content resolver of the context held since
 * construction, treating any nonzero stored value as on.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;
import android.provider.Settings;

import com.share.shareapp.log.EventReporter;

public final class AirplaneModeController {

    public Context context;

    public AirplaneModeController(Context context) {
        this.context = context;
    }

    public final boolean isAirplaneModeOn() {
        try {
            // An unset flag reads as the default 0, so it counts as off; any thrown error is
            // reported and the method falls through to false.
            return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }
}
