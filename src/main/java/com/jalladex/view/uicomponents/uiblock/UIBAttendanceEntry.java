/*
 * Shows one attendance record as a title, subtitle and side text, plus the feedback rating
 * inherited from the parent block. The text layout depends on the record's runtime type: user
 * events, unified logs, and any other record. `initView` must run before `setAttendanceData`.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.RETimeFormatter;

public class UIBAttendanceEntry extends UIBAttendanceFeedback {
 
	UIBAttendanceEntry(@NonNull final Context context) {
		super(context);
	}

	/**
	 * These resource ids let the parent feedback block inflate this layout and find its own text
	 * and rating views in it.
	 */
	@Override protected int getLayoutResId()               { return R.layout.component_ui_block_attendance_entry; }
	@Override protected int getFeedbackTextViewLayoutResId() { return R.id.component_ui_block_attendance_entry_textview; }
	@Override protected int getRatingBarLayoutResId()      { return R.id.component_ui_block_attendance_entry_rating_bar; }
	
	private TextView titleTextView;
	private TextView subTitleTextView;
	private TextView sideTextView;

	
	@Override
	protected void initView(final View mainContainer) {
		super.initView(mainContainer);
		
		titleTextView   = (TextView) mainContainer.findViewById(R.id.component_ui_block_attendance_entry_title_textview);
		subTitleTextView = (TextView) mainContainer.findViewById(R.id.component_ui_block_attendance_entry_subtitle_textview);
		sideTextView  = (TextView) mainContainer.findViewById(R.id.component_ui_block_attendance_entry_side_textview);
	}
	
	public void setAttendanceData(@NonNull final AttendanceEntryInterface attendance) {
		
		// For a user event, the title is the event name, the subtitle is the attended duration,
		// and the side text is the range of times of day.
		if (attendance instanceof UserEvent) {
			setTextViewTextWithVisibily(titleTextView, attendance.getTitle());
			
			final String durationStr = UIBAttendanceTimeSpent.getAttendanceDurationText(context, attendance.getCheckinTimeEpoch(), attendance.getCheckoutTimeEpoch(), false);
			
			// When no duration text can be built, the subtitle is passed null instead of an
			// "attended" line.
			if (durationStr == null) {
				setTextViewTextWithVisibily(subTitleTextView, null);
			} else {
				setTextViewTextWithVisibily(subTitleTextView, context.getString(R.string.attended_x, durationStr));
			}
			
			setTextViewTextWithVisibily(sideTextView, UIBAttendanceGlobalLog.getTimesOfDayString(context, attendance.getCheckinTimeEpoch(), attendance.getCheckoutTimeEpoch()));
		
		} else if (attendance instanceof UnifiedAttendanceLog) {
			// A checkout epoch of -1 adds no suffix, so the subtitle is only the check-in date and
			// time. Otherwise it gets "-" plus the checkout time of day, giving a range.
			final String checkoutTimeStr = attendance.getCheckoutTimeEpoch() != -1 ? 
					String.format("-%s", RETimeFormatter.timeOfDayToString(context, RETimeFormatter.Timestamp.fromSeconds(attendance.getCheckoutTimeEpoch()))) : "";
			
			setTextViewTextWithVisibily(titleTextView, attendance.getTitle());
			
			setTextViewTextWithVisibily(subTitleTextView, String.format("%s%s",
					RETimeFormatter.dateTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(attendance.getCheckinTimeEpoch()), false),
					checkoutTimeStr));
			
			setTextViewTextWithVisibily(sideTextView, UIBAttendanceTimeSpent.getAttendanceDurationText(context, attendance.getCheckinTimeEpoch(), attendance.getCheckoutTimeEpoch(), true));
			
		} else {
			final String checkoutTimeStr = attendance.getCheckoutTimeEpoch() != -1 ? 
					String.format("-%s", RETimeFormatter.timeOfDayToString(context, RETimeFormatter.Timestamp.fromSeconds(attendance.getCheckoutTimeEpoch()))) : "";
					
			setTextViewTextWithVisibily(titleTextView, String.format("%s%s",
					RETimeFormatter.dateTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(attendance.getCheckinTimeEpoch()), false),
					checkoutTimeStr));
			
			
			setTextViewTextWithVisibily(subTitleTextView, null);
			
			setTextViewTextWithVisibily(sideTextView, UIBAttendanceTimeSpent.getAttendanceDurationText(context, attendance.getCheckinTimeEpoch(), attendance.getCheckoutTimeEpoch(), true));
		}
		
		// The rating and feedback text are set the same way for every record type, after the
		// type-specific text.
		setMyRating(attendance.getUserFeedbackRatingPercent());
		setMyRatingText(attendance.getUserFeedbackText());
	}
	
	
	
}
