/*
 * Drives a RecyclerView from a list of strings, optionally mixing in extra rows that are bound to
 * native adverts. setItems must run first: it keeps the caller's list as the source and builds
 * displayItems, a copy that in mode 3 also carries inserted placeholder strings, and appendItems
 * grows that same source list and rebuilds the copy. Each row's view type comes from
 * CategoryFragment.isWideSpan: type 0 rows get a content holder and all other rows an advert
 * holder. Content rows hand sizing, image URL, title and clicks to the AdapterCallback, and a
 * LayoutCallback can also supply the row layout and an extra bind step.
 */
package com.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.share.shareapp.advert.MyGoogleAdmobSetAdsFromActivityNativeAdvert;
import com.share.shareapp.glide.ImageLoader;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;
import com.video.fragment.CategoryFragment;
import com.video.ui.VideoRingWallpaperTabActivity;

import java.util.ArrayList;
import java.util.List;

public class CX_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public final String tag = getClass().getSimpleName();
    /**
     * The list passed to setItems, held by reference, so appendItems adds to the caller's own
     * list; content rows report their index within it.
     */
    protected List<String> items;
    /**
     * What the RecyclerView shows: items plus any placeholders, rebuilt by buildDisplayList on
     * every set or append.
     */
    protected List<String> displayItems;
    /**
     * Handed to AdapterCallback.getItemHeight on each bind to get the container height.
     */
    private int itemHeight = 0;
    private String label = "";
    /**
     * Taken from the first parent seen in onCreateViewHolder; the advert branch casts it to the
     * activity.
     */
    private Context context;
    /**
     * 1 after setItems, plus one for each appendItems that gets past its null check.
     */
    private int loadCount = 0;
    /**
     * Only the value 3 turns on placeholder insertion; it is also passed to
     * CategoryFragment.isWideSpan to pick view types.
     */
    private int viewMode = 1;

    private AdapterCallback callback;

    public CX_Adapter(int itemHeight, String url, String tab, int layout, AdapterCallback adapterCallback) {
        super();
        this.itemHeight = itemHeight;
        this.label = url;
        this.viewMode = layout;
        this.callback = adapterCallback;
    }

    /**
     * Replaces displayItems with a fresh copy of the given list and returns it; the given list
     * itself is not changed.
     */
    public List<String> buildDisplayList(List<String> items){
        displayItems = new ArrayList<String>();
        displayItems.addAll(items);
        // In mode 3, an advert placeholder is inserted after every viewMode * 5 items
        if(viewMode == 3) {
            int size = items.size();
            int groupSize = viewMode * 5;
            int groupCount = size / groupSize;

            for (int i = 1; i <= groupCount; i++) {
                // Example: viewMode 3 and 32 items give groupSize 15 and groupCount 2; i=1 inserts
                // at 15 and i=2 at 31, the (i - 1) term skipping placeholders already inserted.
                // With exactly 30 items, index 31 equals the list size at that point, so the
                // second placeholder is appended.
                int position = 5 * viewMode * i + (i - 1);
                // The placeholder's text is its own index, e.g. "15".
                displayItems.add(position, position + "");
            }
        }
        return displayItems;
    }

    /**
     * Must run before appendItems, which does nothing while items or displayItems is null.
     */
    public void setItems(List<String> items){
        this.items = items;
        this.displayItems = buildDisplayList(this.items);
        this.loadCount = 1;
        notifyDataSetChanged();
    }

    /**
     * isHeader true prepends the batch and false appends it; either way placeholders are
     * recomputed over the whole list, so their positions can shift, and a full refresh follows.
     */
    public void appendItems(List<String> items, boolean isHeader){
        if(this.items==null || displayItems==null)
            return;

        if(isHeader)
            this.items.addAll(0, items);
        else
            this.items.addAll(items);

        this.loadCount++;

        int itemCount = displayItems.size();
        this.displayItems = buildDisplayList(this.items);

        if (isHeader) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if(displayItems!=null)
            return displayItems.size();

        return 0;
    }

    /**
     * Returns null before setItems or for a position at or past the end.
     */
    public Object getItem(int position) {
        if(displayItems==null)
            return null;

        if(position<displayItems.size()) {
            return displayItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so a row's ID changes when rows are inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 rows get the advert layout in onCreateViewHolder; which positions those are is
        // decided by CategoryFragment.isWideSpan.
        if (CategoryFragment.isWideSpan(viewMode, position)) {
            return 1;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached from the first parent and reused for all later inflations.
        if(context==null)
            context = parent.getContext();

        View view;
        if(viewType==0){
                // A LayoutCallback supplies its own row layout, and any other callback or none
                // falls back to tab_item_1_cx; a custom layout needs content_container, since
                // binding reads its layout params.
                if (callback != null &&
                        callback instanceof LayoutCallback) {
                    int resId = ((LayoutCallback) callback).getLayoutRes();
                    view = LayoutInflater.from(context).inflate(resId, parent, false);
                } else
                    view = LayoutInflater.from(context).inflate(R.layout.tab_item_1_cx, parent, false);

            return new ViewHolder(view);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.item_test, parent, false);
            return new AdvertViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myViewHolder, int position) {
        if(myViewHolder instanceof ViewHolder) {
            String feedModel = (String) getItem(position);
            // indexOf returns the first match in items, so duplicate strings all report the first
            // copy's index, and a string not in items gives -1.
            final int index = items.indexOf(feedModel);
            final ViewHolder holder = (ViewHolder) myViewHolder;

            if (callback != null &&
                    callback instanceof LayoutCallback) {
                ((LayoutCallback) callback).onBindItem(holder.itemView, items, index, (String) getItem(position));
            }

            int type = getItemViewType(position);
            ViewGroup.LayoutParams containerParams= holder.container.getLayoutParams();
            // Without a callback the container keeps its layout's own height.
            if(callback!=null)
                containerParams.height = callback.getItemHeight(itemHeight);
            holder.container.setLayoutParams(containerParams);

            // Only a default branch exists, so every content row is bound the same way whatever
            // its type.
            switch (type)
            {
                default:
                {
                    String link = (String) getItem(position);
					// Loads only when the callback says the view does not already show this URL,
					// which avoids reloading on rebind; with no callback nothing is loaded.
					if(callback!=null && (!callback.isImageBound(callback.getImageUrl(index, link), holder.image)))
						{
					  		ImageLoader.getInstance().load(callback.getImageUrl(index, link), holder.image);
						}
                        holder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is captured at bind time, so the click reports whatever
                                // string sits at that position when clicked.
                                if (callback != null)
                                    callback.onItemClick(v, items, index, (String) getItem(position));
                            }
                        });
                	    if(callback!=null)
                    	{
                        	callback.bindTitle(holder.title, index, (String) getItem(position));
                    	}
                    break;
                }
            }
        }else{
            AdvertViewHolder advertViewHolder = (AdvertViewHolder) myViewHolder;
            try {
                // Ads are reused in turn: with 4 loaded ads, position 9 shows ad 9 % 4 = 1. With
                // no ads showAd is not called, and if context is not VideoRingWallpaperTabActivity
                // the cast throws and is reported instead of ending the bind.
                if (((VideoRingWallpaperTabActivity) context).nativeAds.size() > 0)
                {
                    advertViewHolder.advert.showAd(((VideoRingWallpaperTabActivity) context).nativeAds.get(position % (((VideoRingWallpaperTabActivity) context).nativeAds.size())));
                }

            }catch (Exception e){
                EventReporter.reportError(e);
            }
        }
    }

    /**
     * 1 after setItems, plus one per append.
     */
    public int getLoadCount() {
        return loadCount;
    }

    /**
     * Looks up container, image and title by id, so every content layout must provide these ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public FrameLayout container;
        public ImageView image;
        public TextView title;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.content_container);
            image = view.findViewById(R.id.imageView2);
            title = view.findViewById(R.id.name);
        }
    }

    public static class AdvertViewHolder extends RecyclerView.ViewHolder
    {
        public MyGoogleAdmobSetAdsFromActivityNativeAdvert advert;

        public AdvertViewHolder(View view) {
            super(view);
            advert = view.findViewById(R.id.advert_layout);
        }
    }

    /**
     * Host hooks for content rows; each is called only when a callback was given.
     */
    public interface AdapterCallback {
        int getItemHeight(float height);
        void onItemClick(View v, List<String> items, int index, String key);
        void bindTitle(TextView title, int index, String key);
        /**
         * Returning true skips the image load for this bind.
         */
        boolean isImageBound(String url, ImageView imageView);
        /**
         * Receives the row's index in items and its string; the result feeds both the isImageBound
         * check and the load.
         */
        String getImageUrl(int position, String key);
    }

    /**
     * Detected with instanceof at both inflate and bind time.
     */
    public interface LayoutCallback extends AdapterCallback{
         int getLayoutRes();
         /**
          * Called before height, image, title and click setup.
          */
         void onBindItem(View view, List<String> items, int index, String key);
    }
}
