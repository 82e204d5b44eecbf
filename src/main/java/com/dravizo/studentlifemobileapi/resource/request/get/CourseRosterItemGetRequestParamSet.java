/*
 * Describes a GET request for the CourseRosterItem resources of one school course, whose id is a
 * required query-string parameter set at construction.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CourseRosterItem;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

public class CourseRosterItemGetRequestParamSet extends AbstractGetRequestParamSet<CourseRosterItem> {

	/*
	 * query string parameters
	 */
	
	// A valid school course .id
	private final HTTPRequestQueryStringIntegerParam school_course_id;

	
	/**
	 * CourseRosterItemGetRequestParamSet constructor
	 * @param schoolCourseId
	 */
	public CourseRosterItemGetRequestParamSet(int schoolCourseId) {
		// The field is private, so this constructor is the only place the course id is set.
		this.school_course_id = new HTTPRequestQueryStringIntegerParam("school_course_id");
		// The argument is an int, so the parameter always receives a non-null value here.
		this.school_course_id.setValue(schoolCourseId); //mandatory field
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> list) {
		//no path parameters
	}
	
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> list) {
		// The superclass entries come first, then school_course_id. The constructor does not set
		// nsRequest.
		super.fillListWithRequestQueryStringParams(list);
		list.add(this.school_course_id);
	}
}
