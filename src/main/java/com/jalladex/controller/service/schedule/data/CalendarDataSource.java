package com.jalladex.controller.service.schedule.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

import java.util.List;

/**
 * The user's schedule as last read: calendars, courses with their class times, and events.
 */
public interface CalendarDataSource {

	@NonNull
	List<UserEvent> getUserEvents();

	@NonNull
	List<SchoolCourse> getSchoolCourses();

	@NonNull
	List<UserCalendar> getUserCalendars();

	@Nullable
	UserCalendar getCalendar(int calendarId);
}
