/*
 * Shows the list of ringtone categories as the first page of Ring_Fragment's pager and turns a tap
 * into a jump to the matching tab there. onCreateView reads the list from CategoryDatabase. When
 * the list is empty, or the last fetch is more than four hours old, it starts CategoryLoadTask on
 * the category URL. The task downloads JSON on a background thread and stores every entry in the
 * database. It then keeps only the names that match the mode in the categories field, stamps the
 * refresh time in shared preferences and rebuilds the list through setupRecyclerView. The fragment
 * owns the database handle and the task; onDestroy cancels the one and closes the other.
 */
package com.share.shareapp.wallpaper.ring;

import android.annotation.SuppressLint;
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
import com.share.shareapp.wallpaper.Category2;
import com.share.shareapp.wallpaper.CategoryDatabase;
import com.share.shareapp.wallpaper.NetworkHelper;
import com.share.shareapp.wallpaper.WallpaperCategoryRecycleAdapater;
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
public class Ring_Category extends Fragment {


    RecyclerView recyclerView;

    /**
     * Displayed list: replaced from the database in onCreateView and after a parse failure, and
     * cleared and refilled in place by the load task.
     */
    private List<Category2> categories;

    /**
     * Set by Ring_Fragment both when it builds the pages and in its pager adapter's
     * instantiateItem; the click handler casts it to Ring_Fragment to change pages.
     */
    public Fragment parentFragment;

    /**
     * Opened in onCreateView and closed in onDestroy; the load task writes fetched entries into
     * it, so it must still be open when a result arrives.
     */
    public CategoryDatabase themeCache;
    /**
     * When true, the task keeps names starting with "Theme" instead of the six fixed ring names.
     */
    public boolean isThemeMode = false;
    /**
     * Milliseconds since the epoch of the last fully parsed download, read from the
     * "refreshTimeRingCategory" preference.
     */
    private long lastRefreshTime = 0;

    /**
     * Kept so onDestroy can cancel it; it stays null when the cache already held fresh data.
     */
    CategoryLoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_category_theme, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        categories = new ArrayList<>();
        // Opens a new handle when none exists or the previous one was closed.
        if (themeCache == null || themeCache.isClosed()) {
            themeCache = new CategoryDatabase(getActivity());
        }

        // The empty ArrayList above is replaced here, so the size check below tests the cached
        // result.
        categories = themeCache.loadRingCategories(true,false,null);

        // Empty cache: with no network a notice is shown and the empty list is bound; otherwise
        // the list is bound only when the download finishes.
        if (categories.size() == 0) {

            if (!NetworkHelper.isNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(),"First Time Load Application from Internet ",Toast.LENGTH_SHORT).show();

                setupRecyclerView();
            } else {
                loadTask = new CategoryLoadTask(this);
                // A new cached thread pool per call, so this task runs apart from the default
                // serial AsyncTask executor.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            }
        } else {

            // Defaults to now when the preference is missing, so a cache with no stamp counts as
            // fresh and is not fetched again.
            lastRefreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeRingCategory", System.currentTimeMillis());
            // Four hours is 4 × 3,600,000 = 14,400,000 ms; a stamp five hours old gives 18,000,000
            // and triggers a refetch. The cached list is bound first, so it stays visible while
            // the download runs.
            if (System.currentTimeMillis()-lastRefreshTime > 4 * 3600000) {
                setupRecyclerView();
                loadTask = new CategoryLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                setupRecyclerView();
            }
        }


        return view;
    }

    @Override
    public void onDestroy() {
        // Only a task still running is cancelled. A cancelled AsyncTask gets onCancelled instead
        // of onPostExecute, so handleResult does not run for it.
        try {
            if (loadTask != null) {
                if (!loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            // Closes the handle and clears the field so a later onCreateView opens a fresh one.
            if (themeCache != null && !themeCache.isClosed()) {
                themeCache.closeDatabase();
            }
            themeCache = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.onDestroy();
    }

    //region Show the category list
    public void setupRecyclerView() {
        // Returns when the fragment has no activity, as when the load task's result arrives after
        // the fragment was detached.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // One span makes the grid a single-column vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        //Set adapter
        WallpaperCategoryRecycleAdapater adapter = new WallpaperCategoryRecycleAdapater(activity, categories,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The cast requires the row's tag to be an Integer; any other tag
                            // throws and is reported below.
                            int index = (int) view.getTag();
                            // Map the clicked category to its tab in the parent pager
                            int position = 0;
                            // Pages in Ring_Fragment: 3 iPhone, 4 Galaxy, 5 Pop, 6 Classic, 7
                            // Rock. Index 0 opens page 4 and index 1 opens page 3. Indices 2 to 4
                            // open page index+3. Any other index, such as 5, leaves position at 0,
                            // the categories page itself.
                            switch (index) {
                                case 0:
                                    position = 4;
                                    break;
                                case 1:
                                    position = 3;
                                    break;
                                case 2:
                                    position = 5;
                                    break;
                                case 3:
                                    position = 6;
                                    break;
                                case 4:
                                    position = 7;
                                    break;
                            }
                            ((Ring_Fragment) parentFragment).selectPage(position);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                });

        // A new adapter is built on every call, binding whatever the categories field holds at
        // that moment.
        recyclerView.setAdapter(adapter);
        // setupRecyclerView can run twice for one view (cached list, then fetched list), and every
        // addItemDecoration call would draw another divider.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        }
    }
    //endregion

    public void showToast(String text) {
        FragmentActivity activity = getActivity();
        // The task calls this from onPostExecute, which may run after the fragment has been
        // detached.
        if (activity == null) return;
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    //region AsyncTask to fetch data
    private static class CategoryLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the fragment weakly so a pending download does not keep it alive; get() returns
         * null once it has been collected.
         */
        private WeakReference<Ring_Category> categoryRef;

        public CategoryLoadTask(Ring_Category fragment) {
            categoryRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the returned string is handed to onPostExecute on the
            // main thread.
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Returns null if cancelled before starting; otherwise returns the body
         * NetworkHelper.downloadText gives for the first parameter, the category URL.
         */
        protected String fetchData(String... sUrl) {
            if (isCancelled()) {
                return null;
            }
            return NetworkHelper.downloadText(sUrl[0]);
        }

        /**
         * Runs on the main thread through onPostExecute, so it may touch the fragment's views and
         * lists directly.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }
            if (categoryRef == null) {
                return;
            }
            Ring_Category category = categoryRef.get();
            if (category == null) {
                return;
            }
            // A null or empty body skips parsing and only shows a notice; the list and the refresh
            // stamp are left as they were.
            if (result != null && result.length() != 0) {
                try {

                    JSONObject jobj = new JSONObject(result);
                    // A body without a "MaterialWallpaper" array throws JSONException, which is
                    // handled below by reloading from the cache.
                    JSONArray jArray = jobj.getJSONArray("MaterialWallpaper");
                    // Cleared before the loop, so an exception part-way leaves only some entries;
                    // the JSONException branch reloads the list from the cache.
                    category.categories.clear();

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        Category2 CA = new Category2();

                        // Every entry is written to the cache whatever its name; the checks below
                        // only decide what this page shows.
                        category.themeCache.insertCategory(new Category2(json_data.getString("cid"), json_data.getString("category_name"), json_data.getString("category_image")));

                        CA.setCatName(json_data.getString("category_name"));
                        CA.setCatId(json_data.getString("cid"));
                        CA.setCatImage(json_data.getString("category_image"));
                        String name =  json_data.getString("category_name");
                        if (!category.isThemeMode) {
                            // Exact matches only. "ring#Pop" is kept, while a prefixed item name
                            // such as "ring#Pop#1" is not; Ring_Each_Type_Fragment shows those
                            // prefixed names.
                            if (name != null && !name.isEmpty() && (name.equals("ring#iPhone") || name.equals("ring#Galaxy") || name.equals("ring#Nokia") ||
                                    name.equals("ring#Pop") || name.equals("ring#Classic") || name.equals("ring#Rock")   )) {
                                category.categories.add(CA);
                            }
                        } else {
                            if (name != null && !name.isEmpty() && ( name.startsWith("Theme") )) {
                                category.categories.add(CA);
                            }
                        }
                    }

                    // Written once the whole response has been parsed, so a response that fails
                    // to parse leaves the four-hour interval as it was.
                    MyApplication.getInstance().editor.putLong("refreshTimeRingCategory",System.currentTimeMillis());
                    MyApplication.getInstance().editor.commit();

                    // A cancel during parsing skips the rebuild, though the entries and the stamp
                    // are already saved.
                    if (isCancelled()) {
                        return;
                    }
                    // Rebuilds the adapter; the divider decoration is added only once.
                    category.setupRecyclerView();

                } catch (JSONException e) {
                    EventReporter.reportError(e);
                    // The list was cleared and perhaps partly refilled, so the database copy
                    // replaces it, including any entries inserted before the failure.
                    category.categories = category.themeCache.loadRingCategories(true,false,null);
                    category.setupRecyclerView();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                    // Other failures rebind whatever the list holds at that point.
                    category.setupRecyclerView();
                }
            } else {
                category.showToast("No data found from web!!!");
            }
        }
    }
    //endregion
}
