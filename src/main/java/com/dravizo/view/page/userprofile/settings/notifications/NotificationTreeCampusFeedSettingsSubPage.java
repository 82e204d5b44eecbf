/*
 * Builds the campus feed notification settings page. The root switch shows and edits the user's
 * campus_wall_notify. Below it, each campus feed post category gets a switch that edits its
 * receive_notification. initComponents needs a signed-in user; without one it closes the page
 * before any listener is attached. The channel switches are rebuilt on the UI thread at start and
 * again each time the model reports that the post categories changed. The Runnable given to the
 * root switch's listener adjusts the children's visibility, also on the UI thread.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

/**
 * Notifications of the campus feed: the root switch for the whole feed, one switch per channel
 */
public class NotificationTreeCampusFeedSettingsSubPage extends TreeSettingsSubPage {

	public NotificationTreeCampusFeedSettingsSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_FEED_NOTIFICATION_SETTINGS;
	}

	@Override
	protected boolean isInitiallyGlobalChecked() {
		// The root switch is set from the user's campus_wall_notify in initComponents instead.
		return false;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_feed_notifications;
	}

	/**
	 * Changes to the root switch are handled by the listener that initComponents attaches to
	 * rootOnOffSettingsView, so this hook has no work.
	 */
	@Override
	protected void onGlobalChecked(boolean checked) {
		// Do Nothing
	}

	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);

		// A null user means there is no session, so the page closes and returns early: no listener
		// is attached and no category switches are built.
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser == null) {
			this.closeSubPage();
			return;
		}

		// The saved value is applied while no listener is attached yet, so showing it does not run
		// the preference listener.
		this.rootOnOffSettingsView.setChecked(currentUser.campus_wall_notify);
		this.rootOnOffSettingsView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, this.rootOnOffSettingsView,
				OLLAAppAction.NOTIFICATION_SETTINGS_CAMPUS_FEED_CHECK, currentUser, NotificationSettingsSubPage.UserNotificationPreferenceType.CAMPUS_WALL, new Runnable() {
					@Override
					public void run() {
						// Tree visibility changes touch views, so the work is posted to the UI
						// thread through the main activity.
						NotificationTreeCampusFeedSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								NotificationTreeCampusFeedSettingsSubPage.this.adjustTreeChildrenVisibility();
							}
						});
					}
				}));

		// The model listener is registered before the first build, so later category changes
		// rebuild the switches as well.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void campusFeedPostCategoriesChanged() {
				updateCategoriesList();
			}
		});
		this.updateCategoriesList();
	}

	/**
	 * Rebuilds the channel switches on the UI thread
	 */
	private void updateCategoriesList() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first keeps each rebuild from piling a second set of switches under the
				// old ones.
				NotificationTreeCampusFeedSettingsSubPage.this.settingsChildrenContainer.removeAllViews();
				for (SocialPostCategory category : NotificationTreeCampusFeedSettingsSubPage.this.controller.getModel().getSchoolInfo().getCampusFeedPostCategories()) {
					OnOffOptionView onOffSettingView = NotificationSettingsSubPage.addNotificationSettingView(NotificationTreeCampusFeedSettingsSubPage.this.controller,
							NotificationTreeCampusFeedSettingsSubPage.this.settingsChildrenContainer, category.name);
					// The initial state is set before the listener is attached so it does not start a request.
					onOffSettingView.setChecked(category.receive_notification);
					onOffSettingView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(NotificationTreeCampusFeedSettingsSubPage.this.controller, onOffSettingView, category));
				}
			}
		});
	}
}
