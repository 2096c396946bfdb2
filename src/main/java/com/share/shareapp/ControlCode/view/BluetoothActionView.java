/*
 * Shows a Bluetooth tile as an image whose opacity tracks whether Bluetooth is enabled. Each
 * constructor creates a BluetoothController and stores its state in bluetoothEnabled. On attach
 * the view reads the state again and fades to full opacity when Bluetooth is enabled, or to 0.3
 * when it is not.
 */
package com.share.shareapp.ControlCode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.share.shareapp.ControlCode.control.BluetoothController;
import com.share.shareapp.ControlCode.customui.ImageViewClickAnimation;

public class BluetoothActionView extends ImageViewClickAnimation {
    private final int animationDuration = 300;
    private String logTag = "WifiActionView";

    public BluetoothController bluetoothController;
    public boolean bluetoothEnabled = false;


    public BluetoothActionView(Context context) {
        super(context);
        initController(context);
    }


    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController(context);
    }

    public BluetoothActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initController(context);
    }

    /**
     * There is no try/catch here, so an exception from the controller propagates out of whichever
     * constructor called this.
     */
    private void initController(Context context)
    {
        bluetoothController = new BluetoothController(context);
        bluetoothEnabled = bluetoothController.isBluetoothEnabled();

        Object[] arrayOfObject = new Object[1];
        arrayOfObject[0] = bluetoothEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The adapter state is read fresh on each attach instead of from bluetoothEnabled. A null
        // controller and a disabled adapter both give the dimmed 0.3 alpha.
        if (bluetoothController != null && bluetoothController.isBluetoothEnabled()) {
            animate().setDuration(this.animationDuration).alpha(1.0F).start();
        } else {
            animate().setDuration(this.animationDuration).alpha(0.3F).start();
        }
    }

}
