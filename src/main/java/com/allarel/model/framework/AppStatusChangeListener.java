/*
 * Listener contract for reporting layout changes: apps added or deleted, shortcuts added, removed
 * or moved on screens, in folders and in the hotseat, folder creation and renaming, theme changes
 * and reload requests. Implementations also supply new container ids and say whether a folder
 * holds a given component.
 */
package com.allarel.model.framework;

import com.allarel.model.bean.AppInfo;

public interface AppStatusChangeListener {
    int getNewContainerId();

    boolean isFolderContain(int folderId, String packageName, String className);

    void appAdded(String packageName);

    void appDeleted(String packageName);

    /**
     * Unlike the other change callbacks, this one returns an AppInfo for the added folder
     * shortcut.
     */
    AppInfo appFolderAddShortCut(int folderId, int position, String packageName, String className);

    void appFolderRemoveShortCut(int folderId, int index);

    void appFolderShortCutMove(int folderId, int oldIndex, int newIndex, int position);

    void appFolderCreate(String title, int index, int oldScreen, int newScreen);

    void appFolderUpdateName(String name, int screen, int oldIndex, int newIndex);

    void appShortCutAdd(int index, int screen, String packageName, String className);

    void appShortCutRemove(int index, int screen);

    void appShortCutMove(int oldIndex, int oldScreen, int newIndex, int newScreen);

    void appHotseatShortCutMove(int oldIndex, int newIndex, int screen, int newScreen);

    void appHotseatShortCutAdd(int index, int screen, String packageName, String className);

    void appHotseatShortCutRemove(int index, int screen);

    void appThemeChanged();

    void appInfoNeedReload();

    void appLoadFromDb();

}
