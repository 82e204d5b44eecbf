/*
 * Shows the signed-in user's own rating and written feedback for an event, fed by an
 * EventAttendanceController. initView binds the rating bar and text view from the inflated layout.
 * locallySetAttendanceDataRun then decides whether the whole block is visible and fills the two
 * children through setMyRating and setMyRatingText. The block is shown only after the event has
 * ended, when rating is enabled and the user's attendance was verified. If the user has not rated
 * yet, the controller's edit-rating runnable is run at most once per block instance.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBAttendance;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBAttendanceFeedback extends AbstractUIB<UIBAttendanceFeedback.Params> implements AbstractUIBAttendance {
	
	private OLLTintableRatingBar feedbackRatingBar;
	private TextView feedbackTextView;
	
	/**
	 * Set the first time the edit-rating runnable is triggered and never cleared, so later data
	 * refreshes on the same block do not open the prompt again.
	 */
	private boolean autoAssessmentPromptDone;
	
	UIBAttendanceFeedback(@NonNull final Context context) {
		super(context);
	}
	
	/**
	 * Params hold no fields of their own, so there is nothing to apply; all content arrives
	 * through locallySetAttendanceDataRun.
	 */
	@Override protected void applyParams(final @NonNull Params params) {
	
	}
	
	@Override protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_feedback;
	}
	
	/**
	 * initView reads both ids through these overridable methods instead of constants, so an
	 * override in this package changes which views get bound.
	 */
	int getRatingBarLayoutResId() {
		return R.id.component_ui_block_attendance_feedback_rating_bar;
	}
	
	int getFeedbackTextViewLayoutResId() {
		return R.id.component_ui_block_attendance_feedback_textview;
	}
	
	/**
	 * Must run before locallySetAttendanceDataRun, because setMyRating and setMyRatingText
	 * dereference both fields without null checks.
	 */
	@Override protected void initView(final View inflatedView) {
		feedbackRatingBar = (OLLTintableRatingBar) inflatedView.findViewById(getRatingBarLayoutResId());
		feedbackTextView = (TextView) inflatedView.findViewById(getFeedbackTextViewLayoutResId());
	}
	
	@Override public void locallySetAttendanceDataRun(@NonNull final EventAttendanceController eventAttendanceController) {
		
		// Rating needs the app-level switch, a positive scale maximum, and at least one of the QR
		// host, QR user or deep link verification methods. Settings not loaded yet (an event opened
		// from a push right after sign-in) count as rating off.
		final AppConfiguration appSettings = eventAttendanceController.controller.getSessionManager().getCurrentAppSettings();
		// Verification methods are matched by their intCode, so a controller listing only other
		// methods leaves rating off even when the app switch is on.
		final boolean is_rating_enabled = appSettings != null && appSettings.isEventRatingEnabled() // is feature enabled in the first place
				&& eventAttendanceController.rating_scale_maximum > 0
				&& (eventAttendanceController.attend_verification_methods.contains(AttendanceEntryInterface.AttendanceMethod.QR_HOST.intCode)
				|| eventAttendanceController.attend_verification_methods.contains(AttendanceEntryInterface.AttendanceMethod.QR_USER.intCode)
				|| eventAttendanceController.attend_verification_methods.contains(AttendanceEntryInterface.AttendanceMethod.DEEP_LINK.intCode));
		
		// Null means at least one display condition failed and the whole block is hidden; a
		// non-null value, even -1, keeps the block visible.
		final Integer userRating;
		// Boolean.TRUE.equals treats a null user_attend_verified the same as false, so an unknown
		// verification state hides the block.
		if (System.currentTimeMillis() > eventAttendanceController.eventEndTimeMillis // Event is over
				&& is_rating_enabled // Rating is enabled on this product
				&& Boolean.TRUE.equals(eventAttendanceController.user_attend_verified)) { // User was verified as present for the event
			// May be -1 here; the block still shows, but setMyRating hides the bar and only the
			// feedback text can appear.
			userRating = eventAttendanceController.user_rating_percent;
			
			// -1 marks "not rated yet": the first refresh that finds it runs the controller's edit
			// action; later refreshes skip it because of the flag.
			if (eventAttendanceController.user_rating_percent == -1 && ! autoAssessmentPromptDone) {
				autoAssessmentPromptDone = true;
				eventAttendanceController.editMyRatingActionRunnable.run();
			}
		}
		else {
			userRating = null;
		}
		
		// Example: event ended, rating enabled, user verified, user_rating_percent 80 gives a
		// visible block with the bar at 80 and the feedback text if any; any failed condition
		// hides the block.
		if (userRating == null) {
			getInflatedView().setVisibility(View.GONE);
		}
		else {
			getInflatedView().setVisibility(View.VISIBLE);
			setMyRating(userRating);
			setMyRatingText(eventAttendanceController.user_feedback_text);
		}
	}
	
	public static final class Params extends AbstractUIBParams<UIBAttendanceFeedback> {
		
		public Params(final @NonNull Context context) {
			super(context);
		}
	}
	
	/**
	 * Null or -1 hides only the bar; any other value, e.g. 80, is passed straight to
	 * setRatingPercent.
	 */
	void setMyRating(final @Nullable Integer ratingPercent) {
		if (ratingPercent != null && ratingPercent != -1) {
			feedbackRatingBar.setVisibility(View.VISIBLE);
			feedbackRatingBar.setRatingPercent(ratingPercent);
		}
		else {
			feedbackRatingBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null or empty feedback hides the text view, so a rating with no comment shows just the bar.
	 */
	void setMyRatingText(final String feedbackText) {
		if (Utils.isStringNullOrEmpty(feedbackText)) {
			feedbackTextView.setVisibility(View.GONE);
		}
		else {
			feedbackTextView.setVisibility(View.VISIBLE);
			feedbackTextView.setText(feedbackText);
		}
	}
	
}
