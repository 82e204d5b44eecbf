package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The features enabled for the school
 */
public class FeatureInfo extends AbstractResource.AbstractSubResource {

	public final boolean campus_wall_enabled;
	public final boolean group_wall_enabled;
	public final boolean campus_events_enabled;
	public final boolean attendance_verification_enabled;

	public FeatureInfo(JSONObject o) throws JSONException {
		super(o);

		this.campus_wall_enabled = o.optBoolean("campus_wall_enabled", false);
		this.group_wall_enabled = o.optBoolean("group_wall_enabled", false);
		this.campus_events_enabled = o.optBoolean("campus_events_enabled", false);
		this.attendance_verification_enabled = o.optBoolean("attendance_verification_enabled", false);
	}
}
