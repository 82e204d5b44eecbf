package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra info of a campus sub POI: the weekly departures of a bus stop, the speed of a bus
 */
public class CampusPOISubPOIExtraInfo extends AbstractResource.AbstractSubResource {

	/** [day code - 1][departure][field], field 0 being seconds since midnight; null when absent */
	@Nullable
	public final int[][][] schedule;
	public final double speed;

	public CampusPOISubPOIExtraInfo(JSONObject o) throws JSONException {
		super(o);

		JSONArray days = o.optJSONArray("schedule");
		if (days == null) {
			this.schedule = null;
		}
		else {
			this.schedule = new int[days.length()][][];
			for (int d = 0; d < days.length(); d++) {
				JSONArray departures = days.getJSONArray(d);
				this.schedule[d] = new int[departures.length()][];
				for (int i = 0; i < departures.length(); i++) {
					JSONArray fields = departures.getJSONArray(i);
					this.schedule[d][i] = new int[fields.length()];
					for (int f = 0; f < fields.length(); f++) {
						this.schedule[d][i][f] = fields.getInt(f);
					}
				}
			}
		}
		this.speed = o.optDouble("speed", 0);
	}
}
