package com.dravizo.androidutils.systemcalendars;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An event of a calendar of the phone (a row of the calendar provider's events). The events the
 * app writes are found again by their custom app package and uri.
 */
public class SystemEventInfo {

	/**
	 * Names of the event columns, for selections
	 */
	public static final class EventColumns {
		public static final String CALENDAR_ID = CalendarContract.Events.CALENDAR_ID;
		public static final String CUSTOM_APP_PACKAGE = CalendarContract.Events.CUSTOM_APP_PACKAGE;
		public static final String CUSTOM_APP_URI = CalendarContract.Events.CUSTOM_APP_URI;

		private EventColumns() {
		}
	}

	// the columns read, in createFromCursor's order
	private static final String[] PROJECTION = new String[] {
			CalendarContract.Events._ID,
			CalendarContract.Events.CALENDAR_ID,
			CalendarContract.Events.TITLE,
			CalendarContract.Events.DESCRIPTION,
			CalendarContract.Events.EVENT_LOCATION,
			CalendarContract.Events.EVENT_COLOR,
			CalendarContract.Events.DTSTART,
			CalendarContract.Events.DTEND,
			CalendarContract.Events.EVENT_TIMEZONE,
			CalendarContract.Events.ALL_DAY,
			CalendarContract.Events.RRULE,
			CalendarContract.Events.DURATION,
			CalendarContract.Events.LAST_DATE,
			CalendarContract.Events.CUSTOM_APP_PACKAGE,
			CalendarContract.Events.CUSTOM_APP_URI,
	};

	public final long id;
	public final long calendarId;
	public final String title;
	public final String description;
	public final String location;
	public final int color;
	public final long dtstart;
	// 0 for a recurring event, which has a duration instead
	public final long dtend;
	public final String timezone;
	// 1 for an all day event, 0 otherwise
	public final long allDay;
	// the recurrence rule, null or empty if the event does not repeat
	@Nullable public final String rrule;
	@Nullable public final String duration;
	// the end of the last occurrence, null if not known
	@Nullable public final Long until;
	public final String customAppPackageName;
	public final String customAppUri;

	public SystemEventInfo(long id, long calendarId, String title, String description, String location, int color, long dtstart, long dtend, String timezone, long allDay, @Nullable String rrule, @Nullable String duration, @Nullable Long until, String customAppPackageName, String customAppUri) {
		this.id = id;
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		this.location = location;
		this.color = color;
		this.dtstart = dtstart;
		this.dtend = dtend;
		this.timezone = timezone;
		this.allDay = allDay;
		this.rrule = rrule;
		this.duration = duration;
		this.until = until;
		this.customAppPackageName = customAppPackageName;
		this.customAppUri = customAppUri;
	}

	public static Uri getCalendarEventsContentUri() {
		return CalendarContract.Events.CONTENT_URI;
	}

	/**
	 * @param selection the events to read (SQL condition on the event columns)
	 * @return a cursor on them, to read with createFromCursor, or null if the provider cannot be queried
	 */
	@Nullable
	public static Cursor createCursorForSystemEventInfo(@NonNull Context context, String selection) {
		return context.getContentResolver().query(getCalendarEventsContentUri(), PROJECTION, selection, null, null);
	}

	/**
	 * @param cursor a cursor from createCursorForSystemEventInfo, on a row
	 */
	@NonNull
	public static SystemEventInfo createFromCursor(@NonNull Cursor cursor) {
		return new SystemEventInfo(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getString(8),
				cursor.getLong(9), cursor.getString(10), cursor.getString(11), cursor.isNull(12) ? null : cursor.getLong(12), cursor.getString(13), cursor.getString(14));
	}

	/**
	 * Adds the event to the given calendar of the phone
	 *
	 * @return the uri of the new event, null if it was not added
	 */
	@Nullable
	public static Uri insertSystemEventInfo(@NonNull Context context, long calendarId, @NonNull SystemEventInfo eventInfo) {
		return context.getContentResolver().insert(getCalendarEventsContentUri(), eventInfo.toContentValues(calendarId));
	}

	/**
	 * Replaces the content of the event of the given id by the given event's
	 *
	 * @return the number of events updated
	 */
	public static int updateSystemEventInfo(@NonNull Context context, long calendarId, long eventId, @NonNull SystemEventInfo eventInfo) {
		return context.getContentResolver().update(ContentUris.withAppendedId(getCalendarEventsContentUri(), eventId), eventInfo.toContentValues(calendarId), null, null);
	}

	private ContentValues toContentValues(long calendarId) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, this.title);
		values.put(CalendarContract.Events.DESCRIPTION, this.description);
		values.put(CalendarContract.Events.EVENT_LOCATION, this.location);
		values.put(CalendarContract.Events.EVENT_COLOR, this.color);
		values.put(CalendarContract.Events.DTSTART, this.dtstart);
		// the provider takes either an end (single event) or a duration (recurring event)
		if (this.rrule == null || this.rrule.isEmpty()) {
			values.put(CalendarContract.Events.DTEND, this.dtend);
			values.putNull(CalendarContract.Events.DURATION);
			values.putNull(CalendarContract.Events.RRULE);
		}
		else {
			values.putNull(CalendarContract.Events.DTEND);
			values.put(CalendarContract.Events.DURATION, this.duration);
			values.put(CalendarContract.Events.RRULE, this.rrule);
		}
		values.put(CalendarContract.Events.EVENT_TIMEZONE, this.timezone);
		values.put(CalendarContract.Events.ALL_DAY, this.allDay);
		values.put(CalendarContract.Events.LAST_DATE, this.until);
		values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, this.customAppPackageName);
		values.put(CalendarContract.Events.CUSTOM_APP_URI, this.customAppUri);
		return values;
	}
}
