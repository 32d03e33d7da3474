/*
 * Each method opens the database through one DBHelper, runs a single query or write, and closes it
 * again, so no connection is held between calls. A timetable is replaced by calling
 * deleteOldSchedule and then saveSchedule. findSchedule returns rows in _id order, the order they
 * were saved in. Notes are found, changed and deleted by the triple of user, lesson id and class
 * time.
 */
package com.evvovik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvovik.been.MarkInfo;
import com.evvovik.been.Schedule;

import java.util.ArrayList;

/**
 * A user's timetable and lesson notes. findSchedule keeps the order the lessons were saved in,
 * since screens and reminders pass a lesson's index in that list as "position".
 */
public class DBService {
	private DBHelper helper;

	public DBService(Context context) {
		helper = new DBHelper(context);
	}

	public void saveSchedule(ArrayList<Schedule> schedules, String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction: either all lessons are written, or, if an exception leaves
		// setTransactionSuccessful unreached, none are.
		db.beginTransaction();
		try {
			for (Schedule schedule : schedules) {
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("schedule_id", schedule.id);
				values.put("week", schedule.week);
				values.put("name", schedule.name);
				values.put("teacher", schedule.teacher);
				values.put("start_time", schedule.start_time);
				values.put("end_time", schedule.end_time);
				values.put("minutes", schedule.minutes);
				values.put("address", schedule.address);
				values.put("class_number", schedule.class_number);
				values.put("forward", schedule.forward);
				// A failed insert returns -1 without throwing, so the loop goes on with the next
				// lesson.
				db.insert("schedule", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Removes the user's saved timetable before the new one (schedules) is saved, so lessons
	 * dropped from it go too.
	 */
	public void deleteOldSchedule(ArrayList<Schedule> schedules, String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every lesson row of userId; the schedules argument is not read.
		db.delete("schedule", "user_id=?", new String[] { userId });
		db.close();
	}

	public ArrayList<Schedule> findSchedule(String userId) {
		ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Sorting by _id returns the saving order, so a lesson's list index is the position other
		// screens pass around.
		Cursor cursor = db.query("schedule", null, "user_id=?", new String[] { userId }, null, null, "_id");
		while (cursor.moveToNext()) {
			Schedule schedule = new Schedule();
			schedule.id = cursor.getString(cursor.getColumnIndex("schedule_id"));
			schedule.week = cursor.getString(cursor.getColumnIndex("week"));
			schedule.name = cursor.getString(cursor.getColumnIndex("name"));
			schedule.teacher = cursor.getString(cursor.getColumnIndex("teacher"));
			schedule.start_time = cursor.getString(cursor.getColumnIndex("start_time"));
			schedule.end_time = cursor.getString(cursor.getColumnIndex("end_time"));
			schedule.minutes = cursor.getString(cursor.getColumnIndex("minutes"));
			schedule.address = cursor.getString(cursor.getColumnIndex("address"));
			schedule.class_number = cursor.getString(cursor.getColumnIndex("class_number"));
			schedule.forward = cursor.getInt(cursor.getColumnIndex("forward"));
			schedules.add(schedule);
		}
		cursor.close();
		db.close();
		return schedules;
	}

	/**
	 * Keeps a lesson's reminder switch: 1 on, -1 off.
	 */
	public void upgradeForword(int forward, String scheduleId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("forward", forward);
		// A scheduleId that matches no row changes nothing.
		db.update("schedule", values, "schedule_id=?", new String[] { scheduleId });
		db.close();
	}

	public ArrayList<MarkInfo> findMarkInfo(String userId) {
		ArrayList<MarkInfo> markInfos = new ArrayList<MarkInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("markinfo", null, "user_id=?", new String[] { userId }, null, null, "_id");
		while (cursor.moveToNext()) {
			markInfos.add(readMarkInfo(cursor));
		}
		cursor.close();
		db.close();
		return markInfos;
	}

	/**
	 * The user's note for markInfo's lesson (schedduleId) and week (classTime), or null.
	 */
	public MarkInfo getMarkInfo(MarkInfo markInfo, String userId) {
		MarkInfo found = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("markinfo", null, "user_id=? AND schedule_id=? AND class_time=?",
				new String[] { userId, markInfo.schedduleId, markInfo.classTime }, null, null, null);
		// No matching row leaves found null.
		if (cursor.moveToFirst()) {
			found = readMarkInfo(cursor);
		}
		cursor.close();
		db.close();
		return found;
	}

	/**
	 * markinfo has no unique key, so saving a triple that already exists adds a second row.
	 * getMarkInfo returns one of them, while upgradeInfo and deleteMarkinfo act on all of them.
	 */
	public void saveMarkinfo(MarkInfo markInfo, String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("schedule_id", markInfo.schedduleId);
		values.put("class_time", markInfo.classTime);
		values.put("info", markInfo.info);
		db.insert("markinfo", null, values);
		db.close();
	}

	public void upgradeInfo(MarkInfo markInfo, String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("info", markInfo.info);
		// Changes only rows that already exist; a triple with no note is not inserted.
		db.update("markinfo", values, "user_id=? AND schedule_id=? AND class_time=?",
				new String[] { userId, markInfo.schedduleId, markInfo.classTime });
		db.close();
	}

	public void deleteMarkinfo(MarkInfo markInfo, String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("markinfo", "user_id=? AND schedule_id=? AND class_time=?",
				new String[] { userId, markInfo.schedduleId, markInfo.classTime });
		db.close();
	}

	/**
	 * Reads the row the cursor already stands on; callers move the cursor first.
	 */
	private MarkInfo readMarkInfo(Cursor cursor) {
		MarkInfo markInfo = new MarkInfo();
		markInfo.schedduleId = cursor.getString(cursor.getColumnIndex("schedule_id"));
		markInfo.classTime = cursor.getString(cursor.getColumnIndex("class_time"));
		markInfo.info = cursor.getString(cursor.getColumnIndex("info"));
		return markInfo;
	}

}
