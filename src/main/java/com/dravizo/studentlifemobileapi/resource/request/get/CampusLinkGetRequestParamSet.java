/*
 * Prepares a GET for campus links, addressed by id or a start-end range in the path. The query can
 * filter by school, a string of link ids, a search string or deep_link. The constructor only
 * records nsRequest on the inherited field; everything else is set through the public params
 * before the request is built.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;

import java.util.List;

/**
 * Campus links: one by id or a range, filtered by school, ids or a search string
 */
public class CampusLinkGetRequestParamSet extends AbstractGetRequestParamSet<CampusLink> {

	public final HTTPRequestPathIntegerParam campus_link_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam school_id = new HTTPRequestQueryStringIntegerParam("school_id");
	/**
	 * campus_link_ids is a single string param, not an array, so several ids must be given as one
	 * string value.
	 */
	public final HTTPRequestQueryStringStringParam campus_link_ids = new HTTPRequestQueryStringStringParam("campus_link_ids");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	public final HTTPRequestQueryStringStringParam deep_link = new HTTPRequestQueryStringStringParam("deep_link");

	/**
	 * nsRequest is a field of a superclass; this class only writes it and never reads it.
	 */
	public CampusLinkGetRequestParamSet(boolean nsRequest) {
		this.nsRequest = nsRequest;
	}

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.campus_link_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.school_id);
		paramsList.add(this.campus_link_ids);
		paramsList.add(this.search_str);
		paramsList.add(this.deep_link);
	}
}
