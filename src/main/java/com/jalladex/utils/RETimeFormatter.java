/*
 * Turns epoch-millisecond instants into display strings for dates, times, time ranges and weekday
 * names, using Android string resources and DateUtils. Overloads that take a Timestamp, or that
 * take no "now" value, unwrap the millis or fill in System.currentTimeMillis() and then delegate
 * to a long-based overload. Those overloads ask getDateRelativity to place the instant relative to
 * "now" using a caller-chosen list of categories. They then switch on the result to choose a word
 * such as today, a date with or without the year, and optionally a time of day. Time text comes
 * from two shared static SimpleDateFormat instances, picked on each call by the device's
 * 12/24-hour setting.
 */
package com.jalladex.utils;

import com.dravizo.utils.Utils;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.utils.tuple.Tuple2;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Holds no state except the two formatters below, and every member is static.
 */
public class RETimeFormatter {
	
	/**
	 * Built once at class load with the lowercase markers set in create12HoursTimeFormat, so 14:05
	 * renders as "2:05pm".
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_12H = create12HoursTimeFormat();
	
	/**
	 * The hour has no leading zero, so 9:05 renders as "9:05" and 21:05 as "21:05".
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_24H = new SimpleDateFormat("H:mm");
	
	/**
	 * Same as normal a&m/p&m except that 'AM' is shown as 'am' and 'PM' is shown as 'pm'.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat create12HoursTimeFormat() {
        SimpleDateFormat retSimpleDateFormat = new SimpleDateFormat("h:mma");
        
        // The symbols come from the default locale in effect at class load, and only the am/pm
        // strings are replaced.
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Array order matters: index 0 is used for hours before noon and index 1 for noon onward.
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        retSimpleDateFormat.setDateFormatSymbols(symbols);
        
        return retSimpleDateFormat;
    }
	
	/**
	 * Builds a day heading that includes the weekday and adds the year only when the date lies
	 * outside the current year.
	 */
	public static String calendarDayHeaderToString(@NonNull Context context, 
			long nowMillis, long dateMillis) {
		
		// Only year comparisons are requested, so every date in the current year comes back as
		// PAST or FUTURE and takes the default branch.
		DateRelativity dateRelativity = getDateRelativity(nowMillis, dateMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		
		switch (dateRelativity) {
		case BEFORE_YEAR:
		case AFTER_YEAR:
			return longDateToString(context, dateMillis, true);
		default:
			return longDateToString(context, dateMillis, false);
		}
	}
	
	public static String calendarDayHeaderToString(@NonNull Context context, @NonNull Timestamp date) {
		return calendarDayHeaderToString(context, System.currentTimeMillis(), date.millis);
	}
	
	public static String courseAssignmentDateToString(@NonNull Context context, 
			long nowMillis, long dateMillis) {
		
		// Categories are tested in this order, so yesterday or tomorrow wins even across a year
		// boundary.
		DateRelativity dateRelativity = getDateRelativity(nowMillis, dateMillis, 
				DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		String ret = null;
		switch (dateRelativity) {
			case YESTERDAY:
				ret = context.getString(R.string.yesterday);
				break;
			case TODAY:
				ret = context.getString(R.string.today);
				break;
			case TOMORROW:
				ret = context.getString(R.string.tomorrow);
				break;
			case SAME_YEAR:
				// FALSE is a boxed Boolean, which selects the dateToString(Context, long, Boolean)
				// overload; with a non-null flag the current time is never consulted.
				ret = dateToString(context, dateMillis, FALSE);
				break;
			default:
				break;
		}
		
		// Reached only when the date is not yesterday, today, tomorrow or in the current year, so
		// the year is always printed.
		if (ret == null) {
			ret = dateToString(context, dateMillis, TRUE);
		}
		
		return ret;
	}
	
	public static String courseAssignmentDateToString(@NonNull Context context, 
			@NonNull Timestamp date) {
		
		return courseAssignmentDateToString(context, System.currentTimeMillis(), date.millis);
	}
	
	/**
	 * Keeps the time of day and reads "now" from the system clock.
	 */
	public static String dateTimeToString(@NonNull Context context, long dateTimeMillis) {
		return dateTimeToString(context, dateTimeMillis, false);
	}
	
	public static String dateTimeToString(@NonNull Context context, 
			long nowMillis, long dateTimeMillis) {
		
		return dateTimeToString(context, nowMillis, dateTimeMillis, false);
	}
	
	public static String dateTimeToString(@NonNull Context context, 
			long nowMillis, long dateTimeMillis, 
			boolean withoutTime) {
		
		// Only year boundaries matter here: a date in a different year gets the year, and any
		// other date is shown without it.
		DateRelativity dateRelativity = getDateRelativity(nowMillis, dateTimeMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		
		String ret = null;
		switch (dateRelativity) {
			case BEFORE_YEAR:
			case AFTER_YEAR:
				if (withoutTime) {
					ret = dateToString(context, dateTimeMillis, TRUE);
				} else {
					ret = context.getString(R.string.x_date_at_y_time,
							dateToString(context, dateTimeMillis, TRUE), 
							timeOfDayToString(context, dateTimeMillis));
				}
				break;
			default:
				break;
		}
		
		// ret is still null for PAST or FUTURE, which here means any date in the current year.
		if (ret == null) {
			if (withoutTime) {
				ret = dateToString(context, dateTimeMillis, FALSE);
			} else {
				ret = context.getString(R.string.x_date_at_y_time, 
						dateToString(context, dateTimeMillis, FALSE),
						timeOfDayToString(context, dateTimeMillis));
			}
		}
		return ret;
	}
	
	public static String dateTimeToString(@NonNull Context context, 
			long dateTimeMillis, 
			boolean withoutTime) {
		
		return dateTimeToString(context, System.currentTimeMillis(), dateTimeMillis, withoutTime);
	}
	
	public static String dateTimeToString(@NonNull Context context, 
			@NonNull Timestamp dateTime) {
		
		return dateTimeToString(context, dateTime, false);
	}
	
	public static String dateTimeToString(@NonNull Context context, 
			@NonNull Timestamp dateTime, 
			boolean withoutTime) {
		
		return dateTimeToString(context, dateTime.millis, withoutTime);
	}
	
	public static String dateTimeWithDurationToString(@NonNull Context context, 
			long nowMillis, long dateTimeStartMillis, long dateTimeEndMillis, 
			boolean allDay) {
		
		// The start instant stands in for "now", so TODAY means the end falls on the same calendar
		// day as the start, and AFTER_YEAR means the end falls in a later year than the start.
		DateRelativity fullDateRelativity = getDateRelativity(dateTimeStartMillis, dateTimeEndMillis, DateRelativity.AFTER_YEAR, DateRelativity.TODAY);
		DateRelativity startDateRelativity = getDateRelativity(nowMillis, dateTimeStartMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		// Assigned only inside the condition below, and only when the start is in the current
		// year, because || short-circuits.
		DateRelativity endDateRelativity = null;
		
		// Example: now is late December and the event runs from later that December into early
		// January. The start is in the current year, but the end gives AFTER_YEAR, so both dates
		// get the year.
		final boolean showYears = startDateRelativity == DateRelativity.BEFORE_YEAR || 
				startDateRelativity == DateRelativity.AFTER_YEAR || 
				(
					(endDateRelativity = getDateRelativity(nowMillis, dateTimeEndMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR)) == DateRelativity.BEFORE_YEAR || 
					 endDateRelativity == DateRelativity.AFTER_YEAR
				) || 
				fullDateRelativity == DateRelativity.AFTER_YEAR;
		
		String startDateStr = dateToString(context, dateTimeStartMillis, showYears);
		// A same-day event prints one date followed by either a time range or the all-day label.
		if (fullDateRelativity == DateRelativity.TODAY) {
			if (allDay) {
				return startDateStr + " (" + context.getString(R.string.all_day) + ")";
			} else {
				return context.getString(R.string.x_date_at_y_time, 
						startDateStr, 
						timeWithDurationToString(context, dateTimeStartMillis, dateTimeEndMillis));
			}
		}
		
		// A multi-day event prints both endpoints, each date paired with its own time of day.
		String endDateStr = dateToString(context, dateTimeEndMillis, showYears);
		if (allDay) {
			return startDateStr + " - " + endDateStr + " (" + context.getString(R.string.all_day) + ")";
		} else {
			return context.getString(R.string.x_date_at_y_time,
					startDateStr,
					timeOfDayToString(context, dateTimeStartMillis)) + " - " +
					context.getString(R.string.x_date_at_y_time,
							endDateStr, 
							timeOfDayToString(context, dateTimeEndMillis));
		}
	}
	
	public static String dateTimeWithDurationToString(@NonNull Context context, 
			long dateTimeStartMillis, long dateTimeEndMillis, 
			boolean allDay) {
		
		return dateTimeWithDurationToString(context, System.currentTimeMillis(), dateTimeStartMillis, dateTimeEndMillis, allDay);
	}
	
	public static String dateTimeWithDurationToString(@NonNull Context context, 
			@NonNull Timestamp dateTimeStart, @NonNull Timestamp dateTimeEnd) {
		
		return dateTimeWithDurationToString(context, dateTimeStart, dateTimeEnd, false);
	}
	
	public static String dateTimeWithDurationToString(@NonNull Context context, 
			@NonNull Timestamp dateTimeStart, @NonNull Timestamp dateTimeEnd, 
			boolean allDay) {
		
		return dateTimeWithDurationToString(context, dateTimeStart.millis, dateTimeEnd.millis, allDay);
	}
	
	public static Tuple2<String, String> dateTimeWithDurationToTwoString(@NonNull Context context,
            long dateTimeStartMillis, long dateTimeEndMillis,
            boolean allDay) {

        // Only TODAY is requested, so any start/end pair on different days comes back as PAST or
        // FUTURE and takes the multi-day path; this variant always shows years.
        DateRelativity fullDateRelativity = getDateRelativity(dateTimeStartMillis, dateTimeEndMillis, DateRelativity.TODAY);

        String startDateStr = dateToString(context, dateTimeStartMillis, true);

        if (fullDateRelativity == DateRelativity.TODAY) {

            if (allDay) {
                // The first element holds the date and the second holds the all-day label.
                return new Tuple2<>(startDateStr, context.getString(R.string.all_day));
            }
            String ret = timeWithDurationToString(context, dateTimeStartMillis, dateTimeEndMillis);
            return new Tuple2<>(startDateStr, ret);
        }

        String endDateStr = dateToString(context, dateTimeEndMillis, true);
        if (allDay) {

            return new Tuple2<>(startDateStr + " - " + endDateStr,context.getString(R.string.all_day));
        }

        String leftResult = context.getString(R.string.x_date_at_y_time,
                startDateStr,
                timeOfDayToString(context, dateTimeStartMillis));

        String rightResult = context.getString(R.string.x_date_at_y_time,
                endDateStr,
                timeOfDayToString(context, dateTimeEndMillis));

        String ret = leftResult + " - " + rightResult;

        // A multi-day timed event puts all of its text in the first element and leaves the second
        // empty.
        return new Tuple2<>(ret,"");
    }

    @NonNull
    public static Tuple2<String, String> dateTimeWithDurationToTwoString(@NonNull Context context,
            @NonNull Timestamp dateTimeStart, @NonNull Timestamp dateTimeEnd,
            boolean allDay, @NonNull RecurringTimeInformationList recurringTime) {

        // The days are joined in the order recurringTime.selectedDaysOfWeek iterates. A null or empty set
        // yields "" inside the "repeats" text.
        String daysList = RETimeFormatter.getDaysListToString(context.getResources(), recurringTime.selectedDaysOfWeek);

        // dateTimeEnd is used twice: its date, with the year, fills the "until" value here, and
        // its time of day ends the range below.
        daysList = context.getString(R.string.repeats_every_x_until_y, daysList, RETimeFormatter.dateToString(context, dateTimeEnd, true));

        String startDateStr = dateToString(context, dateTimeStart, true);

        if (allDay) {
            return new Tuple2<>(startDateStr + " (" + context.getString(R.string.all_day) + ")",daysList);
        }
        // No same-day check is made here, so the range shows only the start and end times of day,
        // whatever dates the two timestamps hold.
        String ret = context.getString(R.string.x_date_at_y_time, startDateStr, timeWithDurationToString(context, dateTimeStart, dateTimeEnd));
        return new Tuple2<>(ret,daysList);
    }
	
	public static String dateToString(@NonNull Context context, long dateMillis) {
		return dateToString(context, dateMillis, null);
	}
	
	public static String dateToString(@NonNull Context context, 
			long nowMillis, long dateMillis) {
		return dateToString(context, nowMillis, dateMillis, null);
	}
	
	/**
	 * @param showYear - null will show year only if date is in a different year than current year. If true, always show year. If false, never show year.
	 */
	public static String dateToString(@NonNull Context context, 
			long nowMillis, long dateMillis,
			@Nullable Boolean showYear) {
		
		// A null flag is resolved by recursing once with TRUE for a date in a different year from
		// nowMillis and with FALSE otherwise.
		if (showYear == null) {
			DateRelativity dateRelativity = getDateRelativity(nowMillis, dateMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
			
			switch (dateRelativity) {
			case BEFORE_YEAR:
			case AFTER_YEAR:
				return dateToString(context, nowMillis, dateMillis, TRUE);
			default:
				return dateToString(context, nowMillis, dateMillis, FALSE);
			}
		} else {
			// Exactly one year flag is always set, so DateUtils never falls back to its own rule
			// for when to show the year.
			int formatFlags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
			if (showYear) {
				formatFlags |= DateUtils.FORMAT_SHOW_YEAR;
			} else {
				formatFlags |= DateUtils.FORMAT_NO_YEAR;
			}
			return DateUtils.formatDateTime(context, dateMillis, formatFlags);
		}
	}
	
	/**
	 * @param showYear - null will show year only if date is in a different year than current year. If true, always show year. If false, never show year.
	 */
	public static String dateToString(@NonNull Context context, 
			long dateMillis, @Nullable Boolean showYear) {
		return dateToString(context, System.currentTimeMillis(), dateMillis, showYear);
	}
	
	public static String dateToString(@NonNull Context context, @NonNull Timestamp dateTime) {
		return dateToString(context, dateTime.millis);
	}
	
	public static String dateToString(@NonNull Context context, @NonNull Timestamp dateTime, 
			@Nullable Boolean showYear) {
		return dateToString(context, dateTime.millis, showYear);
	}
	
	/**
	 * Similar to {@link #dateToString(Context, long, Boolean)} with showYear==true
	 */
	public static String editingDateToString(@NonNull Context context, @NonNull Timestamp date) {
		return dateToString(context, date, TRUE);
	}
	
	/**
	 * Formats a message time as today or yesterday plus the time of day, or as a date plus the
	 * time of day.
	 */
	public static String pastMessageTimeToString(@NonNull Context context, 
			long nowMillis, long dateMillis) {
		
		// Order matters: YESTERDAY is tested before BEFORE_YEAR, so on the first day of a year the
		// previous day still reads as yesterday.
		DateRelativity dateRelativity = getDateRelativity(nowMillis, dateMillis, 
				DateRelativity.YESTERDAY, DateRelativity.BEFORE_YEAR, DateRelativity.TODAY);
		
		String ret = null;
		switch (dateRelativity) {
			// PAST comes from the fallback for earlier dates in the current year that are neither
			// yesterday nor today, and these print without the year.
			case PAST:
				ret = context.getString(R.string.x_date_at_y_time, 
							dateToString(context, dateMillis, FALSE), 
							timeOfDayToString(context, dateMillis));
				break;
			case YESTERDAY:
				ret = context.getString(R.string.yesterday_at_x, 
						timeOfDayToString(context, dateMillis));
				break;
			case TODAY:
				ret = context.getString(R.string.today_at_x, 
						timeOfDayToString(context, dateMillis));
				break;
			default:
				break;
		}
		
		// Reached for BEFORE_YEAR and for any other unmatched result, and prints the date with the
		// year.
		if (ret == null) {
			ret = context.getString(R.string.x_date_at_y_time, 
					dateToString(context, dateMillis, TRUE), 
					timeOfDayToString(context, dateMillis));
		}
		
		return ret;
	}
	
	public static String pastMessageTimeToString(@NonNull Context context, 
			@NonNull Timestamp dateTime) {
		
		return pastMessageTimeToString(context, System.currentTimeMillis(), dateTime.millis);
	}
	
	/**
	 * Will return yesterday/today/tomorrow if appropriate.
	 * Will return the day of the month + abbrev month name
	 * Will return the day of the month + abbrev month name + year if next or last year.
	 */
	public static String readyHomeDueDateTimeToString(@NonNull Context context, 
			long nowMillis, long dateTimeMillis) {
		
		// Uses the same category order as courseAssignmentDateToString, but every branch also
		// appends the time of day.
		DateRelativity dateRelativity = getDateRelativity(nowMillis, dateTimeMillis, 
				DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		String ret = null;
		switch (dateRelativity) {
			case YESTERDAY:
				ret = context.getString(R.string.yesterday_at_x, 
						timeOfDayToString(context, dateTimeMillis));
				break;
			case TODAY:
				ret = context.getString(R.string.today_at_x, 
						timeOfDayToString(context, dateTimeMillis));
				break;
			case TOMORROW:
				ret = context.getString(R.string.tomorrow_at_x, 
						timeOfDayToString(context, dateTimeMillis));
				break;
			case SAME_YEAR:
				ret = context.getString(R.string.x_date_at_y_time, 
						dateToString(context, dateTimeMillis, FALSE), 
						timeOfDayToString(context, dateTimeMillis));
				break;
			default:
				break;
		}
		
		// Reached only for dates in another year that are not yesterday or tomorrow, and these
		// show the year.
		if (ret == null) {
			ret = context.getString(R.string.x_date_at_y_time, 
					dateToString(context, dateTimeMillis, TRUE), 
					timeOfDayToString(context, dateTimeMillis));
		}
		
		return ret;
	}
	
	/**
	 * Will return yesterday/today/tomorrow if appropriate.
	 * Will return the day of the month + abbrev month name
	 * Will return the day of the month + abbrev month name + year if next or last year.
	 */
	public static String readyHomeDueDateTimeToString(@NonNull Context context, 
			@NonNull Timestamp dateTime) {
		
		return readyHomeDueDateTimeToString(context, System.currentTimeMillis(), dateTime.millis);
	}
	
	public static boolean is24HourFormat(@NonNull Context context) {
		return DateFormat.is24HourFormat(context);
	}
	
	public static String timeOfDayToString(@NonNull Context context, long dateTimeMillis) {
		// The setting is read on every call, so a change to the device's 12/24-hour preference
		// applies immediately, while the formatters themselves stay shared.
		if (is24HourFormat(context)) {
			return TIME_FORMAT_24H.format(new Date(dateTimeMillis));
		}
		return TIME_FORMAT_12H.format(new Date(dateTimeMillis));
	}
	
	public static String timeOfDayToString(@NonNull Context context, 
			@NonNull Timestamp dateTime) {
		
		return timeOfDayToString(context, dateTime.millis);
	}
	
	/**
	 * Uses the default time zone: hours 0 through 11 count as morning and 12 through 23 as
	 * afternoon.
	 */
	private static boolean isTimeMeridiemAM(long dateTimeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(dateTimeMillis);
		return gc.get(Calendar.HOUR_OF_DAY) < 12;
	}
	
	public static String timeWithDurationToString(@NonNull Context context, 
			long dateTimeStartMillis, long dateTimeEndMillis) {
		
		if (is24HourFormat(context)) {
			// Example: 9:00 and 17:30 give "9:00-17:30".
			return timeOfDayToString(context, dateTimeStartMillis) + "-" + timeOfDayToString(context, dateTimeEndMillis);
			
		} else {
			
			String ret;
			boolean startTimeIsAM = isTimeMeridiemAM(dateTimeStartMillis);
			boolean endTimeIsAM = isTimeMeridiemAM(dateTimeEndMillis);
			// When both ends share a meridiem, the marker is removed from the start only, so
			// 9:00am to 11:30am gives "9:00-11:30am", while 11:00am to 1:00pm keeps both as
			// "11:00am-1:00pm".
			if (startTimeIsAM == endTimeIsAM) {
				ret = timeOfDayToString(context, dateTimeStartMillis).replace("am", "").replace("AM", "").replace("pm", "").replace("PM", "") + 
						"-" + 
					  timeOfDayToString(context, dateTimeEndMillis);
			} else {
				ret = timeOfDayToString(context, dateTimeStartMillis) + "-" + timeOfDayToString(context, dateTimeEndMillis);
			}
			return ret;
		}
	}
	
	public static String timeWithDurationToString(@NonNull Context context, 
			@NonNull Timestamp dateTimeStart, @NonNull Timestamp dateTimeEnd) {
		
		return timeWithDurationToString(context, dateTimeStart.millis, dateTimeEnd.millis);
	}
	
	/**
	 * Lists the categories getDateRelativity can test for; PAST and FUTURE are also its fallback
	 * when none of the requested categories match.
	 */
	private static enum DateRelativity {
		PAST, 
			BEFORE_YEAR, // implies PAST
			YESTERDAY, TODAY, TOMORROW,
			SAME_YEAR,
			AFTER_YEAR, // implies FUTURE
		FUTURE
		;
	}
	
	/**
	 * Returns the first entry in tocheckRelativities that matches, so the order callers pass sets
	 * the priority. If nothing matches, or the list is empty, it returns PAST when dateMillis is
	 * strictly before nowMillis and FUTURE otherwise.
	 */
	private static @NonNull DateRelativity getDateRelativity(final long nowMillis, final long dateMillis, 
			@NonNull DateRelativity... tocheckRelativities) {
		
		// Year, month and day are read in the default time zone, so instants are compared as local
		// calendar days.
		GregorianCalendar now = new GregorianCalendar();
		now.setTimeInMillis(nowMillis);
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		now.clear();
		now.set(Calendar.YEAR, nowYear);
		now.set(Calendar.MONTH, nowMonth);
		now.set(Calendar.DAY_OF_MONTH, nowDay);
		
		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(dateMillis);
		int dateYear = date.get(Calendar.YEAR);
		int dateMonth = date.get(Calendar.MONTH);
		int dateDay = date.get(Calendar.DAY_OF_MONTH);
		
		for (DateRelativity tocheckRelativity : tocheckRelativities) {
			switch (tocheckRelativity) {
			case FUTURE:
				// Equal instants count as FUTURE, not PAST.
				if (dateMillis >= nowMillis) {
					return DateRelativity.FUTURE;
				}
				break;
			case PAST:
				if (dateMillis < nowMillis) {
					return DateRelativity.PAST;
				}
				break;
			case SAME_YEAR:
				if (nowYear == dateYear) {
					return DateRelativity.SAME_YEAR;
				}
				break;
			case BEFORE_YEAR:
				if (dateYear < nowYear) {
					return DateRelativity.BEFORE_YEAR;
				}
				break;
			case AFTER_YEAR:
				if (dateYear > nowYear) {
					return DateRelativity.AFTER_YEAR;
				}
				break;
			case YESTERDAY:
				// Stepping back through the calendar handles month and year edges, so a "now" on
				// January 1 yields December 31 of the previous year.
				GregorianCalendar yesterday = new GregorianCalendar(nowYear, nowMonth, nowDay);
				yesterday.add(Calendar.DATE, -1);
				int yesterdayYear = yesterday.get(Calendar.YEAR);
				int yesterdayMonth = yesterday.get(Calendar.MONTH);
				int yesterdayDay = yesterday.get(Calendar.DAY_OF_MONTH);
				
				if (dateYear == yesterdayYear && 
						dateMonth == yesterdayMonth && 
						dateDay == yesterdayDay) {
					
					return DateRelativity.YESTERDAY;
				}
				break;
			// All three fields are compared, so the same day and month in a different year does
			// not match.
			case TODAY:
				if (dateYear == nowYear && 
						dateMonth == nowMonth && 
						dateDay == nowDay) {
					
					return DateRelativity.TODAY;
				}
				break;
			case TOMORROW:
				// Likewise, stepping forward from the last day of a month rolls over to the first
				// day of the next month.
				GregorianCalendar tomorrow = new GregorianCalendar(nowYear, nowMonth, nowDay);
				tomorrow.add(Calendar.DATE, +1);
				int tomorrowYear = tomorrow.get(Calendar.YEAR);
				int tomorrowMonth = tomorrow.get(Calendar.MONTH);
				int tomorrowDay = tomorrow.get(Calendar.DAY_OF_MONTH);
				
				if (dateYear == tomorrowYear && 
						dateMonth == tomorrowMonth && 
						dateDay == tomorrowDay) {
					
					return DateRelativity.TOMORROW;
				}
				break;
			}
		}
		
		if (dateMillis < nowMillis) {
			return DateRelativity.PAST;
		} else {
			return DateRelativity.FUTURE;
		}
	}
	
	/**
	 * Unlike dateToString, this adds the weekday and leaves the month at DateUtils' default length
	 * instead of abbreviating it.
	 */
	private static String longDateToString(@NonNull Context context, long dateMillis, boolean showYear) {
		int formatFlags = (showYear ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR) | 
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY;
		return DateUtils.formatDateTime(context, dateMillis, formatFlags);
	}
	
	public static String longDateToString(@NonNull Context context, @NonNull Timestamp date, boolean showYear) {
		return longDateToString(context, date.millis, showYear);
	}
	
	/**
	 * Joins short weekday names with ", " in the collection's iteration order. A null or empty
	 * collection gives "", and values that are not Calendar weekdays add empty names between the
	 * separators.
	 */
	public static @NonNull String getDaysListToString(Resources res, @Nullable Collection<Integer> days) {
		StringBuilder sb = new StringBuilder();
		if (days != null) {
			boolean isFirst = true;
			for (int day : days) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append(", ");
				}
				sb.append(getDayShortName(res, day));
			}
		}
		return sb.toString();
	}
	
	/**
     * @param day The index of the day expressed in one of the Calendar day constants (Calendar.MONDAY, ...).
     */
	public static String getDayShortName(@NonNull Resources res, int day) {
		switch (day) {
		case Calendar.SUNDAY: return (String) res.getText(R.string.sunday_short);
		case Calendar.MONDAY: return (String) res.getText(R.string.monday_short);
		case Calendar.TUESDAY: return (String) res.getText(R.string.tuesday_short);
		case Calendar.WEDNESDAY: return (String) res.getText(R.string.wednesday_short);
		case Calendar.THURSDAY: return (String) res.getText(R.string.thursday_short);
		case Calendar.FRIDAY: return (String) res.getText(R.string.friday_short);
		case Calendar.SATURDAY: return (String) res.getText(R.string.saturday_short);
		default: return ""; // invalid day
		}
	}
	
	/**
	 * Example: 'Thursday'.
	 */
	public static @NonNull String getDayFullName(@NonNull Context ctx, @NonNull Timestamp date) {
		// Only the weekday flag is passed, so the result holds the weekday name alone.
		String retStr = DateUtils.formatDateTime(ctx, date.millis, DateUtils.FORMAT_SHOW_WEEKDAY);
		
		if (Utils.isStringNullOrEmpty(retStr)) {
			return retStr;
		} else {
			// Only the first character is upper-cased and the rest is left as DateUtils produced
			// it.
			return Utils.toUpperCase(retStr.substring(0, 1)) + retStr.substring(1);
		}
	}
	
	/**
	 * Immutable holder for an epoch-millisecond instant; the constructor is private, so instances
	 * come only from the static factories.
	 */
	public static final class Timestamp {
		public final long millis;
		
		private Timestamp(long millis) {
			this.millis = millis;
		}
		
		public static Timestamp fromMillis(long millis) {
			return new Timestamp(millis);
		}
		
		public static Timestamp fromSeconds(long seconds) {
			// Converts in long arithmetic, so 90 seconds gives 90000 milliseconds.
			return new Timestamp(seconds * 1000);
		}
		
		public static Timestamp fromEpochSeconds(int seconds) {
			GregorianCalendar gc = new GregorianCalendar(1970, 1, 1);
			gc.add(Calendar.SECOND, seconds);
			return Timestamp.fromCalendar(gc);
		}
		
		/**
		 * @param month 0-based (0 is January).
		 * @param dayOfMonth 1-based.
		 */
		public static Timestamp fromDate(int year, int month, int dayOfMonth) {
			// Yields midnight at the start of that day in the default time zone, so fromDate(y, 0,
			// 1) is January 1 of year y.
			return Timestamp.fromCalendar(new GregorianCalendar(year, month, dayOfMonth));
		}
		
		public static Timestamp fromCalendar(GregorianCalendar gc) {
			return Timestamp.fromMillis(gc.getTimeInMillis());
		}
		
		/**
		 * Keeps the current time of day and moves to the requested weekday within the current
		 * week, as the default-locale calendar defines that week.
		 */
		public static Timestamp fromDayOfWeek(int dayOfWeek) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			return Timestamp.fromCalendar(gc);
		}
		
		/**
		 * Returns a new calendar set to this timestamp.
		 */
		public @NonNull GregorianCalendar toCalendar() {
			// Uses the default time zone and locale, as the formatting methods above do.
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(millis);
			return gc;
		}
	}
}
