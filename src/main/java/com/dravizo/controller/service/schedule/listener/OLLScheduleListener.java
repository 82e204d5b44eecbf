package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

public interface OLLScheduleListener {
	
	/**
	 * Called when a calendar starts (true) or stops (false) being modified
	 */
	void calendarModificationOnGoing(int calendarId, boolean onGoing);
	
	/**
	 * Called when the cached schedule data must be read again
	 */
	void scheduleDBCacheInvalidated();
	
	/**
	 * Called when the user's school courses changed
	 */
	void schoolCoursesChanged();
	
	/**
	 * Called when the schedule sync started or ended
	 */
	void syncingStatusChanged();
	
	void userCalendarAdded(UserCalendar calendar);
	
	void userCalendarChanged(@NonNull UserCalendar calendar);
	
	void userCalendarRemoved(int calendarId);
	
	void userEventChanged(UserEvent userEvent);
	
	void userEventRemoved(int userEventId);
	
}
