package com.jalladex.controller.service.schedule.listeners;

/**
 * Told about changes of the user's schedule. Every method does nothing unless overridden.
 */
public abstract class ScheduleListener {

	/**
	 * The days' content (events, class times, due dates) changed.
	 */
	public void onScheduleChanged() {}

	/**
	 * The user's calendars (terms, subscriptions) changed.
	 */
	public void onCalendarsChanged() {}

	/**
	 * One calendar was updated; isTimetableEventsUpdated tells whether its events changed too.
	 */
	public void onCalendarUpdated(int calendarId, boolean isTimetableEventsUpdated) {}

	/**
	 * Loading of the schedule from the web service started or ended.
	 */
	public void onScheduleLoadingStateChanged() {}

	/**
	 * A sync of the user's courses started or ended.
	 */
	public void onCourseSyncStateChanged() {}

	/**
	 * The user's courses changed.
	 */
	public void onCoursesChanged() {}
}
