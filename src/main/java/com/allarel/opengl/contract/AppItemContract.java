package com.allarel.opengl.contract;

import android.content.pm.ResolveInfo;

import com.allarel.model.favorites.FavoriteItem;

/**
 * What a drawn launcher item offers: its favourite record (getX), its launch (getY), and the
 * package, class and resolve info behind it.
 */
public interface AppItemContract {
    FavoriteItem getX();

    void getY();

    String getPackageName();

    String getDetailText();

    ResolveInfo getResolveInfo();
}
