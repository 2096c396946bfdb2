/*
 * Shows one tab of notification themes as a two-column grid and opens the theme screen for a
 * tapped item. Arguments from the parent choose the tab: a prefix such as "notification#Pop#"
 * filters by name, and for tabs without a prefix the latest flag decides whether matches keep the
 * server's order or are reversed. onCreateView reads cached items from a CategoryDatabase and
 * either shows them, shuffled when the stored setting asks, or starts ThemeLoadTask, whose result
 * is stored, filtered into items and shown through setupAdapter. While this tab is the primary
 * page, the parent pager sets the adapter's showAds flag and registers the fragment as the
 * activity's VoidCallback.
 */
package com.share.shareapp.wallpaper.notification;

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

public class Notification_Each_Type_Fragment extends Fragment implements VoidCallback {
    private GridView gridView;

    /**
     * Opened in onCreateView and closed in onDestroy; the load task writes through it and, on a
     * parse failure, reads this tab's cached rows back from it.
     */
    public CategoryDatabase localStore;

    /**
     * The last tapped item; its name is copied into ThemeSelection before the theme screen opens.
     */
    private Category2 selectedItem;
    /**
     * Used here for the screen width in setupGridLayout.
     */
    private NetworkHelper networkHelper;
    private String[] nameArray;
    private List<KeyValue> themeList;
    private String[] pathArray;
    private ArrayList<String> nameList;
    private ArrayList<String> idList;
    /**
     * False filters by the notification names; true keeps names starting with "Theme".
     */
    public boolean showThemes = false;
    private ThemeListAdapter adapter;
    /**
     * Kept so onDestroy can cancel a running download.
     */
    ThemeLoadTask loadTask;
    /**
     * From the "isLatest" argument: the latest tab appends matches in response order, and the
     * other tab without a prefix puts each new match first.
     */
    public boolean latest = true;
    /**
     * Set by Notification_Fragment and passed to each adapter this fragment builds, so it has to
     * be assigned before setupAdapter runs; it is null if the parent could not create the player.
     */
    public MusicPlayer musicPlayer = null;

    /**
     * From the "id" argument, which is 0 for every tab Notification_Fragment builds.
     */
    private int categoryId = 0;
    /**
     * Name prefix for this tab, such as "notification#Rock#"; it is null for the latest tabs,
     * which pass no "message", and stays "" only when the arguments cannot be read.
     */
    private String prefix = "";
    /**
     * The list the grid shows; onCreateView, the load task, setupAdapter and the click listener
     * all read or replace this field, so the listener always indexes the current list.
     */
    private List<Category2> items;
    /**
     * Pixel width of each of the two columns, computed in setupGridLayout before any adapter is
     * built.
     */
    private int columnWidth = 0;

    /**
     * Called through the activity's callback while this tab is primary; it redraws the grid from
     * the adapter's current data.
     */
    @Override
    public void onComplete() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Called by the parent pager when this tab becomes the primary page; it turns on the adapter's
     * showAds flag and redraws, and does nothing while no adapter exists yet.
     */
    public void enableSelectMode() {
        try {
            if (adapter != null) {
                adapter.showAds = true;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Called when another page becomes primary; it clears showAds again.
     */
    public void disableSelectMode() {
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
            // A key the tab did not set gets the Bundle default: the latest tabs read id 0 and a
            // null message, and the category tabs read isLatest as false. With no arguments at all
            // the read throws, is reported, and the field defaults stay.
            categoryId = getArguments().getInt("id");
            prefix = getArguments().getString("message");
            latest = getArguments().getBoolean("isLatest");
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.layout_themes, container, false);
        gridView = v.findViewById(R.id.latest_grid);
        items = new ArrayList<>();
        // Closes a connection left from an earlier view of this same instance before a new one is
        // opened.
        if (localStore != null && !localStore.isClosed()) {
            localStore.closeDatabase();
        }
        localStore = new CategoryDatabase(getActivity());
        themeList = new ArrayList<>();
        nameList = new ArrayList<>();
        idList = new ArrayList<>();
        nameArray = new String[nameList.size()];
        pathArray = new String[idList.size()];
        networkHelper = new NetworkHelper(getActivity());
        // Runs before any adapter is built, because setupAdapter passes columnWidth to
        // ThemeListAdapter.
        setupGridLayout();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Position indexes items as last set by setupAdapter, the same list the adapter
                // was built on.
                selectedItem = items.get(position);
                selectedItem.getCatId();
                // Both static fields get the category name before the theme screen starts.
                ThemeSelection.currentTheme = selectedItem.getCatName();
                ThemeSelection.currentThemeName = selectedItem.getCatName();

                Intent trendingSelection = new Intent(getActivity(), Activity_CategoryItem_Theme.class);
                startActivity(trendingSelection);
            }
        });
        // Cached rows for this tab, selected in the database by latest and prefix.
        items = localStore.loadNotificationCategories(false, latest, prefix);
        if (items.size() == 0) {
            // Nothing cached: download when online, otherwise show an empty grid with a toast.
            if (NetworkHelper.isNetworkConnected(getActivity())) {
                loadTask = new ThemeLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(),JniUtils.getCATEGORYURL());


            } else {
                Toast.makeText(getActivity(),"First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                setupAdapter();
            }

        } else {
            // The key includes latest and prefix, so each tab has its own timer. For example, the
            // Pop tab uses "refreshTimeNotificationEachCategoryfalsenotification#Pop#". A latest
            // tab with a null prefix uses "refreshTimeNotificationEachCategorytruenull". A missing
            // key defaults to zero, which means stale.
            long lastRefreshTime = MyApplication.getInstance().preferences.getLong(
                    "refreshTimeNotificationEachCategory" + latest + prefix,
                    0L);
            // reload from the server when the cached list is older than eight hours
            if ((System.currentTimeMillis() - lastRefreshTime) > 28800000L) {
                loadTask = new ThemeLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(), JniUtils.getCATEGORYURL());
            } else {
                // The stored setting overwrites the static default; only cached lists reach this
                // shuffle, while a fresh download is shown in parsed order.
                AppConfig.shuffleFromServer = MyApplication.getInstance().preferences.
                        getBoolean("shuffle_from_server", AppConfig.shuffleFromServer);
                if(AppConfig.shuffleFromServer) {
                    Collections.shuffle(items);
                }
                setupAdapter();
            }
        }
        return v;
    }

    /**
     * Same download-then-parse flow as the category page's task, holding the fragment weakly so
     * that a collected fragment drops the result.
     */
    private static class ThemeLoadTask extends AsyncTask<String, Void, String> {
        private WeakReference<Notification_Each_Type_Fragment> fragmentRef;

        public ThemeLoadTask(Notification_Each_Type_Fragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urlPath) {
            return fetchJson(urlPath);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            parseThemes(jsonString);
        }

        /**
         * Returns null without network work when cancelled early; parseThemes treats null like an
         * empty body.
         */
        protected String fetchJson(String... urlPath) {
            if (isCancelled()) {
                return null;
            }
            return NetworkHelper.downloadText(urlPath[0]);
        }

        /**
         * Runs on the main thread with the downloaded body and rebuilds items from it.
         */
        protected void parseThemes(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (fragmentRef == null) {
                return;
            }
            final Notification_Each_Type_Fragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (result == null || result.length()==0) {
                fragment.showMessage("No data found from web!!!");
                fragment.setupAdapter();
                return;
            }
            try {
                JSONArray contentArray = new JSONObject(result).getJSONArray("MaterialWallpaper");
                // Items are cleared before the loop, so a JSONException partway would leave a
                // partial list; the JSON catch below replaces it with the cached rows.
                fragment.items.clear();
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject jsonObj = contentArray.getJSONObject(i);
                    Category2 category2 = new Category2();
                    // Every entry is stored, not only the ones this tab keeps.
                    fragment.localStore.insertCategory(new Category2(jsonObj.getString("cid"),
                            jsonObj.getString("category_name"), jsonObj.getString("category_image")));
                    category2.setCatName(jsonObj.getString("category_name"));
                    category2.setCatId(jsonObj.getString("cid"));
                    category2.setCatImage(jsonObj.getString("category_image"));
                    String tmp = jsonObj.getString("category_name");
                    if (!fragment.showThemes) {
                        // Prefixed tabs keep names starting with the prefix, in response order:
                        // with "notification#Pop#", "notification#Pop#Beat" is kept and
                        // "notification#Popular" is not.
                        if(fragment.prefix != null && !fragment.prefix.isEmpty()) {
                            if(tmp != null && !tmp.isEmpty() && tmp.startsWith(fragment.prefix)) {
                                fragment.items.add(category2);
                            }
                        } else if(tmp != null && !tmp.isEmpty() && (tmp.startsWith("notification#iPhone#") ||
                                tmp.startsWith("notification#Galaxy#") ||
                                tmp.startsWith("notification#Nokia#") ||
                                tmp.startsWith("notification#Pop#") ||
                                tmp.startsWith("notification#Classic#") ||
                                tmp.startsWith("notification#Rock#"))) {
                            // Worked order: for a response A, B, C that all match, the latest tab
                            // shows A, B, C and the other tab without a prefix shows C, B, A.
                            if(fragment.latest) {
                                fragment.items.add(category2);
                            }else{
                                fragment.items.add(0, category2);
                            }
                        }

                    } else {
                        if (tmp != null && !tmp.isEmpty() && tmp.startsWith("Theme")) {
                            if(fragment.latest) {
                                fragment.items.add(category2);
                            }else{
                                fragment.items.add(0, category2);
                            }
                        }
                    }
                }

                // Saved only after a full parse, under the same per-tab key that onCreateView
                // checks.
                MyApplication.getInstance().editor.putLong(
                        "refreshTimeNotificationEachCategory" + fragment.latest + fragment.prefix,
                        System.currentTimeMillis());
                MyApplication.getInstance().editor.commit();

                if (isCancelled()) {
                    return;
                }

                fragment.setupAdapter();
            } catch (JSONException e) {
                EventReporter.reportError(e);
                // On bad JSON the grid falls back to the cached rows for this tab.
                fragment.items = fragment.localStore.loadNotificationCategories(false, fragment.latest, fragment.prefix);
                fragment.setupAdapter();
            }catch (Exception e) {
                // Other failures are only reported, and the grid keeps whatever adapter it had.
                EventReporter.reportError(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Only a running task is cancelled; cancel(true) interrupts the download, and
            // AsyncTask then skips onPostExecute.
            if (loadTask != null && !loadTask.isCancelled() &&
                    loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadTask.cancel(true);
                loadTask = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        try {
            if (localStore != null && !localStore.isClosed()) {
                localStore.closeDatabase();
            }
            localStore = null;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        // The adapter is released and set to null, so the select-mode calls and onComplete skip it
        // afterwards.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        super.onDestroy();
    }
    /**
     * Lays out two fixed columns with 8dp of padding around and between them.
     */
    private void setupGridLayout() {
        final float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // Three gaps share the width: the left edge, the middle and the right edge. For a 1080 px
        // screen at density 3, padding is 24 px and each column is (1080 - 72) / 2 = 504 px.
        columnWidth = (int) ((networkHelper.getScreenWidth() - 3 * padding) / 2);
        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        // With no stretching, the columns keep the computed width.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
        // Nested scrolling on views needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
    }


    /**
     * Returns without work once the fragment is detached, which matters when a download finishes
     * after it has left its activity. arrangeItems replaces items, so the adapter and the click
     * listener share the rearranged list.
     */
    public void setupAdapter() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        items = ThemeStoreActivity.arrangeItems(items , 7);
        adapter = new ThemeListAdapter(activity, R.layout.lsv_item_gridwallpapertheme,
                items, columnWidth, false, musicPlayer);
        gridView.setAdapter(adapter);
    }

    /**
     * Shows a long toast, skipped when the fragment is detached.
     */
    public void showMessage(final String message) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
