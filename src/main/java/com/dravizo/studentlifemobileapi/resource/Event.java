/*
 * Holds one event, built either from a server JSON object or from a handful of display values, and
 * serves it through the attendance and event interfaces it implements. The JSON constructor
 * requires the core fields and reads the rest as optional, using -1 for a missing rating and
 * missing check-in/out times and false for is_all_day. The image getters fall back between the
 * poster and the host logo URLs, so callers get whichever of the two is set.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends AbstractResourceWithLocation implements AttendanceEntryInterface, EventInterface {

	/**
	 * Codes that may appear in attend_verification_methods, compared by value against the integers
	 * parsed from JSON.
	 */
	public final static int ATTEND_VERIFICATION_METHOD_HOST_QR_SCAN = 2;
	public final static int ATTEND_VERIFICATION_METHOD_USER_QR_SCAN = 3;


	public final int id;

	public final int store_id;

	@Nullable
	public final String store_name;

	@Deprecated
	@Nullable
	public final String store_logo_url;

	public final String title;
	public final String description;

	@Deprecated
	public final String poster_thumb_url;

	@Deprecated
	public final String poster_url;
	
	public final long start;
	public final long end;
	
	public final String room_data;
	
	public final String location;
	public final double latitude;
	public final double longitude;

	public final int likes;
	public final int dislikes;

	public final int rating_scale_maximum;
	
	@Nullable
	public final String custom_basic_feedback_label;

	/**
	 * List of attend verification method.<br>
	 * null : no verification<br>
	 * The array can contain:<br>
	 * - {@link #ATTEND_VERIFICATION_METHOD_HOST_QR_SCAN}<br>
	 * - {@link #ATTEND_VERIFICATION_METHOD_USER_QR_SCAN}
	 */
	public final List<Integer> attend_verification_methods;
	
	/**
	 * Event address
	 * String if present
	 */
	@Nullable
	public final String address;

	/**
	 * This is non-null if the user has the data in the DB i.e. yes/no
	 */
	@Nullable
	public final Integer user_like;

	public final int user_rating_percent;

	@Nullable
	public final String user_feedback_text;
	
	public final long check_in_time_epoch;
	public final long check_out_time_epoch;

	public final boolean is_all_day;

	/**
	 * Previews of the links of the event, and of its virtual location (null when it has none)
	 */
	@NonNull
	public final List<MetadataInformation> metadata;
	@Nullable
	public final MetadataInformation virtual_location_metadata;
	
	
	
	

	/**
	 * Builds a display-only event: only id, title, description, start, end and the thumbnail are
	 * taken from arguments; imageUrl goes into poster_thumb_url, so getThumbImageUrl returns it
	 * unless it is null or empty, in which case the empty store_logo_url is returned.
	 */
	public Event(int id, String imageUrl, String title, String description, long start, long end) {
		//We don't care about the values
		this.id = id;
		this.store_id = 0;
		this.store_name = "";
		this.store_logo_url = "";
		this.title = title;
		this.description = description;

		this.poster_thumb_url = imageUrl;
		this.poster_url = "";
		this.start = start;
		this.end = end;
		this.room_data = "";
		this.location = "";
		this.latitude = 0;
		this.longitude = 0;
		this.likes = 0;
		this.dislikes = 0;
		this.rating_scale_maximum = 0;
		this.custom_basic_feedback_label = null;
		this.attend_verification_methods = null;
		this.address = null;
		this.user_like = null;
		// -1 matches the JSON constructor's default for a missing rating, and the check-in/out
		// times below use -1 the same way.
		this.user_rating_percent = -1;
		this.user_feedback_text = null;
		this.check_in_time_epoch = -1;
		this.check_out_time_epoch = -1;
		this.is_all_day = false;
		// A fresh empty list keeps metadata non-null as its annotation requires.
		this.metadata = new ArrayList<>();
		this.virtual_location_metadata = null;
	}


	public Event(String process) throws JSONException {
		this(new JSONObject(process));
	}
	
	/**
	 * Keys read with get* are required and throw JSONException when absent or mistyped; keys read
	 * through Utils.getJSONOptional* or the MetadataInformation helpers may be missing.
	 */
	public Event(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		
		this.id = jsonObject.getInt("id");
		this.store_id = jsonObject.getInt("store_id");
		this.store_name = Utils.getJSONOptionalString(jsonObject, "store_name");
		this.store_logo_url = Utils.getJSONOptionalString(jsonObject, "store_logo_url");
		this.title = jsonObject.getString("title");
		this.description = jsonObject.getString("description");

		this.poster_thumb_url = jsonObject.getString("poster_thumb_url");
		this.poster_url = jsonObject.getString("poster_url");
		// start and end go through getInt and are widened into long fields.
		this.start = jsonObject.getInt("start");
		this.end = jsonObject.getInt("end");
		this.room_data = jsonObject.getString("room_data");
		this.location = jsonObject.getString("location");
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		this.likes = jsonObject.getInt("likes");
		this.dislikes = jsonObject.getInt("dislikes");
		this.rating_scale_maximum = jsonObject.getInt("rating_scale_maximum");

		this.custom_basic_feedback_label = Utils.getJSONOptionalString(jsonObject, "custom_basic_feedback_label", null);
		this.attend_verification_methods = Utils.getJSONIntegerArray(jsonObject, "attend_verification_methods");
		
		this.address = Utils.getJSONOptionalString(jsonObject, "address");

		this.user_like = Utils.getJSONOptionalInteger(jsonObject, "user_like");
		// user_rating_percent falls back to -1 when absent, the same value the placeholder
		// constructor uses for no rating.
		this.user_rating_percent = Utils.getJSONOptionalInteger(jsonObject, "user_rating_percent", -1);
		this.user_feedback_text = Utils.getJSONOptionalString(jsonObject, "user_feedback_text");
		
		this.check_in_time_epoch = Utils.getJSONOptionalLong(jsonObject, "check_in_time_epoch", -1L);
		this.check_out_time_epoch = Utils.getJSONOptionalLong(jsonObject, "check_out_time_epoch", -1L);

		// is_all_day defaults to false, and isAllDay returns this field directly.
		this.is_all_day = Utils.getJSONOptionalBoolean(jsonObject, "is_all_day", false);
		this.metadata = MetadataInformation.createListFromJSON(jsonObject, "metadata");
		this.virtual_location_metadata = MetadataInformation.createFromJSON(jsonObject, "virtual_location_metadata");
	}

	@Override
	public boolean isAllDay() {
		return this.is_all_day;
	}
	
	
	/**
	 * Prefers the poster thumbnail and falls back to the host logo when the thumbnail is null or
	 * empty; e.g. poster_thumb_url "" and store_logo_url "logo" give "logo". The result may be
	 * null when the fallback logo is itself missing.
	 */
	@Override
	public String getThumbImageUrl() {
		if (Utils.isStringNullOrEmpty(this.poster_thumb_url)) {
			return this.store_logo_url;
		}
		return this.poster_thumb_url;
	}
	
	/**
	 * Mirror of getThumbImageUrl: host logo first, poster thumbnail when the logo is null or
	 * empty.
	 */
	public String getHostThumbImageUrl() {
		if (Utils.isStringNullOrEmpty(this.store_logo_url)) {
			return this.poster_thumb_url;
		}
		return this.store_logo_url;
	}

	/**
	 * Full-size poster, falling back to the host logo (not the thumbnail) when poster_url is null
	 * or empty.
	 */
	public String getImageUrl() {
		if (Utils.isStringNullOrEmpty(this.poster_url)) {
			return this.store_logo_url;
		}
		return this.poster_url;
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}
	@Override
	public String getDescription() {
		return this.description;
	}
	@Override
	public int getUserFeedbackRatingPercent() {
		return this.user_rating_percent;
	}
	@Override
	public String getUserFeedbackText() {
		return this.user_feedback_text;
	}
	@Override
	public long getCheckinTimeEpoch() {
		return this.check_in_time_epoch;
	}
	@Override
	public long getCheckoutTimeEpoch() {
		return this.check_out_time_epoch;
	}

	@Override
	@Nullable
	public String getLocation() {
		return this.location;
	}

	@Override
	@Nullable
	public String getRoom() {
		return this.room_data;
	}

	@Override
	public long getStart() {
		return this.start;
	}
	
	@Override
	public int getId() {
		return this.id;
	}
	
	@Override
	@Nullable
	public String getAddress() {
		return this.address;
	}
}
