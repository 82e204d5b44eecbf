/*
 * Parses a whole rich text: plain_text, then each element of rows through RRTRow, then the
 * optional v2 tree. A row whose type is unknown still yields an RRTRow, with null content.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rich text ready to show: its plain text, its rows, and the v2 tree when the server sends one
 */
public final class ReadyRichText extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String plain_text;
	@NonNull
	public final List<RRTRow> rows;
	@Nullable
	public final RRTV2 v2;

	public ReadyRichText(JSONObject json) throws JSONException {
		this.plain_text = Utils.getJSONOptionalString(json, "plain_text", "");
		this.rows = new ArrayList<>();
		JSONArray rowsJson = json.optJSONArray("rows");
		for (int i = 0; rowsJson != null && i < rowsJson.length(); i++) {
			this.rows.add(new RRTRow(rowsJson.getJSONObject(i)));
		}
		// v2 stays null unless the key holds a JSON object; an absent v2 is not an error.
		this.v2 = json.optJSONObject("v2") == null ? null : new RRTV2(json.getJSONObject("v2"));
	}
}
