/*
 * Keeps the events whose type is in the chosen set, or any type while none is chosen, and with
 * upcomingOnly only those not yet ended, then sorts them by start. Types only add up across
 * setType and setTypes calls; nothing removes one.
 */
package com.jalladex.controller.service.schedule.provider.reader.filters;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Selects among the user's events by type and, if asked, only the ones not ended yet, sorted by
 * start.
 */
public final class EventFilter {

	private final Set<Integer> types = new TreeSet<>();
	private boolean upcomingOnly;

	public EventFilter setType(int type) {
		types.add(type);
		return this;
	}

	public EventFilter setTypes(@NonNull int... types) {
		for (int type : types) {
			this.types.add(type);
		}
		return this;
	}

	public EventFilter setUpcomingOnly(boolean upcomingOnly) {
		this.upcomingOnly = upcomingOnly;
		return this;
	}

	@NonNull
	public List<UserEvent> filter(@NonNull List<UserEvent> events) {
		List<UserEvent> result = new ArrayList<>();
		// Event times are in seconds, so the current millis are divided by 1000; an event ending
		// in the current second is still kept.
		long nowSeconds = System.currentTimeMillis() / 1000;
		for (UserEvent event : events) {
			if ((types.isEmpty() || types.contains(event.type)) && (!upcomingOnly || event.end >= nowSeconds)) {
				result.add(event);
			}
		}
		// Collections.sort is stable, so events with equal starts keep their input order.
		Collections.sort(result, new Comparator<UserEvent>() {
			@Override
			public int compare(UserEvent a, UserEvent b) {
				return Long.compare(a.start, b.start);
			}
		});
		return result;
	}
}
