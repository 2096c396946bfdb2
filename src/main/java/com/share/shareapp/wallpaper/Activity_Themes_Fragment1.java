/*
 * Shows theme categories in a two-column grid, filled from a local category database and refreshed
 * from a remote JSON feed. onCreateView reads cached categories first. When there are none it
 * starts a background download; when there are some it shows them and downloads again only if the
 * stored refresh time is more than four hours old. The nested loader downloads on a worker thread.
 * Back on the main thread it stores every category in the database, keeps the ones whose names
 * match the fragment's prefixes, records the refresh time and rebuilds the grid through
 * populateGrid. Tapping a cell records the category name in ThemeSelection and opens the theme
 * item screen.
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

public class Activity_Themes_Fragment1 extends Fragment implements VoidCallback {

    private View rootView;
    NetworkHelper networkHelper;
    GridView grid;
    /**
     * Categories currently shown. populateGrid replaces this with the list it hands to the
     * adapter, so grid positions index this list directly.
     */
    List<Category2> themes;
    ThemeListAdapter adapter;
    List<KeyValue> items;
    ArrayList<String> titles;
    ArrayList<String> urls;
    ThemeCategoryLoader loadTask;
    public CategoryDatabase categoryDb;
    private Category2 selectedTheme;
    /**
     * Chooses the loader's name filter: false keeps the three newTheme# prefixes, true keeps names
     * starting with "Theme". It is public and only read in this class.
     */
    public boolean themeMode = false;
    String titleArray[];
    String urlArray[];
    /**
     * Pixel width of one grid cell, computed in configureGrid and passed to every adapter that
     * populateGrid creates.
     */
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
     * Turns the adapter's showAds flag on and redraws. themeMode, which drives the loader's
     * filter, is left as it is. Does nothing before the first populateGrid.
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
	 * Turns showAds off and redraws; like enableThemeMode it has no effect until an adapter
	 * exists.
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

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A retained view may still be attached to its old container, so it is detached before a
        // new layout is inflated to replace it.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        rootView = layoutInflater.inflate(R.layout.layout_themes, viewGroup, false);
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
                // position indexes themes, which is the same list the adapter was built from.
                selectedTheme = themes.get(position);
                String catId = selectedTheme.getCatId();
                // The opened activity gets no extras; the chosen category name reaches it only
                // through these static fields.
                ThemeSelection.currentTheme = selectedTheme.getCatName();
                ThemeSelection.currentThemeName = selectedTheme.getCatName();
                Intent intent = new Intent(getActivity(), Activity_CategoryItem_Theme.class);
                startActivity(intent);
            }
        });
        themes = categoryDb.loadNewThemeCategories(false);
        // With no cached categories it downloads them. Without a connection it shows a notice and
        // an empty grid.
        if (themes.size() == 0) {
            if (NetworkHelper.isNetworkConnected(getActivity())) {
                loadTask = new ThemeCategoryLoader(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                Toast.makeText(getActivity(), "First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                populateGrid();
            }
        } else {
            // With no saved time the default is the current time, so the difference is near zero
            // and a cache that was never refreshed counts as fresh. Four hours is 14,400,000 ms. A
            // cache saved five hours ago (18,000,000 ms) is shown first and then replaced when the
            // download finishes.
            long lastRefreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeThemeFragment1", System.currentTimeMillis());
            // Reload from the server when the cached categories are older than four hours
            if ((System.currentTimeMillis() - lastRefreshTime) > (4 * 60 * 60 * 1000)) {
                populateGrid();
                loadTask = new ThemeCategoryLoader(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                populateGrid();
            }
        }
        return rootView;
	}

	/**
	 * Cancels the task only if it is still running, closes the database and releases the adapter.
	 * Each step catches its own failure so the later steps still run.
	 */
	public void onDestroy() {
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
        // 8 dp converted to pixels, used both for the outer padding and for the gap between cells.
        float paddingAndSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Two columns leave three 8 dp gaps: left padding, middle spacing and right padding.
        // Example: on a 1080 px screen at density 3, 8 dp = 24 px, so (1080 - 72) / 2 = 504 px per
        // column.
        columnWidth = (int) ((networkHelper.getScreenWidth() - ((3) * paddingAndSpacing)) / 2);
        grid.setNumColumns(2);
        grid.setColumnWidth(columnWidth);
        // NO_STRETCH keeps the computed width instead of letting the grid widen the columns.
        grid.setStretchMode(GridView.NO_STRETCH);
        int padding = (int) paddingAndSpacing;
        grid.setPadding(padding, padding, padding, padding);
        grid.setHorizontalSpacing((int) paddingAndSpacing);
        grid.setVerticalSpacing((int) paddingAndSpacing);
    }

    /**
     * Builds a new adapter on every call. Does nothing once the fragment has no activity, as when
     * a download finishes late.
     */
    public void populateGrid() {
        FragmentActivity listener = getActivity();
        if (listener == null)
            return;
        // themes is reassigned so later clicks look up the same list the adapter shows.
        themes = ThemeStoreActivity.prepareCategories(themes);
        adapter = new ThemeListAdapter(listener, R.layout.lsv_item_gridwallpapertheme, themes, columnWidth, true, null);
        grid.setAdapter(this.adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            grid.setNestedScrollingEnabled(true);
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
    private static class ThemeCategoryLoader extends AsyncTask<String, String, String> {

        private WeakReference<Activity_Themes_Fragment1> fragmentRef;

        public ThemeCategoryLoader(Activity_Themes_Fragment1 categoryFragment) {
            fragmentRef = new WeakReference<Activity_Themes_Fragment1>(categoryFragment);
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
            // Runs on the main thread, so parseResult may touch the fragment's views.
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
            // Stops if the task was cancelled, if the fragment was collected, or if the download
            // returned nothing; only the last case shows a message.
            if (isCancelled()) {
                return;
            }
            if (fragmentRef == null)
                return;
            Activity_Themes_Fragment1 theActivity = fragmentRef.get();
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
                // The list is cleared before parsing. A JSONException part way through would leave
                // a partial list, so the catch below reloads it from the database.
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
                    if (!theActivity.themeMode) {
                        if (categoryName != null && !categoryName.isEmpty() && (categoryName.startsWith("newTheme#Nature#") || categoryName.startsWith("newTheme#Cartoon#") || categoryName.startsWith("newTheme#Love#"))) {
                            // Inserting at index 0 reverses response order: matching entries A, B,
                            // C end up as C, B, A.
                            theActivity.themes.add(0, category);
                        }
                    } else {
                        if (categoryName != null && !categoryName.isEmpty() && (categoryName.startsWith("Theme"))) {
                            theActivity.themes.add(0, category);
                        }
                    }
                }
                // Saved before the cancel check, so a task cancelled at this point still marks the
                // cache as fresh.
                MyApplication.getInstance().editor.putLong("refreshTimeThemeFragment1", System.currentTimeMillis()).commit();
                if (isCancelled()) {
                    return;
                }
                theActivity.populateGrid();
            } catch (JSONException e) {
                EventReporter.reportError(e);
                theActivity.themes = theActivity.categoryDb.loadNewThemeCategories(false);
                theActivity.populateGrid();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }
}
