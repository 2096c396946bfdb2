/*
 * Shows a two-column grid of wallpapers from a local WallpaperStore cache, and refreshes it from a
 * remote JSON feed when the cache is empty or more than four hours old. onCreateView opens the
 * store, sizes the grid through initSpacing, and then either draws the cached list at once or
 * starts a LatestLoadTask. That task downloads on a background thread; back on the main thread it
 * filters entries by category prefix, writes them to the store, merges new images into the shared
 * wallpapers list and redraws. imageArray and categoryArray are rebuilt from wallpapers in list
 * order, so a tapped grid position indexes both arrays when it is passed to
 * WallpaperDetailActivity. onDestroy cancels a running task and closes the store.
 */
package com.share.shareapp.wallpaper;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Latest extends Fragment {

    /**
     * Pixel width of one grid cell, set by initSpacing and handed to every adapter built in
     * showWallpapers.
     */
    private int columnWidth;
    /**
     * Local cache of downloaded entries: opened in onCreateView, written to by LatestLoadTask, and
     * closed and nulled in onDestroy.
     */
    public WallpaperStore store;
    /**
     * Entries shown in the grid, in display order. LatestLoadTask appends to it, so this order
     * also sets the order of imageArray and categoryArray.
     */
    List<KeyValue> wallpapers;
    NetworkHelper networkHelper;
    private KeyValue currentItem;
    LatestLoadTask loadTask;
    RecyclerView recyclerView;
    ArrayList<String> imageUrls;
    /**
     * Image URLs parallel to wallpapers, sent as IMAGE_ARRAY to the detail screen. It starts with
     * length 0, and toArray allocates a larger array whenever the list outgrows it.
     */
    String[] imageArray;
    ArrayList<String> categoryNames;
    /**
     * Category names parallel to imageArray, sent as IMAGE_CATNAME.
     */
    String[] categoryArray;
    /**
     * Epoch milliseconds of the last completed parse, read from preferences under
     * refreshTimeWallpaperLatest.
     */
    private long lastRefreshTime = 0;

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_recent_wallpaper, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // An open store is reused when the view is rebuilt; after onDestroy leaves it null, a new
        // one is opened here.
        if (store == null || !store.isOpen()) {
            store = new WallpaperStore(getActivity());
        }
        wallpapers = new ArrayList<>();
        imageUrls = new ArrayList<String>();
        categoryNames = new ArrayList<String>();
        imageArray = new String[imageUrls.size()];
        categoryArray = new String[categoryNames.size()];
        networkHelper = new NetworkHelper(getActivity());
        // Runs before any draw, so the adapter receives the computed columnWidth.
        initSpacing();

        // The cached rows replace the empty list, and whether this result is empty decides below
        // between downloading and drawing at once.
        wallpapers = store.getAllWallpapers();
        if (wallpapers.size() == 0) {
            if (NetworkHelper.isNetworkConnected(getActivity())) {
                loadTask = new LatestLoadTask(this);
                // Each run gets its own cached thread pool instead of AsyncTask's default serial
                // executor.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getLATESTURL());
            } else {
                // Offline with an empty cache: wallpapers has no entries here, so the shuffle and
                // the loop below do nothing and an empty grid is attached.
                Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                // A saved preference wins; the current static value is only the default when
                // nothing is saved.
                AppConfig.shuffleFromServer = MyApplication.getInstance().preferences.getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);
                if (AppConfig.shuffleFromServer) {
                    Collections.shuffle(wallpapers);
                }
                showWallpapers();
                for (int i = 0; i < wallpapers.size(); i++) {
                    currentItem = wallpapers.get(i);
                    imageUrls.add(currentItem.getImage());
                    imageArray = imageUrls.toArray(imageArray);
                    categoryNames.add(currentItem.getCategoryName());
                    categoryArray = categoryNames.toArray(categoryArray);
                }
            }
        } else {
            // A missing timestamp defaults to zero, so it counts as stale.
            lastRefreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeWallpaperLatest", 0L);
            // 60000 * 60 * 4 = 14,400,000 ms, which is four hours and fits in an int. Example: a
            // refresh saved five hours ago gives 18,000,000 > 14,400,000, so a download starts and
            // the grid is drawn only when that task finishes.
            if (System.currentTimeMillis() - lastRefreshTime > (60000 * 60 * 4)) {
                loadTask = new LatestLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getLATESTURL());
            } else {
                // Shuffling happens before the arrays are built, so tapped positions still match
                // the grid order.
                AppConfig.shuffleFromServer = MyApplication.getInstance().preferences.getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);
                if (AppConfig.shuffleFromServer) {
                    Collections.shuffle(wallpapers);
                }
                showWallpapers();
                // The arrays are filled after the adapter is set; they are read only when a cell
                // is tapped.
                for (int i = 0; i < wallpapers.size(); i++) {
                    currentItem = wallpapers.get(i);
                    imageUrls.add(currentItem.getImage());
                    imageArray = imageUrls.toArray(imageArray);
                    categoryNames.add(currentItem.getCategoryName());
                    categoryArray = categoryNames.toArray(categoryArray);
                }

            }
        }


        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // Only a task still in RUNNING is cancelled, and cancel(true) may interrupt the
            // background download thread.
            if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Any exception from close is reported rather than thrown, so super.onDestroy still
            // runs.
            if (store != null && store.isOpen()) store.close();
            store = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    /**
     * Builds a 1dp spacing. Example: at density 3 on a 1080px screen, innerMargin = 3px,
     * outerMargin = 9px, and columnWidth = (1080 - 9) / 2 = 535px. Needs networkHelper and recyclerView
     * already set.
     */
    private void initSpacing() {
        final float innerMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
        final float outerMargin = innerMargin * 3;
        // two columns share the width left after three 1dp gaps
        columnWidth = (int) ((networkHelper.getScreenWidth() - (outerMargin)) / 2);

        // Every cell gets the same offset on all four sides. Two neighbours therefore sit 1 + 1 =
        // 2dp apart, and an edge cell gets its 1dp offset plus the 1dp padding set below, so outer
        // gaps equal inner ones.
        final HashMap<String, Integer> offsets = new HashMap<>();
        offsets.put("top_decoration", (int) innerMargin);
        offsets.put("bottom_decoration", (int) innerMargin);
        offsets.put("left_decoration", (int) innerMargin);
        offsets.put("right_decoration", (int) innerMargin);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(offsets));
        int pad = (int) innerMargin;
        recyclerView.setPadding(pad, pad, pad, pad);
    }

    /**
     * Builds a new two-column layout manager and adapter on each call, so the grid always reflects
     * the current wallpapers list. It returns early once the fragment is detached, as when a task
     * finishes after the user has left.
     */
    public void showWallpapers() {
        FragmentActivity activity = Activity_Latest.this.getActivity();
        if (activity == null) return;
        GridLayoutManager lLayout = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(lLayout);
        recyclerView.setNestedScrollingEnabled(true);
        WallpaperLatestRecycleAdapater adapater = new WallpaperLatestRecycleAdapater(wallpapers, new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                try {
                    // The cell's tag is read as its position and indexes imageArray and
                    // categoryArray, which share the wallpapers order. A missing or non-Integer
                    // tag throws and is reported below.
                    int pos = (int) v.getTag();
                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    intent.putExtra("POSITION_ID", pos);
                    intent.putExtra("IMAGE_ARRAY", imageArray);
                    intent.putExtra("IMAGE_CATNAME", categoryArray);
                    if (imageArray != null)
                        startActivity(intent);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }, columnWidth);
        recyclerView.setAdapter(adapater);
    }

    /**
     * Ignored when the fragment is detached, since a task may deliver its message after the screen
     * is gone.
     */
    public void showMessage(String message) {
        FragmentActivity activity = Activity_Latest.this.getActivity();
        if (activity == null) return;
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Fallback for a failed download or parse: rebuilds the arrays from wallpapers as it stands,
     * then draws it.
     */
    private void showStoredWallpapers() {
        for (int i = 0; i < wallpapers.size(); i++) {
            currentItem = wallpapers.get(i);
            imageUrls.add(currentItem.getImage());
            imageArray = imageUrls.toArray(imageArray);
            categoryNames.add(currentItem.getCategoryName());
            categoryArray = categoryNames.toArray(categoryArray);
        }
        showWallpapers();
    }

    /**
     * Static and holding only a weak reference, so a pending download does not keep a destroyed
     * fragment alive. Each result step re-checks that the fragment still exists.
     */
    private static class LatestLoadTask extends AsyncTask<String, Void, String> {

        private WeakReference<Activity_Latest> activityRef;

        public LatestLoadTask(Activity_Latest context) {
            this.activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // A task cancelled before its thread starts skips the download and returns null.
            if (isCancelled()) return null;
            return download(params);
        }

        @Override
        protected void onPostExecute(String json) {
            // Runs on the main thread, so handleResult may touch views and the fragment's lists
            // directly.
            handleResult(json);
        }

        protected String download(String... params) {

            String url = params[0];
            // The response body is returned as is; handleResult treats null or empty as a
            // connection error.
            return NetworkHelper.downloadText(url);
        }

        protected void handleResult(String convertView) {
            super.onPostExecute(convertView);

            if (isCancelled()) return;

            if (activityRef == null) return;

            Activity_Latest activity = activityRef.get();
            if (activity == null) return;

            if (convertView == null || convertView.length() == 0) {
                activity.showMessage("Server Connection Error");
                activity.showStoredWallpapers();
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(convertView);
                // A missing key throws. Entries added before the failure stay in the store and
                // the list, and the grid shows that list.
                JSONArray jsonArray = jsonObj.getJSONArray("MaterialWallpaper");

                // Images already listed. An entry the feed repeats, or one already cached, is
                // therefore not added to the grid twice.
                HashSet<String> storedImages = new HashSet<>();
                for (KeyValue stored : activity.wallpapers) storedImages.add(stored.getImage());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    KeyValue wallpaper = new KeyValue();
                    String catName = jsonObject.getString("category_name");
                    // An entry is kept only when category_name begins with one of these prefixes;
                    // any other entry is neither stored nor shown. Example: "Flowers" passes on
                    // "Flower", "Music" is dropped, and "Cartoon" passes because it begins with
                    // "Car".
                    if (catName != null && !catName.isEmpty() && (catName.startsWith("Sea") ||
                            catName.startsWith("Love") || catName.startsWith("iPhone7") || catName.startsWith("Galaxy") || catName.startsWith("Abstract") || catName.startsWith("Children")
                            || catName.startsWith("Sport") || catName.startsWith("Famous") || catName.startsWith("Car") || catName.startsWith("Flower") || catName.startsWith("Animal") || catName.startsWith("Building")
                            || catName.startsWith("Nature") || catName.startsWith("Girl") || catName.startsWith("S8 S7 Edge Wallpaper"))) {
                        // Each kept entry is written to the store, whose UNIQUE(image) drops a
                        // repeat, and only an image not listed yet is appended to the list shown.
                        activity.store.addWallpaper(new KeyValue(jsonObject.getString("category_name"), jsonObject.getString("image")));
                        wallpaper.setCategoryName(jsonObject.getString("category_name"));
                        wallpaper.setImage(jsonObject.getString("image"));
                        if (storedImages.add(wallpaper.getImage()))
                            activity.wallpapers.add(wallpaper);
                    }
                }

                // The refresh time is saved only after the whole response has been parsed.
                MyApplication.getInstance().editor.putLong("refreshTimeWallpaperLatest", System.currentTimeMillis());
                MyApplication.getInstance().editor.commit();

                // The arrays are rebuilt from the whole list: cached entries first, then the ones
                // just appended.
                for (int i = 0; i < activity.wallpapers.size(); i++) {
                    activity.currentItem = activity.wallpapers.get(i);
                    activity.imageUrls.add(activity.currentItem.getImage());
                    activity.imageArray = activity.imageUrls.toArray(activity.imageArray);
                    activity.categoryNames.add(activity.currentItem.getCategoryName());
                    activity.categoryArray = activity.categoryNames.toArray(activity.categoryArray);
                }

                // A cancel that arrives during parsing stops before the redraw, though the store
                // and the refresh time are already updated.
                if (isCancelled()) return;

                activity.showWallpapers();

            } catch (Exception e) {
                // Bad JSON, such as a body that is not an object, also lands here, and the list is
                // drawn as it stands.
                EventReporter.reportError(e);
                activity.showStoredWallpapers();
            }
        }
    }

    /**
     * Applies fixed pixel offsets from a map keyed top_decoration, left_decoration,
     * right_decoration and bottom_decoration. A missing key leaves that side of outRect unchanged.
     */
    static class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private HashMap<String, Integer> offsets;

        public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> offsets) {
            this.offsets = offsets;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            if (offsets.get("top_decoration") != null) {
                outRect.top = offsets.get("top_decoration");
            }
            if (offsets.get("left_decoration") != null) {
                outRect.left = offsets.get("left_decoration");
            }
            if (offsets.get("right_decoration") != null) {
                outRect.right = offsets.get("right_decoration");
            }
            if (offsets.get("bottom_decoration") != null) {
                outRect.bottom = offsets.get("bottom_decoration");
            }
        }
    }
}
