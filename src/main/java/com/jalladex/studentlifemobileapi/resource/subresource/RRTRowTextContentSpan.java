/*
 * Reads one styled run of text: its string, an optional link, two colours, three style flags and a
 * size. Every key may be absent.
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
 * A run of text of a text row, with its style and optional link
 */
public final class RRTRowTextContentSpan extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String text;
	@Nullable
	public final CampusLink link_data;
	@Nullable
	public final String background_color;
	@Nullable
	public final String text_color;
	public final boolean is_bold;
	public final boolean is_italic;
	public final boolean is_underlined;
	public final int text_size;

	public RRTRowTextContentSpan(JSONObject json) throws JSONException {
		this.text = Utils.getJSONOptionalString(json, "text", "");
		// link_data is built only when the key holds a JSON object; otherwise it stays null.
		this.link_data = json.optJSONObject("link_data") == null ? null : new CampusLink(json.getJSONObject("link_data"));
		// No fallback is passed for the two colours, and both fields are marked nullable, unlike
		// text.
		this.background_color = Utils.getJSONOptionalString(json, "background_color");
		this.text_color = Utils.getJSONOptionalString(json, "text_color");
		this.is_bold = Utils.getJSONOptionalBoolean(json, "is_bold", false);
		this.is_italic = Utils.getJSONOptionalBoolean(json, "is_italic", false);
		this.is_underlined = Utils.getJSONOptionalBoolean(json, "is_underlined", false);
		// 0 is the fallback size when text_size is absent.
		this.text_size = Utils.getJSONOptionalInteger(json, "text_size", 0);
	}
}
