/*
 * A Room entity row for favorites, holding a grid position, span, item type, icon fields and
 * several counters. Every field is a boxed Integer or String, so any of them can be null. equals
 * and hashCode compare all 23 fields null-safely through Objects, and toString prints them.
 * Implementing Serializable lets instances go through Java serialization.
 */
package com.allarel.model.favorites;

import android.net.Uri;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Objects;

@Entity
public class FavoriteItem extends BaseFavorite implements Serializable{
    public static final Uri CONTENT_URI = Uri.parse("content:///favorites");

    /**
     * Room uses rowId as the primary key, so two stored rows must not share a value.
     */
    @PrimaryKey
    public Integer rowId;                   // _id
    public String title;
    public String intent;
    public Integer container;
    public Integer screen;
    public Integer cellX;                   // 应用在位置中的位置的x
    public Integer cellY;                   // 应用在位置中的位置的y
    public Integer spanX;                   // 占位的范围x
    public Integer spanY;                   // 占位的范围y
    public Integer itemType;
    /**
     * Defaults to -1 rather than null. Together with the 0 defaults below, these six are the only
     * Integer fields that are non-null on a fresh instance.
     */
    public Integer appWidgetId = -1;
    public String iconPackage;              // 包名
    public String iconResource;             // 资源
    public String customIconEntry;          // 自定义的图标等
    public String titleAlias;               // 标题的关联
    public String swipeUpAction;
    public String appWidgetProvider;        // 提供AppWidget
    public Integer badgeVisible = 0;        // 是否见个小红点
    public Integer modified = 0;            // 修改
    public Integer restored = 0;
    public Integer profileId;               // 用户
    public Integer rank = 0;                // 等级
    public Integer options = 0;             // 自定义选项

    /**
     * Two items are equal only when all 23 fields match, rowId included. The same content under
     * different row ids therefore compares unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also accepts subclasses and rejects null.
        if (!(o instanceof FavoriteItem)) return false;
        FavoriteItem item = (FavoriteItem) o;
        // Objects.equals treats two nulls as equal and avoids a NullPointerException when either
        // side is null.
        return Objects.equals(rowId, item.rowId) && Objects.equals(title, item.title) &&
                Objects.equals(intent, item.intent) && Objects.equals(container, item.container) &&
                Objects.equals(screen, item.screen) && Objects.equals(cellX, item.cellX) &&
                Objects.equals(cellY, item.cellY) && Objects.equals(spanX, item.spanX) &&
                Objects.equals(spanY, item.spanY) && Objects.equals(itemType, item.itemType) &&
                Objects.equals(appWidgetId, item.appWidgetId) && Objects.equals(iconPackage, item.iconPackage) &&
                Objects.equals(iconResource, item.iconResource) && Objects.equals(customIconEntry, item.customIconEntry) &&
                Objects.equals(titleAlias, item.titleAlias) && Objects.equals(swipeUpAction, item.swipeUpAction) &&
                Objects.equals(appWidgetProvider, item.appWidgetProvider) &&
                Objects.equals(badgeVisible, item.badgeVisible) &&
                Objects.equals(modified, item.modified) &&
                Objects.equals(restored, item.restored) &&
                Objects.equals(profileId, item.profileId) &&
                Objects.equals(rank, item.rank) &&
                Objects.equals(options, item.options);
    }

    /**
     * Hashes the same 23 fields as equals, so items that are equal always get equal hash codes.
     */
    @Override
    public int hashCode() {
        // Objects.hash packs the fields into an array, and a null field contributes 0.
        return Objects.hash(rowId, title, intent, container, screen, cellX, cellY, spanX, spanY,
                itemType, appWidgetId, iconPackage, iconResource, customIconEntry, titleAlias,
                swipeUpAction, appWidgetProvider,
                badgeVisible, modified, restored, profileId, rank, options);
    }

    /**
     * Labels rowId as _id and wraps string fields in single quotes, so a null string prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "Favorites{" +
                "_id=" + rowId +
                ", title='" + title + '\'' +
                ", intent='" + intent + '\'' +
                ", container=" + container +
                ", screen=" + screen +
                ", cellX=" + cellX +
                ", cellY=" + cellY +
                ", spanX=" + spanX +
                ", spanY=" + spanY +
                ", itemType=" + itemType +
                ", appWidgetId=" + appWidgetId +
                ", iconPackage='" + iconPackage + '\'' +
                ", iconResource='" + iconResource + '\'' +
                ", customIconEntry='" + customIconEntry + '\'' +
                ", titleAlias='" + titleAlias + '\'' +
                ", swipeUpAction='" + swipeUpAction + '\'' +
                ", appWidgetProvider='" + appWidgetProvider + '\'' +
                ", badgeVisible=" + badgeVisible +
                ", modified=" + modified +
                ", restored=" + restored +
                ", profileId=" + profileId +
                ", rank=" + rank +
                ", options=" + options +
                '}';
    }

}
