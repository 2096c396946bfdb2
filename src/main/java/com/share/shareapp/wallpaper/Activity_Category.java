/*
 * Fragment that lists wallpaper categories in a single-column RecyclerView, taken from a local
 * CategoryDatabase or downloaded as JSON. onCreateView reads the database; an empty result with a
 * network connection, or stored rows older than four hours, starts a CategoryLoadTask, otherwise
 * the stored rows are shown at once. The task downloads on a background thread, then on the main
 * thread rewrites the shared categories list, inserts every downloaded entry into the database,
 * keeps only names matching the current mode, records the refresh time and calls showCategories.
 * Tapping a row stores its id and name in ThemeSelection and opens Activity_CategoryItem.
 */
package com.share.shareapp.wallpaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_Category extends Fragment {
    /**
     * Opened in onCreateView when null or closed, closed and cleared in onDestroy, and written to
     * by the task while it parses.
     */
    public CategoryDatabase categoryStore;
    /**
     * When true a download keeps only names starting with "Theme"; when false it keeps a fixed set
     * of name prefixes. Also passed to database loads.
     */
    public boolean themeMode = false;
    /**
     * Only passed through to loadWallpaperCategories; the download filter ignores it.
     */
    public boolean showAll = false;
    RecyclerView recyclerView;
    /**
     * Shared with the adapter and rewritten by the task; the click listener indexes into it by row
     * position.
     */
    List<Category2> categories;
    private Category2 selectedCategory;
    CategoryLoadTask loadTask;
    private long lastRefreshTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_category, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        categories = new ArrayList<>();

        if (categoryStore == null || categoryStore.isClosed()) {
            categoryStore = new CategoryDatabase(getActivity());
        }
        categories = categoryStore.loadWallpaperCategories(themeMode, showAll);

        // An empty store starts a download when online; offline the toast is shown and an empty
        // list is still bound so the view has an adapter.
        if (categories.size() == 0) {
            // Not found locally - retrieve from internet
            if (NetworkHelper.isNetworkConnected(getActivity())) {

                loadTask = new CategoryLoadTask(this);

                // Each load gets its own new cached thread pool; the URL from JniUtils becomes
                // params[0] of the task.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());

            } else {
                Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                showCategories();
            }
        } else {
            // A missing key defaults to now, so the stored rows count as fresh and no refresh
            // starts.
            lastRefreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeWallpaperCategory", System.currentTimeMillis());
            // 1000*3600*4 is 14,400,000 ms, four hours, well inside int range; a refresh saved 5
            // hours ago gives 18,000,000 and starts a download.
            if (System.currentTimeMillis() - lastRefreshTime > 1000 *3600*4) {
                // While refreshing, the stored list is not shown. The list appears when the
                // download has been parsed or has failed.
                loadTask = new CategoryLoadTask(this);

                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                showCategories();
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            // Only a task still running is cancelled, with interruption; a cancelled AsyncTask
            // skips onPostExecute, so it does not parse into the database closed below.
            if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            if (categoryStore != null) {
                if (!categoryStore.isClosed()) {
                    categoryStore.closeDatabase();
                }
            }
            categoryStore = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        super.onDestroy();
    }

    // Shows the current categories in the list
    public void showCategories() {
        FragmentActivity activity = getActivity();
        // The task may call this after the fragment is detached; with no activity nothing is
        // bound.
        if (activity == null) {
            return;
        }

        // Span count 1 gives one category per row.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setNestedScrollingEnabled(true);

        WallpaperCategoryRecycleAdapater adapater = new WallpaperCategoryRecycleAdapater(
            activity, categories, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The row position comes from the view's tag; a missing or non-Integer tag or
                    // an out-of-range index throws, is reported, and the click is ignored.
                    int itemPosition = (Integer) v.getTag();

                    selectedCategory = categories.get(itemPosition);

                    selectedCategory.getCatId();
                    // The choice reaches Activity_CategoryItem through static fields of
                    // ThemeSelection, not through Intent extras.
                    ThemeSelection.selectedCatId = selectedCategory.getCatId();
                    ThemeSelection.selectedCatName = selectedCategory.getCatName();

                    Intent i = new Intent(getActivity(), Activity_CategoryItem.class);

                    startActivity(i);
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });

        recyclerView.setAdapter(adapater);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity,DividerItemDecoration.VERTICAL));
    }

    // Shows a long toast while the fragment is attached
    public void showToast(String message) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    private static class CategoryLoadTask extends AsyncTask<String, Void, String> {

        /**
         * A weak reference lets the fragment be collected while the download runs; parseCategories
         * drops the result once it is gone.
         */
        private WeakReference<Activity_Category> activityRef;

        public CategoryLoadTask(Activity_Category context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchCategories(params);
        }

        protected String fetchCategories(String... params) {
            // A task cancelled before its download starts returns null without fetching.
            if (isCancelled()) {
                return null;
            }

            // Runs on the AsyncTask worker thread; only the first parameter is used, as the URL.
            return NetworkHelper.downloadText(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so parsing, database writes and UI updates
            // all happen there.
            parseCategories(result);
        }

        protected void parseCategories(String result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }

            if (activityRef == null) {
                return;
            }

            Activity_Category activity_category = activityRef.get();
            if (activity_category == null) {
                return;
            }

            // The refresh time is saved only after a successful parse.
            if ((result != null) && (result.length() != 0)) {

                try {
                    // Text that is not a JSON object, or lacks the MaterialWallpaper array, throws
                    // JSONException before the list is cleared and leads to the database reload
                    // below.
                    JSONObject jsonObject = new JSONObject(result);

                    JSONArray jsonArray = jsonObject.getJSONArray("MaterialWallpaper");

                    // The list is cleared before parsing. A JSON error reloads it from the local DB.
                    activity_category.categories.clear();

                    for (int itemIndex = 0; itemIndex < jsonArray.length(); itemIndex++) {

                        // A missing cid, category_name or category_image key throws JSONException
                        // part way through; entries inserted before it stay in the database.
                        JSONObject category = jsonArray.getJSONObject(itemIndex);

                        // Every entry is written to the database before the name filter runs, so
                        // the store also holds entries this mode does not display.
                        Category2 category2 = new Category2();

                        //Save to local DB
                        activity_category.categoryStore.insertCategory(new Category2(category.getString("cid"), category.getString("category_name"), category.getString("category_image")));

                        //Build the list item
                        category2.setCatName(category.getString("category_name"));
                        category2.setCatId(category.getString("cid"));
                        category2.setCatImage(category.getString("category_image"));

                        String categoryName = category.getString("category_name");

                        // Outside theme mode a name is kept when it starts with one of the fixed
                        // prefixes, for example "Cars" matches "Car" while "Theme Blue" is
                        // dropped.
                        if (!activity_category.themeMode) {
                            if ((categoryName != null && !categoryName.isEmpty()) &&
                                (categoryName.startsWith("Sea") || categoryName.startsWith("Love") || categoryName.startsWith("iPhone7") || categoryName.startsWith("Galaxy") || categoryName.startsWith("Abstract") || categoryName
                                                                                                                                                                                               .startsWith("Children") || categoryName.startsWith("Sport") ||
                                 categoryName.startsWith("Famous") || categoryName.startsWith("Car") || categoryName.startsWith("Flower") || categoryName
                                                                                                                                                .startsWith("Animal") || categoryName
                                                                                                                                                                             .startsWith("Building") || categoryName
                                                                                                                                                                                                            .startsWith("Nature") || categoryName
                                                                                                                                                                                                                                         .startsWith("Girl") || categoryName
                                                                                                                                                                                                                                                                    .startsWith("S8 S7 Edge Wallpaper"))) {
                                activity_category.categories.add(category2);
                            }
                        } else {
                            // In theme mode only names starting with "Theme" are kept, for example
                            // "Theme Blue".
                            if ((categoryName != null && !categoryName.isEmpty()) && categoryName.startsWith("Theme")) {
                                activity_category.categories.add(category2);
                            }
                        }
                    }

                    // A task cancelled by this point neither records the refresh time nor shows
                    // the list.
                    if (isCancelled()) {
                        return;
                    }

                    // Saving now restarts the four-hour window checked in onCreateView.
                    MyApplication.getInstance().editor.putLong("refreshTimeWallpaperCategory", System.currentTimeMillis());
                    MyApplication.getInstance().editor.commit();

                    activity_category.showCategories();

                } catch (JSONException e) {
                    EventReporter.reportError(e);
                    // The list is replaced from the database, which may include entries inserted
                    // before the failure.
                    activity_category.categories = activity_category.categoryStore.loadWallpaperCategories(activity_category.themeMode, activity_category.showAll);
                    activity_category.showCategories();
                } catch (Exception e) {
                    // Other failures are only reported; the list, possibly partly filled, is not
                    // rebound here.
                    EventReporter.reportError(e);
                }
            } else {
                // Reached for a null or empty response; the list is shown as it was.
                activity_category.showToast("No data found from web!!!");
                activity_category.showCategories();
            }
        }
    }
}
