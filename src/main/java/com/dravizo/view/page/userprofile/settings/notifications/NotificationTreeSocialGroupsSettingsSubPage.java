/*
 * A tree settings page for group feed notifications. The root switch mirrors the current user's
 * group wall flag and uses the shared listener factory. After each reply it re-applies child
 * visibility on the UI thread. The child list has one switch for each eligible social group and is
 * rebuilt from the model whenever the group list changes. The page closes itself when there is no
 * signed-in user.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.userprofile.settings.TreeSettingsSubPage;

import java.util.List;

public class NotificationTreeSocialGroupsSettingsSubPage extends TreeSettingsSubPage {

	public NotificationTreeSocialGroupsSettingsSubPage(MainView mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUPS_NOTIFICATION_SETTINGS;
	}
	
	@Override
	protected boolean isInitiallyGlobalChecked() {
		// The root switch's starting state comes from the user's group wall flag, set in
		// initComponents.
		return false;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.groups_feed_notifications;
	}
	
	@Override
	protected void onGlobalChecked(boolean checked) {
		// Do Nothing
	}
	
	@Override
	public void initComponents(View rootView) {
		super.initComponents(rootView);
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// Returns before wiring anything, because the root switch and the child list both depend
		// on a signed-in user.
		if (currentUser == null) {
			this.closeSubPage();
			return;
		}
		
        // Root view
        this.rootOnOffSettingsView.setChecked(currentUser.group_wall_notify);
        // The GROUPS_WALL type makes the request update and read group_wall_notify, and the
        // runnable re-applies child visibility after each reply, including a failed one.
        OLLAOnCheckListener listener = NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, this.rootOnOffSettingsView,  OLLAAppAction.NOTIFICATION_SETTINGS_SOCIAL_GROUPS_ROOT_CHECK, currentUser, NotificationSettingsSubPage.UserNotificationPreferenceType.GROUPS_WALL, new Runnable() {
			
			@Override
			public void run() {
				NotificationTreeSocialGroupsSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						NotificationTreeSocialGroupsSettingsSubPage.this.adjustTreeChildrenVisibility();
					}
				});
			}
		});
		this.rootOnOffSettingsView.setOnCheckedChangeListener(listener);		
        
        // Add sub categories
		this.addModelListener(new OLLModelAdapter() {
            @Override
            public void socialGroupsListChanged() {
                NotificationTreeSocialGroupsSettingsSubPage.this.updateSocialGroupsList();
            }

        });
		// Builds the list once at setup, because the model listener only fires on later changes.
		this.updateSocialGroupsList();
		
	}

	/**
	 * Rebuilds the social group settings on the UI thread
	 */
	private void updateSocialGroupsList() {
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Reads the group list inside the posted runnable, so each rebuild uses the
				// model's list as it is when it runs.
				NotificationTreeSocialGroupsSettingsSubPage.this.updateSocialGroupsListRun(NotificationTreeSocialGroupsSettingsSubPage.this.controller.getModel().getUserContent().getUserSocialGroupsList());
			}
		});
	}
	
	private void updateSocialGroupsListRun(List<SocialGroup> socialGroups) {
		// One setting per club or calendar group whose wall is enabled
		this.settingsChildrenContainer.removeAllViews();
		// All child views are removed before rebuilding, so repeated calls do not create duplicate
		// rows.
		for (SocialGroup socialGroup : socialGroups) {
			// Skips groups that are neither club nor calendar type, and groups whose wall is
			// disabled.
			if (
				!SocialGroup.SocialGroupType.isSocialGroupOfType(socialGroup, SocialGroup.SocialGroupType.TYPE_STORE_CLUB, SocialGroup.SocialGroupType.TYPE_CALENDAR) ||
				SocialGroup.isWallDisabled(socialGroup)
			) {
				continue;
			}
			OnOffOptionView onOffSettingView = NotificationSettingsSubPage.addNotificationSettingView(this.controller, this.settingsChildrenContainer, socialGroup.name);
			NotificationSettingsSubPage.initSocialGroupSettingView(socialGroup, onOffSettingView);
			// The stored state is applied before the listener is attached, so building a row does
			// not send a request.
			onOffSettingView.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(this.controller, onOffSettingView, socialGroup));
		}
	}

}
