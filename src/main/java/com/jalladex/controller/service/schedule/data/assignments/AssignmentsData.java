package com.jalladex.controller.service.schedule.data.assignments;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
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

	/**
	 * @return the class times of all the courses
	 */
	@NonNull
	public List<SchoolCourseTime> getCourseTimes() {
		List<SchoolCourseTime> times = new ArrayList<>();
		for (SchoolCourse course : courses) {
			if (course.time_info != null) times.addAll(course.time_info);
		}
		return times;
	}
}
