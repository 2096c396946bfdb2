/*
 * Covers two background pieces under Robolectric. DaemonService.setForeground must put a host
 * service in the foreground with notification id 0xffff and start DaemonService, which stops
 * itself and, once destroyed, leaves the foreground and removes its notification. ContactsObserver
 * must turn each contact change into message 1 on the given handler, and release must drop a
 * message that is still queued.
 */
package com.smart.edge_screen_song;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.share.data.contacts.ContactsObserver;
import com.talvator.DaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * A minimal service that Robolectric can create to act as the host; its binder is null because
     * nothing binds to it.
     */
    public static class HostService extends Service {
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void daemonPutsTheHostInFrontThenStopsItselfAndRemovesItsNotification() {
        HostService host = Robolectric.setupService(HostService.class);
        DaemonService.setForeground(host);
        assertEquals(0xffff, shadowOf(host).getLastForegroundNotificationId());
        // The intent that setForeground started; it is replayed next to build the daemon.
        Intent started = shadowOf(host).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());

        // Creates the daemon from that intent and delivers one start command with flags 0 and
        // start id 1.
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class, started).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(daemon.get());
        assertTrue(shadow.isStoppedBySelf());
        daemon.destroy();
        // Foreground is stopped and the notification removed only in the check after destroy.
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
    }

    @Test
    public void contactChangesReachTheHandlerUntilReleased() {
        final List<Integer> seen = new ArrayList<>();
        // Messages wait in the main looper's queue until the test idles it, so delivery can be
        // checked step by step.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                seen.add(msg.what);
            }
        };
        ContactsObserver observer = new ContactsObserver(handler);
        observer.onChange(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) seen.get(0));

        // The second change is queued and release follows before the looper runs, so only the
        // first message reaches the handler and message 1 is no longer pending.
        observer.onChange(false);
        observer.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertFalse(handler.hasMessages(1));
    }
}
