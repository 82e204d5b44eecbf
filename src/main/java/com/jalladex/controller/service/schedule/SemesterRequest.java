package com.jalladex.controller.service.schedule;

import androidx.annotation.Nullable;

/**
 * What a new or changed term (a calendar of the user) is given: its name, color and active dates
 * (in millis). Fields left unset keep their value.
 */
public abstract class SemesterRequest {

	@Nullable public Integer color;
	@Nullable public String name;
	@Nullable public Long startTime;
	@Nullable public Long endTime;

	public SemesterRequest setColor(@Nullable Integer color) {
		this.color = color;
		return this;
	}

	public SemesterRequest setName(@Nullable String name) {
		this.name = name;
		return this;
	}

	public SemesterRequest setStartTime(long startTime) {
		this.startTime = startTime;
		return this;
	}

	public SemesterRequest setEndTime(long endTime) {
		this.endTime = endTime;
		return this;
	}
}
