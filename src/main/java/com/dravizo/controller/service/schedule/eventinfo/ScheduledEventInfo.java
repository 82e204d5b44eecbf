package com.dravizo.controller.service.schedule.eventinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.RETimeFormatter;

public final class ScheduledEventInfo {
	
	public static final int EVENT_INFO_TYPE_SCHOOL_COURSE = 0;
	public static final int EVENT_INFO_TYPE_USER_EVENT = 1;
	public static final int EVENT_INFO_TYPE_SYSTEM_CAL_EVENT = 2;
	
	/**
	 * && binds tighter than ||, so this is true when the flag is set, or when the event starts at
	 * or before the range start and ends at or after the range end. For example, an event from 8
	 * to 20 over a range from 9 to 18 counts as all day.
	 */
	public static final boolean isSEIAllDay(ScheduledEventInfo sei, long rangeStartTimeEpochSeconds, long rangeEndTimeEpochSeconds) {
		return sei.isAllDay || sei.eventStartTimeMillis <= rangeStartTimeEpochSeconds && sei.eventEndTimeMillis >= rangeEndTimeEpochSeconds;
	}
	
	
	public final int eventInfoType;
	public final int eventType;
	public final long eventId;
	public final String eventName;
	public final String eventDescription;
	public final String locationText;
	public final int eventExtraId;
	public int color;
	public final boolean isAllDay;
	public final long eventStartTimeMillis;
	public final long eventEndTimeMillis;
	
	public int calendarId;
	
	private final double latitude;
	private final double longitude;
	
	@Nullable
	public SchoolCourseInfo associatedSchoolCourseInfo;
	/**
	 * Neither constructor sets this, so isTodo's calendar branch needs a caller to assign it
	 * first.
	 */
	@Nullable
	public UserCalendar associatedUserCalendar = null;

	public ScheduledEventInfo(int eventInfoType, int eventType, int calendar_id, long eventId, String eventName, String eventDescription, String locationText, double latitude, double longitude, int eventExtraId, int color, boolean isAllDay, long eventStartTimeMillis, long eventEndTimeMillis, @Nullable SchoolCourseInfo associatedSchoolCourseInfo) {
		this.eventInfoType = eventInfoType;
		this.eventType = eventType;
		this.calendarId = calendar_id;
		this.eventId = eventId;
		this.eventName = eventName;
		this.eventDescription = eventDescription;
		this.locationText = locationText;
		this.latitude = latitude;
		this.longitude = longitude;
		this.eventExtraId = eventExtraId;
		this.color = color;
		this.isAllDay = isAllDay;
		this.eventStartTimeMillis = eventStartTimeMillis;
		this.eventEndTimeMillis = eventEndTimeMillis;
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
	}
	

	
	public String getEventEndTimeString(@NonNull Context context) {
		return RETimeFormatter.timeOfDayToString(context, this.eventEndTimeMillis);
	}

	public String getEventStartTimeString(@NonNull Context context) {
		return RETimeFormatter.timeOfDayToString(context, this.eventStartTimeMillis);
	}
	
	
	public boolean isTodo(){
		return UserEvent.UserEventType.isTodo(this.eventType) || (this.associatedUserCalendar != null && this.associatedUserCalendar.type == 3);
	}
	


	
	@Override
	public String toString() {
		return this.eventName;
	}
	
	
	// Static variables
	public static final int USER_EVENT_COLOR = 0xff278FE2;
	
	
	
	
	/**
	 * The 1000L factor makes the start and end products long and scales them into the millisecond
	 * fields. No school course is attached.
	 */
	public ScheduledEventInfo(UserEvent userEvent) {
		this(EVENT_INFO_TYPE_USER_EVENT, userEvent.type, userEvent.calendar_id, userEvent.local_id, userEvent.title, userEvent.description, userEvent.location,userEvent.latitude,userEvent.longitude, userEvent.extra_id, USER_EVENT_COLOR, userEvent.is_all_day, userEvent.start*1000L, userEvent.end*1000L, null);
	}

}
