package com.jalladex.controller.service.schedule.calendar.command.request;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adds class times (each in the calendar set on it) to one of the user's courses and removes
 * others by id.
 */
public final class UpdateSectionTimesRequest {

	public final int courseId;
	@NonNull public List<SchoolCourseTime> times = new ArrayList<>();
	@NonNull public Set<Integer> removedIds = new TreeSet<>();

	public UpdateSectionTimesRequest(int courseId) {
		this.courseId = courseId;
	}

	public UpdateSectionTimesRequest setTimes(@NonNull List<SchoolCourseTime> times) {
		this.times = times;
		return this;
	}

	public UpdateSectionTimesRequest setRemovedIds(@NonNull Set<Integer> removedIds) {
		this.removedIds = removedIds;
		return this;
	}
}
