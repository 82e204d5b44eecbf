/*
 * Builds the POST that records a ChannelPostInteraction: which channel post it targets and which
 * kind of interaction it is, both sent in the json body.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.ChannelPostInteraction;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;

import java.util.List;

/**
 * Likes (interaction_type 1) or flags (2) a channel post
 */
public class ChannelPostInteractionPostRequestParamSet extends AbstractPostRequestParamSet<ChannelPostInteraction> {

	public final HTTPRequestEditIntegerParam channel_post_id = new HTTPRequestEditIntegerParam("channel_post_id");
	/**
	 * An integer code; the class comment gives its known values.
	 */
	public final HTTPRequestEditIntegerParam interaction_type = new HTTPRequestEditIntegerParam("interaction_type");

	/**
	 * The body is the post id, then the interaction type.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.channel_post_id);
		paramsList.add(this.interaction_type);
	}
}
