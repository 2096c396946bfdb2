/*
 * Detects when a RecyclerView has been scrolled down to its last item, then calls loadMore, which
 * subclasses override. onScrolled records the latest vertical delta and the last visible adapter
 * position for linear, grid or staggered layouts. onScrollStateChanged calls loadMore once
 * scrolling settles to idle, provided that position is at or past the final item and the last
 * delta was downward.
 */
package com.video.view;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class OnRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * A reused buffer of per-span last positions, sized from the span count on the first staggered
     * scroll.
     */
    private int[] spanLastPositions;
    /**
     * Set on the first onScrolled unless a subclass sets it first, and never rechecked afterwards,
     * so it must match the layout manager in use.
     */
    protected LayoutType layoutType;
    private int lastVisiblePosition;
    private int scrollDy;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollDy = dy;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (layoutType == null) {
            // GridLayoutManager extends LinearLayoutManager, so grid managers are caught here as
            // LINEAR. Both branches read findLastVisibleItemPosition in the same way.
            if (manager instanceof LinearLayoutManager) {
                layoutType = LayoutType.LINEAR;
            } else if (manager instanceof GridLayoutManager) {
                layoutType = LayoutType.GRID;
            } else if (manager instanceof StaggeredGridLayoutManager) {
                layoutType = LayoutType.STAGGERED_GRID;
            } else {
                throw new RuntimeException(
                        "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
            }
        }

        switch (layoutType) {
            case LINEAR: {
                LinearLayoutManager linearManager = (LinearLayoutManager) manager;
                lastVisiblePosition = linearManager.findLastVisibleItemPosition();
                break;
            }
            case GRID: {
                GridLayoutManager gridManager = (GridLayoutManager) manager;
                lastVisiblePosition = gridManager.findLastVisibleItemPosition();
                break;
            }
            case STAGGERED_GRID: {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) manager;
                if (spanLastPositions == null) {
                    spanLastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(spanLastPositions);
                // Spans end at different rows, so the largest per-span position is the true last
                // one. For example, {9, 11} gives 11.
                lastVisiblePosition = findMaxPosition(spanLastPositions);
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int childCount = manager.getChildCount();
        int itemCount = manager.getItemCount();
        // Example: 20 items, last visible position 19, state idle and last dy 12 calls loadMore. A
        // last dy of 0 or less, as after an upward scroll, or an empty list with no children,
        // skips it.
        if (childCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= itemCount - 1
                && scrollDy > 0) {
            loadMore();
        }
    }

    private int findMaxPosition(int[] positions) {
        // Needs a non-empty array. The loop checks index 0 again, which changes nothing.
        int max = positions[0];
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] > max) {
                max = positions[i];
            }
        }
        return max;
    }

    /**
     * An empty hook. It runs on every idle state change that meets the conditions, so it may be
     * called more than once at the same end of the list.
     */
    public void loadMore() {

    }

    public enum LayoutType {
        LINEAR,
        GRID,
        STAGGERED_GRID
    }
}
