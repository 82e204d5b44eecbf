/*
 * Wraps a server session identifier parsed from JSON; id is a required string, not an integer.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalSession extends AbstractResource {

	public final String id;
	
	public ExternalSession(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		this.id = jsonObject.getString("id");
	}

}
