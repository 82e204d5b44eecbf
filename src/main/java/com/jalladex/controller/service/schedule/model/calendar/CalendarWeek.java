package com.jalladex.controller.service.schedule.model.calendar;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;

/**
 * A week of the schedule, from its Sunday.
 */
public final class CalendarWeek {

	@NonNull public final CalendarDate firstDay;

	public CalendarWeek(@NonNull CalendarDate firstDay) {
		this.firstDay = firstDay;
	}
}
