/*
 * Decides on each call whether to open the set-default screen, keeping a daily call counter, a
 * shown flag and the last reminder date in the application's shared preferences.
 * shouldShowSetDefault first binds the cached preferences through initPrefs and resets the day
 * through isRemindedToday. It then skips devices matched by a resolver and settings-activity
 * probe, and opens SetttingForSetDefaultActivity on every fourth call, at most three times a day.
 * resetDefaultLauncher separately enables a helper activity around a home-intent lookup.
 */
package com.share.shareapp.setdefault;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenrinor.setdefault.resolver.ResetLauncherActivity;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SetDefaultReminder {
    /**
     * Static, so shared by all callers and filled once by initPrefs; isRemindedToday and
     * getPageScrollCount read them, so initPrefs must run first.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Set as a side effect of isRemindedToday, then saved as the new last remind date by
     * shouldShowSetDefault.
     */
    private static String todayDate;

    public static void resetDefaultLauncher(Context context) {

        PackageManager pm = context.getPackageManager();
        ComponentName cn = new ComponentName(context, ResetLauncherActivity.class);

// enable a temp activity
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

// load the launcher again
        Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        // The resolved activity is discarded; the lookup is only made while the helper component
        // is enabled, and DONT_KILL_APP keeps this process alive through both state changes.
        pm.resolveActivity(selector, 0);

// put the temp activity back to its default state
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);

    }


    private static void launchSetDefaultActivity(Context context) {
        Intent intent = new Intent(context, SetttingForSetDefaultActivity.class);
        // NEW_TASK is required because the caller may pass a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    private static void initPrefs(Context context) {
        if (prefs == null) {
            // Throws ClassCastException unless the application object is MyApplication; because
            // only prefs is checked, later calls reuse the first values.
            prefs = ((MyApplication) context.getApplicationContext()).preferences;
            prefsEditor = ((MyApplication) context.getApplicationContext()).editor;
        }
    }

    private static boolean isRemindedToday() {
        // The stored default can never equal a yyyy-MM-dd date, so the first run ever counts as a
        // new day.
        String savedDate = prefs.getString("last_remind_date", "xxxx-xx-xx");
        todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return todayDate.equals(savedDate);
    }

    public static boolean shouldShowSetDefault(Context context) {
        initPrefs(context);
        int tmpScrollCount = getPageScrollCount();
        boolean hasShown = prefs.getBoolean("have_show_set_default_dialog", false);

        // On the first call of a date the counter restarts at 1 and the shown flag is cleared,
        // both saved at once with the new date.
        if (!isRemindedToday()) {
            // new day
            tmpScrollCount = 1;
            hasShown = false;
            prefsEditor.putBoolean("have_show_set_default_dialog", false);
            prefsEditor.putString("last_remind_date", todayDate);
            prefsEditor.commit();
        }

        // Once the flag is set, calls return early and leave the counter alone until the date
        // changes.
        if (hasShown) {
            return false;
        }


        // In effect this holds only on API 26 or later, brand oppo or vivo in any case, where the
        // standard ResolverActivity exists but none of the three other resolvers nor either
        // settings screen does; the counter is then left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || !isResolverPresent(context, "com.android.internal.app.ResolverActivity")) && !isResolverPresent(context, "com.android.internal.app.ResolverActivityEx") && !isResolverPresent(context, "com.android.internal.app.MzResolverActivity") && !isResolverPresent(context, "com.amigo.internal.app.AmigoResolverActivity") && !isActivityAvailable(context, "com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity") && !isActivityAvailable(context, "com.android.settings", "com.android.settings.Settings$HomeSettingsActivity") && isResolverPresent(context, "com.android.internal.app.ResolverActivity") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ("oppo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.BRAND))) {
            // can't show
            return false;
        }
        boolean show = false;
        //show at most 3 times a day
        if (tmpScrollCount % 4 == 0) {
            launchSetDefaultActivity(context);

            // At 12 the flag blocks further shows for the rest of the day.
            if (tmpScrollCount == 12) {
                prefsEditor.putBoolean("have_show_set_default_dialog", true);
                prefsEditor.commit();
            }

            show = true;
        }

        // Saved after every call that gets past the checks, whether or not the screen opened.
        tmpScrollCount++;
        prefsEditor.putInt("page_scroll_count", tmpScrollCount);
        prefsEditor.commit();

        return show;
    }

    private static int getPageScrollCount() {
        // Defaults to 1, the same start value a new day uses.
        return prefs.getInt("page_scroll_count", 1);
    }

    private static boolean isResolverPresent(Context context, String className) {
        // Looks for the named activity class in the framework package "android".
        return isActivityAvailable(context, "android", className);
    }

    private static boolean isActivityAvailable(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            // An explicit-class query that returns at least one activity means present; any
            // exception is reported and counted as absent.
            List activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
            return activities.size() > 0;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }
    }


}
