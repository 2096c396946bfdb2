/*
 * Four small checks on shared helpers: LazyValue's caching, TaskExecutor's threading, Logger's
 * message format, and ReceiverUtils' registering and unregistering. Each test stands alone and
 * reads its result through Robolectric's application, log or receiver shadows.
 */
package com.smart.edge_screen_song;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.share.LazyValue;
import com.share.shareapp.dialog.TaskExecutor;
import com.solderia.lib_base.ui.activity.ReceiverUtils;
import com.solderia.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void lazyValueCreatesOnceButRetriesANullResult() {
        // The counter sits in a one-element array so the anonymous class can change it. The first
        // create returns null and later ones return "made".
        final int[] calls = {0};
        LazyValue<String> value = new LazyValue<String>() {
            protected String create() {
                return ++calls[0] == 1 ? null : "made";
            }
        };
        // The first get sees null. The next get calls create again instead of caching the null,
        // and the third reuses "made", so create runs exactly twice.
        value.get();
        assertEquals("made", value.get());
        assertEquals("made", value.get());
        assertEquals(2, calls[0]);
    }

    @Test
    public void taskExecutorRunsTasksOffTheCallingThread() throws InterruptedException {
        final Thread caller = Thread.currentThread();
        final Thread[] ran = new Thread[1];
        // The latch lets the test wait up to five seconds for the task before it compares the
        // task's thread with the test thread.
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> { ran[0] = Thread.currentThread(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(caller, ran[0]);
    }

    @Test
    public void loggerFormatsArgumentsBehindTheCallersTagUnderTheFixedTag() {
        ShadowLog.clear();
        // Both calls log under the fixed tag "Wavely", with the caller's tag as a "[Net] " prefix.
        // Arguments are applied, so "x %d" with 3 gives "x 3".
        Logger.error("Net", "x %d", 3);
        // A lone "%" with no arguments comes through as plain text, so such a message must not
        // fail formatting.
        Logger.info("Net", "100%");
        assertEquals("[Net] x 3", ShadowLog.getLogsForTag("Wavely").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Wavely").get(0).type);
        assertEquals("[Net] 100%", ShadowLog.getLogsForTag("Wavely").get(1).msg);
    }

    @Test
    public void receiversRegisterAndAnUnknownOneDoesNotStopTheRestUnregistering() {
        Context app = RuntimeEnvironment.getApplication();
        BroadcastReceiver known = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { }
        };
        BroadcastReceiver unknown = new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { }
        };
        ReceiverUtils.registerReceiver(app, new IntentFilter("x.PING"), known);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("x.PING")));

        // The unknown receiver comes first. The helper must still go on to unregister the known
        // one, leaving no receiver for "x.PING".
        ReceiverUtils.unregisterReceivers(app, unknown, known);
        assertEquals(false, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("x.PING")));
    }
}
