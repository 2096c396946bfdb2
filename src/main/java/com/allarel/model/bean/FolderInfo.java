/*
 * Holds a named group of resolved activities, capped at twenty, and turns them into screen items
 * in insertion order through the factory's createOnScreen.
 */
package com.allarel.model.bean;

import android.content.pm.ResolveInfo;

import com.allarel.model.factory.AppInfoFactory;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo {
    // 显示的名字
    public String name ;
    // 里面所有的ResolveInfo，ResolveInfo->AppInfo
    public List<ResolveInfo> resolveInfos;
    // 对应的ID
    public int containerId;
    public FolderInfo(){
        resolveInfos=new ArrayList<>();
    }
    public FolderInfo(String n) {
        this();
        name = n;
    }

    /**
     * Once size() reaches 20, further entries are dropped silently with no error.
     */
    public void add(ResolveInfo info) {
        // 最多保存20个
        if (size()<20) {
            resolveInfos.add(info);
        }
    }

    public int size(){
        return resolveInfos.size();
    }

    /**
     * Cell numbers follow list order from 0, so three stored entries on screen 2 become cells 0, 1
     * and 2.
     */
    public List<AppInfo> getAppInfos(int screen) {
        List<AppInfo> infos = new ArrayList<>();
        int cell=0;
        for (ResolveInfo inf :resolveInfos) {
            AppInfo appInfo=AppInfoFactory.createOnScreen(inf,screen,cell);
            infos.add(appInfo);
            cell++;
        }
        return infos;
    }
}
