package com.dravizo.controller.service.schedule.timeobjects;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * How a user event repeats while it is edited: the days of the week it happens on and the start
 * of the last day it happens on.
 */
public class RecurringTimeInformationList {
	
	/**
	 * Start (midnight) of the last day of the repetition, in millis
	 */
	public final long endDayStartTimeMillis;
	
	/**
	 * The selected days, as Calendar day codes (Calendar.MONDAY ...), Monday first
	 */
	@NonNull
	public final List<Integer> selectedDaysOfWeek = new ArrayList<>();
	
	
	public RecurringTimeInformationList(long endDayStartTimeMillis, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
		this.endDayStartTimeMillis = endDayStartTimeMillis;
		
		boolean[] selected = new boolean[] {monday, tuesday, wednesday, thursday, friday, saturday, sunday};
		int[] dayCodes = new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				this.selectedDaysOfWeek.add(dayCodes[i]);
			}
		}
	}
	
	
	/**
	 * @param startTimeSeconds start of each occurrence, in seconds from the start of its day
	 * @param endTimeSeconds end of each occurrence, in seconds from the start of its day
	 * @return one recurring time information per selected day, as the web service takes them
	 */
	@NonNull
	public List<RecurringTimeInformation> toUserEventRecuringTimeInformationList(long startTimeSeconds, long endTimeSeconds) {
		List<RecurringTimeInformation> result = new ArrayList<>();
		for (Integer dayOfWeek : this.selectedDaysOfWeek) {
			try {
				JSONObject json = new JSONObject();
				json.put("recurring_day_of_week", UserEvent.getDayCodeFromGregorianCode(dayOfWeek));
				json.put("recurring_start_time", startTimeSeconds);
				json.put("recurring_end_time", endTimeSeconds);
				result.add(new RecurringTimeInformation(json));
			}
			catch (JSONException e) {
				// cannot happen: every key is given above
				e.printStackTrace();
			}
		}
		return result;
	}
	
}
