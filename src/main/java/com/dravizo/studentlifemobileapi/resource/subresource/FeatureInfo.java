package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;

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
	public final boolean form_responses_enabled;
	/**
	 * Health and wellness: the health pass, the assessment history, the location log (the
	 * attendances at the health service provider) and the testing centers link
	 */
	public final boolean health_pass_enabled;
	public final boolean assessment_history_enabled;
	public final boolean location_log_enabled;
	@Nullable
	public final Integer health_service_provider_id;
	@Nullable
	public final CampusLink testing_centers_link;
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
		this.form_responses_enabled = o.optBoolean("form_responses_enabled", false);
		this.health_pass_enabled = o.optBoolean("health_pass_enabled", false);
		this.assessment_history_enabled = o.optBoolean("assessment_history_enabled", false);
		this.location_log_enabled = o.optBoolean("location_log_enabled", false);
		this.health_service_provider_id = Utils.getJSONOptionalInteger(o, "health_service_provider_id");
		this.testing_centers_link = o.optJSONObject("testing_centers_link") == null ? null : new CampusLink(o.getJSONObject("testing_centers_link"));
		this.app_help_center_info = o.optJSONObject("app_help_center_info") == null ? null : new AppHelpCenterInfo(o.getJSONObject("app_help_center_info"));
	}
}
