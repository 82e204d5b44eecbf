package com.jalladex.controller.service.schedule.data.courses;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A course of the user with a term (calendar) its class times are in. A course with times in
 * two terms gives two links; one with no time in a known term gives one link without calendar.
 */
public final class CalendarCourseLink {

	@NonNull public final SchoolCourse course;
	@Nullable public final UserCalendar calendar;

	public CalendarCourseLink(@NonNull SchoolCourse course, @Nullable UserCalendar calendar) {
		this.course = course;
		this.calendar = calendar;
	}

	@NonNull
	public static List<CalendarCourseLink> fromAssignmentsData(@NonNull AssignmentsData data) {
		List<CalendarCourseLink> links = new ArrayList<>();
		for (SchoolCourse course : data.courses) {
			Set<Integer> calendarIds = new TreeSet<>();
			if (course.time_info != null) {
				for (SchoolCourseTime time : course.time_info) {
					if (time.calendar_id != null) calendarIds.add(time.calendar_id);
				}
			}
			boolean linked = false;
			for (UserCalendar calendar : data.calendars) {
				if (calendarIds.contains(calendar.id)) {
					links.add(new CalendarCourseLink(course, calendar));
					linked = true;
				}
			}
			if (!linked) links.add(new CalendarCourseLink(course, null));
		}
		return links;
	}
}
