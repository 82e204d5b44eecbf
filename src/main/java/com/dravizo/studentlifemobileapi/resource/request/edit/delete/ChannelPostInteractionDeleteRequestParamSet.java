/*
 * Identifies the like to remove by post id and interaction type in the query string rather than by
 * a path id, so no path params are added.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.ChannelPostInteraction;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Removes the user's like of a channel post
 */
public class ChannelPostInteractionDeleteRequestParamSet extends AbstractDeleteRequestParamSet<ChannelPostInteraction> {

	/**
	 * Public so the caller sets them after construction; no constructor here sets either value.
	 */
	public final HTTPRequestQueryStringIntegerParam channel_post_id = new HTTPRequestQueryStringIntegerParam("channel_post_id");
	public final HTTPRequestQueryStringIntegerParam interaction_type = new HTTPRequestQueryStringIntegerParam("interaction_type");

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		// Both params are always listed, in this order, whatever values they hold.
		paramsList.add(this.channel_post_id);
		paramsList.add(this.interaction_type);
	}
}
