package com.jalladex.controller.service.schedule.data.assignments;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

/**
 * A due date (to-do) of the user with the course it is for, if any.
 */
public final class AssignmentItem {

	@NonNull public final UserEvent userEvent;
	@Nullable public final SchoolCourse course;

	public AssignmentItem(@NonNull UserEvent userEvent, @Nullable SchoolCourse course) {
		this.userEvent = userEvent;
		this.course = course;
	}
}
