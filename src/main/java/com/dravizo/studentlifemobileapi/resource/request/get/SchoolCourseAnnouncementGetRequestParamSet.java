/*
 * Describes a fetch of SchoolCourseAnnouncement resources: callers fill the public parameter
 * objects, and the base class gathers them through the two fill methods. The path takes either one
 * announcement id or a start–end range. The query narrows results by a single integer course_id or
 * by the string-valued course_ids. Neither authentication nor a request flag is set here, so both
 * come from the base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

public class SchoolCourseAnnouncementGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseAnnouncement> {

	public final HTTPRequestPathIntegerParam course_announcement_id;
	public final HTTPRequestPathIntegerRangeParam start_end;

	public final HTTPRequestQueryStringIntegerParam course_id;
	public final HTTPRequestQueryStringStringParam course_ids;

	public SchoolCourseAnnouncementGetRequestParamSet(){
		super();

		this.course_announcement_id = new HTTPRequestPathIntegerParam();
		this.start_end = new HTTPRequestPathIntegerRangeParam();

		// The names passed here are the query-string keys, so changing them changes what is sent.
		this.course_id = new HTTPRequestQueryStringIntegerParam("course_id");
		this.course_ids = new HTTPRequestQueryStringStringParam("course_ids");
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> requestPathParams) {
		// Adds the id before the range.
		requestPathParams.add(this.course_announcement_id);
		requestPathParams.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> requestQueryStringParams) {
		requestQueryStringParams.add(this.course_id);
		requestQueryStringParams.add(this.course_ids);
	}

}
