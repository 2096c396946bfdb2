/*
 * Plain mutable holder for one contact. PeopleProvider fills it from the peoples table and writes
 * it back, using the line field as the row key.
 */
package com.share.data.contacts;

import android.graphics.Bitmap;
import android.net.Uri;

public class Contact {

	public String id;         // Contact's ID
	/**
	 * Row key in PeopleProvider. saveContact updates the row whose line matches and inserts one
	 * when none does; deleteContact removes rows by this value.
	 */
	public int line;
	public String name;       // Contact's name
	public String number = "-1";    // Contact's number

	public Bitmap photo;      // Contact's photo
	public String numberAlls;
	public String email = "";
	public String numMessage = "";
	public String numWhatsapp = "";
	public String numViber = "";
	public String numTele = "";
	public String lookupKey = "";
	public long lastModified = 0;
	public String sortKey = "";
	public long dataVersion = 0;
	public Uri photoUri = null;
	public Uri photoLargerUri = null;
	public int starred = 0;
	public String nickname = "";
	public int rawContactId = 0;
	public String organization = "";
	public String title = "";
	public String skype = "";
}
