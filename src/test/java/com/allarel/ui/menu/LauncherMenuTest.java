/*
 * Drives the launcher's main popup under Robolectric. The test builds a real LauncherActivity,
 * shows the popup and clicks each menu row. It then checks the intent that row starts by its
 * action, target class and extras. The click helper clears the recorded starts before each click
 * and idles the main looper after it, so each check reads only that click's intent. The
 * advanced-version row shows a dialog instead of starting a screen, and pressing its button must
 * leave both the bought flag and its stored preference false.
 */
package com.allarel.ui.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.allarel.LauncherActivity;
import com.share.AppConfig;
import com.share.shareapp.wallpaper.ThemeSelection;
import com.smart.edge_screen_song.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's menu (LauncherActivity.showMainPopupWithLayout): each item opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherMenuTest {

    /**
     * Returns the intent that one row's click started, or null if the click started nothing.
     */
    private Intent click(LauncherActivity launcher, int item) {
        ShadowActivity shadow = shadowOf(launcher);
        // Empties the queue first, so a start left over from an earlier row can't be read as this
        // click's result.
        shadow.clearNextStartedActivities();
        launcher.primaryPopup.contentView.findViewById(item).performClick();
        // Runs work the click posted to the main thread, so a start that is posted rather than
        // immediate is recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    /**
     * Only suits rows whose intent names an explicit component, since the class name is taken
     * straight from getComponent.
     */
    private String opened(LauncherActivity launcher, int item) {
        return click(launcher, item).getComponent().getClassName();
    }

    @After
    public void storeFlagsBackToTheirStart() {
        // The store's page flags are static: what these screens set would carry into other tests.
        ThemeSelection.openWallpapers = false;
        ThemeSelection.openThemes = false;
        ThemeSelection.openEdgeThemes = false;
        ThemeSelection.openRingtones = false;
    }

    @Test
    public void eachItemOpensItsScreen() {
        // setup() takes the activity through create, start and resume, and the idle lets work
        // posted during startup finish before the popup is built.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.showMainPopupWithLayout();

        // The system settings row is matched by its action, because its intent names no class of
        // this app.
        assertEquals(Settings.ACTION_SETTINGS, click(launcher, R.id.rl_system_setting).getAction());
        assertEquals("com.share.shareapp.wallpaper.ThemeStoreActivity", opened(launcher, R.id.rl_wallapper));
        // Checked before the ringtone click, so the true value afterwards can only come from that
        // click and not from the wallpaper row.
        assertFalse(ThemeSelection.openRingtones);
        assertEquals("com.share.shareapp.wallpaper.ThemeStoreActivity", opened(launcher, R.id.rl_ring));
        assertTrue(ThemeSelection.openRingtones);
        assertEquals("com.video.ui.VideoRingWallpaperTabActivity", opened(launcher, R.id.rl_live_wallapper));
        assertEquals("com.share.shareapp.music.activity.SplashMusicActivity", opened(launcher, R.id.rl_music));
        assertEquals("com.talvator.SettingForEdge", opened(launcher, R.id.rl_widgets));
        Intent themes = click(launcher, R.id.rl_themes);
        assertEquals("com.allarel.SettingActivityForCubeEffects", themes.getComponent().getClassName());
        // The themes and feedback rows pass the clicked row's own id in the extra "which", so the
        // target screen can tell them apart. The default of 0 makes a missing extra fail.
        assertEquals(R.id.rl_themes, themes.getIntExtra("which", 0));
        assertEquals(R.id.rl_feedback, click(launcher, R.id.rl_feedback).getIntExtra("which", 0));
        assertEquals("com.allarel.SettingActivityForLauncher", opened(launcher, R.id.rl_launcher_setting));
        Intent reorder = click(launcher, R.id.rl_reorder);
        assertEquals("com.allarel.ui.manager.LauncherManagerActivity", reorder.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of matching the expected 0.
        assertEquals(0, reorder.getIntExtra("WhichScreen", -1));
    }

    @Test
    public void advancedVersionAsksToBuyAndStaysLocked() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        launcher.showMainPopupWithLayout();

        launcher.primaryPopup.contentView.findViewById(R.id.rl_advance_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Presses the dialog's time-limit button, after which neither the static bought flag nor
        // the stored "have_buy_static" value may turn true.
        dialog.findViewById(R.id.time_limit_bnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.hasBought);
        assertFalse(com.share.data.app.MyApplication.getInstance().preferences.getBoolean("have_buy_static", false));
    }
}
