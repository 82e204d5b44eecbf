package com.jalladex.controller.service.schedule.data.assignments;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;

import java.util.List;

/**
 * The user's calendars and courses as stored on the device, with their due dates.
 */
public final class AssignmentsData {

	@NonNull public final List<UserCalendar> calendars;
	@NonNull public final List<SchoolCourse> courses;
	@NonNull public final List<AssignmentItem> assignments;

	public AssignmentsData(@NonNull List<UserCalendar> calendars, @NonNull List<SchoolCourse> courses, @NonNull List<AssignmentItem> assignments) {
		this.calendars = calendars;
		this.courses = courses;
		this.assignments = assignments;
	}
}
