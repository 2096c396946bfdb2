package com.share.shareapp.wallpaper;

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

/**
 * Grid of square wallpaper thumbnails (StringTriple: category name, image, category id), used for
 * a category, the favourites and the local files. Every cell shares one click listener, which reads the position from the view tag.
 */
public class WallpaperEachCategoryRecycleAdapater extends RecyclerView.Adapter<WallpaperEachCategoryRecycleAdapater.ViewHolder> {

    List<StringTriple> items;
    View.OnClickListener clickListener;
    private int itemSize;

    public WallpaperEachCategoryRecycleAdapater(List<StringTriple> items, View.OnClickListener clickListener, int itemSize) {
        this.items = items;
        this.clickListener = clickListener;
        this.itemSize = itemSize;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_gridwallpaper, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (items == null || position >= items.size()) {
            return;
        }
        holder.container.setTag(position);
        holder.container.setOnClickListener(clickListener);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.image.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
        // Full URLs and local files load as given; server names get the thumbnail folder.
        String image = items.get(position).getSecond();
        if (image != null && (image.startsWith("http") || image.startsWith("/"))) {
            ImageLoader.getInstance().load(image, holder.image);
        } else {
            ImageLoader.getInstance().load(JniUtils.getSERVERIMAGEUPFOLDERTHUMB() + image, holder.image);
        }
    }

    @Override
    public int getItemCount() {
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
