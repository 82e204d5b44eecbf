/*
 * Holds the params of a GET request for social post categories: only a start-end range in the path
 * and a types filter in the query string, both set by the caller.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Social post categories, by range
 */
public class SocialPostCategoryGetRequestParamSet extends AbstractGetRequestParamSet<SocialPostCategory> {

	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * Integer typed, so types 3 is sent as &types=3; a comma separated list cannot be held here,
	 * unlike the string types of the user calendar request.
	 */
	public final HTTPRequestQueryStringIntegerParam types = new HTTPRequestQueryStringIntegerParam("types");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.types);
	}
}
