package com.jalladex.controller.service.schedule.model;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.CalendarWeek;
import com.jalladex.controller.service.schedule.model.calendar.items.DayHeaderItem;
import com.jalladex.controller.service.schedule.model.calendar.items.EventItem;
import com.jalladex.controller.service.schedule.model.calendar.items.ScheduleItem;
import com.jalladex.controller.service.schedule.model.calendar.items.TimeSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the schedule shows, taken at one time: whole weeks from a Sunday, the time slots of each
 * day, and the day list (each day's header followed by its time slots). Never changed once built.
 */
public final class ScheduleData {

	private final List<CalendarDate> days = new ArrayList<>();
	private final Map<CalendarDate, Integer> dayIndexes = new HashMap<>();
	private final Map<CalendarDate, Integer> dayListIndexes = new HashMap<>();
	private final Map<CalendarDate, List<TimeSlot>> timeSlots;
	private final List<ScheduleItem> listItems = new ArrayList<>();

	/**
	 * @param firstDay a Sunday
	 * @param timeSlots the time slots of each day, in the order shown; days left out have none
	 */
	public ScheduleData(@NonNull CalendarDate firstDay, int weekCount, @NonNull Map<CalendarDate, List<TimeSlot>> timeSlots) {
		this.timeSlots = timeSlots;
		for (int i = 0; i < weekCount * 7; i++) {
			CalendarDate date = new CalendarDate(firstDay.year, firstDay.month, firstDay.day + i);
			days.add(date);
			dayIndexes.put(date, i);
			dayListIndexes.put(date, listItems.size());
			listItems.add(new DayHeaderItem(date));
			listItems.addAll(getTimeSlots(date));
		}
	}

	public int getDayCount() {
		return days.size();
	}

	@NonNull
	public CalendarDate getDay(int index) {
		return days.get(index);
	}

	/**
	 * @return the index of the day, or of the first or last day when it is out of range
	 */
	public int getDayIndex(@NonNull CalendarDate date) {
		Integer index = dayIndexes.get(date);
		if (index != null) return index;
		return date.getTimestamp() < days.get(0).getTimestamp() ? 0 : days.size() - 1;
	}

	public int getWeekCount() {
		return days.size() / 7;
	}

	@NonNull
	public CalendarWeek getWeek(int index) {
		return new CalendarWeek(days.get(index * 7));
	}

	@NonNull
	public List<TimeSlot> getTimeSlots(@NonNull CalendarDate date) {
		List<TimeSlot> list = timeSlots.get(date);
		return list == null ? Collections.<TimeSlot>emptyList() : list;
	}

	/**
	 * @return the due dates of the day
	 */
	@NonNull
	public List<EventItem> getEvents(@NonNull CalendarDate date) {
		List<EventItem> events = new ArrayList<>();
		for (TimeSlot timeSlot : getTimeSlots(date)) {
			if (timeSlot instanceof EventItem) events.add((EventItem)timeSlot);
		}
		return events;
	}

	public int getListItemCount() {
		return listItems.size();
	}

	@NonNull
	public ScheduleItem getListItem(int index) {
		return listItems.get(index);
	}

	/**
	 * @return the position of the day's header in the day list
	 */
	public int getDayListIndex(@NonNull CalendarDate date) {
		return dayListIndexes.get(getDay(getDayIndex(date)));
	}
}
