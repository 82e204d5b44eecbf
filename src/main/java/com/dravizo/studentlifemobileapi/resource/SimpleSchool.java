/*
 * Parses a short school record from JSON. id, name, short_name and logo_url are required and throw
 * JSONException when absent, while branding_color is optional.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SimpleSchool extends AbstractResource {

	public final int id;
	public final String name;
	public final String short_name;
	public final String logo_url;
	@Nullable
	public final String branding_color;

	public SimpleSchool(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		this.name = json_object.getString("name");
		this.short_name = json_object.getString("short_name");
		this.logo_url = json_object.getString("logo_url");
		// branding_color is marked nullable, so callers must check it before use.
		this.branding_color = Utils.getJSONOptionalString(json_object, "branding_color");
	}

}
