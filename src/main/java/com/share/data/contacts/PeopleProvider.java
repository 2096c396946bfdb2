/*
 * Caches contacts in a local SQLite table named peoples and returns them as Contact objects. The
 * Context constructor opens a writable database through the inner helper, and saveContact,
 * getAllContacts and deleteContact all work on that connection, using the line column as the key.
 * saveContact tries an update first and inserts only when no row matched. Both saveContact and
 * getAllContacts delete a row instead of keeping it when its name or number is empty. The
 * ContentProvider entry points return null or 0 and touch no data, and photos are decoded again
 * from the stored URIs rather than read from the table.
 */
package com.share.data.contacts;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.share.shareapp.log.EventReporter;

import java.io.InputStream;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PeopleProvider extends ContentProvider {
	public String tag = "PeopleProvider";
	private Context context;
	/**
	 * Opened only by the Context constructor. onCreate builds a helper but never opens it, so the
	 * methods that read this field depend on that constructor having run.
	 */
	public SQLiteDatabase database;

	private DatabaseHelper dbHelper;
	
	/**
	 * This database has only one table "peoples"
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		private Context context;

		public DatabaseHelper(Context context) {
			// When the stored schema version is below 13, onUpgrade runs.
			super(context, "peoples.db", null, 13);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db, "peoples");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading keeps no data: the table is dropped and rebuilt, so every cached contact
			// is lost until it is saved again.
			db.execSQL("drop table if exists " + "peoples");
			onCreate(db);
		}
	}

	/**
	 * DatabaseHelper
	 * 
	 */
	private DatabaseHelper getDbHelper() {
		// Built lazily from getContext(), the provider's own context.
		if (dbHelper == null)
			dbHelper = new DatabaseHelper(getContext());
		return dbHelper;
	}

	/**
	 * Create table
	 */
	private void createTable(SQLiteDatabase db, String tablename) {
		StringBuilder buffer = new StringBuilder(" CREATE TABLE if not exists ");
		buffer.append(tablename + " ( ");
		// rowID is internal. Lookups use line, which has no unique constraint, so an update by
		// line touches every row holding that value.
		buffer.append(" rowID INTEGER PRIMARY KEY autoincrement, ");
		buffer.append(" line INTEGER, ");
		buffer.append(" name TEXT, ");
		buffer.append(" number TEXT, ");
		buffer.append(" photo_uri TEXT, ");
		buffer.append(" photo_larger_uri TEXT, ");
		// No method in this class reads or writes this column.
		buffer.append(" photo BLOB, ");
		buffer.append(" number_alls TEXT, ");
		buffer.append(" email TEXT, ");
		buffer.append(" id TEXT, ");
		buffer.append("skype TEXT, ");
		buffer.append("num_message TEXT, ");
		buffer.append("num_whatsapp TEXT, ");
		buffer.append("num_viber TEXT, ");
		buffer.append("num_tele TEXT");
		buffer.append(" );");
		executeSql(db, buffer.toString());
	}

	public PeopleProvider(Context context) {
		try {
			// Failures are reported and swallowed, leaving database null. In that case deleteRows
			// does nothing.
			if (dbHelper == null || database == null) {
				dbHelper = new DatabaseHelper(context);
				database = dbHelper.getWritableDatabase();
			}
		} catch (SQLiteException sqle) {
			EventReporter.reportError(sqle);
		} catch (Exception err) {
			EventReporter.reportError(err);
		}
		// Set after the try, so photo loading still has a context even if opening the database
		// failed.
		this.context = context;
	}

	@Override
	public boolean onCreate() {
		dbHelper = getDbHelper();
		return true;
	}

	/**
	 * Execute SQL statement,such as create table,delete table
	 */
	private void executeSql(SQLiteDatabase db, String sql) {
		// Errors are reported, not rethrown, so a failed CREATE still lets the helper's onCreate
		// return normally.
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			EventReporter.reportError(e);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * The ContentProvider entry points are empty; data access goes through the public methods
	 * below.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Update row
	 */
	private int updateRow(SQLiteDatabase db, String tablename, ContentValues values, String whereClause) {
		// The caller builds the whole clause and no arguments are bound. The returned count of
		// changed rows is what saveContact uses to decide whether to insert.
		return db.update(tablename, values, whereClause, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public ArrayList<Contact> getAllContacts() {
		ArrayList<Contact> allcontact = new ArrayList<Contact>();

		Cursor cursor = null;
		// This order fixes the cursor indexes read below: 0 is line, 3 and 4 are the photo URIs,
		// and 5 to 12 follow in array order.
		String[] columns = new String[] { "line", "name", "number", "photo_uri", "photo_larger_uri", "number_alls", "email", "id", "skype", "num_message", "num_whatsapp", "num_viber",
				"num_tele" };
		try {
			cursor = database.query("peoples", columns, null, null, null, null, null);
			// On an empty table the loop is skipped and an empty list is returned.
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				do {
					Contact ct = new Contact();
					// A null line makes parseInt throw. The scan then stops in the catch, and only
					// the contacts collected so far are returned.
					ct.line = Integer.parseInt(cursor.getString(0));// line
					ct.name = cursor.getString(1); // name
					ct.number = cursor.getString(2); // number
					ct.numberAlls = cursor.getString(5); // numberalls
					ct.email = cursor.getString(6); // email
					ct.id = cursor.getString(7); // ID
					ct.skype = cursor.getString(8); // skype
					ct.numMessage = cursor.getString(9);
					ct.numWhatsapp = cursor.getString(10);
					ct.numViber = cursor.getString(11);
					ct.numTele = cursor.getString(12);

					// Incomplete rows are deleted during the scan and left out of the result. A
					// null name throws at isEmpty and ends the scan as described above.
					if (ct.number == null || ct.name.isEmpty() || ct.number.isEmpty() || ct.name.equals("")) {
						deleteContact(ct.line);
					} else {
						if (cursor.getString(3) == null || cursor.getString(3).isEmpty()) {
							ct.photoUri = null;
							ct.photo = null;
						} else {
							ct.photoUri = Uri.parse(cursor.getString(3));// photo_uri
							// file: URIs are read as plain streams through loadPhoto. Other URIs
							// are treated as contact URIs and read as the contact's thumbnail.
							if (cursor.getString(3).contains("file:"))
								ct.photo = loadPhoto(ct.photoUri);
							else
								try {
									// try to load contact Photo Thumbnail
									InputStream imgIs = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), ct.photoUri);
									ct.photo = BitmapFactory.decodeStream(imgIs);
									if (imgIs != null)
										imgIs.close();
								} catch (Exception exc) {
									EventReporter.reportError(exc);
								}
						}
						// The larger photo URI is only parsed, never loaded.
						if (cursor.getString(4) == null || cursor.getString(4).isEmpty()) {
							ct.photoLargerUri = null;
						} else {
							ct.photoLargerUri = Uri.parse(cursor.getString(4)); // photo_larger_uri
						}
						allcontact.add(ct);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqle) {
			EventReporter.reportError(sqle);
		} catch (Exception err) {
			EventReporter.reportError(err);
		} finally {
			// The cursor is closed even when parsing stops early.
			if (cursor != null)
				cursor.close();
		}
		return allcontact;
	}

	public void deleteContact(int id) {
		// line is bound as a parameter, converted from int to its decimal string.
		String whereClause = " line = ? ";
		String[] whereArgs = new String[] { String.valueOf(id) };
		deleteRows("peoples", whereClause, whereArgs);
	}

	private Bitmap loadPhoto(Uri imgUri) {
		try {
			// On any error the photo is reported and left null.
			InputStream imgIs = context.getContentResolver().openInputStream(imgUri);
			Bitmap bmp = BitmapFactory.decodeStream(imgIs);
			if (imgIs != null)
				imgIs.close();
			return bmp;
		} catch (Exception e) {
			EventReporter.reportError(e);
			return null;
		}
	}

	/**
	 * Use for saving contacts
	 */
	public void saveContact(Contact con) {
		if (con == null)
			return;

		// Same emptiness rule as getAllContacts, so saving an incomplete contact removes its
		// stored row instead.
		if (con.name == null || con.name.isEmpty() || con.number == null || con.number.isEmpty()) {
			deleteContact(con.line);
			return;
		}

		// Order must match the insertValues indexes below.
		String columnNames[] = new String[] {"line", "name", "number", "photo_uri", "photo_larger_uri", "number_alls","email", "id", "skype", "num_message", "num_whatsapp", "num_viber", "num_tele"};

		ContentValues values = new ContentValues();
		values.put("line", con.line);
		values.put("name", con.name);
		values.put("number", con.number);
		values.put("email", con.email);
		values.put("id", con.id);
		values.put("skype", con.skype);
		values.put("num_message", con.numMessage);
		values.put("num_whatsapp", con.numWhatsapp);
		values.put("num_viber", con.numViber);
		values.put("num_tele", con.numTele);

		if (con.photoUri != null) {
			// Saving also decodes the thumbnail into con.photo as a side effect. The bitmap itself
			// is not stored.
			values.put("photo_uri", con.photoUri.toString());
			try {
				InputStream imgIs = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), con.photoUri);
				con.photo = BitmapFactory.decodeStream(imgIs);
				if (imgIs != null)
					imgIs.close();
			} catch (Exception exc) {
				EventReporter.reportError(exc);
			}
		} else {
			// A missing URI is written as "" on update but null on insert. getAllContacts treats
			// both as no photo.
			values.put("photo_uri", "");
		}

		if (con.photoLargerUri != null) {
			values.put("photo_larger_uri", con.photoLargerUri.toString());
		} else {
			values.put("photo_larger_uri", "");
		}

		String whereClause = " line = " + con.line;
		values.put("number_alls", con.numberAlls);
		int row_count = updateRow(database, "peoples", values, whereClause);

		if (row_count <= 0) {
			// Every value goes in as a string. SQLite's INTEGER affinity stores "7" in line as the
			// number 7.
			String[] insertValues = new String[13];
			insertValues[0] = Integer.toString(con.line);
			insertValues[1] = con.name;
			insertValues[2] = con.number;
			insertValues[3] = con.photoUri == null ? null : con.photoUri.toString();
			insertValues[4] = con.photoLargerUri == null ? null : con.photoLargerUri.toString();
			insertValues[5] = con.numberAlls;
			insertValues[6] = con.email;
			insertValues[7] = con.id;
			insertValues[8] = con.skype;
			insertValues[9] = con.numMessage;
			insertValues[10] = con.numWhatsapp;
			insertValues[11] = con.numViber;
			insertValues[12] = con.numTele;

			insertRow(database, "peoples", columnNames, insertValues);
		}
	}

	private void deleteRows(String tablename, String whereClause, String[] whereArgs) {
		if (database != null) {
			// A null clause deletes every row in the table.
			if (whereClause == null) {
				database.delete(tablename, null, null);
			} else {
				database.delete(tablename, whereClause, whereArgs);
			}
		}
	}

	/**
	 * insert row
	 */
	private void insertRow(SQLiteDatabase db, String tablename, String[] columnNames, String[] values) {
		ContentValues ctValues = new ContentValues();
		// values is indexed by column position, so both arrays must have the same length.
		for (int i = 0; i < columnNames.length; ++i) {
			ctValues.put(columnNames[i], values[i]);
		}
		try {
			// SQLiteDatabase.insert signals constraint failures by returning -1 rather than
			// throwing, so the catch covers other errors only.
			db.insert(tablename, null, ctValues);
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	public void close() {
		// The field keeps the closed connection, so the other methods must not be called after
		// this.
		database.close();
	}
}
