/*
 * Builds the POST that creates a SocialGroupThread. The caller sets the group id, the message text
 * and image urls, and the body carries them in that order.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.AbstractHTTPRequestEditParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditArrayParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditIntegerParam;
import com.dravizo.studentlifemobileapi.resource.request.edit.param.HTTPRequestEditStringParam;

import java.util.List;

/**
 * Posts a thread in a social group
 */
public class SocialGroupThreadPostRequestParamSet extends AbstractPostRequestParamSet<SocialGroupThread> {

	public final HTTPRequestEditIntegerParam group_id = new HTTPRequestEditIntegerParam("group_id");
	public final HTTPRequestEditStringParam message = new HTTPRequestEditStringParam("message");
	/**
	 * Expects a PrimitiveObjectsArray, for example one built from a List of url strings.
	 */
	public final HTTPRequestEditArrayParam message_image_url_list = new HTTPRequestEditArrayParam("message_image_url_list");

	/**
	 * Only body params are added; the path and query lists are left empty by the base class.
	 */
	@Override
	protected void fillListWithRequestEditParams(@NonNull List<AbstractHTTPRequestEditParam<?>> paramsList) {
		paramsList.add(this.group_id);
		paramsList.add(this.message);
		paramsList.add(this.message_image_url_list);
	}
}
