/*
 * Opens the "scheduleManager" SQLite database at version 1, whose schedules table has an
 * autoincrement id and text columns for date, times, title, detail, alarm and extra data;
 * sortEvents orders event lists by start time with the same hour-then-minute comparison the
 * adapter uses.
 */
package com.share.data.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.share.shareapp.log.EventReporter;

import java.util.ArrayList;

public class ScheduleDatabase extends SQLiteOpenHelper {
	
	public ScheduleDatabase(Context context) {
		super(context, "scheduleManager", null, 1);
	}

	// Compares two "HH:mm" strings; unparsable input counts as later.
	private int compareTime(String userTime, String standardTime) {
		int userTimeH = 0, userTimeM = 0, standTimeH = 0, standTimeM = 0;
		try {
			userTimeH = Integer.parseInt((userTime.split(":"))[0]);
			userTimeM = Integer.parseInt((userTime.split(":"))[1]);
			standTimeH = Integer.parseInt((standardTime.split(":"))[0]);
			standTimeM = Integer.parseInt((standardTime.split(":"))[1]);
		} catch (Exception e) {
			EventReporter.reportError(e);
			return 1;
		}
		
		if(userTimeH > standTimeH){
			return 1;
		} else if(userTimeH == standTimeH){
			if(userTimeM == standTimeM){
				return 0;
			} else if(userTimeM > standTimeM){
				return 1;
			}else{
				return -1;
			}
		}else{
			return -1;
		}
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	    db.execSQL("CREATE TABLE schedules(id integer primary key autoincrement, date TEXT,start_time TEXT,stop_time TEXT,title TEXT,detail TEXT,arlarm TEXT,extended_data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all stored schedules are lost before the empty
		// table is recreated.
		db.execSQL("DROP TABLE IF EXISTS schedules");
		onCreate(db);

	}
	
	// Bubble sort over the list, ordered by start time.
	public ArrayList<ScheduleEvent> sortEvents(ArrayList<ScheduleEvent> list){
		// Sorts in place and returns the same list; lists of zero or one item come back untouched.
		// Only strictly later start times swap, so equal times keep their order: [14:0, 9:30,
		// 11:15] becomes [9:30, 11:15, 14:0] after the first pass.
		if(list.size() - 1 > 0){
			ScheduleEvent ev = null;
			for (int j = 0; j < list.size() - 1; j++) {
			for (int i = 0; i < list.size() - j - 1; i++) {
				if(compareTime(list.get(i).getStartTime(),list.get(i+1).getStartTime()) > 0){
					ev = list.get(i);
					list.set(i, list.get(i+1));
					list.set(i+1, ev);
				}
			}
			}
			return list;
		} else {
			return list;
		}
	}

}
