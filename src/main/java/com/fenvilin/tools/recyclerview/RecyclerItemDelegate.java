/*
 * Callbacks that BaseRecyclerViewAdapter uses for items of type T: diff equality for setItems,
 * layouts per view type, ids, and binding.
 */
package com.fenvilin.tools.recyclerview;

public interface RecyclerItemDelegate<T> {
    boolean areItemsTheSame(T oldItem, T newItem);

    boolean areContentsTheSame(T oldItem, T newItem);

    int getItemViewType(int position);

    int getLayoutRes(int viewType);

    long getItemIdFor(T item, int position);

    void bindViewHolder(BaseViewHolder holder, int position, T item);
}
