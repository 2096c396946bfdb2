/*
 * Moves a content child, a header above it and a footer below it together by one signed offset.
 * onInterceptTouchEvent records the press and claims a pull or push once the finger passes the
 * touch slop and the content cannot scroll further that way; onTouchEvent then turns half the
 * finger travel into the offset and reports progress to the listener. Releasing past the
 * indicator's height enters the refreshing or loading state and calls the listener, otherwise the
 * offset returns to 0. Pulls and pushes stay off until initLayout has found the content child.
 */
package com.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Wraps one scrolling child (from XML). Pulling down at its top shows the header view and, past
 * the header's height, refreshes; pushing up at its bottom shows the footer view and, past the
 * footer's height, loads more. The indicator stays out until setRefreshing(false) /
 * setLoadMore(false).
 */
public class WavelySwipRefreshLayout extends ViewGroup {

    /**
     * Callbacks for the header: canRefresh can veto a pull, and the percent passed on each move
     * can exceed 100.
     */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int percent);

        boolean canRefresh();

        void onPullEnable(boolean enable);
    }

    /**
     * Callbacks for the footer; unlike pull, push has no veto hook.
     */
    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int percent);

        void onPushEnable(boolean enable);
    }

    private static final float DRAG_RATE = 0.5f;
    private View target;
    private View headerView;
    private View footerView;
    private OnPullRefreshListener pullRefreshListener;
    private OnPushLoadMoreListener pushLoadMoreListener;
    private final int touchSlop;
    /**
     * Finger Y at ACTION_DOWN, set in onInterceptTouchEvent and used for every distance in the
     * gesture.
     */
    private float downY;
    /** Positive while the header shows, negative while the footer shows. */
    private int offset;
    /**
     * 1 for a pull, -1 for a push, 0 while no drag is claimed.
     */
    private int dragDirection;
    private boolean refreshing;
    private boolean loadingMore;

    public WavelySwipRefreshLayout(Context context) {
        this(context, null);
    }

    public WavelySwipRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    public void setFooterView(View view) {
        footerView = view;
    }

    /** Adds the header and footer views set before; the first other child is the scrolling one. */
    public void initLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                target = child;
                break;
            }
        }
        if (headerView != null && headerView.getParent() == null) {
            addView(headerView);
        }
        if (footerView != null && footerView.getParent() == null) {
            addView(footerView);
        }
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullRefreshListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushLoadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // Uses the header's last measured height, so calling this before the first measure leaves
        // the offset at 0.
        setOffset(refreshing && headerView != null ? headerView.getMeasuredHeight() : 0);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadingMore = loadMore;
        setOffset(loadMore && footerView != null ? -footerView.getMeasuredHeight() : 0);
    }

    private void setOffset(int newOffset) {
        offset = newOffset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // && binds tighter than ||: the content child, or the first child when initLayout has
            // not run, fills the layout exactly, while header and footer may take up to the full
            // height.
            if (child == target || target == null && i == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = target != null ? target : getChildAt(0);
        if (content != null) {
            // Every child moves by offset: with offset 80 and a 100-pixel header, the content
            // starts at 80 and the header spans -20 to 80; with offset -60 the footer's top sits
            // 60 above the bottom.
            content.layout(0, offset, width, offset + height);
        }
        if (headerView != null) {
            headerView.layout(0, offset - headerView.getMeasuredHeight(), width, offset);
        }
        if (footerView != null) {
            footerView.layout(0, height + offset, width, height + offset + footerView.getMeasuredHeight());
        }
    }

    private boolean canPull() {
        // A pull starts only when idle, with the content already at its top and the listener
        // agreeing.
        return !refreshing && !loadingMore && target != null && pullRefreshListener != null
                && !target.canScrollVertically(-1) && pullRefreshListener.canRefresh();
    }

    private boolean canPush() {
        return !refreshing && !loadingMore && target != null && pushLoadMoreListener != null
                && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPull()) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && canPush()) {
                    dragDirection = -1;
                }
                break;
        }
        // Once a direction is claimed the gesture is taken from the child and the rest goes to
        // onTouchEvent.
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragDirection == 0) {
            // Claims ACTION_DOWN when a drag could start, so this view still receives the moves
            // when no child consumed the press.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && (canPull() || canPush());
        }
        // Half the finger travel: moving 240 pixels down gives a distance of 120.
        int distance = (int) ((ev.getY() - downY) * DRAG_RATE);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragDirection > 0 && headerView != null) {
                    // Clamped so pulling back past the start point does not show the footer.
                    setOffset(Math.max(0, distance));
                    pullRefreshListener.onPullDistance(percentOf(offset, headerView));
                    pullRefreshListener.onPullEnable(offset >= headerView.getMeasuredHeight());
                } else if (dragDirection < 0 && footerView != null) {
                    setOffset(Math.min(0, distance));
                    pushLoadMoreListener.onPushDistance(percentOf(-offset, footerView));
                    pushLoadMoreListener.onPushEnable(-offset >= footerView.getMeasuredHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset before the listener runs so the next gesture starts unclaimed; the
                // refreshing or loadingMore flag then blocks new drags until the caller clears it.
                int direction = dragDirection;
                dragDirection = 0;
                if (direction > 0 && headerView != null && offset >= headerView.getMeasuredHeight()) {
                    setRefreshing(true);
                    pullRefreshListener.onRefresh();
                } else if (direction < 0 && footerView != null && -offset >= footerView.getMeasuredHeight()) {
                    setLoadMore(true);
                    pushLoadMoreListener.onLoadMore();
                } else {
                    setOffset(0);
                }
                return true;
        }
        return true;
    }

    private static int percentOf(int distance, View indicator) {
        // At least 1 so an unmeasured indicator does not divide by zero; 120 over a 100-pixel
        // header gives 120.
        int height = Math.max(1, indicator.getMeasuredHeight());
        return distance * 100 / height;
    }
}
