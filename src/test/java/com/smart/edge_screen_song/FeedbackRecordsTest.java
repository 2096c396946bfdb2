/*
 * Starts RecordActivity and checks its screen. The title must read "Feedback records" and the list
 * must hold two records, with the first row's text taken from mock_record_first. The title's right
 * button must finish the activity.
 */
package com.smart.edge_screen_song;

import android.widget.ListView;
import android.widget.TextView;

import com.share.shareapp.feedback.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRecordsTest {

    @Test
    public void recordsScreenListsBothRecordsAndClosesFromTheTitleButton() {
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();

        assertEquals("Feedback records", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        ListView list = activity.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The measure specs of 0 mean UNSPECIFIED, and the layout at 480x800 creates the row
        // views, so getChildAt(0) exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView first = list.getChildAt(0).findViewById(R.id.content_text);
        assertEquals(activity.getString(R.string.mock_record_first), first.getText().toString());

        activity.findViewById(R.id.right_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
