/*
 * Static helpers that register and unregister broadcast receivers, returning without effect when
 * given null arguments.
 */
package com.solderia.lib_base.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

public class ReceiverUtils {

    /**
     * 注册广播
     */
    public static void registerReceiver(Context context, IntentFilter intentFilter,
                                        BroadcastReceiver receiver) {
        if (context == null || intentFilter == null || receiver == null) {
            return;
        }
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 解注册广播
     */
    public static void unregisterReceivers(Context context, BroadcastReceiver... receivers) {
        // receivers is null only when a caller passes a null array explicitly.
        if (context == null || receivers == null || receivers.length == 0) {
            return;
        }

        for (BroadcastReceiver item : receivers
                ) {
            try {
                // Each receiver is unregistered on its own. A receiver that was never registered
                // makes unregisterReceiver throw; that error is logged, and the rest still get
                // unregistered.
                context.unregisterReceiver(item);
            } catch (Exception e) {
                Log.i("ReceiverUtils", "unregister error", e);
            }
        }
    }
}
