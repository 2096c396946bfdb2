/*
 * Maps a slot number to one of six activities inside this app's own package and asks the package
 * manager to resolve it. Errors are reported through EventReporter rather than thrown, so callers
 * receive null instead.
 */
package com.allarel.model.factory;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.share.data.app.MyApplication;
import com.share.shareapp.log.EventReporter;

import java.util.List;

public class ActivityResolver {
    /**
     * Returns the first match for the chosen component, or null when resolution fails.
     */
    public static ResolveInfo resolveActivity(int cell) {
        try {
            // Stays null for any cell outside 0 to 5, since the switch has no default branch.
            Intent targetIntent = null;
            Intent themeStoreIntent = new Intent();
            themeStoreIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.share.shareapp.wallpaper.ThemeStoreActivity");

            Intent videoWallpaperIntent = new Intent();
            videoWallpaperIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.video.ui.VideoRingWallpaperTabActivity");

            Intent cleanIntent = new Intent();
            cleanIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.share.shareapp.clean.AppNeicunActivity");

            Intent edgeSettingIntent = new Intent();
            edgeSettingIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.talvator.SettingForEdge");

            Intent musicIntent = new Intent();
            musicIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.share.shareapp.music.activity.SplashMusicActivity");

            Intent weatherIntent = new Intent();
            weatherIntent.setClassName(MyApplication.getInstance().getPackageName(), "com.share.shareapp.weather.WeatherActivity");

            // Each slot from 0 to 5 picks one prebuilt intent, and only that one is queried.
            switch (cell) {
                case 0: // Theme Store
                    targetIntent = themeStoreIntent;
                    break;
                case 1:
                    targetIntent = videoWallpaperIntent;
                    break;
                case 2:
                    targetIntent = edgeSettingIntent;
                    break;
                case 3:
                    targetIntent = cleanIntent;
                    break;
                case 4:
                    targetIntent = musicIntent;
                    break;
                case 5:
                    targetIntent = weatherIntent;
                    break;
            }

            PackageManager pm = MyApplication.getInstance().getPackageManager();
            // Flags of 0 request no extra matching options.
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(targetIntent, 0);
            // An empty list makes get(0) throw IndexOutOfBoundsException, which lands in the catch
            // below.
            return resolveInfoList.get(0);
        } catch (Exception exception) {
            // Any exception in the block, including one from the query, is reported before null is
            // returned.
            EventReporter.reportError(exception);
            return null;
        }
    }
}
