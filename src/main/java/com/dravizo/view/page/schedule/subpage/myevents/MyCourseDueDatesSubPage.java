package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;

/**
 * Due dates restricted to one course; new items are created with that course id preset.
 */
public class MyCourseDueDatesSubPage extends AbstractMyCoursesDueDatesSubPage {
	
	private final int courseId;
	
	public MyCourseDueDatesSubPage(MainView mainView, int courseId) {
		super(mainView);
		
		this.courseId = courseId;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_COURSE_ASSIGNMENTS;
	}
	
	
	@Override
	protected Integer getNewUserEventForcedExtraId() {
		return this.courseId;
	}
	
	@Override
	protected boolean isDisplayableEntry(@NonNull TodoEventInfo item) {
		SchoolCourseInfo schoolCourseInfo = item.getAssociatedSchoolCourseInfo();
		// The match is made on the associated course info, not on the event's extra_id.
		return schoolCourseInfo != null && schoolCourseInfo.course != null && schoolCourseInfo.course.id == this.courseId;
	}
	
	@Override
	protected int getEmptyStateTextResId() {
		return R.string.assignments_empty_placeholder_text;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.assignments;
	}
	
	@Override
	protected int getNewUserEventType() {
		// New events created from this page have type 8.
		return 8;
	}
	
	
}
