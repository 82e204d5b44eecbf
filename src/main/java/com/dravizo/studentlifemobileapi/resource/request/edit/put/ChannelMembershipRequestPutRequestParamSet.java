/*
 * Builds the PUT for one channel membership request. The constructor's id fills the path, and the
 * single accept param is the body. The inherited base class prints that body through
 * fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;

import java.util.List;

/**
 * Accepts (1) or declines (0) an invitation to a channel
 */
public class ChannelMembershipRequestPutRequestParamSet extends AbstractPutRequestParamSet<ChannelMembershipRequest> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	/**
	 * An integer param, so the answer is sent as a number under the key accept.
	 */
	public final HTTPRequestEditIntegerParam accept = new HTTPRequestEditIntegerParam("accept");

	public ChannelMembershipRequestPutRequestParamSet(int id) {
		this.id.setValue(id);
	}

	/**
	 * The request id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * accept is the only body param.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.accept);
	}
}
