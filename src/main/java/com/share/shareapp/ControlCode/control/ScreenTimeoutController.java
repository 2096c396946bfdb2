/*
 * Maps a small choice index to a screen-off timeout in milliseconds and writes it to system
 * settings, silently dropping any failure.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;
import android.provider.Settings;

public final class ScreenTimeoutController {

    private Context context;
    private String tag = "ScreenTimeOutController";

    public ScreenTimeoutController(Context context) {
        this.context = context;
    }

    public final void setScreenTimeout(int time) {
        int timeout;
        // 0 gives 15 s, 2 gives 1 min, 3 gives 2 min, 4 gives 10 min and 5 gives 30 min; 1 and
        // every unlisted value fall to the 30000 ms default.
        switch (time) {
            case 0:
                timeout = 15000;
                break;
            case 2:
                timeout = 60000;
                break;
            case 3:
                timeout = 120000;
                break;
            case 4:
                timeout = 600000;
                break;
            case 5:
                timeout = 1800000;
                break;
            default:
                timeout = 30000;
                break;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Throwable t) {
        }
    }
}
