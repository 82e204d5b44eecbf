/*
 * Shows a course announcement whose body is rendered as HTML in an embedded web view. It reuses
 * the shared announcement base for everything except the body. initView lets the base find its
 * views before looking up the web view, and the body hook feeds message_html to that view.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;

/**
 * Allows to display an School course announcement with HTML Content in the body
 */
public class UIBSchoolCourseAnnouncementHTML extends AbstractUIBCourseAnnouncement {
	
	private UIBVWebViewWithLocalHTML bodyWebView;
	
	UIBSchoolCourseAnnouncementHTML(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_school_course_announcement_html_d;
	}
	
	@Override
	protected void initView(View inflatedView) {
		super.initView(inflatedView);
		// The base initView has already run at this point, so the base's views are in place before
		// this one is found.
		this.bodyWebView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_body_webview);
	}
	
	@Override
	protected void setBodyTextFromSGT(@NonNull AbstractUIBCourseAnnouncement.Params params, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
		// A fresh web-view Params is built on every call and carries only the announcement's raw
		// HTML text.
		this.bodyWebView.setParams(new UIBWebViewWithLocalHTML.Params(this.context).setRawHTMLText(schoolCourseAnnouncement.message_html));
	}
	
	public static class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementHTML> {
		
		/**
		 * @param schoolCourseAnnouncement the sgt object to display
		 */
		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context, schoolCourseAnnouncement);
		}
	}
}
