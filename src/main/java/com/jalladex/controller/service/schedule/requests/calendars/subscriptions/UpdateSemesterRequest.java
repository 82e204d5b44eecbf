package com.jalladex.controller.service.schedule.requests.calendars.subscriptions;

import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.SemesterRequest;

/**
 * Changes one of the user's calendars, or subscribes the user to a school calendar or
 * unsubscribes them from it.
 */
public final class UpdateSemesterRequest extends SemesterRequest {

	public final int calendarId;
	@Nullable public Boolean subscribed;

	public UpdateSemesterRequest(int calendarId) {
		this.calendarId = calendarId;
	}

	public UpdateSemesterRequest setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
		return this;
	}
}
