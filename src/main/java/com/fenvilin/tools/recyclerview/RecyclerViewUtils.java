/*
 * Static one-call helpers that attach a linear or grid layout manager, or a divider decoration, to
 * a RecyclerView. Each layout call replaces the current manager, and the orientation arguments
 * take RecyclerView's orientation constants. addDivider adds a new decoration every time it is
 * called, so calling it twice stacks two dividers.
 */
package com.fenvilin.tools.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtils {
    public static void setLinearLayout(Context context, RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation, reverseLayout));
    }

    public static void setGridLayout(Context context, RecyclerView recyclerView, int spanCount, int orientation, boolean reverseLayout) {
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, orientation, reverseLayout));
    }

    public static void addDivider(Context context, RecyclerView recyclerView, int orientation) {
        recyclerView.addItemDecoration(new DividerItemDecoration(context, orientation));
    }
}
