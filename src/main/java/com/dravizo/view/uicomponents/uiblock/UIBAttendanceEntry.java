/*
 * Renders one attendance record as a row with title, subtitle and side text, and reuses the rating
 * bar and feedback text inherited from UIBAttendanceFeedback. setAttendanceData picks what goes in
 * each line from the record's runtime type: UserEvent, UnifiedAttendanceLog, or any other
 * AttendanceEntryInterface. The id overrides make the parent's initView find this layout's own
 * rating bar and feedback views. The extra text views are looked up in initView, which must run
 * before setAttendanceData.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.RETimeFormatter.REDate;

public class UIBAttendanceEntry extends UIBAttendanceFeedback {

	private TextView titleTextView;
	private TextView subTitleTextView;
	private TextView sideTextView;

	UIBAttendanceEntry(@NonNull Context _context) {
		super(_context);
	}

	/**
	 * The parent's initView looks up its views through these overrides, so they must match ids
	 * that exist in this block's layout.
	 */
	@Override
	protected int getFeedbackTextViewLayoutResId() {
		return R.id.component_ui_block_attendance_entry_textview;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_entry;
	}

	@Override
	protected int getRatingBarLayoutResId() {
		return R.id.component_ui_block_attendance_entry_rating_bar;
	}

	@Override
	protected void initView(View _view) {
		// The parent call comes first so that the rating bar and feedback view are bound through
		// the overridden ids.
		super.initView(_view);

		this.titleTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_entry_title_textview);
		this.subTitleTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_entry_subtitle_textview);
		this.sideTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_entry_side_textview);
	}

	public void setAttendanceData(@NonNull AttendanceEntryInterface _aei) {

		// same emulated content as the UIBAttendanceGlobalLog except from avatar and timestamp
		if (_aei instanceof UserEvent) {

			// UserEvent rows put the event title on top, the full-length duration as "attended …"
			// below it, and the times of day on the side.
			this.setTextViewTextWithVisibily(this.titleTextView, _aei.getTitle());

			String attendanceDurationText = UIBAttendanceTimeSpent.getAttendanceDurationText(this.context, _aei.getCheckinTimeEpoch(), _aei.getCheckoutTimeEpoch(), false);
			// The duration text is null when there is no checkout (-1) or the checkout is before
			// the check-in.
			if (attendanceDurationText == null) {
				this.setTextViewTextWithVisibily(this.subTitleTextView, null);
			} else {
				this.setTextViewTextWithVisibily(this.subTitleTextView, this.context.getString(R.string.attended_x, attendanceDurationText));
			}

			this.setTextViewTextWithVisibily(this.sideTextView, UIBAttendanceGlobalLog.getTimesOfDayString(this.context, _aei.getCheckinTimeEpoch(), _aei.getCheckoutTimeEpoch()));

		} else if(_aei instanceof UnifiedAttendanceLog) {
			// A checkout of -1 means the entry is still open, so only the check-in date is shown.
			// Otherwise " - " and the checkout time of day are appended to the date.
			String checkoutTimeString = _aei.getCheckoutTimeEpoch() == -1? "" : " - " + RETimeFormatter.timeOfDayToString(this.context, REDate.fromEpochSeconds(_aei.getCheckoutTimeEpoch()));
			this.setTextViewTextWithVisibily(this.titleTextView, _aei.getTitle());
			this.setTextViewTextWithVisibily(this.subTitleTextView, RETimeFormatter.dateToString(this.context, REDate.fromEpochSeconds(_aei.getCheckinTimeEpoch()), false) + checkoutTimeString);
			// Log rows show the abbreviated duration on the side, for example one hour and five
			// minutes in the short plural form.
			this.setTextViewTextWithVisibily(this.sideTextView, UIBAttendanceTimeSpent.getAttendanceDurationText(this.context, _aei.getCheckinTimeEpoch(), _aei.getCheckoutTimeEpoch(), true));
		} else {
			String checkoutTimeString = _aei.getCheckoutTimeEpoch() == -1? "" : " - " + RETimeFormatter.timeOfDayToString(this.context, REDate.fromEpochSeconds(_aei.getCheckoutTimeEpoch()));
			// generic attendance sources
			this.setTextViewTextWithVisibily(this.titleTextView, RETimeFormatter.dateToString(this.context, REDate.fromEpochSeconds(_aei.getCheckinTimeEpoch()), false) + checkoutTimeString);
			this.setTextViewTextWithVisibily(this.subTitleTextView, null); // Hide the subtitle line
			this.setTextViewTextWithVisibily(this.sideTextView, UIBAttendanceTimeSpent.getAttendanceDurationText(this.context, _aei.getCheckinTimeEpoch(), _aei.getCheckoutTimeEpoch(), true)); // Abreviated duration here
		}

		// A rating of -1 or null hides the bar, and empty feedback text hides the text view, so
		// every record type goes through the same two calls.
		this.setMyRating(_aei.getUserFeedbackRatingPercent());
		this.setMyRatingText(_aei.getUserFeedbackText());
	}
}
