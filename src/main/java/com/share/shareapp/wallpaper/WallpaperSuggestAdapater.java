/*
 * Shows square wallpaper thumbnails from a list of strings in a RecyclerView. Each bind sizes the
 * root to size by size, hides the select icon, and tags the card with its position for the shared
 * click listener. Strings starting with "http" are loaded directly. Any other string, including
 * null, goes to loadFromServers with the server list from JniUtils.getUhdServer().
 */
package com.share.shareapp.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.share.data.app.MyApplication;
import com.share.shareapp.glide.ImageLoader;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.util.List;

public class WallpaperSuggestAdapater extends RecyclerView.Adapter<WallpaperSuggestAdapater.ViewHolder> {

    List<String> urls;
    View.OnClickListener clickListener;
    private Context context;
    private int size;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public WallpaperSuggestAdapater(Activity activity, List<String> urls, int size,
                                    View.OnClickListener clickListener) {
        this.urls = urls;
        this.size = size;
        // The Activity's application must be a MyApplication; otherwise this cast throws
        // ClassCastException in the constructor.
        prefs = ((MyApplication) (activity.getApplicationContext())).preferences;
        prefsEditor = ((MyApplication) (activity.getApplicationContext())).editor;
        this.clickListener = clickListener;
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
        // The context is cached from the first parent and used for every later inflation.
        if (context == null) {
            context = parent.getContext();
        }

        View view = LayoutInflater.from(context).
                inflate(R.layout.wallpaper_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindHolder(final ViewHolder holder, final int position) {
        // Out-of-range positions leave the holder unchanged; for example, position 3 with 3 urls
        // gives 4 > 3.
        if (urls == null || position + 1 > urls.size()) {
            return;
        }

        holder.card.setTag(Integer.valueOf(position));
        holder.card.setOnClickListener(clickListener);

        // Hidden on every bind, so a recycled card never keeps a select icon shown for a previous
        // item.
        holder.selectIcon.setVisibility(View.GONE);
        // The root becomes a fixed square of size pixels, whatever the image's ratio.
        holder.rootLayout.setLayoutParams(new FrameLayout.LayoutParams(size, size));

        // The test is case-sensitive, and a null entry falls through to the server branch.
        if (urls.get(position) != null && urls.get(position).startsWith("http")) {
        	ImageLoader.getInstance().load(urls.get(position), holder.image);
		} else {
			// The string is split on single spaces; for example, "a b" gives two entries, and the
			// loader gets every entry plus the relative path.
			String []uhduhds=JniUtils.getUhdServer().split(" ");
			ImageLoader.getInstance().loadFromServers(uhduhds, urls.get(position), holder.image);
		}
    }

    @Override
    public int getItemCount() {
        if (urls != null) {
        	if (urls.size() >= 12) {
				return urls.size();
			}
            return urls.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public ImageView image;
        public ImageView selectIcon;
        public RelativeLayout rootLayout;

        public ViewHolder(View view) {
            super(view);
            // The item layout's root view must itself be a CardView, or this cast fails.
            card = (CardView) view;
            image = view.findViewById(R.id.item);
            selectIcon = view.findViewById(R.id.select);
            rootLayout =  view.findViewById(R.id.rl);
        }

    }

}
