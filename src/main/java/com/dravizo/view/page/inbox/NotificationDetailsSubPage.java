/*
 * Shows one user notification as a sub page with an optional title above a description. The
 * constructor keeps the notification, initComponents binds the two text views, and viewAdded asks
 * for a refresh so that refreshUIRun can fill them. Types 301 and 302 switch both the page title
 * and the analytics context to their announcement variants. getViewedNotification reports this
 * notification's tag and id so it can be counted as viewed.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;

public class NotificationDetailsSubPage extends AbstractSubPage {

	// UI
	private TextView titleTextView;
	private TextView descriptionTextView;

	// Data
	@NonNull
	private final UserNotification userNotification;

	NotificationDetailsSubPage(@NonNull MainView mainView, @NonNull UserNotification userNotification) {
		super(mainView);
		this.userNotification = userNotification;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Types 301 and 302 are campus announcements
		return (userNotification.notification_type == 301
				|| userNotification.notification_type == 302)
				? OLLAAppContext.CAMPUS_ANNOUNCEMENT_DETAILS
				: OLLAAppContext.NOTIFICATION_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_announcement_details_d;
	}

	@Override
	protected int getTitleStringResId() {
		return (userNotification.notification_type == 301 || userNotification.notification_type == 302)
				? R.string.announcement_details
				: R.string.notification_details;
	}

	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotifications) {
		super.getViewedNotification(viewedNotifications);

		// The tag comes from the notification type and is paired with the notification id; it is
		// appended after whatever entries the superclass added.
		viewedNotifications.add(new Tuple2NN<>(PushNotification.getNotificationTagByType(this.userNotification.notification_type), this.userNotification.id));
	}

	@Override
	protected void initComponents(View view) {

		// Both view ids are looked up in the layout returned by getLayoutID, so that layout must
		// keep these ids.
		this.titleTextView = (TextView) view.findViewById(R.id.subpage_campus_announcement_details_title);
		this.descriptionTextView = (TextView) view.findViewById(R.id.subpage_campus_announcement_details_description);

	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		String title = null;
		CharSequence text;

		// With no display_text_data, display_text is split at its first newline. For example,
		// "Exam moved\nRoom 4" gives the title "Exam moved" and the text "Room 4". With no
		// newline, title is set to the whole string and substring throws. The catch then leaves
		// text as "", so the full string shows only as the title.
		if (this.userNotification.display_text_data.isEmpty()) {
			text = "";
			// Title is the first line of the display text, the rest is the description
			try {
				String[] titleTextSplit = this.userNotification.display_text.split("\n");
				title = titleTextSplit[0];
				text = this.userNotification.display_text.substring(title.length() + 1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			// This branch leaves title null, so the title view is hidden below and only the built
			// text is shown.
			text = NotificationCenterPage.getUserNotificationText(this.controller.getMainActivity(), this.userNotification);
		}

		if (Utils.isStringNullOrEmpty(title)) {
			// GONE rather than INVISIBLE, so a missing title takes no space above the description.
			this.titleTextView.setVisibility(View.GONE);
		} else {
			this.titleTextView.setVisibility(View.VISIBLE);
			this.titleTextView.setText(title);
		}
		this.descriptionTextView.setText(text);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		this.refreshUI();
	}

}
