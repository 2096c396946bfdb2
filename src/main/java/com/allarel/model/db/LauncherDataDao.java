/*
 * Defines the Room queries on the AppInfo table, where each row sits at a screen and position and
 * folder items sit on a screen equal to their container id. Both inserts replace rows that
 * conflict.
 */
package com.allarel.model.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.allarel.model.bean.AppInfo;

import java.util.List;

@Dao()
public interface LauncherDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppInfo(AppInfo info);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppInfo(List<AppInfo> infos);

    @Query("SELECT * FROM AppInfo WHERE screen=:screen ORDER BY position")
    List<AppInfo> getAppInfoUseScreen(int screen);

    @Query("SELECT * FROM AppInfo WHERE screen=:screen and packageName is not null and packageName <>'' and className is not null and className <>'' ORDER BY position")
    List<AppInfo> getAppInfoUseScreenPkgClaNotNull(int screen);


    @Query("DELETE FROM AppInfo WHERE packageName=:packageName")
    void deleteAppInfoUsePkgCla(String packageName);

    @Query("DELETE FROM AppInfo WHERE screen=:screen AND position=:position")
     int deleteAppInfoUseScreenPosition(int screen, int position);

    /**
     * Clears a folder's contents, which are the rows whose screen equals the container id.
     */
    @Query("DELETE FROM AppInfo WHERE screen=:container")
    int deleteAppInFolder( int container);


    /**
     * The screen range is half-open, with small inclusive and large exclusive, and the result is 0
     * when no row matches.
     */
    @Query("SELECT ifnull(max(position),0) FROM AppInfo WHERE screen>=:small and screen<:large")
    int getMaxPosition(int small, int large);

    @Query("SELECT ifnull(max(position),0) FROM AppInfo WHERE screen=:screen")
    int getMaxPosition(int screen);

    /**
     * Main pages are screens 100 to 999, each returned once in ascending order.
     */
    @Query("SELECT DISTINCT screen FROM AppInfo WHERE screen >= 100 AND screen <1000  ORDER BY screen ASC")
    List<Integer> getMainScreenIds();

    @Query("SELECT DISTINCT container FROM AppInfo WHERE itemType=2")
    List<Integer> getFolderScreenIds();

    /**
     * Null when no row has a screen at or above 1000.
     */
    @Query("SELECT MAX(screen) FROM AppInfo WHERE screen >= 1000")
    Integer getNewContainerId();

    /**
     * True when at least one row on that screen has both the given package and class name.
     */
    @Query("SELECT COUNT(*)>=1 FROM AppInfo WHERE packageName=:packageName and className=:className and screen=:editScreen")
    boolean isFolderContain(int editScreen, String packageName, String className);
}
