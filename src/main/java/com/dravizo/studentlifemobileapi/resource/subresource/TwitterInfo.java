/*
 * Holds a store's Twitter handle, read through Utils.getJSONOptionalString with an empty string as
 * its default. Nothing else is parsed here beyond what the parent constructor takes.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter account of a store
 */
public class TwitterInfo extends AbstractResource.AbstractSubResource {

	public final String twitter_handle;

	public TwitterInfo(JSONObject o) throws JSONException {
		super(o);

		this.twitter_handle = Utils.getJSONOptionalString(o, "twitter_handle", "");
	}
}
