/*
 * Parses one attendance entry of any kind from JSON, keeping the kind as a free-form
 * attendance_type string and the item attended as a UALRelatedObj, and exposes them through
 * AttendanceEntryInterface. The nested enum pairs numeric type ids with resource path names and
 * looks a type up by its id.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.UALRelatedObj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a less rigid structure that can support within it new types of attendance log
 *
 */
public class UnifiedAttendanceLog extends AbstractResource implements AttendanceEntryInterface{
	
	@NonNull
	public final String attendance_type;
	
	/**
	 * Epoch times are held as int and widened to long by the interface getters below.
	 */
	public final int checkin_epoch;
	public final int checkout_epoch;
	
	public final int user_rating_percent;
	@NonNull
	public final String user_feedback_text;
	
	@NonNull
	public final UALRelatedObj related_obj;
	
	public UnifiedAttendanceLog(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        
        this.attendance_type = jsonObj.getString("attendance_type");
        
        this.checkin_epoch = jsonObj.getInt("checkin_epoch");
        this.checkout_epoch = jsonObj.getInt("checkout_epoch");
        
        this.user_rating_percent = jsonObj.getInt("user_rating_percent");
        this.user_feedback_text = jsonObj.getString("user_feedback_text");
        
        // related_obj is required; a missing or non-object value throws JSONException, which keeps
        // the non-null field and the dereference in getTitle valid.
        this.related_obj = new UALRelatedObj(jsonObj.getJSONObject("related_obj"));
	}
	
	public enum UnifiedAttendanceLogType {
		ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT(1, "event"),
		ATTENDANCE_ACTIVITY_TYPE_USER_EVENT(2, "user_event"),
		ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER(3, "campus_service_provider"),
		;
		
		public final int id;
		@NonNull
		public final String resourcePath;
		
		private UnifiedAttendanceLogType(int id, @NonNull String resourcePath) {
			this.id = id;
			this.resourcePath = resourcePath;
		}
		
		@Nullable
		public static UnifiedAttendanceLogType getById(@Nullable Integer id) {
			// A null id returns null before the loop, which matters because the comparison below
			// unboxes id. Otherwise it is a linear scan over values(); example: 2 returns
			// ATTENDANCE_ACTIVITY_TYPE_USER_EVENT, and an id with no match such as 4 returns null.
			if (id == null) {
				return null;
			}
			
			for (UnifiedAttendanceLogType type : UnifiedAttendanceLogType.values()) {
				if (type.id == id) {
					return type;
				}
			}
			return null;
		}
	}
	
	
	@Override
	public long getCheckinTimeEpoch() {
		return this.checkin_epoch;
	}

	@Override
	public long getCheckoutTimeEpoch() {
		return this.checkout_epoch;
	}

	@Override
	@Nullable
	public String getTitle() {
		return this.related_obj.title;
	}

	@Override
	public int getUserFeedbackRatingPercent() {
		return this.user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		return this.user_feedback_text;
	}

}
