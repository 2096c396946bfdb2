/*
 * Generic RecyclerView adapter base, typed by item type and view holder.
 */
package com.solderia.lib_base.ui;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BasePagesAdapter<T,V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
}
