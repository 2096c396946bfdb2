/*
 * Seeds the cached entertainment list in the app's preferences with a current refresh time and
 * opens the entertainment bottom sheet on a plain activity. The test then clicks the sheet's rows
 * to check which screen each one starts. A picture set opens the wallpaper detail screen with all
 * its image URLs. A video set opens the player with its first URL and the whole list. It also
 * checks the sheet's conversion of an image-host thumbnail URL to a video URL.
 */
package com.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.share.data.app.MyApplication;
import com.share.shareapp.wallpaper.WallpaperDetailActivity;
import com.share.ui.dialog.LayoutBottomSheet;
import com.smart.edge_screen_song.R;
import com.video.ui.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The home's entertainment sheet (as LauncherActivity.showEntertainmentDialog opens it) on its cached list. */
@RunWith(RobolectricTestRunner.class)
public class EntertainmentSheetTest {

    @Test
    public void itemsOpenThePlayerOrTheDetailScreen() {
        // The refresh time is stamped with the current time to mark the cached JSON as fresh for
        // the sheet. The video entry holds both of its URLs in one space-separated string.
        MyApplication.getInstance().preferences.edit()
                .putString("EntertainmentData", "[{\"key\":\"Fun\",\"type\":\"video\",\"main\":\"m\",\"value\":[\"http://v.test/e1.mp4 http://v.test/e2.mp4\"]},"
                        + "{\"key\":\"Pics\",\"type\":\"picture\",\"main\":\"m\",\"value\":[\"http://p.test/1.jpg\",\"http://p.test/2.jpg\"]}]")
                .putLong("refreshTimeEntertainment", System.currentTimeMillis()).commit();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new LayoutBottomSheet.Builder(home).setLayoutRes(R.layout.entertrainment_layout)
                .setAnimationRes(R.style.TopToBottomAnim).build().show();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.rcv);
        // The list is measured and laid out by hand so that view holders exist for the positions
        // clicked below. A height of 4000 pixels gives room for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest first: the picture set, then the videos
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertArrayEquals(new String[]{"http://p.test/1.jpg", "http://p.test/2.jpg"}, detail.getStringArrayExtra("IMAGE_ARRAY"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent play = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The video entry's single string is split at the space: the first URL goes to "url", and
        // both URLs go to "URLS_ARRAY".
        assertEquals("http://v.test/e1.mp4", play.getStringExtra("url"));
        assertEquals(2, play.getStringArrayExtra("URLS_ARRAY").length);
        // An image-host thumbnail loses its "l" size suffix along with the image extension
        assertEquals("https://i.imgur.com/abcd.mp4", ((EntertainmentEdge) list.getParent()).toVideoUrl("https://i.imgur.com/abcdl.jpg"));
    }
}
