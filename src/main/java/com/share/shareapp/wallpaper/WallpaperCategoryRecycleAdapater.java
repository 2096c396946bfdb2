/*
 * Binds a list of Category2 items to rows inflated from wallpaper_category_item. The title is the
 * last non-empty '#'-separated segment of the category name, as computed by displayName. The
 * picture URL is the server category folder followed by the item's image name. A null list gives
 * zero rows, and binding then does nothing.
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.shareapp.glide.ImageLoader;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.util.List;

/**
 * One row per category: its picture and its name. Every row shares one click listener, which
 * reads the position from the row's tag.
 */
public class WallpaperCategoryRecycleAdapater extends RecyclerView.Adapter<WallpaperCategoryRecycleAdapater.ViewHolder> {

    private Activity activity;
    private List<Category2> categories;
    private View.OnClickListener clickListener;

    public WallpaperCategoryRecycleAdapater(Activity activity, List<Category2> categories, View.OnClickListener clickListener) {
        this.activity = activity;
        this.categories = categories;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallpaper_category_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Skipping here leaves a recycled row showing whatever it was last bound to.
        if (categories == null || position >= categories.size()) {
            return;
        }
        Category2 category = categories.get(position);
        // This is the bind-time adapter position, so the shared listener uses it as an index into
        // categories.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        holder.title.setText(displayName(category.getCatName()));
        // Rows added in code (such as the premium row) have no picture.
        if (category.getCatImage() != null) {
            ImageLoader.getInstance().load(JniUtils.getSERVERIMAGEUPFOLDERCATEGORY() + category.getCatImage(), holder.image);
        } else {
            // Clearing is needed because a recycled row would otherwise keep an earlier category's
            // picture.
            holder.image.setImageDrawable(null);
        }
    }

    /**
     * Server names carry their family before '#' ("ring#iPhone", "newTheme#Nature#"): the row
     * shows the last non-empty part.
     */
    static String displayName(String catName) {
        if (catName == null) {
            return "";
        }
        // split drops trailing empty strings, so "newTheme#Nature#" gives two parts and the loop
        // returns "Nature".
        String[] parts = catName.split("#");
        for (int i = parts.length - 1; i >= 0; i--) {
            if (!parts[i].isEmpty()) {
                return parts[i];
            }
        }
        // Reached only when every part is empty. For example, "#" splits to no parts and is
        // returned unchanged.
        return catName;
    }

    @Override
    public int getItemCount() {
        // Uses the same null rule as onBindViewHolder, so a null list never gets bound.
        return categories != null ? categories.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.category_image);
            title = view.findViewById(R.id.category_title);
        }
    }
}
