/*
 * Copies a member's name and picture URL out of JSON, passing an empty string as the fallback for
 * each key that is missing.
 */
package com.jalladex.studentlifemobileapi.resource.subresource;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

/**
 * Name and picture of a community member (channel member, invitation creator)
 */
public class MemberInfo extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String name;
	@NonNull
	public final String image_url;

	public MemberInfo(JSONObject json) {
		this.name = Utils.getJSONOptionalString(json, "name", "");
		this.image_url = Utils.getJSONOptionalString(json, "image_url", "");
	}
}
