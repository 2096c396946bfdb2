/*
 * A service that, when started, puts itself in the foreground under a fixed notification id and
 * then stops itself at once. setForeground puts a given service in the foreground under that same
 * id with a bare Notification, then starts this service.
 */
package com.talvator;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class DaemonService extends Service {
    //绑定service时使用
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * onStartCommand and setForeground both use this id, so both calls post to the same
     * notification slot.
     */
    private static final int NOTIFICATION_ID = 0xffff;
    //让service变为前台服务
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, new Notification());
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
    public static void setForeground(Service service) {
        service.startForeground(NOTIFICATION_ID, new Notification());
        service.startService(new Intent(service, DaemonService.class));
    }
}
