/*
 * Registers an audio file in the MediaStore as a ringtone, notification and alarm sound and makes
 * it a system default. Each method reads the three current defaults, deletes any audio row with
 * the same file path and inserts a fresh row. It then writes all three defaults, moving to the new
 * row the requested type and any default that pointed at the deleted row. setRingtoneForContact
 * does the same and then stores the new row's URI as one contact's custom ringtone; exceptions are
 * reported through EventReporter rather than thrown.
 */
package com.share.shareapp.music2;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.share.shareapp.log.EventReporter;

import java.io.File;

public class RingtoneHelper {

	/**
	 * type is a RingtoneManager TYPE_ constant, path is the file's location, and title is stored
	 * in the TITLE column.
	 */
	@SuppressWarnings("deprecation")
	public static void setRingtone(Context context, int type, String path,
			String title) {
		try {
			// The defaults are captured before the delete, because their ids are later compared
			// with the id of the row that delete removes.
			Uri currentSetRingtone = RingtoneManager.getActualDefaultRingtoneUri(
					context, RingtoneManager.TYPE_RINGTONE);
			Uri currentSetNotification = RingtoneManager
					.getActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_NOTIFICATION);
			Uri currentSetAlarm = RingtoneManager.getActualDefaultRingtoneUri(
					context, RingtoneManager.TYPE_ALARM);

			File local = new File(path);
			ContentValues cValues = new ContentValues();
			cValues.put(MediaStore.MediaColumns.DATA, local.getAbsolutePath());
			cValues.put(MediaStore.MediaColumns.TITLE, title);
			cValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			// All four flags are set whatever the type, so the file is listed in every sound
			// picker.
			cValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			cValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			cValues.put(MediaStore.Audio.Media.IS_ALARM, true);
			cValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

			Uri newUri = null;
			String currentRingtoneNewId = null;
			// Chooses the internal or external audio table from the file path, so the query,
			// delete and insert all act on the same table.
			Uri oldRingtoneUri = MediaStore.Audio.Media
					.getContentUriForPath(local.getAbsolutePath());

			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						oldRingtoneUri, null, MediaStore.MediaColumns.DATA + "=?",
						new String[] { path }, null);
				// Id of an existing row for this path; it stays null when there is none.
				if (cursor.moveToFirst()) {
					currentRingtoneNewId = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns._ID));
				}
				// Deleting first leaves one row per path; the inserted row gets a new id, which is
				// why the defaults are remapped below.
				context.getContentResolver().delete(
						oldRingtoneUri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { local.getAbsolutePath() });
				newUri = context.getContentResolver().insert(oldRingtoneUri,
						cValues);

				if (!cursor.isClosed()) {
					cursor.close();
				}

			} catch (Exception e) {
				// Any failure here leaves newUri null, so no default is changed.
				EventReporter.reportError(e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			if (newUri != null) {
				// An absent default becomes an empty string, and "".equals(null) is false, so it
				// never matches a missing old id.
				String currentSetRingtoneId = "";
				if (currentSetRingtone != null) {
					currentSetRingtoneId = currentSetRingtone
							.getLastPathSegment();
				}
				String currentSetNotificationtoneId = "";
				if (currentSetNotification != null) {
					currentSetNotificationtoneId = currentSetNotification
							.getLastPathSegment();
				}
				String currentSetAlarmtoneId = "";
				if (currentSetAlarm != null) {
					currentSetAlarmtoneId = currentSetAlarm.getLastPathSegment();
				}
				// A default switches to the new row if it is the requested type or pointed at the
				// old row. Example: the old row has id 42, type is TYPE_RINGTONE, notification is
				// .../42 and alarm is .../17. Ringtone and notification then get newUri, and alarm
				// stays. With no old row the id is null, so only the requested type gets
				// newUri.
				Uri finalRingtoneUri = (type == RingtoneManager.TYPE_RINGTONE || currentSetRingtoneId
						.equals(currentRingtoneNewId)) ? newUri
						: currentSetRingtone;
				Uri finalNotificationUri = (type == RingtoneManager.TYPE_NOTIFICATION || currentSetNotificationtoneId
						.equals(currentRingtoneNewId)) ? newUri
						: currentSetNotification;
				Uri finalAlarmUri = (type == RingtoneManager.TYPE_ALARM || currentSetAlarmtoneId
						.equals(currentRingtoneNewId)) ? newUri
						: currentSetAlarm;

				// All three defaults are written; those not chosen are rewritten with their
				// captured values.
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, finalRingtoneUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, finalNotificationUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, finalAlarmUri);
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

	/**
	 * Follows the same steps and selection rules as setRingtone, then sets the contact's ringtone
	 * only after a new row was inserted.
	 */
	@SuppressLint("NewApi")
	public static void setRingtoneForContact(Context context, int type,
			String path, String title, String contactId) {
		try {
			/** 修改系统设置默认铃声 */
			Uri currentSetRingtone = RingtoneManager.getActualDefaultRingtoneUri(
					context, RingtoneManager.TYPE_RINGTONE);
			Uri currentSetNotification = RingtoneManager
					.getActualDefaultRingtoneUri(context,
							RingtoneManager.TYPE_NOTIFICATION);
			Uri currentSetAlarm = RingtoneManager.getActualDefaultRingtoneUri(
					context, RingtoneManager.TYPE_ALARM);
			File local = new File(path);
			ContentValues cValues = new ContentValues();
			cValues.put(MediaStore.MediaColumns.DATA, local.getAbsolutePath());
			cValues.put(MediaStore.MediaColumns.TITLE, title);
			cValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
			cValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			cValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
			cValues.put(MediaStore.Audio.Media.IS_ALARM, true);
			cValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

			Uri newUri = null;
			String currentRingtoneNewId = null;
			Uri oldRingtoneUri = MediaStore.Audio.Media
					.getContentUriForPath(local.getAbsolutePath());
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						oldRingtoneUri, null, MediaStore.MediaColumns.DATA + "=?",
						new String[] { path }, null);
				if (cursor.moveToFirst()) {
					currentRingtoneNewId = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns._ID));
				}
				context.getContentResolver().delete(
						oldRingtoneUri,
						MediaStore.MediaColumns.DATA + "=?",
						new String[] { local.getAbsolutePath() });
				newUri = context.getContentResolver().insert(oldRingtoneUri,
						cValues);
				if (!cursor.isClosed()) {
					cursor.close();
				}
			} catch (Exception e) {
				EventReporter.reportError(e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			if (newUri != null) {
				String currentSetRingtoneId = "";
				if (currentSetRingtone != null) {
					currentSetRingtoneId = currentSetRingtone
							.getLastPathSegment();
				}
				String currentSetNotificationtoneId = "";
				if (currentSetNotification != null) {
					currentSetNotificationtoneId = currentSetNotification
							.getLastPathSegment();
				}
				String currentSetAlarmtoneId = "";
				if (currentSetAlarm != null) {
					currentSetAlarmtoneId = currentSetAlarm.getLastPathSegment();
				}
				Uri finalRingtoneUri = (type == RingtoneManager.TYPE_RINGTONE || currentSetRingtoneId
						.equals(currentRingtoneNewId)) ? newUri
						: currentSetRingtone;
				Uri finalNotificationUri = (type == RingtoneManager.TYPE_NOTIFICATION || currentSetNotificationtoneId
						.equals(currentRingtoneNewId)) ? newUri
						: currentSetNotification;
				Uri finalAlarmUri = (type == RingtoneManager.TYPE_ALARM || currentSetAlarmtoneId
						.equals(currentRingtoneNewId)) ? newUri
						: currentSetAlarm;

				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_RINGTONE, finalRingtoneUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_NOTIFICATION, finalNotificationUri);
				RingtoneManager.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, finalAlarmUri);
				/**
				 * 修改指定联系人铃声,与系统铃声
				 */
				try {
					ContentValues values = new ContentValues();
					/**
					 * 1.先根据返回的contactURI ,更新联系人的响铃路径(即更新uri)
					 */
					if (newUri != null) {
						values.put(ContactsContract.Contacts.CUSTOM_RINGTONE,
								newUri.toString());
						// contactId must parse as a long; a NumberFormatException is caught below,
						// after the system defaults have already been changed.
						long id = Long.parseLong(contactId);
						// Example: contactId "15" gives the Contacts content URI with /15
						// appended, addressing that single contact row.
						Uri uri = ContentUris.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI, id);
						/**
						 * 2.更新后的路径,即自己定制的铃声生效了。
						 */
						ContentResolver cr = context.getApplicationContext().getContentResolver();
						// Writes CUSTOM_RINGTONE on that row only; a missing contact updates zero
						// rows without an error.
						cr.update(uri, values, null, null);
					}
				} catch (Exception e) {
					EventReporter.reportError(e);
				}
			}
		} catch (Exception e) {
			EventReporter.reportError(e);
		}
	}

}
