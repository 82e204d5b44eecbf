package com.dravizo.view.uicomponents.timetable.weekview;

import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.controller.service.schedule.Day;

import java.util.List;

/**
 * Gives a WeekView its days and the time slots shown in each day
 */
public abstract class WeekViewAdapter {

	//the view drawing the week, redrawn when the data changes
	@Nullable
	private View weekView;

	public abstract int getDayCount();

	public abstract Day getDay(int dayIndex);

	/**
	 * @return the time slots of the day drawn in the hours grid
	 */
	public abstract List<TimeSlot> getTimeSlotsForDay(int dayIndex);

	/**
	 * @return the time slots of the day shown in the header (all day events, todos)
	 */
	public abstract List<TimeSlot> getSpecialHeaderTimeSlotsForDay(int dayIndex);

	public abstract void timeslotClicked(TimeSlot timeSlotClicked);

	public abstract boolean isToday(int dayIndex);

	/**
	 * @return the current hour of day, with the minutes as fraction
	 */
	public abstract double getCurrentHourOfDay();

	void setWeekView(@Nullable View weekView) {
		this.weekView = weekView;
	}

	/**
	 * Redraws the week view with the current data
	 */
	public void notifyDataSetChanged() {
		if (this.weekView != null) {
			this.weekView.postInvalidate();
		}
	}

	/**
	 * An event drawn in the week view, from startHour to endHour of its day
	 */
	public static class TimeSlot {

		public final double startHour;
		public final double endHour;
		public final String name;
		public final int backgroundColor;
		@Nullable
		public final Object associatedObject;

		public TimeSlot(double startHour, double endHour, String name, int backgroundColor, @Nullable Object associatedObject) {
			this.startHour = startHour;
			this.endHour = endHour;
			this.name = name;
			this.backgroundColor = backgroundColor;
			this.associatedObject = associatedObject;
		}

		/**
		 * @return true if the two time slots overlap
		 */
		public boolean intersects(TimeSlot other) {
			return this.startHour < other.endHour && other.startHour < this.endHour;
		}
	}
}
