/*
 * Represents a calendar either read from JSON or created on the device, with a mutable name,
 * color, local id and activity window. Static checks decide from the type and privilege_level
 * whether a calendar or its content may be edited. The time helpers convert the second-based
 * active_from and active_until into milliseconds, treating -1 in either bound as an ongoing
 * calendar that spans all time, and two comparators order calendars by active_from.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserCalendar extends AbstractResource {
	
	public static final int CALENDAR_TYPE_SCHOOL_COURSES = 1;
	public static final int CALENDAR_TYPE_USER_TODO = 3;
	public static final int CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR = 5;
	public static final int CALENDAR_TYPE_ORIENTATION_TRACK = 6;
	public static final int CALENDAR_TYPE_INTEGRATION_COURSES = 10;
	public static final int CALENDAR_TYPE_INTEGRATION_EVENTS = 11;
	
	
	/**
	 * Minimum privilege_level values: 1 lets content be edited, 2 lets the calendar itself be
	 * edited.
	 */
	private static final int LEVEL_WRITE_ACCESS_EDIT_CONTENT = 1;
	private static final int LEVEL_WRITE_ACCESS_EDIT_CALENDAR = 2;
	
	
	
	public final int id;
	
	/**
	 * Local identifier of the calendar, defaults to the id
	 */
	public int local_id;
	
	public final int creator_id;
	
	public final int type;
	
	public String color;
	
	public long active_from;
	public long active_until;
	
	public String name;
	public final String description;
	
	public final boolean is_subscribed;
	
	public final int status;
	
	//compared against the LEVEL_WRITE_ACCESS_* constants
	public final int privilege_level;
	
	public final long last_content_edit_time;
	
	public final boolean has_user_event_attendance_log;

	/**
	 * Previews of the links of the calendar
	 */
	@NonNull
	public final List<MetadataInformation> metadata;

	/**
	 * By start of activity (active_from), earliest first
	 */
	public static final Comparator<UserCalendar> ASCENDING_START_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar calendar1, UserCalendar calendar2) {
			// Long.compare avoids the overflow that subtracting two longs and casting to int could
			// cause; an ongoing calendar with active_from -1 sorts before any non-negative start.
			return Long.compare(calendar1.active_from, calendar2.active_from);
		}
	};

	public static final Comparator<UserCalendar> DESCENDING_START_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar calendar1, UserCalendar calendar2) {
			// Same key with the arguments swapped, giving the latest start first.
			return Long.compare(calendar2.active_from, calendar1.active_from);
		}
	};
	
	/**
	 * Device-side constructor: id and privilege_level are both 0, so isReadOnlyCalendar and
	 * isReadOnlyCalendarContent both return true for a calendar built here, whatever its type.
	 */
	public UserCalendar(int localId, int creatorId, int calendarType, long insertActiveFromTimeSeconds, long insertActiveUntilTimeSeconds, String calendarName, String description, @NonNull String color){
		this.id = 0;
		
		this.local_id = localId;
		
		this.creator_id = creatorId;
		
		this.type = calendarType;
		
		this.color = color;
		
		this.active_from = insertActiveFromTimeSeconds;
		this.active_until = insertActiveUntilTimeSeconds;
		
		this.name = calendarName;
		this.description = description;
		
		this.is_subscribed = true;
		
		this.status = 0;
		
		this.privilege_level = 0;
		
		// -1 is the same value the JSON constructor stores when parsing offline.
		this.last_content_edit_time = -1;
		
		this.has_user_event_attendance_log = false;

		this.metadata = new ArrayList<>();
	}
	
	/**
	 * A new calendar made on the device (no local id yet)
	 */
	public UserCalendar(int creatorId, int calendarType, long insertActiveFromTimeSeconds, long insertActiveUntilTimeSeconds, String calendarName, String description, @NonNull String color) {
		this(0, creatorId, calendarType, insertActiveFromTimeSeconds, insertActiveUntilTimeSeconds, calendarName, description, color);
	}

	public UserCalendar(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
	}
	
	public UserCalendar(JSONObject jsonObj) throws JSONException {
		this(jsonObj, false);
	}
	
	/**
	 * With offline true the last_content_edit_time key is not read and may be absent; -1 is stored
	 * instead. The other required keys still throw JSONException when missing.
	 */
	public UserCalendar(JSONObject jsonObj, boolean offline) throws JSONException {
		super(jsonObj);
		
		this.id = jsonObj.getInt("id");
		// this.id is passed as the default, so for example JSON with id 42 and no local_id gives
		// local_id 42.
		this.local_id = Utils.getJSONOptionalInteger(jsonObj, "local_id", this.id);
		
		this.creator_id = jsonObj.getInt("creator_id");
		
		this.type = jsonObj.getInt("type");
		
		
		//optional, defaults to an empty string
		this.color = Utils.getJSONOptionalString(jsonObj, "color", "");
		
		this.active_from = jsonObj.getLong("active_from");
		this.active_until = jsonObj.getLong("active_until");
		
		this.name = jsonObj.getString("name");
		this.description = jsonObj.getString("description");
		
		this.is_subscribed = Utils.getJSONBoolean(jsonObj, "is_subscribed");
		
		this.status = jsonObj.getInt("status");
		
		this.privilege_level = jsonObj.getInt("privilege_level");
		
		this.last_content_edit_time = offline ? -1 : jsonObj.getLong("last_content_edit_time");
		
		this.has_user_event_attendance_log = Utils.getJSONOptionalBoolean(jsonObj, "has_user_event_attendance_log", false);

		this.metadata = MetadataInformation.createListFromJSON(jsonObj, "metadata");
	}
	
	
	public static boolean isCoursesCalendar(int type) {
		return type == CALENDAR_TYPE_SCHOOL_COURSES || type == CALENDAR_TYPE_INTEGRATION_COURSES;
	}
	
	public static boolean isIntegrationCalendar(int type) {
		// Type 10 counts as both a courses calendar and an integration calendar.
		return type == CALENDAR_TYPE_INTEGRATION_EVENTS || type == CALENDAR_TYPE_INTEGRATION_COURSES;
	}
	
	
	/**
	 * @param userCal
	 * @return whether the given calendar is read only
	 */
	public static boolean isReadOnlyCalendar(@NonNull UserCalendar userCal) {
		// Example: type 1 with privilege_level 1 is read-only as a calendar (1 < 2) but its
		// content is editable (1 is not below 1); types 5, 6, 10 and 11 are read-only whatever the
		// privilege.
		return isReadOnlyCalendarType(userCal.type) || userCal.privilege_level < LEVEL_WRITE_ACCESS_EDIT_CALENDAR;
	}
	
	public static boolean isReadOnlyCalendarContent(@NonNull UserCalendar userCal) {
		return isReadOnlyCalendarType(userCal.type) || userCal.privilege_level < LEVEL_WRITE_ACCESS_EDIT_CONTENT;
	}
	
	private static boolean isReadOnlyCalendarType(int type) {
		if (isIntegrationCalendar(type)) {
			return true;
		}
		
		if (type == CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR) {
			return true;
		}
		
		if (type == CALENDAR_TYPE_ORIENTATION_TRACK) {
			return true;
		}
		return false;
	}
	
	public long getActiveFromValueMillis() {
		// An ongoing calendar returns the extreme long values so that every instant falls inside
		// its window; otherwise seconds become milliseconds, e.g. active_from 1500 gives 1500000.
		// Either bound being -1 counts, so a calendar with only active_until at -1 also reports
		// Long.MIN_VALUE here.
		if (this.isOnGoing()) {
			return Long.MIN_VALUE;
		}
		return this.active_from * 1000;
	}

	public long getActiveUntilValueMillis() {
		if (this.isOnGoing()) {
			return Long.MAX_VALUE;
		}
		return this.active_until * 1000;
	}

	public GregorianCalendar getStartCalendar() {
		final GregorianCalendar calendar = new GregorianCalendar();
		// For an ongoing calendar this sets the calendar to Long.MIN_VALUE milliseconds rather
		// than to a real start time.
		calendar.setTimeInMillis(this.getActiveFromValueMillis());
		return calendar;
	}
	
	
	public boolean isOnGoing() {
		return this.active_from == -1 || this.active_until == -1;
	}
}
