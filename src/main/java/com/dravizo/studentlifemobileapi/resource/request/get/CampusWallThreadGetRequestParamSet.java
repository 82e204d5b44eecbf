/*
 * Describes a GET for campus wall threads: a thread id or a start-end range goes in the path, with
 * post_types, search_str and self_post_only in the query. There is no constructor, so every value
 * is set on the public fields. Both fill methods add all their params each time.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Campus wall threads: one by id or a range, filtered by post types, search string or own posts
 */
public class CampusWallThreadGetRequestParamSet extends AbstractGetRequestParamSet<CampusWallThread> {

	public final HTTPRequestPathIntegerParam thread_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * post_types is one string param, so several types must be given within a single string value.
	 */
	public final HTTPRequestQueryStringStringParam post_types = new HTTPRequestQueryStringStringParam("post_types");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	/**
	 * self_post_only is an integer param, not a boolean one, so the caller passes a number for it.
	 */
	public final HTTPRequestQueryStringIntegerParam self_post_only = new HTTPRequestQueryStringIntegerParam("self_post_only");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.thread_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.post_types);
		paramsList.add(this.search_str);
		paramsList.add(this.self_post_only);
	}
}
