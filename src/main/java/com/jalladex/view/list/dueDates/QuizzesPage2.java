/*
 * Shows the quizzes page for a set of course ids or for a single course id, and reports a
 * different analytics context for each of the two cases.
 */
package com.jalladex.view.list.dueDates;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

import java.util.Collections;
import java.util.Set;

/**
 * The quizzes of the user's courses, or of one course.
 */
public class QuizzesPage2 extends QuizzesPage
{
	/**
	 * Fixed by the constructor used: true only for the course-id constructor, even though that
	 * constructor also passes the parent a one-element set.
	 */
	private final boolean singleCourse;
	
	public QuizzesPage2(MainViewManager mainView, @NonNull Set<Integer> myCourseIDs)
	{
		super(mainView, myCourseIDs);
		singleCourse = false;
	}
	
	public QuizzesPage2(MainViewManager mainView, int courseId)
	{
		super(mainView, Collections.singleton(courseId));
		singleCourse = true;
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		return singleCourse ? OLLAAppContext.MY_COURSE_EXAMS : OLLAAppContext.MY_COURSES_EXAMS;
	}
}
