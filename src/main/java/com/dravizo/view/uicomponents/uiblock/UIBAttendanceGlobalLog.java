/*
 * Renders one UnifiedAttendanceLog as a row of a global attendance list. The row has an optional
 * header separator, the related object's thumbnail, title and parent name, the check-in and
 * checkout times, and the user's rating and feedback. initView binds the seven child views that
 * setAttendanceData fills, so it must run first. getTimesOfDayString is package-visible and is
 * also used by UIBAttendanceEntry for its UserEvent rows. setParams does nothing, so data arrives
 * only through setAttendanceData.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.RETimeFormatter.REDate;

public class UIBAttendanceGlobalLog extends AbstractUIB<UIBAttendanceGlobalLog.Params> {

    private TextView headerSeparatorTextView;
    private WebImageView avatarImageView;
    private TextView titleTextView;
    private TextView subtitleTextView;
    private TextView timeTextView;
    private OLLTintableRatingBar ratingBar;
    private TextView ratingTextView;

    UIBAttendanceGlobalLog(@NonNull Context _context) {
        super(_context);
    }

    @NonNull
    static String getTimesOfDayString(@NonNull Context _context, long _checkinTimeEpoch, long _checkoutTimeEpoch) {
        return _checkoutTimeEpoch == -1 ?
                RETimeFormatter.timeOfDayToString(_context, REDate.fromEpochSeconds(_checkinTimeEpoch)) :
                RETimeFormatter.timeWithDurationToString(_context, REDate.fromEpochSeconds(_checkinTimeEpoch), REDate.fromEpochSeconds(_checkoutTimeEpoch));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_attendance_global_log;
    }

    @Override
    protected void initView(View _view) {
        this.headerSeparatorTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_global_separator_textview);
        this.avatarImageView = (WebImageView) _view.findViewById(R.id.component_ui_block_attendance_global_avatar_imageview);
        this.titleTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_global_title_textview);
        this.subtitleTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_global_subtitle_textview);
        this.timeTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_global_time_textview);
        this.ratingBar = (OLLTintableRatingBar) _view.findViewById(R.id.component_ui_block_attendance_global_log_rating_bar);
        this.ratingTextView = (TextView) _view.findViewById(R.id.component_ui_block_attendance_global_log_textview);
    }

    public void setAttendanceData(@Nullable String _headerSeparatorLabel, @NonNull UnifiedAttendanceLog _aei) {

        // The header label is passed apart from the log, so the same row layout can be drawn with
        // or without a separator line above it.
        this.setTextViewTextWithVisibily(this.headerSeparatorTextView, _headerSeparatorLabel);
        // related_obj is dereferenced for the thumbnail, title and parent name, so every log given
        // here must carry a related object.
        this.avatarImageView.setBitmapUrl(_aei.related_obj.img_thumb_url);
        this.setTextViewTextWithVisibily(this.titleTextView, _aei.related_obj.title);
        this.setTextViewTextWithVisibily(this.subtitleTextView, _aei.related_obj.parent_name);
        // The raw checkin_epoch and checkout_epoch fields are used here, with the same -1 rule for
        // a missing checkout.
        this.setTextViewTextWithVisibily(this.timeTextView, UIBAttendanceGlobalLog.getTimesOfDayString(this.context, _aei.checkin_epoch, _aei.checkout_epoch));
        this.setRating(_aei.user_rating_percent);
        this.setTextViewTextWithVisibily(this.ratingTextView, _aei.user_feedback_text);
    }

    private void setRating(@Nullable Integer _myRating) {

        // This mirrors UIBAttendanceFeedback.setMyRating: null is checked before the unboxing
        // comparison, and -1 means not rated, which hides the bar.
        if (_myRating == null || _myRating == -1) {
            this.ratingBar.setVisibility(View.GONE);
        } else {
            this.ratingBar.setVisibility(View.VISIBLE);
            this.ratingBar.setRatingPercent(_myRating);
        }
    }

    /**
     * The block ignores params.
     */
    @Override
    public void setParams(@NonNull Params _params) {

    }

    public static final class Params extends AbstractUIBParams<UIBAttendanceGlobalLog> {

        public Params(@NonNull Context _context) {
            super(_context);
        }
    }
}
