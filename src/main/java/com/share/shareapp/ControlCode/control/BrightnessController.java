/*
 * Reads and writes screen brightness and the auto-brightness mode in system settings through the
 * held context. Writes report failures and return normally; reads turn failures into a default
 * value instead of throwing.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;
import android.provider.Settings;

import com.share.shareapp.log.EventReporter;

public final class BrightnessController {

    private Context context;
    private String tag = "BrightnessController";


    public BrightnessController(Context context) {
        this.context = context;
    }

    public final void setBrightness(int brightness) {
        try {
            // The level is stored exactly as passed, with no clamping to any range; a rejected
            // write is reported and swallowed.
            Settings.System.putInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * true selects the automatic mode constant and false the manual one; no other mode can be
     * written here.
     */
    public final void setBrightnessMode(boolean enable) {
        try {
            if (enable) {
                Settings.System.putInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                Settings.System.putInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public final boolean isAutoBrightness() {
        boolean state = false;
        try {
            // getInt without a default throws when the setting is missing; that case, like any
            // other error, answers false.
            if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)) {
                state = true;
            }
        } catch (Exception e) {
            return false;
        }
        return state;
    }

    public final int getBrightness() {
        try {
            // 0 is returned both for a real stored level of 0 and for any failed read, so callers
            // cannot tell the two apart.
            return Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 0;
        }
    }
}
