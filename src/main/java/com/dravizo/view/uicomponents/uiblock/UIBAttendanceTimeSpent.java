/*
 * Computes and shows how long an attendance lasted. Static helpers decide whether a check-in and
 * checkout pair has a duration, floor it to whole minutes, and turn it into localized hour and
 * minute text from plural resources in full or abbreviated form. UIBAttendanceEntry also uses that
 * text. The instance methods put the full text into the block's text view, either from raw epochs
 * or from an EventAttendanceController.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;

public class UIBAttendanceTimeSpent extends AbstractUIBText<UIBAttendanceTimeSpent.Params> implements AbstractUIBAttendance {

	UIBAttendanceTimeSpent(@NonNull Context _context) {
		super(_context);
	}

	/**
	 * Epochs are in seconds, and the result is in seconds rounded down to a whole minute. For
	 * example, 125 s becomes 120 and 5430 s becomes 5400. Callers check hasAttendanceDuration
	 * first, so the difference is never negative.
	 */
	private static long calculateEntryAttendedTime(long _checkinTimeEpoch, long _checkoutTimeEpoch) {
		// We floor to the minute here
		return ((_checkoutTimeEpoch - _checkinTimeEpoch)/60) * 60;
	}

	/**
	 * The result is in seconds. It is 0 both for a null entry and for an entry with no checkout or
	 * with a checkout before its check-in.
	 */
	public static long calculateEntryAttendedTime(@Nullable AttendanceEntryInterface _aei) {

		if (_aei == null) {
			return 0;
		}

		if (!UIBAttendanceTimeSpent.hasAttendanceDuration(_aei)) {
			return 0;
		}

		return UIBAttendanceTimeSpent.calculateEntryAttendedTime(_aei.getCheckinTimeEpoch(), _aei.getCheckoutTimeEpoch());
	}

	@Nullable
	static String getAttendanceDurationText(@NonNull Context _context, long _checkinTimeEpoch, long _checkoutTimeEpoch, boolean abreviated) {

		// Returning null lets callers hide the line or build their own text, as UIBAttendanceEntry
		// does.
		if (!UIBAttendanceTimeSpent.hasAttendanceDuration(_checkinTimeEpoch, _checkoutTimeEpoch)) {
			return null;
		}

		long attendanceTime = UIBAttendanceTimeSpent.calculateEntryAttendedTime(_checkinTimeEpoch, _checkoutTimeEpoch);
		// transform in hours + minutes format
		// get total minutes spent
		int totalMinutesSpent = (int)Math.floor(((double)attendanceTime)/60d);
		int numberOfSpentHours = totalMinutesSpent/60;
		int numberOfSpentMinutes = totalMinutesSpent%60;

		if (numberOfSpentHours == 0) {
			if (numberOfSpentMinutes == 0) {
				// Durations under one minute (for example 45 s, which floors to 0) are shown as "<
				// " followed by the one-minute plural form.
				return "< " + _context.getResources().getQuantityString(UIBAttendanceTimeSpent.getMinutesPluralResId(abreviated), 1,1);
			}
			return _context.getResources().getQuantityString(UIBAttendanceTimeSpent.getMinutesPluralResId(abreviated), numberOfSpentMinutes, numberOfSpentMinutes);
		}

		if (numberOfSpentMinutes == 0) {
			// Whole hours, for example 7200 s, omit the minutes part entirely.
			return _context.getResources().getQuantityString(UIBAttendanceTimeSpent.getHoursPluralResId(abreviated), numberOfSpentHours, numberOfSpentHours);
		}

		// The case 1 h 30 min joins the hours string and the minutes string with a single space.
		// Each part uses its own plural quantity.
		return _context.getResources().getQuantityString(UIBAttendanceTimeSpent.getHoursPluralResId(abreviated), numberOfSpentHours, numberOfSpentHours) + " " + _context.getResources().getQuantityString(UIBAttendanceTimeSpent.getMinutesPluralResId(abreviated), numberOfSpentMinutes, numberOfSpentMinutes);
	}

	private static int getHoursPluralResId(boolean abreviated) {
		return abreviated? R.plurals.attendance_time_x_hours_abreviated : R.plurals.attendance_time_x_hours;
	}

	private static int getMinutesPluralResId(boolean abreviated) {
		return abreviated? R.plurals.attendance_time_x_minutes_abreviated : R.plurals.attendance_time_x_minutes;
	}

	private static boolean hasAttendanceDuration(long _checkinTimeEpoch, long _checkoutTimeEpoch) {
		// The value -1 marks a missing checkout. Equal times still count as a duration, and that
		// case produces the "< 1 minute" text.
		return (_checkoutTimeEpoch != -1) && (_checkoutTimeEpoch >= _checkinTimeEpoch);
	}

	public static boolean hasAttendanceDuration(@Nullable AttendanceEntryInterface _aei) {
		if (_aei == null) {
			return false;
		}

		return UIBAttendanceTimeSpent.hasAttendanceDuration(_aei.getCheckinTimeEpoch(), _aei.getCheckoutTimeEpoch());
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_attendance_time_spent_textview;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_time_spent;
	}

	/**
	 * The full, unabbreviated form is shown. When there is no duration, the text passed on is
	 * null.
	 */
	public void locallySetAttendanceDataRun(long _checkinTimeEpoch, long _checkoutTimeEpoch) {
		String attendanceDurationText = UIBAttendanceTimeSpent.getAttendanceDurationText(this.context, _checkinTimeEpoch, _checkoutTimeEpoch, false);
		this.setText(attendanceDurationText);
	}

	@Override
	public void locallySetAttendanceDataRun(@NonNull EventAttendanceController _eventAttendanceController) {
		// Only the controller's check-in and checkout epochs matter to this block.
		this.locallySetAttendanceDataRun(_eventAttendanceController.check_in_time_epoch, _eventAttendanceController.check_out_time_epoch);
	}

	public static final class Params extends AbstractUIBText.Params<UIBAttendanceTimeSpent> {

		public Params(@NonNull Context _context) {
			super(_context);
		}
	}
}
