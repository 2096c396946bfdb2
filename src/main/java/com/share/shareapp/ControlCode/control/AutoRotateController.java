/*
 * Reports whether automatic screen rotation is enabled, read from the system
 * accelerometer-rotation setting through the held context.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;
import android.provider.Settings;

import com.share.shareapp.log.EventReporter;

public final class AutoRotateController {

    public Context context;

    public AutoRotateController(Context c) {
        context = c;
    }

    public final boolean isAutoRotateOn() {
        try {
            int rotationSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // Only the exact value 1 counts as on; 0, the default used when the setting is absent,
            // and any other value read as off.
            if (rotationSetting == 1)
                return true;
            else
                return false;
        } catch (Exception e) {
            // A failed read is reported and answered as off instead of being thrown to the caller.
            EventReporter.reportError(e);
            return false;
        }
    }

}
