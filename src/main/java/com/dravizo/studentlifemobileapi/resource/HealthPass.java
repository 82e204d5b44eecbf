/*
 * Turns the health pass JSON into display fields. Every string defaults to empty, is_default to
 * false and valid_for to 0, so only the gradient may be null. The nested gradient class is parsed
 * only when its object is present.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campus health pass of the user: its state (name, label, icon, colours) and how long it shows
 */
public final class HealthPass extends AbstractResource {

	@NonNull
	public final String name;
	@NonNull
	public final String label;
	@NonNull
	public final String description;
	@NonNull
	public final String icon_url;
	public final boolean is_default;
	public final int valid_for;
	@Nullable
	public final ColorGradientData color_gradient_data;

	public HealthPass(JSONObject json) throws JSONException {
		super(json);
		this.name = Utils.getJSONOptionalString(json, "name", "");
		this.label = Utils.getJSONOptionalString(json, "label", "");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.icon_url = Utils.getJSONOptionalString(json, "icon_url", "");
		this.is_default = Utils.getJSONOptionalBoolean(json, "is_default", false);
		this.valid_for = Utils.getJSONOptionalInteger(json, "valid_for", 0);
		// optJSONObject returns null both when the key is absent and when its value is not an
		// object, so the gradient stays null instead of throwing. getJSONObject runs only after
		// the object is known to exist.
		this.color_gradient_data = json.optJSONObject("color_gradient_data") == null ? null : new ColorGradientData(json.getJSONObject("color_gradient_data"));
	}

	/**
	 * Background gradient of the pass: colours in order and angle (0, 90, 180, 270)
	 */
	public static final class ColorGradientData extends AbstractSubResource {
		@NonNull
		public final List<String> colors;
		public final int angle;

		public ColorGradientData(JSONObject json) throws JSONException {
			// The gradient has no id of its own, as a sub resource; a missing "angle" becomes 0.
			this.colors = Utils.getJSONStringArray(json, "colors");
			this.angle = Utils.getJSONOptionalInteger(json, "angle", 0);
		}
	}
}
