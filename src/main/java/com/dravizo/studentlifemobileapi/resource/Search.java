/*
 * Parses one search result from JSON and holds the obj_type values a result may carry. The type
 * constants are also combined into two filter strings, one with the user type and one without.
 * Every constructor key is required, so a missing one throws JSONException.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Search extends AbstractResource {

	public static final String OBJ_TYPE_STORE = "store";
	public static final String OBJ_TYPE_CWC = "campus_comment";
	public static final String OBJ_TYPE_CWT = "campus_thread";
	public static final String OBJ_TYPE_GWC = "group_comment";
	public static final String OBJ_TYPE_GWT = "group_thread";
	public static final String OBJ_TYPE_POI = "campus_poi";
	public static final String OBJ_TYPE_CAMPUS_LINK = "campus_link";
	public static final String OBJ_TYPE_JOB = "job_listing";
	public static final String OBJ_TYPE_USER = "user";
	public static final String OBJ_TYPE_EVENT = "event";
	public static final String OBJ_TYPE_CAMPUS_SERVICE = "campus_service";

	/**
	 * Built once at class load from these ten types, in this order, by
	 * Utils.objectCollectionToString. OBJ_TYPE_USER is deliberately left out here.
	 */
	public static final String ALL_OBJ_TYPES_EXCEPT_USERS = Utils.objectCollectionToString(new String[]{
			OBJ_TYPE_CAMPUS_SERVICE,
			OBJ_TYPE_EVENT,
			OBJ_TYPE_JOB,
			OBJ_TYPE_CAMPUS_LINK,
			OBJ_TYPE_STORE,
			OBJ_TYPE_POI,
			OBJ_TYPE_CWT,
			OBJ_TYPE_CWC,
			OBJ_TYPE_GWT,
			OBJ_TYPE_GWC});

	/**
	 * Adds the user type to the end of the list above, joined with a comma.
	 */
	public static final String ALL_OBJ_TYPES = ALL_OBJ_TYPES_EXCEPT_USERS + "," + OBJ_TYPE_USER;

	public final int id;
	public final String obj_type;
	public final String name;
	public final String description;
	public final String img_url;
	public final double latitude;
	public final double longitude;
	public final int start;
	public final int end;
	public final int category;

	public Search(JSONObject json_object) throws JSONException {
		super(json_object);

		this.id = json_object.getInt("id");
		// obj_type is meant to match one of the OBJ_TYPE constants, but any string is accepted
		// here without checking.
		this.obj_type = json_object.getString("obj_type");
		this.name = json_object.getString("name");
		this.description = json_object.getString("description");
		this.img_url = json_object.getString("img_url");
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		this.start = json_object.getInt("start");
		this.end = json_object.getInt("end");
		this.category = json_object.getInt("category");
	}

}
