package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

public interface AttendanceEntryInterface {
	
	@Nullable 
	String getTitle();
	
	
	/**
	 * @return Epoch time of check-in
	 */
	long getCheckinTimeEpoch();

	/**
	 * @return Epoch time of check-out
	 */
	long getCheckoutTimeEpoch();

	
	public String getUserFeedbackText();

	public int getUserFeedbackRatingPercent();
	
	/**
	 * How an attendance is verified (attend_verification_method / checkin_verification_method codes)
	 */
	enum AttendanceMethod {
		QR_HOST(Event.ATTEND_VERIFICATION_METHOD_HOST_QR_SCAN),
		QR_USER(Event.ATTEND_VERIFICATION_METHOD_USER_QR_SCAN),
		DEEP_LINK(4);

		public final int intCode;

		AttendanceMethod(int intCode) {
			this.intCode = intCode;
		}
	}
}
