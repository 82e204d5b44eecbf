/*
 * Builds the POST that creates a FriendRequest: the target user id goes in the URL path, and no
 * body params are added.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.request.param.AbstractHTTPRequestPathParam;
import com.dravizo.studentlifemobileapi.resource.request.param.HTTPRequestPathIntegerParam;

import java.util.List;

/**
 * Sends a friend request to a user
 */
public class FriendRequestPostRequestParamSet extends AbstractPostRequestParamSet<FriendRequest> {

	/**
	 * Set only in the constructor and private, so the target user cannot change afterwards.
	 */
	private final HTTPRequestPathIntegerParam user_id = new HTTPRequestPathIntegerParam();

	public FriendRequestPostRequestParamSet(int userId) {
		this.user_id.setValue(userId);
	}

	/**
	 * The single path param.
	 */
	@Override
	protected void fillListWithRequestPathParams(List<AbstractHTTPRequestPathParam<?>> paramsList) {
		paramsList.add(this.user_id);
	}
}
