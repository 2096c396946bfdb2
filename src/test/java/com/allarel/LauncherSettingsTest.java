/*
 * Drives the launcher's settings screens under Robolectric and checks what each click starts or
 * saves. The rows of SettingActivityForLauncher and SettingActivityForEffect are clicked to check
 * the screens they open, and they are scrolled to so that each one shows its label. Rows are
 * picked on SettingActivityForCubeEffects lists, and the stored choices are read back through
 * PrefsHelper into DesktopConfig. An app is ticked in SettingForHideApp and must then leave
 * ShortCutManager's home list. The helpers click, choices and pick build screens and simulate
 * taps, idling the main looper after a pick so posted work runs before the asserts;
 * ThemeSelection's static flags are shared by every test and are reset after each one.
 */
package com.allarel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.allarel.model.AppDataManager;
import com.allarel.shortcut.ShortCutManager;

import com.allarel.util.DesktopConfig;
import com.share.data.app.MyApplication;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.share.util.PrefsHelper;
import com.smart.edge_screen_song.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher settings (LauncherMenu's "launcher setting" item), its appearance screen and the
 * choice lists of SettingActivityForCubeEffects.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherSettingsTest {

    /**
     * Any earlier recorded start is cleared first, so the intent returned is the one this click
     * started, or null if the click started none.
     */
    private static Intent click(Activity activity, int id) {
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The "which" extra carries the row id that names the list to show, the same value the
     * settings rows pass; setup() runs the screen through create, start and resume.
     */
    private static SettingActivityForCubeEffects choices(int which) {
        return Robolectric.buildActivity(SettingActivityForCubeEffects.class,
                new Intent().putExtra("which", which)).setup().get();
    }

    /** Clicks the list row as the user does: through the row view the screen's adapter builds. */
    private static void pick(SettingActivityForCubeEffects screen, int row) {
        // The row view is built with no view to reuse, so the click goes to whatever listener the
        // adapter set on that fresh view; idling the looper then runs the work the click posted,
        // such as saving or finishing.
        ListView list = screen.findViewById(R.id.settings_transitions_list);
        list.getAdapter().getView(row, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs after every test, whether it passed or failed, so the next test starts with all four
     * page flags off.
     */
    @After
    public void storeFlagsBackToTheirStart() {
        // The store's page flags are static: what these screens set would carry into other tests.
        ThemeSelection.openWallpapers = false;
        ThemeSelection.openThemes = false;
        ThemeSelection.openEdgeThemes = false;
        ThemeSelection.openRingtones = false;
    }

    @Test
    public void rowsOpenTheirScreens() {
        Activity settings = Robolectric.buildActivity(SettingActivityForLauncher.class).setup().get();
        // Rows that reuse SettingActivityForCubeEffects are told apart by the "which" extra, which
        // holds the clicked row's own id; the other rows are checked by the class name of the
        // screen they start, some given as strings.
        assertEquals(SettingActivityForEffect.class.getName(), click(settings, R.id.rl_appearance).getComponent().getClassName());
        assertEquals(R.id.rl_3d_weixiao, click(settings, R.id.rl_3d_weixiao).getIntExtra("which", 0));
        assertEquals(R.id.rl_clean, click(settings, R.id.rl_clean).getIntExtra("which", 0));
        assertEquals(R.id.rl_shuibo, click(settings, R.id.rl_shuibo).getIntExtra("which", 0));
        assertEquals("com.talvator.SettingForEdge", click(settings, R.id.rl_3d_contact).getComponent().getClassName());
        assertEquals(SettingForHideApp.class.getName(), click(settings, R.id.rl_hide).getComponent().getClassName());
        assertEquals("com.share.shareapp.feedback.FeedActivity", click(settings, R.id.rl_feedback).getComponent().getClassName());
        // The back view finishes the screen instead of starting another one.
        click(settings, R.id.back);
        assertTrue(settings.isFinishing());

        Activity effect = Robolectric.buildActivity(SettingActivityForEffect.class).setup().get();
        // All three appearance rows open the same choice screen and differ only in the row id they
        // pass as "which".
        for (int row : new int[]{R.id.rl_main_appearance, R.id.rl_folder_appearance, R.id.rl_apps_appearance}) {
            Intent opened = click(effect, row);
            assertEquals(SettingActivityForCubeEffects.class.getName(), opened.getComponent().getClassName());
            assertEquals(row, opened.getIntExtra("which", 0));
        }
    }

    /** The row lies wholly inside the window once scrolled to, as a user scrolls, and shows its word. */
    private static void assertShown(Activity screen, int id, int word) {
        ViewGroup row = screen.findViewById(id);
        // The second argument asks for the move at once, so any scrolling parent jumps the row
        // into view; the visible rect must then cover the row's full height, so a row clipped by
        // the window or one of zero height fails.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        Rect shown = new Rect();
        // The row's resource entry name labels each assertion, so a failure names the row.
        String name = screen.getResources().getResourceEntryName(id);
        assertTrue(name, row.getHeight() > 0 && row.getGlobalVisibleRect(shown) && shown.height() == row.getHeight());
        // The first direct child that is a TextView is taken as the row's label, skipping icons or
        // other views placed before it.
        int i = 0;
        while (!(row.getChildAt(i) instanceof TextView)) i++;
        assertEquals(name, screen.getString(word), ((TextView) row.getChildAt(i)).getText().toString());
    }

    @Test
    public void rowsAreShownWithTheirWords() {
        Activity settings = Robolectric.buildActivity(SettingActivityForLauncher.class).setup().get();
        // Row id and expected string alternate, and the loop below reads them two at a time.
        int[] rows = {R.id.rl_default_launcher, R.string.menu_label_set_default, R.id.rl_appearance, R.string.dialog_check_animation_effect,
                R.id.rl_check_update, R.string.launcher_settings_check_update, R.id.rl_reset, R.string.launcher_settings_reset,
                R.id.rl_3d_weixiao, R.string.threed_smile_text, R.id.rl_3d_contact, R.string.launcher_settings_edge,
                R.id.rl_clean, R.string.notify_scene_clean_action, R.id.rl_lingsheng, R.string.ringtone_title,
                R.id.rl_shuibo, R.string.shuibo_text, R.id.rl_hide, R.string.hide_apps_title, R.id.rl_more, R.string.menu_more_apps,
                R.id.rl_rate, R.string.menu_rate_app, R.id.rl_feedback, R.string.menu_label_feedback};
        for (int i = 0; i < rows.length; i += 2) {
            assertShown(settings, rows[i], rows[i + 1]);
        }
        // The default-launcher switch must be laid out with a height, not just be present.
        assertTrue(settings.findViewById(R.id.btn_defaultlauncher_switch).getHeight() > 0);

        // The appearance screen is built from the very intent that the row click started, so it
        // gets exactly the extras the settings screen sends.
        Activity effect = Robolectric.buildActivity(SettingActivityForEffect.class, click(settings, R.id.rl_appearance)).setup().get();
        assertShown(effect, R.id.rl_main_appearance, R.string.launcher_settings_home_screen);
        assertShown(effect, R.id.rl_folder_appearance, R.string.menu_item_folder);
        assertShown(effect, R.id.rl_apps_appearance, R.string.quick_launch_display_mode_applications);

        // The same goes for the clean list: under its rl_open header and switch, the first list
        // row must be at least partly visible.
        Activity clean = Robolectric.buildActivity(SettingActivityForCubeEffects.class, click(settings, R.id.rl_clean)).setup().get();
        assertShown(clean, R.id.rl_open, R.string.notify_scene_clean_action);
        assertTrue(clean.findViewById(R.id.btn_open).getHeight() > 0);
        ListView list = clean.findViewById(R.id.settings_transitions_list);
        assertTrue(list.getChildAt(0).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void choicesAreSavedUnderTheKeysTheHomeReadsBack() {
        MyApplication app = MyApplication.getInstance();
        // Each screen stores its pick; picking row 2 also finishes the apps screen.
        SettingActivityForCubeEffects apps = choices(R.id.rl_apps_appearance);
        pick(apps, 2);
        assertTrue(apps.isFinishing());
        SettingActivityForCubeEffects folder = choices(R.id.rl_folder_appearance);
        pick(folder, 1);
        SettingActivityForCubeEffects water = choices(R.id.rl_shuibo);
        pick(water, 1);
        SettingActivityForCubeEffects clean = choices(R.id.rl_clean);
        pick(clean, 1);

        // The statics are set away from the picks before the reload, so the asserts pass only if
        // loadPreferences reads the stored values: apps row 2 gives 2, folder row 1 gives 1,
        // rl_shuibo row 1 turns waterEnabled off, and clean row 1 turns cleanEnabled on with
        // cleanType 1.
        DesktopConfig.appsEffectType = 0;
        DesktopConfig.folderEffectType = 0;
        DesktopConfig.waterEnabled = true;
        DesktopConfig.cleanEnabled = false;
        DesktopConfig.cleanType = 0;
        PrefsHelper.loadPreferences(app.preferences, app.editor);
        assertEquals(2, DesktopConfig.appsEffectType);
        assertEquals(1, DesktopConfig.folderEffectType);
        assertFalse(DesktopConfig.waterEnabled);
        assertTrue(DesktopConfig.cleanEnabled);
        assertEquals(1, DesktopConfig.cleanType);
    }

    @Test
    public void theFullEffectListSavesItsPickAsTheAppRingsEffectAndShowsItChecked() {
        // Started without a kind, the screen lists every effect
        SettingActivityForCubeEffects all = Robolectric.buildActivity(SettingActivityForCubeEffects.class).setup().get();
        // Picking row 3 stores 3 under "type_app" and closes the screen.
        pick(all, 3);
        assertTrue(all.isFinishing());
        assertEquals(3, MyApplication.getInstance().preferences.getInt("type_app", 0));

        // The static is cleared, so the checked mark on the rebuilt screen cannot come from it.
        DesktopConfig.appsEffectType = 0;
        SettingActivityForCubeEffects again = Robolectric.buildActivity(SettingActivityForCubeEffects.class).setup().get();
        ListView list = again.findViewById(R.id.settings_transitions_list);
        // The state image is identified by the drawable resource it was created from, which
        // Robolectric's shadow records.
        ImageView state = list.getAdapter().getView(3, null, list).findViewById(R.id.item_state);
        assertEquals(R.drawable.radiobtn_selected, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void themesOpenTheStoreAndASkinWithoutItsAddressChangesNothing() {
        SettingActivityForCubeEffects themes = choices(R.id.rl_themes);
        // The preview button opens the theme store and sets openThemes, which the @After method
        // clears again.
        Intent online = click(themes, R.id.preview_button_theme);
        assertEquals("com.share.shareapp.wallpaper.ThemeStoreActivity", online.getComponent().getClassName());
        assertTrue(ThemeSelection.openThemes);

        SharedPreferences prefs = MyApplication.getInstance().preferences;
        // Row 1 is a skin without an address: after two seconds of main-looper time, nothing has
        // been stored under "theme" and the screen is still open.
        pick(themes, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(prefs.contains("theme"));
        assertFalse(themes.isFinishing());
    }

    /**
     * True when any resolved activity in ShortCutManager's home list belongs to the package.
     */
    private static boolean onHome(String packageName) {
        for (ResolveInfo info : ShortCutManager.shortCutResolveInfos) {
            if (packageName.equals(info.activityInfo.packageName)) return true;
        }
        return false;
    }

    @Test
    public void aTickedAppIsLeftOffTheHome() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // AppDataManager is a process-wide singleton that Robolectric keeps from earlier tests,
        // holding their preferences: this test's process starts with a fresh one.
        java.lang.reflect.Field holder = AppDataManager.class.getDeclaredField("instanceHolder");
        // Nulls the value cached in AppDataManager's LazyValue holder, so the next getInstance
        // builds a manager that reads this test's preferences.
        java.lang.reflect.Field value = com.share.LazyValue.class.getDeclaredField("value");
        holder.setAccessible(true);
        value.setAccessible(true);
        value.set(holder.get(null), null);
        // Registers an activity that answers MAIN with the LAUNCHER category, so refreshLists adds
        // it to the home list.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        AppDataManager.getInstance().refreshLists();
        assertTrue(onHome("com.example.mail"));

        // The package's checkbox is ticked on a freshly built group row, as a user tap would tick
        // it.
        SettingForHideApp hide = Robolectric.buildActivity(SettingForHideApp.class).setup().get();
        ExpandableListView list = hide.findViewById(R.id.list_hide);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        for (int i = 0; i < rows.getGroupCount(); i++) {
            if ("com.example.mail".equals(((ResolveInfo) rows.getGroup(i)).activityInfo.packageName)) {
                ((CheckBox) rows.getGroupView(i, false, null, list).findViewById(R.id.group_state_checkbox)).setChecked(true);
            }
        }
        // The back click may finish the screen only after work done elsewhere, so the test polls
        // up to 50 times at 100 ms, about 5 seconds, before checking that the screen finished and
        // that the package left the home list.
        hide.findViewById(R.id.back).performClick();
        for (int wait = 0; wait < 50 && !hide.isFinishing(); wait++) {
            Thread.sleep(100);
        }
        assertTrue(hide.isFinishing());
        assertFalse(onHome("com.example.mail"));
    }
}
