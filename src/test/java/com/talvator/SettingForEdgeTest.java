/*
 * Drives the SettingForEdge activity by clicking its rows. It checks which activity each row
 * opens, what the switches and radio dialogs store in the app's shared preferences and AppConfig,
 * and that the buy and time-limit dialogs leave the app unpaid. The click, opened and dialog
 * helpers idle the main looper so posted work and dialogs settle before results are read. The
 * preferences come from MyApplication's shared instance, so values carry over between activities
 * within one test.
 */
package com.talvator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.share.AppConfig;
import com.share.data.app.MyApplication;
import com.smart.edge_screen_song.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The edge settings hub, as LauncherMenu's widgets item and SettingActivityForLauncher open it. */
@RunWith(RobolectricTestRunner.class)
public class SettingForEdgeTest {

    private static Intent click(Activity activity, int id) {
        // Clearing first means the returned intent is the one this click started, or null if it
        // started none.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String opened(Activity activity, int id) {
        // Throws if the click starts nothing or the intent has no component. Each row checked this
        // way opens an explicit class.
        return click(activity, id).getComponent().getClassName();
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling before the lookup lets a posted dialog appear. The result is the most recent
        // dialog, which could still be one from an earlier click.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eachRowOpensItsScreen() {
        SettingForEdge hub = Robolectric.buildActivity(SettingForEdge.class).setup().get();
        assertEquals("com.share.activity.PanelsSettingActivity", opened(hub, R.id.my_app_btn));
        assertEquals("com.share.activity.ContactSettingActivity", opened(hub, R.id.my_people_btn));
        assertEquals("com.share.activity.EffectSettingactivity", opened(hub, R.id.effect_btn));
        assertEquals("com.share.activity.IconSettingActivity", opened(hub, R.id.people_edge_icon_setting));
        assertEquals("com.share.activity.SettingForSupportActivity", opened(hub, R.id.hot_keys_layout));
        assertEquals("com.share.activity.AppSettingsActivity", opened(hub, R.id.app_edge_btn));
        assertEquals("com.share.activity.HelpForYourActivity", opened(hub, R.id.help_layout));
        assertEquals("com.share.shareapp.wallpaper.ThemeStoreActivity", opened(hub, R.id.wallpaper_layout));
        assertEquals("com.allarel.LauncherActivity", opened(hub, R.id.preview2));
        // The share row wraps an ACTION_SEND intent in a chooser, and the inner intent is read
        // back from EXTRA_INTENT.
        Intent share = click(hub, R.id.share_layout);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
    }

    @Test
    public void switchesAndDialogsSaveWhatTheEdgeReads() {
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        SettingForEdge hub = Robolectric.buildActivity(SettingForEdge.class).setup().get();
        // Reading with AppConfig's default covers an unset key. The click must flip the stored
        // value either way.
        boolean contact = prefs.getBoolean("support_3d_contact", AppConfig.support3dContact);
        click(hub, R.id.btn_3d_contact_enable);
        assertNotEquals(contact, prefs.getBoolean("support_3d_contact", contact));

        click(hub, R.id.handedness_btn);
        AlertDialog side = dialog();
        // Picking left stores false under "right" and closes the dialog.
        side.findViewById(R.id.left_radio).performClick();
        assertFalse(prefs.getBoolean("right", true));
        assertFalse(side.isShowing());
        click(hub, R.id.handedness_btn);
        dialog().findViewById(R.id.right_radio).performClick();
        assertTrue(prefs.getBoolean("right", false));

        click(hub, R.id.people_show_name_check);
        // The "off" choice writes both the preference and the static AppConfig.showName.
        dialog().findViewById(R.id.off_radio).performClick();
        assertFalse(prefs.getBoolean("show_name", true));
        assertFalse(AppConfig.showName);
    }

    @Test
    public void buyingAndTheTimeLimitOfferLeaveTheAppUnpaid() {
        SharedPreferences prefs = MyApplication.getInstance().preferences;
        SettingForEdge hub = Robolectric.buildActivity(SettingForEdge.class).setup().get();
        click(hub, R.id.buy_layout);
        AlertDialog buy = dialog();
        // The time-limit button dismisses the buy dialog without marking the app as bought.
        buy.findViewById(R.id.time_limit_bnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buy.isShowing());
        assertFalse(prefs.getBoolean("have_buy_static", false));

        // Past the trial: the next start offers the paid version.
        prefs.edit().putBoolean("is_first", false).putLong("start_time", 0).putInt("time_limit", 1)
                .putString("next_10_day_time_str" + hub.getPackageName(), "2000-01-01").commit();
        Robolectric.buildActivity(SettingForEdge.class).setup();
        AlertDialog offer = dialog();
        assertTrue(offer.isShowing());
        // The offer's button leads to the buy dialog, whose time-limit button again leaves
        // hasBought false and have_buy_static unset.
        offer.findViewById(R.id.time_limit_bnt_191011).performClick();
        AlertDialog buy2 = dialog();
        assertTrue(buy2.isShowing());
        buy2.findViewById(R.id.time_limit_bnt).performClick();
        assertFalse(AppConfig.hasBought);
        assertFalse(prefs.getBoolean("have_buy_static", false));
    }
}
