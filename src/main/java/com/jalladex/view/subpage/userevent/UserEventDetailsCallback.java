package com.jalladex.view.subpage.userevent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CourseQuiz;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.subpage.BasePage;

/**
 * Receives the elements a user event links to, from ScheduleController.getLinkedElements: its
 * course (the event's extra_id) and its calendar. Nothing links a user event to its quiz here, so
 * the quiz is always null. Nothing is handed once the page is closed.
 */
public class UserEventDetailsCallback {
	
	@NonNull private final BasePage page;
	@NonNull private final UserEvent event;
	@NonNull private final ResultCallback2<Tuple3<UserCalendar, SchoolCourse, CourseQuiz>> callback;
	
	UserEventDetailsCallback(@NonNull BasePage page, @NonNull UserEvent event, @NonNull ResultCallback2<Tuple3<UserCalendar, SchoolCourse, CourseQuiz>> callback) {
		this.page = page;
		this.event = event;
		this.callback = callback;
	}
	
	public int getCalendarId() {
		return event.calendar_id;
	}
	
	public void result(@Nullable UserCalendar calendar, @Nullable SchoolCourse course) {
		if (page.isKilled()) return;
		callback.result(new Tuple3<UserCalendar, SchoolCourse, CourseQuiz>(calendar, course, null));
	}
}
