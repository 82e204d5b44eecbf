/*
 * Shows the user's rating bar and feedback text for an attendance. locallySetAttendanceDataRun
 * shows them only when attendance is enabled for the school, the verification methods include 2 or
 * 3, the rating scale maximum is positive, the event has ended and the user's attendance is
 * verified. Otherwise the whole block is hidden. If the user has not rated yet (-1), it runs the
 * controller's edit-rating runnable once per block instance. Subclasses reuse setMyRating and
 * setMyRatingText to fill the same views from other data.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.utils.Utils;

public class UIBAttendanceFeedback extends AbstractUIB<UIBAttendanceFeedback.Params> implements AbstractUIBAttendance {

    /**
     * The flag is set once and never cleared, so later refreshes of this instance do not prompt
     * again.
     */
    private boolean autoAssessmentPromptDone; // to keep track of if we already have auto prompt of user rating.

    private OLLTintableRatingBar feedbackRatingBar;
    private TextView feedbackTextView;

    UIBAttendanceFeedback(@NonNull Context _context) {
        super(_context);
    }

    /**
     * This id and the rating bar id are package-private hooks. UIBAttendanceEntry overrides them
     * so that initView binds that layout's views.
     */
    int getFeedbackTextViewLayoutResId() {
        return R.id.component_ui_block_attendance_feedback_textview;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_attendance_feedback;
    }

    int getRatingBarLayoutResId() {
        return R.id.component_ui_block_attendance_feedback_rating_bar;
    }

    @Override
    protected void initView(View _view) {
        this.feedbackRatingBar = (OLLTintableRatingBar) _view.findViewById(this.getRatingBarLayoutResId());
        this.feedbackTextView = (TextView) _view.findViewById(this.getFeedbackTextViewLayoutResId());
    }

    @Override
    public void locallySetAttendanceDataRun(@NonNull EventAttendanceController _eventAttendanceController) {

        // check if we print the rating
        boolean hasFeedbackEnabled = _eventAttendanceController.controller.getModel().getSchoolInfo().isAttendanceEnabled() &&
                (_eventAttendanceController.attend_verification_methods.contains(Integer.valueOf(2)) || _eventAttendanceController.attend_verification_methods.contains(Integer.valueOf(3))) &&
                (_eventAttendanceController.rating_scale_maximum > 0);
        // A null value means "do not show". Otherwise the user's rating percent is passed on, and
        // it may still be -1 when the user has not rated yet.
        Integer myRating = (hasFeedbackEnabled && System.currentTimeMillis() > _eventAttendanceController.eventEndTimeMillis && Boolean.TRUE.equals(_eventAttendanceController.user_attend_verified)) ? _eventAttendanceController.user_rating_percent : null;

        // auto prompt to rate if never rated before (rating == -1)
        if (myRating != null && _eventAttendanceController.user_rating_percent == -1 && !this.autoAssessmentPromptDone) {
            // The flag is set before the runnable runs, so a refresh triggered from inside the
            // runnable cannot start a second prompt.
            this.autoAssessmentPromptDone = true;
            _eventAttendanceController.editMyRatingActionRunnable.run();
        }

        if (myRating == null) {
            //didn't attend
            this.getInflatedView().setVisibility(View.GONE);
        } else {
            this.getInflatedView().setVisibility(View.VISIBLE);
            // A block that is visible can still hide its bar when the rating is -1, leaving only
            // the feedback text.
            this.setMyRating(myRating);
            this.setMyRatingText(_eventAttendanceController.user_feedback_text);
        }
    }

    void setMyRating(@Nullable Integer _myRating) {
        // Null is tested first because comparing an Integer with -1 unboxes it. The value -1 marks
        // "not rated".
        if (_myRating == null || _myRating == -1) {
            this.feedbackRatingBar.setVisibility(View.GONE);
        } else {
            this.feedbackRatingBar.setVisibility(View.VISIBLE);
            this.feedbackRatingBar.setRatingPercent(_myRating);
        }
    }

    void setMyRatingText(String _text) {
        // Null and empty text both hide the text view, so an earlier feedback does not stay on
        // screen.
        if (Utils.isStringNullOrEmpty(_text)) {
            this.feedbackTextView.setVisibility(View.GONE);
        } else {
            this.feedbackTextView.setVisibility(View.VISIBLE);
            this.feedbackTextView.setText(_text);
        }
    }

    /**
     * The block ignores params. All of its data arrives through locallySetAttendanceDataRun or the
     * setters above.
     */
    @Override
    public void setParams(@NonNull Params _params) {

    }

    public static final class Params extends AbstractUIBParams<UIBAttendanceFeedback> {

        public Params(@NonNull Context _context) {
            super(_context);
        }
    }
}
