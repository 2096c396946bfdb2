/*
 * Scrolling-view behavior for a coordinator layout that also tracks an ExpandableEditBar. It keeps
 * the child full size and offsets it by the bar's height before the usual app bar handling runs.
 */
package com.solderia.lib_base.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class EasyBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * The (Context, AttributeSet) constructor lets the behavior be named in XML layouts.
     */
    public EasyBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Adds the bar as a dependency on top of the app bars the parent class already watches.
        return (dependency instanceof ExpandableEditBar) || super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        if (dependency instanceof ExpandableEditBar) {
            // For a 120 px bar, a top margin of 120 moves the laid-out child down and a
            // translation of -120 draws it back up. The child therefore starts at the top with 120
            // px less layout height.
            child.setTranslationY(-dependency.getHeight());
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.topMargin = dependency.getHeight();
            child.setLayoutParams(params);
        }
        // Still runs the parent logic so app bar offsets apply as well.
        return super.onDependentViewChanged(parent, child, dependency);
    }
}
