/*
 * Builds an advisor from a JSON object. id and name are required and throw JSONException when
 * absent, while optString makes email and phone empty strings when missing.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advisor of the user (e.g. academic advisor of a program)
 */
public class Advisor extends AbstractResource {

	public final int id;
	public final String name;
	public final String email;
	public final String phone;

	public Advisor(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.email = jsonObject.optString("email", "");
		this.phone = jsonObject.optString("phone", "");
	}
}
