package com.share.shareapp.wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite cache of the latest wallpapers, as KeyValue(category name, image). It opens a writable
 * database in the constructor and keeps it until close.
 */
public class WallpaperStore extends SQLiteOpenHelper {

	private SQLiteDatabase sqLiteDatabase;

	public WallpaperStore(Context context) {
		super(context, "LatestWallpaperDB", null, 1);
		sqLiteDatabase = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// UNIQUE(image) drops a wallpaper that a later refresh delivers again.
		sqLiteDatabase.execSQL("CREATE TABLE Latest(id INTEGER PRIMARY KEY,catname TEXT,image TEXT,UNIQUE(image))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Latest");
		onCreate(sqLiteDatabase);
	}

	public void addWallpaper(KeyValue wallpaper) {
		try {
			ContentValues values = new ContentValues();
			values.put("catname", wallpaper.getCategoryName());
			values.put("image", wallpaper.getImage());
			sqLiteDatabase.insert("Latest", null, values);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Every cached wallpaper, in the order they were stored.
	 */
	public List<KeyValue> getAllWallpapers() {
		List<KeyValue> wallpapers = new ArrayList<KeyValue>();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT catname, image FROM Latest ORDER BY id", null);
		try {
			while (cursor.moveToNext()) {
				wallpapers.add(new KeyValue(cursor.getString(0), cursor.getString(1)));
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		} finally {
			cursor.close();
		}
		return wallpapers;
	}

	public boolean isOpen() {
		return sqLiteDatabase != null && sqLiteDatabase.isOpen();
	}
}
