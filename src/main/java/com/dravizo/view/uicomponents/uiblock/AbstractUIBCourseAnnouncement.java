/*
 * Displays a school course announcement in an inflated block. initView finds the course name,
 * unread marker, title and time views. applyParams fills them from the Params after the base class
 * has stored the params and applied the background and click handling. The body is left to
 * setBodyTextFromSGT in the raw-text and HTML subclasses, and
 * createUIBPFromSchoolCourseAnnouncement picks which params, and so which block, to use. Params
 * start with a white background and as read, and are adjusted through chained setters.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

/**
 * A school course announcement: course name, unread marker, subject and time; the subclasses
 * display the body (raw text or HTML)
 */
public abstract class AbstractUIBCourseAnnouncement<T extends AbstractUIBCourseAnnouncement.Params> extends AbstractUIB<T> {

	private TextView courseNameTextView;
	private View unreadContainer;
	private TextView titleTextView;
	private TextView addedTimeTextView;

	protected AbstractUIBCourseAnnouncement(@NonNull Context context) {
		super(context);
	}

	/**
	 * @return the params of the block showing the announcement: HTML body when it has one, else raw text
	 */
	public static Params<?> createUIBPFromSchoolCourseAnnouncement(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
		// A null or empty message_html selects the raw-text params; any other value selects the
		// HTML params.
		return Utils.isStringNullOrEmpty(schoolCourseAnnouncement.message_html) ?
				new UIBSchoolCourseAnnouncementRaw.Params(context, schoolCourseAnnouncement) :
				new UIBSchoolCourseAnnouncementHTML.Params(context, schoolCourseAnnouncement);
	}

	@Override
	protected void applyParams(@NonNull T params) {
		// The base call runs first: it stores the params and inflates the view, so the views found
		// in initView are set before use here.
		super.applyParams(params);

		SchoolCourseAnnouncement schoolCourseAnnouncement = params.schoolCourseAnnouncement;

		// A null or empty course name hides the view instead of leaving a blank line.
		if (Utils.isStringNullOrEmpty(params.courseName)) {
			this.courseNameTextView.setVisibility(View.GONE);
		}
		else {
			this.courseNameTextView.setVisibility(View.VISIBLE);
			this.courseNameTextView.setText(params.courseName);
		}

		// isRead defaults to true, so the unread marker shows only after setRead(false).
		this.unreadContainer.setVisibility(params.isRead ? View.GONE : View.VISIBLE);

		// Summary mode keeps the title to one line; Integer.MAX_VALUE sets no practical limit.
		this.titleTextView.setMaxLines(params.summaryViewMode ? 1 : Integer.MAX_VALUE);
		this.titleTextView.setText(schoolCourseAnnouncement.subject);

		this.setBodyTextFromSGT(params, schoolCourseAnnouncement);

		// publish_time is read as epoch seconds and formatted by RETimeFormatter as a past message
		// time.
		this.addedTimeTextView.setText(RETimeFormatter.pastMessageTimeToString(this.context,
				RETimeFormatter.REDate.fromEpochSeconds(schoolCourseAnnouncement.publish_time)));
	}

	/**
	 * Displays the body of the announcement
	 */
	protected abstract void setBodyTextFromSGT(@NonNull T params, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement);

	@Override
	protected void initView(View inflatedView) {
		this.courseNameTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_course_name_textview);
		this.unreadContainer = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_unread_container);
		this.titleTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_title_textview);
		this.addedTimeTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_added_time_textview);
	}

	public static abstract class Params<T extends AbstractUIBCourseAnnouncement> extends AbstractUIBParams<T> {

		@NonNull
		public final SchoolCourseAnnouncement schoolCourseAnnouncement;

		@Nullable
		String courseName;
		boolean isRead = true;
		public boolean summaryViewMode;

		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context);
			// The white background is set here, before any caller setter, so a later
			// setBackgroundColor call replaces it.
			this.setBackgroundColor(Color.WHITE);
			this.schoolCourseAnnouncement = schoolCourseAnnouncement;
		}

		/**
		 * Each setter returns this, so calls chain, e.g. new
		 * Params(...).setCourseName(name).setRead(false).
		 */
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
