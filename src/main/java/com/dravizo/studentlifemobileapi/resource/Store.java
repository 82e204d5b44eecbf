/*
 * Parses a store's JSON record into public fields, passing the object first to
 * AbstractResourceWithLocation, and also lets a store be built directly from values. Required keys
 * are read with getters that throw JSONException when absent, while optional keys go through Utils
 * helpers. The overridden address, location and room accessors return the parsed fields, and
 * isDealsStore filters stores by the isService flag and the category id.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.TwitterInfo;
import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store extends AbstractResourceWithLocation {
	
	/**
	 * Category ids matched by isDealsStore; 19 is also the id that sets isService in the JSON
	 * constructor.
	 */
	public static final int CATEGORY_ID_CAMPUS_CLUB = 0;
	public static final int CATEGORY_ID_ATHLETICS = 16;
	public static final int CATEGORY_ID_SERVICE = 19;
	
	
	
	public final int id;
	
	/**
	 * Not final: the JSON constructor derives it from category_id, while the value-based
	 * constructor takes it as given without looking at the category.
	 */
	public boolean isService;
	
	public final String name;
	
	public final int category_id;
	
	public final double latitude;
	public final double longitude;
	
	public final String logo_url;
	
	public final int group_id;
	
	public final boolean has_event_attendance_log;
	
	//optional
	@Nullable
	public final String description;
	@Nullable
	public final String room_info;
	@Nullable
	public final String location;
	@Nullable
	public final String address;
	@Nullable
	public final String phone;
	@Nullable
	public final String website;
	@Nullable
	public final String email;
	
	//Store Like and User Like
	@Nullable
	public final Integer likes;
	@Nullable
	public final Integer dislikes;
	@Nullable
	public final Integer user_like;
	
	//twitter info
	public final TwitterInfo twitter_info;

	/**
	 * Previews of the links of the store
	 */
	@NonNull
	public final List<MetadataInformation> metadata;
	
	
	public Store(String jsonStr) throws JSONException {
		this(new JSONObject(jsonStr));
	}
	
	public Store(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		
		this.id = jsonObj.getInt("id");
		this.name = jsonObj.getString("name");
		this.category_id = jsonObj.getInt("category_id");
		// Example: category_id 19 gives isService true; any other id, such as 16, gives false.
		this.isService = (this.category_id == Store.CATEGORY_ID_SERVICE);
		this.latitude = jsonObj.getDouble("latitude");
		this.longitude = jsonObj.getDouble("longitude");
		this.logo_url = jsonObj.getString("logo_url");
		// -1 is passed as the default for group_id and false for the attendance-log flag.
		this.group_id = Utils.getJSONOptionalInteger(jsonObj, "group_id", -1);
		this.has_event_attendance_log = Utils.getJSONOptionalBoolean(jsonObj, "has_event_attendance_log", false);
		
		this.description = Utils.getJSONOptionalString(jsonObj, "description");
		this.room_info = Utils.getJSONOptionalString(jsonObj, "room_info");
		this.location = Utils.getJSONOptionalString(jsonObj, "location");
		this.address = Utils.getJSONOptionalString(jsonObj, "address");
		this.phone = Utils.getJSONOptionalString(jsonObj, "phone");
		this.website = Utils.getJSONOptionalString(jsonObj, "website");
		this.email = Utils.getJSONOptionalString(jsonObj, "email");
		
		this.likes = Utils.getJSONOptionalInteger(jsonObj, "likes");
		this.dislikes = Utils.getJSONOptionalInteger(jsonObj, "dislikes");
		this.user_like = Utils.getJSONOptionalInteger(jsonObj, "user_like");
		
		// has() only checks that the key exists, so a key that is present with a non-object value
		// makes getJSONObject throw JSONException; without the key twitter_info stays null.
		if (jsonObj.has("twitter_info")) {
			this.twitter_info = new TwitterInfo(jsonObj.getJSONObject("twitter_info"));
		} else {
			this.twitter_info = null;
		}
		this.metadata = MetadataInformation.createListFromJSON(jsonObj, "metadata");
	}
	
	/**
	 * Builds a store without JSON; latitude and longitude are boxed Doubles unboxed into the
	 * double fields, so both must be non-null. category_id is fixed at 0, which equals
	 * CATEGORY_ID_CAMPUS_CLUB, so isDealsStore returns false for every store built here.
	 */
	public Store(
			int id,
			boolean isService,
			String name,
			@Nullable String description,
			String logo_url,
			boolean has_event_attendance_log,
			Double latitude,
			Double longitude,
			@Nullable String location,
			@Nullable String room_info,
			@Nullable String address,
			@Nullable String phone,
			@Nullable String website,
			@Nullable String email) {
		
		this.id = id;
		this.isService = isService;
		this.name = name;
		this.category_id = 0;
		this.latitude = latitude;
		this.longitude = longitude;
		this.logo_url = logo_url;
		this.group_id = 0;
		this.has_event_attendance_log = has_event_attendance_log;
		this.description = description;
		this.room_info = room_info;
		this.location = location;
		this.address = address;
		this.phone = phone;
		this.website = website;
		this.email = email;
		
		// Like and dislike counts start at zero rather than being left null.
		this.likes = 0;
		this.dislikes = 0;
		this.user_like = 0;
		
		this.twitter_info = null;
		this.metadata = new ArrayList<>();
	}
	
	@Override
	@Nullable
	public String getAddress() {
		return this.address;
	}

	@Override
	@Nullable
	public String getLocation() {
		return this.location;
	}

	@Override
	@Nullable
	public String getRoom() {
		return this.room_info;
	}
	
	/**
	 * @return true if the input store should be part of the deals centre or false if not.
	 */
	public static boolean isDealsStore(@Nullable Store store) {
		// Checks run in order and any match returns false: null, a service, category 0, category
		// 16. Example: a non-service store in category 5 passes them all and returns true; one in
		// category 16 returns false at the athletics check.
		if (store == null) {
			return false;
		}
		if (store.isService) {
			//services are never deals stores
			return false;
		}
		
		//campus clubs are not included
		if (store.category_id == Store.CATEGORY_ID_CAMPUS_CLUB) {
			return false;
		}
		
		//athletics stores are not included
		if (store.category_id == Store.CATEGORY_ID_ATHLETICS) {
			return false;
		}
		
		//this store can be part of the deals view
		return true;
	}
}
