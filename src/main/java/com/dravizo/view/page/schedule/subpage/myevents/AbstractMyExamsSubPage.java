/*
 * Lists exams as raw UserEvent items limited to a set of courses. fetchItemsList first fills a
 * CourseNamesStore, then asks the schedule manager for all exam times, so the filter and category
 * label can look up course names. An exam is shown only when its extra_id resolves to a name, and
 * that name becomes its category label.
 */
package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;

import java.util.List;
import java.util.Set;

public abstract class AbstractMyExamsSubPage extends AbstractMyEventsListingSubPage<UserEvent> {
	
	/**
	 * Filled on each fetch and read by isDisplayableEntry and getCategoryText, which run only
	 * after the fetch completes.
	 */
	private final CourseNamesStore courseNamesStore;
	
	AbstractMyExamsSubPage(MainView mainView, @NonNull Set<Integer> courseIds) {
		super(mainView);
		this.courseNamesStore = new CourseNamesStore(mainView, courseIds);
	}
	
	
	@Override
	protected int getEmptyStateTextResId() {
		return R.string.exams_empty_placeholder_text;
	}
	
	@Override
	protected int getEmptyStateDrawableResId() {
		return R.drawable.empty_exams_quiz;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.exams_and_quizzes;
	}
	
	@Override
	protected int getNewUserEventType() {
		return 12;
	}
	
	@Override
	protected boolean isItemAllDay(@NonNull UserEvent itemStartTimeMilis) {
		// An all-day exam counts as upcoming for the whole day it starts.
		return itemStartTimeMilis.is_all_day;
	}
	
	@Override
	protected boolean isDisplayableEntry(@NonNull UserEvent item) {
		int courseId = item.extra_id;
		return this.courseNamesStore.getCourseName(courseId) != null;
	}
	
	@Override
	protected void fetchItemsList(final CallbackNN<List<UserEvent>> callback) {
		this.courseNamesStore.fetch(new Callback<Void>() {
			@Override
			public void result(@Nullable Void v) {
				// Exams are requested only after course names are loaded, because filtering
				// depends on them.
				AbstractMyExamsSubPage.this.controller.getScheduleManager().getAllExamTimes(callback);
			}
		});
	}
	
	@Override
	protected String getCategoryText(@NonNull UserEvent item) {
		int courseId = item.extra_id;
		String courseName = this.courseNamesStore.getCourseName(courseId);
		// Falls back to an empty label instead of null when the course is unknown.
		return courseName != null ? courseName : "";
	}
	
	@Override
	protected long getItemStartTimeMillis(@NonNull UserEvent item) {
		// The start is stored in seconds; for example, 90 becomes 90000 ms.
		return item.start * 1000L;
	}
	
	@Override
	protected long getItemLastEditEpochSeconds(@NonNull UserEvent item) {
		return item.last_edit_time;
	}
	
	@NonNull
	@Override
	protected UserEvent getItemAsUserEvent(@NonNull UserEvent item) {
		return item;
	}
	
	
}
