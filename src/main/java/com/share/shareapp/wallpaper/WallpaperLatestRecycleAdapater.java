/*
 * Shows a grid of square thumbnails, one for each KeyValue item in the list. createHolder inflates
 * the cell layout. bindHolder sizes the image to itemSize by itemSize and tags the cell with its
 * position. It then loads the thumbnail from JniUtils.getSERVERIMAGEUPFOLDERTHUMB() joined with
 * the item's value. Every cell gets the same click listener, so the position tag is the only thing
 * that tells cells apart.
 */
package com.share.shareapp.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.shareapp.glide.ImageLoader;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.util.List;

public class WallpaperLatestRecycleAdapater extends RecyclerView.Adapter<WallpaperLatestRecycleAdapater.ViewHolder> {

    List<KeyValue> items;
    View.OnClickListener clickListener;
    private Context context;
    private int itemSize;

    /**
     * Each bind overwrites this, so it holds whichever item was bound last, not a user selection.
     */
    private KeyValue currentItem;

    public WallpaperLatestRecycleAdapater(List<KeyValue> items, View.OnClickListener clickListener, int itemSize) {
        this.items = items;
        this.clickListener = clickListener;
        this.itemSize = itemSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // The context comes from the first parent and is reused for every later inflation.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).
                inflate(R.layout.lsv_item_gridwallpaper, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        // Positions past the end are skipped and the holder keeps its old content; for example,
        // position 5 with 5 items gives 6 > 5.
        if (items == null || position + 1 > items.size()) {
            return;
        }

        currentItem = items.get(position);
        // The position is stored as an autoboxed Integer.
        holder.container.setTag(position);
        holder.container.setOnClickListener(clickListener);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A fixed square is set on every bind, so each cell matches whatever the image ratio;
        // CENTER_CROP fills the square by cropping.
        holder.image.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));

        // The value's toString is appended with no separator added between the two parts.
        ImageLoader.getInstance().load(JniUtils.getSERVERIMAGEUPFOLDERTHUMB()
                + currentItem.getValue().toString(), holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView image;

        public ViewHolder(View view) {
            super(view);
            container = view;
            image = view.findViewById(R.id.item);
        }

    }

}
