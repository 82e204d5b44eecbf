/*
 * Collects the parameters for listing channel members: a range in the path and, in the query
 * string, a channel id, a post id and a search string. There is no id path param, so members are
 * read only as a range. The two hooks hand the fields to the base class.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;

import java.util.List;

/**
 * Members of a channel, or the members who liked one of its posts
 */
public class ChannelMemberGetRequestParamSet extends AbstractGetRequestParamSet<ChannelMember> {

	/**
	 * This is the only path param. It has no name of its own, so it is found through the path list
	 * alone.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam channel_id = new HTTPRequestQueryStringIntegerParam("channel_id");
	/**
	 * Can be set alongside channel_id or on its own; the class places no rule between the two.
	 */
	public final HTTPRequestQueryStringIntegerParam liked_channel_post_id = new HTTPRequestQueryStringIntegerParam("liked_channel_post_id");
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.channel_id);
		paramsList.add(this.liked_channel_post_id);
		// Query params are registered in field declaration order.
		paramsList.add(this.search_str);
	}
}
