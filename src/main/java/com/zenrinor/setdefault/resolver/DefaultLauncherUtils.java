package com.zenrinor.setdefault.resolver;

import android.app.Activity;
import android.app.AppGlobals;
import android.app.LauncherActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

/**
 * Helpers for reading, prompting for and clearing the system's preferred HOME activity.
 */
public class DefaultLauncherUtils {

    /**
     * Rewrites the caller's intent to this package's LauncherActivity class, so the intent's
     * component is changed after the call. It then stores that component as the last chosen HOME
     * activity. A RemoteException is only logged.
     */
    private static final void clearLastChosen(Context context, Intent activity) {

        activity.setClassName(context.getPackageName(), LauncherActivity.class.getName());
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        try {
            // The filter must match ACTION_MAIN with CATEGORY_HOME so the stored choice applies to
            // home intents. The component passed is the one just set on the intent.
            AppGlobals.getPackageManager().setLastChosenActivity(activity, activity
                            .resolveTypeIfNeeded(context.getContentResolver()),
                    PackageManager.MATCH_DEFAULT_ONLY, filter, 1, activity.getComponent()
            );
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(DefaultLauncherUtils.class.getSimpleName(), e.toString());
        }
    }

    /**
     * Snapshot of the resolved HOME activity, compared against the package name given at
     * construction.
     */
    public static class DefaultLauncher {

        private ActivityInfo mActivityInfo;

        private String mPackageName;

        private DefaultLauncher(ActivityInfo info, String packageName) {
            this.mActivityInfo = info;
            this.mPackageName = packageName;
        }

        public ComponentName getComponentName() {
            return new ComponentName(mActivityInfo.packageName, mActivityInfo.name);
        }

        public String getPackageName() {
            return mActivityInfo.packageName;
        }

        public boolean isCurrentLauncher() {
            return mPackageName.equals(mActivityInfo.packageName);
        }

        /**
         * A result in the "android" or "com.android.settings" package is treated as no default
         * launcher being set.
         */
        public boolean noDefaultLauncher() {
            return "android".equals(mActivityInfo.packageName) || "com.android.settings".equals(mActivityInfo.packageName);
        }

        /**
         * True only when a launcher from some other package is the default.
         */
        public boolean isAnotherLauncher() {
            return !isCurrentLauncher() && !noDefaultLauncher();
        }
    }

    public static final DefaultLauncher getDefaultLauncher(Context context) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY makes the result the preferred HOME activity when one is set, or a
        // system package when none is.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Log.d(DefaultLauncherUtils.class.getSimpleName(), "getDefaultLauncher:" + resolveInfo.activityInfo.packageName);
        return new DefaultLauncher(resolveInfo.activityInfo, context.getPackageName());
    }

    public static final Intent getHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static final Intent getHomeIntent(Activity activity) {
        // The component is the "android" package plus the activity's superclass name, so the
        // caller must extend a class that exists in that package.
        return getHomeIntent("android", activity.getClass().getSuperclass().getName());
    }

    public static final Intent getHomeIntent(String packageName, String className) {
        Intent intent = getHomeIntent();
        intent.setComponent(new ComponentName(packageName, className));
        return intent;
    }

    /**
     * Explicit intent to a Settings activity, with extras naming this package and a HOME intent
     * and filter as the preferred app. Starting it fails with ActivityNotFoundException where that
     * class does not exist.
     */
    public static final Intent getHuaweiResolverIntent(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        Intent packageChangedIntent = new Intent();
        packageChangedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        packageChangedIntent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
        packageChangedIntent.putExtra("preferred_app_package_name", context.getPackageName());
        packageChangedIntent.putExtra("is_user_confirmed", true);
        packageChangedIntent.putExtra("preferred_app_intent", home);
        packageChangedIntent.putExtra("preferred_app_intent_filter", filter);
        packageChangedIntent.putExtra("preferred_app_label", "Set Default Launcher");
        return packageChangedIntent;
    }

    public static final Intent getLollipopResolverIntent() {
        Intent homeIntent = new Intent(Settings.ACTION_HOME_SETTINGS);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Explicit component, so starting this also fails on builds without HomeSettingsActivity.
        homeIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity"));
        return homeIntent;
    }

    /**
     * True only when this package is the last chosen HOME activity. It is always false below
     * KitKat, and any exception (including a null lookup result) also leaves it false. The stored
     * choice is cleared on a mismatch, and on M and later it is cleared on a match too.
     */
    public static final boolean isLastChosenActivity(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setComponent(null);
        // XOR toggles the flag. On a fresh intent the flags are 0, so this sets
        // EXCLUDE_FROM_RECENTS.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS ^ intent.getFlags());

        boolean isLastChosenActivity = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ResolveInfo resolveInfo = AppGlobals.getPackageManager().getLastChosenActivity(intent, intent.resolveTypeIfNeeded(context.getContentResolver()), (PackageManager.MATCH_DEFAULT_ONLY));
                isLastChosenActivity = context.getPackageName().equals(resolveInfo.activityInfo.packageName);
                if (!isLastChosenActivity) {
                    clearLastChosen(context, intent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    clearLastChosen(context, intent);
                }
            } catch (Exception e) {
                Log.d(DefaultLauncherUtils.class.getSimpleName(), e.toString());
            }
        }

        return isLastChosenActivity;
    }

    // Briefly enables an extra home activity so the system drops the stored preferred launcher.
    public static final void resetDefaultLauncher(Context context) {

        PackageManager pm = context.getPackageManager();
        ComponentName cm = new ComponentName(context, ResetLauncherActivity.class);

        // The app keeps running across the state change.
        pm.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);

        // This must run between enabling and restoring the component. The result is ignored.
        pm.resolveActivity(selector, 0);

        // DEFAULT restores the manifest's declared state rather than forcing the component
        // disabled.
        pm.setComponentEnabledSetting(cm, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
}
