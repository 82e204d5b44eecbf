/*
 * Parses a friend request from JSON text or object, with id, user_id and message required and the
 * other party's user nested when present.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class FriendRequest extends AbstractResource{
	
	public final int id;
	public final int user_id;
	public final String message;
	public final User other_user;
	/**
	 * When the request was sent (epoch seconds), 0 when unknown
	 */
	public final long time_sent;
	

	public FriendRequest(String process) throws JSONException {
		this(new JSONObject(process));
	}
	
	public FriendRequest(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		this.id = jsonObject.getInt("id");
		this.user_id = jsonObject.getInt("user_id");
		this.message = jsonObject.getString("message");
		// optLong never throws, so a missing or non-numeric time_sent becomes 0.
		this.time_sent = jsonObject.optLong("time_sent", 0L);
		// other_user is only parsed when the key exists; otherwise it stays null.
		if (jsonObject.has("other_user")) {
			this.other_user = new User(jsonObject.getJSONObject("other_user"));
		}
		else {
			this.other_user = null;
		}
	}

}
