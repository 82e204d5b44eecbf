/*
 * Holds the params of a GET request for social groups: a group id or a start-end range in the
 * path, and four optional integer filters in the query string. Callers set the public fields, and
 * the two overrides add each field, in declaration order, to the list the base class supplies.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Social groups: one by id or a range, filtered by calendar, course, store or group type
 */
public class SocialGroupGetRequestParamSet extends AbstractGetRequestParamSet<SocialGroup> {

	public final HTTPRequestPathIntegerParam group_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * Each filter left unset gives null from paramToString, so setting only store_id to 7 yields
	 * &store_id=7 and no text for the other three.
	 */
	public final HTTPRequestQueryStringIntegerParam calendar_id = new HTTPRequestQueryStringIntegerParam("calendar_id");
	public final HTTPRequestQueryStringIntegerParam course_id = new HTTPRequestQueryStringIntegerParam("course_id");
	public final HTTPRequestQueryStringIntegerParam store_id = new HTTPRequestQueryStringIntegerParam("store_id");
	public final HTTPRequestQueryStringIntegerParam group_type = new HTTPRequestQueryStringIntegerParam("group_type");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.group_id);
		paramsList.add(this.start_end);
	}

	/**
	 * Only query params go here; group_id and start_end are path params and render without a name.
	 */
	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.calendar_id);
		paramsList.add(this.course_id);
		paramsList.add(this.store_id);
		paramsList.add(this.group_type);
	}
}
