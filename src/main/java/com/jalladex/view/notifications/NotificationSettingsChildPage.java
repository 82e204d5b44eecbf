/*
 * Serves as the notification settings page for the sub items of one parent setting. It passes the
 * list, the parent and the depth unchanged to the base page and reports the advanced-settings
 * analytics context.
 */
package com.jalladex.view.notifications;

import androidx.annotation.NonNull;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;
import com.jalladex.view.MainViewManager;

import java.util.List;

/**
 * A deeper notification settings page: the sub items of one setting, one level down.
 */
abstract class NotificationSettingsChildPage extends NotificationSettingsPage {
	
	/**
	 * Unlike the root page, which passes null settings, a null parent and depth 0, this page
	 * always needs a settings list and a parent setting.
	 */
	NotificationSettingsChildPage(@NonNull MainViewManager mainView, @NonNull List<UserNotificationSetting> settings,
			@NonNull UserNotificationSetting parentSetting, int depth) {
		super(mainView, settings, parentSetting, depth);
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.NOTIFICATIONS_ADVANCED_SETTINGS; }
}
