/*
 * Builds the POST that creates a ChannelPost. The caller sets the channel, the text, image urls
 * and, optionally, a member type and id to post as. The body receives these five params in the
 * order listed below, and nothing is added to the path or query string.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;

import java.util.List;

/**
 * Posts to a channel, as the use-as member when set
 */
public class ChannelPostPostRequestParamSet extends AbstractPostRequestParamSet<ChannelPost> {

	public final HTTPRequestEditIntegerParam channel_id = new HTTPRequestEditIntegerParam("channel_id");
	public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
	/**
	 * Filled as a PrimitiveObjectsArray, which can be built from a List of url strings.
	 */
	public final HTTPRequestEditArrayParam message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");
	/**
	 * Both use-as fields start null, so a post made without setting them carries no member
	 * identity.
	 */
	public final HTTPRequestEditIntegerParam use_as_member_type = new HTTPRequestEditIntegerParam("use_as_member_type");
	public final HTTPRequestEditIntegerParam use_as_member_id = new HTTPRequestEditIntegerParam("use_as_member_id");

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.channel_id);
		paramsList.add(this.message);
		paramsList.add(this.message_image_url_list);
		paramsList.add(this.use_as_member_type);
		paramsList.add(this.use_as_member_id);
	}
}
