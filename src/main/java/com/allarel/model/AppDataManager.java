/*
 * Keeps one in-process model of the launcher: static maps of installed launcher activities, split
 * by whether a mapped icon exists, and the user's layout of edge slots, hotseat, main screens and
 * folder contents, which is mirrored in the AppEdgeProvider database. loadFromDatabase builds the
 * layout collections from stored rows and must run before the edit callbacks, which dereference
 * them. reloadAll runs it, then starts an AsyncTask that queries the PackageManager into the app
 * maps, applies the theme wallpaper and rebuilds the ShortCutManager lists and folder icons.
 * Package broadcasts and the listener callbacks both edit the layout, and most edits change the
 * map entry and the matching database row in the same step. A finished scan broadcasts
 * MyApplication.updateListAction so other components can re-read the static fields.
 */
package com.allarel.model;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.allarel.model.bean.AppInfo;
import com.allarel.model.db.AppEdgeProvider;
import com.allarel.model.factory.ActivityResolver;
import com.allarel.model.factory.AppInfoFactory;
import com.allarel.model.framework.AppEnvironmentChangeListener;
import com.allarel.model.framework.AppStatusChangeListener;
import com.allarel.model.layout.AppLayoutLoader;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.carousel.Carousel;
import com.allarel.carousel.TileRing;
import com.allarel.util.AppUtils;
import com.allarel.util.CollectionUtils;
import com.allarel.util.CollectionUtils.AppInfoAction;
import com.allarel.util.CollectionUtils.AppInfoCallback;
import com.allarel.util.CollectionUtils.AppInfoEntryAction;
import com.allarel.util.CollectionUtils.EntryAction;
import com.allarel.util.DesktopConfig;
import com.allarel.util.InstallDateComparator;
import com.allarel.util.LabelComparator;
import com.google.gson.reflect.TypeToken;
import com.share.AppConfig;
import com.share.LazyValue;
import com.share.data.app.MyApplication;
import com.share.shareapp.JsonUtil;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;

public class AppDataManager implements AppEnvironmentChangeListener,
        AppStatusChangeListener {

    /**
     * Shared preferences owned by MyApplication; rebuildAppLists reads the hidden-component list
     * stored under "HideAppsList" from it.
     */
    private SharedPreferences prefs;
    /**
     * Editor shared with MyApplication; reloadAll commits after every put, so each setting is
     * written as soon as it is set.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Drawable resource ids keyed by "package/class" component strings. This class reads it in
     * loadLauncherApps, fillEdgeApp, fillScreenApp and rebuildAppLists, and empties it only in
     * onTerminate. A missing key leaves drawableId at -1 in loadLauncherApps and unchanged in the
     * fill methods.
     */
    public static ConcurrentSkipListMap<String, Integer> iconIdMap;

    /**
     * Every launcher activity found by the last scan, keyed by AppUtils.getComponentKey.
     * loadLauncherApps only adds absent keys, so callers clear it first when entries must be
     * rebuilt.
     */
    public static ConcurrentSkipListMap<String, AppInfo> allApps;
    /**
     * Partitions of allApps by drawableId, rebuilt on every scan: entries with a mapped icon go to
     * appsWithIcon, which also receives the two built-in entries keyed with a ":" separator, and
     * the rest go to appsWithoutIcon.
     */
    public static ConcurrentSkipListMap<String, AppInfo> appsWithIcon;
    public static ConcurrentSkipListMap<String, AppInfo> appsWithoutIcon;

    /**
     * Fixed list of 15 edge slots indexed by position; an empty slot holds an add-button item
     * instead of null, so index lookups stay valid. Null until loadFromDatabase first runs.
     */
    public static ArrayList<AppInfo> edgeApps;
    /**
     * Hotseat items keyed by position, loaded from the rows stored under screen id 0.
     */
    public static ConcurrentSkipListMap<Integer, AppInfo> hotseatApps;
    /**
     * Main-screen items as screen id to (position to item). Items of type 2 are folders whose
     * getContainer() value is the key of their contents in folderScreenApps.
     */
    public static ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> mainScreenApps;
    /**
     * Folder contents as container id to (position to item); the "screen" argument of the folder
     * methods below is this container id.
     */
    public static ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> folderScreenApps;

    /**
     * Most recently started scan; refreshApps checks its status to choose between starting a new
     * task and flagging a rerun.
     */
    private AppLoadTask loadTask;

    private AppLayoutLoader layoutLoader;

    /**
     * True from startLoadTask until a finished task finds no queued rerun; chained reruns keep it
     * true throughout.
     */
    private boolean loading;

    /**
     * Set when refreshApps is called while a task is pending or running; onLoadFinished consumes
     * it by starting exactly one more task.
     */
    private boolean reloadPending = false;

    /**
     * Lazily created singleton; create() builds it through newInstance(), the only caller of the
     * private constructor.
     */
    private static final LazyValue<AppDataManager> instanceHolder = new LazyValue<AppDataManager>() {

        @Override
        protected AppDataManager create() {
            return newInstance();
        }

        protected AppDataManager newInstance() {
            return new AppDataManager();
        }

    };

    /**
     * The move callbacks below call back into the manager through this accessor and reach the same
     * instance.
     */
    public static AppDataManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * Maps each package broadcast to an op code and acts on it. Traced: ADDED with EXTRA_REPLACING
     * false gives 1, a full reload plus an update-list broadcast; REMOVED with false gives 3, the
     * same after stripping the package from the layout; CHANGED, or ADDED with true, gives 2, a
     * rescan of launcher apps only; REMOVED with true gives 0 and nothing is done, leaving the
     * work to the ADDED broadcast that follows a package update.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("BroadcastReceiver", "onReceive " + action);
            // A broadcast without an action has nothing to match, so it is dropped.
            if (action == null) {
                return;
            }

            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)
                    || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Uri data = intent.getData();
                // For a "package:" URI the scheme-specific part is the bare package name.
                String packageName = data.getSchemeSpecificPart();
                Log.i("BroadcastReceiver", "packageName " + packageName);
                final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                // An empty name cannot match any stored item, so the broadcast is ignored.
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }

                // 0 means no work; the switch below is skipped for it.
                int op = 0;
                if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                    op = 2;
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    op = replacing ? 0 : 3; // Adding an update
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    op = replacing ? 2 : 1;
                }
                Log.i("BroadcastReceiver", "op " + op);
                if (op != 0) {
                    switch (op) {
                        case 1: // PACKAGE_ADDED
                        case 3: // PACKAGE_REMOVED
                        case 4:
                            // Removal deletes the package's items and rows before reloadAll, so
                            // loadFromDatabase then reads a layout that no longer contains them.
                            if (op == 3 || op == 4) {
                                removePackageApps(packageName);
                            }
                            // reloadAll rebuilds layout, launcher list and folder icons; the
                            // broadcast after it is sent at once, before the asynchronous scan
                            // started inside reloadAll finishes, and that scan sends its own
                            // broadcast when done.
                            reloadAll(false);

                            // notify listeners that the app list changed
                            Intent i = new Intent();
                            i.setAction(MyApplication.updateListAction);
                            MyApplication.getInstance().sendBroadcast(i);

                            break;
                        case 2: // PACKAGE_CHANGED or package replaced
                            // loadLauncherApps keeps existing keys, so the map is emptied to make
                            // the rescan rebuild every entry with current labels and icon ids.
                            allApps.clear();
                            refreshApps();
                            break;
                    }
                }
            }
        }
    };

    /**
     * Creates the app maps and registers the package receiver; the layout collections stay null
     * until loadFromDatabase. Errors are reported instead of thrown, so getInstance still yields
     * an object even if setup stops partway.
     */
    private AppDataManager() {
        try {

            // Preferences and editor are shared with MyApplication rather than opened here.
            prefs = MyApplication.getInstance().preferences;
            prefsEditor = MyApplication.getInstance().editor;

            // A ConcurrentSkipListMap built with a comparator uses it for both ordering and key
            // equality, so lookups here follow LabelComparator rather than String.equals.
            iconIdMap = new ConcurrentSkipListMap<String, Integer>(
                    new LabelComparator());

            allApps = new ConcurrentSkipListMap<String, AppInfo>();
            appsWithIcon = new ConcurrentSkipListMap<String, AppInfo>();
            appsWithoutIcon = new ConcurrentSkipListMap<String, AppInfo>();

            layoutLoader = new AppLayoutLoader(MyApplication.getInstance());

            // Registration is wrapped separately; a failure leaves the maps above in place and
            // only loses broadcast updates.
            try {
                final IntentFilter packageFilter = new IntentFilter();
                packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry "package:" URIs, and a filter with actions but no data
                // scheme would not match them.
                packageFilter.addDataScheme("package");
                // listen for package installs, removals and changes
                MyApplication.getInstance().registerReceiver(packageReceiver, packageFilter);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    // deleting app at screen from menu
    private void removeMainScreenItem(final int screen, final int position) {
        // CollectionUtils.callItem hands the item at (screen, position) to the callback. A
        // shortcut (type 1) loses its database row; a folder (type 2) also loses its FolderIcon,
        // its contents map in folderScreenApps and its stored folder via removeFolder. Items of
        // other types are removed from memory only.
        CollectionUtils.callItem(mainScreenApps, screen, position, new AppInfoCallback() {

            @Override
            public void accept(AppInfo info) {
                // remove item
                mainScreenApps.get(screen).remove(position);

                // if it's a shortcut - remove it from database
                if (info.getItemType() == 1) {
                    AppEdgeProvider provider = AppEdgeProvider
                            .getInstance(MyApplication.getInstance());
                    provider.removeAppAtScreen(info);

                }else if (info.getItemType() == 2) {
                    // Folder icons are matched by container id. The loop breaks right after
                    // removing, because advancing the for-each iterator over a just-modified
                    // ArrayList, the kind rebuildFolderIcons creates, throws
                    // ConcurrentModificationException.
                    for (FolderIcon folder : ShortCutManager.folderIcons) {
                        if (folder.appInfo2.getContainer() == info.getContainer()) {
                            ShortCutManager.folderIcons.remove(folder);
                            folderScreenApps.remove(folder.appInfo2.getContainer());
                            break;
                        }
                    }

                    AppEdgeProvider provider = AppEdgeProvider
                            .getInstance(MyApplication.getInstance());
                    provider.removeFolder(info);

                    return;
                }

            }
        });
    }

    // deleting shortcut on screen
    private void deleteMainScreenShortCut(final int screen, final int position) {
        // Removes whatever sits at (screen, position), without checking its type, and deletes the
        // row by location; appShortCutMove uses it to vacate the source slot before placing the
        // item elsewhere.
        Log.d("loadFolder", "deleteShortCut " + screen + " " + position);
        // remove item

        CollectionUtils.callItem(mainScreenApps, screen, position, new AppInfoCallback() {

            @Override
            public void accept(AppInfo info) {
                // remove item
                mainScreenApps.get(screen).remove(position);
                    AppEdgeProvider provider = AppEdgeProvider
                            .getInstance(MyApplication.getInstance());
                    provider.removeAppAtScreen(screen, position);

            }
        });
    }

    /**
     * Unlike the main-screen version there is no lookup: removing an absent key from the map
     * changes nothing, and the row delete for that location is still issued.
     */
    private void removeHotseatShortCut(final int screen, final int position) {
        hotseatApps.remove(position);
        AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication
                .getInstance());
        provider.removeAppAtScreen(screen, position);
    }

    // deleting shortcut from folder
    private void deleteFolderShortCut(final int screen, final int position) {
        // Same as deleteMainScreenShortCut but on folderScreenApps, where screen is the folder's
        // container id; appFolderShortCutMove uses it to vacate the source slot.
        Log.d("loadFolder", "deleteShortCut " + screen + " " + position);
        // remove item

        CollectionUtils.callItem(folderScreenApps, screen, position, new AppInfoCallback() {

            @Override
            public void accept(AppInfo info) {
                // remove item
                folderScreenApps.get(screen).remove(position);
                    AppEdgeProvider provider = AppEdgeProvider
                            .getInstance(MyApplication.getInstance());
                    provider.removeAppAtScreen(screen, position);

            }
        });
    }

    // placing an item on a main screen
    private void moveToMainScreen(final AppInfo appInfo, final int screen,
                          final int position) {
        // Writes appInfo to (screen, position), overwriting any item there, after setting its own
        // screen and position so updateAppInfo stores the new location. The callback ignores the
        // item it receives, and mainScreenApps.get(screen) must return a map at this point.
        CollectionUtils.callItemChecked(mainScreenApps, screen, position, true,
                new AppInfoCallback() {

                    @Override
                    public void accept(AppInfo info) {
                        appInfo.setScreen(screen);
                        appInfo.setPosition(position);
                        mainScreenApps.get(screen).put(position, appInfo);

                        AppEdgeProvider provider = AppEdgeProvider
                                .getInstance(MyApplication.getInstance());
                        provider.updateAppInfo(appInfo);

                    }
                });
    }

    // moving to folder
    private void moveToFolder(final AppInfo appInfo, final int screen,
                      final int position) {
        // Folder counterpart of moveToMainScreen: screen is a container id in folderScreenApps,
        // and the item's new screen and position are set before updateAppInfo stores it.
        CollectionUtils.callItemChecked(folderScreenApps, screen, position, true,
                new AppInfoCallback() {

                    @Override
                    public void accept(AppInfo info) {
                        appInfo.setScreen(screen);
                        appInfo.setPosition(position);
                        folderScreenApps.get(screen).put(position, appInfo);

                        AppEdgeProvider provider = AppEdgeProvider
                                .getInstance(MyApplication.getInstance());
                        provider.updateAppInfo(appInfo);

                    }
                });
    }

    /**
     * Removes one package from every layout area. Edge slots are reset to add buttons instead of
     * removed, keeping all 15 positions; folders come last so that removeEmptyFolders, called at
     * the end of removeFolderAppsOfPackage, can drop folders this removal emptied.
     */
    private void removePackageApps(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        replaceEdgeAppsOfPackage(packageName);
        removeHotseatAppsOfPackage(packageName);
        removeMainScreenAppsOfPackage(packageName);
        removeFolderAppsOfPackage(packageName);
    }

    /**
     * Walks every folder's contents and deletes the package's items from memory, through the
     * iterator CollectionUtils passes in, and from the database. Example: a folder holding two
     * apps of the package and one other keeps one item; a folder holding only the package's apps
     * ends up empty and is removed afterwards.
     */
    private void removeFolderAppsOfPackage(final String packageName) {
        CollectionUtils.forEachEntry(folderScreenApps,
                new EntryAction<Integer, ConcurrentSkipListMap<Integer, AppInfo>>() {

                    @Override
                    public void accept(Integer screenId,
                                       ConcurrentSkipListMap<Integer, AppInfo> screenApps,
                                       Iterator entryIter) {

                        CollectionUtils.forEachAppEntry(screenApps, new AppInfoAction() {

                            @Override
                            public void accept(Integer position, AppInfo info,
                                               Iterator iter) {
                                // equals is called on the argument, so items whose package name is
                                // null never match.
                                if (packageName.equals(info.getPackageName())) {
                                    iter.remove();
                                    AppEdgeProvider provider = AppEdgeProvider
                                            .getInstance(MyApplication
                                                    .getInstance());
                                    provider.removeAppAtScreen(info);

                                }
                            }
                        });
                    }
                });

        removeEmptyFolders();
    }

    /**
     * For each folder whose contents map is empty, removes that map entry, then scans every main
     * screen for folder items (type 2) whose container equals the folder id and removes each item,
     * its FolderIcon and its stored folder. Example: after the last app leaves folder 7, key 7
     * disappears from folderScreenApps and the folder item with container 7 disappears from its
     * screen.
     */
    private void removeEmptyFolders() {
        CollectionUtils.forEachEntry(folderScreenApps,
                new EntryAction<Integer, ConcurrentSkipListMap<Integer, AppInfo>>() {

                    @Override
                    public void accept(final Integer folderId,
                                       ConcurrentSkipListMap<Integer, AppInfo> screenApps,
                                       Iterator entryIter) {
                        if (screenApps.size() == 0) {
                            entryIter.remove();
                            CollectionUtils.forEachEntry(
                                    mainScreenApps,
                                    new EntryAction<Integer, ConcurrentSkipListMap<Integer, AppInfo>>() {

                                        @Override
                                        public void accept(
                                                Integer screenId,
                                                ConcurrentSkipListMap<Integer, AppInfo> screenApps,
                                                Iterator entryIter) {
                                            CollectionUtils.forEachAppEntry(screenApps,
                                                    new AppInfoAction() {

                                                        @Override
                                                        public void accept(
                                                                Integer position,
                                                                AppInfo info,
                                                                Iterator iter) {
                                                            if (info.getItemType() == 2
                                                                    && info.getContainer() == folderId) {
                                                                iter.remove();
                                                                // Same break-after-remove as in
                                                                // removeMainScreenItem, for the same iterator
                                                                // reason.
                                                                for (FolderIcon folder : ShortCutManager.folderIcons) {
                                                                    if (folder.appInfo2
                                                                            .getContainer() == info
                                                                            .getContainer()) {
                                                                        ShortCutManager.folderIcons
                                                                                .remove(folder);
                                                                        break;
                                                                    }
                                                                }
                                                                AppEdgeProvider provider = AppEdgeProvider
                                                                        .getInstance(MyApplication
                                                                                .getInstance());
                                                                provider.removeFolder(info);

                                                            }
                                                        }
                                                    });
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Edge slots of the package are replaced in place with add buttons for screen 2 through
     * resetEdgeItem, so the list keeps its size and the index-based walk stays valid;
     * resetEdgeItem also stores the placeholder row.
     */
    private void replaceEdgeAppsOfPackage(final String packageName) {
        CollectionUtils.forEachIndexedApp(edgeApps, new AppInfoAction() {

            @Override
            public void accept(Integer index, AppInfo info,
                               Iterator iter) {
                if (packageName.equals(info.getPackageName())) {
                    resetEdgeItem(edgeApps, index, 2);
                }
            }
        });
    }

    /**
     * Hotseat entries of the package are dropped from the map and their rows deleted; the freed
     * positions simply stay empty.
     */
    private void removeHotseatAppsOfPackage(final String packageName) {
        CollectionUtils.forEachAppEntry(hotseatApps, new AppInfoAction() {

            @Override
            public void accept(Integer position, AppInfo info,
                               Iterator iter) {
                if (packageName.equals(info.getPackageName())) {
                    iter.remove();
                    AppEdgeProvider provider = AppEdgeProvider
                            .getInstance(MyApplication.getInstance());
                    provider.removeAppAtScreen(info);

                }
            }
        });
    }

    /**
     * Main-screen items whose package matches are dropped and their rows deleted; apps inside
     * folders live in folderScreenApps and are handled by removeFolderAppsOfPackage.
     */
    private void removeMainScreenAppsOfPackage(final String packageName) {
        CollectionUtils.forEachEntry(mainScreenApps,
                new EntryAction<Integer, ConcurrentSkipListMap<Integer, AppInfo>>() {

                    @Override
                    public void accept(Integer screenId,
                                       ConcurrentSkipListMap<Integer, AppInfo> screenApps,
                                       Iterator entryIter) {

                        CollectionUtils.forEachAppEntry(screenApps, new AppInfoAction() {

                            @Override
                            public void accept(Integer position, AppInfo info,
                                               Iterator iter) {
                                if (packageName.equals(info.getPackageName())) {
                                    iter.remove();
                                    AppEdgeProvider provider = AppEdgeProvider
                                            .getInstance(MyApplication.getInstance());
                                    provider.removeAppAtScreen(info);

                                }
                            }
                        });
                    }
                });
    }

    /**
     * Empties every static collection and unregisters the receiver. All steps share one try, so an
     * exception in any of them skips the rest, unregistering included, and is only reported.
     */
    @Override
    public void onTerminate() {
        try {
            CollectionUtils.clearList(edgeApps);
            CollectionUtils.clearMap(hotseatApps);
            CollectionUtils.clearMap(mainScreenApps);
            CollectionUtils.clearMap(folderScreenApps);
            CollectionUtils.clearMap(allApps);
            CollectionUtils.clearMap(appsWithIcon);
            CollectionUtils.clearMap(appsWithoutIcon);
            CollectionUtils.clearMap(iconIdMap);

            MyApplication.getInstance().unregisterReceiver(packageReceiver);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Reloads everything, so labels are read again through loadLabel under the new locale.
     */
    @Override
    public void onLanguageChange() {
        reloadAll(false);
    }

    /**
     * Starts a background scan of launcher apps, or queues one rerun if a task is still pending or
     * running. Any number of calls during one run collapse into a single rerun: three calls while
     * a task runs set reloadPending three times and yield one extra task.
     */
    public void refreshApps() {
        try {
            if (loadTask == null) {
                startLoadTask();
            } else {
                if (loadTask.getStatus() == AsyncTask.Status.RUNNING
                        || loadTask.getStatus() == AsyncTask.Status.PENDING) {
                    // a task is still active, so load again after it has
                    // finished
                    reloadPending = true;
                } else {
                    startLoadTask();
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Each call creates a new cached thread pool to run the task; loading is set before starting
     * so isLoading reports true immediately.
     */
    private void startLoadTask() {
        setLoading(true);
        loadTask = new AppLoadTask();
        loadTask.executeOnExecutor(Executors.newCachedThreadPool(), "");
    }

    /**
     * Scans launcher activities into appInfoList and redistributes them into the two icon maps.
     * Entries already in appInfoList are kept, not replaced, so the caller decides freshness by
     * clearing it first. When called from AppLoadTask this runs on a pool thread and writes the
     * shared static maps.
     */
    public void loadLauncherApps(Context context,
                                 ConcurrentSkipListMap<String, AppInfo> appInfoList,
                                 ConcurrentSkipListMap<String, Integer> iconIdList,
                                 ConcurrentSkipListMap<String, AppInfo> appsWithIcon,
                                 ConcurrentSkipListMap<String, AppInfo> appsWithoutIcon) {
        // A null context or null target map returns before anything is cleared, so the icon maps
        // keep their previous contents.
        if (context == null) {
            return;
        }
        if (appInfoList == null) {
            return;
        }

        appsWithIcon.clear();
        appsWithoutIcon.clear();

        // Intent (android.content.Intent)
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        // The query below returns only activities that declare MAIN together with LAUNCHER.
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Package manager (android.content.pm.PackageManager)
        PackageManager pckManager = context.getPackageManager();

        // ResolveInfo (android.content.pm.ResolveInfo)
        List<ResolveInfo> apps = null;
        try {
            // If the query throws, apps stays null, the loop below throws at once and the outer
            // catch reports it; the scan then adds no apps, while the built-in entries and the
            // partition passes still run.
            apps = pckManager.queryIntentActivities(launcherIntent, 0);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Get all activities
            for (ResolveInfo ri : apps) {
                try {
                    // Each activity is handled in its own try, so one bad entry is reported and
                    // skipped without stopping the scan.
                    AppInfo appInfo = AppInfoFactory.createFromResolveInfo(ri);

                    // The icon map is keyed like AppUtils.getComponentKey ("package/class").
                    String key = appInfo.getPackageName()
                            + "/" + appInfo.getClassName();

                    Integer iconId = iconIdList.get(key);

                    // use the mapped icon only outside the default icon mode
                    if (AppConfig.iconType != AppConfig.defaultIconMode) {
                        // Traced: outside the default icon type, a mapped id of 42 sets drawableId
                        // 42, while a missing or -1 mapping gives -1; in the default mode every
                        // app gets -1 and therefore lands in appsWithoutIcon.
                        if (iconId != null && iconId != -1) {
                            appInfo.drawableId = iconId;
                        } else {
                            appInfo.drawableId = -1;
                        }
                    } else {
                        appInfo.drawableId = -1;
                    }

                    // The map key comes from the ResolveInfo, not from the AppInfo fields used for
                    // the icon lookup above.
                    String componentKey = AppUtils.getComponentKey(ri);

                    // An existing entry wins: a rescan without clearing leaves old AppInfo
                    // objects, labels and drawable ids in place, which is why reloadAll and the
                    // package receiver clear allApps first.
                    if (!appInfoList.containsKey(componentKey)) {
                        // Add to the list
                        appInfoList.put(componentKey, appInfo);
                    }
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }

        try {
            // Built-in entry for an activity of this app, put straight into appsWithIcon with a
            // fixed drawable, so it never enters appInfoList and never appears in appsWithoutIcon.
            // Its key joins package and class with ":", unlike the "package/class" icon-map keys.
            AppInfo clean = AppInfoFactory.createUnplacedAppItem(
                    context.getPackageName(),
                    "com.share.shareapp.clean.AppNeicunActivity",
                    context.getString(R.string.notify_action_clean));
            clean.drawableId = R.drawable.clean_icon;

            appsWithIcon
                    .put(MyApplication.getInstance().getPackageName()
                            + ":"
                            + "com.share.shareapp.clean.AppNeicunActivity",
                            clean);

        } catch (Exception e) {

            EventReporter.reportError(e);
        }

        try {
            // Second built-in entry, stored the same way with its own string and drawable; each
            // has its own try, so one failing does not drop the other.
            AppInfo theme = AppInfoFactory.createUnplacedAppItem(
                    context.getPackageName(),
                    "com.share.shareapp.wallpaper.ThemeStoreActivity",
                    context.getString(R.string.theme_settings));
            theme.drawableId = R.drawable.launcher_theme_ic_app_swap_wallpaper;

            appsWithIcon
                    .put(MyApplication.getInstance().getPackageName()
                            + ":"
                            + "com.share.shareapp.wallpaper.ThemeStoreActivity",
                            theme);

        } catch (Exception e) {

            EventReporter.reportError(e);
        }

        // Every entry in appInfoList lands in exactly one of the two maps: appsWithIcon when
        // drawableId is not -1, appsWithoutIcon when it is. Both maps were cleared at the start of
        // this method, so older entries do not remain.
        Set<Map.Entry<String, AppInfo>> appSet = appInfoList.entrySet();
        for (Map.Entry<String, AppInfo> appInfoEntry : appSet) {
            String key = appInfoEntry.getKey();
            AppInfo appInfo = appInfoEntry.getValue();

            if (appInfo.drawableId != -1) {
                appsWithIcon.put(key, appInfo);
            }
        }

        for (Map.Entry<String, AppInfo> appInfoEntry : appSet) {
            String key = appInfoEntry.getKey();
            AppInfo appInfo = appInfoEntry.getValue();

            if (appInfo.drawableId == -1) {
                appsWithoutIcon.put(key, appInfo);
            }
        }

    }

    /**
     * Runs loadLauncherApps off the main thread on the shared static maps, then on the main thread
     * broadcasts the update and starts any queued rerun. doInBackground and onPostExecute only
     * delegate to loadInBackground and onLoadFinished.
     */
    private class AppLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // AsyncTask calls onPostExecute on the main thread, so the broadcast and the rerun
            // decision happen there, after the background scan has returned.
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            onProgress(values);
        }

        protected String loadInBackground(String... params) {
            try {
                // Exceptions are reported and the task still completes normally, so onLoadFinished
                // still runs and settles the loading state.
                loadLauncherApps(MyApplication.getInstance(), allApps, iconIdMap, appsWithIcon, appsWithoutIcon);
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

            return "Executed";
        }

        protected void onProgress(Void... values) {

        }

        /**
         * Broadcasts first so listeners see the finished scan, then either starts the queued
         * rerun, keeping loading true, or clears loading. Example: refreshApps called once during
         * a run makes this call start a second task and reset the flag; that task's finish then
         * finds no flag and sets loading to false.
         */
        protected void onLoadFinished(String data) {
            try {
                // notify listeners that the app list changed
                Intent i = new Intent();
                i.setAction(MyApplication.updateListAction);
                MyApplication.getInstance().sendBroadcast(i);

                if (reloadPending) {
                    loadTask = new AppLoadTask();
                    // Started directly instead of through startLoadTask; loading is already true,
                    // so skipping setLoading changes nothing.
                    loadTask.executeOnExecutor(Executors.newCachedThreadPool(),
                            "");
                    reloadPending = false;
                } else {
                    setLoading(false);
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        }

    }

    /**
     * True while a scan runs and while a rerun is queued behind it.
     */
    public boolean isLoading() {
        return loading;
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Rebuilds all four layout collections from database rows: 15 add-button edge slots
     * overwritten by stored edge items, hotseat items, then one map per stored main-screen id and
     * per folder id. New collection objects replace the old ones, so code still holding the
     * previous references sees the old data. Rows that no longer resolve are reset or deleted
     * while filling.
     */
    private void loadFromDatabase() {

        edgeApps = new ArrayList<AppInfo>();
        hotseatApps = new ConcurrentSkipListMap<Integer, AppInfo>();
        mainScreenApps = new ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>>();
        folderScreenApps = new ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>>();

        // Slots 0 to 14 are pre-filled so fillEdgeApp can overwrite by index with set(); a stored
        // position outside that range makes set() throw IndexOutOfBoundsException, which is caught
        // and reported.
        for (int i = 0; i < 15; i++) {
            AppInfo emptyApp = AppInfoFactory.createAddButton(2, i);
            edgeApps.add(emptyApp);
        }

        AppEdgeProvider edgeProvider = AppEdgeProvider
                .getInstance(MyApplication.getInstance());

        // fill edge apps info
        List<AppInfo> edgeAppList;
        // Screen id 2 holds edge rows and 0 holds hotseat rows, matching the screen given to the
        // add buttons above.
        edgeAppList = edgeProvider.getUserSelectedApps(2);
        for (AppInfo info : edgeAppList) {
            fillEdgeApp(info, edgeApps);
        }

        // fill hotseat apps info
        List<AppInfo> hotseatAppList;
        hotseatAppList = edgeProvider.getUserSelectedApps(0);
        for (AppInfo info : hotseatAppList) {
            fillScreenApp(info, hotseatApps);
        }

        // fill main screens app info
        List<Integer> mainScreenIds = edgeProvider.getMainScreenIds();
        for (Integer screenId : mainScreenIds) {
            Log.d("loadFolder", "mainScreenId " + screenId);
            // Each main screen's map is registered before filling, so fillScreenApp writes
            // straight into mainScreenApps.
            ConcurrentSkipListMap<Integer, AppInfo> firstScreen = new ConcurrentSkipListMap<Integer, AppInfo>();
            mainScreenApps.put(screenId, firstScreen);

            List<AppInfo> mainScreenAppList;
            mainScreenAppList = edgeProvider.getUserSelectedApps(screenId);

            for (AppInfo info : mainScreenAppList) {
                fillScreenApp(info, firstScreen);
            }
        }

        // fill folder screens app info
        List<Integer> folderScreenIds = edgeProvider.getFolderScreenIds();
        for (Integer screenId : folderScreenIds) {
            // Folder contents are loaded per container id, passed to getUserSelectedApps the same
            // way as screen ids.
            ConcurrentSkipListMap<Integer, AppInfo> firstScreen = new ConcurrentSkipListMap<Integer, AppInfo>();
            folderScreenApps.put(screenId, firstScreen);

            List<AppInfo> folderScreenAppList;
            folderScreenAppList = edgeProvider.getUserSelectedApps(screenId);

            for (AppInfo info : folderScreenAppList) {
                fillScreenApp(info, firstScreen);
            }
        }

    }

    /**
     * Validates one stored edge row and places it at its position. Empty package or class, or an
     * activity the PackageManager cannot resolve, such as an uninstalled app raising
     * NameNotFoundException, turns the slot into an add button and rewrites the row. Otherwise the
     * label is refreshed and a mapped icon id, if any, replaces drawableId.
     */
    private void fillEdgeApp(AppInfo info, ArrayList<AppInfo> edgeApps) {
        try {
            String packageName = info.getPackageName();
            String className = info.getClassName();
            int position = info.getPosition();

            if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
                try {
                    resetEdgeItem(edgeApps, position, info.getScreen());
                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
                return;
            }

            try {

                ComponentName componentName = new ComponentName(packageName,
                        className);
                ActivityInfo activityInfo = new ActivityInfo();
                PackageManager mPackageManager = MyApplication.getInstance()
                        .getPackageManager();

                try {
                    // A failed lookup jumps to the reset in the catch below; only the label is
                    // read from the result.
                    activityInfo = mPackageManager.getActivityInfo(
                            componentName, PackageManager.GET_INTENT_FILTERS);

                    // The two built-in activities take their labels from string resources instead
                    // of the manifest, matching the names loadLauncherApps gives them.
                    if ("com.share.shareapp.clean.AppNeicunActivity".equals(className)) {
                        info.setAppName(MyApplication.getInstance().getString(
                                R.string.notify_action_clean));
                    } else if ("com.share.shareapp.wallpaper.ThemeStoreActivity".equals(className)) {
                        info.setAppName(MyApplication.getInstance().getString(
                                R.string.theme_settings));
                    } else {
                        String label = activityInfo.loadLabel(mPackageManager)
                                .toString();
                        info.setAppName(label);
                    }

                    String componentKey = packageName
                            + "/"
                            + className;

                    // Without a mapped id, drawableId keeps whatever the stored AppInfo carried;
                    // fillScreenApp applies the same rule.
                    Integer drawableId = AppDataManager.iconIdMap
                            .get(componentKey);
                    // apply the mapped icon if there is one
                    if (drawableId != null) {
                        info.drawableId = drawableId;
                    }

                    // update edge app info
                    edgeApps.set(info.getPosition(), info);

                } catch (Exception e) {
                    resetEdgeItem(edgeApps, position, info.getScreen());
                }

            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Validates one stored hotseat, screen or folder row. Shortcuts (type 1) go through the same
     * checks as fillEdgeApp, but an invalid one is removed from the map and database instead of
     * becoming an add button. Folders (type 2) are put as stored; rows of any other type are not
     * placed in the map.
     */
    private void fillScreenApp(AppInfo info,
                               ConcurrentSkipListMap<Integer, AppInfo> screenApps) {
        try {

            if (info.getItemType() == 1) {

                String packageName = info.getPackageName();
                String className = info.getClassName();
                int position = info.getPosition();

                if (TextUtils.isEmpty(packageName)
                        || TextUtils.isEmpty(className)) {
                    try {
                        removeItemAt(screenApps, position, info.getScreen());
                    } catch (Exception e) {
                        EventReporter.reportError(e);
                    }
                    return;
                }

                try {

                    ComponentName componentName = new ComponentName(packageName,
                            className);
                    ActivityInfo activityInfo = new ActivityInfo();
                    PackageManager mPackageManager = MyApplication
                            .getInstance().getPackageManager();

                    try {
                        activityInfo = mPackageManager.getActivityInfo(
                                componentName, PackageManager.GET_INTENT_FILTERS);

                        if ("com.share.shareapp.clean.AppNeicunActivity".equals(className)) {
                            info.setAppName(MyApplication.getInstance()
                                    .getString(R.string.notify_action_clean));
                        } else if ("com.share.shareapp.wallpaper.ThemeStoreActivity"
                                .equals(className)) {
                            info.setAppName(MyApplication.getInstance()
                                    .getString(R.string.theme_settings));
                        } else {
                            String label = activityInfo.loadLabel(
                                    mPackageManager).toString();
                            info.setAppName(label);
                        }

                        String componentKey = packageName + "/" + className;

                        Integer drawableId = AppDataManager.iconIdMap
                                .get(componentKey);
                        // apply the mapped icon if there is one
                        if (drawableId != null) {
                            info.drawableId = drawableId;
                        }

                        // put screenApps item
                        screenApps.put(info.getPosition(), info);

                    } catch (Exception e) {
                        removeItemAt(screenApps, position, info.getScreen());
                    }

                } catch (Exception e) {
                    EventReporter.reportError(e);
                }
            } else if (info.getItemType() == 2) {
                // put screenApps item
                screenApps.put(info.getPosition(), info);
            }

        } catch (Exception e) {
            EventReporter.reportError(e);
        }

    }

    /**
     * Replaces the slot at position with a fresh add button and stores it with updateAppInfo, so
     * the database row for that slot becomes the placeholder too.
     */
    public void resetEdgeItem(ArrayList<AppInfo> edgeApps, int position,
                              int screen) {
        try {
            AppInfo newEmptyApp = AppInfoFactory.createAddButton(screen, position);
            edgeApps.set(position, newEmptyApp);
            AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication
                    .getInstance());

            provider.updateAppInfo(newEmptyApp);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Drops the item from the map and deletes its row by (screenId, position); used when a stored
     * shortcut can no longer be resolved.
     */
    private void removeItemAt(ConcurrentSkipListMap<Integer, AppInfo> apps,
                              int position, int screenId) {
        try {
            apps.remove(position);
            AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication
                    .getInstance());
            provider.removeAppAtScreen(screenId, position);

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Full refresh in a fixed order: icon cache, layout from the database, asynchronous app scan,
     * optional factory reset of wallpaper flags, theme wallpaper, blur, then launcher list and
     * folder icons. The scan runs on another thread, so refreshLists at the end works from its own
     * PackageManager query rather than waiting for allApps.
     */
    public void reloadAll(boolean isFactoryReset) {
        try {
            // refresh the icon cache
            if (iconIdMap != null) {
                // Runs before loadFromDatabase and refreshLists, both of which look up iconIdMap.
                if (layoutLoader != null) {
                    layoutLoader.refreshIcons();
                }
            }

            // reload settings
            loadFromDatabase();

            // reload app list
            allApps.clear();
            // allApps was just cleared, so this scan rebuilds every entry instead of keeping old
            // ones.
            refreshApps();

            // A factory reset restores four wallpaper and folder flags and writes each to
            // preferences with its own commit.
            if (isFactoryReset) {
                AppConfig.localWallpaperEnable = false;
                AppConfig.edgeWallpaperWebEnable = false;
                AppConfig.supportWallpaper = true;
                DesktopConfig.fromMyFolder = false;

                prefsEditor.putBoolean("support_wallpaper", AppConfig.supportWallpaper);
                prefsEditor.commit();
                prefsEditor.putBoolean("local_wallpaper_enable",
                        AppConfig.localWallpaperEnable);
                prefsEditor.commit();
                prefsEditor.putBoolean("edge_wallpaper_web_enable",
                        AppConfig.edgeWallpaperWebEnable);
                prefsEditor.commit();
                prefsEditor.putBoolean("isFromMyfolder",
                        DesktopConfig.fromMyFolder);
                prefsEditor.commit();

            }

            // Maps the theme type to a wallpaper index, stores it under "wallpaper_id" and applies
            // that wallpaperIcons entry: type 0 gives 0, 1 gives 4, 2 gives 3, 3 gives 5, 4 gives
            // 6, 5 gives 4 and 6 gives 7. Example: themeType 2 stores 3 and applies
            // wallpaperIcons[3]. Any other value leaves wallpaperId and the wallpaper unchanged.
            switch (DesktopConfig.themeType) {
                case 0:
                    AppConfig.wallpaperId = 0;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[0]);

                    break;
                case 1:
                    AppConfig.wallpaperId = 4;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[4]);

                    break;
                case 2:
                    AppConfig.wallpaperId = 3;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[3]);

                    break;
                case 3:
                    AppConfig.wallpaperId = 5;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[5]);

                    break;
                case 4:
                    AppConfig.wallpaperId = 6;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[6]);

                    break;
                case 5:
                    AppConfig.wallpaperId = 4;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[4]);

                    break;
                case 6:
                    AppConfig.wallpaperId = 7;
                    prefsEditor.putInt("wallpaper_id", AppConfig.wallpaperId);
                    prefsEditor.commit();

                    DesktopConfig.applyWallpaper(isFactoryReset,
                            AppConfig.wallpaperIcons[7]);

                    break;
            }

            // Runs whether or not a theme case matched.
            DesktopConfig.updateWallpaperBlur();

            refreshLists();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Resets the TileRing group and Carousel selection to 0 and raises DesktopConfig.needsRefresh,
     * then rebuilds the launcher list and folder icons. Both rebuilds read mainScreenApps, so
     * loadFromDatabase must have run before.
     */
    public void refreshLists() {
        try {

            TileRing.activeGroup = 0;
            Carousel.selectedIndex = 0;

            DesktopConfig.needsRefresh = true;

            rebuildAppLists();

            rebuildFolderIcons();

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /**
     * Builds ShortCutManager.shortCutResolveInfos in this order: system apps on the hotseat,
     * system apps on main screens, packages matching the name fragments below, non-system hotseat
     * apps, non-system main-screen apps, remaining system apps, installed apps by install date,
     * and finally the six built-in entries. Every step except the last skips hidden components and
     * any component already in the list.
     */
    private void rebuildAppLists() {
        try {
            // Resolved layout items, collected in map order and placed into the final list only in
            // the passes below.
            final List<ResolveInfo> hotseat = new ArrayList<ResolveInfo>();
            final List<ResolveInfo> screenApps = new ArrayList<ResolveInfo>();

            // Hidden component keys: cleared, then replaced by the list parsed from "HideAppsList"
            // when that preference is non-empty; an empty preference leaves nothing hidden.
            ShortCutManager.pendingNames.clear();

            if (!TextUtils.isEmpty(prefs.getString("HideAppsList", ""))) {
                ShortCutManager.pendingNames = (List<String>) JsonUtil.fromJsonList(
                        prefs.getString("HideAppsList", ""),
                        new TypeToken<List<String>>() {
                        }.getType());
            }

            // Locks the manager so two rebuilds cannot interleave their writes to the
            // ShortCutManager lists; other methods here do not take this lock.
            synchronized (this) {
                final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                // Fresh launcher query; ShortCutManager.appResolveInfos keeps it for the
                // name-fragment pass below.
                ShortCutManager.appResolveInfos = MyApplication.getInstance()
                        .getPackageManager().queryIntentActivities(intent, 0);

                final List<ResolveInfo> system = new ArrayList<ResolveInfo>();
                final List<ResolveInfo> installed = new ArrayList<ResolveInfo>();

                // Splits visible activities by AppUtils.isSystemApp; hidden ones enter neither
                // list.
                for (int i = 0; i < ShortCutManager.appResolveInfos.size(); i++) {
                    final ResolveInfo info = ShortCutManager.appResolveInfos
                            .get(i);

                    if (!ShortCutManager.pendingNames.contains(AppUtils
                            .getComponentKey(info))) {
                        if (AppUtils.isSystemApp(info)) {
                            system.add(info);
                        } else {
                            installed.add(info);
                        }
                    }
                }

                // resolve hotseat apps
                if (hotseatApps != null) {
                    // Hotseat items that still resolve get their ResolveInfo attached and, when a
                    // mapped icon id exists, a bitmap decoded from that resource; items that do
                    // not resolve are left out.
                    CollectionUtils.forEachApp(hotseatApps, new AppInfoEntryAction() {

                        @Override
                        public void accept(Integer key, AppInfo appInfo) {
                            ResolveInfo info = AppUtils.resolveAppInfo(appInfo);

                            if (info != null) {
                                appInfo.setResolveInfo(info);
                                hotseat.add(info);

                                Integer drawableId = iconIdMap
                                        .get(AppUtils.getComponentKey(info));
                                if (drawableId != null) {
                                    appInfo.setIconBitmap(DesktopConfig
                                            .decodeResource(
                                                    MyApplication.getInstance()
                                                            .getResources(),
                                                    drawableId));
                                }
                            }

                        }
                    });
                }

                if (mainScreenApps != null) {

                    // Same resolution for every item on every main screen through forEachGroup;
                    // the screen id is only checked for null.
                    CollectionUtils.forEachGroup(mainScreenApps, new AppInfoEntryAction() {

                        @Override
                        public void accept(Integer screenId, AppInfo appInfo) {
                            if (screenId != null && appInfo != null) {
                                ResolveInfo info = AppUtils
                                        .resolveAppInfo(appInfo);

                                if (info != null) {
                                    appInfo.setResolveInfo(info);
                                    screenApps.add(info);

                                    Integer drawableId = iconIdMap
                                            .get(AppUtils.getComponentKey(info));
                                    if (drawableId != null) {
                                        appInfo.setIconBitmap(DesktopConfig
                                                .decodeResource(
                                                        MyApplication
                                                                .getInstance()
                                                                .getResources(),
                                                        drawableId));
                                    }
                                }
                            }
                        }
                    });
                }

                // Installed apps are ordered by InstallDateComparator before they are appended
                // near the end.
                Collections.sort(installed, new InstallDateComparator());

                // A new list on each rebuild; isListed scans it, so each add blocks later
                // duplicates of the same component.
                ShortCutManager.shortCutResolveInfos = new ArrayList<ResolveInfo>();

                // System apps on the hotseat come first, then system apps on main screens.
                for (ResolveInfo info : hotseat) {
                    if (!isListed(info)
                            && AppUtils.isSystemApp(info)
                            && !ShortCutManager.pendingNames.contains(AppUtils
                            .getComponentKey(info))) {
                        ShortCutManager.shortCutResolveInfos.add(info);
                    }
                }

                for (ResolveInfo info : screenApps) {
                    if (!isListed(info)
                            && AppUtils.isSystemApp(info)
                            && !ShortCutManager.pendingNames.contains(AppUtils
                            .getComponentKey(info))) {
                        ShortCutManager.shortCutResolveInfos.add(info);
                    }
                }

                // Adds activities whose package name contains one of these fragments, tested in
                // this else-if order; a package matching an earlier fragment is not tested against
                // later ones, and the test is a plain substring match, so "clock" matches anywhere
                // in the name.
                for (ResolveInfo info : ShortCutManager.appResolveInfos) {
                    if (info != null) {
                        String packageName = AppUtils.getPackageName(info);

                        if (packageName != null) {
                            if (packageName.contains("mail")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }
                            } else if (packageName.contains("alcu")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }
                            } else if (packageName.contains("oice")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }
                            } else if (packageName.contains("clock")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }
                            } else if (packageName.contains("samsungapps")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }
                            } else if (packageName.contains("vlingo")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }

                            } else if (packageName.contains("themechooser")) {
                                if (!isListed(info)
                                        && !ShortCutManager.pendingNames
                                        .contains(AppUtils
                                                .getComponentKey(info))) {
                                    ShortCutManager.shortCutResolveInfos
                                            .add(info);
                                }

                            }
                        }
                    }
                }

                // Non-system hotseat apps, then non-system main-screen apps, in the same
                // hotseat-then-screen order as the system passes.
                for (ResolveInfo info : hotseat) {
                    if (!isListed(info)
                            && !AppUtils.isSystemApp(info)
                            && !ShortCutManager.pendingNames.contains(AppUtils
                            .getComponentKey(info))) {
                        ShortCutManager.shortCutResolveInfos.add(info);
                    }
                }

                for (ResolveInfo info : screenApps) {
                    if (!isListed(info)
                            && !AppUtils.isSystemApp(info)
                            && !ShortCutManager.pendingNames.contains(AppUtils
                            .getComponentKey(info))) {
                        ShortCutManager.shortCutResolveInfos.add(info);
                    }
                }

                // Remaining system apps, then installed apps; anything placed by an earlier pass
                // is skipped by isListed.
                for (ResolveInfo info : system) {
                    if (!isListed(info)
                            && !ShortCutManager.pendingNames
                            .contains(AppUtils.getComponentKey(info))) {
                        ShortCutManager.shortCutResolveInfos.add(info);
                    }
                }

                for (ResolveInfo info : installed) {
                    if (!isListed(info)
                            && !ShortCutManager.pendingNames
                            .contains(AppUtils.getComponentKey(info))) {
                        ShortCutManager.shortCutResolveInfos.add(info);
                    }
                }

                // add custom apps
                ResolveInfo clean = ActivityResolver
                        .resolveActivity(0);
                ResolveInfo theme = ActivityResolver
                        .resolveActivity(1);

                ResolveInfo contact = ActivityResolver
                        .resolveActivity(2);
                ResolveInfo phone = ActivityResolver
                        .resolveActivity(3);
                ResolveInfo screen = ActivityResolver
                        .resolveActivity(4);
                ResolveInfo tips = ActivityResolver
                        .resolveActivity(5);

                ShortCutManager.shortCutResolveInfos.add(clean);
                ShortCutManager.shortCutResolveInfos.add(theme);
                ShortCutManager.shortCutResolveInfos.add(contact);
                ShortCutManager.shortCutResolveInfos.add(phone);
                ShortCutManager.shortCutResolveInfos.add(screen);
                ShortCutManager.shortCutResolveInfos.add(tips);

            }

        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    /** By component: the hotseat and screen entries are other objects than the query's. */
    private static boolean isListed(ResolveInfo info) {
        // A linear scan, so building the list costs about the square of its length in key
        // comparisons. Example: a hotseat app added in the first pass makes the same component
        // from appResolveInfos return true in the fragment pass.
        for (ResolveInfo listed : ShortCutManager.shortCutResolveInfos) {
            if (AppUtils.getComponentKey(listed).equals(AppUtils.getComponentKey(info))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls hasMoved on each current FolderIcon, then builds a new list with one FolderIcon per
     * folder item on the main screens, filling each from folderScreenApps under its container id
     * and building its preview. The new list replaces ShortCutManager.folderIcons, so
     * removeMainScreenItem and removeEmptyFolders afterwards search these icons.
     */
    private void rebuildFolderIcons() {
        if (ShortCutManager.folderIcons != null) {
            try {
                synchronized (ShortCutManager.folderIcons) {
                    for (FolderIcon folder : ShortCutManager.folderIcons) {
                        folder.hasMoved();
                    }
                }
            } catch (Exception e) {
                EventReporter.reportError(e);
            }

        }
        ShortCutManager.folderIcons = new ArrayList<FolderIcon>();

        // The lock is on the list just created, so it only excludes code that synchronizes on this
        // same list object.
        synchronized (ShortCutManager.folderIcons) {

            if (mainScreenApps != null) {
                CollectionUtils.forEachGroup(mainScreenApps, new AppInfoEntryAction() {

                    @Override
                    public void accept(Integer screenId, AppInfo appInfo) {
                        if (screenId != null && appInfo != null
                                && appInfo.getItemType() == 2) {
                            FolderIcon temp = new FolderIcon(
                                    appInfo.getAppName());
                            temp.appInfo2 = appInfo;
                            ShortCutManager.folderIcons.add(temp);

                            CollectionUtils.forEachApp(folderScreenApps.get(appInfo
                                    .getContainer()), new AppInfoEntryAction() {

                                @Override
                                public void accept(Integer key,
                                                   AppInfo appInfo) {
                                    // The last element is temp, added just above, so each folder
                                    // app goes into the icon being built.
                                    ShortCutManager.folderIcons.get(
                                                    ShortCutManager.folderIcons.size() - 1)
                                            .addApp(appInfo);
                                }
                            });

                            // The preview is built only after all of the folder's apps have been
                            // added.
                            temp.buildPreview();
                        }
                    }
                });
            }
        }
    }

    /**
     * Reloads the layout collections only; the app maps, launcher list and folder icons stay as
     * they were.
     */
    @Override
    public void appLoadFromDb() {
        loadFromDatabase();
    }

    /**
     * Theme changes reload everything, including the wallpaper chosen for DesktopConfig.themeType.
     */
    @Override
    public void appThemeChanged() {
        reloadAll(false);
    }

    @Override
    public void appInfoNeedReload() {
        reloadAll(false);
    }

    /**
     * Removes the package from layout and database without the reload and broadcast that the
     * package receiver adds for removals.
     */
    @Override
    public void appDeleted(String packageName) {
        removePackageApps(packageName);
    }

    /**
     * A new package triggers the same full reload as ACTION_PACKAGE_ADDED in the receiver.
     */
    @Override
    public void appAdded(String packageName) {
        reloadAll(false);
    }

    @Override
    public void appShortCutRemove(int screen, int position) {
        removeMainScreenItem(screen, position);
    }

    @Override
    public void appHotseatShortCutRemove(int screen, int position) {
        removeHotseatShortCut(screen, position);
    }

    /**
     * Moves a hotseat item by position. Traced: from 1 to an empty 3 puts the item at key 3,
     * deletes the row at (fromScreen, 1) and stores the item at 3; to an occupied 3 swaps the two
     * items and stores both. The screen ids are only compared and used for that row delete.
     */
    @Override
    public void appHotseatShortCutMove(int fromScreen, int fromPosition,
                                       int toScreen, int toPosition) {
        // Same screen and position leaves everything as it is.
        if (fromScreen == toScreen && fromPosition == toPosition) {
            return;
        }

        AppInfo fromApp = hotseatApps.get(fromPosition);
        AppInfo toApp = hotseatApps.get(toPosition);

        // Nothing to move from an empty position.
        if (fromApp == null) {
            return;
        }

        // Set before branching because both branches store fromApp at toPosition.
        fromApp.setPosition(toPosition);

        if (toApp == null) {
            // move to empty
            hotseatApps.remove(fromPosition);
            hotseatApps.put(toPosition, fromApp);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.removeAppAtScreen(fromScreen, fromPosition);
            provider.updateAppInfo(fromApp);
        } else {
            // swap items
            toApp.setPosition(fromPosition);
            hotseatApps.put(fromPosition, toApp);
            hotseatApps.put(toPosition, fromApp);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.updateAppInfo(toApp);
            provider.updateAppInfo(fromApp);
        }

    }

    /**
     * Moves a main-screen item. When the target is empty, the source entry and row are deleted
     * first and the item is then placed; when it is occupied, the two items swap, and placing the
     * other item at the source overwrites the old entry, so no delete is needed.
     */
    @Override
    public void appShortCutMove(final int fromScreen, final int fromPosition,
                                final int toScreen, final int toPosition) {
        CollectionUtils.callItem(mainScreenApps, fromScreen, fromPosition, new AppInfoCallback() {

            @Override
            public void accept(final AppInfo appInfo) {
                CollectionUtils.callItemChecked(mainScreenApps, toScreen, toPosition, true,
                        new AppInfoCallback() {

                            @Override
                            public void accept(AppInfo info) {
                                if (info == null) {
                                    AppDataManager.getInstance()
                                            .deleteMainScreenShortCut(
                                                    fromScreen, fromPosition);
                                    AppDataManager.getInstance()
                                            .moveToMainScreen(appInfo,
                                                    toScreen, toPosition);
                                } else {
                                    AppDataManager.getInstance()
                                            .moveToMainScreen(appInfo,
                                                    toScreen, toPosition);
                                    AppDataManager.getInstance()
                                            .moveToMainScreen(info, fromScreen,
                                                    fromPosition);
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void appShortCutAdd(int screen, int position, String packageName,
                               String className) {
        // Creates a shortcut labelled through the PackageManager and stores it, overwriting any
        // item at that position; a missing screen map is created first.
        AppInfo newApp = AppInfoFactory.createAppItem(packageName, className,
                AppUtils.getLabelForComponent(packageName, className), screen,
                position);

        if (mainScreenApps.get(screen) != null) {
            mainScreenApps.get(screen).put(position, newApp);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.updateAppInfo(newApp);
        } else {
            mainScreenApps.put(screen,
                    new ConcurrentSkipListMap<Integer, AppInfo>());
            mainScreenApps.get(screen).put(position, newApp);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.updateAppInfo(newApp);
        }

    }

    @Override
    public void appHotseatShortCutAdd(int screen, int position,
                                      String packageName, String className) {
        // Overwrites whatever the hotseat held at position, in memory and in the database.
        AppInfo newApp = AppInfoFactory.createAppItem(packageName, className,
                AppUtils.getLabelForComponent(packageName, className), screen,
                position);
        hotseatApps.put(position, newApp);

        AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication
                .getInstance());
        provider.updateAppInfo(newApp);
    }

    /**
     * Creates a folder item with the given container id; if the screen map does not exist, nothing
     * is stored. The folder's contents map in folderScreenApps is created by appFolderAddShortCut
     * on the first add.
     */
    @Override
    public void appFolderCreate(String name, int screen, int position,
                                int id) {
        AppInfo folderInfo = AppInfoFactory.createFolderItem(name, screen,
                position, id);
        if (mainScreenApps.get(screen) != null) {
            mainScreenApps.get(screen).put(position, folderInfo);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.updateAppInfo(folderInfo);
        }
    }

    /**
     * Adds an item built by createAppItemCopy to folder container screen at position, creating the
     * contents map on first use, and returns the stored item.
     */
    @Override
    public AppInfo appFolderAddShortCut(int screen, int position,
                                        String packageName, String className) {
        AppInfo newApp = AppInfoFactory.createAppItemCopy(packageName, className,
                AppUtils.getLabelForComponent(packageName, className), screen,
                position);
        if (folderScreenApps.get(screen) != null) {
            folderScreenApps.get(screen).put(position, newApp);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.updateAppInfo(newApp);
        } else {
            folderScreenApps.put(screen,
                    new ConcurrentSkipListMap<Integer, AppInfo>());
            folderScreenApps.get(screen).put(position, newApp);

            AppEdgeProvider provider = AppEdgeProvider
                    .getInstance(MyApplication.getInstance());
            provider.updateAppInfo(newApp);
        }

        return newApp;
    }

    /**
     * Removes the item at position inside folder container and its row, then lets
     * removeEmptyFolders delete the folder if that left it empty. The == tests compare an Integer
     * with an int, so the Integer is unboxed and values, not references, are compared.
     */
    @Override
    public void appFolderRemoveShortCut(final int container, final int position) {
        CollectionUtils.forEachEntry(folderScreenApps,
                new EntryAction<Integer, ConcurrentSkipListMap<Integer, AppInfo>>() {

                    @Override
                    public void accept(
                            Integer screenId,
                            ConcurrentSkipListMap<Integer, AppInfo> screenApps,
                            Iterator entryIter) {
                        if (container == screenId) {
                            CollectionUtils.forEachAppEntry(screenApps, new AppInfoAction() {

                                @Override
                                public void accept(
                                        Integer index,
                                        AppInfo info,
                                        Iterator iter) {
                                    if (index == position) {
                                        // remove
                                        iter.remove();
                                        AppEdgeProvider provider = AppEdgeProvider
                                                .getInstance(MyApplication
                                                        .getInstance());
                                        provider.removeAppAtScreen(info);

                                    }
                                }
                            });
                        }
                    }
                });

        removeEmptyFolders();
    }

    /**
     * Folder version of appShortCutMove: delete-then-place into an empty target, swap into an
     * occupied one; both screens are container ids in folderScreenApps.
     */
    @Override
    public void appFolderShortCutMove(final int fromScreen,
                                      final int fromPosition, final int toScreen, final int toPosition) {
        CollectionUtils.callItem(folderScreenApps, fromScreen, fromPosition,
                new AppInfoCallback() {

                    @Override
                    public void accept(final AppInfo appInfo) {
                        CollectionUtils.callItemChecked(folderScreenApps, toScreen, toPosition,
                                true, new AppInfoCallback() {

                                    @Override
                                    public void accept(AppInfo info) {
                                        if (info == null) {
                                            AppDataManager
                                                    .getInstance()
                                                    .deleteFolderShortCut(
                                                            fromScreen,
                                                            fromPosition);
                                            AppDataManager.getInstance()
                                                    .moveToFolder(appInfo,
                                                            toScreen, toPosition);
                                        } else {
                                            AppDataManager.getInstance()
                                                    .moveToFolder(appInfo,
                                                            toScreen, toPosition);
                                            AppDataManager.getInstance()
                                                    .moveToFolder(info, fromScreen,
                                                            fromPosition);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Delegates to the database for a new container id; it becomes a key of folderScreenApps once
     * the folder's first app is added.
     */
    @Override
    public int getNewContainerId() {
        AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication
                .getInstance());
        return provider.getNewContainerId();
    }

    /**
     * Answers from the database rows, not from folderScreenApps.
     */
    @Override
    public boolean isFolderContain(int container, String packageName,
                                   String className) {
        AppEdgeProvider provider = AppEdgeProvider.getInstance(MyApplication
                .getInstance());
        return provider.isFolderContain(container, packageName, className);
    }

    /**
     * Renames every main-screen item whose container equals container and stores each; only main
     * screens are searched.
     */
    @Override
    public void appFolderUpdateName(final String name, final int container, int from, int to) {
        CollectionUtils.forEachGroup(mainScreenApps, new AppInfoEntryAction() {
            @Override
            public void accept(Integer screenId, AppInfo appInfo) {
                if (screenId != null && appInfo != null
                        && appInfo.getContainer() == container) {
                    appInfo.setAppName(name);
                    AppEdgeProvider provider = AppEdgeProvider.getInstance(
                            MyApplication.getInstance());
                    provider.updateAppInfo(appInfo);

                }
            }

        });

    }

}
