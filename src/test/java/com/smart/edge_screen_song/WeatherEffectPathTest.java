/*
 * Runs Drop and Cloud animator sets on Robolectric's main looper and checks the view positions
 * along straight paths. A drop keeps x tied to y by its slope, and a cloud keeps y fixed while x
 * moves. The choreographer is paused with a fixed frame delay so frames follow the fake clock.
 * runFor advances that clock in 50 ms slices, so frames are handled in order across the whole
 * span.
 */
package com.smart.edge_screen_song;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.share.shareapp.weather.weathereffect.Cloud;
import com.share.shareapp.weather.weathereffect.Drop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherEffectPathTest {

    @Before
    public void framesFollowTheClock() {
        // Otherwise each frame moves the clock on and a whole animation runs in one idle call.
        ShadowChoreographer.setPaused(true);
        // Each frame then waits 16 ms of fake time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private void runFor(long millis) {
        // Idling in 50 ms slices, not in one call, spreads frame delivery over the span. A span
        // that is not a multiple of 50 is rounded up to the next slice.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void dropFallsAlongItsSlantOnceItsDelayIsOverAndRepeatsTheGivenCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView drop = new ImageView(activity);
        drop.setVisibility(View.INVISIBLE);
        // Slope 0.5: x = 100 + 0.5 * y while y runs from -20 to 380, in 1000 ms after 500 ms,
        // played twice (the Clean form with its repeat count).
        AnimatorSet set = new Drop(drop, 0.5f, 100, -20, 400, 500, 1000, 1).getAnimatorSet();
        set.start();

        // At 400 ms the 500 ms start delay is not over, so the drop is still invisible.
        runFor(400);
        assertEquals(View.INVISIBLE, drop.getVisibility());

        // At 1000 ms the drop has been falling for 500 ms. It is visible, between the ends of its
        // path, and on the slant line.
        runFor(600);
        assertEquals(View.VISIBLE, drop.getVisibility());
        assertEquals(drop.getY() * 0.5f + 100, drop.getX(), 0.01f);
        assertTrue(drop.getY() > -20 && drop.getY() < 380);

        // At 2000 ms the first run has ended, but the repeat keeps the set running.
        runFor(1000);
        assertTrue(set.isRunning());

        // By 2600 ms both runs are done. The drop rests at the path end, y 380, with x = 100 + 0.5
        // × 380 = 290.
        runFor(600);
        assertFalse(set.isRunning());
        assertEquals(380f, drop.getY(), 0.01f);
        assertEquals(290f, drop.getX(), 0.01f);
    }

    @Test
    public void cloudDriftsAcrossAtItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView cloud = new ImageView(activity);
        // k 0 keeps the cloud at y 200 while x runs from -150 to 1230.
        AnimatorSet set = new Cloud(cloud, 0, 200, -150, 1230, 0, 1000).getAnimatorSet();
        set.start();

        // Halfway through its 1000 ms run, y is still 200 and x lies between the two ends.
        runFor(500);
        assertEquals(200f, cloud.getY(), 0.01f);
        assertTrue(cloud.getX() > -150 && cloud.getX() < 1230);

        runFor(2100);
        // By 2600 ms the set has stopped and the cloud sits at the end of its path.
        assertFalse(set.isRunning());
        assertEquals(1230f, cloud.getX(), 0.01f);
        assertEquals(200f, cloud.getY(), 0.01f);
    }
}
