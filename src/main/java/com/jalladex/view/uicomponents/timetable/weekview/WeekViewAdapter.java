package com.jalladex.view.uicomponents.timetable.weekview;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;

import java.util.List;

/**
 * Gives a WeekView its days and the events shown in each.
 */
public abstract class WeekViewAdapter {

	/**
	 * An event drawn in the week view, from startHour to endHour of its day (all-day ones have 0
	 * and 0), with the schedule item it shows.
	 */
	public static class WeekViewEvent {

		public final double startHour;
		public final double endHour;
		public final String title;
		public final int color;
		@Nullable public final Object data;

		public WeekViewEvent(double startHour, double endHour, String title, int color, @Nullable Object data) {
			this.startHour = startHour;
			this.endHour = endHour;
			this.title = title;
			this.color = color;
			this.data = data;
		}

		/**
		 * @return true if the two events share some time
		 */
		public boolean overlaps(WeekViewEvent other) {
			return startHour < other.endHour && other.startHour < endHour;
		}
	}

	public abstract int getDayCount();

	public abstract CalendarDate getDay(int index);

	/**
	 * @return the events drawn in the hours grid of the day
	 */
	public abstract List<WeekViewEvent> getTimedEvents(int index);

	/**
	 * @return the events shown in the header of the day (all day events, due dates)
	 */
	public abstract List<WeekViewEvent> getAllDayEvents(int index);

	public abstract boolean isToday(int index);

	/**
	 * @return the current hour of the day, with the minutes as fraction
	 */
	public abstract double getInitialHour();

	public abstract void onEventClick(WeekViewEvent event);
}
