/*
 * Grabs the default Bluetooth adapter once at construction and answers whether it is currently
 * enabled.
 */
package com.share.shareapp.ControlCode.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public final class BluetoothController {
    private Context context;

    public BluetoothAdapter adapter;

    public BluetoothController(Context context) {
        this.context = context;
        // The default adapter is null on devices without Bluetooth.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public final boolean isBluetoothEnabled() {
        try {
            // A null adapter or any other thrown error lands in the empty catch, so the answer is
            // false and nothing is reported.
            return adapter.isEnabled();
        } catch (Throwable t) {
        }
        return false;
    }
}
