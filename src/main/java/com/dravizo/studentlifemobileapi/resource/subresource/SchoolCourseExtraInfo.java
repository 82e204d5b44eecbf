package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra information of a school course for one term: its grading mode and final grade
 */
public class SchoolCourseExtraInfo extends AbstractResource.AbstractSubResource {

	public final int school_term_id;
	public final String grading_mode_str;
	public final String final_grade;

	public SchoolCourseExtraInfo(JSONObject o) throws JSONException {
		super(o);

		this.school_term_id = o.getInt("school_term_id");
		this.grading_mode_str = Utils.getJSONOptionalString(o, "grading_mode_str", "");
		this.final_grade = Utils.getJSONOptionalString(o, "final_grade", "");
	}
}
