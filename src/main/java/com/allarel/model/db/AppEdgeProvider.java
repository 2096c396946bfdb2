/*
 * Stores, reads and removes launcher AppInfo rows, each placed by screen and position, behind a
 * single shared instance. Every method reaches the Room DAO through getLauncherDataDao, using the
 * context captured when the instance was first built. Folder contents are stored with a screen
 * equal to the folder's container id (1000 and up), so getNewContainerId hands out new ids in that
 * range and removeFolder deletes both the folder entry and its contents.
 */
package com.allarel.model.db;

import android.content.Context;
import android.util.Log;

import com.allarel.model.bean.AppInfo;
import com.allarel.model.factory.AppInfoFactory;

import java.util.ArrayList;
import java.util.List;

public class AppEdgeProvider {
    public static final String TAG = "AppEdgeProvider";

    private static AppEdgeProvider sInstance;

    private Context mContext;

    private AppEdgeProvider(Context context) {
        mContext = context;
    }

    /**
     * Only the first context passed is kept; later calls return the same instance whatever context
     * they pass, until onDestroy clears it.
     */
    public static AppEdgeProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppEdgeProvider.class) {
                if (sInstance == null) {
                    sInstance = new AppEdgeProvider(context);
                }
            }
        }
        return sInstance;
    }

    public static void onDestroy() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Fills positions 0 to positionCount-1 with add-button placeholders in one batch insert, so a
     * count of 3 writes positions 0, 1 and 2; rows that conflict are replaced.
     */
    public void fillEmptyApps(int screen, int positionCount) {
        Log.i(TAG, "fillEmptyApps screen " + screen + " num " + positionCount);

        List<AppInfo> appInfos = new ArrayList<>();
        for (int i = 0; i < positionCount; i++) {
            appInfos.add(AppInfoFactory.createAddButton(screen, i));
        }

        getLauncherDataDao().insertAppInfo(appInfos);
    }

    public void insertAppInfos(List<AppInfo> appInfoList) {
        getLauncherDataDao().insertAppInfo(appInfoList);
    }

    public long getMaxPosition(int screen) {
        Log.i(TAG, "getMaxPosition screen " + screen);
        return getLauncherDataDao().getMaxPosition(screen);
    }

    /**
     * Covers screens from screenStart inclusive to screenEnd exclusive, and gives 0 when no row
     * falls in that range.
     */
    public long getMaxPosition(int screenStart, int screenEnd) {
        Log.i(TAG, "getMaxPosition screen small " + screenStart + " large " + screenEnd);
        return getLauncherDataDao().getMaxPosition(screenStart,screenEnd);
    }

    public List<AppInfo> getUserSelectedApps(int screen) {
        List<AppInfo> list = new ArrayList<>();
        if (screen == 2) {
            list = getLauncherDataDao().getAppInfoUseScreen(screen);
        } else {
            list = getLauncherDataDao().getAppInfoUseScreen(screen);
        }
        return list;
    }

    /**
     * Null package or class names are stored as empty strings; because the insert uses REPLACE,
     * this call both inserts and updates.
     */
    public void updateAppInfo(AppInfo appInfo) {
        if (appInfo.getPackageName() == null) {
            appInfo.setPackageName("");
        }

        if (appInfo.getClassName() == null) {
            appInfo.setClassName("");
        }
        getLauncherDataDao().insertAppInfo(appInfo);
    }

    public void removeAppAtScreen(AppInfo appInfo) {
        if (appInfo == null) return;

        getLauncherDataDao().deleteAppInfoUseScreenPosition(appInfo.getScreen(), appInfo.getPosition());
    }

    public void removeAppAtScreen(int screen, int position) {
        getLauncherDataDao().deleteAppInfoUseScreenPosition(screen, position);
    }

    public void removeFolder(AppInfo appInfo) {
        if (appInfo == null) return;
        removeFolder(appInfo.getScreen(), appInfo.getPosition(), appInfo.getContainer());
    }

    /**
     * Deletes the folder's own entry at screen and position, then every row whose screen equals
     * the container id, which is where the folder's items are stored.
     */
    public void removeFolder(int screen, int position, int container) {
        getLauncherDataDao().deleteAppInfoUseScreenPosition(screen, position);
        getLauncherDataDao().deleteAppInFolder(container);
    }

    public LauncherDataDao getLauncherDataDao() {
        return LauncherDatabase.getInstance(mContext).getLauncherDateDao();
    }

    public List<Integer> getMainScreenIds() {
        return getLauncherDataDao().getMainScreenIds();
    }

    public List<Integer> getFolderScreenIds() {
        return getLauncherDataDao().getFolderScreenIds();
    }

    /**
     * 获取最换的 container id
     */
    public int getNewContainerId() {
        // Starts at 1000 when no row has a screen at or above 1000; otherwise returns one past the
        // largest such screen, so a largest of 1003 gives 1004.
        Integer containerId = getLauncherDataDao().getNewContainerId();
        if (containerId == null) {
            return 1000;
        }
        else {
            if (containerId >= 1000) {
                return containerId + 1;
            } else {
                return 1000;
            }
        }
    }

    public boolean isFolderContain(int screen, String pkg, String cls) {
        return getLauncherDataDao().isFolderContain(screen, pkg, cls);
    }
}
