/*
 * Fetches the WifiManager once from the application context at construction and exposes it as a
 * public field, with no behavior of its own.
 */
package com.share.shareapp.ControlCode.control;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiController {

    private Context context;
    public WifiManager wifiManager;

    public WifiController(Context context) {
        this.context = context;
        // The service is taken from the application context rather than from the context that was
        // passed in.
        wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

}
