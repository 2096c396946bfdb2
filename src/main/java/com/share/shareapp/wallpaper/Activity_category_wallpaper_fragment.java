/*
 * Shows the wallpapers of one category in a two-column grid. Items come from WallpaperDatabase
 * when they were refreshed under four hours ago; otherwise LoadWallpapersTask downloads a JSON
 * list. The category id comes from the fragment arguments and is the key for both the database
 * query and the per-category refresh time in the app preferences. When a path succeeds, it fills
 * three parallel arrays (image, category name, id) from categories in the same order and calls
 * setupAdapter, so a tapped grid position indexes all three arrays passed to
 * WallpaperDetailActivity. The task holds the fragment only weakly and is cancelled in onDestroy,
 * which also closes the database.
 */
package com.share.shareapp.wallpaper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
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
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_category_wallpaper_fragment extends Fragment {

    /**
     * Opened in onCreateView, used by the task to store downloaded items, and closed and cleared
     * in onDestroy.
     */
    private WallpaperDatabase categoryDb;

    /**
     * Image, category-name and id arrays built from categories in list order; they go to the
     * detail screen with a position, so index i in each must describe the same item as grid
     * position i.
     */
    private String[] imageArray;
    private String[] catNameArray;
    private String[] idArray;

    private int columnWidth;

    private Toolbar toolbar;
    /**
     * Growing lists behind the three arrays; each array is rebuilt from its list after every add.
     */
    private ArrayList<String> imageUrls;
    private ArrayList<String> catNames;
    private ArrayList<String> catIds;
    /**
     * Items shown in the grid, in display order; the loops read first as the category name, second
     * as the image and third as the id.
     */
    private List<StringTriple> categories;
    RecyclerView recyclerView;
    private int categoryId = 0;
    private NetworkHelper networkHelper;
    private LoadWallpapersTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set by whoever creates the fragment; getInt returns 0 when the "id"
        // key is absent.
        Bundle arguments = getArguments();
        categoryId = arguments.getInt("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_item_by_category, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        if (categoryDb == null) {
            categoryDb = new WallpaperDatabase(getActivity());
        }
        categories = new ArrayList<StringTriple>();
        imageUrls = new ArrayList<>();
        catNames = new ArrayList<>();
        catIds = new ArrayList<>();
        // Zero-length arrays act as typed templates for toArray, which allocates a new array sized
        // to the list when the template is too small; after three adds each array has length 3.
        imageArray = new String[imageUrls.size()];
        catNameArray = new String[catNames.size()];
        idArray = new String[catIds.size()];
        networkHelper = new NetworkHelper(getActivity());
        // Needs networkHelper, created just above, for the screen width, and recyclerView from the
        // inflated layout.
        setupDecoration();


        // Cached items for this category, queried with the id as a string.
        categories = categoryDb.loadCategoryItems(categoryId + "");
        if (categories.size() == 0) {
            // Nothing cached: download when online, otherwise show a hint instead.
            if (NetworkHelper.isNetworkConnected(getActivity())) {

                loadTask = new LoadWallpapersTask(Activity_category_wallpaper_fragment.this, categoryId);
                // Each call gets its own cached thread pool; the URL is the category-item URL from
                // JniUtils with the category id appended.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYITEMURL() + categoryId);

            } else {
                Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();

                // categories is empty in this branch, so the grid shows no items until the next
                // load.
                setupAdapter();
                for (int j = 0; j < categories.size(); j++) {
                    StringTriple item = categories.get(j);
                    imageUrls.add(item.getSecond());
                    imageArray = imageUrls.toArray(imageArray);

                    catNames.add(item.getFirst());
                    catNameArray = catNames.toArray(catNameArray);

                    catIds.add(item.getThird());
                    idArray = catIds.toArray(idArray);

                }
            }
        } else {
            long refreshTime = 0;
            // With no stored time the default is now, so the difference is about 0 and the cache
            // is used. Example: a time stored 5 hours ago gives 18,000,000 ms, above 14,400,000,
            // so the list is reloaded.
            refreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeWallpaperId" + categoryId, System.currentTimeMillis());
            final long diffInMillisec = System.currentTimeMillis() - refreshTime;
            // Cached items older than four hours are reloaded from the server
            if (diffInMillisec > 14400000) {
                loadTask = new LoadWallpapersTask(Activity_category_wallpaper_fragment.this, categoryId);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYITEMURL() + categoryId);
            } else {
                // The shuffle switch is reread from preferences, defaulting to and then
                // overwriting the static AppConfig value.
                AppConfig.shuffleFromServer = MyApplication.getInstance().preferences.
                        getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);

                if (AppConfig.shuffleFromServer) {
                    // Shuffling before the arrays are built keeps the arrays in the same order as
                    // the adapter.
                    Collections.shuffle(categories);
                }
                setupAdapter();
                for (int j = 0; j < categories.size(); j++) {

                    StringTriple item = categories.get(j);
                    imageUrls.add(item.getSecond());
                    imageArray = imageUrls.toArray(imageArray);

                    catNames.add(item.getFirst());
                    catNameArray = catNames.toArray(catNameArray);

                    catIds.add(item.getThird());
                    idArray = catIds.toArray(idArray);
                }
            }
        }
        return view;
    }

    private void setupDecoration() {
        // Column width of the two-column grid with 1dp spacing

        float dpValue = 1;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getResources().getDisplayMetrics());
        // Screen width minus three 1dp gaps, halved and truncated. Example: 1080px wide at density
        // 3 gives px 3, so (1080 - 9) / 2 = 535.
        columnWidth = (int) ((networkHelper.getScreenWidth() - (3 * px)) / 2);

        // The 1dp value goes on all four sides of each item through Activity_Latest's spacing
        // decoration, and the same value is used as the list's padding.
        HashMap<String, Integer> decorValues = new HashMap<String, Integer>();
        decorValues.put("top_decoration", (int) px);
        decorValues.put("bottom_decoration", (int) px);
        decorValues.put("left_decoration", (int) px);
        decorValues.put("right_decoration", (int) px);
        RecyclerView.ItemDecoration itemDecoration = new Activity_Latest.RecyclerViewSpacesItemDecoration(decorValues);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setPadding((int) px, (int) px, (int) px, (int) px);
    }


    @Override
    public void onDestroy() {

        try {
            // Only a task that is still running is cancelled. cancel(true) interrupts the download
            // thread, and the framework then skips onPostExecute.
            if (loadTask != null && !loadTask.isCancelled()
                    && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Closes the database opened in onCreateView; clearing the field lets later reads see
            // null.
            if (categoryDb != null && categoryDb.isOpen()) {
                categoryDb.close();
            }
            categoryDb = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    public void setupAdapter() {
        // Returns without building when the fragment is detached, which can happen when the task
        // finishes after the user has left.
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        // A new adapter is set on every call, replacing any earlier one.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        WallpaperEachCategoryRecycleAdapater adapater
                = new WallpaperEachCategoryRecycleAdapater(categories, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The clicked view's tag must hold its Integer grid position; a missing tag
                    // throws, and the error is only reported.
                    int pos = (Integer) view.getTag();
                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    intent.putExtra("POSITION_ID", pos);
                    // The arrays are passed whole along with the position, so they must line up
                    // with the grid order.
                    intent.putExtra("IMAGE_ARRAY", imageArray);
                    intent.putExtra("IMAGE_CATNAME", catNameArray);
                    intent.putExtra("ITEMID", idArray);
                    if (imageArray != null) {
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        }, columnWidth);
        recyclerView.setAdapter(adapater);
    }

    public void showToast(String text) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Used when the download gives nothing or bad JSON: appends every item of categories to the
     * array lists, then rebuilds the grid.
     */
    private void showStoredItems() {
        for (int j = 0; j < categories.size(); j++) {
            StringTriple item = categories.get(j);
            imageUrls.add(item.getSecond());
            imageArray = imageUrls.toArray(imageArray);

            catNames.add(item.getFirst());
            catNameArray = catNames.toArray(catNameArray);

            catIds.add(item.getThird());
            idArray = catIds.toArray(idArray);
        }
        setupAdapter();
    }


    /**
     * Static, with only a weak reference, so a pending download does not keep a destroyed fragment
     * reachable.
     */
    private static class LoadWallpapersTask extends AsyncTask<String, Void, String> {


        int categoryId = 0;
        private WeakReference<Activity_category_wallpaper_fragment> activityRef;

        public LoadWallpapersTask(Activity_category_wallpaper_fragment fragment, int id) {
            activityRef = new WeakReference<>(fragment);
            categoryId = id;
        }

        /**
         * True when an item with all three strings equal is already in the list; a linear scan run
         * once per downloaded element.
         */
        private static boolean containsItem(List<StringTriple> list, String first, String second, String third) {
            for (StringTriple t : list) {
                if (first.equals(t.getFirst()) && second.equals(t.getSecond()) && third.equals(t.getThird()))
                    return true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A task cancelled before its download starts returns null without any network access.
            if (isCancelled())
                return null;

            // arg0[0] is the URL given to executeOnExecutor.
            return NetworkHelper.downloadText(arg0[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            //make sure this task isn't cancelled
            if (isCancelled())
                return;

            // The fragment may already have been garbage-collected; in that case the result is
            // dropped.
            if (activityRef == null)
                return;

            Activity_category_wallpaper_fragment mainFragment = activityRef.get();
            if (mainFragment == null)
                return;


            // A null or empty response shows a toast, then shows whatever is already in
            // categories.
            if (result == null || result.length() == 0) {
                String message = "No data found from web!!!";
                mainFragment.showToast(message);
                mainFragment.showStoredItems();
            } else {

                try {
                    // The refresh time is stored before parsing, so a later parse error still
                    // counts as a refresh for the next four hours.
                    MyApplication.getInstance().editor.putLong("refreshTimeWallpaperId" + categoryId, System.currentTimeMillis());
                    MyApplication.getInstance().editor.commit();


                    // Expects an object holding a "MaterialWallpaper" array; a missing key throws
                    // JSONException.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("MaterialWallpaper");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject explrObject = jsonArray.getJSONObject(i);
                        StringTriple item = new StringTriple();
                        // Each element needs cat_name, images and cid. A missing key throws
                        // JSONException, and the items saved and listed so far are shown.
                        if (containsItem(mainFragment.categories, explrObject.getString("cat_name"),
                                explrObject.getString("images"), explrObject.getString("cid")))
                            continue;
                        // Unseen items are written to the database and appended after any cached
                        // ones, so a refresh keeps old items and adds only new triples.
                        mainFragment.categoryDb.addItem(new StringTriple
                                (explrObject.getString("cat_name"), explrObject.getString("images"), explrObject.getString("cid")));
                        item.setFirst(explrObject.getString("cat_name"));
                        item.setSecond(explrObject.getString("images"));
                        item.setThird(explrObject.getString("cid"));
                        mainFragment.categories.add(item);
                    }

                    // Fills the array lists from the whole merged list in order, matching the
                    // adapter built next.
                    for (int j = 0; j < mainFragment.categories.size(); j++) {
                        StringTriple item = mainFragment.categories.get(j);
                        mainFragment.imageUrls.add(item.getSecond());
                        mainFragment.imageArray = mainFragment.imageUrls.toArray(mainFragment.imageArray);

                        mainFragment.catNames.add(item.getFirst());
                        mainFragment.catNameArray = mainFragment.catNames.toArray(mainFragment.catNameArray);

                        mainFragment.catIds.add(item.getThird());
                        mainFragment.idArray = mainFragment.catIds.toArray(mainFragment.idArray);
                    }

                    if (isCancelled())
                        return;
                    //update recycler view data
                    mainFragment.setupAdapter();
                } catch (JSONException e) {
                    EventReporter.reportError(e);
                    mainFragment.showStoredItems();
                } catch (Exception e) {
                    // Any other failure is only reported, and the grid is not rebuilt.
                    EventReporter.reportError(e);
                }

            }
        }
    }
}
