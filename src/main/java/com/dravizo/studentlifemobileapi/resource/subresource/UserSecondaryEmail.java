/*
 * Parses one secondary email of the user. A missing "secondary_email" makes getString throw
 * JSONException, while the status falls back to 0, which means not verified.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A secondary email address of the user
 */
public class UserSecondaryEmail extends AbstractResource.AbstractSubResource {

	public final String secondary_email;
	/** 1 if verified */
	public final int status;

	public UserSecondaryEmail(JSONObject o) throws JSONException {
		super(o);

		this.secondary_email = o.getString("secondary_email");
		this.status = o.optInt("status", 0);
	}
}
