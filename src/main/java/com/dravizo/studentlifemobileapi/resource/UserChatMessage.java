/*
 * Holds one chat message, built either from explicit values or from a JSON object whose keys are
 * all required.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserChatMessage extends AbstractResource {
	
	public final int id;
	@Nullable
	public String message_ref_id;
	public final int from_user_id;
	public final String message;
	public final long time;
	public final String image_url;
	public final boolean is_read;
	
	/**
	 * The user_id argument becomes from_user_id; AbstractResource's no-argument constructor runs
	 * because no JSON is involved.
	 */
	public UserChatMessage(int id, @Nullable String message_ref_id, int user_id, int to_user_id, String message, long time, boolean is_received, String image_url, boolean is_read) {
		this.id = id;
		this.message_ref_id = message_ref_id;
		this.from_user_id = user_id;
		this.message = message;
		this.time = time;
		this.image_url = image_url;
		this.is_read = is_read;
	}
	
	public UserChatMessage(JSONObject obj) throws JSONException {
		super(obj);
		
		this.id = obj.getInt("id");
		// getString makes message_ref_id required in JSON, even though the field is nullable and
		// mutable for the value-based constructor.
		this.message_ref_id = obj.getString("message_ref_id");
		this.from_user_id = obj.getInt("from_user_id");
		this.message = obj.getString("message");
		this.time = obj.getLong("time");
		this.image_url = obj.getString("image_url");
		this.is_read = Utils.getJSONBoolean(obj, "is_read");
	}
}
