/*
 * Narrows the grouped school course list to courses that have course material, and opens a
 * course's home page when it is clicked. getFilteredItemList collects the local course codes and
 * asks the web service for material on them. It stores the codes found in the response, and only
 * then passes the raw list to the inherited filtering, where passesFilter checks each item against
 * the stored codes. No search is offered.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseListForMaterialSubPage extends AbstractSchoolCourseListSubPage {
	
	/**
	 * Codes of courses with at least one material entry in the last response. The set is cleared
	 * at the start of every filter pass, so it stays empty until the response arrives.
	 */
	private final Set<String> courseCodeWithMaterialSet;
	
	public SchoolCourseListForMaterialSubPage(MainView mainView) {
		super(mainView);
		
		this.courseCodeWithMaterialSet = new TreeSet<>();
	}
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse course, final OLLAUIActionListenerCallback listener) {
		// The home page is keyed by course id, while the material filter works on course codes.
		this.openPage(new SchoolCourseHomeSubPage(this.mainView, course.id));
		listener.onUIActionCompleted();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.COURSE_MATERIAL_LIST;
	}
	
	@Override
	protected int getEmptyStateTextViewTextResId() {
		return R.string.school_course_material_empty_state_text;
	}
	
	@Nullable
	@Override
	protected SearchHandler<SchoolCourse> createSearchHandler() {
		// Returning null gives this page no search handler.
		return null;
	}
	
	@Override
	protected boolean passesFilter(@NonNull Object item) {
		// Matching is by course_code, so two courses that share a code both pass if either one has
		// material.
		return (item instanceof SchoolCourseInfo) && ((SchoolCourseInfo)item).course != null && this.courseCodeWithMaterialSet.contains(((SchoolCourseInfo)item).course.course_code);
	}
	
	@Override
	protected void getFilteredItemList(final List<Object> rawLocalItemList, final Callback<List<Object>> callback) {
		//we need to do a request to the web service to know which courses have material
		
		this.courseCodeWithMaterialSet.clear();
		
		// A TreeSet drops duplicate codes, so each code is sent once; a null raw list sends an
		// empty set.
		Set<String> courseCodeSet = new TreeSet<>();
		if(rawLocalItemList != null) {
			for(SchoolCourseInfo courseInfo : (List<SchoolCourseInfo>)(List<?>)rawLocalItemList) {
				if(courseInfo.course != null) {
					courseCodeSet.add(courseInfo.course.course_code);
				}
			}
		}

		
		this.controller.getWebserviceAPISubController().getCourseMaterialList(courseCodeSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {

			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseMaterial> response) {
				
				if(response != null) {
					for(SchoolCourseMaterial courseMaterial : response.resourcesList) {
						SchoolCourseListForMaterialSubPage.this.courseCodeWithMaterialSet.add(courseMaterial.course_code);
					}
				}
				
				// Runs only after the set is filled, so passesFilter sees this response's codes. A
				// null response leaves the set empty, and passesFilter then rejects every item.
				SchoolCourseListForMaterialSubPage.super.getFilteredItemList(rawLocalItemList, callback);
			}
		});
	}

}
