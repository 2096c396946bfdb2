/*
 * Builds a first-run launcher layout and an icon map from the installed launcher activities. The
 * constructor queries launcher activities and prepares probe intents. It then runs a load for each
 * area when its preference flag is unset or the provider reports no items: edge panel (container
 * 2), hot seat (0), main screen (100) and folders (container ids from 1001). It always rebuilds
 * the icon map last. Screen areas first resolve intents to activities, then fill free slots by
 * package-name substrings. Each screen placement goes through markPlaced, which writes to the
 * AppEdgeProvider and records the app in placedApps. Later passes skip recorded apps, so the order
 * of the loads matters.
 */
package com.allarel.model.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.allarel.model.bean.FolderInfo;
import com.allarel.model.db.AppEdgeProvider;
import com.allarel.model.db.ClassificationDataBaseHelper;
import com.allarel.model.factory.ActivityResolver;
import com.allarel.model.factory.AppInfoFactory;
import com.allarel.model.framework.AppLoaderInterface;
import com.allarel.util.AppUtils;
import com.allarel.util.CategoryNames;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AppLoaderInterface. All of its loading work happens inside the constructor, so
 * creating an instance writes the missing layout areas to the provider as a side effect.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppLayoutLoader implements AppLoaderInterface {

    /**
     * Application-wide preferences holding the four loaded flags that decide which areas the
     * constructor rebuilds.
     */
    private SharedPreferences prefs;
    /**
     * Shared editor from the application; each flag is committed right after its area loads, so a
     * failure in a later area still leaves the earlier flags set.
     */
    private SharedPreferences.Editor prefsEditor;

    private AppEdgeProvider appEdgeProvider;

    private Context context;
    /**
     * Every activity answering MAIN/LAUNCHER, queried once in the constructor. It is the pool for
     * all substring-based placement passes, for folder sorting and for icon matching.
     */
    private List<ResolveInfo> launcherActivities;
    /**
     * Stays null if construction throws; the error is only reported, and later folder building
     * relies on it.
     */
    private ClassificationDataBaseHelper dbHelper;
    /**
     * Apps already put on the edge, hot seat or main screen during this instance's loads. It holds
     * both intent-resolved objects and the matching launcher-list objects, so contains() works
     * against launcherActivities.
     */
    private List<ResolveInfo> placedApps;

    /**
     * Probe intents built in initIntents. In this class they are only passed to resolveAndPlace,
     * so their data and extras serve only to select which installed activity matches.
     */
    Intent smsIntent;
    Intent mailIntent;
    Intent contactsIntent;
    Intent dialIntent;
    Intent imageIntent;
    Intent calendarIntent;
    Intent clockIntent;
    Intent calculatorIntent;
    Intent webIntent;
    Intent callIntent;
    Intent audioViewIntent;
    Intent cameraIntent;
    Intent cleanIntent;
    Intent themeIntent;
    Intent videoIntent;
    Intent audioPickIntent;
    Intent anyPickIntent;
    Intent settingsIntent;
    Intent wechatIntent;
    Intent facebookIntent;
    Intent whatsappIntent;
    Intent twitterIntent;

    /**
     * Runs the whole first-run load. The sequence is: launcher query, intents, provider, database
     * helper, then the edge, hot seat, main and folder checks in that order, then the icon map.
     */
    public AppLayoutLoader(Context context) {
        // context
        this.context = context;
        // init placed list
        placedApps = new ArrayList<ResolveInfo>();

        // get preferences
        prefs = MyApplication.getInstance().preferences;
        prefsEditor = MyApplication.getInstance().editor;

        // launcher activities
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager manager = this.context.getPackageManager();
        // Flags 0 means no extra match filtering, so every launcher entry is returned in the order
        // the package manager gives. That order decides which app wins a slot in the later
        // first-match passes.
        launcherActivities = manager.queryIntentActivities(mainIntent, 0);

        // intent
        initIntents();

        appEdgeProvider = AppEdgeProvider.getInstance(context);

        // A failure here is only reported. The loads still run, and folder building uses this
        // helper.
        try {
            dbHelper = new ClassificationDataBaseHelper(MyApplication.getInstance());
        }catch (Exception e){
            EventReporter.reportError(e);
        }


        // Each flag defaults to false, so a fresh install loads every area once.
        boolean loadedEdgeScreen = prefs.getBoolean("loadedEdgeScreen", false);
        boolean loadedHotSeat = prefs.getBoolean("loadedHotSeat", false);
        boolean loadedMainScreen = prefs.getBoolean("loadedMainScreen", false);
        boolean loadedFolder = prefs.getBoolean("loadedFolder", false);

        // An area reloads when it was never loaded or when the provider has no items for it. A set
        // flag with an empty area is also logged as a DB_LOAD_ERROR event before reloading.
        boolean hasEdgeScreenItems = hasItems(2);
        if(!loadedEdgeScreen || !hasEdgeScreenItems) {
            if(loadedEdgeScreen && !hasEdgeScreenItems){
                EventReporter.logEventWithValue("DB_LOAD_ERROR", "error","Load Edge But No Data");
            }
            loadEdgeScreen();
            prefsEditor.putBoolean("loadedEdgeScreen", true);
            prefsEditor.commit();
        }
        boolean hasHotSeatItems = hasItems(0);
        if(!loadedHotSeat || !hasHotSeatItems) {
            if(loadedHotSeat && !hasHotSeatItems){
                EventReporter.logEventWithValue("DB_LOAD_ERROR", "error","Load HotSeat But No Data");
            }
            loadHotSeat();
            prefsEditor.putBoolean("loadedHotSeat", true);
            prefsEditor.commit();
        }

        // Main screen and folders are checked by container range rather than a single type,
        // covering ids 100 up to 1000 and 1000 up to 10000.
        boolean hasMainScreenItems = hasItemsInRange(100, 1000);
        if(!loadedMainScreen || !hasMainScreenItems) {
            if(loadedMainScreen && !hasMainScreenItems){
                EventReporter.logEventWithValue("DB_LOAD_ERROR", "error","Load MainScreen But No Data");
            }
            loadMainScreen();
            prefsEditor.putBoolean("loadedMainScreen", true);
            prefsEditor.commit();
        }
        boolean hasFolderItems = hasItemsInRange(1000, 10000);
        if(!loadedFolder || !hasFolderItems) {
            if(loadedFolder && !hasFolderItems){
                EventReporter.logEventWithValue("DB_LOAD_ERROR", "error","Load Folder But No Data");
            }
            loadFolder();
            prefsEditor.putBoolean("loadedFolder", true);
            prefsEditor.commit();
        }

        // Runs on every construction, unlike the area loads, so icon mappings follow the current
        // AppConfig.iconType.
        loadAppIconMap();
    }


    /**
     * Sorts launcher activities into category folders and writes each non-empty folder and its
     * apps to the provider. Category folders come first, then the system folder (1050), the first
     * other folder (1051), a second other folder (1052) only when needed, and the theme folder
     * (1053).
     */
    private void buildFolders() {

        //convert to list
        HashMap<Integer, String> foldersMap = (HashMap<Integer, String>)dbHelper.queryFoldersMap();
        List<FolderInfo> folders = new ArrayList<FolderInfo>();
        for(int i = 1; i <= foldersMap.size(); i++){
            // create folders
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.containerId = 1000 + i;
            folderInfo.name = foldersMap.get(i);
            folders.add(folderInfo);
        }

        // add system folder
        FolderInfo systemFolder = new FolderInfo(MyApplication.getInstance().getResources().getString(R.string.header_category_system));
        systemFolder.containerId = 1050;
        folders.add(systemFolder);

        // if other folder item more than 20
        FolderInfo otherFolderInfo = new FolderInfo(MyApplication.getInstance().getResources().getString(R.string.nfc_others_title));
        // Overflow target used only when both the target folder and the first other folder hold 20
        // apps; placeInFolder adds it to the list lazily.
        FolderInfo otherFolderInfo2 = new FolderInfo(MyApplication.getInstance().getResources().getString(R.string.nfc_others_title));

        // Only the first other folder is added now; the second is appended inside placeInFolder
        // the first time it is needed.
        folders.add(otherFolderInfo);

        otherFolderInfo.containerId = 1051;
        otherFolderInfo2.containerId = 1052;
        for (ResolveInfo info : launcherActivities) {
            // The classification feeds queryCid. A result of -1 sends the app to the system or
            // other folder instead.
            int classify = dbHelper.queryAppClassification(AppUtils.getPackageName(info));
            int containerId = dbHelper.queryCid(classify);
            if(containerId != -1){
                // Turns a 1-based category id into a list index. For example, queryCid returning 3
                // gives index 2, the folder with containerId 1003.
                containerId--;
                placeInFolder(folders.get(containerId), info, otherFolderInfo, otherFolderInfo2, folders);
            } else {
                // Is the app of the system?
                if (AppUtils.isSystemApp(info) && !placedApps.contains(info)) {
                    placeInFolder(systemFolder, info, otherFolderInfo, otherFolderInfo2, folders);
                } else if (!placedApps.contains(info))
                    placeInFolder(otherFolderInfo, info, otherFolderInfo, otherFolderInfo2, folders);
            }
        }

        // add theme folder
        ResolveInfo wallpaper = ActivityResolver.resolveActivity(0);
        ResolveInfo ringtone = ActivityResolver.resolveActivity(1);
        ResolveInfo lockscreen = ActivityResolver.resolveActivity(2);
        ResolveInfo zipper = ActivityResolver.resolveActivity(3);
        ResolveInfo launcher = ActivityResolver.resolveActivity(4);
        ResolveInfo filemanager = ActivityResolver.resolveActivity(5);

        FolderInfo themeFolder = new FolderInfo(MyApplication.getInstance().getString(R.string.theme_settings));
        themeFolder.containerId = 1053;
        folders.add(themeFolder);

        themeFolder.add(wallpaper);
        themeFolder.add(ringtone);
        themeFolder.add(lockscreen);
        themeFolder.add(zipper);
        themeFolder.add(launcher);
        themeFolder.add(filemanager);

        // iterate list of folders and insert in database
        int screenIndex = 0;;
        for (FolderInfo folderInfo : folders) {
            // check this folder has apps
            if (folderInfo.size() > 0) {

                AppInfo folderApp = AppInfoFactory.createFolderItem(folderInfo.name, 101, screenIndex, folderInfo.containerId);
                // The folder entry is written first, and its getContainer() result is then used as
                // the container for the folder's apps.
                appEdgeProvider.updateAppInfo(folderApp);
                appEdgeProvider.insertAppInfos(folderInfo.getAppInfos(folderApp.getContainer()));
                screenIndex++;
            }
        }
    }

    /**
     * Places an app into the given folder while it holds fewer than 20 apps. Otherwise it tries
     * the first other folder, then the second. For example, with the target and the first other
     * folder both at 20, the second folder joins the list and takes the app.
     */
    private void placeInFolder(FolderInfo folderInfo, ResolveInfo info, FolderInfo otherFolderInfo, FolderInfo otherFolderInfo2, List<FolderInfo> folders) {
        if(folderInfo.size() < 20) {
            folderInfo.add(info);
        }else if(otherFolderInfo.size() < 20) {
            otherFolderInfo.add(info);
        }else {
            // contains() stops the second other folder from being appended twice when several apps
            // overflow.
            if (!folders.contains(otherFolderInfo2))
                folders.add(otherFolderInfo2);
            if (otherFolderInfo2.size() < 20)
                otherFolderInfo2.add(info);
        }
    }

    /**
     * Reports whether the provider's maximum position for the given type is above 0. Any exception
     * yields false, which makes the constructor reload that area.
     */
    private boolean hasItems(int type){
        try{
            if(appEdgeProvider == null){
                appEdgeProvider = appEdgeProvider.getInstance(context);
            }
            int maxPos = 0;
            // Inner catch leaves maxPos at 0, so a failing query counts as empty.
            try {
                maxPos = (int) appEdgeProvider.getMaxPosition(type);
            }catch(Exception e){
                EventReporter.reportError(e);
            }
            if(maxPos > 0){
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            EventReporter.reportError(e);
            return false;
        }
    }


    /**
     * Same as hasItems but asks the provider for the maximum position over a pair of bounds. The
     * constructor uses it for the main screen (100, 1000) and folders (1000, 10000).
     */
    private boolean hasItemsInRange(int type,int type2){
        try{
            if(appEdgeProvider == null){
                appEdgeProvider = appEdgeProvider.getInstance(context);
            }
            int maxPos = 0;
            try {
                maxPos = (int) appEdgeProvider.getMaxPosition(type,type2);;
            }catch(Exception e){
                EventReporter.reportError(e);
            }
            if(maxPos > 0){
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            EventReporter.reportError(e);
            return false;
        }
    }

    // 加载Edge Screen
    private void placeEdgeIntents()
    {
        // Called with container 2 and 15, matching the 5 by 3 slot grid below, before any edge
        // slot is written.
        appEdgeProvider.fillEmptyApps(2, 15);

        // intents per edge slot (slot = row * 3 + column)
        Intent[][] intentAppEdges = {{ contactsIntent, smsIntent, null },
                { dialIntent, imageIntent, null }, { webIntent, videoIntent, null },
                { settingsIntent, cameraIntent, null}, {calendarIntent,null,null } };

        // 元素是否包含过滤处理
        boolean[][] intentAppEdgeFilters = {{ false, true, false },
                { false, true, false }, { true, false, false },
                { true, true, false }, { true, false, false } };
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                if(intentAppEdges[i][j] != null) {
                    // Copied into a final local so the anonymous callback can read the slot for
                    // this cell.
                    final int slot = i * 3 + j;
                    resolveAndPlace(intentAppEdges[i][j], intentAppEdgeFilters[i][j], new ResolveCallback() {
                        @Override
                        public void onResolved(ResolveInfo info) {
                            markPlaced(info, 2, slot);
                        }

                        @Override
                        public void onMissing() {
                        }
                    });
                }
            }
        }
    }

    /**
     * Tries fixed intents for the hot seat (screen 0) or main screen (screen 100). It writes each
     * resolved one at its index and records unresolved indexes in positions for the later app
     * passes. Other screen values place nothing, and max must not exceed the chosen array length.
     */
    private void placeIntentShortcuts(final int screen, int max, final List<Integer> positions){
        Intent [] arr = null;
        boolean [] arrFilters = null;

        // 快捷方式
        if(screen == 0){
            Intent [] hotSeatArr = {dialIntent, contactsIntent, smsIntent, webIntent};
            // Per index, whether resolution requires a launcher activity in the same package; the
            // two arrays are read in step.
            boolean [] hotSeatFilter = { false, false, true, true};

            arr = hotSeatArr;
            arrFilters = hotSeatFilter;
        }else if(screen == 100){
            // This overwrites the global AppConfig.showLiveWallpaper with the stored preference, which
            // uses the current global value as its default.
            boolean show_ae = MyApplication.getInstance().preferences.getBoolean("show_live_wallpaper", AppConfig.showLiveWallpaper);
            // Later readers of AppConfig.showLiveWallpaper see the stored value from here on.
            AppConfig.showLiveWallpaper = show_ae;

            if (AppConfig.showLiveWallpaper) {
                Intent [] arrAe = {twitterIntent, themeIntent, imageIntent, cameraIntent, facebookIntent, whatsappIntent, videoIntent, settingsIntent};
                boolean [] arrAeFilters = {false, false, true, true, false, false, false, true };

                arr = arrAe;
                arrFilters = arrAeFilters;
            }
            else {
                Intent[] arrOri = {twitterIntent, themeIntent, imageIntent, cameraIntent, facebookIntent, whatsappIntent, anyPickIntent, settingsIntent};
                boolean[] arrOriFilters = {false, false, true, true, false, false, true, true};

                arr = arrOri;
                arrFilters = arrOriFilters;
            }
        }

        // load
        if(arr != null && arrFilters != null) {
            for (int i = 0; i < max; i++) {
                // A null intent is skipped without adding its index to positions, so that slot is
                // neither written here nor offered to the fill passes.
                if (arr[i] != null){
                    final int counter = i;
                    resolveAndPlace(arr[i], arrFilters[i], new ResolveCallback() {
                        @Override
                        public void onResolved(ResolveInfo info) {
                            markPlaced(info, screen, counter);
                        }

                        @Override
                        public void onMissing() {
                            // Remember the free slot so it can be filled with another app
                            positions.add(counter);
                        }
                    });
                }
            }
        }
    }
    // 元素扫描
    private void resolveAndPlace(Intent intent, boolean checkClass, ResolveCallback callback) {
        ResolveInfo info = null;
        PackageManager manager = context.getPackageManager();

        List<ResolveInfo> activities = manager.queryIntentActivities(intent, 0);
        // A null or empty query result falls through to onMissing.
        if (activities != null && activities.size() > 0) {
            // possible activities
            for (ResolveInfo activity : activities) {
                // If the class must be checked, the activity is only taken when its package has a launcher activity
                boolean isOk = false;
                if (checkClass) {
                    // Stops at the first launcher entry sharing the package. Results from packages
                    // with no launcher entry are passed over and the next result is tried.
                    for (ResolveInfo resolveInfo : launcherActivities) {
                        // First launcher activity of the same package: use the resolved one if the class matches too, else the launcher one
                        if (AppUtils.getPackageName(activity).equals(AppUtils.getPackageName(resolveInfo))) {
                            // Keeps the exact resolved activity when it is itself a launcher
                            // entry. Otherwise it substitutes that package's launcher entry, so
                            // the stored app opens from its launcher activity.
                            if (AppUtils.getClassName(activity).equals(AppUtils.getClassName(resolveInfo))) {
                                info = activity;
                            } else {
                                info = resolveInfo;
                            }
                            isOk = true;
                            break;
                        }
                    }
                }
                // No check needed, take this one
                else {
                    isOk = true;
                    info = activity;
                }

                // Don't take further
                if (isOk)
                    break;
            }
        }

        // Exactly one callback method runs per call, synchronously, before this method returns.
        if (info != null)
            callback.onResolved(info);
        else
            callback.onMissing();
    }

    // Build the icon map
    private void refreshIconMap(){
        // With the no-icon-map type set, all mappings are cleared and nothing is added, so icons
        // fall back to whatever AppDataManager uses without an entry.
        if(AppConfig.iconType == AppConfig.noIconMapType){

            AppDataManager.iconIdMap.clear();
            return;
        }

        // Intent per icon cell; indexes match iconIntentFilters and icons. Cell [5][1] is null, so
        // the camera drawable in that cell is never used.
        Intent[][] iconIntents = {{ contactsIntent, smsIntent },
                { dialIntent, imageIntent }, { webIntent, calendarIntent }, { themeIntent, cleanIntent },
                { settingsIntent, cameraIntent }, { mailIntent, null } };

        boolean[][] iconIntentFilters = {{ false, true },
                { false, true }, { true, true }, { false, false },{ true, true }, { true, false } };

        int [][] icons = {
                {R.drawable.edge_people1, R.drawable.edge_message},
                {R.drawable.edge_phone,R.drawable.edge_picture},
                {R.drawable.edge_internet,R.drawable.edge_calendar},
                {R.drawable.launcher_theme_ic_app_swap_wallpaper,R.drawable.clean_icon},
                {R.drawable.edge_setting,R.drawable.edge_camera},
                {R.drawable.edge_email,R.drawable.edge_camera}};

        // Indexed first by AppConfig.iconType, which needs a row for each type reaching here.
        // Index 1 (video) has no substring rule below.
        int [][] curCoIcons = {{R.drawable.edge_email, R.drawable.edge_video, R.drawable.edge_computer, R.drawable.edge_health,
                R.drawable.edge_record, R.drawable.edge_clock, R.drawable.edge_market,R.drawable.edge_svoice,
                R.drawable.edge_theme, R.drawable.edge_music, R.drawable.app_map}};

        // First pass: package-name substrings give an icon to every matching launcher entry;
        // entries with no match keep iconId -1 and get no mapping.
        for (ResolveInfo resolveInfo : launcherActivities) {
            String packageName = AppUtils.getPackageName(resolveInfo);
            int iconId = -1;
            // Matching is by substring and the first match wins. For example, a package containing
            // both "mail" and "clock" gets the mail icon. Row index is AppConfig.iconType, and
            // only row 0 exists here.
            if(packageName.contains("mail"))iconId=curCoIcons[AppConfig.iconType][0];
            else if(packageName.contains("alcu"))iconId=curCoIcons[AppConfig.iconType][2];
            else if(packageName.contains("ealth"))iconId=curCoIcons[AppConfig.iconType][3];
            else if(packageName.contains("oice"))iconId=curCoIcons[AppConfig.iconType][4];
            else if(packageName.contains("clock"))iconId=curCoIcons[AppConfig.iconType][5];
            else if(packageName.contains("samsungapps"))iconId=curCoIcons[AppConfig.iconType][6];
            else if(packageName.contains("vlingo"))iconId=curCoIcons[AppConfig.iconType][7];
            else if(packageName.contains("themechooser"))iconId=curCoIcons[AppConfig.iconType][8];
            else if(packageName.contains("usic"))iconId=curCoIcons[AppConfig.iconType][9];
            else if(packageName.contains("maps"))iconId=curCoIcons[AppConfig.iconType][10];
            String component = AppUtils.getComponentKey(resolveInfo);
            if(iconId != -1) {
                AppDataManager.iconIdMap.put(component, iconId);
            }
        }



        // Second pass runs after the substring pass, so an intent-resolved component with an
        // earlier entry has it replaced, since put overwrites the existing key.
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 2; j++) {
                if(iconIntents[i][j] != null) {
                    final int iconId = icons[i][j];
                    resolveAndPlace(iconIntents[i][j], iconIntentFilters[i][j], new ResolveCallback() {
                        @Override
                        public void onResolved(ResolveInfo resolveInfo) {
                            String component = AppUtils.getComponentKey(resolveInfo);
                            // Intent-based icons are only stored for icon type 0, while the
                            // substring pass above applies for any type other than the no-map
                            // type.
                            if(AppConfig.iconType == 0){
                                AppDataManager.iconIdMap.put(component, iconId);
                            }
                        }

                        @Override
                        public void onMissing() {
                        }
                    });
                }
            }
        }
    }


    /**
     * Public entry that rebuilds the icon map, for example after AppConfig.iconType changes.
     */
    public void refreshIcons(){
        refreshIconMap();
    }

    /**
     * Creates every probe intent. Fixed class names or packages limit a match to that component,
     * while action, data and type intents can match any handler the device offers.
     */
    private void initIntents(){
        smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550100"));
        mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:xxx@abc.com"));

        contactsIntent = new Intent();
        contactsIntent.setAction(Intent.ACTION_VIEW);
        contactsIntent.setData(ContactsContract.Contacts.CONTENT_URI);

        dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:231"));

        imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        imageIntent.setType("image/*");

        calendarIntent = new Intent(Intent.ACTION_VIEW);
        calendarIntent.setData(Uri.parse("content://com.android.calendar/events/1"));


        clockIntent = new Intent();
        clockIntent.setClassName("com.android.deskclock", "com.android.deskclock.deskclock");

        calculatorIntent = new Intent();
        calculatorIntent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");

        webIntent = new Intent();
        webIntent.setAction(Intent.ACTION_VIEW);
        Uri u = Uri.parse("http://www.cnblogs.com");
        webIntent.setData(u);

        callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_CALL_BUTTON);

        // Both file-based intents depend on getFallbackDirectory() returning a non-null file at
        // construction time.
        audioViewIntent = new Intent(Intent.ACTION_VIEW);
        audioViewIntent.setDataAndType
                ((Uri.parse("file://" + MyApplication.getInstance().getFallbackDirectory().getAbsolutePath() + "/a.MP3")), "audio/MP3");//play

        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MyApplication.getInstance().getFallbackDirectory().getAbsolutePath() + "/cwj.jpg")));

        audioPickIntent = new Intent();
        audioPickIntent.setType( "audio/*" );
        audioPickIntent.setAction(Intent.ACTION_GET_CONTENT);
        audioPickIntent.putExtra("return-data", true);

        anyPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        anyPickIntent.setType("*/*");
        anyPickIntent.addCategory(Intent.CATEGORY_OPENABLE);

        settingsIntent = new Intent(Settings.ACTION_SETTINGS);

        wechatIntent = new Intent();
        wechatIntent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

        facebookIntent = new Intent();
        facebookIntent.setPackage("com.facebook.katana");
        facebookIntent.setAction(Intent.ACTION_MAIN);
        facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        whatsappIntent = new Intent();
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.setAction(Intent.ACTION_MAIN);
        whatsappIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        twitterIntent = new Intent();
        twitterIntent.setPackage("com.twitter.android");
        twitterIntent.setAction(Intent.ACTION_MAIN);
        twitterIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // These three point at activities inside this app's own package, so they resolve whenever
        // those activities are declared.
        cleanIntent = new Intent();
        cleanIntent.setClassName(context.getPackageName(),
                "com.share.shareapp.clean.AppNeicunActivity");
        themeIntent = new Intent();
        themeIntent.setClassName(context.getPackageName(),
                "com.share.shareapp.wallpaper.ThemeStoreActivity");

        // video android intent
        videoIntent = new Intent();
        videoIntent.setClassName(context.getPackageName(),
                "com.video.ui.VideoRingWallpaperTabActivity");
    }


    // Store the app at the given position and mark it as placed
    private void markPlaced(ResolveInfo info, int container, int position) {
        if (container == 100)
            position += 12;
        // Each call writes through updateAppInfo immediately; there is no batching.
        AppInfo app = AppInfoFactory.createOnScreen(info, container, position);
        appEdgeProvider.updateAppInfo(app);
        // Placing one app can add two entries here, the resolved object and its launcher-list
        // counterpart.
        placedApps.add(info);
        // An intent query returns its own ResolveInfo objects; the passes below test placedApps
        // with the launcher list's objects, so mark that entry placed too.
        for (ResolveInfo launcherInfo : launcherActivities) {
            if (AppUtils.isSameComponent(launcherInfo, info)) placedApps.add(launcherInfo);
        }
    }

    // Check the list for a certain value
    private boolean containsSlot(List<Integer> list, int slot) {
        for (Integer i : list) {
            if (i == slot)
                return true;
        }

        return false;
    }

    // Remove a slot from the free list
    private void removeSlot(List<Integer> list, int slot) {
        for (Integer i : list) {
            if (i == slot) {
                list.remove(i);
                break;
            }
        }
    }
    // 初始化热区图表
    private void placeHotSeatApps(List<Integer> list) {
        // First try to place the 4 most important ones
        for (ResolveInfo info : launcherActivities) {
            if (info == null || placedApps.contains(info))
                continue;

            // Only system apps
            if (AppUtils.isSystemApp(info)) {
                String packageName = AppUtils.getPackageName(info);

                // The contacts substring is checked for slot 0 and then slot 1, so a second
                // matching contacts app can take slot 1 when slot 0 is gone.
                if (packageName.contains("contacts") && containsSlot(list, 0)) {
                    markPlaced(info, 0, 0);
                    removeSlot(list, 0);
                    continue;
                }
                if (packageName.contains("contacts") && containsSlot(list, 1)) {
                    markPlaced(info, 0, 1);
                    removeSlot(list, 1);
                    continue;
                }
                if (packageName.contains("mms") && containsSlot(list, 2)) {
                    markPlaced(info, 0, 2);
                    removeSlot(list, 2);
                    continue;
                }
                if (packageName.contains("rowser") && containsSlot(list, 3)) {
                    markPlaced(info, 0, 3);
                    removeSlot(list, 3);
                    continue;
                }
            }
        }

        // If one of the quick ones isn't on the device, put in one of the known apps
        if (list != null && list.size() != 0) {
            for (ResolveInfo info : launcherActivities) {
                // not valid
                if (list == null || list.size() == 0 || info == null || placedApps.contains(info))
                    continue;

                // Check the packages
                String packageName = AppUtils.getPackageName(info);
                boolean containsPkg = false;

                if (packageName != null && (packageName.contains("mail")
                        || packageName.contains("alcu")
                        || packageName.contains("oice")
                        || packageName.contains("clock")
                        || packageName.contains("samsungapps")
                        || packageName.contains("vlingo")
                        || packageName.contains("themechooser")))
                    containsPkg = true;

                // yes
                if (containsPkg) {
                    markPlaced(info, 0, list.get(0));
                    removeSlot(list, list.get(0));
                }
            }
        }

        // If that doens't work, take system apps
        if (list != null && list.size() != 0) {
            for (ResolveInfo info : launcherActivities) {
                // not valid
                if (list == null || list.size() == 0 || !AppUtils.isSystemApp(info) ||
                        placedApps.contains(info))
                    continue;

                markPlaced(info, 0, list.get(0));
                removeSlot(list, list.get(0));
            }
        }
    }
    // 初始化MainScreen
    private void placeMainApps(List<Integer> list) {
        // 第一屏System优先
        for (ResolveInfo info : launcherActivities) {
            if (info != null && !placedApps.contains(info) && AppUtils.isSystemApp(info)) {
                String packageName = AppUtils.getPackageName(info);

                // For system apps, gallery and camera are matched on the activity class name; the
                // other slots are matched on the package name.
                if (info.activityInfo.name.contains("allery") && containsSlot(list, 2)) {
                    markPlaced(info, 100, 2);
                    removeSlot(list, 2);
                    continue;
                }
                if (info.activityInfo.name.contains("amera") && containsSlot(list, 3)) {
                    markPlaced(info, 100, 3);
                    removeSlot(list, 3);
                    continue;
                }
                if (packageName.contains("ile") && containsSlot(list, 4)) {
                    markPlaced(info, 100, 4);
                    removeSlot(list, 4);
                    continue;
                }
                if (packageName.contains("usic") && containsSlot(list, 5)) {
                    markPlaced(info, 100, 5);
                    removeSlot(list, 5);
                    continue;
                }
                if (packageName.contains("mail") && containsSlot(list, 6)) {
                    markPlaced(info, 100, 6);
                    removeSlot(list, 6);
                    continue;
                }
                if (packageName.contains("etting") && containsSlot(list, 7)) {
                    markPlaced(info, 100, 7);
                    removeSlot(list, 7);
                    continue;
                }
            } else if(info != null && !placedApps.contains(info) && !AppUtils.isSystemApp(info)){
                String packageName = AppUtils.getPackageName(info);
                if (packageName.contains("com.tencent.mobileqq") && containsSlot(list, 0)) {
                    markPlaced(info, 100, 0);
                    removeSlot(list, 0);
                    continue;
                }
                if (packageName.contains("com.tencent.mm") && containsSlot(list, 1)) {
                    markPlaced(info, 100, 1);
                    removeSlot(list, 1);
                    continue;
                }
                if (packageName.contains("usic") && containsSlot(list, 5)) {
                    markPlaced(info, 100, 5);
                    removeSlot(list, 5);
                    continue;
                }
                if (packageName.contains("com.tencent.mobileqq") && containsSlot(list, 0)) {
                    markPlaced(info, 100, 0);
                    removeSlot(list, 0);
                    continue;
                }
                if (packageName.contains("com.facebook.katana") && containsSlot(list, 0)) {
                    markPlaced(info, 100, 0);
                    removeSlot(list, 0);
                    continue;
                }
                if (packageName.contains("com.facebook.lite") && containsSlot(list, 0)) {
                    markPlaced(info, 100, 0);
                    removeSlot(list, 0);
                    continue;
                }
                if (packageName.contains("jp.naver.line.android") && containsSlot(list, 0)) {
                    markPlaced(info, 100, 0);
                    removeSlot(list, 0);
                    continue;
                }

                if (packageName.contains("com.tencent.mm") && containsSlot(list, 1)) {
                    markPlaced(info, 100, 1);
                    removeSlot(list, 1);
                    continue;
                }
                if (packageName.contains("com.whatsapp") && containsSlot(list, 1)) {
                    markPlaced(info, 100, 1);
                    removeSlot(list, 1);
                    continue;
                }
                if (packageName.contains("com.twitter.android") && containsSlot(list, 1)) {
                    markPlaced(info, 100, 1);
                    removeSlot(list, 1);
                    continue;
                }
            }
        }

        // If a slot is still free, put in one of the known apps
        if (list != null && list.size() != 0) {
            for (ResolveInfo info : launcherActivities) {
                // not valid
                if (list == null || list.size() == 0 || info == null || placedApps.contains(info))
                    continue;

                // Check the packages
                String packageName = AppUtils.getPackageName(info);
                boolean containsPkg = false;

                if (packageName != null && (packageName.contains("mail")
                        || packageName.contains("alcu")
                        || packageName.contains("oice")
                        || packageName.contains("clock")
                        || packageName.contains("samsungapps")
                        || packageName.contains("vlingo")
                        || packageName.contains("themechooser")))
                    containsPkg = true;

                // Yes...
                if (containsPkg) {
                    markPlaced(info, 100, list.get(0));
                    removeSlot(list, list.get(0));
                }
            }
        }

        // Fill the remaining slots with non-system apps
        if (list != null && list.size() != 0) {
            for (ResolveInfo info : launcherActivities) {
                // not valid
                if (list == null || list.size() == 0 || AppUtils.isSystemApp(info) || placedApps.contains(info))
                    continue;

                // OK
                markPlaced(info, 100, list.get(0));
                removeSlot(list, list.get(0));
            }
        }
    }

    // 加载界面
    @Override
    public void loadEdgeScreen() {
        // Edge slots are only placed from intents; no app-list pass follows.
        placeEdgeIntents();
    }

    @Override
    public void loadHotSeat() {
        // Collects hot seat indexes whose intent did not resolve, then hands them to
        // placeHotSeatApps to fill.
        List<Integer> freeSlotList = new ArrayList<>();
        placeIntentShortcuts(0, 4, freeSlotList);
        placeHotSeatApps(freeSlotList);
    }

    @Override
    public void loadMainScreen() {
        List<Integer> freeSlotList = new ArrayList<>();
        // Max 8 matches the length of either main-screen intent array chosen in
        // placeIntentShortcuts.
        placeIntentShortcuts(100, 8, freeSlotList);
        placeMainApps(freeSlotList);

    }

    @Override
    public void loadFolder() {
        // Requires dbHelper to be set; it is created in the constructor before any load runs.
        buildFolders();
    }

    @Override
        public void loadAppIconMap() {
            // Shared with refreshIcons; both rebuild the same map.
            refreshIconMap();
        }

        @Override
        public String getFolderName(int containerId) {
            // Name comes from CategoryNames by container id, not from the folder names written by
            // buildFolders.
            return CategoryNames.getCategoryName(containerId);
        }

    // 从扫描结果
    private interface ResolveCallback {
        /**
         * Receives the chosen activity; resolveAndPlace calls exactly one of these two methods per
         * resolution.
         */
        public void onResolved(ResolveInfo info);
        /**
         * Called when no activity qualifies. Only the shortcut pass uses it, to record a free
         * slot.
         */
        public void onMissing();
    }
}
