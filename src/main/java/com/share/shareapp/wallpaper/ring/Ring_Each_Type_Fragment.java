/*
 * Shows one page of ringtone items in a two-column grid. The page is either the latest or hot list
 * when no filter is given, or the items whose names start with a prefix such as "ring#Pop#".
 * onCreate reads the filter and the order flag from the arguments. onCreateView loads matching
 * rows from CategoryDatabase and starts ThemeLoadTask when the cache is empty or this tab's stamp
 * is over eight hours old. The task stores every downloaded entry, keeps those matching this tab,
 * stamps the tab's preference key and rebuilds the ThemeListAdapter, falling back to the cache on
 * failure. Ring_Fragment supplies musicPlayer and registers the visible page with the activity as
 * a VoidCallback, whose onComplete redraws the grid.
 */
package com.share.shareapp.wallpaper.ring;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.music2.MusicPlayer;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.Category2;
import com.share.shareapp.wallpaper.CategoryDatabase;
import com.share.shareapp.wallpaper.KeyValue;
import com.share.shareapp.wallpaper.NetworkHelper;
import com.share.shareapp.wallpaper.ThemeListAdapter;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.shareapp.wallpaper.ThemeStoreActivity;
import com.share.shareapp.wallpaper.VoidCallback;
import com.talvator.JniUtils;
import com.smart.edge_screen_song.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ring_Each_Type_Fragment extends Fragment implements VoidCallback {

    /**
     * Switches the fetch filter to names starting with "Theme"; only the load task reads it.
     */
    public boolean isThemeMode = false;
    /**
     * Picks the cache query and the fetch order: true appends items in server order, false inserts
     * each at the front. onCreate overwrites it, and a missing "isLatest" argument reads as false.
     */
    public boolean isLatest = true;
    /**
     * Pixel width of one grid column, computed in configureGrid and passed to each new adapter.
     */
    private int columnWidth;

    private GridView gridView;
    private ThemeListAdapter adapter;
    /**
     * Kept so onDestroy can cancel it; it stays null when the cache held fresh data.
     */
    ThemeLoadTask loadTask;

    /**
     * Grid items. The click listener indexes into this field, and setupAdapter replaces it with
     * the arranged list it binds, so positions line up with the adapter.
     */
    private List<Category2> categories;
    private List<KeyValue> themes;
    public CategoryDatabase themeCache;
    private NetworkHelper networkHelper;
    private Category2 selectedCategory;
    private ArrayList<String> categoryNames;
    private ArrayList<String> categoryImages;
    private String[] categoryIds;
    private String[] categoryImageUrls;

    private int categoryId = 0;
    /**
     * Name prefix from the "message" argument, such as "ring#Pop#"; it is null for the latest and
     * hot tabs, whose arguments carry no message.
     */
    private String categoryFilter = "";

    /**
     * Shared player owned by Ring_Fragment. It is assigned as a field rather than an argument, so
     * Ring_Fragment assigns it again when a page is restored.
     */
    public MusicPlayer musicPlayer = null;

    @Override
    public void onComplete() {
        try {
            // Redraws the grid when the activity reports completion to the registered callback.
            if (adapter != null) adapter.notifyDataSetChanged();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Sets the flag and redraws. hideLoading clears it and redraws.
     */
    public void showLoading() {
        try {
            if (adapter != null) {
                adapter.showAds = true;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void hideLoading() {
        // Called by Ring_Fragment's pager adapter when this page stops being the primary page.
        try {
            if (adapter != null) {
                adapter.showAds = false;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without arguments this throws, the error is reported and the field defaults remain;
            // a missing key reads as 0, null or false.
            categoryId = getArguments().getInt("id");
            categoryFilter = getArguments().getString("message");
            isLatest = getArguments().getBoolean("isLatest");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_themes, container, false);
        gridView = view.findViewById(R.id.latest_grid);
        categories = new ArrayList<>();
        if (themeCache == null || themeCache.isClosed()) {
            themeCache = new CategoryDatabase(getActivity());
        }
        themes = new ArrayList<>();
        categoryNames = new ArrayList<>();
        categoryImages = new ArrayList<>();
        // Both arrays have length 0, because the lists were created empty just above.
        categoryIds = new String[categoryNames.size()];
        categoryImageUrls = new String[categoryImages.size()];
        // Must exist before configureGrid, which reads the screen width from it.
        networkHelper = new NetworkHelper(getActivity());
        configureGrid();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field at click time, so the position indexes the list the current
                // adapter was built from.
                selectedCategory = categories.get(position);
                String  catId = selectedCategory.getCatId();
                // The choice reaches the next screen through static ThemeSelection fields; the
                // intent itself carries no extras.
                ThemeSelection.currentTheme = selectedCategory.getCatName();
                ThemeSelection.currentThemeName = selectedCategory.getCatName();
                Intent intent = new Intent(getActivity(), Activity_CategoryItem_Theme.class);
                startActivity(intent);
            }
        });

        // Queries the cache with this tab's order flag and prefix, replacing the empty list
        // created above.
        categories =  themeCache.loadRingCategories(false, isLatest,categoryFilter);

        // Empty cache: with no network an empty grid is bound; with a network the grid has no
        // adapter until the download finishes.
        if (categories.size() == 0) {
            if (!NetworkHelper.isNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(),"First Time Load Application from Internet ",Toast.LENGTH_SHORT).show();
                setupAdapter();
            } else {
                loadTask = new ThemeLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            }
        } else {

            // The key joins the flag and the prefix as text, giving one stamp per tab, e.g.
            // "refreshTimeRingEachCategoryfalsering#Pop#" for Pop and
            // "refreshTimeRingEachCategorytruenull" for the latest tab. A missing stamp defaults
            // to now and counts as fresh.
            long refreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeRingEachCategory" + isLatest + categoryFilter, System.currentTimeMillis());

            // Eight hours is 8 × 3,600,000 = 28,800,000 ms. Unlike Ring_Category, the cached list
            // is not bound before the refetch, so the grid stays empty until the task finishes.
            if (System.currentTimeMillis()- refreshTime > 8 * 3600000) {
                loadTask = new ThemeLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                // The server flag overwrites the global AppConfig.shuffleFromServer, not just this tab. The
                // shuffle happens only on this cached path, never after a fetch.
                AppConfig.shuffleFromServer = MyApplication.getInstance().preferences.getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);
                if (AppConfig.shuffleFromServer)
                    Collections.shuffle(categories);

                setupAdapter();
            }
        }
        return view;
    }

    private void configureGrid() {
        // Three 8 dp gaps are subtracted before halving: left padding, the spacing between the two
        // columns, and right padding. At density 2, scale is 16 px, so a 1080 px wide screen gives
        // (1080 − 48) / 2 = 516 px per column.
        float dp = 8;
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        columnWidth = (int) ((networkHelper.getScreenWidth() - ((3) * scale)) / 2);

        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps columns at exactly columnWidth, so the padding and spacing set below
        // must match the three gaps counted above.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) scale, (int) scale, (int) scale, (int) scale);
        gridView.setHorizontalSpacing((int) scale);
        gridView.setVerticalSpacing((int) scale);
        // View-level nested scrolling exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            gridView.setNestedScrollingEnabled(true);
        }

    }

    @Override
    public void onDestroy() {

        try {
            // Only a task still running is cancelled; a cancelled AsyncTask does not reach
            // onPostExecute, so handleResult is skipped.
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
            if (themeCache != null && !themeCache.isClosed()) {
                themeCache.closeDatabase();
            }
            themeCache = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // Releases this page's adapter; Ring_Fragment releases the shared musicPlayer in its own
        // onDestroy.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        super.onDestroy();
    }

    public void setupAdapter() {
        FragmentActivity activity = getActivity();
        // Returns when detached, as when the task's result arrives after the fragment left its
        // activity.
        if (activity == null) return;

        // The arranged list replaces the field, so later clears, click lookups and rebuilds all
        // work on it.
        categories = ThemeStoreActivity.arrangeItems(categories, 7);

        // A new adapter on every call, so a showAds flag set on the previous adapter by
        // showLoading is not carried over.
        adapter = new ThemeListAdapter(activity, R.layout.lsv_item_gridwallpapertheme, categories, columnWidth, false, musicPlayer);
        gridView.setAdapter(adapter);
    }

    /**
     * Fallback after a failed parse: the list was already cleared and perhaps partly refilled, so
     * it is reloaded from the database, which may now include entries inserted before the failure.
     */
    private void showCachedCategories() {
        try {
            categories = themeCache.loadRingCategories(false, isLatest, categoryFilter);
            setupAdapter();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void showToast(String text) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    //region AsyncTask to fetch data
    private static class ThemeLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the fragment weakly so a pending download does not keep it alive; get() returns
         * null once it has been collected.
         */
        private WeakReference<Ring_Each_Type_Fragment> fragmentRef;

        public ThemeLoadTask(Ring_Each_Type_Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread; the result is handed to onPostExecute on the main
            // thread.
            return fetchData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Returns null if cancelled before starting; otherwise returns the downloaded body of the
         * first parameter, the category URL.
         */
        protected String fetchData(String... sUrl) {
            if (isCancelled()) {
                return null;
            }
            return NetworkHelper.downloadText(sUrl[0]);
        }

        /**
         * Runs on the main thread through onPostExecute, so it may touch the fragment's grid and
         * lists directly.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);

            if (isCancelled()) {
                return;
            }
            if (fragmentRef == null) {
                return;
            }
            Ring_Each_Type_Fragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // A body without a "MaterialWallpaper" array throws JSONException and falls
                    // back to showCachedCategories.
                    JSONArray jArray = jobj.getJSONArray("MaterialWallpaper");

                    // Cleared before the loop; a failure part-way leaves it partly filled until
                    // showCachedCategories reloads it.
                    fragment.categories.clear();
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject json_data = jArray.getJSONObject(i);
                        Category2 CA = new Category2();

                        // Every entry is cached whatever its name; the checks below decide only
                        // what this tab shows.
                        fragment.themeCache.insertCategory(new Category2(json_data.getString("cid"), json_data.getString("category_name"), json_data.getString("category_image")));

                        CA.setCatName(json_data.getString("category_name"));
                        CA.setCatId(json_data.getString("cid"));
                        CA.setCatImage(json_data.getString("category_image"));
                        String name =  json_data.getString("category_name");
                        if (!fragment.isThemeMode) {
                            // With a prefix, items keep server order and isLatest is not
                            // consulted. The prefix ends in "#", so "ring#Pop#1" matches while the
                            // category entry "ring#Pop" does not.
                            if (fragment.categoryFilter!=null && !fragment.categoryFilter.isEmpty()) {
                                if ( name != null && !name.isEmpty() && name.startsWith(fragment.categoryFilter)) {
                                        fragment.categories.add(CA);
                                }
                            } else {
                                // Without a prefix all six ring prefixes count. Server order A, B,
                                // C stays A, B, C when isLatest is true and becomes C, B, A when
                                // false, since each item is inserted at the front.
                                if (name != null && !name.isEmpty() && (name.startsWith("ring#iPhone#") || name.startsWith("ring#Galaxy#") || name.startsWith("ring#Nokia#") ||
                                        name.startsWith("ring#Pop#") || name.startsWith("ring#Classic#") || name.startsWith("ring#Rock#") )) {
                                    if (fragment.isLatest) {
                                        fragment.categories.add(CA);
                                    } else {
                                        fragment.categories.add(0,CA);
                                    }
                                }
                            }
                        } else {
                            if (name != null && !name.isEmpty() && ( name.startsWith("Theme") ) ) {
                                if (fragment.isLatest) {
                                    fragment.categories.add(CA);
                                } else {
                                    fragment.categories.add(0, CA);
                                }
                            }
                        }
                    }

                    // Written once the whole response has been parsed, so a malformed response
                    // leaves this tab's eight-hour interval as it was.
                    MyApplication.getInstance().editor.putLong("refreshTimeRingEachCategory" + fragment.isLatest + fragment.categoryFilter, System.currentTimeMillis());
                    // commit writes synchronously and returns only once the stamp is stored.
                    MyApplication.getInstance().editor.commit();

                    // A cancel during parsing skips the rebuild, though the entries and the stamp
                    // are already saved.
                    if (isCancelled()) {
                        return;
                    }
                    fragment.setupAdapter();
                } catch (JSONException e) {
                    EventReporter.reportError(e);
                    fragment.showCachedCategories();
                } catch (Exception e) {
                    EventReporter.reportError(e);
                    fragment.showCachedCategories();
                }
            } else {
                // An empty or missing body shows a notice and then binds whatever the list holds,
                // which may be the cached rows or nothing.
                fragment.showToast("No data found from web!!!");
                fragment.setupAdapter();
            }
        }
    }
    //endregion
}
