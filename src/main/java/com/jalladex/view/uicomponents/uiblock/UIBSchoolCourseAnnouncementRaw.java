/*
 * Shows a course announcement with its body as plain text in a TextView. initView binds the base
 * views through super and then the body text view. setBodyTextFromSGT sets the message and turns
 * link detection on or off according to summary mode.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;

public class UIBSchoolCourseAnnouncementRaw extends AbstractUIBCourseAnnouncement {


    public static class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementRaw> {
        public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
            super(context, schoolCourseAnnouncement);
        }
    }


    private TextView bodyTextView;


    UIBSchoolCourseAnnouncementRaw(@NonNull Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_school_course_announcement_raw;
    }

    @Override
    protected void initView(View rootView) {
        // Calling super first keeps the base class's view setup; the body view is bound
        // afterwards.
        super.initView(rootView);

        bodyTextView = rootView.findViewById(R.id.component_ui_block_school_course_announcement_body_textview);
    }

    @Override
    protected void setBodyTextFromSGT(@NonNull AbstractUIBCourseAnnouncement.Params params, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
        // The mask must be set before setText, because TextView applies auto-linking when the text
        // is set. summaryViewMode true gives mask 0 with no links; false gives Linkify.ALL, which
        // turns every supported link type into a tappable link.
        bodyTextView.setAutoLinkMask(params.summaryViewMode ? 0 : Linkify.ALL);
        bodyTextView.setText(schoolCourseAnnouncement.message);
    }
}
