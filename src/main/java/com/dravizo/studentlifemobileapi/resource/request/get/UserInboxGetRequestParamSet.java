/*
 * Holds the params of a GET request for inbox conversations: an inbox id or a start-end range in
 * the path, and two integer flags in the query string. The overrides add each field to the list
 * the base class supplies; fields left unset give null from paramToString.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.UserInbox;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Inbox conversations: one by id or a range
 */
public class UserInboxGetRequestParamSet extends AbstractGetRequestParamSet<UserInbox> {

	public final HTTPRequestPathIntegerParam inbox_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam blocked_only = new HTTPRequestQueryStringIntegerParam("blocked_only");
	/**
	 * A value of 1 yields &with_other_user_resource=1; only the value is URL encoded, while the
	 * name is written as is.
	 */
	public final HTTPRequestQueryStringIntegerParam with_other_user_resource = new HTTPRequestQueryStringIntegerParam("with_other_user_resource");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.inbox_id);
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.blocked_only);
		paramsList.add(this.with_other_user_resource);
	}
}
