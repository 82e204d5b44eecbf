/*
 * Ties a class time on one day of the schedule to the user's course it belongs to, beside the
 * event info the base time slot keeps.
 */
package com.jalladex.controller.service.data.schedule.items.timeslot;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;

/**
 * A class time of one of the user's courses.
 */
public final class CourseTimeSlot extends TimeSlot {

	/**
	 * Set once in the constructor; the schedule makes this slot only when the event info carries a
	 * course.
	 */
	@NonNull private final SchoolCourse course;

	public CourseTimeSlot(@NonNull CalendarDate date, @NonNull ScheduledEventInfo calendarEvent, @NonNull SchoolCourse course) {
		super(date, calendarEvent);
		this.course = course;
	}

	@NonNull
	public SchoolCourse getCourse() {
		return course;
	}
}
