/*
 * Defines and versions the SQLite schema of a single reminder table whose rows are keyed by item
 * id, user id and reminder type together, so one id can hold a separate row per user and per type.
 * The column-name constants are shared with the code that reads and writes rows. Each declaration
 * constant joins a column name with its SQL type. onCreate builds the table at the current
 * version, and onUpgrade adds the columns that later versions introduced.
 */
package com.dravizo.controller.service.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ReminderDBHelper extends SQLiteOpenHelper {
	
	// Database Version
	private static final int DATABASE_VERSION = 3;
	
	// Table name
	public static final String TABLE_REMINDER = "reminder";
	
	// Keys
	public static final String KEY_ID = "_id";//event or task id
	public static final String KEY_USER_ID = "OLLCurrentAppUserId";
	public static final String KEY_TYPE = "type";// int (see AbstractReminderInfo.REMINDER_TYPE_*)
	/**
	 * Holds 0 or 1. The column name is spelled as it stands here, so queries must use this
	 * constant rather than retyping the name.
	 */
	public static final String KEY_RECURRING = "recuring";// either 0 or 1
	/**
	 * Two quadruplets are stored as "a,b,c,d|e,f,g,h", and the reading side splits on "|" and then
	 * on ",".
	 */
	public static final String KEY_RECURRING_TIME_INFO = "recuringTimeInfo";// quadruplet list to string ("|" separates each quad, "," separates each quadruplet entry)
	public static final String KEY_START_TIME = "startTime";// set if not recurring
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_INITIAL_ALERT_TIME_MILLIS = "initialAlertTime";
	public static final String KEY_LAST_NOTIFIED_TIME_MILLIS = "lastNotifiedTime";
	
	
	//declaration key 
	private static final String DECLARATION_KEY_COLUMN_ID = KEY_ID + " integer";
	private static final String DECLARATION_KEY_COLUMN_USER_ID = KEY_USER_ID + " integer";
	private static final String DECLARATION_KEY_TYPE = KEY_TYPE + " integer";
	private static final String DECLARATION_KEY_RECURRING = KEY_RECURRING+" integer";
	private static final String DECLARATION_KEY_RECURRING_TIME_INFO = KEY_RECURRING_TIME_INFO+" text";
	private static final String DECLARATION_KEY_START_TIME = KEY_START_TIME+" integer";
	private static final String DECLARATION_KEY_TITLE = KEY_TITLE+" text";
	private static final String DECLARATION_KEY_MESSAGE = KEY_MESSAGE+" text";
	private static final String DECLARATION_KEY_INITIAL_ALERT_TIME_MILLIS = KEY_INITIAL_ALERT_TIME_MILLIS+" integer";
	private static final String DECLARATION_KEY_LAST_NOTIFIED_TIME_MILLIS = KEY_LAST_NOTIFIED_TIME_MILLIS+" integer";
	
	
	/**
	 * Every column declaration, the last one included, is followed by this separator, which is why
	 * the primary key clause comes after a comma.
	 */
	private static final String ATTR_DECLARATION_SEPARATOR = ", ";
	
	
	// Table Create Statements
	// Reminder table create statement
	private static final String QUERY_REMINDER_TABLE_CREATE =
			"CREATE TABLE " + TABLE_REMINDER + " ("
					+ DECLARATION_KEY_COLUMN_ID + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_COLUMN_USER_ID + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_TYPE + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_RECURRING + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_RECURRING_TIME_INFO + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_START_TIME + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_TITLE + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_MESSAGE + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_INITIAL_ALERT_TIME_MILLIS + ATTR_DECLARATION_SEPARATOR
					+ DECLARATION_KEY_LAST_NOTIFIED_TIME_MILLIS + ATTR_DECLARATION_SEPARATOR
					+ " primary key ("+KEY_ID+", "+KEY_USER_ID+", "+KEY_TYPE+")"
					+ ");";
	
	
	/**
	 * The filename is passed as the database name, so it may be a full path. The null argument
	 * selects the default cursor factory.
	 */
	public ReminderDBHelper(Context context, String filename) {
		super(context, filename, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(QUERY_REMINDER_TABLE_CREATE);
    }


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version checks are separate ifs rather than else-if, so upgrades accumulate: from
		// version 1 both ALTERs run, and from version 2 only the second. Existing rows get -1 in
		// each added column.
		if(oldVersion < 2){
			db.execSQL("ALTER TABLE "+TABLE_REMINDER+" ADD COLUMN "+KEY_INITIAL_ALERT_TIME_MILLIS+" INTEGER DEFAULT -1");
		}
		if(oldVersion < 3){
			db.execSQL("ALTER TABLE "+TABLE_REMINDER+" ADD COLUMN "+KEY_LAST_NOTIFIED_TIME_MILLIS+" INTEGER DEFAULT -1");
		}
	}

}
