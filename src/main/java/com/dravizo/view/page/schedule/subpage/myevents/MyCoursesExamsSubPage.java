/*
 * Shows exams across the given set of courses, with new exams getting no forced course id.
 */
package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.view.MainView;

import java.util.Set;

public class MyCoursesExamsSubPage extends AbstractMyExamsSubPage {
	
	public MyCoursesExamsSubPage(MainView mainView, @NonNull Set<Integer> courseIds) {
		super(mainView, courseIds);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_COURSES_EXAMS;
	}
	
	
	@Override
	protected boolean isDisplayableEntry(@NonNull UserEvent item) {
		// Also drops events whose extra_id is zero or negative, even when the store holds a name
		// for that id.
		return super.isDisplayableEntry(item) && item.extra_id > 0;
	}
	
}
