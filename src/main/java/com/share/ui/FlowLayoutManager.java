/*
 * Lays RecyclerView items out in wrapping rows. onLayoutChildren measures every item once, records
 * each item's rectangle in content coordinates and the total content height, then hands off to
 * fill, which attaches only the items overlapping the current window, shifted up by scrollOffset.
 * scrollVerticallyBy moves scrollOffset within the content and refills; in fullyLayout mode
 * scrolling is off and fill attaches every item.
 */
package com.share.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView layout manager that places items left to right and wraps them into rows, like
 * FlowLayout. With fullyLayout the list lays out every item and takes the height of its content
 * (for a list inside a scrolling parent); otherwise it scrolls vertically.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private final boolean fullyLayout;
    /**
     * One rectangle per adapter position, in content coordinates with padding included; cleared
     * and rebuilt on every onLayoutChildren.
     */
    private final List<Rect> itemBounds = new ArrayList<>();
    private int contentHeight;
    private int scrollOffset;

    public FlowLayoutManager(Context context, boolean fullyLayout) {
        this.fullyLayout = fullyLayout;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView run this layout while measuring, so a wrap-content list sizes itself
        // from the laid-out children.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        itemBounds.clear();
        int maxRight = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = getDecoratedMeasuredWidth(view);
            int h = getDecoratedMeasuredHeight(view);
            // Wraps only when the item would pass the right edge and the row already holds
            // something, so an item wider than the row still gets a row of its own. Example: width
            // 300, no padding, widths 120, 120, 120: the third starts at x 240, 240 + 120 > 300,
            // so it moves to x 0 on the next row.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            itemBounds.add(new Rect(x, y, x + w, y + h));
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // Measuring needs an attached view; scrapping it now lets fill reuse it.
            detachAndScrapView(view, recycler);
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        // Re-clamps after a data or size change; when the content is shorter than the view the
        // upper bound is negative and the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        fill(recycler);
    }

    /** Attaches the items that lie in the visible band and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int top = fullyLayout ? Integer.MIN_VALUE : scrollOffset;
        int bottom = fullyLayout ? Integer.MAX_VALUE : scrollOffset + getHeight();
        for (int i = 0; i < itemBounds.size(); i++) {
            Rect bounds = itemBounds.get(i);
            if (bounds.bottom < top || bounds.top > bottom) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, bounds.left, bounds.top - scrollOffset,
                    bounds.right, bounds.bottom - scrollOffset);
        }
        // Copies the scrap list because recycling a view removes it from that list; whatever fill
        // did not reattach goes back to the pool.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return !fullyLayout;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        // Example: content 1000 and height 400 give max 600; at offset 550 a dy of 100 targets
        // 600, and only 50 is reported as consumed.
        int target = Math.max(0, Math.min(scrollOffset + dy, max));
        int consumed = target - scrollOffset;
        if (consumed != 0) {
            scrollOffset = target;
            fill(recycler);
        }
        return consumed;
    }
}
