/*
 * Base for blocks that show one school course announcement. A static factory picks raw or HTML
 * subclass params depending on whether message_html is empty. applyParams fills the shared course
 * name, unread marker, title and publish time views, then hands the body to the subclass through
 * setBodyTextFromSGT. initView must run before applyParams, because the view fields are assigned
 * only there. Params is a fluent builder that defaults to read, non-summary mode and a white
 * background.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public abstract class AbstractUIBCourseAnnouncement<T extends AbstractUIBCourseAnnouncement.Params> extends AbstractUIB<T> {
    private TextView courseNameTextView;
    private View unreadContainer;
    private TextView titleTextView;
    private TextView addedTimeTextView;

    protected AbstractUIBCourseAnnouncement(@NonNull Context context) {
        super(context);
    }

    /**
     * A null or empty message_html selects the raw variant; any other value selects the HTML
     * variant.
     */
    public static Params<?> createUIBPFromSchoolCourseAnnouncement(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement){
        return Utils.isStringNullOrEmpty(schoolCourseAnnouncement.message_html) ?
                new UIBSchoolCourseAnnouncementRaw.Params(context, schoolCourseAnnouncement) :
                    new UIBSchoolCourseAnnouncementHTML.Params(context, schoolCourseAnnouncement);
    }

    @Override
    protected void applyParams(@NonNull T params) {
        super.applyParams(params);

        SchoolCourseAnnouncement schoolCourseAnnouncement = params.schoolCourseAnnouncement;

        // An empty or null course name hides the row with GONE so it takes no space. The else
        // branch sets VISIBLE explicitly, so a view hidden by an earlier call shows again when it
        // is given a name.
        if (Utils.isStringNullOrEmpty(params.courseName)) {
            courseNameTextView.setVisibility(View.GONE);
        } else {
            courseNameTextView.setVisibility(View.VISIBLE);
            courseNameTextView.setText(params.courseName);
        }

        // The unread marker appears only when isRead is false; because Params defaults isRead to
        // true, the marker stays hidden unless setRead(false) is called.
        unreadContainer .setVisibility(params.isRead ? View.GONE : View.VISIBLE);

        // Summary mode limits the title to one line; otherwise Integer.MAX_VALUE effectively
        // removes the line limit. The limit is set on every call, so switching modes on the same
        // view works both ways.
        titleTextView.setMaxLines(params.summaryViewMode ? 1 : Integer.MAX_VALUE);
        titleTextView.setText(schoolCourseAnnouncement.subject);

        // Body rendering is left to the subclass and happens after the title is set.
        setBodyTextFromSGT(params, schoolCourseAnnouncement);

        // publish_time is interpreted as seconds through Timestamp.fromSeconds before
        // RETimeFormatter formats it; a value in milliseconds would be read as 1000 times later.
        addedTimeTextView.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(schoolCourseAnnouncement.publish_time)));
    }

    protected abstract void setBodyTextFromSGT(@NonNull T params, @NonNull SchoolCourseAnnouncement sgt);

    @Override
    protected void initView(View baseView) {
        courseNameTextView = baseView.findViewById(R.id.component_ui_block_school_course_announcement_course_name_textview);
        unreadContainer = baseView.findViewById(R.id.component_ui_block_school_course_announcement_unread_container);
        titleTextView = baseView.findViewById(R.id.component_ui_block_school_course_announcement_title_textview);
        addedTimeTextView = baseView.findViewById(R.id.component_ui_block_school_course_announcement_added_time_textview);
    }


    public static abstract class Params<T extends AbstractUIBCourseAnnouncement> extends AbstractUIBParams<T> {
        @NonNull public final SchoolCourseAnnouncement schoolCourseAnnouncement;

        @Nullable String courseName;
        /**
         * Defaults to true, so a caller that never calls setRead gets no unread marker.
         */
        boolean isRead = true;
        public boolean summaryViewMode;

        public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
            super(context);
            setBackgroundColor(Color.WHITE);
            this.schoolCourseAnnouncement = schoolCourseAnnouncement;
        }

        public Params<T> setCourseName(@Nullable String courseName) {
            this.courseName = courseName;
            return this;
        }

        public Params<T> setRead(boolean isRead) {
            this.isRead = isRead;
            return this;
        }

        public Params<T> setSummaryViewMode(boolean summaryViewMode) {
            this.summaryViewMode = summaryViewMode;
            return this;
        }
    }
}
