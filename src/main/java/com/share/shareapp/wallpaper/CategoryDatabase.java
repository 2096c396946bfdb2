/*
 * Stores category rows in a local SQLite table and returns filtered lists of them. The constructor
 * opens one writable handle that insertCategory and every load method share, so loads must come
 * before closeDatabase. Each load method reads the whole table, builds a Category2 per row from
 * columns 1 to 3, and keeps the rows whose name matches fixed prefixes, exact names or a caller
 * prefix. Only id, name and image are stored, so loaded categories have premium and featured
 * false. Errors inside the read loop go to EventReporter.reportError, and the rows gathered so far
 * are returned.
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

public class CategoryDatabase extends SQLiteOpenHelper {

	/**
	 * Handle opened in the constructor and shared by every query and insert until closeDatabase
	 * closes it.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Set false when the constructor opens the handle and back to true by closeDatabase, which
	 * uses it to avoid closing twice.
	 */
	private boolean closed = true;
	
	/**
	 * Database CategoryDB at version 1; getWritableDatabase creates the file and runs onCreate on
	 * first use, otherwise it opens the existing table.
	 */
	public CategoryDatabase(Context context) {
		super(context, "CategoryDB", null, 1);
		if (closed) {
			closed = false;
			sqLiteDatabase = this.getWritableDatabase();				
		}
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Column order id, catid, catname, catimage fixes the cursor indexes 0 to 3 that the load
		// methods read; UNIQUE(catid) keeps one row per category id.
		String CREATE_TABLE = "CREATE TABLE Category(id INTEGER PRIMARY KEY,catid TEXT,catname TEXT,catimage TEXT,UNIQUE(catid))";
		sqLiteDatabase.execSQL(CREATE_TABLE);
	}

	/**
	 * Any version change drops the table with every stored category, then recreates it empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Category");

		onCreate(sqLiteDatabase);
	}

	public void insertCategory(Category2 category) {
		try {
			// A row whose catid already exists breaks the UNIQUE constraint, so
			// SQLiteDatabase.insert returns -1 and the earlier row stays unchanged; other failures
			// are passed to EventReporter.reportError.
			ContentValues values = new ContentValues();
			values.put("catid", category.getCatId());
			values.put("catname", category.getCatName());
			values.put("catimage", category.getCatImage());

			sqLiteDatabase.insert("Category", null, values);			
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * 
	 * @param isRingCat 為 true 時只回傳名稱完全等於預設 notification#... 類別者
	 * @param isFirstCat 為 true 時依序加到陣列尾端，否則加到陣列開頭
	 * @param specialCat 指定類別開頭字，若不指定則回傳預設的 notification#... 類別
	 */
	public List<Category2> loadNotificationCategories(boolean isRingCat, boolean isFirstCat, String specialCat) {
		// With isRingCat true only the six bare names such as notification#iPhone pass and
		// specialCat is ignored; otherwise a non-empty specialCat replaces the six default
		// prefixes. The defaults end in #, so notification#iPhone#Tones passes with isRingCat
		// false but notification#iPhone does not.
		List<Category2> listOfCats = new ArrayList<Category2>();
		// rawQuery sits before the try, so a failing query, such as one on a closed handle,
		// reaches the caller instead of EventReporter.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM Category", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					Category2 category = new Category2();
					category.setCatId(cursor.getString(1));
					category.setCatName(cursor.getString(2));
					category.setCatImage(cursor.getString(3));
					
					// Null or empty names fail every branch and are skipped.
					String catName = cursor.getString(2);
					if (!isRingCat) {
						if (specialCat != null && !specialCat.isEmpty()) {
							if (catName != null && !catName.isEmpty() && catName.startsWith(specialCat)) {
								if (isFirstCat) {
									listOfCats.add(category);
								} else {
									// Prepending reverses the query order: rows A, B, C come back
									// as C, B, A.
									listOfCats.add(0, category);
								}
							}
						} else if (catName != null && !catName.isEmpty() && (catName.startsWith("notification#iPhone#") || catName.startsWith("notification#Galaxy#") || catName.startsWith("notification#Nokia#") || catName.startsWith("notification#Pop#") || catName.startsWith("notification#Classic#") || catName.startsWith("notification#Rock#"))) {
							if (isFirstCat) {
								listOfCats.add(category);
							} else {
								listOfCats.add(0, category);
							}
						}
					} else {
						if (catName != null && !catName.isEmpty() && (catName.equals("notification#iPhone") || catName.equals("notification#Galaxy") || catName.equals("notification#Nokia") || catName.equals("notification#Pop") || catName.equals("notification#Classic") || catName.equals("notification#Rock"))) {
							if (isFirstCat) {
								listOfCats.add(category);
							} else {
								listOfCats.add(0, category);
							}
						}							
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		} finally {
			// Closed in finally so the cursor is released even when the loop throws.
			cursor.close();
		}

		return listOfCats;
	}

	/**
	 * 
	 * @param isRingCat 為 true 時只回傳名稱完全等於預設 ring#... 類別者
	 * @param isFirstCat 為 true 時依序加到陣列尾端，否則加到陣列開頭
	 * @param specialCat 指定類別開頭字，若不指定則回傳預設的 ring#... 類別
	 */
	public List<Category2> loadRingCategories(boolean isRingCat, boolean isFirstCat, String specialCat) {
		// Same filtering as loadNotificationCategories over the ring# family: ring#Pop passes only
		// with isRingCat true, while ring#Pop#Dance passes the default prefixes with isRingCat
		// false.
		List<Category2> listOfCats = new ArrayList<Category2>();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM Category", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					Category2 category = new Category2();
					category.setCatId(cursor.getString(1));
					category.setCatName(cursor.getString(2));
					category.setCatImage(cursor.getString(3));
					
					String catName = cursor.getString(2);
					if (!isRingCat) {
						if (specialCat != null && !specialCat.isEmpty()) {
							if (catName != null && !catName.isEmpty() && catName.startsWith(specialCat)) {
								if (isFirstCat) {
									listOfCats.add(category);
								} else {
									listOfCats.add(0, category);
								}
							}
						} else if (catName != null && !catName.isEmpty() && (catName.startsWith("ring#iPhone#") || catName.startsWith("ring#Galaxy#") || catName.startsWith("ring#Nokia#") || catName.startsWith("ring#Pop#") || catName.startsWith("ring#Classic#") || catName.startsWith("ring#Rock#"))) {
							if (isFirstCat) {
								listOfCats.add(category);
							} else {
								listOfCats.add(0, category);
							}
						}
					} else {
						if (catName != null && !catName.isEmpty() && (catName.equals("ring#iPhone") || catName.equals("ring#Galaxy") || catName.equals("ring#Nokia") || catName.equals("ring#Pop") || catName.equals("ring#Classic") || catName.equals("ring#Rock"))) {
							if (isFirstCat) {
								listOfCats.add(category);
							} else {
								listOfCats.add(0, category);
							}
						}							
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		} finally {
			cursor.close();
		}

		return listOfCats;
	}

	/**
	 * 
	 * @param isFirstCat 為 true 時依序加到陣列尾端，否則加到陣列開頭
	 */
	public List<Category2> loadNewThemeCategories(boolean isFirstCat) {
		// Passing null selects the three default newTheme prefixes.
		return loadNewThemeCategoriesByPrefix(isFirstCat, null);
	}

	/**
	 * 
	 * @param isFirstCat 為 true 時依序加到陣列尾端，否則加到陣列開頭
	 * @param specialCat 指定類別開頭字，若不指定則回傳預設的 newTheme#... 類別
	 */
	public List<Category2> loadNewThemeCategoriesByPrefix(boolean isFirstCat, String specialCat) {
		// With no specialCat only names under newTheme#Nature#, newTheme#Cartoon# or
		// newTheme#Love# pass, so the bare newTheme#Love is left out; a non-empty specialCat
		// replaces these and matches by startsWith.
		List<Category2> listOfCats = new ArrayList<Category2>();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM Category", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					Category2 category = new Category2();
					category.setCatId(cursor.getString(1));
					category.setCatName(cursor.getString(2));
					category.setCatImage(cursor.getString(3));
					
					String catName = cursor.getString(2);
					if (specialCat != null && !specialCat.isEmpty()) {
						if (catName != null && !catName.isEmpty() && catName.startsWith(specialCat)) {
							if (isFirstCat) {
								listOfCats.add(category);
							} else {
								listOfCats.add(0, category);
							}
						}
					} else if (catName != null && !catName.isEmpty() && (catName.startsWith("newTheme#Nature#") || catName.startsWith("newTheme#Cartoon#") || catName.startsWith("newTheme#Love#"))) {
						if (isFirstCat) {
							listOfCats.add(category);
						} else {
							listOfCats.add(0, category);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		} finally {
			cursor.close();
		}

		return listOfCats;
	}

	/**
	 * 
	 * @param isNewTheme 用來指定是否要取得 newTheme#...
	 * @param isExactName 用來指定類別精確名稱
	 */
	public List<Category2> loadWallpaperCategories(boolean isNewTheme, boolean isExactName) {
		// The two flags pick one of three filters: both false keeps plain wallpaper names by
		// prefix, isNewTheme alone keeps names under the newTheme prefixes, and isExactName alone
		// keeps the three bare newTheme names. Both true matches no branch and returns an empty
		// list. Matches are always appended in query order.
		List<Category2> listOfCats = new ArrayList<Category2>();
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT  * FROM Category", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					Category2 category = new Category2();
					category.setCatId(cursor.getString(1));
					category.setCatName(cursor.getString(2));
					category.setCatImage(cursor.getString(3));
					
					String catName = cursor.getString(2);
					if (!isNewTheme && !isExactName) {
						// Prefix tests are case-sensitive startsWith checks, so a name such as
						// Cartoon passes because it starts with Car.
						if (catName != null && !catName.isEmpty() && (catName.startsWith("Sea") || catName.startsWith("Love") || catName.startsWith("iPhone7") || catName.startsWith("Galaxy") || catName.startsWith("Abstract") || catName.startsWith("Children") || catName.startsWith("Sport") || catName.startsWith("Famous") || catName.startsWith("Car") || catName.startsWith("Flower") || catName.startsWith("Animal") || catName.startsWith("Building") || catName.startsWith("Nature") || catName.startsWith("Girl") || catName.startsWith("S8 S7 Edge Wallpaper"))) {
							listOfCats.add(category);
						}
					} else if (isNewTheme && !isExactName) {
						if (catName != null && !catName.isEmpty() && (catName.startsWith("newTheme#Nature#") || catName.startsWith("newTheme#Cartoon#") || catName.startsWith("newTheme#Love#"))) {
							listOfCats.add(category);
						}
					} else if (!isNewTheme && isExactName){
						if (catName != null && !catName.isEmpty() && (catName.equals("newTheme#Nature") || catName.equals("newTheme#Cartoon") || catName.equals("newTheme#Love"))) {
							listOfCats.add(category);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			EventReporter.reportError(ex);
		} finally {
			cursor.close();
		}

		return listOfCats;
	}

	/**
	 * Reports the flag only; it does not query the handle.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Closes the shared handle and the helper once; a second call sees closed true and does
	 * nothing. closed is set before closing, so a failing close still leaves the object marked
	 * closed and the exception goes to EventReporter.
	 */
	public void closeDatabase() {
		try {
			if (!closed) {
				if (sqLiteDatabase != null) {
					closed = true;
					sqLiteDatabase.close();
					close();
				}				
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

}
