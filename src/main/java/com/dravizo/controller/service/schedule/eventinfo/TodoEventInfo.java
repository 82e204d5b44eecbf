package com.dravizo.controller.service.schedule.eventinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;

import java.util.Comparator;

/**
 * Represents all information needed to display a user todo.
 */
public class TodoEventInfo {

	/**
	 * Comparator to sort two TodoEventInfo by their start time.
	 */
	public static final Comparator<TodoEventInfo> COMPARATOR = new Comparator<TodoEventInfo>() {

		@Override
		public int compare(TodoEventInfo tei1, TodoEventInfo tei2) {
			if (tei1 == null && tei2 == null){
				return 0;
			}
			if (tei1 == null){
				return 1;
			}
			if (tei2 == null){
				return -1;
			}
			return Long.valueOf(tei1.getTodoTimeMillis()).compareTo(Long.valueOf(tei2.getTodoTimeMillis()));
		}
	};
	
	
	
	private final int eventId;
	private final String todoTitle;
	private final long todoTimeMillis;

	@NonNull
	private final UserEvent userEvent;
	
	@Nullable
	private final SchoolCourseInfo associatedSchoolCourseInfo;
	@Nullable
	private final UserCalendar associatedUserCalendar;
	
	public TodoEventInfo(@NonNull UserEvent userEvent, @Nullable SchoolCourseInfo associatedSchoolCourseInfo, @Nullable UserCalendar associatedUserCalendar) {
		this.userEvent = userEvent;
		this.eventId = userEvent.local_id;
		this.todoTitle = userEvent.title;
		// The 1000L factor makes the product long before it is stored as milliseconds.
		this.todoTimeMillis = userEvent.start*1000L;
		
		this.associatedSchoolCourseInfo = associatedSchoolCourseInfo;
		this.associatedUserCalendar = associatedUserCalendar;
	}

	
	
	@SuppressWarnings("null")
	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null){
			return false;
		}
		// Only eventId counts: two instances with different titles or times but the same id are
		// equal. hashCode hashes the same id so it stays consistent with this.
		return obj instanceof TodoEventInfo && ((TodoEventInfo)obj).eventId == this.eventId;
	}
	@Override
	public int hashCode() {
		return Integer.valueOf(this.eventId).hashCode();
	}

	@Nullable
	public SchoolCourseInfo getAssociatedSchoolCourseInfo() {
		return this.associatedSchoolCourseInfo;
	}
	
	@Nullable
	public UserCalendar getAssociatedUserCalendar() {
		return this.associatedUserCalendar;
	}
	
	public int getEventId() {
		return this.eventId;
	}
	
	public long getTodoTimeMillis() {
		return this.todoTimeMillis;
	}
	
	public String getTodoTitle() {
		return this.todoTitle;
	}




	@NonNull
	public UserEvent getUserEvent() {
		return userEvent;
	}
	
	

	
	
}
