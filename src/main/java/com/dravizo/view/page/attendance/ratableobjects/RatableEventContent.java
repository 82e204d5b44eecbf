package com.dravizo.view.page.attendance.ratableobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.Event;

/**
 * Rating content of an event: its title, its host and the host image
 */
class RatableEventContent extends RatableItemContent<Event> {

	RatableEventContent(@NonNull Event event) {
		super(event, event.title, event.store_name, event.getHostThumbImageUrl(), null, true, event.user_rating_percent, event.user_feedback_text);
	}
}
