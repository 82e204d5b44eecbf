/*
 * Parses a tag as a sub-resource holding one required name string; a missing name throws
 * JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class JobListingTag extends AbstractResource.AbstractSubResource {

	public final String name;

	public JobListingTag(JSONObject jsonObject) throws JSONException {
		super(jsonObject);

		this.name = jsonObject.getString("name");
	}

}
