/*
 * Shows assignments from every course in the given ID set, titles the page Assignments and lets
 * users add new items of type 8. Course names are fetched before the cached list is read, because
 * inclusion depends on the name lookup already being filled.
 */
package com.jalladex.view.list.dueDates;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentItem;
import com.jalladex.utils.NonNullResultCallback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;

import java.util.List;
import java.util.Set;

public class AllCoursesAssignmentsPage extends AllAssignmentsPage
{
	private final CourseNameLookup courseNameLookup;
	
	public AllCoursesAssignmentsPage(MainViewManager mainView, @NonNull Set<Integer> myCourseIDs)
	{
		super(mainView);
		courseNameLookup = new CourseNameLookup(mainView, myCourseIDs);
	}
	
	@Override
	protected boolean isIncluded(@NonNull AssignmentItem assignment)
	{
		int courseID = toUserEvent(assignment).extra_id;
		
		final String courseName = courseNameLookup.getCourseName(courseID);
		// An assignment shows only when its extra_id maps to a loaded course name and it has a
		// course attached. Before the lookup has loaded, the map is empty and nothing passes.
		return courseName != null && assignment.course != null;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		return OLLAAppContext.MY_COURSES_ASSIGNMENTS;
	}
	
	@Override
	protected int getTitleStringResId()
	{
		return R.string.assignments;
	}
	
	@Override
	protected void loadItems(NonNullResultCallback<List<AssignmentItem>> assignmentsCallback)
	{
		courseNameLookup.load(new ResultCallback<Void>()
		{
			@Override
			public void result(@Nullable Void result)
			{
				// This qualified super call reaches the synchronous loader of AllAssignmentsPage
				// only after the course names are in.
				AllCoursesAssignmentsPage.super.loadItems(assignmentsCallback);
			}
		});
	}

	@Override
	protected int getEmptyBodyResId()
	{
		return R.string.assignments_empty_placeholder_text;
	}
	
	@Override
	protected Integer getNewItemTypeId()
	{
		return 8; // assignment type
	}

}
