package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;

public abstract class AbstractMyCoursesDueDatesSubPage extends AbstractMyDueDatesSubPage {
	
	
	AbstractMyCoursesDueDatesSubPage(MainView mainView) {
		super(mainView);
	}
	
	
	
	@Override
	protected String getCategoryText(@NonNull TodoEventInfo item) {
		SchoolCourseInfo schoolCourseInfo = item.getAssociatedSchoolCourseInfo();
		// Either the course info or its course can be null, and a gap in either falls back to the
		// type-based due date or assignment label.
		if(schoolCourseInfo != null && schoolCourseInfo.course != null) {
			return schoolCourseInfo.course.course_code;
		}
		return super.getCategoryText(item);
	}
	
	@Override
	protected boolean isDisplayEntriesTime() {
		return false;
	}
	
}
