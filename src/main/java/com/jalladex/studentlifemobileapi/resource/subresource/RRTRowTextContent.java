/*
 * Collects a text row's spans from children, one RRTRowTextContentSpan per element, in array
 * order.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Content of a text row: styled spans
 */
public final class RRTRowTextContent extends RRTRowAbstractContent {

	@NonNull
	public final List<RRTRowTextContentSpan> children;

	public RRTRowTextContent(JSONObject json) throws JSONException {
		this.children = new ArrayList<>();
		JSONArray childrenJson = json.optJSONArray("children");
		// No children array yields a row with no spans; a child that is not an object throws.
		for (int i = 0; childrenJson != null && i < childrenJson.length(); i++) {
			this.children.add(new RRTRowTextContentSpan(childrenJson.getJSONObject(i)));
		}
	}
}
