/*
 * Shows how long a user stayed at an event as a single text line built from check-in and check-out
 * epochs in seconds. Its static helpers, used here and exposed publicly, decide whether a duration
 * exists, measure it rounded down to whole minutes and format it with hour and minute plural
 * resources. A checkout of -1, or a checkout before check-in, means no duration, which gives null
 * text or 0.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBText;

public class UIBAttendanceTimeSpent extends AbstractUIBText<UIBAttendanceTimeSpent.Params> implements AbstractUIBAttendance {
	
	UIBAttendanceTimeSpent(@NonNull final Context context) {
		super(context);
	}
	
	@Override protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_time_spent;
	}
	
	@Override protected int getContentTextViewId() {
		return R.id.component_ui_block_attendance_time_spent_textview;
	}
	
	public static final class Params extends AbstractUIBText.Params<UIBAttendanceTimeSpent> {
		
		public Params(final @NonNull Context context) {
			super(context);
		}
	}
	
	/**
	 * Always uses the full, non-abbreviated wording; setText receives null when there is no
	 * duration.
	 */
	public void locallySetAttendanceDataRun(final long check_in_time_epoch, final long check_out_time_epoch) {
		setText(getAttendanceDurationText(context, check_in_time_epoch, check_out_time_epoch, false));
	}
	
	@Override public void locallySetAttendanceDataRun(@NonNull final EventAttendanceController eventAttendanceController) {
		locallySetAttendanceDataRun(eventAttendanceController.check_in_time_epoch, eventAttendanceController.check_out_time_epoch);
	}
	
	/**
	 * Example: check-in 1000, checkout 6430 gives 5430 s, rounded to 5400 s, so 90 minutes: hours
	 * 1, minutes 30, and the text is the one-hour plural, a space, then the thirty-minutes plural.
	 */
	static @Nullable String getAttendanceDurationText(final @NonNull Context context, final long check_in_time_epoch, final long check_out_time_epoch, final boolean abbreviated) {
		if (! hasAttendanceDuration(check_in_time_epoch, check_out_time_epoch)) {
			return null;
		}
		
		// calculateEntryAttendedTime already returns whole minutes in seconds, so the floor only
		// turns the double back into an exact integer.
		final int totalMinutes = (int) Math.floor(calculateEntryAttendedTime(check_in_time_epoch, check_out_time_epoch) / 60d);
		final int hours = totalMinutes / 60;
		final int minutes = totalMinutes % 60;
		
		final String timeStr;
		// Under one minute, including a zero-second stay, the text is "< " plus the one-minute
		// plural instead of a zero count.
		if (hours == 0) {
			if (minutes == 0) {
				timeStr = "< " + context.getResources().getQuantityString(getMinutesPluralResId(abbreviated), 1, 1);
			}
			else {
				timeStr = context.getResources().getQuantityString(getMinutesPluralResId(abbreviated), minutes, minutes);
			}
		}
		else {
			// Exact hours, e.g. 120 minutes, drop the minutes part entirely.
			if (minutes == 0) {
				timeStr = context.getResources().getQuantityString(getHoursPluralResId(abbreviated), hours, hours);
			}
			else {
				timeStr = context.getResources().getQuantityString(getHoursPluralResId(abbreviated), hours, hours) + " "
						+ context.getResources().getQuantityString(getMinutesPluralResId(abbreviated), minutes, minutes);
			}
		}
		return timeStr;
	}
	
	private static int getMinutesPluralResId(final boolean abbreviated) {
		return abbreviated ? R.plurals.attendance_time_x_minutes_abreviated : R.plurals.attendance_time_x_minutes;
	}
	
	private static int getHoursPluralResId(final boolean abbreviated) {
		return abbreviated ? R.plurals.attendance_time_x_hours_abreviated : R.plurals.attendance_time_x_hours;
	}
	
	/**
	 * A null log counts as having no duration.
	 */
	public static boolean hasAttendanceDuration(final @Nullable AttendanceEntryInterface attendLog) {
		if (attendLog == null) {
			return false;
		}
		return hasAttendanceDuration(attendLog.getCheckinTimeEpoch(), attendLog.getCheckoutTimeEpoch());
	}
	
	/**
	 * -1 marks a missing checkout; equal epochs count as a duration of zero, which formats as less
	 * than one minute.
	 */
	private static boolean hasAttendanceDuration(final long check_in_time_epoch, final long check_out_time_epoch) {
		return check_out_time_epoch != -1 && check_out_time_epoch >= check_in_time_epoch;
	}
	
	/**
	 * Returns seconds truncated to whole minutes, or 0 for a null log or one without a usable
	 * duration.
	 */
	public static long calculateEntryAttendedTime(final @Nullable AttendanceEntryInterface attendLog) {
		if (attendLog == null) {
			return 0;
		}
		if (! hasAttendanceDuration(attendLog)) {
			return 0;
		}
		return calculateEntryAttendedTime(attendLog.getCheckinTimeEpoch(), attendLog.getCheckoutTimeEpoch());
	}
	
	private static long calculateEntryAttendedTime(final long check_in_time_epoch, final long check_out_time_epoch) {
		// Integer division truncates: a 119-second difference becomes 60. Both callers check
		// hasAttendanceDuration first, so the difference is never negative here.
		return (check_out_time_epoch - check_in_time_epoch) / 60 * 60; // round down to minute
	}
	
}
