package com.jalladex.controller.service.data.schedule.items.timeslot;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;

/**
 * One of the user's own events (also campus events added to the schedule and exams).
 */
public class ScheduleEntry extends TimeSlot {

	@NonNull public final UserEvent userEvent;

	public ScheduleEntry(@NonNull CalendarDate date, @NonNull ScheduledEventInfo calendarEvent, @NonNull UserEvent userEvent) {
		super(date, calendarEvent);
		this.userEvent = userEvent;
	}
}
