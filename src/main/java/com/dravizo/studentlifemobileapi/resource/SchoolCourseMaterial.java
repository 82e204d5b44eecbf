/*
 * Parses one course material entry from a JSON object into four final fields. Each key is
 * required, so a missing id, course_code, title or description makes the constructor throw
 * JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCourseMaterial extends AbstractResource {

	public final int id;
	public final String course_code;
	public final String title;
	public final String description;

	public SchoolCourseMaterial(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.course_code = json_object.getString("course_code");
		this.title = json_object.getString("title");
		this.description = json_object.getString("description");
	}

}
