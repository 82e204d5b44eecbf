package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status of the sync of the courses from an academic account
 */
public class SchoolCourseSync extends AbstractResource {

	public final int course_sync_status;

	public SchoolCourseSync(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.course_sync_status = jsonObject.getInt("course_sync_status");
	}
}
