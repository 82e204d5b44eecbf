package com.jalladex.controller.service.data.calendar.requests.events;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.jalladex.utils.ResultCallback;

import java.util.List;

/**
 * What an event of the user is given when created or changed (times in millis, the alert time
 * before the event). Fields left unset keep their value.
 */
public abstract class UserEventRequest<T extends UserEventRequest<T>> {

	@Nullable public String title;
	@Nullable public String description;
	@Nullable public Boolean allDay;
	@Nullable public Long startTime;
	@Nullable public Long endTime;
	@Nullable public Integer alertTime;
	@Nullable public List<RecurringTimeInformation> recurringTimeInfo;
	public boolean recurringTimeInfoSet;
	@Nullable public String locationName;
	@Nullable public Double latitude;
	@Nullable public Double longitude;
	@Nullable public Integer courseId;
	@Nullable public Integer extraId;
	@Nullable public ResultCallback<UserEvent> callback;

	@SuppressWarnings("unchecked")
	private T self() {
		return (T)this;
	}

	public T setTitle(@Nullable String title) {
		this.title = title;
		return self();
	}

	public T setDescription(@Nullable String description) {
		this.description = description;
		return self();
	}

	public T setAllDay(boolean allDay) {
		this.allDay = allDay;
		return self();
	}

	public T setStartTime(long startTime) {
		this.startTime = startTime;
		return self();
	}

	public T setEndTime(long endTime) {
		this.endTime = endTime;
		return self();
	}

	public T setAlertTime(@Nullable Integer alertTime) {
		this.alertTime = alertTime;
		return self();
	}

	/**
	 * @param recurringTimeInfo null for an event that does not repeat
	 */
	public T setRecurringTimeInfo(@Nullable List<RecurringTimeInformation> recurringTimeInfo) {
		this.recurringTimeInfo = recurringTimeInfo;
		this.recurringTimeInfoSet = true;
		return self();
	}

	public T setLocationName(@Nullable String locationName) {
		this.locationName = locationName;
		return self();
	}

	public T setLatitude(@Nullable Double latitude) {
		this.latitude = latitude;
		return self();
	}

	public T setLongitude(@Nullable Double longitude) {
		this.longitude = longitude;
		return self();
	}

	/**
	 * @param courseId the course a due date or exam is for (0 for none)
	 */
	public T setCourseId(@Nullable Integer courseId) {
		this.courseId = courseId;
		return self();
	}

	/**
	 * @param extraId the item the event is made from (an exam time); the course is then its
	 *                reference
	 */
	public T setExtraId(int extraId) {
		this.extraId = extraId;
		return self();
	}

	/**
	 * @param callback given the saved event, or null when it could not be saved
	 */
	public T setCallback(@Nullable ResultCallback<UserEvent> callback) {
		this.callback = callback;
		return self();
	}
}
