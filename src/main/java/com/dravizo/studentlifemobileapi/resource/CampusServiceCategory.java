/*
 * Reads a service category from JSON. Both id and name are required, so a missing key throws
 * JSONException and no category is built.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category of campus services
 */
public class CampusServiceCategory extends AbstractResource {

	public final int id;
	public final String name;

	public CampusServiceCategory(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
	}
}
