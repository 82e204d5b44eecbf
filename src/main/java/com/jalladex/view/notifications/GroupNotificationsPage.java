package com.jalladex.view.notifications;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

/**
 * The root notification settings page: every section loaded from the server.
 */
public class GroupNotificationsPage extends NotificationSettingsPage {
	
	public GroupNotificationsPage(@NonNull MainViewManager mainView) {
		super(mainView, null, null, 0);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.NOTIFICATIONS_SETTINGS; }
}
