/*
 * Holds one labelled link of a campus POI, read from JSON, with an empty string passed as the
 * fallback for both label and url when their keys are missing.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link (web page, phone, ...) of a campus POI
 */
public class CampusPOILinks extends AbstractResource.AbstractSubResource {

	public final String label;
	public final String url;

	public CampusPOILinks(JSONObject o) throws JSONException {
		super(o);

		this.label = Utils.getJSONOptionalString(o, "label", "");
		this.url = Utils.getJSONOptionalString(o, "url", "");
	}
}
