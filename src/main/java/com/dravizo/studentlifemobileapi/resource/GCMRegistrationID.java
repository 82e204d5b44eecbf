/*
 * Wraps a single required string id parsed from a JSON object; a missing id throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class GCMRegistrationID extends AbstractResource {

	public final String id;

	public GCMRegistrationID(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getString("id");
	}

}
