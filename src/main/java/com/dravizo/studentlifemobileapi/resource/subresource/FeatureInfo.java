package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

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
	/**
	 * The school's help center, null when it has none
	 */
	@Nullable
	public final AppHelpCenterInfo app_help_center_info;

	/**
	 * Addresses of the help center and of its form to submit a request
	 */
	public static class AppHelpCenterInfo extends AbstractResource.AbstractSubResource {
		public final String app_help_center_base_url;
		public final String app_help_center_submit_a_request_url;

		public AppHelpCenterInfo(JSONObject o) {
			this.app_help_center_base_url = o.optString("app_help_center_base_url", "");
			this.app_help_center_submit_a_request_url = o.optString("app_help_center_submit_a_request_url", "");
		}
	}

	public FeatureInfo(JSONObject o) throws JSONException {
		super(o);

		this.campus_wall_enabled = o.optBoolean("campus_wall_enabled", false);
		this.group_wall_enabled = o.optBoolean("group_wall_enabled", false);
		this.campus_events_enabled = o.optBoolean("campus_events_enabled", false);
		this.attendance_verification_enabled = o.optBoolean("attendance_verification_enabled", false);
		this.app_help_center_info = o.optJSONObject("app_help_center_info") == null ? null : new AppHelpCenterInfo(o.getJSONObject("app_help_center_info"));
	}
}
