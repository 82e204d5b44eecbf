package com.jalladex.controller.service.data.calendar.requests.events;

/**
 * Changes an event of the user (or only its reminder).
 */
public final class UserEventUpdateRequest extends UserEventRequest<UserEventUpdateRequest> {

	public final int eventId;

	public UserEventUpdateRequest(int eventId) {
		this.eventId = eventId;
	}
}
