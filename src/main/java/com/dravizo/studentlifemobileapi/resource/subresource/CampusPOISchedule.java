package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The opening hours of a campus POI for one day of the week
 */
public class CampusPOISchedule extends AbstractResource.AbstractSubResource {

	/** day code */
	public final int day;
	public final List<CampusPOIScheduleItem> items;

	public CampusPOISchedule(JSONObject o) throws JSONException {
		super(o);

		this.day = o.getInt("day");
		this.items = ResourceFactory.createResourcesListFromJSON(CampusPOIScheduleItem.class, o, "items");
	}
}
