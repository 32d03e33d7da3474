/*
 * Each method opens the database through a new DBHelper, runs one operation, and closes it.
 * Records are unique on the user and the courseware id, and insertAudio and isAudioInDB use that
 * pair. getAudioInDB, updateAudio and deleteAudio find records by name instead, so two coursewares
 * with the same title are treated as one by those methods.
 */
package com.evvovik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvovik.been.DownLoadInfo;
import com.evvovik.db.DBHelper;

/**
 * A user's courseware download records: one per courseware id, with status (-1 not started,
 * 1 downloading, 3 paused, 4 failed, 5 completed) and progress.
 */
public class DBUtils {

	public static boolean isAudioInDB(Context context, String userId, int id) {
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		// The int id is compared as text, matching the audio_id column.
		Cursor cursor = db.query("download", null, "user_id=? AND audio_id=?",
				new String[] { userId, String.valueOf(id) }, null, null, null);
		// True when at least one row matches.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return exists;
	}

	public static DownLoadInfo getAudioInDB(Context context, String userId, String title) {
		DownLoadInfo info = null;
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor cursor = db.query("download", null, "user_id=? AND name=?",
				new String[] { userId, title }, null, null, null);
		// Only the first row of the title is read, and the result is null when there is none.
		// downbytes, totalsize and position are left unread.
		if (cursor.moveToFirst()) {
			info = new DownLoadInfo();
			info.setId(cursor.getString(cursor.getColumnIndex("audio_id")));
			info.setName(cursor.getString(cursor.getColumnIndex("name")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
			info.status = cursor.getInt(cursor.getColumnIndex("status"));
			info.progress = cursor.getInt(cursor.getColumnIndex("progress"));
		}
		cursor.close();
		db.close();
		return info;
	}

	/**
	 * Records a download started from the list row at position; it replaces any earlier record of
	 * the same courseware.
	 */
	public static void insertAudio(Context context, DownLoadInfo info, String userId, int position) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("audio_id", info.getId());
		values.put("name", info.getName());
		values.put("url", info.getUrl());
		values.put("size", info.size);
		values.put("status", info.status);
		values.put("progress", info.progress);
		values.put("position", position);
		// Under the table's ON CONFLICT REPLACE rule, this insert replaces the earlier row of the
		// same courseware, and the new row has null downbytes and totalsize.
		db.insert("download", null, values);
		db.close();
	}

	public static void updateAudio(Context context, String userId, String name, int status, int progress,
			long downbytes, long totalsize) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("progress", progress);
		values.put("downbytes", downbytes);
		values.put("totalsize", totalsize);
		// A name with no row changes nothing; no row is inserted.
		db.update("download", values, "user_id=? AND name=?", new String[] { userId, name });
		db.close();
	}

	public static void deleteAudio(Context context, String userId, String name) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		// Deletes every row of this user that has the name.
		db.delete("download", "user_id=? AND name=?", new String[] { userId, name });
		db.close();
	}

}
