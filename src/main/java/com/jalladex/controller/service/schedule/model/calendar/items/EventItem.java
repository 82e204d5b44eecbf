package com.jalladex.controller.service.schedule.model.calendar.items;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.controller.service.data.schedule.items.timeslot.ScheduleEntry;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;

/**
 * A due date (to-do) of the user: shown with its due time only and in the header of its day.
 */
public final class EventItem extends ScheduleEntry {

	public EventItem(@NonNull CalendarDate date, @NonNull ScheduledEventInfo calendarEvent, @NonNull UserEvent userEvent) {
		super(date, calendarEvent, userEvent);
	}
}
