package com.allarel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by LauncherActivity for ACTION_CLOSE_SYSTEM_DIALOGS (sent on a home key press, among
 * others); runs the callback it was given, which returns the home to its default mode.
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    private Runnable callback;

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            callback.run();
        }
    }
}
