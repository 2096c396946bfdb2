/*
 * Starts the feedback screen, the lucky-wheel gift screen and the memory-boost screen, each with
 * the intent its caller uses, and checks what each one shows and starts. Time is driven through
 * the main looper: idle moves the paused clock forward by whole seconds. The wheel's steps are
 * posted from a worker thread, so they also need real sleeps between idles. Started activities are
 * read from each screen's shadow, and toasts from ShadowToast.
 */
package com.share.shareapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.share.data.app.MyApplication;
import com.share.shareapp.clean.AppNeicunActivity;
import com.share.shareapp.feedback.FeedActivity;
import com.share.shareapp.gift.GiftActivity;
import com.share.shareapp.gift.LuckyMonkeyPanelView;
import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, the lucky wheel and the memory boost, each started as its caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * Moves the main looper's clock forward by the given seconds and runs each task that falls
     * due, so delayed animations and posts complete.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void feedbackNeedsTextThenSendsAndCloses() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        // The fields, the records button and Submit can be seen, the fields and Submit with their words.
        for (int id : new int[]{R.id.feedback_contact_edit, R.id.feedback_content_edit, R.id.right_btn, R.id.submit_button}) {
            // Each listed view must be shown with a non-zero width and height. For text views,
            // either text or a non-empty hint counts as words.
            View shown = feed.findViewById(id);
            assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
            if (shown instanceof TextView) {
                TextView field = (TextView) shown;
                assertTrue(field.getText().length() > 0 || field.getHint() != null && field.getHint().length() > 0);
            }
        }
        // With both fields empty, Submit only toasts request_content and the screen stays open.
        feed.findViewById(R.id.submit_button).performClick();
        assertEquals(feed.getString(R.string.request_content), ShadowToast.getTextOfLatestToast());
        assertFalse(feed.isFinishing());

        feed.findViewById(R.id.right_btn).performClick();
        assertEquals("com.share.shareapp.feedback.RecordActivity",
                shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        ((EditText) feed.findViewById(R.id.feedback_content_edit)).setText("The edge opens too slowly");
        // With content filled in and the contact field still empty, Submit toasts feedback_success
        // and finishes the screen.
        feed.findViewById(R.id.submit_button).performClick();
        assertEquals(feed.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void theWheelSpinsStopsAndWithNoAdOpensTheLiveWallpapers() throws InterruptedException {
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class,
                new Intent().putExtra("contactOrApp", true)).setup().get();
        ViewGroup panel = gift.findViewById(R.id.lucky_panel);
        int[] ring = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item6, R.id.item7, R.id.item8, R.id.item9};
        for (int id : ring) {
            View cell = panel.findViewById(id);
            // Each cell's bounds are moved into the panel's coordinates. They must be non-empty
            // and lie wholly inside the panel.
            Rect inPanel = new Rect(0, 0, cell.getWidth(), cell.getHeight());
            panel.offsetDescendantRectToMyCoords(cell, inPanel);
            assertTrue(inPanel.toString(), !inPanel.isEmpty()
                    && new Rect(0, 0, panel.getWidth(), panel.getHeight()).contains(inPanel));
        }

        gift.findViewById(R.id.btn_action).performClick();
        // The spin's steps wait on a worker thread and are posted to the screen: the test waits
        // in real time and notes which cell is shown undimmed.
        Set<Integer> focused = new HashSet<>();
        // Allows up to 50 rounds of 100 ms each. The loop stops as soon as two different cells
        // have been seen without their overlay, which shows the highlight moved.
        for (int wait = 0; wait < 50 && focused.size() < 2; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : ring) {
                if (panel.findViewById(id).findViewById(R.id.overlay).getVisibility() != View.VISIBLE) {
                    focused.add(id);
                }
            }
        }
        assertEquals(2, focused.size());
        // Six seconds of looper time let the spin stop and its result act.
        idle(6);
        Intent next;
        // Other screens may have been started along the way, so started intents are drained until
        // the live-wallpaper screen appears. If it never does, next ends null and reading its
        // class name fails the test.
        do {
            next = shadowOf(gift).getNextStartedActivity();
        } while (next != null && !"com.video.ui.VideoRingWallpaperTabActivity".equals(next.getComponent().getClassName()));
        assertEquals("com.video.ui.VideoRingWallpaperTabActivity", next.getComponent().getClassName());
        assertFalse(MyApplication.getInstance().preferences.getBoolean("adv_success", false));
    }

    @Test
    public void aSpinPausedBeforeItsStopStillStopsAfterResume() throws InterruptedException {
        ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class,
                new Intent().putExtra("contactOrApp", true)).setup();
        LuckyMonkeyPanelView panel = gift.get().findViewById(R.id.lucky_panel);
        gift.get().findViewById(R.id.btn_action).performClick();
        // Pausing straight after the start and then idling 4 seconds puts the pause across the
        // time the stop would come due.
        gift.pause();
        idle(4);
        gift.resume();
        idle(3); // the stop, queued again on resume, has been asked for
        // Waits up to 60 rounds of 100 ms in real time for isSpinning to turn false.
        for (int wait = 0; wait < 60 && panel.isSpinning(); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(panel.isSpinning());
    }

    @Test
    public void theBoostShowsTheMemoryInUseThenWhatItFreed() {
        Context app = MyApplication.getInstance();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Available memory is set to half the total, so the memory in use is fixed before the
        // screen starts. getUsedMemoryMb then gives the megabyte figure the checks compare with.
        info.availMem = AppNeicunActivity.getTotalMemory() / 2;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        int usedMb = AppNeicunActivity.getUsedMemoryMb(app);

        AppNeicunActivity boost = Robolectric.buildActivity(AppNeicunActivity.class,
                new Intent().setClassName(app, "com.share.shareapp.clean.AppNeicunActivity")).setup().get();
        // Five seconds let the count-up finish.
        idle(5);
        // The count-up of the percentage in use turns into the megabytes in use.
        assertEquals(String.valueOf(usedMb), ((TextView) boost.findViewById(R.id.ratio)).getText().toString());
        assertEquals("MB", ((TextView) boost.findViewById(R.id.ratio_)).getText().toString());

        boost.findViewById(R.id.clean_cv).performClick();
        // Fifteen seconds let the cleaning run end and show its result.
        idle(15);
        String freed = ((TextView) boost.findViewById(R.id.clean_final_text)).getText().toString();
        assertTrue(freed, freed.matches("\\d+ M"));
        // The text is a number followed by " M", so dropping the last two characters leaves the
        // number. That number must lie between 20 and 39 percent of the memory in use, using
        // integer division. For example, a usedMb of 1000 allows 200 to 390.
        int mb = Integer.parseInt(freed.substring(0, freed.length() - 2));
        assertTrue(freed, mb >= usedMb * 20 / 100 && mb <= usedMb * 39 / 100);
    }
}
