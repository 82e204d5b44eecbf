/*
 * Gathers the parameters for reading school courses: a course id in the path and, in the query
 * string, a user id and a name. There is only one path param, and the two hooks register the three
 * fields with the base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * School courses: one by id, the courses of a user, or by name
 */
public class SchoolCourseGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourse> {

	public final HTTPRequestPathIntegerParam course_id = new HTTPRequestPathIntegerParam();
	/**
	 * user_id and name are separate filters; nothing here stops both from being set along with
	 * course_id.
	 */
	public final HTTPRequestQueryStringIntegerParam user_id = new HTTPRequestQueryStringIntegerParam("user_id");
	public final HTTPRequestQueryStringStringParam name = new HTTPRequestQueryStringStringParam("name");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		// The sole path param, added whether or not a value was set.
		paramsList.add(this.course_id);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.user_id);
		paramsList.add(this.name);
	}
}
