/*
 * Checks that an EdgePopupWindow shown over a plain activity closes when it gets a touch outside
 * its bounds and calls its listener exactly once.
 */
package com.allarel.ui;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EdgePopupWindowTest {

    @Test
    public void aTouchOutsideClosesTheEdgeAndTellsTheLauncher() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        EdgePopupWindow popup = new EdgePopupWindow(root, 200, 200, false);
        // A one-element array lets the lambda count calls, because a captured local has to stay
        // effectively final.
        final int[] told = {0};
        popup.setListener(() -> told[0]++);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        View decor = root.getRootView();
        // An ACTION_OUTSIDE at (500, 500) lies beyond the 200 by 200 popup. It is sent through the
        // popup's own window root.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 500, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(popup.isShowing());
        assertEquals(1, told[0]);
    }
}
