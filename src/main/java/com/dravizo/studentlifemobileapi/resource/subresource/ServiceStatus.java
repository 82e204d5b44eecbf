/*
 * Reads the school's counts of points of interest and events from JSON. Each count becomes 0 when
 * absent or not a number, so a missing count looks the same as an empty one.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of the content the school has
 */
public class ServiceStatus extends AbstractResource.AbstractSubResource {

	public final int num_campus_pois;
	public final int num_campus_events;

	public ServiceStatus(JSONObject o) throws JSONException {
		super(o);

		this.num_campus_pois = o.optInt("num_campus_pois", 0);
		this.num_campus_events = o.optInt("num_campus_events", 0);
	}
}
