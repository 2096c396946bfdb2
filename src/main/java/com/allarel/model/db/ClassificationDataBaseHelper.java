/*
 * Answers read-only category lookups from a prebuilt SQLite file, classification.db, that is
 * shipped in the app assets. The constructor resolves the databases directory and runs
 * createDataBase, which copies the asset only when the file cannot already be opened. After that,
 * haveCopyed lets openDataBase, which waits on the flag, open and cache one read-only handle.
 * queryAppClassification maps a class name to a category number, queryCid maps a type id to a row
 * id, and queryFoldersMap builds localized folder names keyed by row id. Errors are reported
 * through EventReporter and turned into empty or -1 results instead of being thrown.
 */
package com.allarel.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.share.shareapp.log.EventReporter;
import com.smart.edge_screen_song.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ClassificationDataBaseHelper extends SQLiteOpenHelper {
    /**
     * Static, and reassigned by every constructor to the directory that holds the app's database
     * files, with a trailing slash so DB_NAME can be appended.
     */
    private static String DB_PATH = "";

    private static String DB_NAME = "classification.db";

    private SQLiteDatabase myDataBase;

    private Context myContext;

    /**
     * Set once the file is known to exist or once a copy attempt has ended, whether or not it
     * succeeded; openDataBase polls this flag before opening.
     */
    public boolean haveCopyed = false;

    public ClassificationDataBaseHelper(Context context) {
        // Version 1, with no-op onCreate and onUpgrade, because the schema and the data both come
        // from the copied asset rather than from SQL run here.
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        try {
            createDataBase();
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    public void createDataBase() {
        // A file that can be opened counts as already copied, so the asset is never written over
        // an existing database.
        boolean dbExist = checkDataBase();
        if (dbExist)
            haveCopyed = true;
        else
            try {
                // getReadableDatabase creates the databases directory and an empty file first, so
                // the FileOutputStream target directory exists. That database is closed and the
                // copy then overwrites that file.
                getReadableDatabase();
                close();
                copyDataBase();
            } catch (Exception e) {
                EventReporter.reportError(e);
            }
    }

    /**
     * Tests for existence by trying a read-only open: true only when the open succeeds, and the
     * test handle is closed at once; a missing or unreadable file gives false.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            try {
                String myPath = DB_PATH + DB_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException sQLiteException) {
                EventReporter.reportError(sQLiteException);
            } catch (Exception exception) {
                EventReporter.reportError(exception);
            }
            if (checkDB != null)
                checkDB.close();
            return (checkDB != null);
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        return false;
    }

    /**
     * Streams the asset into the databases directory in 1024-byte chunks.
     */
    private void copyDataBase() {
        try {
            InputStream myInput = null;
            try {
                myInput = this.myContext.getAssets().open(DB_NAME);
            } catch (IOException e) {
                EventReporter.reportError(e);
            }
            String outFileName = DB_PATH + DB_NAME;
            OutputStream myOutput = null;
            try {
                myOutput = new FileOutputStream(outFileName);
            } catch (FileNotFoundException e) {
                EventReporter.reportError(e);
            }
            byte[] buffer = new byte[1024];
            boolean copied = true;
            int length;
            try {
                while ((length = myInput.read(buffer)) > 0)
                    myOutput.write(buffer, 0, length);
            } catch (IOException e) {
                copied = false;
                EventReporter.reportError(e);
            }
            try {
                myOutput.flush();
            } catch (IOException e) {
                copied = false;
                EventReporter.reportError(e);
            }
            try {
                myOutput.close();
            } catch (IOException e) {
                copied = false;
                EventReporter.reportError(e);
            }
            try {
                myInput.close();
            } catch (IOException e) {
                EventReporter.reportError(e);
            }
            // If a write, flush or close of the output fails, the partly written file is removed,
            // so the next construction finds no database and copies again; haveCopyed is still set
            // so that waiting readers stop.
            if (!copied)
                this.myContext.deleteDatabase(DB_NAME);
            this.haveCopyed = true;
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
    }

    private SQLiteDatabase openDataBase() {
        try {
            // Returns the cached handle when one exists; otherwise it opens the file with flag 1
            // (OPEN_READONLY) and caches it. Any failure returns null, so a caller's query call
            // throws inside its own try block and the caller falls back to its default result.
            int calls = 0;
            // Wait up to about 1.5 seconds for the asset copy to finish
            while (!this.haveCopyed) {
                synchronized (this) {
                    try {
                        wait(10L);
                        if (++calls > 150)
                            break;
                    } catch (InterruptedException e) {
                        EventReporter.reportError(e);
                    }
                }
            }
            // If the wait ran out, the open is still attempted against whatever file is present.
            if (this.myDataBase == null) {
                String myPath = DB_PATH + DB_NAME;
                this.myDataBase = SQLiteDatabase.openDatabase(myPath, null, 1);
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
            return null;
        }
        return this.myDataBase;
    }

    @Override
    public synchronized void close() {
        try {
            if (this.myDataBase != null) {
                this.myDataBase.close();
                this.myDataBase = null;
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public Map<Integer, String> queryFoldersMap() {
        Map<Integer, String> foldersMap = new HashMap<>(16);
        // One string holding both names, so the query selects rowid and then type, and column 0 is
        // the rowid.
        String[] columns = { "rowid,type" };
        Cursor cursor = null;
        try {
            cursor = openDataBase().query("type", columns, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                do {
                    // The key is the row id parsed from column 0, so a row with id 4 gets the
                    // health name. Ids 3 and 15 share the wallpaper name, and 7 and 10 share
                    // utilities.
                    int type = Integer.parseInt(cursor.getString(0));
                    String typeName = "";
                    switch (type) {
                        case 1:
                            typeName = myContext.getResources().getString(R.string.cat_name_office);
                            break;
                        case 2:
                            typeName = myContext.getResources().getString(R.string.cat_name_finance);
                            break;
                        case 4:
                            typeName = myContext.getResources().getString(R.string.cat_name_health);
                            break;
                        case 8:
                            typeName = myContext.getResources().getString(R.string.cat_name_travel);
                            break;
                        case 5:
                            typeName = myContext.getResources().getString(R.string.cat_name_kids);
                            break;
                        case 13:
                            typeName = myContext.getResources().getString(R.string.cat_name_social);
                            break;
                        case 12:
                            typeName = myContext.getResources().getString(R.string.cat_name_reading);
                            break;
                        case 6:
                            typeName = myContext.getResources().getString(R.string.cat_name_lifestyle);
                            break;
                        case 3:
                        case 15:
                            typeName = myContext.getResources().getString(R.string.cat_name_wallpaper);
                            break;
                        case 9:
                            typeName = myContext.getResources().getString(R.string.cat_name_education);
                            break;
                        case 14:
                            typeName = myContext.getResources().getString(R.string.cat_name_shopping);
                            break;
                        case 7:
                        case 10:
                            typeName = myContext.getResources().getString(R.string.cat_name_utilities);
                            break;
                        case 11:
                            typeName = myContext.getResources().getString(R.string.cat_name_entertainment);
                            break;
                        case 16:
                            typeName = myContext.getResources().getString(R.string.cat_name_game);
                            break;
                    }
                    // Ids with no case keep an empty name and are left out, and for a repeated id
                    // the first name stored is kept.
                    if (typeName != null && !typeName.isEmpty() && !foldersMap.containsKey(type))
                        foldersMap.put(type, typeName);
                } while (cursor.moveToNext());
        } catch (Exception e) {
            EventReporter.reportError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return foldersMap;
    }

    public int queryAppClassification(String className) {
        // Returns -1 for a null or empty name, for a class that is not in the table, or when the
        // lookup fails before a value is parsed.
        if (className == null || className.isEmpty())
            return -1;
        int type = -1;
        String[] columns = { "classType" };
        Cursor cursor = null;
        try {
            String[] selectionArgs = { className };
            cursor = openDataBase().query("classification", columns, " className = ? ", selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                type = Integer.parseInt(cursor.getString(0));
                // Most class types pass through unchanged: only 6 becomes 11 and 10 becomes 15,
                // and values with no case are returned as read. For example, a stored 6 returns
                // 11.
                switch (type) {
                    case 0:
                        type = 0;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;
                    case 4:
                        type = 4;
                        break;
                    case 5:
                        type = 5;
                        break;
                    case 6:
                        type = 11;
                        break;
                    case 7:
                        type = 7;
                        break;
                    case 8:
                        type = 8;
                        break;
                    case 9:
                        type = 9;
                        break;
                    case 10:
                        type = 15;
                        break;
                    case 11:
                        type = 11;
                        break;
                    case 12:
                        type = 12;
                        break;
                    case 13:
                        type = 13;
                        break;
                    case 14:
                        type = 14;
                        break;
                    case 15:
                        type = 15;
                        break;
                }
            }
        } catch (Exception e) {
            EventReporter.reportError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return type;
    }

    /**
     * Returns the row id of the first type row whose typeid matches, or -1 when none matches or
     * the query fails.
     */
    public int queryCid(int typeId) {
        int cid = -1;
        String[] columns = { "rowid" };
        Cursor cursor = null;
        try {
            String[] selectionArgs = { typeId + "" };
            cursor = openDataBase().query("type", columns, " typeid = ? ", selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                cid = Integer.parseInt(cursor.getString(0));
        } catch (Exception e) {
            EventReporter.reportError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return cid;
    }
}
