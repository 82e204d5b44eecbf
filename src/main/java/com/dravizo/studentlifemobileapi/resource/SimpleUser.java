package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a user object
 * This class is used to parse school users (from the school-users end point)
 */
public class SimpleUser extends AbstractResource {

	public final int id;
	public final String username;
	public final String avatar_thumb_url;

	/**
	 * Builds a user without a JSON source, so the superclass is not given any payload.
	 */
	public SimpleUser(int id, String username, String avatar_thumb_url) {
		this.id = id;
		this.username = username;
		this.avatar_thumb_url = avatar_thumb_url;
	}

	/**
	 * Unlike the other resources this does not pass the JSON to the superclass constructor.
	 */
	public SimpleUser(JSONObject json_object) throws JSONException {
		this.id = json_object.getInt("id");
		this.username = json_object.getString("username");
		this.avatar_thumb_url = json_object.getString("avatar_thumb_url");
	}

}
