/*
 * Selects what to delete with two query string params, a message id or another user's id, and no
 * path params. The caller sets them through the public fields.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.delete;

import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestQueryStringParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestQueryStringIntegerParam;

import java.util.List;

/**
 * Deletes a chat message, or the conversation with a user
 */
public class UserChatMessageDeleteRequestParamSet extends AbstractDeleteRequestParamSet<UserChatMessage> {

	/**
	 * Neither field is set here; both start as new params named after their query keys.
	 */
	public final HTTPRequestQueryStringIntegerParam message_id = new HTTPRequestQueryStringIntegerParam("message_id");
	public final HTTPRequestQueryStringIntegerParam other_user_id = new HTTPRequestQueryStringIntegerParam("other_user_id");

	@Override
	protected void fillListWithRequestQueryStringParams(List<AbstractHTTPRequestQueryStringParam<?>> paramsList) {
		// Both are listed on every call, whichever one the caller actually set.
		paramsList.add(this.message_id);
		paramsList.add(this.other_user_id);
	}
}
