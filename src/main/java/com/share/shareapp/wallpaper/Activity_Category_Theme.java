/*
 * Lists theme categories in a single-column RecyclerView, taking them from the CategoryDatabase
 * cache. It downloads JSON through CategoryLoadTask when the cache is empty and the device is
 * online, or when the last refresh is more than four hours old. The task stores every downloaded
 * category, filters which ones are displayed, saves the refresh time and then calls
 * showCategories. showCategories puts a premium entry at the top. Clicking a non-premium row
 * switches the page of themeFragment, which must be an Activity_Theme_Fragment; the premium row
 * opens EffectSettingactivity.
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

import com.share.activity.EffectSettingactivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_Category_Theme extends Fragment {

    List<Category2> categories;
    RecyclerView recyclerView;
    public CategoryDatabase categoryStore;
    /**
     * Chooses the filter in CategoryLoadTask. When false, three fixed names are kept; when true,
     * names starting with "Theme" are kept.
     */
    public boolean themeOnly = false;
    private Category2 selectedCategory;
    private long lastRefresh = 0;
    CategoryLoadTask loadTask;
    /**
     * Cast to Activity_Theme_Fragment on click. If it is null or of another type, the error is
     * caught and reported.
     */
    public Fragment themeFragment;

    @Override
    public View onCreateView(final LayoutInflater li, final ViewGroup vg, Bundle b) {
        View rootView = li.inflate(R.layout.layout_category_theme, vg, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        categories = new ArrayList<>();
        // Reopens the store if onDestroy closed it on an earlier use of this fragment.
        if (categoryStore == null || categoryStore.isClosed()) {
            categoryStore = new CategoryDatabase(getActivity());
        }
        categories = categoryStore.loadWallpaperCategories(false, true);

        if (categories.size() == 0) {
            if (NetworkHelper.isNetworkConnected(getActivity())) {
                loadTask = new CategoryLoadTask(Activity_Category_Theme.this);
                // Each load gets its own cached thread pool.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                // Offline with an empty cache, the list shows only the premium entry.
                Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                showCategories();
            }
        } else {
            // The default is the current time, so a missing timestamp counts as fresh.
            lastRefresh = MyApplication.getInstance().preferences.getLong("refreshTimeThemeCategory", System.currentTimeMillis());
            // 4 h = 14,400,000 ms. A refresh five hours ago (18,000,000 ms) triggers a new
            // download.
            if (System.currentTimeMillis() - lastRefresh > 4 * 60 * 60 * 1000) {
                loadTask = new CategoryLoadTask(Activity_Category_Theme.this);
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
            // AsyncTask runs onCancelled instead of onPostExecute after a cancel, so a running
            // task stops touching the store before it is closed below.
            if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        try {
            if (categoryStore != null && !categoryStore.isClosed()) {
                categoryStore.closeDatabase();
            }
            categoryStore = null;
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
        super.onDestroy();
    }

    /**
     * Each call inserts a new premium entry at index 0, which moves every cached category down one
     * position.
     */
    public void showCategories() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Category2 theme = new Category2();
        theme.setCatName(getString(R.string.mem_use_native_type));
        theme.setPremium(true);
        categories.add(0, theme);

        GridLayoutManager gridLayout = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(gridLayout);
        recyclerView.setNestedScrollingEnabled(true);
        WallpaperCategoryRecycleAdapater adapater = new WallpaperCategoryRecycleAdapater(activity, categories, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The view's tag is read as the row position. Positions 0 and 3 open page 4, 1
                    // opens page 3, 2 opens page 5, and any other position opens page 0.
                    int pos = (int) view.getTag();
                    selectedCategory = categories.get(pos);
                    if (!selectedCategory.isPremium()) {
                        int page = 0;
                        switch (pos) {
                            case 0:
                            case 3:
                                page = 4;
                                break;
                            case 1:
                                page = 3;
                                break;
                            case 2:
                                page = 5;
                                break;
                        }
                        ((Activity_Theme_Fragment) themeFragment).setPage(page);
                    } else {
                        startActivity(new Intent(Activity_Category_Theme.this.getActivity(), EffectSettingactivity.class));
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        });
        recyclerView.setAdapter(adapater);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    }

    public void showMessage(String msg) {
        FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Holds the fragment weakly, so a pending download does not keep it alive.
     */
    private static class CategoryLoadTask extends AsyncTask<String, String, String> {
        private WeakReference<Activity_Category_Theme> activityRef;


        public CategoryLoadTask(Activity_Category_Theme activity_category) {
            this.activityRef = new WeakReference<Activity_Category_Theme>(activity_category);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... URL) {
            // A task cancelled before it starts returns null without downloading.
            if (isCancelled()) {
                return null;
            }
            String json = NetworkHelper.downloadText(URL[0]);
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (activityRef == null) {
                return;
            }
            Activity_Category_Theme activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A null or empty download leaves the cached categories in the list and shows them.
            if (result == null || result.length() == 0) {
                activity.showMessage("No data found from web!!!");
                activity.showCategories();
                return;
            }
            try {
                // The timestamp is saved only after parsing, so a malformed response allows a
                // refetch next time.
                JSONObject mainJson = new JSONObject(result);
                // Expects an object whose "MaterialWallpaper" array holds items with "cid",
                // "category_name" and "category_image". A missing key makes getString throw into
                // the catch below.
                JSONArray jsonArray = mainJson.getJSONArray("MaterialWallpaper");
                Category2 objApp;
                // If parsing fails after this clear, the list is reloaded from the cache and shown.
                activity.categories.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    objApp = new Category2();
                    // Every item is cached, whatever its name. The name filter below affects only
                    // the displayed list.
                    activity.categoryStore.insertCategory(new Category2(jsonObj.getString("cid"), jsonObj.getString("category_name"), jsonObj.getString("category_image")));
                    objApp.setCatName(jsonObj.getString("category_name"));
                    objApp.setCatId(jsonObj.getString("cid"));
                    objApp.setCatImage(jsonObj.getString("category_image"));

                    String name=jsonObj.getString("category_name");
                    if (!activity.themeOnly) {
                        if (name == null || name.isEmpty()) {
                            continue;
                        }
                        // Only these three exact names are shown.
                        if (name.equals("newTheme#Nature")
                                ||name.equals("newTheme#Cartoon")
                                ||name.equals("newTheme#Love")
                                ) {
                            activity.categories.add(objApp);
                        }
                    } else {
                        if (name == null || name.isEmpty()) {
                            continue;
                        }
                        if (name.startsWith("Theme")) {
                            activity.categories.add(objApp);
                        }
                    }
                }
                MyApplication.getInstance().editor.putLong("refreshTimeThemeCategory", System.currentTimeMillis());
                MyApplication.getInstance().editor.commit();
                // Checked again because the fragment could cancel the task while the loop ran.
                if (isCancelled()) {
                    return;
                }
                activity.showCategories();

            } catch (Exception ex) {
                EventReporter.reportError(ex);
                // The cleared and partly filled list is replaced by the cached copy, which still
                // includes any rows inserted before the failure.
                activity.categories = activity.categoryStore.loadWallpaperCategories(false, true);
                activity.showCategories();
            }
        }
    }

}
