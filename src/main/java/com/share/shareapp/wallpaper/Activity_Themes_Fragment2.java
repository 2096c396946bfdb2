/*
 * Shows theme categories for one name prefix, passed in the fragment arguments, in a two-column
 * grid backed by a local category database and a remote JSON feed. onCreate reads the prefix.
 * onCreateView loads cached categories for that prefix and downloads when none are cached.
 * Otherwise it shows the cache and downloads again if that prefix's stored refresh time is more
 * than four hours old; a fresh cache is shuffled when a saved preference asks for it. The nested
 * loader downloads on a worker thread, stores every category, keeps the matching ones in response
 * order, saves the refresh time and rebuilds the grid. Tapping a cell records the category name in
 * ThemeSelection and opens the theme item screen.
 */
package com.share.shareapp.wallpaper;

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

public class Activity_Themes_Fragment2 extends Fragment implements VoidCallback {
    NetworkHelper networkHelper;
    GridView grid;
    /**
     * Categories currently shown. populateGrid replaces this with the list it gives the adapter,
     * so click positions index it directly.
     */
    List<Category2> themes;
    ThemeListAdapter adapter;
    List<KeyValue> items;
    ArrayList<String> titles;
    ArrayList<String> urls;
    FilteredThemeCategoryLoader loadTask;
    public CategoryDatabase categoryDb;
    private Category2 selectedTheme;
    /**
     * Overrides the prefix filter in the loader: when true only names starting with "Theme" are
     * kept. It is public and only read in this class.
     */
    public boolean themeMode = false;
    String titleArray[];
    String urlArray[];
    /**
     * Name prefix from the "message" argument. It selects the cached rows, filters downloads and
     * forms the per-prefix refresh-time key. It stays empty when the arguments are missing.
     */
    private String categoryName = "";
    private int categoryId = 0;
    private int columnWidth;

    @Override
    public void onComplete() {
        try {
            if (adapter != null)
                this.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }
    /**
     * Sets the adapter's showAds flag and redraws, without touching themeMode. It has no effect
     * before the first populateGrid.
     */
    public void enableThemeMode(){
        try {
            if (adapter != null){
                adapter.showAds = true;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

	/**
	 * Clears showAds and redraws; this needs an adapter already built.
	 */
	public void disableThemeMode() {
        try {
            if (adapter != null){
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
            this.categoryId = getArguments().getInt("id");
            this.categoryName = getArguments().getString("message");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A fresh view is inflated on every call and is not kept in a field.
        View rootView = layoutInflater.inflate(R.layout.layout_themes, viewGroup, false);
        grid = rootView.findViewById(R.id.latest_grid);
        themes = new ArrayList<>();
        // The database is reopened when onDestroy has closed it or it was never created.
        if (categoryDb == null || categoryDb.isClosed()) {
            categoryDb = new CategoryDatabase(getActivity());
        }
        items = new ArrayList<>();
        titles = new ArrayList<>();
        urls = new ArrayList<>();
        titleArray = new String[titles.size()];
        urlArray = new String[urls.size()];
        networkHelper = new NetworkHelper(getActivity());
        // configureGrid reads the screen width through networkHelper, so it must run after
        // networkHelper is assigned.
        configureGrid();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedTheme = themes.get(position);
                String catId = selectedTheme.getCatId();
                ThemeSelection.currentTheme = selectedTheme.getCatName();
                // The opened activity gets no extras; the category name reaches it only through
                // these static fields.
                ThemeSelection.currentThemeName = selectedTheme.getCatName();
                Intent intent = new Intent(getActivity(), Activity_CategoryItem_Theme.class);
                startActivity(intent);
            }
        });
        // Cached categories are read for this fragment's prefix only.
        themes = categoryDb.loadNewThemeCategoriesByPrefix(true,
                categoryName);
        if (themes
                .size() == 0) {
            // With nothing cached it downloads, or without a connection it shows a notice and an
            // empty grid.
            if (NetworkHelper.isNetworkConnected(getActivity())) {
                loadTask = new FilteredThemeCategoryLoader(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                populateGrid();
            }
        } else {
            // The missing-key default is 0, so a prefix never refreshed always counts as stale:
            // its cache is shown, then downloaded again. Each prefix has its own key; for example,
            // prefix "newTheme#Love#" uses "refreshTimeThemeCategoryEachnewTheme#Love#".
            long lastRefreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeThemeCategoryEach" + categoryName, 0L);
            // Reload from the server when the cached categories are older than four hours
            if ((System.currentTimeMillis() - lastRefreshTime) > (4 * 60 * 60 * 1000)) {
                populateGrid();
                loadTask = new FilteredThemeCategoryLoader(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                // The saved shuffle_from_server flag overwrites the shared AppConfig value,
                // falling back to that value when nothing is saved. Shuffling happens only on this
                // fresh-cache path; downloaded lists keep response order.
                AppConfig.shuffleFromServer = MyApplication.getInstance().preferences.getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);
                if (AppConfig.shuffleFromServer == true) {
                    Collections.shuffle(themes);
                }
                populateGrid();
            }
        }
        return rootView;
	}

	public void onDestroy() {
        // Cancels the task only if it is still running, closes the database and releases the
        // adapter. Each step catches its own failure so the later ones still run.
        try {
            if (loadTask != null && !loadTask.isCancelled() && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            if (categoryDb != null) {
                if (!categoryDb.isClosed())
                    categoryDb.closeDatabase();
            }
            categoryDb = null;
        } catch (Exception ee) {
            EventReporter.reportError(ee);
        }
        if (adapter != null) {
            this.adapter.release();
            adapter = null;
        }
        super.onDestroy();
	}

    private void configureGrid() {
        // 8 dp converted to pixels, used for the outer padding and for the gap between cells.
        float paddingAndSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Two columns leave three 8 dp gaps. Example: on a 720 px screen at density 2, 8 dp = 16
        // px, so (720 - 48) / 2 = 336 px per column.
        columnWidth = (int) ((networkHelper.getScreenWidth() - ((3) * paddingAndSpacing)) / 2);
        grid.setNumColumns(2);
        grid.setColumnWidth(columnWidth);
        // NO_STRETCH keeps the computed width instead of letting the grid widen the columns.
        grid.setStretchMode(GridView.NO_STRETCH);
        int padding = (int) paddingAndSpacing;
        grid.setPadding(padding, padding, padding, padding);
        grid.setHorizontalSpacing((int) paddingAndSpacing);
        grid.setVerticalSpacing((int) paddingAndSpacing);
        // Nested scrolling is set once here rather than on every rebuild.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            grid.setNestedScrollingEnabled(true);
    }

    /**
     * Builds a new adapter on each call. Does nothing once the fragment has no activity, as when a
     * download finishes after the fragment is detached.
     */
    public void populateGrid() {
        FragmentActivity listener = getActivity();
        if (listener == null)
            return;
        // Reassigning themes keeps click lookups on the list the adapter actually shows.
        themes = ThemeStoreActivity.prepareCategories(themes);
        adapter = new ThemeListAdapter(listener, R.layout.lsv_item_gridwallpapertheme, themes, columnWidth, true, null);
        grid.setAdapter(this.adapter);
    }

    public void showToast(String msg) {
        FragmentActivity listener = getActivity();
        if (listener == null)
            return;
        Toast.makeText(listener, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Static, and holds the fragment through a WeakReference, so a pending download does not keep
     * a destroyed fragment in memory.
     */
    private static class FilteredThemeCategoryLoader extends AsyncTask<String, String, String> {

        private WeakReference<Activity_Themes_Fragment2> fragmentRef;

        public FilteredThemeCategoryLoader(Activity_Themes_Fragment2 categoryFragment) {
            fragmentRef = new WeakReference<Activity_Themes_Fragment2>(categoryFragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread; the URL is the first argument.
         */
        protected String doInBackground(String... args) {
            return fetch(args);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so parseResult may update the fragment's views.
            parseResult(result);
        }

        protected String fetch(String... params) {
            // A task cancelled before it starts skips the download and passes null on.
            if (isCancelled())
                return null;
            String url = params[0];
            return NetworkHelper.downloadText(url);
        }

        protected void parseResult(String result) {
            super.onPostExecute(result);
            // Stops if the task was cancelled, if the fragment was collected, or if nothing was
            // downloaded; only the last case shows a message.
            if (isCancelled()) {
                return;
            }
            if (fragmentRef == null)
                return;
            Activity_Themes_Fragment2 theActivity = fragmentRef.get();
            if (theActivity == null)
                return;
            if (result == null || result.length() == 0) {
                theActivity.showToast("No data found from web!!!");
                return;
            }
            try {
                JSONObject mainJson = new JSONObject(result);
                JSONArray jsonArray = mainJson.getJSONArray("MaterialWallpaper");
                JSONObject objJson;
                // The list is cleared first. A JSONException mid-loop would leave it partial, so
                // the catch below reloads it from the database.
                theActivity.themes.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);
                    Category2 category = new Category2();
                    // Every entry is stored in the database, whether or not it passes the filter
                    // below.
                    theActivity.categoryDb.insertCategory(new Category2(objJson.getString("cid"), objJson.getString("category_name"), objJson.getString("category_image")));
                    category.setCatName(objJson.getString("category_name"));
                    category.setCatId(objJson.getString("cid"));
                    category.setCatImage(objJson.getString("category_image"));
                    String categoryName = objJson.getString("category_name");
                    // With a prefix set, names must start with it. For example, "newTheme#Love#"
                    // keeps "newTheme#Love#Roses" and drops "newTheme#Nature#Sea". With no prefix
                    // the three default newTheme# prefixes apply, and themeMode replaces both
                    // filters with "Theme". Matches are appended, so they keep response order.
                    if (!theActivity.themeMode) {
                        if (theActivity.categoryName != null && !theActivity.categoryName.isEmpty()) {
                            if (categoryName != null && !categoryName.isEmpty() && (categoryName.startsWith(theActivity.categoryName))) {
                                theActivity.themes.add(category);
                            }
                        } else {
                            if (categoryName != null && !categoryName.isEmpty() && (categoryName.startsWith("newTheme#Nature#") || categoryName.startsWith("newTheme#Cartoon#") || categoryName.startsWith("newTheme#Love#"))) {
                                theActivity.themes.add(category);
                            }
                        }
                    } else {
                        if (categoryName != null && !categoryName.isEmpty() && (categoryName.startsWith("Theme"))) {
                            theActivity.themes.add(category);
                        }
                    }
                }
                // Saved under the per-category key once the whole response has been parsed.
                MyApplication.getInstance().editor.putLong("refreshTimeThemeCategoryEach" + theActivity.categoryName, System.currentTimeMillis()).commit();
                // The refresh time is already saved when a cancel is seen here.
                if (isCancelled()) {
                    return;
                }
                theActivity.populateGrid();
            } catch (JSONException e) {
                // Malformed JSON or a missing key falls back to the cached categories for the same
                // prefix.
                EventReporter.reportError(e);
                theActivity.themes = theActivity.categoryDb.loadNewThemeCategoriesByPrefix(true, theActivity.categoryName);
                theActivity.populateGrid();
            } catch (Exception e) {
                // Any other failure is only reported, and the grid keeps what it had.
                EventReporter.reportError(e);
            }
        }
    }
}
