/*
 * Parses one school term from JSON. gpa and cgpa are kept as strings, as given, and every key is
 * required or JSONException is thrown.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolTerm extends AbstractResource {

	public final int id;
	public final String name;
	public final String gpa;
	public final String cgpa;

	public SchoolTerm(JSONObject json) throws JSONException {
		super(json);

		this.id = json.getInt("id");
		this.name = json.getString("name");
		this.gpa = json.getString("gpa");
		this.cgpa = json.getString("cgpa");
	}

}
