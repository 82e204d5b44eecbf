/*
 * Reads one action button of a link preview: its label and two colour strings, each with an empty
 * string as the fallback. The colours are kept as the strings sent, not parsed.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action button of a link preview
 */
public final class MetadataInformationActionListEntry extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String text;
	@NonNull
	public final String bg_color;
	@NonNull
	public final String color;

	public MetadataInformationActionListEntry(JSONObject json) throws JSONException {
		this.text = Utils.getJSONOptionalString(json, "text", "");
		this.bg_color = Utils.getJSONOptionalString(json, "bg_color", "");
		this.color = Utils.getJSONOptionalString(json, "color", "");
	}
}
