/*
 * Stores favourites in one SQLite table, Favorite, inside the AddtoFav database, mapping each
 * LabeledValue's label to imagecatname and its value to imageurl. The constructor opens a single
 * writable handle that every later insert, query and delete reuses, so those calls must come
 * before closeDatabase. Reads turn each row back into a LabeledValue and put the row id into its
 * count. Failures inside the try blocks go to EventReporter instead of being thrown; the rawQuery
 * calls sit outside those blocks.
 */
package com.share.shareapp.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDbHelper extends SQLiteOpenHelper {

    // Database Name
    private static final String DATABASE_NAME = "AddtoFav";
    /**
     * Starts true so the constructor opens the database; closeDatabase sets it back to true, and
     * isClosed reports it.
     */
    private boolean closed = true;
    private SQLiteDatabase db;

    public FavoriteDbHelper(Context context) {
        // Schema version 1. Raising it makes onUpgrade drop and recreate the table, which discards
        // every stored favourite.
        super(context, DATABASE_NAME, null, 1);
        if (this.closed) {
            this.closed = false;
            db = this.getWritableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. The
        // getters read columns by position 0, 1 and 2, so they depend on this column order.
        db.execSQL("CREATE TABLE Favorite(" + "id" + " INTEGER PRIMARY KEY," + "imagecatname" + " TEXT," + "imageurl" + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "Favorite");
        onCreate(db);
    }

    public void addFavorite(LabeledValue lv) {
        try {
            ContentValues values = new ContentValues();
            values.put("imagecatname", lv.getLabel()); // Group Name
            values.put("imageurl", lv.getValue());
            // There is no uniqueness check, so adding the same URL twice stores two rows.
            db.insert("Favorite", null, values);
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    public List<LabeledValue> getFavorites() {
        List<LabeledValue> wList = new ArrayList<>();
        String query = "SELECT  * FROM Favorite";
        Cursor cursor = db.rawQuery(query, null);
        try {
            // On an empty result moveToFirst is false, and an empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    LabeledValue item = new LabeledValue();
                    // The id column is read as text and parsed back to an int; for example, row id
                    // 3 gives count 3.
                    item.setCount(Integer.parseInt(cursor.getString(0)));
                    item.setLabel(cursor.getString(1));
                    item.setValue(cursor.getString(2));
                    wList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        } finally {
            cursor.close();
        }
        return wList;
    }

    public List<LabeledValue> getFavoritesByUrl(String url) {
        List<LabeledValue> wList = new ArrayList<>();
        String query = "SELECT  * FROM Favorite WHERE imageurl=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(url)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    LabeledValue item = new LabeledValue();
                    item.setCount(Integer.parseInt(cursor.getString(0)));
                    item.setLabel(cursor.getString(1));
                    item.setValue(cursor.getString(2));
                    wList.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        } finally {
            cursor.close();
        }
        return wList;
    }

    public void removeFavorite(LabeledValue lv) {
        try {
  // Matches on URL only, so every row with that URL is deleted, whatever its label.
  db.delete(
         "Favorite",
         "imageurl = ?",
         new String[]{String.valueOf(lv.getValue())});
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void closeDatabase() {
        try {
            // The guard makes a second call a no-op.
            if (!closed && db != null) {
                closed = true;
                db.close();
                this.close();
            }
        } catch (Exception ex) {
            EventReporter.reportError(ex);
        }
    }
}
