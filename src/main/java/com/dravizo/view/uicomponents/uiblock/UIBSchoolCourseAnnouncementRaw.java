/*
 * Shows a course announcement whose body is plain text, reusing the shared announcement base for
 * the rest of the block. The body hook turns link detection off in summary view mode and on for
 * every link type otherwise, then sets the message text.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;

/**
 * Allows to display an School course announcement with raw text in the body
 */
public class UIBSchoolCourseAnnouncementRaw extends AbstractUIBCourseAnnouncement {
	
	
	
	private TextView bodyTextView;
	
	UIBSchoolCourseAnnouncementRaw(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_school_course_announcement_raw;
	}
	
	@Override
	protected void initView(View inflatedView) {
		super.initView(inflatedView);
		
		this.bodyTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_body_textview);
		
	}
	
	@Override
	protected void setBodyTextFromSGT(@NonNull AbstractUIBCourseAnnouncement.Params params, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
		// Both branches set the mask, so a value from an earlier bind never carries over. The mask
		// must be set before setText, because TextView applies auto-linking when the text is set.
		if (params.summaryViewMode) {
			this.bodyTextView.setAutoLinkMask(0);
		} else {
			this.bodyTextView.setAutoLinkMask(Linkify.ALL);
		}
		this.bodyTextView.setText(schoolCourseAnnouncement.message);
	}
	
	public static class Params extends AbstractUIBCourseAnnouncement.Params<UIBSchoolCourseAnnouncementRaw> {
		
		/**
		 * @param schoolCourseAnnouncement the sgt object to display
		 */
		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context, schoolCourseAnnouncement);
		}
	}
}
