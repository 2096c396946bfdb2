/*
 * A generic RecyclerView adapter that keeps its own copy of the item list and hands layout choice,
 * binding, view types, diff equality and ids to a RecyclerItemDelegate. The first setItems call
 * fills the list and refreshes everything; each later call diffs the old copy against the new list
 * through the delegate and dispatches only the changes. onCreateViewHolder inflates the delegate's
 * layout for the view type, and onBindViewHolder passes the holder, position and item back to the
 * delegate. A delegate must be set before holders are created or setItems runs a second time,
 * because those paths call it without a null check.
 */
package com.fenvilin.tools.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerViewAdapter<V> extends RecyclerView.Adapter {
    private List<V> items;
    private RecyclerItemDelegate delegate;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, viewType);
    }

    public BaseRecyclerViewAdapter() {
        // With stable ids off, getItemId returns RecyclerView's default id instead of asking the
        // delegate.
        setHasStableIds(false);
    }

    public RecyclerItemDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(RecyclerItemDelegate delegate) {
        this.delegate = delegate;
    }

    public V getItem(int position) {
        // Only the upper bound is checked, so a position at or past the end yields null.
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public List<V> getItems() {
        return items;
    }

    public void setItems(final List<V> newItems) {
        // On the first call there is no old list to diff against, so the data is copied and a full
        // refresh is sent; a null newItems leaves an empty list.
        if (items == null) {
            items = new ArrayList<>();
            if (newItems != null) {
                items.addAll(newItems);
            }
            notifyDataSetChanged();
        } else {
            // The diff must run before items is replaced, because the callback reads the old list
            // through the field. For example, old [a, b] and new [a, c, b] with a and b matched by
            // the delegate yields one insertion at position 1.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return items.size();
                }

                @Override
                public int getNewListSize() {
                    if (newItems == null) {
                        return 0;
                    }
                    return newItems.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return delegate.areItemsTheSame(items.get(oldItemPosition), newItems.get(newItemPosition));
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return delegate.areContentsTheSame(items.get(oldItemPosition), newItems.get(newItemPosition));
                }
            });
            // The adapter holds a copy, so later edits to the caller's list do not change its
            // contents. The copy is swapped in before dispatchUpdatesTo, so getItemCount already
            // reports the new size when the notifications arrive.
            items = new ArrayList<>();
            if (newItems != null) {
                items.addAll(newItems);
            }
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @NonNull
    public BaseViewHolder createBaseViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the delegate maps the
        // view type to a layout resource.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                delegate.getLayoutRes(viewType),
                parent,
                false
        );
        return new BaseViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder == null || viewHolder.itemView == null || delegate == null) {
            return;
        }
        // The cast relies on every holder coming from createBaseViewHolder.
        delegate.bindViewHolder(
                (BaseViewHolder) viewHolder,
                position,
                getItem(position)
        );
    }

    @Override
    public int getItemViewType(int position) {
        if (delegate != null) {
            return delegate.getItemViewType(position);
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // When stable ids are enabled, the delegate computes the id from the item and position;
        // without a delegate, the position itself serves as the id.
        if (!hasStableIds()) {
            return super.getItemId(position);
        }
        if (delegate != null) {
            return delegate.getItemIdFor(getItem(position), position);
        }
        return position;
    }

}
