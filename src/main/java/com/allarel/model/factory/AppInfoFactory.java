/*
 * Builds AppInfo items from either a ResolveInfo or explicit strings, filling in whichever of
 * package, class, label, screen, cell and container each caller supplies. App entries get item
 * type 1 and folder entries item type 2. The ResolveInfo variants read their strings through
 * AppUtils.
 */
package com.allarel.model.factory;

import android.content.pm.ResolveInfo;

import com.allarel.model.bean.AppInfo;
import com.allarel.util.AppUtils;
import com.smart.edge_screen_song.R;

public class AppInfoFactory {
    /**
     * A placeholder item with empty strings, told apart only by the add_new drawable. It still
     * carries item type 1 like an app.
     */
    public static AppInfo createAddButton(int screen, int cell) {
        AppInfo appItem = new AppInfo();
        appItem.setPackageName("");
        appItem.setClassName("");
        appItem.setAppName("");
        appItem.setScreen(screen);
        appItem.setPosition(cell);
        appItem.setItemType(1);
        appItem.drawableId = R.drawable.add_new;
        return appItem;
    }

    /**
     * FolderInfo.getAppInfos calls this to place each folder member at its own cell.
     */
    public static AppInfo createOnScreen(ResolveInfo resolveInfo, int screen, int cell) {
        return createAppItem(AppUtils.getPackageName(resolveInfo),
                AppUtils.getClassName(resolveInfo),
                AppUtils.getLabel(resolveInfo),
                screen, cell);
    }

    public static AppInfo createAppItem(String packageName,String className,String appName,int screen,int cell) {
        AppInfo appItem = new AppInfo();
        appItem.setPackageName(packageName);
        appItem.setClassName(className);
        appItem.setAppName(appName);
        appItem.setScreen(screen);
        appItem.setPosition(cell);
        appItem.setItemType(1);
        return appItem;
    }

    /**
     * Does not set screen or position, so those keep whatever defaults AppInfo gives them.
     */
    public static AppInfo createFromResolveInfo(ResolveInfo resolveInfo) {
        AppInfo appItem = new AppInfo();
        appItem.setPackageName(AppUtils.getPackageName(resolveInfo));
        appItem.setClassName(AppUtils.getClassName(resolveInfo));
        appItem.setAppName(AppUtils.getLabel(resolveInfo));
        appItem.setItemType(1);
        return appItem;
    }

    /**
     * Same fields as createFromResolveInfo, but the strings are passed in directly.
     */
    public static AppInfo createUnplacedAppItem(String packageName, String className, String appName) {
        AppInfo appItem = new AppInfo();
        appItem.setPackageName(packageName);
        appItem.setClassName(className);
        appItem.setAppName(appName);
        appItem.setItemType(1);
        return appItem;
    }

    /**
     * Sets no package or class name, only the label, placement and the container id.
     */
    public static AppInfo createFolderItem(String folderName, int screen, int cell, int container) {
        AppInfo folderItem = new AppInfo();
        folderItem.setAppName(folderName);
        folderItem.setItemType(2);
        folderItem.setScreen(screen);
        folderItem.setPosition(cell);
        folderItem.setContainer(container);
        return folderItem;
    }

    /**
     * Sets exactly the same fields as createAppItem.
     */
    public static AppInfo createAppItemCopy(String packageName,String className, String appName, int screen, int cell) {
        AppInfo appItem = new AppInfo();
        appItem.setPackageName(packageName);
        appItem.setClassName(className);
        appItem.setAppName(appName);
        appItem.setScreen(screen);
        appItem.setPosition(cell);
        appItem.setItemType(1);
        return appItem;
    }
}
