/*
 * Lists a student's grades for a set of courses and opens a grade's detail page when a row is
 * tapped. It supplies the grade request and the grade fields that CourseItemsPage needs. Row
 * titles come from each grade's user event in the snapshot.
 */
package com.jalladex.view.course.items.grades;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Grade;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.course.items.CourseItemsPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

import java.util.Set;

public abstract class GradeItemsPage extends CourseItemsPage<Grade> {

	GradeItemsPage(MainViewManager mainViewManager, @NonNull Set<Integer> courseIds) {
		super(mainViewManager, courseIds);
	}

	@Nullable
	@Override
	protected ItemClickListener<AbstractUIBParams> createItemClickListener() {
		return new ItemClickListener<AbstractUIBParams>() {
			@Override
			public void onItemClick(@Nullable AbstractUIBParams params, @NonNull ClickCallback clickCallback) {
				// The row's associated object is the Grade stored by showSnapshot. If none is
				// found, the click is ignored and clickCallback is never completed.
				Grade grade = (Grade) AbstractUIBParams.getAssociatedObject(params);
				if (grade == null) return;
				GradeDetailsPage detailsPage = new GradeDetailsPage(mainView, grade);
				openPage(detailsPage);
				clickCallback.complete();
			}
		};
	}

	@Override
	protected void requestItems(@NonNull Set<Integer> courseIds, GetRequestCallBack<ResourcesListResource<Grade>> items) {
		// All requested course ids go into one request, and CourseItemsPage still drops any grade
		// outside them.
		controller.getAccountController().getAllGrades(courseIds, items);
	}

	@NonNull
	@Override
	final public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_COURSES_GRADES;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.grades;
	}

	@Override
	protected int getEmptyHintResId() {
		return R.string.grades_empty_placeholder_text;
	}

	@Override
	protected int getEmptyIconResId() {
		return R.drawable.ic_grades_empty;
	}

	@Override
	protected int getCourseId(@NonNull Grade item) {
		return item.course_id;
	}

	@Override
	protected String getDateText(@NonNull Grade item) {
		// The row's date slot shows the grade value, not a date.
		return item.grade;
	}

	@Override
	protected String getTitleText(@NonNull Snapshot<Grade> snapshot, @NonNull Grade item) {
		UserEvent event = getUserEvent(snapshot, item);
		// A grade whose user event is missing from the snapshot gets an empty title.
		if (event == null) return "";
		return event.title;
	}

	@Override
	protected int getUserEventId(@NonNull Grade item) {
		return item.user_event_id;
	}

}
