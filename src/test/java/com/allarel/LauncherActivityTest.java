/*
 * Drives LauncherActivity and its splash screens under Robolectric, with the device data that
 * LauncherDataTest.DeviceApplication supplies. Each test sets prefs or static DesktopConfig and
 * ShortCutManager state, builds the activity through launcher(), and feeds it synthetic touches,
 * broadcasts or intents. It then checks the next started activity, the latest dialog or the mode
 * the home reached. Started activities are taken from the application's queue one at a time, so
 * tests drain it before checking the intent their own action causes. DesktopConfig statics outlive
 * a test within the JVM, so tests set or reset them around their use.
 */
package com.allarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.allarel.carousel.Carousel;
import com.allarel.carousel.ScreenCarousel;
import com.allarel.carousel.ScreenPage;
import com.allarel.model.LauncherDataTest;
import com.allarel.opengl.HomeView;
import com.allarel.opengl.item.AppIcon;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.shortcut.ShortCutManager;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.music.activity.MusicAllActivity;
import com.share.shareapp.setdefault.SetDefaultReminder;
import com.share.shareapp.setdefault.SetttingForSetDefaultActivity;
import com.share.shareapp.weather.WeatherActivity;
import com.share.shareapp.wallpaper.Activity_CategoryItem_Theme;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.smart.edge_screen_song.R;
import com.universalvideoview.UniversalVideoView;
import com.video.ui.VideoPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start and the home: splash routing, the home filled from the installed apps, taps, package
 * removal, gestures and the home's modes, notification links, the trial lock and the set-default
 * reminder. GL draws nothing here; the touch, hit and launch logic runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherDataTest.DeviceApplication.class)
public class LauncherActivityTest {

    private static MyApplication app() {
        return MyApplication.getInstance();
    }

    /**
     * Advances the main looper's clock by ms and runs whatever falls due, so delayed posts fire
     * without real waiting.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app's next started activity, in order of starting; null when there is none. */
    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Empties the queue of started activities, such as the ones the launcher starts on its own
     * during setup. The next nextStarted then reads only what the test's action starts.
     */
    private static void drainStarted() {
        while (nextStarted() != null) {
        }
    }

    private static ActivityController<LauncherActivity> launcher(Intent intent) throws Exception {
        // The user has accepted the permissions the app asks for.
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        // One second of looper time lets the work that setup posted run before the test inspects
        // the home.
        idle(1000);
        return controller;
    }

    /**
     * Sends a down, a single move at the midpoint and an up, 20 ms apart in event time, straight
     * to the activity's onTouchEvent. Equal start and end points make a tap; distinct ones make a
     * swipe or fling.
     */
    private static void touch(Activity activity, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Searches every page of ShortCutManager.screens and returns the first icon with that package.
     * Null means the app is on no home page.
     */
    private static AppIcon homeIcon(String pkg) {
        for (ScreenPage page : ShortCutManager.screens.screens) {
            for (AppIcon icon : page.getItems()) {
                if (icon != null && pkg.equals(icon.packageName)) return icon;
            }
        }
        return null;
    }

    /**
     * Icon offsets are measured from the screen centre with y pointing up, so x adds offsetX to
     * halfWidth and y subtracts offsetY from halfHeight. For example, halfWidth 540 and offsetX
     * -200 give x = 340.
     */
    private static void tapIcon(Activity activity, AppIcon icon) {
        float x = DesktopConfig.halfWidth + icon.offsetX;
        float y = DesktopConfig.halfHeight - icon.offsetY;
        touch(activity, x, y, x, y);
    }

    @Test
    public void theSplashOpensTheHomeOrTheWeatherScreenWhileTheReleaseDateIsAhead() {
        // A release date in the past routes both splash screens to the home.
        app().editor.putString("new_versiontime_str", "2000-01-01").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(400);
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        Robolectric.buildActivity(SplashWhenAfterDefaultActivity.class).setup();
        idle(300);
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A future release date sends SplashActivity to the weather screen instead, and the splash
        // finishes.
        app().editor.putString("new_versiontime_str", "2999-01-01").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(400);
        assertEquals(WeatherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashPausedAndResumedBeforeItsDelayOpensTheHomeOnceAndFinishes() {
        app().editor.putString("new_versiontime_str", "2000-01-01").commit();
        for (Class<? extends Activity> type : new Class[] {SplashActivity.class, SplashWhenAfterDefaultActivity.class}) {
            ActivityController<? extends Activity> splash = Robolectric.buildActivity(type).setup();
            // A pause and resume before the splash's delay must not post a second start. The null
            // from the second nextStarted shows there was only one launch.
            splash.pause().resume();
            idle(400);
            assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertNull(type.getSimpleName() + " launched twice", nextStarted());
            assertTrue(type.getSimpleName() + " left open", splash.get().isFinishing());
        }
    }

    @Test
    public void theHomeShowsTheInstalledAppsAndATapLaunchesOne() throws Exception {
        ActivityController<LauncherActivity> controller = launcher(new Intent());
        LauncherActivity activity = controller.get();
        // The launcher's own starts are drained, so the tap's launch is the only intent left
        // queued.
        drainStarted();
        AppIcon facebook = homeIcon("com.facebook.katana");
        assertNotNull(facebook);
        tapIcon(activity, facebook);
        // The tap must start the app by its main component, not merely by its package.
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.katana.Main"), nextStarted().getComponent());
        // a swipe turns to the folders' page; a tap on a folder opens it
        float width = 2 * DesktopConfig.halfWidth;
        // A left-to-right swipe across 40% of the width, from 0.3 to 0.7, turns the carousel from
        // page 0 to page 1.
        touch(activity, width * 0.3f, DesktopConfig.halfHeight, width * 0.7f, DesktopConfig.halfHeight);
        assertEquals(1, ScreenCarousel.currentIndex);
        DesktopConfig.carouselMode = false; // as the renderer leaves it once the turn has eased out
        FolderIcon social = null;
        for (AppIcon icon : ShortCutManager.screens.screens.get(1).getItems()) {
            if (icon instanceof FolderIcon && "Social".equals(((FolderIcon) icon).folderName)) social = (FolderIcon) icon;
        }
        // Tapping the Social folder enters the secondary mode, with the carousel selection at the
        // folder's index in cellGrid.columns.
        tapIcon(activity, social);
        assertEquals(DesktopConfig.MODE_SECONDARY, DesktopConfig.currentMode);
        assertEquals(ShortCutManager.cellGrid.columns.indexOf(social), Carousel.selectedIndex);
        // The mode is static, so it is put back for the checks below and for later tests.
        DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
        // the hotseat holds the phone's apps; the removed one leaves the home when it shows again
        assertEquals("com.android.contacts", ShortCutManager.hotseatItems[0].getPackageName());
        // The app is removed from the package manager and announced by broadcast. The stop and
        // restart cycle then shows the home again.
        LauncherDataTest.uninstall("com.facebook.katana", "com.facebook.katana.Main");
        LauncherDataTest.sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.facebook.katana");
        controller.pause().stop().restart().start().resume();
        assertNull(homeIcon("com.facebook.katana"));
        // WhatsApp remaining shows that only the removed package left the home.
        assertNotNull(homeIcon("com.whatsapp"));
    }

    @Test
    public void theHomeButtonOpensTheRingWithEachAppOnceAndTheBuiltInEntriesByName() throws Exception {
        // The mode is static and an earlier test may have changed it. Setting the default lets the
        // tap open the edge ring.
        DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
        LauncherActivity activity = launcher(new Intent()).get();
        AppIconSprite homeButton = ShortCutManager.hotseatItems[2];
        // The tap point comes from the label coordinates of hotseat slot 2, measured from the
        // centre in the same way as icon offsets.
        float x = DesktopConfig.halfWidth + homeButton.labelX;
        float y = DesktopConfig.halfHeight - homeButton.labelY;
        touch(activity, x, y, x, y);
        assertEquals(DesktopConfig.MODE_EDGE, DesktopConfig.currentMode);
        DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT; // the static mode the next test starts in
        // the apps, then the six built-in entries, which are added whatever the list holds
        AppIconSprite[] ring = ShortCutManager.screenItems;
        List<String> apps = new ArrayList<>();
        // Every entry before the last six must be a distinct package/class pair. A repeat fails
        // with the pair in the message.
        for (int i = 0; i < ring.length - 6; i++) {
            String app = ring[i].packageName + "/" + ring[i].className;
            assertFalse(app + " twice", apps.contains(app));
            apps.add(app);
        }
        assertTrue(apps.contains("com.android.contacts/com.android.contacts.Contacts"));
        int[] names = {R.string.theme_settings, R.string.video_wallpaper_label, R.string.label_edge_settings,
                R.string.notify_action_clean, R.string.application_name_music, R.string.widget_app_name};
        // The last six labels must equal these strings, in this order.
        for (int i = 0; i < 6; i++) {
            assertEquals(app().getString(names[i]), ring[ring.length - 6 + i].label);
        }
    }

    @Test
    public void flingsOpenTheMenuAndTheEntertainmentSheetTheEdgeDragTheEdgeMenuAndBackOrTheSystemReturnHome()
            throws Exception {
        LauncherActivity activity = launcher(new Intent()).get();
        float x = DesktopConfig.halfWidth;
        float bottom = DesktopConfig.halfHeight * 2;

        // An upward fling from 90% to 10% of the height must show the menu dialog and set
        // primaryPopup.
        touch(activity, x, bottom * 0.9f, x, bottom * 0.1f);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        assertNotNull(activity.primaryPopup);
        menu.dismiss();

        // the entertainment list as the app cached it
        app().editor.putString("EntertainmentData", "[{\"key\":\"Nature\",\"type\":\"wallpaper\",\"main\":\"a.jpg\","
                + "\"value\":[\"a.jpg\"]}]").putLong("refreshTimeEntertainment", System.currentTimeMillis()).commit();
        // A downward fling from 10% to 90% must show a new dialog, not the dismissed menu, holding
        // the rcv list built from the cached entry.
        touch(activity, x, bottom * 0.1f, x, bottom * 0.9f);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet != menu && sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.rcv));
        sheet.dismiss();

        // a drag in from the edge panel's side opens the edge menu; back closes it
        float width = 2 * DesktopConfig.halfWidth;
        // The drag starts 2 px from the right edge and ends at 60% of the width.
        touch(activity, width - 2, DesktopConfig.halfHeight, width * 0.6f, DesktopConfig.halfHeight);
        // edgePopup is private, so its PopupWindow is read by reflection.
        Field popup = LauncherActivity.class.getDeclaredField("edgePopup");
        popup.setAccessible(true);
        PopupWindow edge = (PopupWindow) popup.get(activity);
        assertTrue(edge.isShowing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edge.isShowing());

        // the app ring returns to the default mode on back and when the system closes its dialogs
        DesktopConfig.homeVisible = false;
        DesktopConfig.currentMode = DesktopConfig.MODE_EDGE;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(DesktopConfig.MODE_DEFAULT, DesktopConfig.currentMode);
        DesktopConfig.currentMode = DesktopConfig.MODE_SECONDARY;
        // ACTION_CLOSE_SYSTEM_DIALOGS is sent as an app broadcast, and idle(10) lets the
        // registered receiver run on the main looper.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        idle(10);
        assertEquals(DesktopConfig.MODE_DEFAULT, DesktopConfig.currentMode);
    }

    @Test
    public void theHomeClockFollowsTheTimeAndTheClockAndWeatherWidgetsOpenTheirApps() throws Exception {
        // the home page, whichever page an earlier test in this JVM left the static state on
        DesktopConfig.currentScreen = DesktopConfig.homeScreen;
        DesktopConfig.currentMode = DesktopConfig.MODE_DEFAULT;
        LauncherActivity activity = launcher(new Intent()).get();
        drainStarted();
        HomeView home = DesktopConfig.homeView;
        // the minute tick draws a new time bitmap and has the home upload it on its next frame
        Bitmap before = activity.clockRenderer.timeBitmap;
        // A non-zero value is planted here. Reading 0 afterwards shows the home took up the new
        // bitmap on a frame.
        home.clockIcon.frontTexture = 7;
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // Polls up to 50 times, about one second in all. Each round sleeps for real, so work on
        // other threads can progress, and idles the looper for main-thread posts.
        for (int i = 0; i < 50 && home.clockIcon.frontTexture != 0; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(0, home.clockIcon.frontTexture);
        assertTrue(activity.clockRenderer.timeBitmap != before && activity.clockRenderer.timeBitmap != null);

        // The clock widget must launch the calendar package, and the weather widget must launch
        // the app's WeatherActivity.
        tapIcon(activity, home.clockIcon);
        assertEquals("com.android.calendar", nextStarted().getComponent().getPackageName());
        tapIcon(activity, home.weatherIcon);
        assertEquals(WeatherActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theWaterLayerRunsBehindTheHomeUnlessALiveWallpaperIsChosen() throws Exception {
        // A reported GLES 2.0 device configuration lets the activity create glView.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ActivityController<LauncherActivity> controller = launcher(new Intent());
        LauncherActivity activity = controller.get();
        ViewGroup container = activity.findViewById(R.id.container);
        UniversalVideoView video = activity.findViewById(R.id.videoView);
        assertNotNull(activity.glView);
        // the water is behind the home view
        assertTrue(container.indexOfChild(activity.glView) < container.indexOfChild(DesktopConfig.homeView));
        assertEquals(View.GONE, video.getVisibility());

        // have_water set to false with an enabled live wallpaper url should remove glView on the
        // next resume and play that url in videoView.
        app().preferences.edit().putBoolean("have_water", false).putBoolean("LiveWallpaperEnable", true)
                .putString("LiveWallpaperUrl", "file:///sdcard/live.mp4").commit();
        controller.pause().resume();
        assertNull(activity.glView);
        // glView is now null, and indexOfChild(null) returns -1, so the container holds no water
        // view.
        assertEquals(-1, container.indexOfChild(activity.glView));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("file:///sdcard/live.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void notificationLinksOpenTheScreenOfTheirType() throws Exception {
        // The type extra on the launching intent is handled at creation. Later links arrive
        // through newIntent on the same activity.
        ActivityController<LauncherActivity> controller = launcher(new Intent().putExtra("type", "weather"));
        LauncherActivity activity = controller.get();
        assertEquals(WeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(new Intent().putExtra("type", "theme").putExtra("id", "Cartoon_1"));
        assertEquals(Activity_CategoryItem_Theme.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A theme link opens the theme category screen and also sets ThemeSelection.currentTheme
        // from the id extra.
        assertEquals("Cartoon_1", ThemeSelection.currentTheme);

        controller.newIntent(new Intent().putExtra("type", "music"));
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicAllActivity.class.getName(), music.getComponent().getClassName());
        // A music link opens MusicAllActivity with the which extra set to 1.
        assertEquals(1, music.getIntExtra("which", 0));

        controller.newIntent(new Intent().putExtra("type", "video").putExtra("id", "http://v.example/a.mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        // A video link passes its id unchanged as the player's url extra.
        assertEquals("http://v.example/a.mp4", video.getStringExtra("url"));

        // a web link and a store page open a second later; the "advance" link shows the purchase lock
        controller.newIntent(new Intent().putExtra("type", "web").putExtra("id", "https://news.example/a"));
        idle(1000);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://news.example/a", web.getDataString());
        controller.newIntent(new Intent().putExtra("type", "suggest").putExtra("id", "com.example.game"));
        idle(1000);
        // A suggest link builds a market details URI from the package name in id.
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());
        // The current latest dialog is kept, so the check after the advance link can tell that a
        // new one appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        controller.newIntent(new Intent().putExtra("type", "advance"));
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());

        // the extras are handled once: the next resume opens nothing
        controller.pause().resume();
        idle(1000);
        // The resume opens nothing, even after a full second of looper time.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void afterTheTrialTheTimeLimitDialogShowsAndBuyingStaysLocked() throws Exception {
        // A start_time next to the epoch and a short time_limit put the trial's end long in the
        // past. have_buy_static set to false keeps the app unpaid.
        app().editor.putBoolean("is_first", false).putLong("start_time", 1L).putInt("time_limit", 1000)
                .putBoolean("have_buy_static", false).commit();
        LauncherActivity activity = launcher(new Intent()).get();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        // The limit dialog's button must open a second, separate lock dialog.
        limit.findViewById(R.id.time_limit_bnt_191011).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock != limit && lock.isShowing());
        // Pressing buy on the lock dialog completes no purchase here, so hasBought, the stored
        // flag and isPurchased must all stay false.
        lock.findViewById(R.id.time_limit_bnt).performClick();
        idle(1000);
        assertFalse(AppConfig.hasBought);
        assertFalse(app().preferences.getBoolean("have_buy_static", false));
        assertFalse(activity.isPurchased(AppConfig.productId));
    }
    @Test
    public void whileAnotherLauncherIsTheDefaultTheReminderOpensAndLeadsToTheHomeSettings() throws Exception {
        // Registers another package's activity with a HOME filter of priority 1, so HOME resolves
        // to more than this app and isDefaultLauncher reports false.
        ActivityInfo other = new ActivityInfo();
        other.packageName = "com.example.home";
        other.name = "com.example.home.Home";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addOrUpdateActivity(other);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.setPriority(1);
        pm.addIntentFilterForActivity(new ComponentName(other.packageName, other.name), home);
        // the reminder's counter is due (every fourth time a day); its prefs are the process's
        Field prefs = SetDefaultReminder.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        app().editor.putInt("page_scroll_count", 4)
                .putString("last_remind_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).commit();

        LauncherActivity activity = launcher(new Intent()).get();
        assertFalse(activity.isDefaultLauncher());
        Intent reminder = nextStarted();
        assertEquals(SetttingForSetDefaultActivity.class.getName(), reminder.getComponent().getClassName());
        // The reminder screen is built from the very intent the launcher started, extras included.
        SetttingForSetDefaultActivity screen = Robolectric.buildActivity(SetttingForSetDefaultActivity.class, reminder).setup().get();
        // Three seconds of looper time run the screen's posted work before go_now is clicked.
        idle(3000);
        screen.findViewById(R.id.go_now).performClick();
        // With another launcher installed, go_now must lead to the system's home settings action.
        assertEquals("android.settings.HOME_SETTINGS", nextStarted().getAction());
    }
}
