/*
 * Shows a course announcement with its body rendered as HTML. It extends
 * AbstractUIBCourseAnnouncement, adds a UIBVWebViewWithLocalHTML bound in initView after the base
 * lookup, and overrides setBodyTextFromSGT to pass the announcement's message_html to that web
 * view in a new Params object.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;

public class UIBSchoolCourseAnnouncementHTML extends AbstractUIBCourseAnnouncement {


    public static class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementHTML> {
        public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
            super(context, schoolCourseAnnouncement);
        }
    }


    private UIBVWebViewWithLocalHTML bodyWebView;


    UIBSchoolCourseAnnouncementHTML(@NonNull Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_school_course_announcement_html;
    }

    @Override
    protected void initView(View rootView) {
        // Calling super first completes the base class's own view setup; leaving it out would skip
        // whatever the base initView binds.
        super.initView(rootView);

        bodyWebView = rootView.findViewById(R.id.component_ui_block_school_course_announcement_body_webview);
    }

    @Override
    protected void setBodyTextFromSGT(@NonNull AbstractUIBCourseAnnouncement.Params params, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
        // Unlike the raw variant, this does not read summaryViewMode; the HTML is passed through
        // unchanged in both modes.
        bodyWebView.setParams(new UIBWebViewWithLocalHTML.Params(context).setRawHTMLText(schoolCourseAnnouncement.message_html));
    }

}
