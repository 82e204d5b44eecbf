/*
 * Renders one row of a user's attendance history from a UnifiedAttendanceLog: optional header,
 * thumbnail, title, subtitle, time of day, rating and feedback. initView binds the child views,
 * and setAttendanceData is the single call that fills all of them from the log. The static
 * getTimesOfDayString turns epoch seconds into either a check-in time or a check-in time with
 * duration.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBAttendanceGlobalLog extends AbstractUIB<UIBAttendanceGlobalLog.Params> {
	
	private TextView headerSeparatorTextView;
	private UIBVThumbImage avatarImageView;
	private TextView titleTextView;
	private TextView subtitleTextView;
	private TextView timeTextView;
	private OLLTintableRatingBar ratingBar;
	private TextView ratingTextView;
	
	UIBAttendanceGlobalLog(@NonNull final Context context) {
		super(context);
	}
	
	/**
	 * Params carry no fields, so nothing is applied here; content comes only from
	 * setAttendanceData.
	 */
	@Override protected void applyParams(final @NonNull Params params) {
	
	}
	
	@Override protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_global_log;
	}
	
	/**
	 * Every field bound here is dereferenced by setAttendanceData, so it must run first.
	 */
	@Override protected void initView(final View inflatedView) {
		headerSeparatorTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_attendance_global_separator_textview);
		avatarImageView = (UIBVThumbImage) inflatedView.findViewById(R.id.component_ui_block_attendance_global_thumb_image);
		titleTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_attendance_global_title_textview);
		subtitleTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_attendance_global_subtitle_textview);
		timeTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_attendance_global_time_textview);
		ratingBar = (OLLTintableRatingBar) inflatedView.findViewById(R.id.component_ui_block_attendance_global_log_rating_bar);
		ratingTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_attendance_global_log_textview);
	}
	
	public static final class Params extends AbstractUIBParams<UIBAttendanceGlobalLog> {
		
		public Params(final @NonNull Context context) {
			super(context);
		}
	}
	
	/**
	 * headerText may be null; unifiedLog and its related_obj are dereferenced directly and must
	 * both be non-null.
	 */
	public void setAttendanceData(final @Nullable String headerText, final @NonNull UnifiedAttendanceLog unifiedLog) {
		setTextViewTextWithVisibily(headerSeparatorTextView, headerText);
		// A new thumbnail Params object is built on each call, so reusing this row for another log
		// replaces the previous image.
		avatarImageView.setParams(new UIBThumbImage.Params(context).setImage(new AndroidImageLoaderUtils.OLLLoadableImage(unifiedLog.related_obj.img_thumb_url)));
		setTextViewTextWithVisibily(titleTextView, unifiedLog.related_obj.title);
		setTextViewTextWithVisibily(subtitleTextView, unifiedLog.related_obj.parent_name);
		// Both epochs are seconds, and checkout_epoch -1 means the user has not checked out.
		final String timesOfDayStr = getTimesOfDayString(context, unifiedLog.checkin_epoch, unifiedLog.checkout_epoch);
		setTextViewTextWithVisibily(timeTextView, timesOfDayStr);
		setRating(unifiedLog.user_rating_percent);
		setTextViewTextWithVisibily(ratingTextView, unifiedLog.user_feedback_text);
	}
	
	/**
	 * Same rule as the feedback block: null or -1 hides the bar, any other percent is shown.
	 */
	private void setRating(final @Nullable Integer ratingPercent) {
		if (ratingPercent != null && ratingPercent != -1) {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRatingPercent(ratingPercent);
		}
		else {
			ratingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Example: checkout -1 returns only the check-in time of day; with a real checkout, both
	 * timestamps go to timeWithDurationToString.
	 */
	static @NonNull String getTimesOfDayString(final @NonNull Context context, final long checkinEpoch, final long checkoutEpoch) {
		final RETimeFormatter.Timestamp checkinTimestamp = RETimeFormatter.Timestamp.fromSeconds(checkinEpoch);
		if (checkoutEpoch == -1) {
			return RETimeFormatter.timeOfDayToString(context, checkinTimestamp);
		}
		return RETimeFormatter.timeWithDurationToString(context, checkinTimestamp, RETimeFormatter.Timestamp.fromSeconds(checkoutEpoch));
	}
	
}
