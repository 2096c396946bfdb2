/*
 * Opens the screens reached from the edge settings hub under Robolectric and checks both their
 * layout and their behaviour. Each row found by id must be laid out, visible and showing its
 * string. Clicks must write the preferences and the static AppConfig and AppDataManager fields.
 * Navigation follows real intents: a row's click is recorded on the activity shadow, and the
 * target screen is built from that same intent. Drags go through the window, and picker answers go
 * through receiveResult. Contact reads go to a fake provider. An after-hook resets the static
 * store flags the screens set.
 */
package com.share.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.share.data.app.OtherAppsActivity;
import com.share.data.contacts.Contact;
import com.share.data.contacts.PeopleProvider;
import com.share.shareapp.settings.SettingsManager;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.smart.edge_screen_song.R;
import com.talvator.SettingForEdge;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the edge settings hub (SettingForEdge) opens; their choices land where the edge reads them. */
@RunWith(RobolectricTestRunner.class)
public class EdgeScreensTest {

    /**
     * The application's shared preferences, which the screens write and the assertions read back.
     */
    private final SharedPreferences prefs = MyApplication.getInstance().preferences;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void storeFlagsBackToTheirStart() {
        // The store's page flags are static: what these screens set would carry into other tests.
        ThemeSelection.openWallpapers = false;
        ThemeSelection.openThemes = false;
        ThemeSelection.openEdgeThemes = false;
        ThemeSelection.openRingtones = false;
    }

    /** The screen the row's click starts, started from that intent. */
    @SuppressWarnings("unchecked")
    private static Activity opened(Activity from, int row) throws ClassNotFoundException {
        // The started class is loaded by name from the recorded intent and built with that intent,
        // so its extras reach the new screen as they would in a real start.
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    private static boolean showsWord(View view, String word) {
        // Matches the whole text rather than a substring. contentEquals compares against the
        // CharSequence as it stands, spans included.
        if (view instanceof TextView && word.contentEquals(((TextView) view).getText())) return true;
        // Depth-first over the children. The loop condition also does the ViewGroup check, so a
        // leaf view ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (showsWord(((ViewGroup) view).getChildAt(i), word)) return true;
        return false;
    }

    /** Pairs of row id and word: each row, scrolled to, lies in the window with a height and shows its word. */
    private static void assertRows(Activity screen, int... rowsAndWords) {
        idle();
        // Entries at even positions are row ids, and each one is followed by the id of the string
        // that row must show.
        for (int i = 0; i < rowsAndWords.length; i += 2) {
            View row = screen.findViewById(rowsAndWords[i]);
            // Asks the scroll parents to bring the whole row into view at once rather than
            // animated, so rows below the first screenful can be checked too.
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            idle();
            // The resource entry name of the row serves as the failure message, so a failure names
            // the row that failed.
            String name = screen.getResources().getResourceEntryName(rowsAndWords[i]);
            // A zero height or no visible rectangle fails the row even when findViewById finds it.
            assertTrue(name, row.getHeight() > 0 && row.getGlobalVisibleRect(new Rect()));
            assertTrue(name, showsWord(row, screen.getString(rowsAndWords[i + 1])));
        }
    }

    @Test
    public void eachScreenShowsTheRowsItsCodeLooksUpWithTheirWords() throws Exception {
        SettingForEdge hub = Robolectric.buildActivity(SettingForEdge.class).setup().get();
        assertRows(hub, R.id.preview2, R.string.edge_settings_preview, R.id.my_people_btn, R.string.settings_people_stripe,
                R.id.hot_keys_layout, R.string.edge_settings_hot_keys, R.id.wallpaper_layout, R.string.wallpaper);
        assertRows(opened(hub, R.id.my_app_btn), R.id.sort, R.string.edge_settings_sort, R.id.edit_fl, R.string.manager_edit);
        Activity people = opened(hub, R.id.my_people_btn);
        assertRows(people, R.id.str, R.string.settings_set_contact);
        // The contact detail screen is built directly with slot 0 in "which_persion", because an
        // empty slot's click picks a contact instead of opening details.
        assertRows(Robolectric.buildActivity(ContactDetailSetting.class,
                        new Intent(people, ContactDetailSetting.class).putExtra("which_persion", 0)).setup().get(),
                R.id.phone_rl, R.string.edge_settings_phone, R.id.skype_rl, R.string.edge_settings_skype);
        assertRows(opened(hub, R.id.app_edge_btn), R.id.edit_text, R.string.manager_edit);
        assertRows(opened(hub, R.id.effect_btn), R.id.s6_layout, R.string.edge_settings_effect_s6,
                R.id.water_layout, R.string.shuibo_text);
        assertRows(opened(hub, R.id.people_edge_icon_setting), R.id.iphone_layout, R.string.edge_settings_circle,
                R.id.left_layout, R.string.edge_screen_position_left);
        assertRows(opened(hub, R.id.hot_keys_layout), R.id.phone_layout, R.string.edge_settings_phone,
                R.id.power_saving_layout, R.string.edge_settings_power_saving);
    }

    @Test
    public void panelsAreSwitchedAndEdited() {
        PanelsSettingActivity panels = Robolectric.buildActivity(PanelsSettingActivity.class).setup().get();
        idle();
        GridView grid = panels.findViewById(R.id.my_edges);
        // The cell of the apps panel (id 1): its switch and editor.
        int cell = 0;
        while (!Integer.valueOf(1).equals(grid.getAdapter().getItem(cell))) cell++;
        // Once the loop has found the position whose item is the panel id 1, the cell is built
        // straight from the adapter. Its buttons can then be clicked without laying out the grid.
        View apps = grid.getAdapter().getView(cell, null, grid);
        // Reads the current value, falling back to AppConfig's field when unset, so the check
        // holds whichever way the switch starts: one click must flip it.
        boolean on = prefs.getBoolean("support_app_edge", AppConfig.supportAppEdge);
        apps.findViewById(R.id.enable_fl).performClick();
        assertEquals(!on, prefs.getBoolean("support_app_edge", on));
        apps.findViewById(R.id.edit_fl).performClick();
        assertEquals(AppSettingsActivity.class.getName(),
                shadowOf(panels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPanelDraggedOntoAnotherIsSavedInItsNewPlaceForTheEdge() {
        // Each slot's prior order is read with its own index as the default, so unset keys count
        // as the order 0, 1, 2 and so on.
        int[] before = new int[AppConfig.edgePanelCount];
        for (int i = 0; i < before.length; i++) before[i] = prefs.getInt("edge_order_" + i, i);
        PanelsSettingActivity panels = Robolectric.buildActivity(PanelsSettingActivity.class).setup().get();
        idle();
        GridView grid = panels.findViewById(R.id.my_edges);
        // The grid is laid out at its layout-param width and with unbounded height, so every panel
        // gets a child view; the count check confirms this.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        assertEquals(before.length, grid.getChildCount());
        // Hold cell 0 past the long-press time, then move and release it over cell 2, through the window.
        int[] a = new int[2], b = new int[2];
        grid.getChildAt(0).getLocationInWindow(a);
        grid.getChildAt(2).getLocationInWindow(b);
        View window = panels.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Events are sent through the decor view so the window's own touch routing reaches the
        // grid. Each point lies 5 pixels inside its cell.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0] + 5, a[1] + 5, 0));
        // Idling past the long-press timeout lets the posted long-press fire, which starts the
        // drag before the move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, b[0] + 5, b[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, b[0] + 5, b[1] + 5, 0));
        // Dropping the first panel on the third shifts the second and third forward and puts the
        // first last among the three. For example, an order of 0, 1, 2 is saved as 1, 2, 0, and
        // all later keys keep their values.
        int[] after = {before[1], before[2], before[0]};
        for (int i = 0; i < before.length; i++)
            assertEquals(i < 3 ? after[i] : before[i], prefs.getInt("edge_order_" + i, -1));
    }

    @Test
    public void anEmptyAppSlotIsFilledFromThePickerAndAFilledOneDeleted() {
        AppSettingsActivity screen = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        idle();
        GridView grid = screen.findViewById(R.id.app_grid_view);
        int slot = 0;
        // Slot 0 is emptied first if it holds a named app, so the click below always lands on an
        // empty slot.
        AppInfo at = AppDataManager.edgeApps.get(slot);
        if (at != null && at.getAppName() != null && !at.getAppName().isEmpty()) {
            View cell = grid.getAdapter().getView(slot, null, grid);
            cell.findViewById(R.id.delete).performClick();
        }
        at = AppDataManager.edgeApps.get(slot);
        assertTrue(at == null || at.getAppName() == null || at.getAppName().isEmpty());

        // An empty slot's click starts the app picker for a result.
        grid.getAdapter().getView(slot, null, grid).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(OtherAppsActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(OtherAppsActivity.class, pick.intent).setup().get();
        ListView apps = picker.findViewById(R.id.list_hide);
        // Clicking the first app's row sets the picker's result intent, which is then handed back
        // to the settings screen as an OK result.
        apps.getAdapter().getView(0, null, apps).findViewById(R.id.group_layout_1122).performClick();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertFalse(AppDataManager.edgeApps.get(slot).getAppName().isEmpty());
    }

    /** The system contacts as the picker's result is read: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers by the URI's path. Phone queries get one row for contact 7, and email or
            // photo queries get an empty cursor. Any other path gets the single contact row.
            String path = uri.getPath();
            if (path.endsWith("/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"display_name", "data1", "data2", "contact_id"});
                // The columns "data1" for the number and "contact_id" for the owner tie this phone
                // to the contact row with id "7" below.
                phones.addRow(new Object[]{"Ada", "555-0100", 2, 7L});
                return phones;
            }
            if (path.endsWith("/emails") || path.endsWith("/photo")) {
                return new MatrixCursor(new String[]{"data1", "data15"});
            }
            MatrixCursor contact = new MatrixCursor(new String[]{"_id", "photo_uri", "photo_thumb_uri", "has_phone_number", "display_name"});
            contact.addRow(new Object[]{"7", null, null, 1, "Ada"});
            return contact;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedContactIsSavedInItsSlotWithItsNumber() {
        // Registering under the contacts authority sends the screen's contact queries to the fake
        // provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Clears the bought flag so the contact screen runs in its unbought state.
        AppConfig.hasBought = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        ContactSettingActivity screen = Robolectric.buildActivity(ContactSettingActivity.class).setup().get();
        idle();
        ListView slots = screen.findViewById(R.id.listView1);
        // An empty slot's button starts a contact pick for a result.
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.item_btn_blue).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The returned URI ends in id 7, which matches the fake provider's only contact.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        idle();

        // Reads the contact back through a new PeopleProvider, which shows the pick was stored in
        // slot 0 and not only shown on screen.
        Contact saved = new PeopleProvider(screen).getAllContacts().get(0);
        assertEquals(0, saved.line);
        assertEquals("Ada", saved.name);
        assertEquals("555-0100", saved.number);
        assertEquals("7", saved.id);

        // The filled slot opens its detail screen, where a WhatsApp number is kept on leaving.
        shadowOf(screen).clearNextStartedActivities();
        slots.getAdapter().getView(0, null, slots).findViewById(R.id.item_btn_blue).performClick();
        idle();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContactDetailSetting.class.getName(), detail.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ContactDetailSetting> details =
                Robolectric.buildActivity(ContactDetailSetting.class, detail).setup();
        ((android.widget.EditText) details.get().findViewById(R.id.whatsapp_detail)).setText("555-0199");
        // Pausing the detail screen is the step that stores the typed WhatsApp number.
        details.pause();
        assertEquals("555-0199", new PeopleProvider(screen).getAllContacts().get(0).numWhatsapp);

        // A crop for the slot whose output image can't be read is passed over without a crash.
        details.get().onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI,
                Uri.fromFile(new java.io.File(details.get().getCacheDir(), "crop.png"))));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void hotKeysNeedTheirAppAndAreReadBackByTheEdge() {
        SettingForSupportActivity screen = Robolectric.buildActivity(SettingForSupportActivity.class).setup().get();
        // Without the Telegram package installed, the click leaves "tele_hot" off.
        screen.findViewById(R.id.tele_layout).performClick();
        assertFalse(prefs.getBoolean("tele_hot", false));

        // A package record with only its name and application info is enough for the next click to
        // turn the hot key on.
        shadowOf(screen.getPackageManager()).installPackage(packageInfo("org.telegram.messenger"));
        screen.findViewById(R.id.tele_layout).performClick();
        assertTrue(prefs.getBoolean("tele_hot", false));
        // Both the stored value and the static field read at run time must change.
        assertTrue(AppConfig.teleHot);
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void edgeEffectAndOnlineThemesAreChosen() {
        EffectSettingactivity screen = Robolectric.buildActivity(EffectSettingactivity.class).setup().get();
        screen.findViewById(R.id.s6_layout).performClick();
        assertTrue(prefs.getBoolean("is_s6_effect", false));
        // Besides opening the store, this click sets the static edge-themes flag, which the
        // after-hook resets.
        screen.findViewById(R.id.preview_button_theme).performClick();
        assertEquals("com.share.shareapp.wallpaper.ThemeStoreActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ThemeSelection.openEdgeThemes);
    }

    @Test
    public void theHandleStyleIsSavedAndBroadcastInTheTrialAndLockedAfterIt() {
        // The style starts as not-circle in both the preferences and AppConfig, so the click can
        // be seen to change it.
        prefs.edit().putBoolean("edge_type_is_circle", false).commit();
        AppConfig.edgeTypeIsCircle = false;
        IconSettingActivity screen = Robolectric.buildActivity(IconSettingActivity.class).setup().get();
        screen.findViewById(R.id.iphone_layout).performClick();
        assertTrue(prefs.getBoolean("edge_type_is_circle", false));
        // The screen announces the change with a broadcast of this action, found among the
        // broadcasts the application has sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.example.edge.icon.change".equals(i.getAction())));

        // A start time of 0, far in the past, together with a time limit of 1 puts the trial
        // behind us, as the next assertion confirms.
        prefs.edit().putBoolean("edge_type_is_circle", false).putLong("start_time", 0)
                .putInt("time_limit", 1).commit();
        AppConfig.edgeTypeIsCircle = false;
        assertFalse(SettingsManager.getInstance(screen).isTrialAvailable(SettingsManager.EdgeType.iphone7));
        // A new screen reads the expired trial, and its click leaves the stored style unchanged.
        IconSettingActivity locked = Robolectric.buildActivity(IconSettingActivity.class).setup().get();
        locked.findViewById(R.id.iphone_layout).performClick();
        assertFalse(prefs.getBoolean("edge_type_is_circle", false));
    }
}
