package com.jalladex.controller.service.schedule.model.calendar.items;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;

/**
 * A row of the schedule's day list: a day's header or one of its time slots.
 */
public abstract class ScheduleItem {

	@NonNull public final CalendarDate date;

	protected ScheduleItem(@NonNull CalendarDate date) {
		this.date = date;
	}
}
