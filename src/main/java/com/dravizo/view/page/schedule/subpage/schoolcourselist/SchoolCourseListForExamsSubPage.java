package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseExamTimesSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Shows local courses that have exams and allows a server search by text. Exam times are cached
 * per course id so a click can open them without a new request.
 */
@SuppressLint("InflateParams")
public class SchoolCourseListForExamsSubPage extends AbstractSchoolCourseListSubPage {
	
	/**
	 * Keyed by school_course_id. It is filled from the local-course request and checked first on
	 * click.
	 */
	private final Map<Integer, List<SchoolCourseExamTime>> localCourseIdToExamTimeListMap;
	private final Set<Integer> courseWithExamIdSet;
	
	//search results
	private final Map<Integer, List<SchoolCourseExamTime>> searchResultCourseIdToExamTimeListMap;
	
	public SchoolCourseListForExamsSubPage(MainView mainView) {
		super(mainView);
		
		this.localCourseIdToExamTimeListMap = new HashMap<>();
		// courseWithExamIdSet is never cleared; ids are only ever added to it.
		this.courseWithExamIdSet            = new TreeSet<>();
		
		this.searchResultCourseIdToExamTimeListMap = new HashMap<>();
	}
	
	/**
	 * Clears mapToFill and the id set, then groups the exam times by school_course_id. The id set
	 * and the course list each get one entry per distinct course id, in first-seen order. A null
	 * result leaves the map and the id set empty and the course list unchanged.
	 */
	private void setMapWithWSQueryResult(Map<Integer, List<SchoolCourseExamTime>> mapToFill, ResourcesListResource<SchoolCourseExamTime> queryResult, @Nullable Set<Integer> idSetToKeep, @Nullable List<SchoolCourse> courseListToKeep) {
		mapToFill.clear();
		if(idSetToKeep != null) {
			idSetToKeep.clear();
		}
		
		if(queryResult == null) {
			return;
		}
		
		
		for(SchoolCourseExamTime examTime : queryResult.resourcesList) {
			// Example: exams with course ids 5, 5, 7 give map {5:[a,b], 7:[c]}, the ids {5,7} and
			// two synthetic courses.
			List<SchoolCourseExamTime> examTimeList = mapToFill.get(examTime.school_course_id);
			if(examTimeList == null) {
				examTimeList = new ArrayList<>();
				mapToFill.put(examTime.school_course_id, examTimeList);
				if(idSetToKeep != null) {
					idSetToKeep.add(examTime.school_course_id);
				}
				if(courseListToKeep != null) {
					//we can create a new one by setting the course ID, name and code, leaving the description empty
					SchoolCourse course = new SchoolCourse(examTime.school_course_id, examTime.course_name, examTime.course_code, "");
					courseListToKeep.add(course);
				}
			}
						
			//we simply add the exam time in the list
			examTimeList.add(examTime);
		}
	}
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse course, final OLLAUIActionListenerCallback listener) {
		if(course == null) {
			return;
		}
		
		//this is a local course (not found in search) we will have it in the local map
		List<SchoolCourseExamTime> examTimeList = this.localCourseIdToExamTimeListMap.get(course.id);
		if(examTimeList == null) {
			//this is a course found in search, we will have it in the search result map
			//(search result courses are built with the server course id as their local id)
			examTimeList = this.searchResultCourseIdToExamTimeListMap.get(course.local_id);
			
			if(examTimeList == null) {
				//no exam found, do nothing
				return;
			}
		}
		
		this.openPage(new SchoolCourseExamTimesSubPage(this.mainView, examTimeList));
		listener.onUIActionCompleted();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.exams;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EXAM_SEARCH;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_exams_empty_state_text;
	}

	
	@Nullable
	@Override
	protected SearchHandler<SchoolCourse> createSearchHandler() {
		return new SearchHandler<SchoolCourse>() {

			@Override
			public void performSearch(final String searchText, final Callback<List<SchoolCourse>> callback) {
				SchoolCourseListForExamsSubPage.this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(searchText, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {

					@Override
					protected void requestResult(ResourcesListResource<SchoolCourseExamTime> response) {

						//we have the list of exam time we need, however we don't have the corresponding course list
						//the exam times themselves store the course information
						//we will create an artificial course list from the exam times directly
						
						List<SchoolCourse> courseList = new ArrayList<>();
						SchoolCourseListForExamsSubPage.this.setMapWithWSQueryResult(SchoolCourseListForExamsSubPage.this.searchResultCourseIdToExamTimeListMap, response, null, courseList);

						callback.result(courseList);
					}
				});
			}
			
			@Override
			public int getNoSearchResultTextResId() {
				return R.string.no_exam_times_found;
			}
		};
	}
	
	@Override
	protected boolean passesFilter(@NonNull Object item) {
		// Matches the course's id against the ids that have exams, gathered in
		// getFilteredItemList.
		return (item instanceof SchoolCourseInfo) && ((SchoolCourseInfo)item).course != null && this.courseWithExamIdSet.contains(((SchoolCourseInfo)item).course.id);
	}
	
	@Override
	protected void getFilteredItemList(final List<Object> rawLocalItemList, final Callback<List<Object>> callback) {
		//we need to do a request to the web service to know which courses have exams
		
		Set<Integer> localCourseIdSet = new TreeSet<>();
		// Null entries and entries without a course add nothing to the request set.
		for(SchoolCourseInfo courseInfo : (List<SchoolCourseInfo>)(List<?>)rawLocalItemList) {
			if(courseInfo == null || courseInfo.course == null) {
				continue;
			}
			localCourseIdSet.add(courseInfo.course.id);
		}
		
		this.controller.getWebserviceAPISubController().getSchoolCourseExamTimes(localCourseIdSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {

			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseExamTime> response) {
				
				SchoolCourseListForExamsSubPage.this.setMapWithWSQueryResult(SchoolCourseListForExamsSubPage.this.localCourseIdToExamTimeListMap, response, SchoolCourseListForExamsSubPage.this.courseWithExamIdSet, null);
				// Calling super only after the response arrives ensures passesFilter sees this
				// response's ids.
				SchoolCourseListForExamsSubPage.super.getFilteredItemList(rawLocalItemList, callback);
			}
		});
	}

}
