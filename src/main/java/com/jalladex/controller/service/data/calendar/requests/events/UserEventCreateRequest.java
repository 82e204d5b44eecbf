package com.jalladex.controller.service.data.calendar.requests.events;

import androidx.annotation.NonNull;

/**
 * Creates an event of the user of the given type (UserEvent.UserEventType), times in millis.
 */
public final class UserEventCreateRequest extends UserEventRequest<UserEventCreateRequest> {

	public final int type;

	public UserEventCreateRequest(int type, @NonNull String title, long startTime, long endTime) {
		this.type = type;
		setTitle(title);
		setStartTime(startTime);
		setEndTime(endTime);
	}
}
