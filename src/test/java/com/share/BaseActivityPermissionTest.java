/*
 * Exercises BaseActivity's permission and location helpers through a small subclass that records
 * each callback by name in a list. The order and kind of callbacks can then be compared as one
 * string. Permissions are granted or denied on the Robolectric application shadow. When a
 * permission is missing, the helper starts the grantor library's PermissionActivity, which the
 * test builds from the recorded intent and answers through onRequestPermissionsResult. The
 * write-settings case is driven by the app-ops mode, and the location case by a simulated GPS fix
 * whose coordinates must reach AppConfig and the "edge" preferences.
 */
package com.share;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.github.dfqin.grantor.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission and location flow of BaseActivity as its screens call it (ContactSettingActivity,
 * ContactDetailSetting, LauncherActivity for the control centre and planner). Due: the same
 * through those screens once they join the build.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityPermissionTest {

    /**
     * Public and static so Robolectric can instantiate it as an activity. It serves as its own
     * weather listener, so refreshLocation's callbacks land in one list in the order they run.
     */
    public static class Screen extends BaseActivity implements BaseActivity.RefreshWeatherListener {
        /**
         * Collects callback names in call order, and the tests compare its toString, such as
         * "[camera]", with the expected sequence.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void refreshWeather() {
            calls.add("weather");
        }

        @Override
        public void locationSuccess() {
            calls.add("located");
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private Screen start() {
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    /**
     * Wraps a name in a callback that appends it to the list, which lets the granted, denied and
     * never-ask paths be told apart.
     */
    private Runnable record(final List<String> calls, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                calls.add(name);
            }
        };
    }

    @Test
    public void grantedPermissionRunsTheActionOnTheMainThread() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Screen screen = start();
        // With the camera permission already held, the action runs without a request screen, and
        // it shows in the list only once the main looper has idled.
        screen.requestCameraPermission(record(screen.calls, "camera"), false, true);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("[camera]", screen.calls.toString());
    }

    @Test
    public void missingPermissionIsAskedThroughGrantorAndAnswersGoToTheirCallbacks() {
        Screen screen = start();
        screen.requestStoragePermission(record(screen.calls, "granted"), record(screen.calls, "denied"),
                record(screen.calls, "never"), false, true);
        // The request goes out as an activity start, and no callback has run yet.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(screen.calls.isEmpty());

        ActivityController<PermissionActivity> dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        // The permissions are read back from the intent's "permission" extra, so the test answers
        // exactly what the helper asked for. Granting them on the shadow first keeps the later
        // permission check consistent with the result.
        String[] asked = ask.getStringArrayExtra("permission");
        shadowOf(app).grantPermissions(asked);
        // One result per asked permission: storage asks for two, so both are granted here.
        dialog.get().onRequestPermissionsResult(64, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("[granted]", screen.calls.toString());

        // Refused, and the system no longer explains: the never-ask path.
        screen.calls.clear();
        // A second request is needed because the previous grantor screen has already answered.
        // Denying on the shadow first makes the later permission check agree with the denied
        // results.
        shadowOf(app).denyPermissions(asked);
        screen.requestStoragePermission(record(screen.calls, "granted"), record(screen.calls, "denied"),
                record(screen.calls, "never"), false, true);
        ask = shadowOf(app).getNextStartedActivity();
        dialog = Robolectric.buildActivity(PermissionActivity.class, ask).setup();
        dialog.get().onRequestPermissionsResult(64, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("[never]", screen.calls.toString());
    }

    @Test
    public void settingsPermissionOpensTheSystemScreenUntilGranted() {
        Screen screen = start();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting MODE_ERRORED for this app's uid and package makes the write-settings check fail.
        // The helper then opens the system's manage-write-settings screen and holds back the
        // action.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ERRORED);
        screen.requestSettingPermission(record(screen.calls, "brightness"), false, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertTrue(screen.calls.isEmpty());

        // Once the mode is allowed, the same request runs the action after the looper idles, with
        // no settings screen in between.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        screen.requestSettingPermission(record(screen.calls, "brightness"), false, true);
        shadowOf(screen.getMainLooper()).idle();
        assertEquals("[brightness]", screen.calls.toString());
    }

    @Test
    public void refreshLocationSavesThePositionAndTellsTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a fix is simulated before the screen starts, so refreshLocation finds
        // a position straight away.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(2.25);
        shadowOf(manager).simulateLocation(here);

        Screen screen = start();
        screen.setRefreshWeatherListener(screen);
        screen.refreshLocation(false, record(screen.calls, "done"));
        shadowOf(screen.getMainLooper()).idle();

        // The recorded order shows locationSuccess runs first, then the weather listener's
        // refreshWeather, then the action passed to refreshLocation.
        assertEquals("[located, weather, done]", screen.calls.toString());
        // The coordinates are stored as text, so 48.5 and 2.25 are compared as the strings "48.5"
        // and "2.25".
        assertEquals("48.5", AppConfig.latitude);
        assertEquals("2.25", AppConfig.longitude);
        assertTrue(screen.locate_success);
        assertTrue(app.getSharedPreferences("edge", Context.MODE_PRIVATE).getBoolean("locate_success", false));
        assertNotNull(screen.preferences);
    }
}
