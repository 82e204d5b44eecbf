package com.jalladex.controller.service.wall;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.schedule.ScheduleController;

/**
 * The part of REService that holds the user's schedule: courses, events and the calendars synced
 * with the device. Pages reach the one schedule controller under the names of its roles.
 */
public class WallController {

	@NonNull private final REService service;
	@Nullable private ScheduleController scheduleController;

	public WallController(@NonNull REService service) {
		this.service = service;
	}

	/**
	 * The schedule (and its database) is set up on first use.
	 */
	@NonNull
	public synchronized ScheduleController getScheduleController() {
		if (scheduleController == null) {
			scheduleController = new ScheduleController(service);
		}
		return scheduleController;
	}

	/** Reads calendars and courses. */
	@NonNull
	public ScheduleController getCalendarQueries() {
		return getScheduleController();
	}

	/** Creates and changes calendars and class times. */
	@NonNull
	public ScheduleController getCalendarCommands() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getCalendarManager() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getCalendarController() {
		return getScheduleController();
	}

	/** The calendars and courses last read. */
	@NonNull
	public ScheduleController getLocalCache() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getScheduleModel() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getScheduleLoader() {
		return getScheduleController();
	}

	/** Syncs the schedule with the web service. */
	@NonNull
	public ScheduleController getSyncController() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getSyncManager() {
		return getScheduleController();
	}

	/** Syncs the user's own schedule with the web service. */
	@NonNull
	public ScheduleController getUserSync() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getCourseSync() {
		return getScheduleController();
	}

	/** Reads the user's events. */
	@NonNull
	public ScheduleController getReader() {
		return getScheduleController();
	}

	/** Saves changes of the user's events. */
	@NonNull
	public ScheduleController getWriter() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getEditor() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getActionQueue() {
		return getScheduleController();
	}

	/** Sends calendar subscriptions and changes. */
	@NonNull
	public ScheduleController getRequestManager() {
		return getScheduleController();
	}

	/** The user's stored events. */
	@NonNull
	public ScheduleController getUserEventStore() {
		return getScheduleController();
	}

	/** The user's calendars last read. */
	@NonNull
	public ScheduleController getCalendarsCache() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getAssignmentsCache() {
		return getScheduleController();
	}

	@NonNull
	public ScheduleController getScheduleManager() {
		return getScheduleController();
	}

	/** The user's due dates. */
	@NonNull
	public ScheduleController getAssignmentsManager() {
		return getScheduleController();
	}
}
