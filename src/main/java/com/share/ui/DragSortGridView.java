/*
 * Turns a held press on a cell into a drag and reports where the cell is dropped.
 * onInterceptTouchEvent watches every gesture: on down it records the point and the cell and posts
 * startDrag after the long-press timeout. Moving past the touch slop, or lifting the finger first,
 * cancels that. Once startDrag has run, interception returns true, so the rest of the gesture
 * reaches onTouchEvent, which ends the drag on up or cancel. Plain taps still reach the grid as
 * item clicks and go to the same listener.
 */
package com.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells are reordered by dragging: a press held for the long-press time picks the
 * cell up, and releasing it over another cell reports the move to the ReorderListener. The
 * adapter does the actual move.
 */
public class DragSortGridView extends GridView {

    public interface ReorderListener {
        void onReorder(int from, int to);

        void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    private static final float DRAG_ALPHA = 0.5f;

    private ReorderListener reorderListener;
    private final int touchSlop;
    private int downX, downY;
    /**
     * The cell under the down event, kept only until the drag starts or the press is cancelled;
     * startDrag copies it into dragPosition, which marks a running drag.
     */
    private int pressedPosition = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;
    private View dragView;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // The press may have been cancelled after this runnable was posted.
            if (pressedPosition == INVALID_POSITION) {
                return;
            }
            dragPosition = pressedPosition;
            // Child views exist only for visible cells, hence the offset by the first visible
            // position; a cell scrolled out of view gives null and is simply not dimmed.
            dragView = getChildAt(dragPosition - getFirstVisiblePosition());
            if (dragView != null) {
                dragView.setAlpha(DRAG_ALPHA);
            }
            // The parents leave this gesture to the grid, which takes it from the cell from here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (reorderListener != null) {
                    reorderListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setOnReorderingListener(ReorderListener listener) {
        reorderListener = listener;
    }

    public boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                pressedPosition = pointToPosition(downX, downY);
                if (pressedPosition != INVALID_POSITION) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging() && (Math.abs(ev.getX() - downX) > touchSlop
                        || Math.abs(ev.getY() - downY) > touchSlop)) {
                    cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging()) {
                    cancelPress();
                }
                break;
        }
        // While a drag runs, the grid takes the events from the cell; otherwise GridView decides
        // as usual.
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            // The grid itself got the press (no cell view took it): track it here as well.
            if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
                // DOWN is skipped because the ViewGroup has already passed it through
                // onInterceptTouchEvent, and handling it twice would post startDrag twice.
                onInterceptTouchEvent(ev);
            }
            if (!isDragging()) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // The drop target is the cell under the finger; dropping outside every cell, or on
                // the picked cell itself, reports no move.
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragPosition;
                // The dragged cell's alpha is restored and the drag state is cleared before the
                // listener runs, while from still holds the picked index.
                endDrag();
                if (to != INVALID_POSITION && to != from && reorderListener != null) {
                    reorderListener.onReorder(from, to);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Every event of a running drag is consumed here without GridView's own handling, so the
        // grid does not scroll while a cell is held.
        return true;
    }

    private void cancelPress() {
        removeCallbacks(startDrag);
        pressedPosition = INVALID_POSITION;
    }

    private void endDrag() {
        cancelPress();
        if (dragView != null) {
            dragView.setAlpha(1f);
            dragView = null;
        }
        dragPosition = INVALID_POSITION;
    }
}
