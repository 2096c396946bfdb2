/*
 * Wi-Fi toggle icon whose opacity shows whether WifiManager reports Wi-Fi enabled: on each attach
 * it fades over 300 ms to 1.0 when on or 0.3 when off. wifiEnabled caches the state at
 * construction.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.share.shareapp.ControlCode.control.WifiController;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;

public class WifiActionView extends ImageViewClickAnimation {
    private final int animationDuration = 300;
    public WifiController wifiControl;
    private String tag = "WifiActionView";

    public boolean wifiEnabled = false;

    public WifiActionView(Context context) {
        super(context);

        init(context);
    }

    public WifiActionView(Context context, AttributeSet attributeSet, int styleId) {
        super(context, attributeSet, styleId);

        init(context);
    }

    public WifiActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context);
    }

    /**
     * There is no try block, so a failure creating the controller or reading the state propagates
     * out of the constructor.
     */
    private void init(Context context) {
        wifiControl = new WifiController(context);
        wifiEnabled = wifiControl.wifiManager.isWifiEnabled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Queries the manager live instead of wifiEnabled, so a change made while detached shows
        // up on the next attach.
        if (wifiControl != null && wifiControl.wifiManager.isWifiEnabled()) {
            animate().setDuration(animationDuration).alpha(1.0f).start();
        } else {
            animate().setDuration(animationDuration).alpha(0.3f).start();
        }
    }
}
