/*
 * Shows exams for one course. The course-name store is built from a one-element set, and that
 * course id is forced onto new exams.
 */
package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;

import java.util.Collections;

public class MyCourseExamsSubPage extends AbstractMyExamsSubPage {
	
	private final int schoolCourseId;
	
	public MyCourseExamsSubPage(MainView mainView, int schoolCourseId) {
		super(mainView, Collections.singleton(schoolCourseId));
		this.schoolCourseId = schoolCourseId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_COURSE_EXAMS;
	}
	
	@Override
	protected Integer getNewUserEventForcedExtraId() {
		return this.schoolCourseId;
	}
	
	
	@Override
	protected boolean isDisplayableEntry(@NonNull UserEvent item) {
		// An exam needs both a resolved course name and an extra_id equal to this course before it
		// is shown.
		return super.isDisplayableEntry(item) && item.extra_id == this.schoolCourseId;
	}
}
