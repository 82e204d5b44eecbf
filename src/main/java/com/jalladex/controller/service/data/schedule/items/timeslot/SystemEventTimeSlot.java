package com.jalladex.controller.service.data.schedule.items.timeslot;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;

/**
 * An event of one of the phone's calendars the user chose to show; its eventId is the phone
 * calendar's event id.
 */
public final class SystemEventTimeSlot extends TimeSlot {

	public SystemEventTimeSlot(@NonNull CalendarDate date, @NonNull ScheduledEventInfo calendarEvent) {
		super(date, calendarEvent);
	}
}
