/*
 * Shows only the assignments attached to one course, identified by courseId. New assignments
 * created here start as type 8 and are linked to that course.
 */
package com.jalladex.view.list.dueDates;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentItem;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.view.MainViewManager;

public class SingleCourseAssignmentsPage extends AllAssignmentsPage
{
	private final int courseId;
	
	public SingleCourseAssignmentsPage(MainViewManager mainView, int courseId)
	{
		super(mainView);
		this.courseId = courseId;
	}

	@Override
	protected boolean isIncluded(@NonNull AssignmentItem assignment)
	{
		SchoolCourse course = assignment.course;
		// Assignments with no course attached are dropped.
		return course != null && course.id == courseId;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		return OLLAAppContext.MY_COURSE_ASSIGNMENTS;
	}

	@Override
	protected int getTitleStringResId()
	{
		return R.string.assignments;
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
	
	@Override
	protected Integer getNewItemCourseId()
	{
		// Overrides the base default of null, which leaves the course unset on the edit page.
		return courseId;
	}
	
}
