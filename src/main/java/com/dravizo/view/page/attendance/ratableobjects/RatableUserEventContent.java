package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * Rating content of a user event: its title, location and image
 */
class RatableUserEventContent extends RatableItemContent<UserEvent> {

	RatableUserEventContent(@NonNull UserEvent userEvent) {
		super(userEvent, userEvent.title, userEvent.location, userEvent.image_url, null, true, userEvent.user_rating_percent, userEvent.user_feedback_text);
	}
}
