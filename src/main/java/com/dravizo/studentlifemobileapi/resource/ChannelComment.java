package com.dravizo.studentlifemobileapi.resource;

import com.jalladex.studentlifemobileapi.resource.WallPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment of a channel post, or a reply to another comment
 */
public final class ChannelComment extends AbstractChannelPost implements WallPost {

	public ChannelComment(JSONObject json) throws JSONException {
		super(json);
	}
}
