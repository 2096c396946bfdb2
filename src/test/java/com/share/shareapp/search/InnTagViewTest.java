/*
 * Exercises InnTagView on its own: it is built from the application context, and onFinishInflate
 * is called before each test. Tags are laid out into child LinearLayout lines, and the tests read
 * them back by flat index through tagView. Seven tags must split into three lines in order, and a
 * second setTags must replace the first. A click must reach the listener with the tag's view
 * attached and clear the other selection marks. Each tag's background must switch colour with the
 * pressed state.
 */
package com.share.shareapp.search;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.edge_screen_song.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InnTagViewTest {

    private InnTagView view;

    @Before
    public void inflateLines() {
        view = new InnTagView(RuntimeEnvironment.getApplication());
        // Called by hand because the view is made with a constructor, so no inflater ever calls
        // it.
        view.onFinishInflate();
    }

    private static List<TagItem> tags(int n) {
        List<TagItem> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            TagItem t = new TagItem();
            t.setText("tag" + i);
            t.position = i;
            list.add(t);
        }
        return list;
    }

    /**
     * Turns a flat tag index into a line and a child by subtracting each line's count. With lines
     * of 2, 3 and 2, index 3 skips the first line's two tags and lands on child 1 of the second
     * line. An index past the last tag throws an AssertionError.
     */
    private View tagView(int index) {
        int seen = 0;
        for (int l = 0; l < view.getChildCount(); l++) {
            LinearLayout line = (LinearLayout) view.getChildAt(l);
            if (index < seen + line.getChildCount()) return line.getChildAt(index - seen);
            seen += line.getChildCount();
        }
        throw new AssertionError("no tag " + index);
    }

    @Test
    public void sevenTagsFillThreeLinesInOrderInOneOfTheArrangementsAndARepeatReplacesThem() {
        view.setTags(tags(7));
        // A second call with the same seven tags: if it added to the first, the lines would hold
        // fourteen views and none of the accepted size lists below would match.
        view.setTags(tags(7));

        List<Integer> sizes = new ArrayList<>();
        for (int l = 0; l < view.getChildCount(); l++) sizes.add(((LinearLayout) view.getChildAt(l)).getChildCount());
        assertTrue(sizes.toString(), Arrays.asList(Arrays.asList(2, 2, 3), Arrays.asList(2, 3, 2), Arrays.asList(3, 2, 2)).contains(sizes));
        for (int i = 0; i < 7; i++) {
            assertEquals("tag" + i, ((TextView) tagView(i).findViewById(R.id.tv_tag_item_contain)).getText().toString());
        }
    }

    @Test
    public void clickReportsTheTagWithItsViewAndHidesOtherSelectionMarks() {
        final List<TagItem> clicked = new ArrayList<>();
        view.setInnTagClickListem(clicked::add);
        List<TagItem> items = tags(7);
        view.setTags(items);
        view.setSelectView(2);
        assertEquals(View.VISIBLE, tagView(2).findViewById(R.id.select_icon).getVisibility());
        assertEquals(View.GONE, tagView(3).findViewById(R.id.select_icon).getVisibility());

        tagView(5).performClick();

        assertSame(items.get(5), clicked.get(0));
        assertSame(tagView(5), clicked.get(0).view);
        assertEquals(View.GONE, tagView(2).findViewById(R.id.select_icon).getVisibility());
    }

    @Test
    public void tagBackgroundShowsThePressedColourOnlyWhilePressed() {
        List<TagItem> items = tags(7);
        items.get(0).setNormalColor(0xFF112233);
        items.get(0).setPressedColor(0xFF445566);
        view.setTags(items);
        View tag = tagView(0);

        // getCurrent returns the drawable for the view's present state, so it shows the normal
        // colour first and the pressed colour once setPressed(true) has been applied.
        assertEquals(0xFF112233, ((GradientDrawable) tag.getBackground().getCurrent()).getColor().getDefaultColor());
        tag.setPressed(true);
        assertEquals(0xFF445566, ((GradientDrawable) tag.getBackground().getCurrent()).getColor().getDefaultColor());
    }
}
