package com.jalladex.controller.service.schedule.calendar.command.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.controller.service.schedule.SemesterRequest;
import com.jalladex.utils.ResultCallback;

/**
 * Creates a calendar of the given type (1: a term holding class times) for the user.
 */
public final class CreateSemesterRequest extends SemesterRequest {

	public final int type;
	@Nullable public ResultCallback<UserCalendar> callback;

	public CreateSemesterRequest(int type, @NonNull String name) {
		this.type = type;
		setName(name);
	}

	public CreateSemesterRequest setActiveFrom(long startTime) {
		setStartTime(startTime);
		return this;
	}

	public CreateSemesterRequest setActiveUntil(long endTime) {
		setEndTime(endTime);
		return this;
	}

	/**
	 * @param callback given the created calendar, or null when it could not be created
	 */
	public CreateSemesterRequest withCallback(@Nullable ResultCallback<UserCalendar> callback) {
		this.callback = callback;
		return this;
	}
}
