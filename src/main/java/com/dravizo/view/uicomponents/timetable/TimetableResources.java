package com.dravizo.view.uicomponents.timetable;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.utils.RETimeFormatter;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Time helpers of the timetables (week view): hours of day and hour labels
 */
public final class TimetableResources {

	private TimetableResources() {
	}

	/**
	 * @return the hour of day (local time) of the epoch time, with the minutes as fraction: 13:30 gives 13.5
	 */
	public static double epochTimeMillisToHourOfDay(long epochTimeMillis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(epochTimeMillis);
		return cal.get(GregorianCalendar.HOUR_OF_DAY) + cal.get(GregorianCalendar.MINUTE) / 60.0 + cal.get(GregorianCalendar.SECOND) / 3600.0;
	}

	/**
	 * @return the labels of the 24 hours of a day, in the 12 or 24 hour format of the device
	 */
	@NonNull
	public static String[] getHoursString(@NonNull Context context) {
		SimpleDateFormat format = new SimpleDateFormat(RETimeFormatter.is24HourFormat(context) ? "HH:mm" : "h a", Locale.getDefault());
		GregorianCalendar cal = new GregorianCalendar(2000, 0, 1);
		String[] hours = new String[24];
		for (int i = 0; i < 24; i++) {
			cal.set(GregorianCalendar.HOUR_OF_DAY, i);
			hours[i] = format.format(cal.getTime());
		}
		return hours;
	}
}
