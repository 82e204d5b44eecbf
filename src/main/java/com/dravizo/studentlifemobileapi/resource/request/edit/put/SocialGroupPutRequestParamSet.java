/*
 * Builds the PUT for one social group. The constructor's id fills the path, and four integer
 * params make up the body. The inherited base class prints the body through
 * fillListWithRequestEditParams and treats 200 as success.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.put;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Joins, leaves or sets the user's options of a social group
 */
public class SocialGroupPutRequestParamSet extends AbstractPutRequestParamSet<SocialGroup> {

	/**
	 * Private, so only the constructor below gives it a value.
	 */
	private final HTTPRequestPathIntegerParam id = new HTTPRequestPathIntegerParam();
	/**
	 * join and leave are separate integer params, and nothing here stops both from being set at
	 * once.
	 */
	public final HTTPRequestEditIntegerParam join = new HTTPRequestEditIntegerParam("join");
	public final HTTPRequestEditIntegerParam leave = new HTTPRequestEditIntegerParam("leave");
	public final HTTPRequestEditIntegerParam is_membership_visible = new HTTPRequestEditIntegerParam("is_membership_visible");
	public final HTTPRequestEditIntegerParam receive_notification = new HTTPRequestEditIntegerParam("receive_notification");

	/**
	 * For example, an id of 11 becomes the value of the path param.
	 */
	public SocialGroupPutRequestParamSet(int resourceId) {
		this.id.setValue(resourceId);
	}

	/**
	 * The group id is the only path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.id);
	}

	/**
	 * Body params in the order the printer receives them: join, leave, then the two option params.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.join);
		paramsList.add(this.leave);
		paramsList.add(this.is_membership_visible);
		paramsList.add(this.receive_notification);
	}
}
