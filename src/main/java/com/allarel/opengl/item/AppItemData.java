/*
 * Base data for a launchable app item. It reads the label, package and class names from a
 * ResolveInfo through AppUtils, launches the component in open(), and packs the stored names into
 * a FavoriteItem.
 */
package com.allarel.opengl.item;

import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.allarel.model.favorites.FavoriteItem;
import com.allarel.opengl.contract.AppItemContract;
import com.allarel.util.AppUtils;
import com.share.shareapp.log.EventReporter;

public class AppItemData implements AppItemContract {

    public boolean labelVisible = false;
    public ResolveInfo resolveInfo;
    public String label;
    public String packageName;
    public String className;
    /**
     * One instance per object, overwritten and returned by every getFavoriteItem call, so every
     * caller gets the same object.
     */
    FavoriteItem appInfo = new FavoriteItem();


    @Override
    public FavoriteItem getFavoriteItem() {
        appInfo.title = label;
        // Joined with a slash, so "a.b" and "a.b.Main" give "a.b/a.b.Main".
        appInfo.intent = packageName + "/" + className;
        appInfo.itemType = 0;
        return appInfo;
    }

    @Override
    public void open() {
        AppUtils.launchComponent(packageName, className, labelVisible);
    }

    public String getLabel() {
        String label = AppUtils.getLabel(resolveInfo);
        // TextUtils.isEmpty covers both null and "", so either one falls back to "App".
        return !TextUtils.isEmpty(label) ? label : "App";
    }

    @Override
    public String getPackageName() {
        try {
            if (resolveInfo != null) {
                return AppUtils.getPackageName(resolveInfo);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return "";
    }

    @Override
    public String getClassName() {
        try {
            if (resolveInfo != null) {
                return AppUtils.getClassName(resolveInfo);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return "";
    }

    @Override
    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }
}
