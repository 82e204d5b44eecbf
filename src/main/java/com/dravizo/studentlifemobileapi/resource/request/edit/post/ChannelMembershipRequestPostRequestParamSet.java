/*
 * Builds the POST that creates a ChannelMembershipRequest for the channel whose id the caller
 * sets.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;

import java.util.List;

/**
 * Asks to join a channel
 */
public class ChannelMembershipRequestPostRequestParamSet extends AbstractPostRequestParamSet<ChannelMembershipRequest> {

	/**
	 * The only body param; left unset, it stays null.
	 */
	public final HTTPRequestEditIntegerParam channel_id = new HTTPRequestEditIntegerParam("channel_id");

	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.channel_id);
	}
}
