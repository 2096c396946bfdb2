/*
 * Checks the launcher's data layer against a device faked in Robolectric's package manager.
 * DeviceApplication installs four system apps, three user apps and the launcher's own activities.
 * It also clears process-wide singletons before the real application start, so each test begins as
 * a first launch. The first start seeds the hotseat, main screen, folders and edge slots into the
 * database, and restart() replaces the manager and loads that database, which shows that edits
 * persist. Package broadcasts go through sendPackageBroadcast and waitForLoad polls the background
 * loader; the hide tests check that the stored HideAppsList keeps apps off ShortCutManager's list
 * and that SettingForHideApp reads and extends it.
 */
package com.allarel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.allarel.SettingForHideApp;
import com.allarel.model.bean.AppInfo;
import com.allarel.model.db.AppEdgeProvider;
import com.allarel.model.db.LauncherDatabase;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.AppUtils;
import com.share.LazyValue;
import com.share.data.app.MyApplication;
import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The launcher's data layer on Robolectric's package manager: the first start seeds the default
 * layout into the database, later starts load it, package broadcasts update it, and hidden apps
 * stay out of the home lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherDataTest.DeviceApplication.class)
public class LauncherDataTest {
    /**
     * The launcher's own package: its activities are registered under it, and every entry in the
     * themes folder must carry it.
     */
    static final String OWN = "com.smart.edge_screen_song";

    /** The application on a device that already holds these apps when the launcher first starts. */
    public static class DeviceApplication extends MyApplication {
        @Override
        public void onCreate() {
            ShadowPackageManager pm = shadowOf(getPackageManager());
            install(pm, "com.android.contacts", "com.android.contacts.Contacts", "Contacts", true);
            install(pm, "com.android.mms", "com.android.mms.Mms", "Messages", true);
            install(pm, "com.android.browser", "com.android.browser.Browser", "Browser", true);
            install(pm, "com.android.settings", "com.android.settings.Settings", "Settings", true);
            install(pm, "com.facebook.katana", "com.facebook.katana.Main", "Facebook", false);
            install(pm, "com.whatsapp", "com.whatsapp.Main", "WhatsApp", false);
            install(pm, "com.example.notes", "com.example.notes.Main", "Notes", false);
            // the app's own screens that the built-in entries open (ActivityResolver)
            for (String cls : new String[]{"com.share.shareapp.wallpaper.ThemeStoreActivity",
                    "com.video.ui.VideoRingWallpaperTabActivity", "com.talvator.SettingForEdge",
                    "com.share.shareapp.clean.AppNeicunActivity",
                    "com.share.shareapp.music.activity.SplashMusicActivity",
                    "com.share.shareapp.weather.WeatherActivity"}) {
                // These activities are registered in the launcher's own package so the built-in
                // entries that point at them resolve.
                pm.addActivityIfNotPresent(new ComponentName(OWN, cls));
            }
            try {
                // Singletons left by an earlier test's application are wiped before super.onCreate
                // builds fresh ones; a reflection failure is rethrown unchecked because onCreate
                // cannot throw checked exceptions.
                newProcess();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    /**
     * Installs a package with one activity and a MAIN/LAUNCHER filter so launcher queries find it;
     * the label is non-localized so it reads back as given, so "Notes" comes back from getAppName
     * as "Notes".
     */
    static void install(ShadowPackageManager pm, String pkg, String cls, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cls;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
    }

    /**
     * The reverse of install, removing the activity and then the package; callers send the removal
     * broadcast themselves.
     */
    public static void uninstall(String pkg, String cls) {
        ShadowPackageManager pm = shadowOf(MyApplication.getInstance().getPackageManager());
        pm.removeActivity(new ComponentName(pkg, cls));
        pm.removePackage(pkg);
    }

    /**
     * A new process: the singletons live as long as the process, so each test's application
     * starts without them (Robolectric ends each test's application after the test, and its
     * onTerminate builds them again).
     */
    static void newProcess() throws Exception {
        // Nulls the manager held in the LazyValue, the database's static instance and the
        // provider's state, and gives pendingNames a fresh list, so nothing from the previous
        // application carries over.
        Field holder = AppDataManager.class.getDeclaredField("instanceHolder");
        holder.setAccessible(true);
        Field value = LazyValue.class.getDeclaredField("value");
        value.setAccessible(true);
        value.set(holder.get(null), null);
        Field db = LauncherDatabase.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        AppEdgeProvider.onDestroy();
        ShortCutManager.pendingNames = new ArrayList<String>();
    }

    /** A start of the launcher's process after the first one: the layout comes from the database. */
    private static AppDataManager restart() throws Exception {
        // onTerminate runs on the old manager first; the cached value is then cleared so
        // getInstance builds a new manager, and appLoadFromDb fills the static layout maps from
        // the database instead of seeding them.
        AppDataManager.getInstance().onTerminate();
        Field holder = AppDataManager.class.getDeclaredField("instanceHolder");
        holder.setAccessible(true);
        Field value = LazyValue.class.getDeclaredField("value");
        value.setAccessible(true);
        value.set(holder.get(null), null);
        AppDataManager manager = AppDataManager.getInstance();
        manager.appLoadFromDb();
        return manager;
    }

    private static AppInfo find(Map<Integer, AppInfo> screen, String pkg) {
        // A null map returns null, so a screen or folder that was removed reads as not found.
        if (screen != null) {
            for (AppInfo info : screen.values()) {
                if (pkg.equals(info.getPackageName())) return info;
            }
        }
        return null;
    }

    private static AppInfo findFolder(String name) {
        for (ConcurrentSkipListMap<Integer, AppInfo> screen : AppDataManager.mainScreenApps.values()) {
            for (AppInfo info : screen.values()) {
                // Item type 2 marks a folder tile, and its container id is the key to its contents
                // in folderScreenApps.
                if (info.getItemType() == 2 && name.equals(info.getAppName())) return info;
            }
        }
        return null;
    }

    public static void sendPackageBroadcast(String action, String pkg) {
        // Uses the package: scheme that package broadcasts carry; idling runs the receivers on the
        // main looper before the caller checks anything.
        MyApplication.getInstance().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForLoad(AppDataManager manager) throws InterruptedException {
        // Polls up to 200 times at 20 ms, about 4 seconds, while the manager is loading, idling
        // the looper each time so results posted to it are applied; on timeout it returns quietly
        // and leaves the caller's asserts to fail.
        for (int i = 0; i < 200 && manager.isLoading(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstStartSeedsTheDefaultLayoutAndLaterStartsLoadItFromTheDatabase() throws Exception {
        // hotseat (screen 0): the phone's contacts, messages and browser in their slots
        assertEquals("com.android.contacts", AppDataManager.hotseatApps.get(0).getPackageName());
        assertEquals("com.android.mms", AppDataManager.hotseatApps.get(2).getPackageName());
        assertEquals("com.android.browser", AppDataManager.hotseatApps.get(3).getPackageName());
        // Settings takes hotseat slot 1, so the four system apps fill slots 0 to 3.
        assertEquals("com.android.settings", AppDataManager.hotseatApps.get(1).getPackageName());
        // main screen 100: slots 0-7 are stored at 12-19; the shortcut intents first (theme store
        // in slot 1, facebook 4, whatsapp 5), then the other apps in the free slots, each once
        Map<Integer, AppInfo> main = AppDataManager.mainScreenApps.get(100);
        // Slot n is stored at key n + 12: the theme store in slot 1 is at key 13, and the two
        // social apps in slots 4 and 5 are at keys 16 and 17. Notes, the only user app no shortcut
        // intent names, takes the first free slot, 0, at key 12.
        assertEquals("com.share.shareapp.wallpaper.ThemeStoreActivity", main.get(13).getClassName());
        assertEquals("com.facebook.katana", main.get(16).getPackageName());
        assertEquals("com.whatsapp", main.get(17).getPackageName());
        assertEquals("com.example.notes", main.get(12).getPackageName());
        assertEquals("Notes", main.get(12).getAppName());
        // Counting this package's cells shows that the later fill skips apps already placed by
        // shortcut intents.
        int facebookCells = 0;
        for (AppInfo info : main.values()) {
            if ("com.facebook.katana".equals(info.getPackageName())) facebookCells++;
        }
        assertEquals(1, facebookCells);
        // folders on screen 101, named from classification.db, contents under the container id
        AppInfo social = findFolder("Social");
        assertNotNull(social);
        // The folder's container id must be 1000 or more, and its contents are stored under that
        // id.
        assertTrue(social.getContainer() >= 1000);
        Map<Integer, AppInfo> socialApps = AppDataManager.folderScreenApps.get(social.getContainer());
        assertNotNull(find(socialApps, "com.facebook.katana"));
        assertNotNull(find(socialApps, "com.whatsapp"));
        // the built-in entries ActivityResolver opens, in the themes folder
        AppInfo themes = findFolder("Themes");
        List<String> builtIn = new ArrayList<>();
        for (AppInfo info : AppDataManager.folderScreenApps.get(themes.getContainer()).values()) {
            assertEquals(OWN, info.getPackageName());
            builtIn.add(info.getClassName());
        }
        // All six activities registered by DeviceApplication appear in the themes folder.
        assertEquals(6, builtIn.size());
        assertTrue(builtIn.contains("com.share.shareapp.wallpaper.ThemeStoreActivity"));
        // edge (screen 2): 15 slots
        assertEquals(15, AppDataManager.edgeApps.size());

        // an edit is written to the database, and the next start loads it instead of seeding again
        AppDataManager.getInstance().appShortCutMove(100, 12, 100, 15);
        AppDataManager.getInstance().appHotseatShortCutRemove(0, 1);
        restart();
        assertNull(AppDataManager.mainScreenApps.get(100).get(12));
        assertEquals("com.example.notes", AppDataManager.mainScreenApps.get(100).get(15).getPackageName());
        assertNull(AppDataManager.hotseatApps.get(1));
        assertEquals(3, AppDataManager.hotseatApps.size());
        assertNotNull(findFolder("Social"));
    }

    @Test
    public void packageBroadcastsUpdateTheLayoutAndTheAppLists() throws Exception {
        AppDataManager manager = AppDataManager.getInstance();
        // The folder's id is read now, because the folder itself is removed later in this test.
        int socialId = findFolder("Social").getContainer();
        manager.refreshApps(); // the app lists, as the launcher loads them when it starts
        waitForLoad(manager);

        // The package leaves the package manager before the broadcast, so the reload behind it no
        // longer finds the app. The layout maps change as soon as the looper is idled, but the app
        // lists change only once the load ends.
        uninstall("com.whatsapp", "com.whatsapp.Main");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.whatsapp");
        assertNull(find(AppDataManager.mainScreenApps.get(100), "com.whatsapp"));
        assertNull(find(AppDataManager.folderScreenApps.get(socialId), "com.whatsapp"));
        waitForLoad(manager);
        assertFalse(AppDataManager.appsWithIcon.containsKey("com.whatsapp/com.whatsapp.Main"));
        assertFalse(AppDataManager.appsWithoutIcon.containsKey("com.whatsapp/com.whatsapp.Main"));
        // After the restart the removal is gone from the database too, and the folder still holds
        // its other app.
        restart();
        assertNull(find(AppDataManager.mainScreenApps.get(100), "com.whatsapp"));
        assertNotNull(find(AppDataManager.folderScreenApps.get(socialId), "com.facebook.katana"));

        // a folder emptied by a removal goes away with its tile
        manager = AppDataManager.getInstance();
        uninstall("com.facebook.katana", "com.facebook.katana.Main");
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.facebook.katana");
        // Removing the folder's last app removes both the folder tile and its map of contents.
        assertNull(findFolder("Social"));
        assertNull(AppDataManager.folderScreenApps.get(socialId));

        // an installed app reaches the app lists, and the loader can be asked again afterwards
        install(shadowOf(MyApplication.getInstance().getPackageManager()),
                "com.example.camera", "com.example.camera.Main", "Camera2", false);
        // The addition starts a load; once it ends, isLoading is false again, and the app is in
        // allApps under its package/class key and in the shortcut list.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.camera");
        waitForLoad(manager);
        assertFalse(manager.isLoading());
        assertNotNull(AppDataManager.allApps.get("com.example.camera/com.example.camera.Main"));
        boolean listed = false;
        for (ResolveInfo info : ShortCutManager.shortCutResolveInfos) {
            listed |= "com.example.camera".equals(AppUtils.getPackageName(info));
        }
        assertTrue(listed);
    }

    @Test
    public void hiddenAppsStayOutOfTheHomeLists() {
        MyApplication app = MyApplication.getInstance();
        // The hide list is stored as a JSON array of package/class keys; after refreshLists that
        // app is left out of shortCutResolveInfos, and pendingNames holds exactly one entry.
        app.editor.putString("HideAppsList", "[\"com.example.notes/com.example.notes.Main\"]").commit();
        AppDataManager.getInstance().refreshLists();

        assertEquals(1, ShortCutManager.pendingNames.size());
        List<String> listed = new ArrayList<>();
        for (ResolveInfo info : ShortCutManager.shortCutResolveInfos) {
            listed.add(AppUtils.getComponentKey(info));
        }
        assertFalse(listed.contains("com.example.notes/com.example.notes.Main"));
        assertTrue(listed.contains("com.whatsapp/com.whatsapp.Main"));
    }

    @Test
    public void hideAppsScreenStartsFromTheSavedListAndAddsToIt() {
        MyApplication app = MyApplication.getInstance();
        app.editor.putString("HideAppsList", "[\"com.example.notes/com.example.notes.Main\"]").commit();
        // The screen starts from the saved list, so notes begins checked; ticking another checkbox
        // writes the list back at once and keeps the earlier entry.
        SettingForHideApp screen = Robolectric.buildActivity(SettingForHideApp.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.list_hide);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        CheckBox notes = null;
        CheckBox whatsapp = null;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Group rows are matched by component key, and their checkboxes are found on freshly
            // built group views.
            String key = AppUtils.getComponentKey((ResolveInfo) adapter.getGroup(i));
            View row = adapter.getGroupView(i, false, null, list);
            if (key.equals("com.example.notes/com.example.notes.Main")) notes = row.findViewById(R.id.group_state_checkbox);
            if (key.equals("com.whatsapp/com.whatsapp.Main")) whatsapp = row.findViewById(R.id.group_state_checkbox);
        }
        assertTrue(notes.isChecked());
        assertFalse(whatsapp.isChecked());

        whatsapp.setChecked(true);
        String saved = app.preferences.getString("HideAppsList", "");
        assertTrue(saved, saved.contains("com.example.notes/com.example.notes.Main"));
        assertTrue(saved, saved.contains("com.whatsapp/com.whatsapp.Main"));
    }
}
