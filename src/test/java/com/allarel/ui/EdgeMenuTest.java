/*
 * Tests the launcher's edge menu under Robolectric. Each test saves a panel order in the app
 * preferences, starts LauncherActivity and opens the menu with a horizontal drag in from the
 * configured screen edge. It then reaches a panel's views through menuController.pager or the
 * pager's root view and taps them. Results are read from Robolectric shadows: started intents,
 * Wi-Fi, Bluetooth, ringer, torch and Settings values. launcher() has to run before edgeDrag(),
 * and a menu closed by back, an outside touch or closeEdgeMenu() leaves menuController null until
 * the next drag.
 */
package com.allarel.ui;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.widget.ListView;

import com.allarel.LauncherActivity;
import com.allarel.model.factory.AppInfoFactory;
import com.allarel.model.AppDataManager;
import com.allarel.model.db.AppEdgeProvider;
import com.share.activity.AppSettingsActivity;
import com.share.data.contacts.Contact;
import com.share.data.contacts.PeopleProvider;
import com.smart.edge_screen_song.R;
import com.allarel.util.DesktopConfig;
import com.share.AppConfig;
import com.share.data.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EdgeMenuTest {

    /**
     * The Robolectric application. Some launches are recorded on it rather than on the activity,
     * so tests check whichever one the panel code starts from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private LauncherActivity launcher() {
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advancing the main looper by two seconds runs the work LauncherActivity posts with
        // delays during startup, so the UI is settled before any touch is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // What the start itself opened (permission requests) is not the panels' doing.
        while (shadowOf(a).getNextStartedActivity() != null) ;
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Both started-activity queues are now empty, so a later getNextStartedActivity call
        // returns only what a panel tap launched.
        return a;
    }

    private void edgeDrag(LauncherActivity a) {
        // The screen width is rebuilt from the half width, e.g. halfWidth 540 gives w = 1080.
        float w = 2 * DesktopConfig.halfWidth;
        // The drag starts 2 px inside whichever edge hosts the menu: with w = 1080 that is x =
        // 1078 on the right or x = 2 on the left.
        float x0 = AppConfig.edgeOnRight ? w - 2 : 2;
        float x1 = AppConfig.edgeOnRight ? w / 2 : w / 2;
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        // The move goes to the midpoint, so the gesture has a down, a move and an up at a fixed y
        // of 300, 50 ms apart, which the activity's onTouchEvent reads as an edge swipe.
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 300, 0));
        // Idling runs what the swipe posted, so menuController and its pager exist when the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHomesEdgeDragOpensThePanelsInTheSavedOrderAndBackClosesThem() {
        // Slots 0, 1, 2 and 5 are saved, and support_app_edge is false. The assertions below check
        // that this keeps the apps panel out of the list even though it was saved in slot 2.
        MyApplication.getInstance().preferences.edit()
                .putInt("edge_order_0", ContactEdgePopup.PANEL_TOOLS).putInt("edge_order_1", ContactEdgePopup.PANEL_PEOPLE)
                .putInt("edge_order_2", ContactEdgePopup.PANEL_APPS).putInt("edge_order_5", ContactEdgePopup.PANEL_WEATHER)
                .putBoolean("support_app_edge", false).commit();
        LauncherActivity a = launcher();
        edgeDrag(a);
        assertNotNull(a.menuController);
        // panels holds panel ids in the saved slot order, so tools comes first and people second.
        assertEquals(ContactEdgePopup.PANEL_TOOLS, (int) a.menuController.panels.get(0));
        assertEquals(ContactEdgePopup.PANEL_PEOPLE, (int) a.menuController.panels.get(1));
        assertFalse(a.menuController.panels.contains(ContactEdgePopup.PANEL_APPS));
        // The title bar shows the first panel's title when the menu opens.
        assertEquals(a.getString(com.smart.edge_screen_song.R.string.quick_tools), a.edgeTitleText.getText().toString());
        assertEquals(View.VISIBLE, a.indicatorIcons[0].getVisibility());
        // Indicator icons at indices past the last panel are hidden. With n panels, index n is
        // GONE.
        assertEquals(View.GONE, a.indicatorIcons[a.menuController.panels.size()].getVisibility());
        // Every panel is there: a tap on its indicator shows it under its own title.
        int[] titles = {R.string.settings_people_stripe, R.string.settings_apps_edge, R.string.quick_tools,
                R.string.widget_app_name, R.string.application_name_splanner, R.string.application_name_music,
                R.string.a4_, R.string.app_name_control_center};
        // The titles array is indexed by panel id, not by position. For each indicator i, the
        // expected title is titles[panels.get(i)], and the tapped indicator is drawn at full
        // alpha.
        for (int i = 0; i < a.menuController.panels.size(); i++) {
            a.indicatorIcons[i].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(titles[a.menuController.panels.get(i)]), a.edgeTitleText.getText().toString());
            assertEquals(1f, a.indicatorIcons[i].getAlpha(), 0f);
        }
        // Eight panel ids have titles, and the apps panel is dropped, so seven panels are listed.
        assertEquals(7, a.menuController.panels.size());

        // The back key closes the menu and clears menuController, which the next assertion checks.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertNull(a.menuController);

        // A second drag builds a new controller. This shows that a menu closed by back can be
        // opened again.
        edgeDrag(a);
        View root = a.menuController.pager.getRootView();
        assertTrue(a.menuController.pager.isAttachedToWindow());
        long t = SystemClock.uptimeMillis();
        // ACTION_OUTSIDE is sent through the window root that holds the pager. The menu has to
        // close on it and also detach that window.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.menuController);
        assertFalse(root.isAttachedToWindow());
    }

    /**
     * Down and up at (5, 5) inside the view, 50 ms apart, which is well under the default
     * long-press timeout, so the view sees a plain tap. Idling then runs the click handlers it
     * posts.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Panels are told apart by column count: the people panel has 2 columns and the apps panel 3.
     * The method returns the first pager child that matches and fails the test if none does.
     */
    private GridView grid(LauncherActivity a, int columns) {
        ViewPager pager = a.menuController.pager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v instanceof GridView && ((GridView) v).getNumColumns() == columns) return (GridView) v;
        }
        throw new AssertionError("no panel with " + columns + " columns");
    }

    @Test
    public void peoplePanelOffersTheHotChannelsOfASavedContactAndAnEmptySlotPicksAContact() {
        // Both contact permissions are granted so the saved contact can be read back and the
        // people panel can use it.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        Contact c = new Contact();
        c.line = 1;
        c.name = "Ann";
        c.number = "5551234";
        c.numMessage = "5551234";
        c.email = "ann@mail.example";
        new PeopleProvider(app).saveContact(c);
        MyApplication.getInstance().preferences.edit().putInt("edge_order_0", ContactEdgePopup.PANEL_PEOPLE)
                .putInt("edge_order_1", ContactEdgePopup.PANEL_APPS).commit();
        LauncherActivity a = launcher();
        edgeDrag(a);
        GridView people = grid(a, 2);
        // Child 1 holds Ann, child 0 starts a contact pick when tapped, and child 2 is one of the
        // locked slots.
        assertEquals("Ann", ((TextView) people.getChildAt(1).findViewById(R.id.edge_item_label)).getText().toString());

        // Tapping the contact's icon opens its channel popup, and the static panelShown flag
        // records that the popup is showing.
        tap(people.getChildAt(1).findViewById(R.id.edge_item_icon));
        assertTrue(ContactEdgePopup.panelShown);
        GridView channels = (GridView) a.findViewById(R.id.edge_contact_channels);
        // The channel grid may live in another window than the activity, so the lookup falls back
        // to the people grid's window root.
        if (channels == null) channels = (GridView) people.getRootView().findViewById(R.id.edge_contact_channels);
        assertEquals(2, channels.getAdapter().getCount());
        // The channel grid gets its children from its adapter after a layout pass, so the looper
        // is idled before its first cell is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(channels.getChildAt(0).findViewById(R.id.edge_item_icon));
        // Channel 0 dials the saved number through the activity, and the popup closes once a
        // channel is used.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        assertFalse(ContactEdgePopup.panelShown);

        // The first slot is free; the others wait for a purchase or an unlock.
        tap(people.getChildAt(2).findViewById(R.id.edge_item_icon));
        // A locked slot starts nothing on the activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(people.getChildAt(0).findViewById(R.id.edge_item_icon));
        // The free slot opens a contact picker for a result, with request code 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
    }

    /**
     * Writes edge_order_0 upward, one id per slot, in the order given. commit() writes
     * synchronously, so a launcher built afterwards reads the new order.
     */
    private void order(int... ids) {
        android.content.SharedPreferences.Editor e = MyApplication.getInstance().preferences.edit();
        for (int i = 0; i < ids.length; i++) e.putInt("edge_order_" + i, ids[i]);
        e.commit();
    }

    @Test
    public void appsPanelLaunchesASavedEdgeAppAndAnEmptySlotOpensTheAppsSettings() {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Main");
        // The mail activity is registered with the package manager so that launching the saved
        // component resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        AppEdgeProvider.getInstance(app).insertAppInfos(java.util.Collections.singletonList(
                AppInfoFactory.createAppItem(mail.getPackageName(), mail.getClassName(), "Mail", 2, 0)));
        // The app is inserted into the provider, and then the AppDataManager singleton reloads
        // from the database so the apps panel sees it.
        AppDataManager.getInstance().appLoadFromDb();
        order(ContactEdgePopup.PANEL_APPS, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        GridView apps = grid(a, 3);

        tap(apps.getChildAt(0).findViewById(R.id.edge_item_icon));
        // A saved app is started through the application context, so its intent is read from the
        // application's shadow.
        assertEquals(mail, shadowOf(app).getNextStartedActivity().getComponent());
        tap(apps.getChildAt(1).findViewById(R.id.edge_item_icon));
        // An empty slot opens AppSettingsActivity through the activity instead.
        assertEquals(AppSettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Dragged away past the threshold the bubble goes and nothing opens.
        View flag = apps.getChildAt(0).findViewById(R.id.edge_item_icon);
        // Three times width plus height lies past any point on the screen, so the second move is
        // sure to pass the drag threshold whatever the screen size.
        float far = 3 * (AppConfig.screenWidth + AppConfig.screenHeight);
        long t = SystemClock.uptimeMillis();
        flag.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A 1 px move first starts the drag near the touch point. The jump to far then carries the
        // bubble away.
        flag.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 6, 6, 0));
        flag.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, far, 5, 0));
        flag.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, far, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The dragged icon is hidden and nothing is launched, so dropping it far away removes it
        // and does not open it.
        assertEquals(View.GONE, flag.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void toolsPanelsWifiToggleSwitchesTheRadio() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so a change to enabled shows that the tile did the switching.
        wifi.setWifiEnabled(false);
        order(ContactEdgePopup.PANEL_TOOLS, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        // The tools grid is looked up by its id from the pager's window root.
        GridView tools = (GridView) a.menuController.pager.getRootView().findViewById(R.id.gview);
        // The test expects position 1 of the tools grid to be the Wi-Fi toggle.
        tools.performItemClick(tools.getChildAt(1), 1, 1);
        assertTrue(wifi.isWifiEnabled());
    }

    /** The calendar's instances: one event today. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * Answers every query with one row. It is registered under the calendar authority only for
         * the second half of the planner test.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            // The cursor takes the caller's projection as its columns, so the four values below
            // must match that projection in count and order, or MatrixCursor.addRow throws.
            MatrixCursor c = new MatrixCursor(projection);
            long start = System.currentTimeMillis();
            // The event runs from now to one hour later (3,600,000 ms), so it falls within today.
            c.addRow(new Object[]{7, "Dentist", start, start + 3600000});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns the first ListView among the pager's children, which is the planner page. The test
     * fails if there is none.
     */
    private ListView planner(LauncherActivity a) {
        ViewPager pager = a.menuController.pager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) return (ListView) pager.getChildAt(i);
        }
        throw new AssertionError("no planner");
    }

    @Test
    public void plannerListsTodaysEventsAndItsEmptyRowOpensTheCalendarInsertScreen() {
        // Both calendar permissions are granted so the planner tries to read and insert events
        // rather than asking for access.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);
        order(ContactEdgePopup.PANEL_PLANNER, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        ListView empty = planner(a);
        // With no calendar provider registered, the planner shows a single empty row.
        assertEquals(1, empty.getAdapter().getCount());
        // Tapping the empty row starts the calendar's insert screen on Events.CONTENT_URI through
        // the activity.
        empty.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent insert = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // The menu is closed so that the next drag builds a new planner that queries the calendar
        // again.
        a.closeEdgeMenu();

        Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        edgeDrag(a);
        ListView list = planner(a);
        // With FakeCalendar registered, the one returned event fills the single row, and its title
        // lands in item_title.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Dentist", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void controlCentrePanelTilesSwitchTheSystemAndAirplaneOpensItsSettings() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi off and ringer normal are known starting states, so the toggles below can be
        // checked against them.
        wifi.setWifiEnabled(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Do Not Disturb access is granted so that the silent tile may change the ringer. The last
        // test in this class covers the case without access.
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        order(ContactEdgePopup.PANEL_CONTROL, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        View root = a.menuController.pager.getRootView();
        // The current master sync setting is captured so the sync tile can be checked as a flip of
        // it.
        boolean sync = ContentResolver.getMasterSyncAutomatically();

        android.bluetooth.BluetoothAdapter.getDefaultAdapter().disable();
        int rotation = Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", 0);
        root.findViewById(R.id.bluetooth_action).performClick();
        root.findViewById(R.id.action_rotate).performClick();
        assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The rotation tile flips the setting between 0 and 1, e.g. 0 becomes 1. The -1 default
        // makes a missing setting fail the check.
        assertEquals(1 - rotation, Settings.System.getInt(app.getContentResolver(), "accelerometer_rotation", -1));
        root.findViewById(R.id.wifi_action).performClick();
        root.findViewById(R.id.sync_action).performClick();
        root.findViewById(R.id.action_silent).performClick();
        root.findViewById(R.id.airplane_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // The airplane tile cannot switch the mode itself, so it opens the airplane settings
        // screen through the application context.
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Drags vertically at x = 5 from fromY to toY in one move and then lifts. Idling afterwards
     * runs what the slider posts.
     */
    private static void drag(View bar, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, toY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controlCentreSlidersSetBrightnessAndMediaVolumeAndOpenTheirPanels() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Brightness mode 1 is automatic. The slider drag is then expected to switch it to manual.
        Settings.System.putInt(app.getContentResolver(), "screen_brightness_mode", 1);
        order(ContactEdgePopup.PANEL_CONTROL, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        View root = a.menuController.pager.getRootView();
        View brightness = root.findViewById(R.id.seekbar_brightness);
        // The slider needs a real height, because the drag runs from its bottom pixel to its top.
        assertTrue(brightness.getHeight() > 0);

        // Dragging to the top sets manual mode and the full brightness value of 255. It also swaps
        // the main tile layout for the expanded brightness panel.
        drag(brightness, brightness.getHeight() - 1, 0);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode", -1));
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), "screen_brightness", -1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_brightness_expanded).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.main_layout_control).getVisibility());
        // The auto button in the expanded panel sets the mode back to automatic.
        root.findViewById(R.id.auto_brightness_expanded).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "screen_brightness_mode", -1));
        // Tapping the expanded brightness layout itself goes back to the main tiles.
        root.findViewById(R.id.layout_brightness_expanded).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.main_layout_control).getVisibility());

        View volume = root.findViewById(R.id.seekbar_volume);
        // The same bottom-to-top drag on the volume slider sets the music stream to its maximum
        // and opens the sound-mode panel.
        drag(volume, volume.getHeight() - 1, 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_sound_mode_expanded).getVisibility());
        // A tap on the main control layout hides the sound-mode panel again.
        root.findViewById(R.id.main_layout_control).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.layout_sound_mode_expanded).getVisibility());

        root.findViewById(R.id.action_time_out).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.main_layout_control).getVisibility());
        // The two-minute choice writes 120,000 ms as the screen-off timeout and shows the main
        // tiles again.
        root.findViewById(R.id.time_out_2m).performClick();
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout", -1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.main_layout_control).getVisibility());
    }

    @Test
    public void flashPanelOpensOnLongPressOnlyWithAFlashAndStrobesTheTorch() {
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera with id "0" is added so the torch has a camera to switch.
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        order(ContactEdgePopup.PANEL_CONTROL, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        View root = a.menuController.pager.getRootView();
        View flash = root.findViewById(R.id.layout_flash_expanded);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // Without the flash feature, a long press on control_1 does not open the flash panel.
        root.findViewById(R.id.control_1).performLongClick();
        assertNotEquals(View.VISIBLE, flash.getVisibility());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        root.findViewById(R.id.control_1).performLongClick();
        assertEquals(View.VISIBLE, flash.getVisibility());
        // The on/off button starts the blink animation on the flash icon.
        root.findViewById(R.id.flash_on_off_expanded).performClick();
        // The blink is stepped by hand: the torch is on for the first 200 ms and flips on each
        // repeat.
        Animation blink = root.findViewById(R.id.icon_flash_expanded).getAnimation();
        // Resetting the animation and setting its start time to 0 lets each step ask for an exact
        // time. Taking a 200 ms period from the comment above, 100 ms falls in the first period
        // (on), 300 and 301 ms in the second (off), and 550 ms in the third (on).
        blink.reset();
        blink.setStartTime(0);
        for (long[] step : new long[][]{{100, 1}, {300, 0}, {301, 0}, {550, 1}}) {
            blink.getTransformation(step[0], new Transformation());
            // Idling after each frame runs the torch change that the frame posts, before the torch
            // mode is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(step[1] == 1, shadowOf(cm).getTorchMode("0"));
        }
        // A second press stops the blink and leaves the torch off.
        root.findViewById(R.id.flash_on_off_expanded).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }

    @Test
    public void silentTileWithoutDoNotDisturbAccessOpensTheAccessScreenAndKeepsTheRinger() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Without Do Not Disturb access, the silent tile has to send the user to grant it.
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(false);
        order(ContactEdgePopup.PANEL_CONTROL, ContactEdgePopup.PANEL_PEOPLE);
        LauncherActivity a = launcher();
        edgeDrag(a);
        a.menuController.pager.getRootView().findViewById(R.id.action_silent).performClick();
        // The access screen is started through the activity, and the ringer stays normal because
        // the mode change was not made.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void showControlCenterShowsThePanelInABottomDialogThatItsArrowCloses() {
        LauncherActivity a = launcher();
        // Opens the control centre as a dialog, outside the edge menu, so
        // ShadowDialog.getLatestDialog() returns it.
        a.showControlCenter();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View arrow = dialog.findViewById(R.id.arrow_down);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // The arrow's parent is the control centre view, and its mainScreen flag is set when it is
        // shown from the launcher this way.
        assertTrue(((com.share.ControlCenterEdge) arrow.getParent()).mainScreen);
        // Tapping the down arrow dismisses the dialog.
        arrow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
