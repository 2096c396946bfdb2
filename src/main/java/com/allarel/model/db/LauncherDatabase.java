package com.allarel.model.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.allarel.model.bean.AppInfo;

/**
 * The launcher layout database (table AppInfo). The layout is read on the main thread at start-up
 * and on package broadcasts, so main-thread queries are allowed.
 */
@Database(entities = {AppInfo.class}, version = 1, exportSchema = false)
public abstract class LauncherDatabase extends RoomDatabase {
    private static final String DB_NAME = "launcher_data.db";

    private static volatile LauncherDatabase sInstance;

    public abstract LauncherDataDao getLauncherDateDao();

    public static LauncherDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LauncherDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            LauncherDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }
}
