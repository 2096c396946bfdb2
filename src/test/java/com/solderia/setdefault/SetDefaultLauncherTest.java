/*
 * Checks DefaultLauncherResolver.start in three cases, set up by faking which activity resolves
 * the home intent: the system resolver, another launcher, and this app. The first opens the home
 * chooser as a new task, the second opens the home settings screen, and the third starts nothing.
 * The package-manager and application shadows are kept in fields set in setUp.
 */
package com.solderia.setdefault;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.solderia.setdefault.setdefault.DefaultLauncherResolver;
import com.zenrinor.setdefault.resolver.ResetLauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu's "set default" item (LauncherMenu.setupPopup) hands the application context to
 * DefaultLauncherResolver.start.
 */
@RunWith(RobolectricTestRunner.class)
public class SetDefaultLauncherTest {
    private Application app;
    private ShadowPackageManager packages;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        shadowApp = shadowOf(app);
        // Clearing intents started earlier means getNextStartedActivity sees only what this test
        // starts.
        shadowApp.clearNextStartedActivities();
    }

    private void setDefaultHome(String packageName, String className) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Drops this package's own home entry, then registers the given activity as a resolver for
        // the home intent.
        packages.removeResolveInfosForIntent(home, app.getPackageName());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        packages.addResolveInfoForIntent(home, info);
    }

    @Test
    public void withNoDefaultHomeTheChoiceIsClearedAndTheHomeChooserOpens() {
        // The platform resolver activity in package "android" is the case with no default home
        // chosen.
        setDefaultHome("android", "com.android.internal.app.ResolverActivity");

        DefaultLauncherResolver.start(app);

        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        // NEW_TASK is required because start is given the application context, not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The temporary second home is back in its manifest state (disabled) afterwards.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, ResetLauncherActivity.class)));
    }

    @Test
    public void withAnotherLauncherAsDefaultTheHomeSettingsOpen() {
        setDefaultHome("com.other.launcher", "com.other.launcher.Home");

        DefaultLauncherResolver.start(app);

        Intent started = shadowApp.getNextStartedActivity();
        // The settings screen is opened by explicit component, so its class name is compared as a
        // string.
        assertEquals("com.android.settings.Settings$HomeSettingsActivity", started.getComponent().getClassName());
    }

    @Test
    public void whenThisAppIsAlreadyTheDefaultNothingOpens() {
        // Only the package has to be this app's. With that, start opens nothing.
        setDefaultHome(app.getPackageName(), "com.allarel.LauncherActivity");

        DefaultLauncherResolver.start(app);

        assertNull(shadowApp.getNextStartedActivity());
    }
}
