/*
 * Describes a GET for channel comments as a set of parameter objects. Callers set values on the
 * public fields, and the two overrides hand those fields to the base class, one list for path
 * params and one for query string params. There is one range path param and four integer query
 * params: channel_id and parent_id pick whose comments are read, and the use-as member type and id
 * sit side by side.
 */
package com.dravizo.studentlifemobileapi.resource.request.get;

import com.dravizo.studentlifemobileapi.resource.ChannelComment;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerRangeParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Comments of a channel post, or replies to a comment (parent_id)
 */
public class ChannelCommentGetRequestParamSet extends AbstractGetRequestParamSet<ChannelComment> {

	/**
	 * Takes no name, unlike the query params below, so only its place in the path list ties it to
	 * the request.
	 */
	public final HTTPRequestPathIntegerRangeParam start_end = new HTTPRequestPathIntegerRangeParam();
	public final HTTPRequestQueryStringIntegerParam channel_id = new HTTPRequestQueryStringIntegerParam("channel_id");
	public final HTTPRequestQueryStringIntegerParam parent_id = new HTTPRequestQueryStringIntegerParam("parent_id");
	public final HTTPRequestQueryStringIntegerParam use_as_member_type = new HTTPRequestQueryStringIntegerParam("use_as_member_type");
	public final HTTPRequestQueryStringIntegerParam use_as_member_id = new HTTPRequestQueryStringIntegerParam("use_as_member_id");

	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		// The range is the only path param, so this set has no way to ask for a single comment by
		// id.
		paramsList.add(this.start_end);
	}

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		// Names were fixed in each field's constructor, so this method only decides which fields
		// are passed on; a field not added here is never handed to the base class.
		paramsList.add(this.channel_id);
		paramsList.add(this.parent_id);
		paramsList.add(this.use_as_member_type);
		paramsList.add(this.use_as_member_id);
	}
}
