/*
 * Builds one roster entry from a JSON object; first_name, last_name and is_faculty are all
 * required, so any missing or mistyped key makes the constructor throw JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseRosterItem extends AbstractResource {

	public final String first_name;
	public final String last_name;
	public final boolean is_faculty;

	public CourseRosterItem(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		this.first_name = jsonObject.getString("first_name");
		this.last_name = jsonObject.getString("last_name");
		this.is_faculty = jsonObject.getBoolean("is_faculty");
	}

}
