/*
 * Tests the video category page's refresh layout, the two tag flow layouts and the search box's
 * back key under Robolectric. setUp inflates activity_hot, gives its list three 50 px rows, adds a
 * header and a footer, and installs listeners that count refreshes and loads and read canRefresh
 * on each call. drag sends one whole touch gesture and lays the view out again, so each test reads
 * child positions as they stand after the finger lifts. The refresh tests change canRefresh before
 * dragging and end the refresh or load by hand before checking that the list is back at the top.
 */
package com.share.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.shareapp.search.ExtendedEditText;
import com.smart.edge_screen_song.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video category page's pull-to-refresh / load-more (activity_hot) and the tag flow. */
@RunWith(RobolectricTestRunner.class)
public class VideoListGesturesTest {
    private Activity activity;
    private WavelySwipRefreshLayout refreshLayout;
    /**
     * Counted by the listeners; JUnit builds a new instance for each test, so both start at zero.
     */
    private int refreshes;
    private int loads;
    /**
     * Read by canRefresh() at the moment of the pull, so a test can set it just before calling
     * drag.
     */
    private boolean canRefresh = true;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The cast requires activity_hot's root to be a WavelySwipRefreshLayout; it is inflated
        // with no parent and measured here by hand.
        refreshLayout = (WavelySwipRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.activity_hot, null);
        RecyclerView list = refreshLayout.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Three 50 px rows fill only 150 of 800 px, so the list is at its top and at its end at
        // once, and a pull and a push can both start.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // -1 is MATCH_PARENT, so each row spans the full width and is 50 px tall.
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        refreshLayout.setHeaderView(new LoadingIndicatorLayout(activity));
        refreshLayout.setFooterView(new LoadingIndicatorLayout(activity));
        refreshLayout.initLayout();
        refreshLayout.setOnPullRefreshListener(new WavelySwipRefreshLayout.OnPullRefreshListener() {
            public void onRefresh() {
                refreshes++;
            }

            public void onPullDistance(int percent) {
            }

            public boolean canRefresh() {
                return canRefresh;
            }

            public void onPullEnable(boolean enable) {
            }
        });
        refreshLayout.setOnPushLoadMoreListener(new WavelySwipRefreshLayout.OnPushLoadMoreListener() {
            public void onLoadMore() {
                loads++;
            }

            public void onPushDistance(int percent) {
            }

            public void onPushEnable(boolean enable) {
            }
        });
        // The first measure and layout give the list real bounds, so a drag can see whether the
        // list can scroll further.
        layout(refreshLayout, 480, 800);
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * The gesture shares one down time t and takes 30 ms in all; the first move goes 60 px in the
     * drag's direction, so drag(100, 700) touches 100, 160, 700, 700 and drag(700, 100) touches
     * 700, 640, 100, 100.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, fromY + Math.signum(toY - fromY) * 60, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
        // Lays out again so getTop on the list shows any offset the gesture left behind.
        layout(refreshLayout, 480, 800);
    }

    @Test
    public void pullingDownAtTheTopRefreshesUntilTheListSaysItIsDone() {
        RecyclerView list = refreshLayout.findViewById(R.id.recycler_view);
        // A 600 px downward pull starting with the list at its top.
        drag(100, 700);
        assertEquals(1, refreshes);
        // A positive top means the header still takes space above the list.
        assertTrue("the header stays out while refreshing", list.getTop() > 0);

        // Ending the refresh needs a new layout pass before the list's top drops back to 0.
        refreshLayout.setRefreshing(false);
        layout(refreshLayout, 480, 800);
        assertEquals(0, list.getTop());
    }

    @Test
    public void pullIsIgnoredWhileThePageForbidsRefresh() {
        // The listener now refuses, so the same 600 px pull must neither count a refresh nor move
        // the list.
        canRefresh = false;
        drag(100, 700);
        assertEquals(0, refreshes);
        assertEquals(0, ((View) refreshLayout.findViewById(R.id.recycler_view)).getTop());
    }

    @Test
    public void pushingUpAtTheEndLoadsMoreOnce() {
        // A 600 px upward push with all rows visible should count one load and no refresh.
        drag(700, 100);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        refreshLayout.setLoadMore(false);
        layout(refreshLayout, 480, 800);
        // After setLoadMore(false) and a layout pass, the footer's space is gone and the list sits
        // at 0.
        assertEquals(0, ((View) refreshLayout.findViewById(R.id.recycler_view)).getTop());
    }

    @Test
    public void hotTagsWrapIntoRowsAndClearTagsEmptiesTheCloud() {
        // Three 100x40 tags in 250 px: 100 + 100 = 200 fits in the first row, and a third would
        // need 300, so it wraps to x 0, y 40, and the height is two rows of 40, which is 80.
        FlowLayout tags = new FlowLayout(activity);
        for (int i = 0; i < 3; i++) {
            View tag = new View(activity);
            tag.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 40));
            tags.addView(tag);
        }
        tags.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, 250, tags.getMeasuredHeight());
        assertEquals(80, tags.getMeasuredHeight());
        assertEquals(100, tags.getChildAt(1).getLeft());
        assertEquals(0, tags.getChildAt(2).getLeft());
        assertEquals(40, tags.getChildAt(2).getTop());

        tags.clearTags();
        assertEquals(0, tags.getChildCount());
    }

    @Test
    public void categoryTagsFlowIntoRowsAndScrollPastTheScreen() {
        RecyclerView list = new RecyclerView(activity);
        // The second argument is passed as false.
        list.setLayoutManager(new FlowLayoutManager(activity, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                // 100 px items in a 250 px list give two items per row, so row r starts at y = 40
                // r.
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The position is stored as the view's tag so findViewWithTag can find the item
                // for a given position.
                holder.itemView.setTag(position);
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // A 100 px high list lays out rows 0 to 2 (tops 0, 40, 80); item 19 is in row 9, at y 360,
        // so it has no view yet.
        layout(list, 250, 100);
        View third = list.findViewWithTag(2);
        assertEquals(0, third.getLeft());
        assertEquals(40, third.getTop());
        assertEquals(null, list.findViewWithTag(19));

        list.scrollBy(0, 1000);
        // 20 tags, two a row: 10 rows of 40 px, so the list stops 300 px down, at the last row.
        assertEquals(60, list.findViewWithTag(19).getTop());
        // Row 0 has scrolled out of view, so item 0 is no longer among the list's children.
        assertEquals(null, list.findViewWithTag(0));
    }

    @Test
    public void searchBoxOffersTheBackKeyToItsListenerFirst() {
        ExtendedEditText input = new ExtendedEditText(activity);
        // One-element arrays let the anonymous listener change values that the test then reads and
        // sets.
        final boolean[] consume = {true};
        final int[] calls = {0};
        input.setOnBackKeyListener(new ExtendedEditText.OnBackKeyListener() {
            public boolean onBackKey() {
                calls[0]++;
                return consume[0];
            }
        });
        // While the listener returns true, onKeyPreIme reports the back key as handled.
        assertTrue(input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        consume[0] = false;
        // When the listener declines, onKeyPreIme returns false as well.
        assertFalse(input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // The listener is asked on both key presses, whatever it answered the first time.
        assertEquals(2, calls[0]);
    }
}
