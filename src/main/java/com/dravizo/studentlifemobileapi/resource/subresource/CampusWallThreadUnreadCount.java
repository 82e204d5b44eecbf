package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Count of the campus wall threads the user has not read
 */
public class CampusWallThreadUnreadCount extends AbstractResource.AbstractSubResource {

	public final int unread_count;

	public CampusWallThreadUnreadCount(JSONObject o) throws JSONException {
		super(o);

		this.unread_count = o.optInt("unread_count", 0);
	}
}
