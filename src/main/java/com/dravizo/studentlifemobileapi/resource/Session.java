/*
 * Wraps the session id parsed from JSON, given either as raw text or as a parsed object. The id is
 * kept as a string.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session extends AbstractResource {

	public final String id;

	public Session(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}

	public Session(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getString("id");
	}

}
