package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One time slot of a campus POI schedule day
 */
public class CampusPOIScheduleItem extends AbstractResource.AbstractSubResource {

	public final String name;
	/** seconds since the start of the day */
	public final int start_time;
	public final int end_time;

	public CampusPOIScheduleItem(JSONObject o) throws JSONException {
		super(o);

		this.name = Utils.getJSONOptionalString(o, "name", "");
		this.start_time = o.getInt("start_time");
		this.end_time = o.getInt("end_time");
	}

	/**
	 * @return true if the slot ends after midnight (its end time of day is before its start)
	 */
	public boolean isOvernight() {
		return this.end_time < this.start_time;
	}
}
