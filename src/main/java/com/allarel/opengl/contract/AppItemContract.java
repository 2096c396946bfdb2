package com.allarel.opengl.contract;

import android.content.pm.ResolveInfo;

import com.allarel.model.favorites.FavoriteItem;

/**
 * What a drawn launcher item offers: its favourite record (getFavoriteItem), its launch (open), and
 * the package, class and resolve info behind it.
 */
public interface AppItemContract {
    FavoriteItem getFavoriteItem();

    void open();

    String getPackageName();

    String getClassName();

    ResolveInfo getResolveInfo();
}
