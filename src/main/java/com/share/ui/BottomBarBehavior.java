/*
 * Slides an attached bottom view out below its CoordinatorLayout when the user drags content up by
 * more than 20 px in one step, and slides it back on any drag the other way. The distance to hide
 * is measured once, at the first vertical nested scroll while the view is visible. Visibility and
 * the animating flag form the state: hide ends with INVISIBLE, show begins with VISIBLE, and
 * neither starts while another move is running. Flings are ignored.
 */
package com.share.ui;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {

    /**
     * Parent height minus the child's top, so translating by it puts the child just below the
     * parent; e.g. parent 1920 and child y 1776 give 144. It is measured only while it is still 0.
     */
    private float hiddenOffset;
    /**
     * True from the start to the end of a move; a cancelled move instead starts the opposite move.
     */
    private boolean animating;

    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View direct
            , @NonNull View target, int nestedScrollAxes, int type) {
        if (child.getVisibility() == View.VISIBLE && hiddenOffset == 0)
            hiddenOffset = coordinatorLayout.getHeight() - child.getY();

        // Accepts only vertical nested scrolls, so that onNestedPreScroll is called for them.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int
            dx, int dy, @NonNull int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Only touch drags move the bar; fling steps (TYPE_NON_TOUCH) are skipped.
        if (type != ViewCompat.TYPE_TOUCH)
            return;
        // dy above 20 hides. Any negative dy, i.e. the opposite drag, shows. animating blocks
        // a new move while one runs.
        if (dy > 20 && !animating && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dy < 0 && !animating && child.getVisibility() == View.INVISIBLE) {
            show(child);
        }

    }

    /**
     * Translates down by hiddenOffset over 500 ms and sets INVISIBLE only at the end, which lets
     * show run again.
     */
    private void hide(final View view) {
        ViewPropertyAnimator animator = view.animate().translationY(hiddenOffset)
                .setInterpolator(INTERPOLATOR).setDuration(500);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
                animating = false;
            }

            // A cancelled hide runs show, which returns the view to its resting translation.
            @Override
            public void onAnimationCancel(Animator animation) {
                show(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    /**
     * Returns the view to translation 0 over 500 ms; it becomes VISIBLE at the start, so it shows
     * while it slides in.
     */
    private void show(final View view) {
        ViewPropertyAnimator animator = view.animate().translationY(0)
                .setInterpolator(INTERPOLATOR).setDuration(500);

        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            // A cancelled show runs hide, which leaves the view hidden again.
            @Override
            public void onAnimationCancel(Animator animation) {
                hide(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

}
