package com.jalladex.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.AbstractChannelPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post of a channel; its comments are ChannelComments
 */
public final class ChannelPost extends AbstractChannelPost implements WallPost {

	public ChannelPost(JSONObject json) throws JSONException {
		super(json);
	}
}
