/*
 * Drives drag-to-reorder of AppInfo rows in a RecyclerView, handing list changes and adapter
 * access to a FolderAdapterHost. Dragging works in four directions only under a GridLayoutManager,
 * is not started by long press, and swiping is off. Each move is applied to the host's list as a
 * chain of one-step moves and then reported to the adapter in a single notification. The dragged
 * row is tinted light gray while selected and reset to transparent in clearView.
 */
package com.allarel.ui.drag;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.model.bean.AppInfo;
import com.fenvilin.tools.recyclerview.BaseRecyclerViewAdapter;

import java.util.List;

public class FolderItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * All list and adapter state lives behind this host; the callback keeps none of its own.
     */
    private FolderAdapterHost host;
    public FolderItemTouchHelperCallback(FolderAdapterHost host) {
        this.host = host;
    }

    /**
     * The host owns the list that onMove mutates and the adapter that is told about it.
     */
    public interface FolderAdapterHost {
        BaseRecyclerViewAdapter<AppInfo> getAdapter();
        List<AppInfo> getItems();
        void moveItem(List<AppInfo> items, int from, int to);
    }


    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlag;
        // Any other layout manager gets drag flags of 0, so dragging is disabled there.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlag = 0;
        }
        // Swipe flags are 0, so swiping is never enabled and onSwiped has nothing to do.
        return makeMovementFlags(dragFlag, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // The item walks one slot at a time, so everything between shifts by one; dragging from 2
        // to 5 calls moveItem for (2,3), (3,4) and (4,5).
        if (from < to) {
            for (int i = from; i < to; i++) {
                host.moveItem(host.getItems(),i,i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                host.moveItem(host.getItems(),i,i - 1);
            }
        }
        // One notifyItemMoved covers the whole chain, since the end result is a single item moving
        // from 'from' to 'to'.
        host.getAdapter().notifyItemMoved(from,to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder on the idle state, so only non-idle states touch
        // itemView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
        //返回true时，表示长按后可以拖动Item
    }
}
