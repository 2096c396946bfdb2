/*
 * Checks whether this app is the device's default home app and tries to make it one, using a
 * Context held through a WeakReference. getHomePackage finds which package currently answers the
 * home intent. setAsDefaultLauncher uses that answer to choose between opening the home chooser
 * and showing a toast that points to system settings. Both interface methods fetch the Context
 * from the reference at each use, so a cleared reference ends in an exception that EventReporter
 * reports instead of one that is thrown.
 */
package com.allarel.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.share.AppConfig;
import com.share.shareapp.log.EventReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LauncherHelper implements DefaultLauncher {
    private final WeakReference contextRef;

    public LauncherHelper(WeakReference contextRef) {
        this.contextRef = contextRef;
    }

    /**
     * Resolves ACTION_MAIN with CATEGORY_HOME and returns the package of the matching activity.
     * The result is null when there is no activityInfo, when only the chooser answers, or on any
     * exception, such as resolveActivity returning null.
     */
    public static String getHomePackage(Context context) {
        try {

            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);

            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent,0);



            if (resolveInfo.activityInfo==null)
            {
                return null;
            }

            // "android" means the system chooser, so no home app is set
            if ("android".equals(resolveInfo.activityInfo.packageName))
            {
                return null;
            }


            return resolveInfo.activityInfo.packageName;

        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

        return null;

    }

    /**
     * True when this package has a preferred activity registered for the home intent. Returns false on any
     * exception, including a cleared context reference.
     */
    @Override
    public Boolean isDefaultLauncher() {
        try {
            // check whether this package has a preferred activity set for the home intent
            ArrayList<IntentFilter> filters = new ArrayList<IntentFilter>();
            ArrayList<ComponentName> activities = new ArrayList<ComponentName>();
            ((Context)contextRef.get()).getPackageManager().getPreferredActivities(filters, activities, ((Context)contextRef.get()).getPackageName());

            for (IntentFilter filter : filters) {
                // Both ACTION_MAIN and CATEGORY_HOME must be present, so preferences this package
                // holds for other intents are ignored.
                if (filter.hasAction(Intent.ACTION_MAIN) && filter.hasCategory(Intent.CATEGORY_HOME)) {
                    return true;
                }
            }
            return false;

        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }
        return false;
    }

    @Override
    public void setAsDefaultLauncher() {
        try {
            String homePackage = getHomePackage((Context)contextRef.get());
            // A null result means no single home app is the default, so firing the home intent can
            // bring up the chooser.
            if (homePackage == null) {

                PackageManager pm  = ((Context)contextRef.get()).getPackageManager();

                ComponentName componentName= new ComponentName(((Context)contextRef.get()).getApplicationInfo().packageName, com.allarel.LauncherActivity.class.getName());

                // LauncherActivity is enabled so it can be offered as a home candidate.
                // startActivity returns without waiting for the user's pick, and the setting is
                // then put back to DEFAULT, so the manifest value applies again.
                pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);

                Intent selector = new Intent();
                selector.setAction(Intent.ACTION_MAIN);
                selector.addCategory(Intent.CATEGORY_HOME);
                ((Context)contextRef.get()).startActivity(selector);


                pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,PackageManager.DONT_KILL_APP);
            }
            else
            {
                // Another app is already the resolved home, so the home intent would open it
                // directly; the user is sent to settings instead.
                Toast mToast = Toast.makeText(((Context)contextRef.get()), "Please set at Settings - App Manager - Default Launcher , ^ ^", Toast.LENGTH_LONG);

                // The y offset is 35% of AppConfig.screenHeight, truncated to int; for example, a screenHeight
                // of 2000 gives 700.
                mToast.setGravity(Gravity.TOP, 0, (int)(AppConfig.screenHeight * 0.35F));
                mToast.show();
            }
        }catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }
    }
}
