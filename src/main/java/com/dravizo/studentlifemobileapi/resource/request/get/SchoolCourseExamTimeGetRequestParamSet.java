/*
 * Holds the query params for reading exam times: a school id, a string of course ids and a course
 * name. The constructor ties the school id to the nsRequest flag, and the query hook then passes
 * all three fields to the base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Exam times of the given courses (comma separated ids) or course name
 */
public class SchoolCourseExamTimeGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseExamTime> {

	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	public final HTTPRequestQueryStringStringParam school_course_ids = new HTTPRequestQueryStringStringParam("school_course_ids");
	public final HTTPRequestQueryStringStringParam name = new HTTPRequestQueryStringStringParam("name");

	/**
	 * Passing 7 sets school_id to 7 and nsRequest to true. Passing null hands null to setValue and
	 * leaves nsRequest false.
	 */
	public SchoolCourseExamTimeGetRequestParamSet(@Nullable Integer schoolIdForNSRequest) {
		this.school_id.setValue(schoolIdForNSRequest);
		this.nsRequest = (schoolIdForNSRequest != null);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.school_course_ids);
		paramsList.add(this.name);
	}
}
