package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;

import java.util.List;
import java.util.Set;

public class MyCoursesDueDatesSubPage extends AbstractMyCoursesDueDatesSubPage {
	
	private final CourseNamesStore courseNamesStore;
	
	public MyCoursesDueDatesSubPage(MainView mainView, @NonNull Set<Integer> courseIds) {
		super(mainView);
		
		this.courseNamesStore = new CourseNamesStore(mainView, courseIds);
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_COURSES_ASSIGNMENTS;
	}
	
	
	@Override
	protected boolean isDisplayableEntry(@NonNull TodoEventInfo item) {
		// The name lookup uses extra_id, but an item without associated course info is also
		// excluded.
		int courseId = this.getItemAsUserEvent(item).extra_id;
		return this.courseNamesStore.getCourseName(courseId) != null && item.getAssociatedSchoolCourseInfo() != null;
	}
	
	
	@Override
	protected void fetchItemsList(final CallbackNN<List<TodoEventInfo>> callback) {
		this.courseNamesStore.fetch(new Callback<Void>() {
			@Override
			public void result(@Nullable Void v) {
				MyCoursesDueDatesSubPage.super.fetchItemsList(callback);
			}
		});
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
		return 8;
	}
	
}
