package com.jalladex.controller.service.schedule.model.calendar.items;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;

/**
 * One entry of a day of the schedule (a class time, a user event, a due date or a phone calendar
 * event), as the schedule database gives it for that day.
 */
public class TimeSlot extends ScheduleItem {

	/**
	 * The shown day, from its midnight to the next one, in millis.
	 */
	public static final class Range {
		private final long start;
		private final long end;

		Range(long start, long end) {
			this.start = start;
			this.end = end;
		}

		public long getStart() {
			return start;
		}

		public long getEnd() {
			return end;
		}
	}

	@NonNull public final ScheduledEventInfo calendarEvent;
	@NonNull public final Range range;

	public TimeSlot(@NonNull CalendarDate date, @NonNull ScheduledEventInfo calendarEvent) {
		super(date);
		this.calendarEvent = calendarEvent;
		this.range = new Range(date.getTimestamp(), new CalendarDate(date.year, date.month, date.day + 1).getTimestamp());
	}

	public String getTitle() {
		return calendarEvent.eventName;
	}

	/**
	 * @return where it takes place
	 */
	@Nullable
	public String getFirstDescription() {
		return calendarEvent.locationText;
	}

	/**
	 * @return the name of its calendar
	 */
	@Nullable
	public String getSecondDescription() {
		return calendarEvent.associatedUserCalendar == null ? null : calendarEvent.associatedUserCalendar.name;
	}

	/**
	 * @return the color of its calendar
	 */
	@Nullable
	public Integer getColor() {
		return calendarEvent.color;
	}

	public int getColor(@NonNull Context context) {
		return calendarEvent.color;
	}

	public long getStartTime() {
		return calendarEvent.eventStartTimeMillis;
	}

	public long getEndTime() {
		return calendarEvent.eventEndTimeMillis;
	}

	/**
	 * @return true when flagged all day or when it covers the whole shown day
	 */
	public boolean isAllDay() {
		return ScheduledEventInfo.isSEIAllDay(calendarEvent, range.start, range.end);
	}

	/**
	 * @return true when the other item is the same entry on the same day
	 */
	public boolean matches(@Nullable ScheduleItem other) {
		if (!(other instanceof TimeSlot) || !date.equals(other.date)) return false;
		ScheduledEventInfo e = ((TimeSlot)other).calendarEvent;
		return e.eventInfoType == calendarEvent.eventInfoType && e.eventId == calendarEvent.eventId && e.eventStartTimeMillis == calendarEvent.eventStartTimeMillis;
	}
}
