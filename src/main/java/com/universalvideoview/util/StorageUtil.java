/*
 * Resolves cache and storage directories and deletes files. When asked to prefer external storage
 * and storage reports mounted, getCacheDirectory uses the app's folder under Android/data on
 * external storage, creating it if needed. Otherwise, or when creation fails, it falls back to the
 * context cache directory and then to a path built under the files directory.
 * getIndividualCacheDirectory appends "video-cache" to that result. deleteFiles removes only the
 * plain files directly inside a directory, while deleteFile removes a single file or a whole tree
 * recursively.
 */
package com.universalvideoview.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtil {
    private static final String INDIVIDUAL_DIR_NAME = "video-cache";

    public static File getIndividualCacheDirectory(Context context) {
        File cacheDir = getCacheDirectory(context, true);
        // The subdirectory is only named here, not created; callers must create it before writing.
        return new File(cacheDir, INDIVIDUAL_DIR_NAME);
    }

    public static File getCacheDirectory(Context context, boolean preferExternal) {
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // storage state unavailable; treated as not mounted
        }
        File appCacheDir = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED; the empty state left by a caught
        // exception fails this test and falls through to internal storage.
        if (preferExternal && "mounted".equals(state)) {
            appCacheDir = getExternalCacheDir(context);
        }

        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // Last resort: with files dir /x/files and package p, this yields /x/files/p/cache/,
            // which is not created here.
            String cacheDirPath = context.getFilesDir().getPath() + "/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");

        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                // A null return here makes getCacheDirectory fall back to the context cache
                // directory.
                return null;
            }
        }
        return appCacheDir;
    }

    public static boolean deleteFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read; that case counts
        // as success.
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory() && f.exists()) { // check before deleting
                    if (!f.delete()) {
                        // Stops at the first file that fails to delete, leaving the remaining
                        // files in place; subdirectories are skipped entirely.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        File fileOrDirectory = new File(path);
        boolean flag = true;
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                flag = fileOrDirectory.delete();
            } else {
                String[] fileList = fileOrDirectory.list();
                for (String f : fileList) {
                    String newPath = path + File.separator + f;
                    // The result of each child's deletion is ignored; flag reflects only the final
                    // delete of the directory itself, which fails if any child remained.
                    deleteFile(newPath);
                }
                flag = fileOrDirectory.delete();
            }
        }
        // A path that does not exist returns true.
        return flag;
    }

    public static File getExternalStorageDirectory(Context context) {
        // get external storage directory path
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // storage state unavailable; treated as not mounted
        }
        if ("mounted".equals(state)) {
            return Environment.getExternalStorageDirectory();
        }
        // Null means storage is not mounted or its state could not be read, so callers must check
        // for it.
        return null;
    }
}
