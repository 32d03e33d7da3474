/*
 * Creates school.db with its three tables the first time it is opened. onUpgrade does nothing, so
 * raising DB_VERSION would leave every table as it is. Each caller builds its own helper and
 * closes the database after each operation.
 */
package com.evvovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: a user's timetable, lesson notes and courseware download records.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "school.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Times are "HHmm" strings, which MessageService parses; forward holds a lesson's reminder
		// switch.
		db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, schedule_id TEXT,"
				+ " week TEXT, name TEXT, teacher TEXT, start_time TEXT, end_time TEXT, minutes TEXT,"
				+ " address TEXT, class_number TEXT, forward INTEGER)");
		db.execSQL("CREATE TABLE markinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, schedule_id TEXT,"
				+ " class_time TEXT, info TEXT)");
		// With ON CONFLICT REPLACE, a second insert for the same user and audio_id deletes the old
		// row and adds a new one. Columns the insert leaves out, such as downbytes, are then null.
		db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, audio_id TEXT,"
				+ " name TEXT, url TEXT, size INTEGER, status INTEGER, progress INTEGER, downbytes INTEGER,"
				+ " totalsize INTEGER, position INTEGER, UNIQUE (user_id, audio_id) ON CONFLICT REPLACE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
