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
 * SQLite cache of the wallpapers of each category, as StringTriple(category name, image, category
 * id). It opens a writable database in the constructor and keeps it until close.
 */
public class WallpaperDatabase extends SQLiteOpenHelper {

	private SQLiteDatabase sqLiteDatabase;

	public WallpaperDatabase(Context context) {
		super(context, "WallpaperDB", null, 1);
		sqLiteDatabase = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// UNIQUE(image) drops a wallpaper that a later refresh delivers again.
		sqLiteDatabase.execSQL("CREATE TABLE Wallpaper(id INTEGER PRIMARY KEY,catname TEXT,image TEXT,catid TEXT,UNIQUE(image))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Wallpaper");
		onCreate(sqLiteDatabase);
	}

	public void addItem(StringTriple item) {
		try {
			ContentValues values = new ContentValues();
			values.put("catname", item.getFirst());
			values.put("image", item.getSecond());
			values.put("catid", item.getThird());
			sqLiteDatabase.insert("Wallpaper", null, values);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * The cached wallpapers of one category id, in the order they were stored.
	 */
	public List<StringTriple> loadCategoryItems(String categoryId) {
		List<StringTriple> items = new ArrayList<StringTriple>();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT catname, image, catid FROM Wallpaper WHERE catid=? ORDER BY id",
				new String[]{categoryId});
		try {
			while (cursor.moveToNext()) {
				items.add(new StringTriple(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		} finally {
			cursor.close();
		}
		return items;
	}

	public boolean isOpen() {
		return sqLiteDatabase != null && sqLiteDatabase.isOpen();
	}
}
