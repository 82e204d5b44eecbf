/*
 * Registers PhoneCalendarProvider under CalendarContract.AUTHORITY so the AndroidUtils calendar
 * calls go to an in-memory SQLite database. The test creates the app's local calendar twice,
 * inserts one event tagged with package "campus" and app uri "event42", reads it back by package
 * and calendar id, deletes it by that uri and expects none left. The provider takes the first
 * segment of each uri path as the table name and, when a second segment is present, limits the row
 * selection to that id.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's local calendar and its events are written to the phone calendar, found again by their app uri, and removed. */
@RunWith(RobolectricTestRunner.class)
public class SystemCalendarRoundTripTest {

	@Test
	public void appEventsRoundTripThroughThePhoneCalendar() {
		// Must be registered before the first resolver call, or those calls find no provider for
		// the authority.
		Robolectric.setupContentProvider(PhoneCalendarProvider.class, CalendarContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();

		SystemCalendarInfo calendar = AndroidUtils.getOrCreateSystemLocalCalendar(context, "Campus", "campus.1", "My classes", 0xFF0000FF);
		// asked again, the same calendar is found instead of a second one created
		assertEquals(calendar.calendarId, AndroidUtils.getOrCreateSystemLocalCalendar(context, "Campus", "campus.1", "My classes", 0xFF0000FF).calendarId);
		// Only one calendar exists, so the second call above reused the row instead of inserting
		// another.
		assertEquals(1, AndroidUtils.getSystemCalendarsList(context, true).size());
		assertEquals("My classes", calendar.displayName);

		SystemEventInfo.insertSystemEventInfo(context, calendar.calendarId,
				new SystemEventInfo(0, 0, "Biology", "Lab work", "Room 4", 0, 1000L, 2000L, "UTC", 0, "", null, null, "campus", "event42"));
		// Found by package and calendar id; one row means the insert and this lookup agree on both
		// columns.
		List<SystemEventInfo> events = AndroidUtils.getAllSystemCalendarEventsWithAppPackageName(context, "campus", calendar.calendarId);
		assertEquals(1, events.size());
		assertEquals("Biology", events.get(0).title);
		assertEquals("event42", events.get(0).customAppUri);
		assertEquals(2000L, events.get(0).dtend);

		AndroidUtils.deleteSystemCalendarEventWithCustomAppURI(context, "campus", "event42");
		// After the delete by uri, the same lookup returns an empty list.
		assertTrue(AndroidUtils.getAllSystemCalendarEventsWithAppPackageName(context, "campus", calendar.calendarId).isEmpty());
	}

	/** Stands in for the phone's calendar provider: calendars and events tables, rows addressed by id. */
	public static final class PhoneCalendarProvider extends ContentProvider {

		/**
		 * Created in onCreate; all calls of this provider instance use this one database.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// In memory, so every run starts from empty tables.
			db = SQLiteDatabase.create(null);
			// Columns other than _id have no declared type, so they keep the type of each inserted
			// value.
			db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Calendars.ACCOUNT_NAME + ", " + Calendars.ACCOUNT_TYPE + ", " + Calendars.NAME + ", "
					+ Calendars.CALENDAR_DISPLAY_NAME + ", " + Calendars.CALENDAR_COLOR + ", " + Calendars.CALENDAR_ACCESS_LEVEL + ", " + Calendars.VISIBLE + ", " + Calendars.SYNC_EVENTS + ", " + Calendars.OWNER_ACCOUNT + ")");
			// typed like the phone's: calendar_id = '1' must match the integer 1
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + ", " + Events.DESCRIPTION + ", " + Events.EVENT_LOCATION + ", "
					+ Events.EVENT_COLOR + " INTEGER, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, " + Events.EVENT_TIMEZONE + ", " + Events.ALL_DAY + ", " + Events.RRULE + ", " + Events.DURATION + ", "
					+ Events.LAST_DATE + ", " + Events.CUSTOM_APP_PACKAGE + ", " + Events.CUSTOM_APP_URI + ")");
			return true;
		}

		// the table of the uri, and the row selection when the uri ends with an id
		private String where(Uri uri, String selection) {
			// A uri with one segment, such as one ending in "events", keeps the caller's selection
			// unchanged.
			if (uri.getPathSegments().size() < 2) {
				return selection;
			}
			// For a path "events/7" with selection "title = ?", this gives "_id = 7 AND (title =
			// ?)".
			return "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The first path segment, "calendars" or "events", names the table; no grouping is
			// applied.
			return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Query parameters are cleared before the new row id from db.insert is appended, so
			// the returned uri is just the table path and id.
			return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Returns the number of rows changed, limited to one row when the uri ends with an id.
			return db.update(uri.getPathSegments().get(0), values, where(uri, selection), selectionArgs);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Returns the number of rows removed, limited the same way as update.
			return db.delete(uri.getPathSegments().get(0), where(uri, selection), selectionArgs);
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is given for any uri.
			return null;
		}
	}
}
