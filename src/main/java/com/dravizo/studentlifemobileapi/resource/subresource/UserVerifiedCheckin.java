/*
 * Holds one verified check-in parsed from JSON and exposes its times, rating and feedback through
 * AttendanceEntryInterface, with no title. isNowRatable picks an effective end time from the
 * provider's checkout setting and compares it, in epoch seconds, with the current time minus a
 * survey delay.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifiedCheckin extends AbstractResource.AbstractSubResource implements AttendanceEntryInterface {

	public final int verified_checkin_id;
	public final long check_in_time_epoch;
	public final long check_out_time_epoch;
	public final int user_rating_percent;
	public final String user_feedback_text;

	public UserVerifiedCheckin(JSONObject json) throws JSONException {
		super(json);

		this.verified_checkin_id = json.getInt("verified_checkin_id");
		this.check_in_time_epoch = json.getLong("check_in_time_epoch");
		this.check_out_time_epoch = json.getLong("check_out_time_epoch");
		this.user_rating_percent = json.getInt("user_rating_percent");
		this.user_feedback_text = json.getString("user_feedback_text");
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
	public String getTitle() {
		return null;
	}

	@Override
	public int getUserFeedbackRatingPercent() {
		return this.user_rating_percent;
	}

	@Override
	public String getUserFeedbackText() {
		return this.user_feedback_text;
	}

	public boolean isNowRatable(@NonNull CampusServiceProvider campusServiceProvider, long ratingPostSurveyDelaySeconds) {

		Long effectiveCheckoutTimeEpoch;
		if (campusServiceProvider.has_checkout) {
			// A value of -1 is treated as no checkout recorded, which leaves no end time, so the
			// entry is not ratable.
			if (this.check_out_time_epoch != -1) {
				effectiveCheckoutTimeEpoch = this.check_out_time_epoch;
			} else {
				effectiveCheckoutTimeEpoch = null;
			}
		} else {
			// For a provider without checkout, the check-in moment itself serves as the end of the
			// visit.
			effectiveCheckoutTimeEpoch = this.check_in_time_epoch;
		}

		if (effectiveCheckoutTimeEpoch == null) {
			return false;
		}

		// Milliseconds are divided down to seconds to match the epoch fields; for example, with
		// end 1000 and delay 300, the check-in becomes ratable once now reaches 1300.
		return effectiveCheckoutTimeEpoch <= System.currentTimeMillis() / 1000L - ratingPostSurveyDelaySeconds;

	}
}
