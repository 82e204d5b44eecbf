package com.dravizo.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reaction (like) of the requesting member to a channel post
 */
public final class ChannelPostInteraction extends AbstractResource {

	public final int id;

	public ChannelPostInteraction(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
	}
}
