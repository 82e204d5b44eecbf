package com.jalladex.controller.service.schedule.calendar.model;

import androidx.annotation.NonNull;

import java.util.GregorianCalendar;

/**
 * One day of the schedule (year, month from 0, day of month) at local midnight. The fields are
 * normalised, so 32 January is 1 February.
 */
public final class CalendarDate {

	public final int year;
	public final int month;
	public final int day;

	public CalendarDate(int year, int month, int day) {
		this(new GregorianCalendar(year, month, day));
	}

	public CalendarDate(@NonNull GregorianCalendar calendar) {
		this.year = calendar.get(GregorianCalendar.YEAR);
		this.month = calendar.get(GregorianCalendar.MONTH);
		this.day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
	}

	/**
	 * @param epochTimeMillis any time of the day, in the local time zone
	 */
	public CalendarDate(long epochTimeMillis) {
		this(calendarAt(epochTimeMillis));
	}

	private static GregorianCalendar calendarAt(long epochTimeMillis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(epochTimeMillis);
		return calendar;
	}

	@NonNull
	public GregorianCalendar toGregorianCalendar() {
		return new GregorianCalendar(year, month, day);
	}

	/**
	 * @return the local midnight starting this day, in millis
	 */
	public long getTimestamp() {
		return toGregorianCalendar().getTimeInMillis();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CalendarDate)) return false;
		CalendarDate other = (CalendarDate)o;
		return year == other.year && month == other.month && day == other.day;
	}

	@Override
	public int hashCode() {
		return (year * 12 + month) * 31 + day;
	}
}
