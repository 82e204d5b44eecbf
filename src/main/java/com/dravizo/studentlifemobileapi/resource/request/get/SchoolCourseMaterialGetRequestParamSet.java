/*
 * Lists the query params for reading course materials: a school id and two strings, one of course
 * ids and one of course codes. Its only constructor sets nsRequest, and only the query string hook
 * is overridden, so it adds no path params of its own.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Course materials of the given courses (comma separated ids or codes)
 */
public class SchoolCourseMaterialGetRequestParamSet extends AbstractGetRequestParamSet<SchoolCourseMaterial> {

	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	/**
	 * Ids and codes are two separate strings. The caller builds each list, and the class does not
	 * check that one or both is set.
	 */
	public final HTTPRequestQueryStringStringParam school_course_ids = new HTTPRequestQueryStringStringParam("school_course_ids");
	public final HTTPRequestQueryStringStringParam school_course_codes = new HTTPRequestQueryStringStringParam("school_course_codes");

	public SchoolCourseMaterialGetRequestParamSet(boolean nsRequest) {
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.school_course_ids);
		paramsList.add(this.school_course_codes);
	}
}
