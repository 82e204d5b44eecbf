package com.jalladex.controller.service.calendar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.controller.service.schedule.data.CalendarDataSource;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the sync of the user's schedule into the phone's calendars: it keeps the host giving the
 * service, and runs the syncs one after the other on its own thread.
 */
abstract class CalendarSyncBase {

	@Nullable private static ServiceHost host;
	private static final Executor executor = Executors.newSingleThreadExecutor();

	CalendarSyncBase(@NonNull ServiceHost host) {
		CalendarSyncBase.host = host;
	}

	/**
	 * The service started: the sync begins following the schedule.
	 */
	public abstract void onStart();

	/**
	 * The service stops: the sync no longer follows the schedule.
	 */
	public abstract void onStop();

	/**
	 * What a sync reads and where it runs.
	 */
	static final class AppServices {

		@NonNull
		static REService getService() {
			return host.getService();
		}

		@NonNull
		static CalendarDataSource getCalendarDataSource() {
			return getService().getWallController().getScheduleController();
		}

		@NonNull
		static Executor getExecutor() {
			return executor;
		}

		static void addListener(@NonNull ScheduleListener listener) {
			getService().getWallController().getScheduleController().addListener(listener);
		}

		static void removeListener(@NonNull ScheduleListener listener) {
			getService().getWallController().getScheduleController().removeListener(listener);
		}
	}

	static final class CalendarLookup {

		/**
		 * @return the user's to-do calendar, the one due dates go in, or null
		 */
		@Nullable
		static UserCalendar getTodoCalendar(@NonNull CalendarDataSource dataSource) {
			for (UserCalendar calendar : dataSource.getUserCalendars()) {
				if (calendar.type == UserCalendar.CALENDAR_TYPE_USER_TODO) return calendar;
			}
			return null;
		}
	}
}
