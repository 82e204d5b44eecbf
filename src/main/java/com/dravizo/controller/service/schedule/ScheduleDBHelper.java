package com.dravizo.controller.service.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The schedule database of ScheduleDatabase: calendars, events and their recurring times, school
 * courses and their times, the course times waiting to be synced and the sync status of each
 * resource. Every row belongs to one app user (OLLCurrentAppUserId), so ids are unique per user.
 * Dates and times are in millis; jsonObjContent holds the resource as the web service sent it.
 */
class ScheduleDBHelper extends SQLiteOpenHelper {
	
	// Database Version
	private static final int DATABASE_VERSION = 1;
	
	private static final String KEY_USER_ID = "OLLCurrentAppUserId integer";
	private static final String PRIMARY_KEY_ID_AND_USER = "primary key (_id, OLLCurrentAppUserId)";
	
	private static final String[] QUERIES_TABLES_CREATE = new String[] {
		"CREATE TABLE calendar (_id integer, WSID integer, " + KEY_USER_ID + ", startDate integer, endDate integer, calendarType integer, "
			+ "lastModifiedDate integer, jsonObjContent string, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE event (_id integer, WSID integer, " + KEY_USER_ID + ", calendarId integer, startDate integer, endDate integer, "
			+ "isRecuring integer, extraId integer, jsonObjContent string, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE recuring_time_information (eventId integer, " + KEY_USER_ID + ", startDate integer, endDate integer, "
			+ "dayOfWeek integer, startTime integer, endTime integer);",
		"CREATE TABLE school_course (_id integer, WSID integer, " + KEY_USER_ID + ", jsonObjContent string, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE school_course_time (_id integer, " + KEY_USER_ID + ", schoolCourseId integer, calendarId integer, startDate integer, "
			+ "endDate integer, dayOfWeek integer, startTime integer, endTime integer, isDependingOnCalendarTime integer, "
			+ "locationString string, latitude real, longitude real, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE sct_to_synch_add (_id integer, " + KEY_USER_ID + ", schoolCourseId integer, jsonObjContent string, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE sct_to_synch_remove (_id integer, " + KEY_USER_ID + ", schoolCourseId integer, jsonObjContent string, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE table_school_course_pre_reminder_time (_id integer, " + KEY_USER_ID + ", preReminderTimeValue integer, " + PRIMARY_KEY_ID_AND_USER + ");",
		"CREATE TABLE resources_synch_status (_id integer, " + KEY_USER_ID + ", resourceType integer, synchStatus integer, "
			+ "primary key (_id, OLLCurrentAppUserId, resourceType));"
	};
	
	
	ScheduleDBHelper(Context context, String filename) {
		super(context, filename, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String query : QUERIES_TABLES_CREATE) {
			db.execSQL(query);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one version so far
	}
	
}
