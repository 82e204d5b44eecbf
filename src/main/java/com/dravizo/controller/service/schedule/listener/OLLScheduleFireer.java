/*
 * Fans each OLLScheduleListener call out to the listeners held by its EventFireer base, in the
 * order getListeners gives them, passing the arguments unchanged. Because it also implements
 * OLLScheduleListener, one instance can be handed to any code that reports schedule changes as if
 * it were a single listener.
 */
package com.dravizo.controller.service.schedule.listener;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.EventFireer;

/**
 * Broadcasts the schedule changes to every registered listener.
 */
public class OLLScheduleFireer extends EventFireer<OLLScheduleListener> implements OLLScheduleListener {
	
	/**
	 * Each method here loops over getListeners and calls the same method on every listener, so a
	 * method added to the interface needs its own matching loop.
	 */
	@Override
	public void calendarModificationOnGoing(int calendarId, boolean onGoing) {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.calendarModificationOnGoing(calendarId, onGoing);
		}
	}
	
	@Override
	public void scheduleDBCacheInvalidated() {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.scheduleDBCacheInvalidated();
		}
	}
	
	@Override
	public void schoolCoursesChanged() {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.schoolCoursesChanged();
		}
	}
	
	@Override
	public void syncingStatusChanged() {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.syncingStatusChanged();
		}
	}
	
	/**
	 * The calendar and event objects are passed on as they are, so every listener receives the
	 * very same instance.
	 */
	@Override
	public void userCalendarAdded(UserCalendar calendar) {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.userCalendarAdded(calendar);
		}
	}
	
	@Override
	public void userCalendarChanged(@NonNull UserCalendar calendar) {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.userCalendarChanged(calendar);
		}
	}
	
	@Override
	public void userCalendarRemoved(int calendarId) {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.userCalendarRemoved(calendarId);
		}
	}
	
	@Override
	public void userEventChanged(UserEvent userEvent) {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.userEventChanged(userEvent);
		}
	}
	
	@Override
	public void userEventRemoved(int userEventId) {
		for(OLLScheduleListener listener : this.getListeners()) {
			listener.userEventRemoved(userEventId);
		}
	}
	
}
