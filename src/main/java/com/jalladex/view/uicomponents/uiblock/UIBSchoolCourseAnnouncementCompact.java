/*
 * Shows one course announcement in compact form. Params holds the announcement and a read flag.
 * applyParams colors the icon and the three text views by that flag, then fills in the subject,
 * the formatted publish time and the plain message. The views are looked up in initView, which
 * must run before applyParams.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBSchoolCourseAnnouncementCompact extends AbstractUIB<UIBSchoolCourseAnnouncementCompact.Params> {


    public static class Params extends AbstractUIBParams<UIBSchoolCourseAnnouncementCompact> {

        @NonNull
        private final SchoolCourseAnnouncement schoolCourseAnnouncement;

        /**
         * Defaults to unread.
         */
        private boolean isRead = false;

        public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
            super(context);
            this.schoolCourseAnnouncement = schoolCourseAnnouncement;
        }

        public Params setRead(boolean isRead) {
            this.isRead = isRead;
            return this;
        }

    }


    private ViewWithFlatScaledBackground iconView;

    private TextView titleTextView;
    private TextView timeTextView;
    private TextView messageTextView;


    public UIBSchoolCourseAnnouncementCompact(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);

        // icon
        iconView.setAllPaintColors(params.isRead ? ViewUtils.getColor(context, R.color.gray) : Color.TRANSPARENT);

        // texts
        int textColor = ViewUtils.getColor(context, params.isRead ? R.color.gray : R.color.dark_gray4);
        // A read announcement gets gray text and a gray icon paint; an unread one gets dark_gray4
        // text and a transparent icon paint. So setRead(true) turns all three texts and the icon
        // gray.
        titleTextView.setTextColor(textColor);
        timeTextView.setTextColor(textColor);
        messageTextView.setTextColor(textColor);

        final SchoolCourseAnnouncement announcement = params.schoolCourseAnnouncement;

        // TextView.setText treats null as empty, so a missing subject or message shows as blank
        // text.
        titleTextView.setText(announcement.subject);
        // publish_time goes through Timestamp.fromSeconds, so it is read as a count of seconds
        // before RETimeFormatter.pastMessageTimeToString formats it.
        timeTextView.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(announcement.publish_time)));
        messageTextView.setText(announcement.message);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_school_course_announcement_compact;
    }

    @Override
    protected void initView(View rootView) {
        iconView        = rootView.findViewById(R.id.component_ui_block_school_course_announcement_compact_icon);

        titleTextView   = rootView.findViewById(R.id.component_ui_block_school_course_announcement_compact_title_textview);
        timeTextView    = rootView.findViewById(R.id.component_ui_block_school_course_announcement_compact_time_textview);
        messageTextView = rootView.findViewById(R.id.component_ui_block_school_course_announcement_compact_message_textview);
    }
}
