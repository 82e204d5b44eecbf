package com.jalladex.controller.service.wall;

import androidx.annotation.NonNull;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.schedule.ScheduleController;

/**
 * The part of REService that holds the user's schedule: courses, events and the calendars synced
 * with the device. Pages reach the one schedule controller under the names of its roles.
 */
public class WallController {

	@NonNull private final ScheduleController scheduleController;

	public WallController(@NonNull REService service) {
		scheduleController = new ScheduleController(service);
	}

	@NonNull
	public ScheduleController getScheduleController() {
		return scheduleController;
	}

	/** Reads calendars and courses. */
	@NonNull
	public ScheduleController getCalendarQueries() {
		return scheduleController;
	}

	/** Creates and changes calendars and class times. */
	@NonNull
	public ScheduleController getCalendarCommands() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getCalendarManager() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getCalendarController() {
		return scheduleController;
	}

	/** The calendars and courses last read. */
	@NonNull
	public ScheduleController getLocalCache() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getScheduleModel() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getScheduleLoader() {
		return scheduleController;
	}

	/** Syncs the schedule with the web service. */
	@NonNull
	public ScheduleController getSyncController() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getSyncManager() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getCourseSync() {
		return scheduleController;
	}

	/** Reads the user's events. */
	@NonNull
	public ScheduleController getReader() {
		return scheduleController;
	}

	/** Saves changes of the user's events. */
	@NonNull
	public ScheduleController getWriter() {
		return scheduleController;
	}

	@NonNull
	public ScheduleController getActionQueue() {
		return scheduleController;
	}

	/** Sends calendar subscriptions and changes. */
	@NonNull
	public ScheduleController getRequestManager() {
		return scheduleController;
	}

	/** The user's due dates. */
	@NonNull
	public ScheduleController getAssignmentsManager() {
		return scheduleController;
	}
}
