/*
 * Gives every OLLScheduleListener method an empty body, so a subclass overrides only the callbacks
 * it reacts to and silently ignores the rest.
 */
package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * No-op schedule listener so subclasses override only what they need.
 */
public class OLLScheduleAdapter implements OLLScheduleListener {
	
	/**
	 * A method added to OLLScheduleListener needs an empty body here as well, or every subclass of
	 * this class stops compiling until it implements it.
	 */
	@Override
	public void calendarModificationOnGoing(int calendarId, boolean onGoing) {}
	
	@Override
	public void scheduleDBCacheInvalidated() {}
	
	@Override
	public void schoolCoursesChanged() {}
	
	@Override
	public void syncingStatusChanged() {}
	
	@Override
	public void userCalendarAdded(UserCalendar calendar) {}
	
	@Override
	public void userCalendarChanged(@NonNull UserCalendar calendar) {}
	
	@Override
	public void userCalendarRemoved(int calendarId) {}
	
	@Override
	public void userEventChanged(UserEvent userEvent) {}
	
	@Override
	public void userEventRemoved(int userEventId) {}
	
}
