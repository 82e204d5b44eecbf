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
	
}
