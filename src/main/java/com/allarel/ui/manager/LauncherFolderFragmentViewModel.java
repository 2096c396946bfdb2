/*
 * Forwards to the shared singletons: one method gets a new folder container id from
 * AppDataManager, the other renames the folder at a slot through ShortCutManager.
 */
package com.allarel.ui.manager;

import com.allarel.model.AppDataManager;
import com.allarel.shortcut.ShortCutManager;
import com.solderia.lib_base.ui.BaseViewModel;

public class LauncherFolderFragmentViewModel extends BaseViewModel{
    public int getNewContainerId2() {
        return AppDataManager.getInstance().getNewContainerId();
    }
    public void addAppToFolder(String folderName,int folderId,int screen,int position){
        ShortCutManager.getInstance().renameFolder(folderName,folderId,screen,position);
    }
 }
