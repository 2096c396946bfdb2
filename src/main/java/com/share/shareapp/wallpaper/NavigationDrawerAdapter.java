/*
 * Recycler adapter for navigation drawer rows, each showing a NamedDrawable's name with its
 * drawable at the start. It tracks a pressed row from touch events and a selected row set by the
 * owner, and rebinds only rows whose state changes. A pressed row is gray, a selected row light
 * gray and any other row transparent; pressed wins over selected. A tap reports the row's position
 * to the IntCallback, if one is set.
 */
package com.share.shareapp.wallpaper;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.smart.edge_screen_song.R;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {
    private List<NamedDrawable> items;
    private IntCallback callbacks;

    /**
     * -1 means no row is pressed, the same value as RecyclerView.NO_POSITION.
     */
    private int pressedPosition = -1;
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedPosition is called.
     */
    private int selectedPosition;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_name);
        }
    }

    public void setCallbacks(IntCallback callbacks) {
        this.callbacks = callbacks;
    }

    public NavigationDrawerAdapter(List<NamedDrawable> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_row, parent, false);

        final ViewHolder holder = new ViewHolder(view);


        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down, up, cancel and move return false so the click listener still gets the tap;
                // any other action is consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setPressedPosition(holder.getPosition());
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                        setPressedPosition(RecyclerView.NO_POSITION);
                        return false;
                    case MotionEvent.ACTION_UP:
                        setPressedPosition(RecyclerView.NO_POSITION);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        return false;
                }
                return true;
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbacks != null) {
                    callbacks.onResult(holder.getPosition());
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.titleView.setText(items.get(position).getName());
        holder.titleView.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getDrawable(), null, null, null);
        if (position == pressedPosition) {
            holder.itemView.setBackgroundColor(Color.GRAY);
        } else if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Negative positions are not notified, so clearing the press rebinds only the old row.
     */
    private void setPressedPosition(int newPosition) {
        int oldPosition = pressedPosition;
        pressedPosition = newPosition;

        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition >= 0) {
            notifyItemChanged(newPosition);
        }
    }

    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;

        // Both rows are rebound so the old one loses the highlight and the new one gains it.
        notifyItemChanged(oldPosition);
        notifyItemChanged(position);
    }


    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }
}
