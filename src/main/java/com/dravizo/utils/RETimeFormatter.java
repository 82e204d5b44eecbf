/*
 * Turns millisecond timestamps into display strings: dates, times of day, time ranges and relative
 * labels such as today or yesterday. Output follows the device's 12/24-hour setting and the
 * default time zone and locale. Most public methods are overload chains that unwrap REDate to
 * epochTimeMillis and supply System.currentTimeMillis() as "now" before reaching a core method.
 * Each core method classifies the date against a reference instant with getDateRelativity, picks a
 * string-resource template, and decides whether the year is shown. Times of day come from two
 * static SimpleDateFormat instances shared by every call, with their time zone reset to the
 * default on each use.
 */
package com.dravizo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.dravizo.R;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.utils.tuple.Tuple2NN;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Manage the conversion between time data (milliseconds) and strings to display
 */
public class RETimeFormatter {
	
	/**
	 * Shared formatters built once at class load. timeOfDayToString resets their time zone before
	 * each format call, because the zone they captured at creation may no longer be the default.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_24H = new SimpleDateFormat("H:mm");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat TIME_FORMAT_12H = create12HoursTimeFormat();
	
	/**
	 * Builds an "h:mma" format whose AM/PM markers are forced to lowercase "am" and "pm" whatever
	 * the locale, so 21:05 prints as "9:05pm". timeWithDurationToString relies on these exact
	 * markers when it strips them.
	 */
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat create12HoursTimeFormat() {
		SimpleDateFormat r = new SimpleDateFormat("h:mma");
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        symbols.setAmPmStrings(new String[] {"am", "pm"});
        r.setDateFormatSymbols(symbols);
        return r;
	}
	
	/**
	 * Returns true if it is AM, false if it is PM
	 */
	private static boolean isTimeMeridiemAM(long timeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(timeMillis);
		// Uses the default time zone, so 11:59 counts as AM and 12:00 counts as PM.
		return gc.get(Calendar.HOUR_OF_DAY) < 12;
	}
	
	public static boolean is24HourFormat(@NonNull final Context context) {
		return DateFormat.is24HourFormat(context);
	}
	
	

	//
	// Our time type. Needs to be constructed from known values.
	//
	
	/**
	 * An immutable object holding a time that is recognized by RETimeFormatter.
	 * Use the static from...() methods to instantiate base on known values.
	 * epochTimeMillis is public if some use cases really need it...
	 */
	public static final class REDate {
		
		/** Number of millis since epoch (00:00 UTC on January 1, 1970). */
		public final long epochTimeMillis;
		
		/**
		 * Private constructor, so instances come only from the static from...() factories. Each
		 * factory reduces its input to a single millisecond value.
		 */
		private REDate(long epochTimeMillis) {
			this.epochTimeMillis = epochTimeMillis;
		}

		/**
		 * @return A new REDate created from the specified {@link Date}.
		 */
		public static REDate fromDate(@NonNull Date date) { return new REDate(date.getTime()); }
		/**
		 * This only holds a value meaningful within it's day.
		 * We use February 1, 1970.
		 *
		 * @param secondsIntoDay Number of seconds into 00:00:00 of the day.
		 * @return A timestamp set on February 1, 1970 with time day-seconds into the day.
		 */
		public static REDate fromDaySeconds(int secondsIntoDay) {
			// The calendar starts at local midnight in the default zone. Adding the seconds gives
			// the time of day, for example 34200 seconds (9*3600 + 1800) gives 9:30. Values of
			// 86400 or more roll into later days, and only the time-of-day part is meant to be
			// read.
			GregorianCalendar time = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
			time.add(Calendar.SECOND, secondsIntoDay);
			return fromGC(time);
		}
		/** @return A new REDate constructed from a number of milliseconds-since-epoch value. */
		public static REDate fromEpochMillis(long epochMillis) {return new REDate(epochMillis); }
		/** @return A new REDate constructed from a number of seconds-since-epoch. */
		public static REDate fromEpochSeconds(long epochSeconds) {return new REDate(epochSeconds * 1000); }
		/**
		 * @param gc GregorianCalendar
		 * @return A epochTimeMillis constructed from gregorian calendar
		 */
		public static REDate fromGC(GregorianCalendar gc) { return fromEpochMillis(gc.getTimeInMillis()); }
		/**
		 * Generates a timestamp on the specified day of the current week.
		 * @param calendarDay One of {@link Calendar#SUNDAY} etc....
		 * @return A REDate for the specified day of the current week.
		 */
		public static REDate fromGCDay(int calendarDay) {
			// Starts from the current instant, so the result keeps the present time of day.
			// Setting DAY_OF_WEEK moves within the current week, and which week that is depends on
			// the default locale's first day of the week.
			GregorianCalendar time = new GregorianCalendar();
			time.set(Calendar.DAY_OF_WEEK, calendarDay);
			return fromGC(time);
		}
		/**
		 * @return A new REDate constructed from year-month-day in local time.
		 */
		public static REDate fromYMD(int year, int month, int day) { return fromGC(new GregorianCalendar(year, month, day)); }
	}
	
	
	
	//
	// date time
	//
	
	/**
	 * Rough relative position in time from "now" for a date
	 */
	private enum DateRelativity {
		/**
		 * Only the constants a caller passes to getDateRelativity are tested. PAST and FUTURE are
		 * also the fallback results when none of the requested ones match.
		 */
		PAST,
		BEFORE_YEAR,
		YESTERDAY,
		TODAY,
		TOMORROW,
		SAME_YEAR,
		AFTER_YEAR,
		FUTURE		
	}
	
	/**
	 * Compares dateMillis with nowTimeMillis by calendar fields in the default zone. The
	 * relativities are tested in the caller's order and the first match wins. For example, with
	 * now on January 1, a date on December 31 is returned as YESTERDAY if YESTERDAY is listed
	 * before BEFORE_YEAR, and as BEFORE_YEAR otherwise.
	 */
	@NonNull
	private static DateRelativity getDateRelativity(
			long nowTimeMillis,
			long dateMillis,
			@NonNull DateRelativity... relativities) {
		
		GregorianCalendar now = new GregorianCalendar();
		now.setTimeInMillis(nowTimeMillis);
		final int currentYear = (now.get(Calendar.YEAR));
		final int currentMonth = now.get(Calendar.MONTH);
		final int currentDay = now.get(Calendar.DAY_OF_MONTH);

		now.clear();
		now.set(Calendar.YEAR, currentYear);
		now.set(Calendar.MONTH, currentMonth);
		now.set(Calendar.DAY_OF_MONTH, currentDay);

		GregorianCalendar date = new GregorianCalendar();
		date.setTimeInMillis(dateMillis);
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);
		
		// An empty relativities array skips the loop and falls straight through to the PAST/FUTURE
		// test below.
		for (DateRelativity relativity : relativities) {
			switch (relativity) {
			case AFTER_YEAR:
				if (year > currentYear) {
					return DateRelativity.AFTER_YEAR;
				}
				break;
				
			case BEFORE_YEAR:
				if (year < currentYear) {
					return DateRelativity.BEFORE_YEAR;
				}
				break;
				
			case FUTURE:
				if (dateMillis >= nowTimeMillis) {
					return DateRelativity.FUTURE;
				}
				break;
				
			case PAST:
				if (dateMillis < nowTimeMillis) {
					return DateRelativity.PAST;
				}
				break;
				
			case SAME_YEAR:
				if (currentYear == year) {
					return DateRelativity.SAME_YEAR;
				}
				break;
				
			case TODAY:
				if (year == currentYear && month == currentMonth && day == currentDay) {
					return DateRelativity.TODAY;
				}
				break;
				
			case TOMORROW: {
				// Builds local midnight of the reference day and adds one day through the
				// calendar, so month and year rollovers work: a reference of December 31, 2023
				// gives January 1, 2024. The YESTERDAY case mirrors this with -1.
				GregorianCalendar datePlusOne = new GregorianCalendar(currentYear, currentMonth, currentDay);
				datePlusOne.add(Calendar.DAY_OF_MONTH, 1);
				if (datePlusOne.get(Calendar.YEAR) == year && 
					datePlusOne.get(Calendar.MONTH) == month &&
					datePlusOne.get(Calendar.DAY_OF_MONTH) == day) {
					return DateRelativity.TOMORROW;
				}
				break;
			}
				
			case YESTERDAY: {
				GregorianCalendar dateMinusOne = new GregorianCalendar(currentYear, currentMonth, currentDay);
				dateMinusOne.add(Calendar.DAY_OF_MONTH, -1);
				if (dateMinusOne.get(Calendar.YEAR) == year && 
					dateMinusOne.get(Calendar.MONTH) == month &&
					dateMinusOne.get(Calendar.DAY_OF_MONTH) == day) {
					return DateRelativity.YESTERDAY;
				}
				break;
			}
			}
		}
		
		// Reached when no requested category matched. A date equal to now counts as FUTURE.
		if (dateMillis < nowTimeMillis) {
			return DateRelativity.PAST;
		}
		return DateRelativity.FUTURE;
	}
	
	
	
	//
	// Date
	//
	
	@NonNull
	public static String dateToString(@NonNull Context context, @NonNull REDate time, @Nullable Boolean force_abbreviated) {
		return dateToString(context, time.epochTimeMillis, force_abbreviated);
	}
	
	@NonNull
	public static String dateToString(@NonNull Context context, long timeMillis) {
		return dateToString(context, timeMillis, null);
	}
	
	@NonNull
	public static String dateToString(@NonNull Context context, long timeMillis, @Nullable Boolean force_abbreviated) {
		// Overloads without an explicit now use the current clock. Those taking nowTimeMillis let
		// the caller fix the reference instant.
		return dateToString(context, System.currentTimeMillis(), timeMillis, force_abbreviated);
	}
	
	@NonNull
	public static String dateToString(@NonNull Context context, @NonNull REDate time) {
		return dateToString(context, time.epochTimeMillis);
	}
	
	@NonNull
	public static String dateToString(@NonNull Context context, long nowTimeMillis, long timeMillis) {
		return dateToString(context, nowTimeMillis, timeMillis, null);
	}
	
	/**
	 * Returns a string representing the specified date.
	 * The year is shown when force_abbreviated is true, hidden when false,
	 * and when null it is shown only if the date is in another year than now.
	 * @return A string representing the specified date represented by the timestamp.
	 */
	@NonNull
	public static String dateToString(@NonNull Context context, long nowTimeMillis, long timeMillis, @Nullable Boolean force_abbreviated) {
		// A null flag means "decide from the date": the method recurses once with true or false,
		// so the second pass always reaches the formatting line.
		if (force_abbreviated == null) {
			// for dates we show the year only if in another year, otherwise we hide it
			DateRelativity relativity = getDateRelativity(nowTimeMillis, timeMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
			// Example: with now in May 2024, a date of December 1, 2023 is BEFORE_YEAR and is
			// formatted with the year. A date of March 3, 2024 hits the default branch and is
			// formatted without it.
			switch (relativity) {
			case AFTER_YEAR:
			case BEFORE_YEAR:
				return dateToString(context, nowTimeMillis, timeMillis, true);
			default:
				return dateToString(context, nowTimeMillis, timeMillis, false);
			}
			
		}
		// true selects FORMAT_SHOW_YEAR and false selects FORMAT_NO_YEAR. The month is always
		// abbreviated.
		return DateUtils.formatDateTime(context, timeMillis, (force_abbreviated ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR) | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
	}
	
	
	
	//
	// Date time
	//
	
	@NonNull
	public static String dateTimeToString(@NonNull Context context, @NonNull REDate time) {
		return dateTimeToString(context, time, false);
	}
	
	@NonNull
	public static String dateTimeToString(@NonNull Context context, @NonNull REDate time, boolean dateOnly) {
		return dateTimeToString(context, time.epochTimeMillis, dateOnly);
	}
	
	@NonNull
	public static String dateTimeToString(@NonNull Context context, long timeMillis) {
		return dateTimeToString(context, timeMillis, false);
	}
	
	@NonNull
	public static String dateTimeToString(@NonNull Context context, long timeMillis, boolean dateOnly) {
		return dateTimeToString(context, System.currentTimeMillis(), timeMillis, dateOnly);
	}
	
	@NonNull
	public static String dateTimeToString(@NonNull Context context, long nowTimeMillis, long timeMillis) {
		return dateTimeToString(context, nowTimeMillis, timeMillis, false);
	}
	
	@NonNull
	public static String dateTimeToString(@NonNull Context context, long nowTimeMillis, long timeMillis, boolean dateOnly) {
		// s stays null unless the date falls in another year than now. The block below then fills
		// it with the year hidden.
		String s = null;
		
		// for dates we show the year only if in another year, otherwise we hide it
		DateRelativity relativity = getDateRelativity(nowTimeMillis, timeMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		switch (relativity) {
		case AFTER_YEAR:
		case BEFORE_YEAR:
			if (dateOnly) {
				s = dateToString(context, timeMillis, true);
			} else {
				// The x_date_at_y_time template receives the formatted date and the time-of-day
				// text as its two arguments.
				s = context.getString(R.string.x_date_at_y_time, dateToString(context, timeMillis, true), timeOfDayToString(context, timeMillis));
			}
			break;
		default:
			break;
		}
		{
			if (s == null) {
				if (dateOnly) {
					s = dateToString(context, timeMillis, false);
				} else {
					s = context.getString(R.string.x_date_at_y_time, dateToString(context, timeMillis, false), timeOfDayToString(context, timeMillis));
				}
			}
		}
		return s;
	}
	
	
	
	//
	// Days of week
	//
	
	@NonNull
	public static String getDayFullName(@NonNull Context context, @NonNull REDate date) {
		
		// FORMAT_SHOW_WEEKDAY alone yields just the weekday name for the timestamp in the default
		// zone.
		String string = DateUtils.formatDateTime(context, date.epochTimeMillis, DateUtils.FORMAT_SHOW_WEEKDAY);
		// The empty check keeps substring(0, 1) from running on an empty string. Only the first
		// character goes through Utils.toUpperCase, and the rest is kept as formatted.
		if (!Utils.isStringNullOrEmpty(string)) {
			string = Utils.toUpperCase(string.substring(0, 1)) + string.substring(1);
		}
		return string;
	}
	
	public static String getDayShortName(@NonNull Resources resources, int dayOfWeekCalendar) {
		
		int day;
		// Expects the Calendar.SUNDAY through Calendar.SATURDAY constants. Any other value yields
		// an empty string rather than a resource lookup.
		switch (dayOfWeekCalendar) {
		case Calendar.SUNDAY:		day = R.string.sunday_short;break;
		case Calendar.MONDAY:		day = R.string.monday_short;break;
		case Calendar.TUESDAY:		day = R.string.tuesday_short;break;
		case Calendar.WEDNESDAY:	day = R.string.wednesday_short;break;
		case Calendar.THURSDAY:		day = R.string.thursday_short;break;
		case Calendar.FRIDAY:		day = R.string.friday_short;break;
		case Calendar.SATURDAY:		day = R.string.saturday_short;break;
		default:					return "";
		}
		return (String) resources.getText(day);
	}
	
	/**
	 * Returns a comma separated list of the short names of the specified days of week
	 */
	@NonNull
	public static String getDaysListToString(Resources resources, @Nullable Collection<Integer> selectedDays) {
		
		StringBuilder repeating_days_stringbuilder = new StringBuilder();
		
		// A null collection yields an empty string. Otherwise names appear in the collection's
		// iteration order.
		if (selectedDays != null) {
			
			boolean first = true;
			// The separator goes before every element except the first, so two days give "A, B"
			// with no trailing comma. An out-of-range day adds an empty name but still gets its
			// separator.
			for (Integer day : selectedDays) {

				if (first) {
					first = false;
				} else {
					repeating_days_stringbuilder.append(", ");
				}
				repeating_days_stringbuilder.append(getDayShortName(resources, day));
			}
		}
		
		return repeating_days_stringbuilder.toString();
	}
	
	
	
	//
	// Time of day
	//
	
	@NonNull
	public static String timeWithDurationToString(@NonNull Context context, @NonNull REDate timeFrom, @NonNull REDate timeTo) {
		return timeWithDurationToString(context, timeFrom.epochTimeMillis, timeTo.epochTimeMillis);
	}
	
	@NonNull
	public static String timeWithDurationToString(@NonNull Context context, long timeFromMillis, long timeToMillis) {
		// In 24-hour mode both ends are always printed in full, for example "9:00-17:30".
		if (is24HourFormat(context)) {
			return timeOfDayToString(context, timeFromMillis) + "-" + timeOfDayToString(context, timeToMillis);
		}
		// In 12-hour mode, two times in the same half of the day drop the marker from the start
		// time: "9:00am" and "10:30am" become "9:00-10:30am". Mixed halves fall through to the
		// full form, such as "11:00am-1:00pm".
		if (isTimeMeridiemAM(timeFromMillis) == isTimeMeridiemAM(timeToMillis)) {
			//	both times share the same AM or PM,
			//	so we only show it on the last section
			return timeOfDayToString(context, timeFromMillis).replace("am", "").replace("AM", "").replace("pm", "").replace("PM", "") + "-" + timeOfDayToString(context, timeToMillis);
		}
		return timeOfDayToString(context, timeFromMillis) + "-" + timeOfDayToString(context, timeToMillis);
	}
	
	@NonNull
	public static String timeOfDayToString(@NonNull Context context, @NonNull REDate time) {
		return timeOfDayToString(context, time.epochTimeMillis);
	}
	
	@NonNull
	@SuppressLint("SimpleDateFormat")
	public static String timeOfDayToString(@NonNull Context context, long timeMillis) {
		// Setting the default zone on every call keeps the shared formatters in step with zone
		// changes made after class load.
		if (is24HourFormat(context)) {
			TIME_FORMAT_24H.setTimeZone(TimeZone.getDefault());
			return TIME_FORMAT_24H.format(new Date(timeMillis));
		}
		TIME_FORMAT_12H.setTimeZone(TimeZone.getDefault());
		return TIME_FORMAT_12H.format(new Date(timeMillis));
	}
	
	
	
	//
	// Date time with duration
	//
	
	@NonNull
	public static String dateTimeWithDurationToString(@NonNull Context context, @NonNull REDate timeFrom, @NonNull REDate timeTo) {
		return dateTimeWithDurationToString(context, timeFrom, timeTo, false);
	}
	
	@NonNull
	public static String dateTimeWithDurationToString(@NonNull Context context, @NonNull REDate timeFrom, @NonNull REDate timeTo, boolean allday) {
		return dateTimeWithDurationToString(context, timeFrom.epochTimeMillis, timeTo.epochTimeMillis, allday);
	}
	
	@NonNull
	public static String dateTimeWithDurationToString(@NonNull Context context, long timeFromMillis, long timeToMillis, boolean allday) {
		return dateTimeWithDurationToString(context, System.currentTimeMillis(), timeFromMillis, timeToMillis, allday);
	}
	
	@NonNull
	public static String dateTimeWithDurationToString(@NonNull Context context, long nowTimeMillis, long timeFromMillis, long timeToMillis, boolean allday) {
		// Here the start time, not now, is the reference. TODAY means the end falls on the same
		// calendar day as the start. AFTER_YEAR means the end is in a later year than the start,
		// and it is tested first.
		DateRelativity relativity = getDateRelativity(timeFromMillis, timeToMillis, DateRelativity.AFTER_YEAR, DateRelativity.TODAY);
		
		// we show the year only if a date is in another year than now, or if the range spans years
		DateRelativity startRelativity = getDateRelativity(nowTimeMillis, timeFromMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		// The year is shown if the start or the end is in another year than now, or if the range
		// crosses into a later year. For example, with now in June 2024, December 30, 2024 to
		// January 2, 2025 is shown with years because the end is AFTER_YEAR.
		boolean forceDateAbbreviated = false;
		if (startRelativity == DateRelativity.BEFORE_YEAR || startRelativity == DateRelativity.AFTER_YEAR) {
			forceDateAbbreviated = true;
		} else {
			DateRelativity endRelativity = getDateRelativity(nowTimeMillis, timeToMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
			if (endRelativity == DateRelativity.BEFORE_YEAR || endRelativity == DateRelativity.AFTER_YEAR || relativity == DateRelativity.AFTER_YEAR) {
				forceDateAbbreviated = true;
			}
		}
		String startDate = dateToString(context, timeFromMillis, forceDateAbbreviated);
		
		// A single-day range prints one date followed by the start-end time range. Otherwise each
		// end gets its own date and time, joined by " - ".
		switch (relativity) {
		case TODAY:
			if (allday) {
				return startDate + " (" + context.getString(R.string.all_day) + ")";
			}
			return context.getString(R.string.x_date_at_y_time, startDate, timeWithDurationToString(context, timeFromMillis, timeToMillis));
			
		default:{
			String endDate = dateToString(context, timeToMillis, forceDateAbbreviated);
			
			if (allday) {
				return startDate + " - " + endDate + " (" + context.getString(R.string.all_day) + ")";
			}
			
			return context.getString(R.string.x_date_at_y_time, startDate, timeOfDayToString(context, timeFromMillis)) + 
				   " - " +
				   context.getString(R.string.x_date_at_y_time, endDate, timeOfDayToString(context, timeToMillis));
			}
		}
	}
	
	
	
	//
	// Date times with duration to two string
	//
	
	@NonNull
	public static Tuple2NN<String, String> dateTimeWithDurationToTwoString(@NonNull Context context, long timeFromMillis, long timeToMillis, boolean allday) {
		// Classifies the end against the start, as the single-string variant does. Both dates are
		// always formatted with the year.
		DateRelativity relative = getDateRelativity(timeFromMillis, timeToMillis, DateRelativity.TODAY);
		
		String startDate = dateToString(context, timeFromMillis, true);
		
		switch (relative) {
		case TODAY:
			if (allday) {
				return new Tuple2NN<String, String>(startDate, context.getString(R.string.all_day));
			}
			return new Tuple2NN<String, String>(startDate, timeWithDurationToString(context, timeFromMillis, timeToMillis));
			
		default:
			String endDate = dateToString(context, timeToMillis, true);
			
			if (allday) {
				return new Tuple2NN<String, String>(startDate + " - " + endDate, context.getString(R.string.all_day));
			}
			
			String time = context.getString(R.string.x_date_at_y_time, startDate, timeOfDayToString(context, timeFromMillis)) + 
						  " - " +
					      context.getString(R.string.x_date_at_y_time, endDate, timeOfDayToString(context, timeToMillis));
			
			// When the range spans days, the whole range goes into the first string and the second
			// is empty.
			return new Tuple2NN<String, String>(time, "");
		}
	}
	
	
	@NonNull
	public static Tuple2NN<String, String> dateTimeWithDurationToTwoString(@NonNull Context context, @NonNull REDate dateFrom, @NonNull REDate dateTo, boolean allday, @NonNull RecurringTimeInformationList recurringInfo) {
		// The second string names the repeating weekdays and uses dateTo's date as the "until"
		// date. The first string shows dateFrom's date with the time-of-day range running from
		// dateFrom to dateTo.
		String repeating = context.getString(R.string.repeats_every_x_until_y, getDaysListToString(context.getResources(), recurringInfo.selectedDaysOfWeek), dateToString(context, dateTo, true));
		
		String startDate = dateToString(context, dateFrom.epochTimeMillis, true);
		
		if (allday) {
			return new Tuple2NN<String, String>(startDate + " (" + context.getString(R.string.all_day) + ")", repeating);
		}
		
		return new Tuple2NN<String, String>(context.getString(R.string.x_date_at_y_time, startDate, timeWithDurationToString(context, dateFrom, dateTo)), repeating);
	}
	
	
	
	//
	// Times for message cells
	//
	
	@NonNull
	public static String pastMessageTimeToString(@NonNull Context context, @NonNull REDate pastDate) {
		return pastMessageTimeToString(context, System.currentTimeMillis(), pastDate.epochTimeMillis);
	}
	
	@NonNull
	public static String pastMessageTimeToString(@NonNull Context context, long nowTimeMillis, long timeMillis) {
		// Listing YESTERDAY before BEFORE_YEAR labels December 31 as "yesterday" when now is
		// January 1. Since SAME_YEAR is not requested, an earlier date in the current year arrives
		// as the PAST fallback.
		DateRelativity relativity = getDateRelativity(nowTimeMillis, timeMillis, DateRelativity.YESTERDAY, DateRelativity.BEFORE_YEAR, DateRelativity.TODAY);
		String s = null;
		
		switch (relativity) {
		case TODAY:
			s = context.getString(R.string.today_at_x, timeOfDayToString(context, timeMillis));
			break;
			
		case YESTERDAY:
			s = context.getString(R.string.yesterday_at_x, timeOfDayToString(context, timeMillis));
			break;
			
		// PAST here covers dates earlier in the current year other than today and yesterday, so
		// the year is hidden.
		case PAST:
			s = context.getString(R.string.x_date_at_y_time, dateToString(context, timeMillis, false), timeOfDayToString(context, timeMillis));
			break;
			
		default:
			break;
		}
		
		{
			// Any remaining case gets the year shown: BEFORE_YEAR, or a FUTURE date in any year.
			if (s == null) {
				s = context.getString(R.string.x_date_at_y_time, dateToString(context, timeMillis, true), timeOfDayToString(context, timeMillis));
			}
		}
		return s;
	}
	
	
	
	//
	// long date
	//
	@NonNull
	public static String longDateToString(@NonNull Context context, @NonNull REDate date, boolean weekDayAbbreviated) {
		return longDateToString(context, date.epochTimeMillis, weekDayAbbreviated);
	}
	
	@NonNull
	private static String longDateToString(@NonNull Context context, long timeMillis, boolean weekDayAbbreviated) {
		// Despite the parameter name, true adds the year and false omits it. The weekday is always
		// included.
		return DateUtils.formatDateTime(context, timeMillis, (weekDayAbbreviated ? DateUtils.FORMAT_SHOW_YEAR : DateUtils.FORMAT_NO_YEAR) | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
	}
	
	
	
	//
	// editing purpose
	//
	
	@NonNull
	public static String editingDateToString(@NonNull Context context, @NonNull REDate time) {
		
		// Editing always shows the year, whatever the current date.
		return dateToString(context, time, true);
	}
	
	
	
	//
	// Feed message to display when we want to notify that an assignment is due soon/was just missed
	//
	
	@NonNull
	public static String readyHomeDueDateTimeToString(@NonNull Context context, @NonNull REDate dueDate) {
		return readyHomeDueDateTimeToString(context, System.currentTimeMillis(), dueDate.epochTimeMillis);
	}
	
	@NonNull
	public static String readyHomeDueDateTimeToString(@NonNull Context context, long nowTimeMillis, long timeMillis) {

		String s = null;
		// Day labels are tested before SAME_YEAR, so today, yesterday and tomorrow win over a
		// plain same-year date.
		DateRelativity relativity = getDateRelativity(nowTimeMillis, timeMillis, DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		
		switch (relativity) {
		case TODAY:
			s = context.getString(R.string.today_at_x, timeOfDayToString(context, timeMillis));
			break;
			
		case YESTERDAY:
			s = context.getString(R.string.yesterday_at_x, timeOfDayToString(context, timeMillis));
			break;
			
		case TOMORROW:
			s = context.getString(R.string.tomorrow_at_x, timeOfDayToString(context, timeMillis));
			break;
			
		case SAME_YEAR:
			s = context.getString(R.string.x_date_at_y_time, dateToString(context, timeMillis, false), timeOfDayToString(context, timeMillis));
			break;

		default:
			break;
		}
		
		{
			// Dates in another year reach this point and are shown with the year.
			if (s == null) {
				s = context.getString(R.string.x_date_at_y_time, dateToString(context, timeMillis, true), timeOfDayToString(context, timeMillis));
			}
		}
		return s;
	}
	
	
	
	//
	// Calendar day header
	//
	
	@NonNull
	public static String calendarDayHeaderToString(@NonNull Context context, @NonNull REDate day) {
		return calendarDayHeaderToString(context, System.currentTimeMillis(), day.epochTimeMillis);
	}
	
	
	@NonNull
	public static String calendarDayHeaderToString(@NonNull Context context, long nowTimeMillis, long dateMillis) {
		// Headers show the weekday and date, and add the year only when the day is in another year
		// than now.
		DateRelativity relativity = getDateRelativity(nowTimeMillis, dateMillis, DateRelativity.BEFORE_YEAR, DateRelativity.AFTER_YEAR);
		
		switch (relativity) {
		case BEFORE_YEAR:
		case AFTER_YEAR:
			return longDateToString(context, dateMillis, true);
			
		default:
			return longDateToString(context, dateMillis, false);
		}
	}
	
	
	
	//
	// Course assignment dates
	//
	
	@NonNull
	public static String courseAssignmentDateToString(@NonNull Context context, @NonNull REDate time) {
		return courseAssignmentDateToString(context, System.currentTimeMillis(), time.epochTimeMillis);
	}
	
	
	@NonNull
	public static String courseAssignmentDateToString(@NonNull Context context, long nowTimeMillis, long dateMillis) {
		// Today, tomorrow and yesterday become bare words with no time. A date in the current year
		// is shown without the year, and any other date with it.
		DateRelativity relativity = getDateRelativity(nowTimeMillis, dateMillis, DateRelativity.YESTERDAY, DateRelativity.TODAY, DateRelativity.TOMORROW, DateRelativity.SAME_YEAR);
		String string = null;
		
		switch (relativity) {
		case TODAY:
			string = context.getString(R.string.today);
			break;
			
		case TOMORROW:
			string = context.getString(R.string.tomorrow);
			break;
			
		case YESTERDAY:
			string = context.getString(R.string.yesterday);
			break;
			
		case SAME_YEAR:
			return dateToString(context, dateMillis, false);
			
		default:
			break;
		}
		
		if (string == null) {
			return dateToString(context, dateMillis, true);
		}
		return string;
	}
	

}
