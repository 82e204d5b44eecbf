package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a school course
 */
public final class SchoolCourse extends AbstractResource {

	public final int id;
	/**
	 * local identifier to be used to join the school course with other objects
	 */
	public int local_id;
	public final String course_name;
	public final String course_code;
	public final int status;
	@Nullable
	public final String course_description;

	@NonNull
	public final List<SchoolCourseTime> time_info;

	public final List<SchoolCourseExtraInfo> extra_info;

	/**
	 * Creates a new instance that is not from the API
	 */
	public SchoolCourse(int customLocalId, String course_name, String course_code, @Nullable String course_description) {
		// Courses built locally have no server id or status, so both are zero and only local_id
		// identifies them.
		this.id = 0;
		this.local_id = customLocalId;
		this.course_name = course_name;
		this.course_code = course_code;
		this.status = 0;
		this.course_description = course_description;
		this.time_info = new ArrayList<>();
		this.extra_info = new ArrayList<>();
	}

	public SchoolCourse(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}

	public SchoolCourse(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		// When the payload has no local_id, the server id doubles as the local id, so API courses
		// join on their own id.
		this.local_id = Utils.getJSONOptionalInteger(json_object, "local_id", this.id);
		this.course_name = json_object.getString("course_name");
		this.course_code = json_object.getString("course_code");
		this.status = json_object.getInt("status");
		this.course_description = Utils.getJSONOptionalString(json_object, "course_description");
		// A missing time_info key yields an empty list rather than null, keeping the @NonNull
		// promise; a present but non-array value throws JSONException.
		this.time_info = json_object.has("time_info") ? ResourceFactory.createResourcesListFromJSON(SchoolCourseTime.class, json_object.getJSONArray("time_info")) : new ArrayList<SchoolCourseTime>();
		this.extra_info = json_object.has("extra_info") ? ResourceFactory.createResourcesListFromJSON(SchoolCourseExtraInfo.class, json_object.getJSONArray("extra_info")) : new ArrayList<SchoolCourseExtraInfo>();
	}

	/**
	 * @return returns whether or not the school course is an on-going course, which means none of its time information has a day of week
	 */
	public boolean isOnGoing() {
		for (SchoolCourseTime timeInfo : this.time_info) {
			// A day_of_week of -1 marks a time entry with no weekday; one weekly entry makes the
			// course not on-going, and an empty time_info counts as on-going.
			if (timeInfo.day_of_week != -1) {
				return false;
			}
		}
		return true;
	}
}
