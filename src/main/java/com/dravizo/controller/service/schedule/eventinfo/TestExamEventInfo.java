/*
 * Holds one non-null UserEvent, fixed at construction and handed back unchanged by getUserEvent;
 * it stores nothing else.
 */
package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * A test or exam of the user's schedule.
 */
public class TestExamEventInfo {
	
	@NonNull
	private final UserEvent userEvent;
	
	public TestExamEventInfo(@NonNull UserEvent userEvent) {
		this.userEvent = userEvent;
	}
	
	@NonNull
	public UserEvent getUserEvent() {
		return this.userEvent;
	}
	
}
