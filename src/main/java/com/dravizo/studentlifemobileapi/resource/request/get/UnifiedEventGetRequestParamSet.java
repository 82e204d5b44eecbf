/*
 * Holds the params of a GET request for unified events: a start-end range in the path and one
 * integer flag in the query string. It has no constructor of its own, so nsRequest keeps the base
 * class default.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Unified events (campus and user events), by range
 */
public class UnifiedEventGetRequestParamSet extends AbstractGetRequestParamSet<UnifiedEvent> {

	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * An integer, not a boolean, so a value of 1 is sent as &verified_attended_only=1.
	 */
	public final HTTPRequestQueryStringIntegerParam verified_attended_only = new HTTPRequestQueryStringIntegerParam("verified_attended_only");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.verified_attended_only);
	}
}
