package com.dravizo.controller.service.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the app events recorded for analytics until the AnalyticsManager has sent them, one row
 * per event.
 */
public class OLLADBHelper extends SQLiteOpenHelper {
	
	// Database Version
	private static final int DATABASE_VERSION = 1;
	
	// App event table create statement
	private static final String QUERY_APP_EVENT_TABLE_CREATE =
			"CREATE TABLE app_event ("
					+ "_id integer primary key autoincrement, "
					+ "user_id integer, "
					+ "current_context_id integer, "
					+ "action_id integer, "
					+ "next_context_id integer, "
					+ "time integer, "
					+ "has_extra_int integer, "
					+ "extra_int integer"
					+ ");";
	
	
	public OLLADBHelper(Context context, String filename) {
		super(context, filename, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(QUERY_APP_EVENT_TABLE_CREATE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one version so far
	}
	
}
