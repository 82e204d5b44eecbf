/*
 * Builds the parameters for reading channels. An integer id and a range go in the path, and a
 * search string, an is_member filter and the two use-as member values go in the query string.
 * Callers fill the public final fields, and the base class receives them through the two list
 * hooks.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringStringParam;
import com.jalladex.studentlifemobileapi.resource.Channel;

import java.util.List;

/**
 * Channels: one by id, or a range of all channels or of the channels a member belongs to (is_member); asked as the use-as member when set
 */
public class ChannelGetRequestParamSet extends AbstractGetRequestParamSet<Channel> {

	/**
	 * Id and range are both path params. The id is registered first, and neither override checks
	 * that only one of them is set.
	 */
	public final HTTPRequestPathIntegerParam channel_id = new HTTPRequestPathIntegerParam();
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	/**
	 * search_str is the only text param in this set; the others are integers.
	 */
	public final HTTPRequestQueryStringStringParam search_str = new HTTPRequestQueryStringStringParam("search_str");
	public final HTTPRequestQueryStringIntegerParam is_member = new HTTPRequestQueryStringIntegerParam("is_member");
	/**
	 * The type and id of the use-as member are separate fields, each sent under its own query
	 * name.
	 */
	public final HTTPRequestQueryStringIntegerParam use_as_member_type = new HTTPRequestQueryStringIntegerParam("use_as_member_type");
	public final HTTPRequestQueryStringIntegerParam use_as_member_id = new HTTPRequestQueryStringIntegerParam("use_as_member_id");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.channel_id);
		// Both path params are added unconditionally, whether or not a value was stored in them.
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		paramsList.add(this.search_str);
		paramsList.add(this.is_member);
		paramsList.add(this.use_as_member_type);
		paramsList.add(this.use_as_member_id);
	}
}
