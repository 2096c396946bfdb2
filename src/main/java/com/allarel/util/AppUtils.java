/*
 * Static helpers that turn ResolveInfo records and package/class pairs into labels, icons, string
 * keys, install times and launches, using MyApplication's PackageManager. The ResolveInfo
 * accessors read activityInfo first and fall back to serviceInfo. All methods except
 * resolveAppInfo and resolveComponent catch exceptions, report them to EventReporter and return
 * "", null or false instead of throwing. launchComponent also writes static fields on
 * DesktopConfig and ThemeSelection.
 */
package com.allarel.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.allarel.model.bean.AppInfo;
import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;
import com.share.shareapp.wallpaper.ThemeSelection;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AppUtils {

    /**
     * Checks only activityInfo, so a ResolveInfo that describes just a service is reported as
     * non-system. The result is true when the FLAG_SYSTEM bit is set in the application flags.
     */
    public static boolean isSystemApp(ResolveInfo res)
    {
        if(res==null)
        {
            return false;
        }

        try {
            if ((res != null) && (res.activityInfo != null) && (res.activityInfo.applicationInfo != null)) {
                return ((res.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
            } else {
                return false;
            }
        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }
        return  false;
    }

    /**
     * Returns "" for a null input, a null application instance or a failed load, so callers never
     * get null.
     */
    public static String getLabel(ResolveInfo res)
    {
        try
        {
            if(res!=null && MyApplication.getInstance()!=null && res.loadLabel(MyApplication.getInstance().getPackageManager())!=null && res.loadLabel(MyApplication.getInstance().getPackageManager()).toString()!= null) {
                return res.loadLabel(MyApplication.getInstance().getPackageManager()).toString();
            }

        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }
        return "";
    }

    /**
     * Resolves the explicit component with resolveComponent first; an unresolvable component
     * yields "".
     */
    public static String getLabelForComponent(String packageName,String className)
    {
        try
        {
          ResolveInfo res=  resolveComponent(packageName,className);

            if(res!=null && MyApplication.getInstance()!=null && res.loadLabel(MyApplication.getInstance().getPackageManager())!=null && res.loadLabel(MyApplication.getInstance().getPackageManager()).toString()!= null) {
                return res.loadLabel(MyApplication.getInstance().getPackageManager()).toString();
            }

        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }
        return "";
    }

    /**
     * Tries the resolved component's icon first, activity before service, and then the icon of the
     * whole application for packageName. An empty packageName returns null at once. A package that
     * is not installed makes getApplicationInfo throw, which is reported, and the method returns
     * null.
     */
    public static Drawable loadIconForComponent(String packageName,String className)
    {

        try
        {
            if (TextUtils.isEmpty(packageName))
                return null;
            Drawable iconDrawable = null;
            Intent mainIntent = new Intent();
            mainIntent.setClassName(packageName,className);

            PackageManager pm = MyApplication.getInstance().getPackageManager();
            ResolveInfo resInfo = pm.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (resInfo != null)
            {
                if (resInfo != null && resInfo.activityInfo != null)
                {
                    iconDrawable = resInfo.activityInfo.loadIcon(pm);
                }
                else if (resInfo != null && resInfo.serviceInfo != null)
                {
                    iconDrawable = resInfo.serviceInfo.loadIcon(pm);
                }
            }

            if (iconDrawable != null) {
                return iconDrawable;
            }

            // fall back to the application icon
            return MyApplication.getInstance().getPackageManager().getApplicationInfo(packageName, 0)
                    .loadIcon(MyApplication.getInstance().getPackageManager());

        }
        catch (Exception e)
        {
            EventReporter.reportError(e);
        }
        return null;
    }
    /**
     * Uses the same two-step lookup as loadIconForComponent, but starts from an already resolved
     * ResolveInfo. The fallback takes the package from getPackageName, which is "" when neither
     * info is set, so that lookup fails and null is returned.
     */
    public static Drawable loadIcon2(ResolveInfo resInfo)
    {
        if(resInfo==null)
        {
            return null;
        }

      try
      {

          Drawable iconDrawable = null;
          PackageManager pm = MyApplication.getInstance().getPackageManager();
          if (resInfo != null)
          {
              if (resInfo != null && resInfo.activityInfo != null)
              {
                  iconDrawable = resInfo.activityInfo.loadIcon(pm);
              } else if (resInfo != null && resInfo.serviceInfo != null)
              {
                  iconDrawable = resInfo.serviceInfo.loadIcon(pm);
              }
          }

          if (iconDrawable != null)
          {
              return iconDrawable;
          }

          // fall back to the application icon
          return MyApplication.getInstance().getPackageManager().getApplicationInfo(getPackageName(resInfo), 0)
                  .loadIcon(MyApplication.getInstance().getPackageManager());
      }
      catch (Exception e)
      {
          EventReporter.reportError(e);
      }

      return null;
    }

    /**
     * With isHome set (the hotseat's home button), the home switches to the app ring and no
     * activity starts. The settings package opens the system settings screen.
     */
    public static void launchComponent(String packageName, String className, boolean isHome) {
        try {
            if (isHome) {
                // The home branch reads neither packageName nor className, so any values work when
                // isHome is true. It changes only the static DesktopConfig state: mode, redraw,
                // scrollState reset to 0 and the two flags.
                DesktopConfig.returnPending = true;

                DesktopConfig.currentMode = DesktopConfig.MODE_EDGE;

                DesktopConfig.homeView.redraw();

                DesktopConfig.scrollState = 0;

                DesktopConfig.needsRefresh = true;

                return;
            }

            // Before the theme store starts, the ThemeSelection flags are set so that only
            // openThemes is true. Execution then falls through to the normal launch below. The
            // inner catch keeps a failure here from stopping that launch.
            if("com.share.shareapp.wallpaper.ThemeStoreActivity".equals(className))
            {
                try
                {
                    ThemeSelection.openThemes = true;
                    ThemeSelection.openWallpapers = false;
                    ThemeSelection.openVideos = false;

                    ThemeSelection.openEdgeThemes = false;
                }
                catch (Exception e)
                {
                    EventReporter.reportError(e);
                }

            }

            // For this package, className is ignored and the generic settings screen opens instead
            // of the named activity.
            if ("com.android.settings".equals(packageName)) {

                Intent settings = new Intent(android.provider.Settings.ACTION_SETTINGS);
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(settings);
                return;
            }

            ComponentName comp = new ComponentName(packageName, className);
            Intent mainIntent = new Intent();
            mainIntent.setComponent(comp);

            // The explicit component is combined with MAIN and LAUNCHER, as a home screen does.
            // With NEW_TASK, an app already running in its own task is brought forward, and
            // RESET_TASK_IF_NEEDED lets the system reset that task. NO_ANIMATION suppresses the
            // window transition.
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            try {
                // The analytics value joins package and class with a space. Catching Throwable
                // here means a logging failure can never prevent the startActivity call below.
                HashMap<String, String> focusParams = new HashMap<String, String>(16);
                focusParams.put("componet", packageName + " " + className);
                EventReporter.logEventWithParams("AppGoTo", focusParams);
            } catch (Throwable tp) {
                EventReporter.reportError(tp);
            }

            MyApplication.getInstance().startActivity(mainIntent);

        }catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

    }





    /**
     * Returns "" for a null input or when neither activityInfo nor serviceInfo is set. The ""+
     * concatenation turns a null packageName field into the text "null".
     */
    public static String getPackageName(ResolveInfo resolveInfo)
    {
        String packageName="";
        try
        {
            if(resolveInfo==null) return "";
            if (resolveInfo.activityInfo != null)
            {
                packageName =  ""+resolveInfo.activityInfo.packageName;
            }
            else
            {
                if (resolveInfo.serviceInfo != null)
                {
                    packageName =  ""+resolveInfo.serviceInfo.packageName;
                }
            }
        }
        catch (Exception ex)
        {
          EventReporter.reportError(ex);
        }

        return packageName;
    }

    /**
     * Uses the same activity-then-service order and "" result as getPackageName, but reads the
     * component's class name.
     */
    public static String getClassName(ResolveInfo resolveInfo)
    {
        String className="";
        try
        {
            if(resolveInfo==null) return "";
            if (resolveInfo.activityInfo != null)
            {
                className =  ""+resolveInfo.activityInfo.name;
            }
            else
            {
                if (resolveInfo.serviceInfo != null)
                {
                    className =  ""+resolveInfo.serviceInfo.name;
                }
            }
        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

        return className;
    }

    /**
     * Builds "package/class", e.g. "com.example/com.example.Main", using the same
     * activity-then-service order. InstallDateComparator uses this key to cache dates, and
     * IconLoader builds the same format for its icon lookup.
     */
    public static String getComponentKey(ResolveInfo resolveInfo)
    {
        String componentKey="";
        try
        {
            if(resolveInfo==null) return "";
            if (resolveInfo.activityInfo != null)
            {
                componentKey =  resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
            }
            else
            {
                if (resolveInfo.serviceInfo != null)
                {
                    componentKey =  resolveInfo.serviceInfo.packageName + "/" + resolveInfo.serviceInfo.name;
                }
            }
        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

        return componentKey;
    }

    /**
     * Returns null without querying unless both the package and the class are non-empty.
     */
    public static ResolveInfo resolveAppInfo(AppInfo appInfo)
    {
        if(appInfo !=null && !TextUtils.isEmpty(appInfo.getPackageName())  && !TextUtils.isEmpty(appInfo.getClassName()))
        {
            return resolveComponent(appInfo.getPackageName(), appInfo.getClassName());
        }
        return null;
    }

    /**
     * Resolves the explicit component and returns the first match, or null when nothing matches.
     * There is no catch here, so PackageManager errors reach the caller.
     */
    public static ResolveInfo resolveComponent(String pkg, String cls)
    {
        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        List<ResolveInfo> ri = MyApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0);
        if (ri.size() > 0)
        {
            return ri.get(0);
        }

        return null;
    }

    /**
     * Two records match only when both package and class are non-empty and equal. Records with
     * neither activityInfo nor serviceInfo therefore never match, not even each other.
     */
    public static boolean isSameComponent(@NonNull ResolveInfo resolveInfo1, @NonNull  ResolveInfo resolveInfo2)
    {
        if(resolveInfo1 == null || resolveInfo2 == null)
        {
            return false;
        }

        try
        {

            String packageName1 = getPackageName(resolveInfo1);
            String className1 = getClassName(resolveInfo1);

            String packageName2 =  getPackageName(resolveInfo2);
            String className2 = getClassName(resolveInfo2);
            if ( TextUtils.isEmpty(packageName1) || TextUtils.isEmpty(className1)
                    || TextUtils.isEmpty(packageName2) || TextUtils.isEmpty(className2) ) {
                return false;
            } else  if (packageName1.equals(packageName2) && className1.equals(className2))
            {
                return true;
            }

        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

        return false;
    }



    /**
     * An AppInfo whose getItemType() is 2 never matches. Otherwise the rule is the same as
     * isSameComponent, applied to the AppInfo's stored package and class.
     */
    public static boolean matchesAppInfo(@NonNull ResolveInfo resolveInfo, @NonNull AppInfo appInfo)
    {
        if(resolveInfo == null || appInfo == null)
        {
            return false;
        }

        if(appInfo.getItemType() == 2)
        {
            return false;
        }

        try
        {

            String packageName1 = getPackageName(resolveInfo);
            String className1 = getClassName(resolveInfo);

            if ( TextUtils.isEmpty(packageName1) || TextUtils.isEmpty(appInfo.getPackageName()) || TextUtils.isEmpty(className1) || TextUtils.isEmpty(appInfo.getClassName()) ) {
                return false;
            } else  if (packageName1.equals(appInfo.getPackageName()) && className1.equals(appInfo.getClassName()))
            {
                return true;
            }

        }
        catch (Exception ex)
        {
            EventReporter.reportError(ex);
        }

        return false;
    }


    /**
     * Uses the last-modified time of the app's sourceDir file, reading activityInfo first and then
     * serviceInfo. A null record, or one with neither info, throws inside the try, is reported,
     * and returns null. A missing file gives a lastModified of 0, which is the epoch date.
     */
    public static Date getInstallTime(ResolveInfo r){
        try {
            if (r.activityInfo != null) {

                File f = new File(r.activityInfo.applicationInfo.sourceDir);
                return new Date(f.lastModified());
            } else {
                File f = new File(r.serviceInfo.applicationInfo.sourceDir);
                return new Date(f.lastModified());
            }
        }catch (Exception ex)
        {
            EventReporter.reportError(ex);
            return null;
        }

    }
}
