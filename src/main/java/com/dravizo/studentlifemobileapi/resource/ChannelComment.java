package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment of a channel post, or a reply to another comment
 */
public final class ChannelComment extends AbstractChannelPost {

	public ChannelComment(JSONObject json) throws JSONException {
		super(json);
	}
}
