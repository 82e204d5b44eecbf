/*
 * Parses one course exam sitting from a JSON object, copying each key into a final field. Every
 * key is required, and a missing or mistyped one makes the constructor throw JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCourseExamTime extends AbstractResource {

	public final int id;
	public final int school_course_id;
	public final String course_name;
	public final String course_code;
	public final String instructor_name;
	public final int status;
	public final String section_name;
	public final int type;
	public final String location;
	public final Double latitude;
	public final Double longitude;
	public final int start_time;
	public final int end_time;
	public final String name_start;
	public final String name_end;

	public SchoolCourseExamTime(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.school_course_id = json_object.getInt("school_course_id");
		this.course_name = json_object.getString("course_name");
		this.course_code = json_object.getString("course_code");
		this.instructor_name = json_object.getString("instructor_name");
		this.status = json_object.getInt("status");
		this.section_name = json_object.getString("section_name");
		this.type = json_object.getInt("type");
		this.location = json_object.getString("location");
		// getDouble returns a primitive that is boxed into the Double fields, so latitude and
		// longitude are never null here. The lookup throws if the key is absent or not numeric.
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		// Both times are kept as int values exactly as the JSON gives them. No unit conversion
		// happens here.
		this.start_time = json_object.getInt("start_time");
		this.end_time = json_object.getInt("end_time");
		this.name_start = json_object.getString("name_start");
		this.name_end = json_object.getString("name_end");
	}

}
