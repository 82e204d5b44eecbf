/*
 * Reads only the onboarding id from the response; getInt throws JSONException when "id" is
 * missing.
 */
package com.dravizo.studentlifemobileapi.resource;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The onboarding state of the user
 */
public final class UserOnboarding extends AbstractResource {

	public final int id;

	public UserOnboarding(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
	}
}
