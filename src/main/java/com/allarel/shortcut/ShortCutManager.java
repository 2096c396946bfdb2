/*
 * Keeps shortcut state in static fields (the hotseat slots, screen items, screen carousel, cell
 * grid and folder icons) and forwards adds, moves, removals and renames to the store behind
 * AppDataManager, updating the in-memory structures for removals, folder changes and hotseat
 * drops. selectHotseatAt records a hit in DesktopConfig.touchHit and touchedSprite, which
 * dropSelectedIntoHotseat later reads to place that sprite. Hotseat slots run 0 to 4, and the drop
 * and removal mappings skip slot 2, so slots 3 and 4 match stored positions 2 and 3. Adding or
 * removing a folder shortcut ends by raising the refresh and reload flags and setting the home
 * screen.
 */
package com.allarel.shortcut;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;

import com.allarel.model.AppDataManager;
import com.allarel.model.bean.AppInfo;
import com.allarel.opengl.item.AppIconSprite;
import com.allarel.opengl.item.folder.FolderIcon;
import com.allarel.carousel.Carousel;
import com.allarel.carousel.ScreenCarousel;
import com.allarel.util.CollectionUtils;
import com.allarel.util.DesktopConfig;
import com.share.LazyValue;
import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortCutManager {
    /**
     * getInstance returns this holder's value; its create builds the manager through the private
     * constructor.
     */
    private static final LazyValue<ShortCutManager> instanceHolder;

    /**
     * Indexed by hotseat slot 0 to 4; selectHotseatAt reads all five, so with fewer entries that
     * method reports the error and returns false.
     */
    public static AppIconSprite[] hotseatItems;
    public static AppIconSprite[] screenItems;

    public static ScreenCarousel screens;
    public static Carousel cellGrid;
    public static List<FolderIcon> folderIcons;
    public static List<ResolveInfo> appResolveInfos;
    public static List<ResolveInfo> shortCutResolveInfos;
    public static List<String> pendingNames = new ArrayList<String>();
    /**
     * Set from inside the callbacks of removeFolderShortCut, which an anonymous class cannot do
     * with a local variable, so the flag is a field.
     */
    boolean folderEmptied = false;

    static {
        instanceHolder = new LazyValue<ShortCutManager>() {
            @Override
            protected ShortCutManager create() {
                return new ShortCutManager();
            }
        };
    }

    private ShortCutManager() {
    }

    public static ShortCutManager getInstance() {
        return instanceHolder.get();
    }

    public boolean selectHotseatAt(float f, float f2) {
        try {
            AppIconSprite appIconSprite;
            // Sprites whose labelVisible is true are never hit. With halfWidth 120 the hit box
            // reaches 20 units from the label on each axis.
            for (int i = 0; i < 5; i++) {
                appIconSprite = hotseatItems[i];
                // The x is shifted left by one cell width and the y is negated and raised by one
                // cell height before the test. The hit box is a square of half-width halfWidth / 6
                // on both axes around the label.
                if (appIconSprite != null && !appIconSprite.labelVisible && f - DesktopConfig.halfWidth > appIconSprite.labelX - (DesktopConfig.halfWidth / 6.0f) && f - DesktopConfig.halfWidth < appIconSprite.labelX + (DesktopConfig.halfWidth / 6.0f) && ((-f2) + DesktopConfig.halfHeight) > appIconSprite.labelY - (DesktopConfig.halfWidth / 6.0f) && ((-f2) + DesktopConfig.halfHeight) < appIconSprite.labelY + (DesktopConfig.halfWidth / 6.0f)) {
                    // While a drag is in progress a hit records nothing, and the loop goes on
                    // testing later slots.
                    if (!DesktopConfig.dragging) {
                        DesktopConfig.touchHit = true;
                        DesktopConfig.touchedSprite = appIconSprite;
                        break;
                    }
                }
            }
            // Returns the shared flag, which this method sets but never clears, so a true left
            // over from an earlier hit also gives true here.
            return DesktopConfig.touchHit;
        } catch (Exception e) {
            EventReporter.reportError(e);
            return false;
        }
    }

    public void removeHotseatShortCut(int i, int i2) {
        AppDataManager.getInstance().appHotseatShortCutRemove(i, i2);
        // Hotseat slot 2 is skipped, so stored positions from 2 on map one slot further
        if (i2 >= 2) {
            i2++;
        }
        // Stored position 3 therefore clears slot 4, and stored position 1 clears slot 1.
        hotseatItems[i2] = null;
    }

    public void removeShortCut(int i, int i2) {
        AppDataManager.getInstance().appShortCutRemove(i, i2);
        // The stored record is removed first, then the item leaves the screen carousel.
        screens.removeFromScreen(i, i2);
    }

    public void moveShortCut(int i, int i2, int i3, int i4) {
        // Screen 0 is the hotseat, whose records go through separate store calls; addShortCut
        // routes the same way.
        if (i == 0) {
            AppDataManager.getInstance().appHotseatShortCutMove(i, i2, i3, i4);
        } else {
            AppDataManager.getInstance().appShortCutMove(i, i2, i3, i4);
        }
    }

    public void addShortCut(int i, int i2, String str, String str2) {
        Log.i("appShortCutAdd", "screen " + i + " position " + i2 + " packageName " + str + " className " + str2);
        if (i == 0) {
            AppDataManager.getInstance().appHotseatShortCutAdd(i, i2, str, str2);
        } else {
            AppDataManager.getInstance().appShortCutAdd(i, i2, str, str2);
        }
        DesktopConfig.needsRefresh = true;
    }

    /**
     * Synchronized with removeFolderShortCut on this instance, so folder changes from the two
     * methods do not interleave.
     */
    public synchronized void addFolderShortCut(AppInfo appInfo, int i, int i2, String str, String str2) {
        boolean z = false;
        Iterator it = folderIcons.iterator();
        while (it.hasNext()) {
            FolderIcon folderIcon = (FolderIcon) it.next();
            // i is the folder's container id; a folder icon is created only when no icon with that
            // container exists yet.
            if (folderIcon != null && folderIcon.appInfo2 != null && folderIcon.appInfo2.getContainer() == i) {
                z = true;
                break;
            }
        }
        if (!z) {
            FolderIcon folderIcon2 = new FolderIcon(appInfo.getAppName());
            folderIcon2.appInfo2 = appInfo;
            folderIcons.add(folderIcon2);
            // The new folder record takes the screen, position and container of the passed
            // appInfo, not the i and i2 arguments.
            AppDataManager.getInstance().appFolderCreate(appInfo.getAppName(), appInfo.getScreen(), appInfo.getPosition(), appInfo.getContainer());
        }
        // appInfo now holds the record the store returns for the added shortcut, and that record,
        // not the argument, is what the folder icons receive.
        appInfo = AppDataManager.getInstance().appFolderAddShortCut(i, i2, str, str2);
        it = folderIcons.iterator();
        while (it.hasNext()) {
            FolderIcon folderIcon2 = (FolderIcon) it.next();
            // There is no break here, so every icon with this container receives the app.
            if (folderIcon2 != null && folderIcon2.appInfo2 != null && folderIcon2.appInfo2.getContainer() == i) {
                folderIcon2.addApp(appInfo);
                Log.i("appFolderAddShortCut", "appInfo " + appInfo);
            }
        }
        DesktopConfig.needsRefresh = true;
        DesktopConfig.layoutDirty = true;
        DesktopConfig.currentScreen = DesktopConfig.homeScreen;
        DesktopConfig.scrollOffset = 0;
        DesktopConfig.reloadPending = true;
    }

    public void moveFolderShortCut(int i, int i2, int i3, int i4) {
        AppDataManager.getInstance().appFolderShortCutMove(i, i2, i3, i4);
    }

    public synchronized void removeFolderShortCut(final int container, final int i, final int i2, final int i3) {
        this.folderEmptied = false;
        CollectionUtils.forEachIndexed(folderIcons, new CollectionUtils.IndexedItemAction() {
            @Override
            public void accept(Integer index, FolderIcon folderIcon, final Iterator it) {
                // In each folder with this container, apps at position i are dropped; a folder
                // left with zero apps sets folderEmptied and is removed through the outer
                // iterator.
                if (container == folderIcon.appInfo2.getContainer()) {
                    CollectionUtils.forEachIndexedApp(folderIcon.apps, new CollectionUtils.AppInfoAction() {
                        @Override
                        public void accept(Integer appIndex, AppInfo appInfo, final Iterator appIterator) {
                            if (i == appInfo.getPosition()) {
                                appIterator.remove();
                            }
                        }
                    });
                    if (folderIcon.apps != null && folderIcon.apps.size() == 0) {
                        ShortCutManager.this.folderEmptied = true;
                        it.remove();
                    }
                }
            }
        });
        // The grid sprite at this container and position i is removed whether or not a folder
        // matched.
        AppIconSprite appIcon = cellGrid.findItem(container, i);
        Log.i("removeFolderShortCut", "appIcon " + appIcon);
        if (appIcon != null) {
            Log.i("removeFolderShortCut", "appIcon " + appIcon.getLabel());
            cellGrid.removeItem(appIcon);
        }
        AppDataManager.getInstance().appFolderRemoveShortCut(container, i);
        // Only when a folder emptied and screen i2 holds an item with id i3 are the first
        // remaining icon for this container, that desktop item and its record at (i2, i3) removed.
        if (this.folderEmptied && screens.getScreen2(i2) != null && screens.getScreen2(i2).findItemById(i3) != null) {
            Iterator it = folderIcons.iterator();
            while (it.hasNext()) {
                FolderIcon folderIcon = (FolderIcon) it.next();
                if (folderIcon.appInfo2.getContainer() == container) {
                    folderIcons.remove(folderIcon);
                    // Breaking right after the list removal keeps the iterator from being used
                    // after a structural change.
                    break;
                }
            }
            screens.removeItem(screens.getScreen2(i2).findItemById(i3));
            AppDataManager.getInstance().appShortCutRemove(i2, i3);
        }
        DesktopConfig.needsRefresh = true;
        DesktopConfig.layoutDirty = true;
        DesktopConfig.currentScreen = DesktopConfig.homeScreen;
        DesktopConfig.scrollOffset = 0;
        DesktopConfig.reloadPending = true;
    }

    public void dropSelectedIntoHotseat() {
        // Does nothing unless the touched sprite is an AppIconSprite.
        if (!(DesktopConfig.touchedSprite == null || !(DesktopConfig.touchedSprite instanceof AppIconSprite))) {
            AppIconSprite appIconSprite = (AppIconSprite) DesktopConfig.touchedSprite;
            // Turns labelX into a slot index of width halfWidth / 2.5, truncated toward zero. With
            // halfWidth 100: labelX -60 gives (40 - 20) / 40 = 0.5, which is slot 0. labelX 0
            // gives 80 / 40, which is slot 2.
            float f = (float) ((int) (((appIconSprite.labelX + DesktopConfig.halfWidth) - (DesktopConfig.halfWidth / 5.0f)) / (DesktopConfig.halfWidth / 2.5f)));
            float f2 = DesktopConfig.halfHeight;
            // The cast truncates toward zero, so results between -1 and 0 also give slot 0: with
            // halfWidth 100, labelX -90 gives (10 - 20) / 40 = -0.25, slot 0. Slot 2 and
            // out-of-range slots leave the array unchanged and only reapply the sprite's own
            // labelIndex.
            if (f < 0.0f || f >= 5.0f || ((int) f) == 2) {
                appIconSprite.setLabelIndex(appIconSprite.labelIndex);
                return;
            }
            int i = (int) f;
            AppIconSprite appIconSprite2 = hotseatItems[i];
            if (appIconSprite2 == null) {
                // For an empty target, the old slot is cleared before the sprite takes the new
                // one. The stored position is the slot minus 1 above slot 2, so slot 4 is saved as
                // 3.
                hotseatItems[appIconSprite.labelIndex] = null;
                appIconSprite.setLabelIndex(i);
                hotseatItems[i] = appIconSprite;
                // The store call reads the old position from rightInfo, so setPosition has to come
                // after it.
                AppDataManager.getInstance().appHotseatShortCutMove(appIconSprite.rightInfo.getScreen(), appIconSprite.rightInfo.getPosition(), appIconSprite.rightInfo.getScreen(), i > 2 ? i - 1 : i);
                appIconSprite.rightInfo.setPosition(i > 2 ? i - 1 : i);
                return;
            }
            // For an occupied target, the two sprites swap. The other sprite must take the old
            // labelIndex before the dragged sprite's labelIndex is overwritten, or both would end
            // up with slot i.
            appIconSprite2.setLabelIndex(appIconSprite.labelIndex);
            appIconSprite.setLabelIndex(i);
            hotseatItems[appIconSprite.labelIndex] = appIconSprite;
            hotseatItems[appIconSprite2.labelIndex] = appIconSprite2;
            // Both moves are saved, and each reads its old stored position before setPosition
            // replaces it.
            AppDataManager.getInstance().appHotseatShortCutMove(appIconSprite.rightInfo.getScreen(), appIconSprite.rightInfo.getPosition(), appIconSprite.rightInfo.getScreen(), i > 2 ? i - 1 : i);
            appIconSprite.rightInfo.setPosition(i > 2 ? i - 1 : i);
            AppDataManager.getInstance().appHotseatShortCutMove(appIconSprite2.rightInfo.getScreen(), appIconSprite2.rightInfo.getPosition(), appIconSprite2.rightInfo.getScreen(), appIconSprite2.labelIndex > 2 ? appIconSprite2.labelIndex - 1 : appIconSprite2.labelIndex);
            appIconSprite2.rightInfo.setPosition(appIconSprite2.labelIndex > 2 ? appIconSprite2.labelIndex - 1 : appIconSprite2.labelIndex);
        }
    }

    public Bitmap getFolderBitmap(AppInfo appInfo) {
        for (FolderIcon folderIcon : folderIcons) {
            // Rebuilds the preview of the first folder with the same container and returns its
            // icon, or null when none matches.
            if (folderIcon.appInfo2.getContainer() == appInfo.getContainer()) {
                folderIcon.buildPreview();
                return folderIcon.icon;
            }
        }
        return null;
    }

    public void renameFolder(String str, int i, int i2, int i3) {
        // Renames every folder icon with container i, both its folderName and its appInfo2, then
        // saves the name once with i, i2 and i3.
        for (FolderIcon folderIcon : folderIcons) {
            if (folderIcon.appInfo2.getContainer() == i) {
                folderIcon.folderName = str;
                folderIcon.appInfo2.setAppName(str);
            }
        }
        DesktopConfig.needsRefresh = true;
        AppDataManager.getInstance().appFolderUpdateName(str, i, i2, i3);
    }
}
