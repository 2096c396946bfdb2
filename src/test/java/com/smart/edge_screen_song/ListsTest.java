/*
 * Tests list helpers on a fresh RecyclerView per test: NavigationDrawerAdapter rows and their
 * click callback, RecyclerViewUtils layout shorthands and dividers, SpaceItemDecoration insets,
 * when OnRecyclerViewScrollListener asks to load more, and MyGridView measuring every row.
 * drawer(n) fills the list with n named rows, replacing any earlier adapter, and layout() measures
 * and places the list at 480x800 so children exist before a test reads them. The scroll listener's
 * methods are called directly with chosen deltas and states, not through real scrolling.
 */
package com.smart.edge_screen_song;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilin.tools.recyclerview.RecyclerViewUtils;
import com.share.shareapp.wallpaper.NamedDrawable;
import com.share.shareapp.wallpaper.NavigationDrawerAdapter;
import com.video.ui.SpaceItemDecoration;
import com.video.view.MyGridView;
import com.video.view.OnRecyclerViewScrollListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
    }

    /**
     * Each call builds a new adapter and sets it on the list, which the load-more test uses to
     * switch from 3 rows to 40.
     */
    private NavigationDrawerAdapter drawer(int rows) {
        List<NamedDrawable> items = new ArrayList<>();
        for (int i = 0; i < rows; i++) items.add(new NamedDrawable("row" + i, new ColorDrawable(0xFF00FF00)));
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(items);
        list.setAdapter(adapter);
        return adapter;
    }

    private void layout() {
        // Both specs of 0 are UNSPECIFIED, so the list measures freely; layout then fixes it at
        // 480x800.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void drawerRowsShowTheirNamesAndReportTheChosenPosition() {
        RecyclerViewUtils.setLinearLayout(activity, list, RecyclerView.VERTICAL, false);
        drawer(4);
        // Records each position that the adapter reports through the callback set below.
        final List<Integer> chosen = new ArrayList<>();
        ((NavigationDrawerAdapter) list.getAdapter()).setCallbacks(chosen::add);
        layout();

        // The list starts at its top, so child index 2 is adapter position 2.
        assertEquals("row2", ((TextView) list.getChildAt(2).findViewById(R.id.item_name)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals(2, (int) chosen.get(0));
    }

    @Test
    public void layoutShorthandsReplaceTheManagerAndDividersStack() {
        // The shorthand builds a LinearLayoutManager with the given orientation and reverse flag.
        RecyclerViewUtils.setLinearLayout(activity, list, RecyclerView.HORIZONTAL, true);
        LinearLayoutManager linear = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(RecyclerView.HORIZONTAL, linear.getOrientation());
        assertTrue(linear.getReverseLayout());

        // The grid shorthand replaces the linear manager with a GridLayoutManager of 3 spans.
        RecyclerViewUtils.setGridLayout(activity, list, 3, RecyclerView.VERTICAL, false);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // A second divider is added beside the first rather than replacing it, so the count
        // becomes 2.
        RecyclerViewUtils.addDivider(activity, list, RecyclerView.VERTICAL);
        RecyclerViewUtils.addDivider(activity, list, RecyclerView.VERTICAL);
        assertEquals(2, list.getItemDecorationCount());
    }

    @Test
    public void spaceDecorationPutsTopSpaceOnlyOnTheFirstItem() {
        RecyclerViewUtils.setLinearLayout(activity, list, RecyclerView.VERTICAL, false);
        drawer(3);
        // The checks below show 1 and 2 both widen every item, 3 is added to every item's height,
        // and 4 only to the first's; a row of height h gives a first bound of h + 7 and a second
        // of h + 3.
        list.addItemDecoration(new SpaceItemDecoration(1, 2, 3, 4));
        layout();

        // getDecoratedBoundsWithMargins includes the decoration's insets, so the difference from
        // the child's own size is the added space.
        Rect first = new Rect(), second = new Rect();
        list.getDecoratedBoundsWithMargins(list.getChildAt(0), first);
        list.getDecoratedBoundsWithMargins(list.getChildAt(1), second);
        assertEquals(4 + list.getChildAt(0).getHeight() + 3, first.height());
        assertEquals(list.getChildAt(1).getHeight() + 3, second.height());
        assertEquals(1 + 2 + list.getChildAt(1).getWidth(), second.width());
    }

    @Test
    public void loadMoreRunsOnlyWhenADownwardScrollSettlesOnTheLastItem() {
        final int[] loads = {0};
        // Only loadMore is overridden; the base class decides when to call it from the scroll
        // calls below.
        OnRecyclerViewScrollListener listener = new OnRecyclerViewScrollListener() {
            @Override
            public void loadMore() {
                loads[0]++;
            }
        };
        RecyclerViewUtils.setLinearLayout(activity, list, RecyclerView.VERTICAL, false);
        drawer(3);
        layout();

        // An upward delta (dy -5) that then comes to rest must not load.
        listener.onScrolled(list, 0, -5);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, loads[0]);
        // A downward delta followed by SETTLING still must not load; the load comes only when the
        // state reaches IDLE.
        listener.onScrolled(list, 0, 5);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_SETTLING);
        assertEquals(0, loads[0]);
        // All three rows are on screen, so the last item is visible when the downward scroll
        // settles, which counts one load.
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);

        // The test expects 40 rows to leave the last row off screen at 800 px, so the same
        // downward scroll and IDLE add no load.
        drawer(40);
        layout();
        listener.onScrolled(list, 0, 5);
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
    }

    /**
     * Under an UNSPECIFIED height, the plain GridView reports about one row's height, while
     * MyGridView must report all rows. Ten cells in 2 columns make 5 rows, so its height must be
     * at least five times the plain one, with 1 px of slack.
     */
    @Test
    public void gridInsideAScrollingParentMeasuresEveryRow() {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < 10; i++) cells.add("cell" + i);
        GridView plain = new GridView(activity);
        MyGridView full = new MyGridView(activity);
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (GridView grid : new GridView[]{plain, full}) {
            grid.setNumColumns(2);
            grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, cells));
            grid.measure(width, height);
        }
        assertTrue(full.getMeasuredHeight() >= 5 * plain.getMeasuredHeight() - 1);
    }
}
