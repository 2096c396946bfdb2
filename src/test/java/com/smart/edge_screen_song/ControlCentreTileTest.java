/*
 * Checks that tapping CameraActionView does not open the camera at once. After about two seconds
 * of main-looper time, the tap must start a still-image camera intent from the activity and call
 * the start listener once.
 */
package com.smart.edge_screen_song;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.share.shareapp.ControlCode.view.CameraActionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlCentreTileTest {

    @Test
    public void cameraTileOpensTheCameraAfterItsFadeAndTellsThePanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActionView camera = new CameraActionView(activity);
        activity.setContentView(camera);
        final int[] started = {0};
        // Counts each call to the listener, so the test can tell it ran exactly once.
        camera.setOnStartActivityListener(() -> started[0]++);

        camera.performClick();
        // Right after the click the fades are still running, so no activity has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Fade out, then fade in, then the camera opens.
        for (int i = 0; i < 20; i++) {
            // Each step runs the tasks due in the next 100 ms; 20 steps give 2 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", intent.getAction());
        assertEquals(1, started[0]);
    }
}
