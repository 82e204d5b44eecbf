package com.dravizo.androidutils.systemcalendars;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A calendar of the phone (a row of the calendar provider's calendars)
 */
public class SystemCalendarInfo {

	public static final String ACCOUNT_TYPE_LOCAL = CalendarContract.ACCOUNT_TYPE_LOCAL;
	public static final int CAL_ACCESS_OWNER = CalendarContract.Calendars.CAL_ACCESS_OWNER;

	// the columns read, in createFromCursor's order
	private static final String[] PROJECTION = new String[] {
			CalendarContract.Calendars._ID,
			CalendarContract.Calendars.ACCOUNT_NAME,
			CalendarContract.Calendars.ACCOUNT_TYPE,
			CalendarContract.Calendars.NAME,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
			CalendarContract.Calendars.CALENDAR_COLOR,
			CalendarContract.Calendars.OWNER_ACCOUNT,
	};

	public final long calendarId;
	public final String accountName;
	public final String accountType;
	public final String name;
	public final String displayName;
	public final int color;
	public final String ownerAccount;

	private SystemCalendarInfo(long calendarId, String accountName, String accountType, String name, String displayName, int color, String ownerAccount) {
		this.calendarId = calendarId;
		this.accountName = accountName;
		this.accountType = accountType;
		this.name = name;
		this.displayName = displayName;
		this.color = color;
		this.ownerAccount = ownerAccount;
	}

	public static Uri getCalendarContractContentUri() {
		return CalendarContract.Calendars.CONTENT_URI;
	}

	public static String getCalendarContractAccountName() {
		return CalendarContract.Calendars.ACCOUNT_NAME;
	}

	public static String getCalendarContractAccountType() {
		return CalendarContract.Calendars.ACCOUNT_TYPE;
	}

	public static String getCalendarContractName() {
		return CalendarContract.Calendars.NAME;
	}

	public static String getCalendarContractCalendarDisplayName() {
		return CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
	}

	public static String getCalendarContractCalendarColor() {
		return CalendarContract.Calendars.CALENDAR_COLOR;
	}

	public static String getCalendarContractCalendarAccessLevel() {
		return CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
	}

	public static String getCalendarContractVisible() {
		return CalendarContract.Calendars.VISIBLE;
	}

	public static String getCalendarContractSyncEvents() {
		return CalendarContract.Calendars.SYNC_EVENTS;
	}

	public static String getCalendarContractCallerIsSyncAdapter() {
		return CalendarContract.CALLER_IS_SYNCADAPTER;
	}

	/**
	 * @param calendarUri the uri of one calendar
	 * @return a cursor on that calendar, to read with createFromCursor, or null if the provider cannot be queried
	 */
	@Nullable
	public static Cursor createCursorForSystemCalendarInfo(@NonNull Context context, @NonNull Uri calendarUri) {
		return context.getContentResolver().query(calendarUri, PROJECTION, null, null, null);
	}

	/**
	 * @return a cursor on all the calendars of the phone, to read with createFromCursor, or null if the provider cannot be queried
	 */
	@Nullable
	public static Cursor createCursorForAllSystemCalendarInfo(@NonNull Context context) {
		return context.getContentResolver().query(getCalendarContractContentUri(), PROJECTION, null, null, null);
	}

	/**
	 * @param cursor a cursor from createCursorFor..., on a row
	 */
	@NonNull
	public static SystemCalendarInfo createFromCursor(@NonNull Cursor cursor) {
		return new SystemCalendarInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6));
	}
}
