/*
 * Renders a course announcement as a compact row of icon, subject, relative publish time and
 * message, greyed out once read. initView caches the four views. setParams runs the base binding,
 * picks the icon and text colours from the read flag, and then fills the texts from the
 * announcement held in Params.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.dravizo.utils.RETimeFormatter;

/**
 * Allows to display an School course announcement in compact form
 */
public class UIBSchoolCourseAnnouncementCompact extends AbstractUIB<UIBSchoolCourseAnnouncementCompact.Params> {


	private ViewWithFlatScaledBackground iconView;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView messageTextView;

	UIBSchoolCourseAnnouncementCompact(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_school_course_announcement_compact;
	}

	@Override
	protected void initView(View inflatedView) {
		this.iconView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_compact_icon);
		this.titleTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_compact_title_textview);
		this.timeTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_compact_time_textview);
		this.messageTextView = inflatedView.findViewById(R.id.component_ui_block_school_course_announcement_compact_message_textview);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);

		//icon
		int iconColor = params.isRead ? AndroidUtils.getColor(this.context, R.color.gray) : 0;
		// A read announcement paints the icon gray; an unread one passes 0 instead of a resolved
		// colour.
		this.iconView.setAllPaintColors(iconColor);


		//text views colors
		int textColor = AndroidUtils.getColor(this.context, params.isRead ? R.color.gray : R.color.dark_gray4);
		// Read rows use gray text and unread rows use dark_gray4, so all three texts share one
		// colour for each state.
		this.titleTextView.setTextColor(textColor);
		this.timeTextView.setTextColor(textColor);
		this.messageTextView.setTextColor(textColor);

		SchoolCourseAnnouncement announcement = params.schoolCourseAnnouncement;
		this.titleTextView.setText(announcement.subject);
		// publish_time is read as seconds since the epoch and turned into a time string relative
		// to now for a past moment.
		this.timeTextView.setText(RETimeFormatter.pastMessageTimeToString(this.context,
				RETimeFormatter.REDate.fromEpochSeconds(announcement.publish_time)));
		this.messageTextView.setText(announcement.message);
	}

	public static class Params extends AbstractUIBParams<UIBSchoolCourseAnnouncementCompact> {

		/**
		 * The announcement is required and fixed at construction, so setParams can read its fields
		 * without a null check.
		 */
		@NonNull
		public final SchoolCourseAnnouncement schoolCourseAnnouncement;

		/**
		 * The flag defaults to false, so an announcement shows in the unread colours unless
		 * setRead(true) is called.
		 */
		private boolean isRead = false;

		/**
		 * @param schoolCourseAnnouncement the sgt object to display
		 */
		public Params(@NonNull Context context, @NonNull SchoolCourseAnnouncement schoolCourseAnnouncement) {
			super(context);
			this.schoolCourseAnnouncement = schoolCourseAnnouncement;
		}

		public Params setRead(boolean isRead) {
			this.isRead = isRead;
			return this;
		}
	}
}
