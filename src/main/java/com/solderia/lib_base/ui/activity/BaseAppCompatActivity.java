/*
 * Adds a screen-state broadcast receiver to each activity, registered in onCreate and unregistered
 * in onDestroy through ReceiverUtils. One static screenOff flag is shared by all instances.
 * onResume sets it false. While it is false, a screen-off broadcast sets it true, and so does a
 * close-system-dialogs broadcast whose reason extra is the home key.
 */
package com.solderia.lib_base.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 补充AppCompatActivity中的方法 增加屏幕广播监听
 *
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Starts true, so broadcasts are ignored until some activity has resumed once.
     */
    private static boolean screenOff = true;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the flag is already true nothing in this receiver can change it, so each
            // broadcast is dropped.
            if (screenOff) {
                return;
            }

            String action = intent.getAction();
            // getAction is dereferenced directly; every action reaching here matches the filter
            // built in registerScreenReceiver.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey")) {
                    screenOff = true;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if (screenOff) {
                    screenOff = false;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff = true;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerScreenReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        markResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterScreenReceiver(this);
    }

    private void markResumed(Context context) {
        if (screenOff == true) {
            screenOff = false;
        }
    }

    private void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ReceiverUtils.registerReceiver(context, filter, screenReceiver);
    }

    private void unregisterScreenReceiver(Context context) {
        ReceiverUtils.unregisterReceivers(context, screenReceiver);
    }
}
