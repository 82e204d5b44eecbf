package com.jalladex.controller.service.schedule.model.calendar.items;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;

/**
 * The header row opening a day in the schedule's day list.
 */
public final class DayHeaderItem extends ScheduleItem {

	public DayHeaderItem(@NonNull CalendarDate date) {
		super(date);
	}
}
