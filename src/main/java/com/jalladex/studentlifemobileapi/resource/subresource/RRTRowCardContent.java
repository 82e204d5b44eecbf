/*
 * Reads one card from JSON. The same constructor serves a card that is a row of its own and each
 * entry of a cards carousel; the text fields fall back to empty strings.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card (image, title, description, optional link); a row of its own or one card of a carousel
 */
public final class RRTRowCardContent extends RRTRowAbstractContent {

	@NonNull
	public final String title;
	@NonNull
	public final String description;
	@NonNull
	public final String image_url;
	@Nullable
	public final CampusLink link;

	public RRTRowCardContent(JSONObject json) throws JSONException {
		this.title = Utils.getJSONOptionalString(json, "title", "");
		this.description = Utils.getJSONOptionalString(json, "description", "");
		this.image_url = Utils.getJSONOptionalString(json, "image_url", "");
		// The link is built only when link holds a JSON object; a missing key, JSON null or a
		// non-object value leaves link null.
		this.link = json.optJSONObject("link") == null ? null : new CampusLink(json.getJSONObject("link"));
	}
}
