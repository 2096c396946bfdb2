/*
 * Shows the notification category list as the first page of the notification pager, and turns a
 * tap on a row into a jump to that category's tab. onCreateView reads cached categories from a
 * CategoryDatabase and either shows them or starts CategoryLoadTask to download the category JSON.
 * The task stores every downloaded entry in the database, keeps only the wanted names, replaces
 * the categories list and rebuilds the RecyclerView on the main thread. The categories list and
 * localStore are shared between the fragment and the task, and onDestroy cancels a running task
 * before it closes the database.
 */
package com.share.shareapp.wallpaper.notification;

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
public class Notification_Category extends Fragment {

    /**
     * Backs the list view; the load task swaps its contents with clear and addAll, and
     * setupRecyclerView then builds a new adapter over it.
     */
    private List<Category2> categories;
    RecyclerView recyclerView;
    /**
     * Opened in onCreateView and closed in onDestroy; the load task writes downloaded entries
     * through it, so it has to be open when the task's result arrives.
     */
    public CategoryDatabase localStore;
    /**
     * Kept so onDestroy can cancel a download that is still running.
     */
    CategoryLoadTask loadTask;
    /**
     * Must be a Notification_Fragment, because the row click listener casts it to call selectTab;
     * Notification_Fragment sets it when it builds this page and again in its pager's
     * instantiateItem.
     */
    public Fragment parentFragment;
    /**
     * False keeps the six notification category names; true keeps names starting with "Theme"
     * instead.
     */
    public boolean showThemes = false;
    private long lastRefreshTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.layout_category_theme, container, false);
        recyclerView = v.findViewById(R.id.recycler_view);
        categories = new ArrayList<>();
        // A view recreated for the same instance would otherwise leave the earlier database
        // connection open.
        if (localStore != null && !localStore.isClosed()) {
            localStore.closeDatabase();
        }
        localStore = new CategoryDatabase(getActivity());
        categories = localStore.loadNotificationCategories(true, false, null);
        // With nothing cached, the list is downloaded, or shown empty with a toast when offline.
        if (categories.size() == 0) {
            if (NetworkHelper.isNetworkConnected(getActivity())) {
                loadTask = new CategoryLoadTask(this);
                // The task reads only the first URL argument; a new cached thread pool is created
                // for each load.
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(),JniUtils.getCATEGORYURL());

            } else {
                Toast.makeText(getActivity(),"First Time Load Application from Internet ", Toast.LENGTH_SHORT).show();
                setupRecyclerView();
            }

        } else {
            // A missing timestamp defaults to the current time, so it reads as fresh and the
            // cached list is shown without a download.
            lastRefreshTime = MyApplication.getInstance().preferences.getLong("refreshTimeNotificationCategory",
                    System.currentTimeMillis());

            // reload from the server when the cached list is older than four hours
            if ((System.currentTimeMillis() - lastRefreshTime) > 14400000L) {
                loadTask = new CategoryLoadTask(this);
                loadTask.executeOnExecutor(Executors.newCachedThreadPool(),JniUtils.getCATEGORYURL());

            } else {
                setupRecyclerView();
            }
        }
        return v;
    }

    /**
     * Downloads the category JSON off the main thread and hands it to parseCategories from
     * onPostExecute, which runs on the main thread. The fragment is held through a WeakReference,
     * so the task does not keep a collected fragment alive, and its result is then dropped.
     */
    private static class CategoryLoadTask extends AsyncTask<String, Void, String> {
        private WeakReference<Notification_Category> categoryRef;

        public CategoryLoadTask(Notification_Category fragment) {
            categoryRef = new WeakReference<>(fragment);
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
            parseCategories(jsonString);
        }

        /**
         * Returns null without any network work when the task was cancelled before it started;
         * parseCategories treats null like an empty response.
         */
        protected String fetchJson(String... urlPath) {
            if (isCancelled()) {
                return null;
            }
            return NetworkHelper.downloadText(urlPath[0]);
        }

        /**
         * Handles the response: a null or empty body shows a toast and the current list, and a
         * parsed body is stored, filtered and shown.
         */
        protected void parseCategories(String result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            if (categoryRef == null) {
                return;
            }
            // Stops here when the fragment has already been collected.
            final Notification_Category fragment = categoryRef.get();
            if (fragment == null) {
                return;
            }
            if (result == null || result.length()==0) {
                fragment.showMessage("No data found from web!!!");
                fragment.setupRecyclerView();
                return;
            }
            try {
                // Expects a top-level object with a "MaterialWallpaper" array. A missing key in
                // any entry throws JSONException, which stops the loop and shows the list that
                // was loaded before.
                JSONArray contentArray = new JSONObject(result).getJSONArray("MaterialWallpaper");
                List<Category2> parsed = new ArrayList<>();
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject jsonObj = contentArray.getJSONObject(i);
                    Category2 category2 = new Category2();
                    // Every entry is stored in the database, whatever the filter below decides, so
                    // later database reads see the whole response and not only the rows this page
                    // keeps.
                    fragment.localStore.insertCategory(new Category2(jsonObj.getString("cid"),
                            jsonObj.getString("category_name"), jsonObj.getString("category_image")));
                    category2.setCatName(jsonObj.getString("category_name"));
                    category2.setCatId(jsonObj.getString("cid"));
                    category2.setCatImage(jsonObj.getString("category_image"));
                    String tmp = jsonObj.getString("category_name");
                    // Names must match exactly: "notification#Pop" is kept, while
                    // "notification#Pop#Beat" is not; the type pages match by prefix instead.
                    if(!fragment.showThemes ) {
                        if(tmp != null && !tmp.isEmpty() &&
                                (tmp.equals("notification#iPhone") ||
                                        tmp.equals("notification#Galaxy") ||
                                        tmp.equals("notification#Nokia") ||
                                        tmp.equals("notification#Pop") ||
                                        tmp.equals("notification#Classic") ||
                                        tmp.equals("notification#Rock"))) {
                            parsed.add(category2);
                        }
                    } else {
                        // In theme mode any name beginning with "Theme", such as "Theme1", is
                        // kept.
                        if (tmp != null && !tmp.isEmpty() && tmp.startsWith("Theme")) {
                            parsed.add(category2);

                        }
                    }
                }

                // The list is replaced only after the whole array has parsed, so a failure partway
                // leaves the earlier list on screen, though the entries already inserted stay in
                // the database.
                fragment.categories.clear();
                fragment.categories.addAll(parsed);
                // The timestamp is saved once the response has been parsed, so it counts as a
                // refresh for the next four hours.
                MyApplication.getInstance().editor.putLong("refreshTimeNotificationCategory", System.currentTimeMillis());
                MyApplication.getInstance().editor.commit();

                if (isCancelled()) {
                    return;
                }

                fragment.setupRecyclerView();
            } catch (JSONException e) {
                EventReporter.reportError(e);
                fragment.setupRecyclerView();
            }catch (Exception e) {
                EventReporter.reportError(e);
            }
        }
    }

 @Override
 public void onDestroy() {
     try {
         // Only a running task is cancelled; cancel(true) interrupts the download thread, and
         // AsyncTask then calls onCancelled instead of onPostExecute.
         if (loadTask != null && !loadTask.isCancelled() &&
                 loadTask.getStatus() == AsyncTask.Status.RUNNING) {
             loadTask.cancel(true);
             loadTask = null;
         }
     } catch (Exception e) {
         EventReporter.reportError(e);
     }
     try {
         // Closed after the task is cancelled; the null marks the store as gone until the next
         // onCreateView opens a new one.
         if (localStore != null && !localStore.isClosed()) {
             localStore.closeDatabase();
         }
         localStore = null;
     } catch (Exception e) {
         EventReporter.reportError(e);
     }
     super.onDestroy();
 }

    /**
     * Builds a fresh list over categories; it returns without work when the fragment is no longer
     * attached, which can happen when a download finishes late.
     */
    public void setupRecyclerView() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A single span makes the grid a plain vertical list.
        GridLayoutManager lLayout = new GridLayoutManager(activity, 1);

        recyclerView.setLayoutManager(lLayout);
        recyclerView.setNestedScrollingEnabled(true);
        WallpaperCategoryRecycleAdapater rcAdapter = new WallpaperCategoryRecycleAdapater(activity, categories,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // map the clicked category row to its tab in the parent pager
                            int tag = (Integer) view.getTag();
                            int idx = 0;
                            // Worked mapping: tag 0 opens tab 4 (Galaxy), 1 opens 3 (iPhone), 2
                            // opens 5 (Pop), 3 opens 6 (Classic) and 4 opens 7 (Rock); any other
                            // tag leaves idx at 0, the categories tab. A null or non-Integer tag
                            // throws and is reported.
                            switch (tag) {
                                case 0:
                                    idx = 4;
                                    break;
                                case 1:
                                    idx = 3;
                                    break;
                                case 2:
                                    idx = 5;
                                    break;
                                case 3:
                                    idx = 6;
                                    break;
                                case 4:
                                    idx = 7;
                                    break;
                            }
                            ((Notification_Fragment)parentFragment).selectTab(idx);
                        } catch (Exception e) {
                            EventReporter.reportError(e);
                        }
                    }
                });

        recyclerView.setAdapter(rcAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
    }

    /**
     * Shows a long toast, skipped once the fragment is detached so that a late task result never
     * toasts without an activity.
     */
    public void showMessage(final String message) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
