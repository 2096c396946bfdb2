package com.allarel.model.bean;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.allarel.util.AppUtils;

/**
 * One cell of the launcher layout. A cell is addressed by screen and position: 0 is the hotseat,
 * 2 the edge, 100-999 the main screens, and a folder's contents use its container id (1000 and up)
 * as their screen. itemType 1 is a shortcut (or an add button with empty names), 2 a folder.
 */
@Entity(tableName = "AppInfo", primaryKeys = {"screen", "position"})
public class AppInfo {
    private String packageName;
    private String className;
    private String appName;
    private int screen;
    private int position;
    private int container;
    private int itemType;
    /** Resource id of a mapped icon; -1 means none, and the app's own icon is shown. */
    public int drawableId = -1;

    @Ignore
    private Bitmap iconBitmap;
    @Ignore
    private ResolveInfo resolveInfo;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getContainer() {
        return container;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    /** The installed app's own icon, or null when the package is empty or gone. */
    public Drawable getAppIcon() {
        return AppUtils.loadIconForComponent(packageName, className);
    }

    @Override
    public String toString() {
        return "AppInfo{" + packageName + "/" + className + " '" + appName + "' screen=" + screen
                + " position=" + position + " container=" + container + " itemType=" + itemType + "}";
    }
}
