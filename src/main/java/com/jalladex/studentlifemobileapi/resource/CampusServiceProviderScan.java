package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service provider checked in to by a scan, with the health pass state of the user at that
 * time (null when the school has no health pass)
 */
public final class CampusServiceProviderScan extends CampusServiceProvider {

	@Nullable
	public final Integer health_pass_state;

	public CampusServiceProviderScan(JSONObject json) throws JSONException {
		super(json);
		this.health_pass_state = Utils.getJSONOptionalInteger(json, "health_pass_state");
	}

	@Nullable
	public Integer getHealthPassState() {
		return this.health_pass_state;
	}
}
