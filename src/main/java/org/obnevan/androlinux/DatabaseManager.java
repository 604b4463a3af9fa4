/*
 * Keeps one SQLite database, version 1, behind a single helper and reads its media table into a
 * map from location to saved time. getInstance creates the helper once, from the application
 * context, so the Context passed in is not held. Other code writes the rows straight into
 * MEDIA_TABLE_NAME, as GridTest does.
 */
package org.obnevan.androlinux;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/** The saved times of the media, by location, in a SQLite table. */
public class DatabaseManager extends SQLiteOpenHelper {

	public static final String MEDIA_TABLE_NAME = "media_table";
	private static DatabaseManager instance;

	private DatabaseManager(Context context) {
		super(context, "androlinux_database", null, 1);
	}

	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseManager(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// location is the primary key, so each location has at most one row.
		db.execSQL("CREATE TABLE " + MEDIA_TABLE_NAME + " (location TEXT PRIMARY KEY NOT NULL, time INTEGER)");
	}

	/**
	 * Version 1 is the only version, so no upgrade steps exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads every row again on each call; an empty table gives an empty map.
	 */
	public HashMap<String, Long> getVideoTimes(Context context) {
		HashMap<String, Long> times = new HashMap<String, Long>();
		Cursor cursor = getReadableDatabase().query(MEDIA_TABLE_NAME,
				new String[] { "location", "time" }, null, null, null, null, null);
		while (cursor.moveToNext())
			times.put(cursor.getString(0), cursor.getLong(1));
		cursor.close();
		return times;
	}
}
