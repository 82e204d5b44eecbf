/*
 * Parses one grade record from JSON: four required integer ids linking it to a calendar, course
 * and user event, plus the grade itself kept as a string.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade extends AbstractResource {

	public final int id;
	public final int calendar_id;
	public final int course_id;
	public final int user_event_id;
	public final String grade;

	public Grade(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.id = jsonObject.getInt("id");
		this.calendar_id = jsonObject.getInt("calendar_id");
		this.course_id = jsonObject.getInt("course_id");
		this.user_event_id = jsonObject.getInt("user_event_id");
		this.grade = jsonObject.getString("grade");
	}

}
