/*
 * Holds the parameters for reading channel membership requests. There is one integer id in the
 * path and one integer request_type in the query string, and each is registered by its own hook
 * for the base class to use.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;

import java.util.List;

/**
 * Channel membership requests: one by id, or the invitations sent to the user (request_type 2)
 */
public class ChannelMembershipRequestGetRequestParamSet extends AbstractGetRequestParamSet<ChannelMembershipRequest> {

	/**
	 * Needed only for the single-request form; the list form relies on request_type instead.
	 */
	public final HTTPRequestPathIntegerParam request_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestQueryStringIntegerParam request_type = new HTTPRequestQueryStringIntegerParam("request_type");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.request_id);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.request_type);
	}
}
