/*
 * Adds fixed pixel gaps around each RecyclerView item: left, right and bottom on every item, and
 * top only on the first item. Note that the constructor takes its values in the order left, right,
 * bottom, top.
 */
package com.video.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int left;
    int right;
    int bottom;
    int top;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;

        // Only adapter position 0 gets top space, so gaps between rows come from the bottom value
        // alone and are not doubled.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = top;
        }
    }

    public SpaceItemDecoration(int left, int right, int bottom, int top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }

}
