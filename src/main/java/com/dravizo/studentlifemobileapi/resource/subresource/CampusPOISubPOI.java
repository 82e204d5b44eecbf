/*
 * Parses a campus sub POI, such as a room or a bus stop, from JSON into a tree. Each node reads
 * its own place, map and floor-plan fields, then builds its children by passing the sub_pois array
 * back through createListFromJSON, which calls this constructor for each element. It implements
 * ICampusPOI so callers can treat it like a top-level campus POI. The short name is the name
 * itself, and there is never tour data.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of interest inside a campus POI (a room of a building, a stop of a bus route...)
 */
public class CampusPOISubPOI extends AbstractResource.AbstractSubResource implements ICampusPOI {

	public final int id;
	public final String name;
	@NonNull
	public final CampusPOISubPOIExtraInfo extra_info;
	public final int poi_type;
	public final int location_type;
	public final double latitude;
	public final double longitude;
	public final int floor_num;
	public final int plan_x_offset;
	public final int plan_y_offset;
	public final String plan_img_url;
	@NonNull
	public final List<CampusPOISubPOI> sub_pois;

	public CampusPOISubPOI(JSONObject o) throws JSONException {
		super(o);

		this.id = o.getInt("id");
		this.name = o.getString("name");
		// extra_info is never null: when the key is absent an empty object is parsed instead, so
		// callers can read schedule and speed directly. A key holding something other than an
		// object makes getJSONObject throw JSONException.
		this.extra_info = new CampusPOISubPOIExtraInfo(o.has("extra_info") ? o.getJSONObject("extra_info") : new JSONObject());
		this.poi_type = o.optInt("poi_type", 0);
		this.location_type = o.optInt("location_type", 0);
		this.latitude = o.optDouble("latitude", 0);
		this.longitude = o.optDouble("longitude", 0);
		this.floor_num = o.optInt("floor_num", 0);
		this.plan_x_offset = o.optInt("plan_x_offset", 0);
		this.plan_y_offset = o.optInt("plan_y_offset", 0);
		this.plan_img_url = Utils.getJSONOptionalString(o, "plan_img_url", "");
		// The recursion happens here, one level per nested sub_pois array. A missing key gives an
		// empty list, which makes isJustContainer return false.
		this.sub_pois = o.has("sub_pois") ? createListFromJSON(o.getJSONArray("sub_pois")) : new ArrayList<CampusPOISubPOI>();
	}

	@NonNull
	public static List<CampusPOISubPOI> createListFromJSON(@NonNull JSONArray jsonArray) throws JSONException {
		List<CampusPOISubPOI> list = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new CampusPOISubPOI(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * @return true if this POI only groups other POIs (e.g. a floor) and is not a place itself
	 */
	public boolean isJustContainer() {
		return !this.sub_pois.isEmpty();
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * A sub POI has no short name of its own
	 */
	@Override
	public String getShortName() {
		return this.name;
	}

	@Override
	public double getLatitude() {
		return this.latitude;
	}

	@Override
	public double getLongitude() {
		return this.longitude;
	}

	@Nullable
	@Override
	public CampusTourData getTourData() {
		return null;
	}
}
