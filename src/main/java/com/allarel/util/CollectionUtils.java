/*
 * Iteration helpers for the launcher's two-level layout, a ConcurrentSkipListMap of pages whose
 * values map positions to AppInfo, and for lists of FolderIcon, AppInfo and AppIconSprite. Each
 * forEach helper skips null entries and hands every remaining item to a small callback interface.
 * Several also pass the iterator in use, so the callback can remove the current element. Skip-list
 * maps iterate in ascending key order and do not throw ConcurrentModificationException when
 * changed during the walk.
 */
package com.allarel.util;

import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.opengl.item.folder.FolderIcon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class CollectionUtils {
    //call item in list
    public static void callItem(ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> listAppContainer, int page, int pos,
                                AppInfoCallback itemCall)
    {
        // Passes check as false, so an empty slot at page/pos produces no callback.
        callItemChecked(listAppContainer,page, pos, false, itemCall);
    }

    //call item in list
    public static void callItemChecked(ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> listAppContainer, int page, int pos, boolean check,
                                       AppInfoCallback itemCall)
    {
        // A null container or a missing page returns before any callback, even when check is true.
        if(listAppContainer == null || listAppContainer.get(page) == null)
            return;

        AppInfo item = listAppContainer.get(page).get(pos);

        // With check true, the callback runs even for an empty slot and then receives null; e.g.
        // page 0 with nothing at pos 3 calls accept(null). With check false, an empty slot is
        // skipped.
        if(check && itemCall != null)
        {
            itemCall.accept(item);
        }
        else
        {
            if(item == null)
                return;

            if(itemCall != null)
                itemCall.accept(item);
        }
    }

    public interface AppInfoCallback
    {
        void accept(AppInfo appInfo);
    }

    //call for each item in list
    public static void forEachGroup(ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> listAppContainer,
                                    AppInfoEntryAction appInfoEntry)
    {
        // Walks pages in ascending key order and hands each page to forEachApp. The callback sees
        // (pos, app) for every app on all pages, but never the page number. listAppContainer must
        // be non-null.
        Iterator<Map.Entry<Integer, ConcurrentSkipListMap<Integer, AppInfo>>> itToCall = listAppContainer.entrySet().iterator();

        while(itToCall.hasNext())
        {
            Map.Entry<Integer, ConcurrentSkipListMap<Integer, AppInfo>> nextEntry = itToCall.next();

            Integer page = nextEntry.getKey();
            ConcurrentSkipListMap<Integer, AppInfo> listApps = nextEntry.getValue();

            if(page == null || listApps == null)
                continue;

            forEachApp(listApps, appInfoEntry);
        }
    }

    public interface AppInfoEntryAction
    {
        void accept(Integer pos, AppInfo appInfo);
    }

    /**
     * Scans the pages for the key equal to index and returns that page, or null when no page
     * matches.
     */
    public static ConcurrentSkipListMap<Integer, AppInfo> getGroup(ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> listAppContainer, int index)
    {
        Iterator<Map.Entry<Integer, ConcurrentSkipListMap<Integer, AppInfo>>> itToIndex = listAppContainer.entrySet().iterator();
        ConcurrentSkipListMap<Integer, AppInfo> result = null;

        while(itToIndex.hasNext())
        {
            Map.Entry<Integer, ConcurrentSkipListMap<Integer, AppInfo>> nextEntry = itToIndex.next();

            Integer page = nextEntry.getKey();
            ConcurrentSkipListMap<Integer, AppInfo> listApps = nextEntry.getValue();

            if(index == page.intValue())
            {
                result = listApps;
                break;
            }
        }

        return result;
    }

    /**
     * Performs the same lookup as getGroup: it returns the page whose key equals find, or null.
     */
    public static ConcurrentSkipListMap<Integer, AppInfo> findGroup(ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, AppInfo>> listAppContainer, int find)
    {
        Iterator<Map.Entry<Integer, ConcurrentSkipListMap<Integer, AppInfo>>> itToFind = listAppContainer.entrySet().iterator();
        ConcurrentSkipListMap<Integer, AppInfo> result = null;

        while(itToFind.hasNext())
        {
            Map.Entry<Integer, ConcurrentSkipListMap<Integer, AppInfo>> nextEntry = itToFind.next();

            Integer page = nextEntry.getKey();
            ConcurrentSkipListMap<Integer, AppInfo> listApps = nextEntry.getValue();

            if(page.intValue() == find)
            {
                result = listApps;
                break;
            }
        }

        return result;
    }

    //call for each item in list
    public static void forEachApp(ConcurrentSkipListMap<Integer, AppInfo> listAppContainer, AppInfoEntryAction appInfoEntry)
    {
        // listAppContainer must be non-null. A null callback still walks the whole map but calls
        // nothing.
        Iterator<Map.Entry<Integer, AppInfo>> itToCall = listAppContainer.entrySet().iterator();

        while(itToCall.hasNext())
        {
            Map.Entry<Integer, AppInfo> nextEntry = itToCall.next();

            Integer pos = nextEntry.getKey();
            AppInfo app = nextEntry.getValue();

            if(pos == null || app == null)
                continue;

            if(appInfoEntry == null)
                continue;

            appInfoEntry.accept(pos, app);
        }
    }

    /**
     * Returns at once for a null container and skips null values. The callback receives the
     * entry-set iterator, so itToCall.remove() deletes the current entry from the map.
     */
    public static  <K,V> void forEachEntry(ConcurrentSkipListMap<K, V> container, EntryAction<K, V> actionOnEntry)
    {
        if(container == null)
            return;

        Iterator<Map.Entry<K,V>> itToCall = container.entrySet().iterator();

        while(itToCall.hasNext())
        {
            Map.Entry<K,V> nextEntry = itToCall.next();

            K k = nextEntry.getKey();
            V v = nextEntry.getValue();

            if(v == null)
                continue;

            if(actionOnEntry != null)
                actionOnEntry.accept(k, v, itToCall);
        }
    }

    public interface EntryAction<K, V>
    {
        void accept(K k, V v, Iterator itToCall);
    }

    //call for each item in list
    public static void forEachAppEntry(ConcurrentSkipListMap<Integer, AppInfo> listAppContainer, AppInfoAction appInfoAction)
    {
        // Behaves like forEachEntry specialised to AppInfo pages. A null map returns at once, and
        // the iterator lets the callback remove the current app.
        if(listAppContainer == null)
            return;

        Iterator<Map.Entry<Integer, AppInfo>> itToCall = listAppContainer.entrySet().iterator();

        while(itToCall.hasNext())
        {
            Map.Entry<Integer, AppInfo> nextEntry = itToCall.next();

            Integer pos = nextEntry.getKey();
            AppInfo app = nextEntry.getValue();

            if(app == null)
                continue;

            if(appInfoAction != null)
                appInfoAction.accept(pos, app, itToCall);
        }
    }

    public interface AppInfoAction
    {
        void accept(Integer pos, AppInfo appInfo, Iterator itToCall);
    }

    //call for each item in list
    public static void forEachIndexed(List<FolderIcon> listFolder, IndexedItemAction itemAction)
    {
        if(listFolder == null)
            return;

        Iterator<FolderIcon> itList = listFolder.iterator();
        // count follows the list position and still advances past nulls, so [a, null, b] gives
        // accept(0, a) and accept(2, b). If the callback removes through the iterator, later
        // indices keep counting original positions rather than the shrunken list.
        int count = 0;

        while(itList.hasNext())
        {
            FolderIcon item = itList.next();

            if(item == null)
            {
                count++;
                continue;
            }

            if(itemAction != null)
                itemAction.accept(count, item, itList);

            count++;
        }
    }

    public interface IndexedItemAction
    {
        void accept(Integer index, FolderIcon item, Iterator itToCall);
    }

    //call for each item in list
    public static void forEachIndexedApp(List<AppInfo> listAppFolder, AppInfoAction action)
    {
        if(listAppFolder == null)
            return;

        // Uses the same index rule as forEachIndexed: nulls are skipped but still counted.
        Iterator<AppInfo> itList = listAppFolder.iterator();
        int count = 0;

        while(itList.hasNext())
        {
            AppInfo item = itList.next();

            if(item == null)
            {
                count++;
                continue;
            }

            if(action != null)
                action.accept(count, item, itList);

            count++;
        }
    }

    //call for each item in list
    public static void forEachItem(List<AppIconSprite> listItem, ItemAction action)
    {
        if(listItem == null)
            return;

        Iterator<AppIconSprite> itList = listItem.iterator();

        while(itList.hasNext())
        {
            AppIconSprite item = itList.next();

            if(item == null)
                continue;

            // The index passed is the sprite's own position field, not its place in the list.
            if(action != null)
                action.accept(item.position, item, itList);
        }
    }

    /**
     * clearList and clearMap both ignore a null argument.
     */
    public static void clearList(List list)
    {
        if(list != null)
        {
            list.clear();
        }
    }

    public static void clearMap(Map map)
    {
        if(map != null)
        {
            map.clear();
        }
    }

    public interface ItemAction
    {
        void accept(Integer index, AppIconSprite itemFolder, Iterator itList);
    }

    /**
     * Returns exactly sizeCurrentPage slots, where slot i holds listAppPage.get(i) or null. For
     * example, size 4 with apps at 0 and 2 gives [a0, null, a2, null]. A null page gives all
     * nulls, a size of 0 or less gives an empty list, and apps at positions at or above the size
     * are dropped.
     */
    public static List<AppInfo> toAppList(int sizeCurrentPage, ConcurrentSkipListMap<Integer, AppInfo> listAppPage)
    {
        List<AppInfo> listApp = new ArrayList<>();

        for(int count = 0; count < sizeCurrentPage; count++)
        {
            if(listAppPage == null)
                listApp.add(null);

            else
            {
                AppInfo app = listAppPage.get(count);

                if(app == null)
                    listApp.add(null);

                else
                    listApp.add(app);
            }
        }

        return listApp;
    }
}
